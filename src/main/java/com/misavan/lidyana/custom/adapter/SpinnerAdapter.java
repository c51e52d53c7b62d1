/*
 * Spinner adapter whose rows come from spinner_row, working in two modes. With default text, item
 * 0 of the caller's list is replaced by that text so the closed spinner shows it, and the first
 * opening of the drop-down puts the saved item back. The second constructor leaves defaultText
 * null. In that mode item 0 acts as a disabled heading, and an optional isActive list marks the
 * later items: a 0 there disables the item and strikes its text through. getCustomView builds
 * every row.
 */
package com.misavan.lidyana.custom.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.misavan.lidyana.R;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {

    ArrayList<String> spinnerItems;
    /**
     * Holds one entry per item after the first: entry i describes spinner item i + 1, and 0 means
     * inactive.
     */
    ArrayList<Integer> isActive;
    Context context;
    String defaultText;
    String firstElement;
    boolean isFirstTime ;

    public SpinnerAdapter(Context ctx, int txtViewResourceId, ArrayList<String> objects,String defaultText) {
        super(ctx, txtViewResourceId, objects);
        this.context = ctx;
        this.spinnerItems = objects;
        this.defaultText = defaultText;
        setDefaultText();
    }
    /**
     * Sets no default text, so isEnabled and getCustomView use the heading and isActive mode.
     */
    public SpinnerAdapter(Context ctx, int txtViewResourceId, ArrayList<String> objects,String defaultText,
                          ArrayList<Integer> isActive) {
        super(ctx, txtViewResourceId, objects);
        this.context = ctx;
        this.spinnerItems = objects;
        this.isActive = isActive;
        isFirstTime = false;
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Runs once, on the first drop-down row drawn after setDefaultText; later drop-downs show
        // the original first item.
        if(isFirstTime) {
            spinnerItems.set(0, firstElement); // düzeltilecek
            isFirstTime = false;
        }

        return getCustomView(position, convertView, parent);
    }
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        notifyDataSetChanged();
        return getCustomView(pos, convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        if(defaultText == null) {
            if(position == 0) {
                return false;
            }
            else {
                if(isActive != null) {
                    // The index is offset by one because item 0 is the heading; for example,
                    // position 3 reads isActive.get(2), and a 0 there disables the item.
                    int isItemActive = isActive.get(position - 1);
                    if(isItemActive == 0)
                        return false;
                }
            }
        }

        return true;
    }

    /**
     * Saves item 0 and writes the default text in its place. spinnerItems is the caller's list, so
     * the caller sees this change until the first drop-down restores the item.
     */
    public void setDefaultText() {
        isFirstTime = true;
        firstElement = spinnerItems.get(0); // düzeltilecek
        spinnerItems.set(0, defaultText);
    }

    public View getCustomView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is never reused.
        View row = inflater.inflate(R.layout.spinner_row, parent, false);
        TextView main_text = (TextView) row.findViewById(R.id.spinner_text);
        String text = spinnerItems.get(pos);
        if(defaultText == null) {
            if(pos == 0)
                main_text.setText(text);
            else {
                if(isActive != null) {
                    System.out.println("Not null");
                    int isItemActive = isActive.get(pos - 1);
                    if(isItemActive == 0) {
                        SpannableStringBuilder sb = new SpannableStringBuilder(text);
                        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                        // Strikes through the whole text to mark the item as inactive.
                        sb.setSpan(strikethroughSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        main_text.setText(sb);
                    }
                    else {
                        main_text.setText(text);
                    }
                }
                else {
                    System.out.println("Null");
                    main_text.setText(text);
                }
            }
        }
        else
            main_text.setText(text);
        main_text.setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorPrimaryDark));

        return row;
    }
}
