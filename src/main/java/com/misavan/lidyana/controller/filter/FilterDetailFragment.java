/*
 * Shows the choices for one filter, either brands or the values of one feature, as a checkable
 * list, and rewrites the menu item's link from what is picked. Arguments read in initialize set
 * the mode: isFeatureFilter chooses features or brands, and a non-null query switches to
 * pick-one-and-return. In the multi-pick mode, taps toggle isSelected on the model and the ID in
 * filterItems, which starts from the link's "bf" or "ff" value. Apply writes the joined IDs back
 * into the link and goes back, and Clear deselects every row. In query mode a tap builds a new
 * query string, returns it as the "queryParams" result and finishes the activity.
 */
package com.misavan.lidyana.controller.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.custom.adapter.FilterDetailBrandListViewAdapter;
import com.misavan.lidyana.custom.adapter.FilterDetailListViewAdapter;
import com.misavan.lidyana.model.LidyanaBrand;
import com.misavan.lidyana.model.LidyanaFeature;
import com.misavan.lidyana.model.LidyanaFeatureFilter;
import com.misavan.lidyana.model.LidyanaMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class FilterDetailFragment extends Fragment {
    private ListView filterDetailListView;
    private Button applyButton, clearButton;
    private LinearLayout filterDetailsBtnRL;
    private FilterDetailBrandListViewAdapter filterBrandListAdapter;
    private FilterDetailListViewAdapter filterListAdapter;
    /**
     * String IDs of the selected brands or features; a set, so adding an ID twice keeps one copy.
     */
    private HashSet<String> filterItems;
    private ArrayList<LidyanaBrand> lidyanaBrandFilters;
    private LidyanaMenuItem lidyanaMenuItem;
    /**
     * When non-null, a tap returns a result at once instead of collecting selections.
     */
    private String query;
    private boolean isFeatureFilter;
    private LidyanaFeatureFilter lidyanaFeatureFilter;
    /**
     * Count given to the synthesized feature row when the queried value is not in the list.
     */
    private int queryCount;
    private String queryParamsString;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_filter_detail, container, false);

        initialize(view);

        return view;
    }

    /**
     * FilterActivity hides this fragment when it opens another one and shows it again on Back, so
     * the shared toolbar title is set again here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            setUIChanges();
        }
    }

    /**
     * In feature mode lidyanaFeatureFilter must be non-null, since its name becomes the title.
     */
    private void setUIChanges(){
        if(!isFeatureFilter){
            ((FilterActivity)getActivity()).setToolbarTitle(getString(R.string.filter_brands));
        }else{
            ((FilterActivity)getActivity()).setToolbarTitle(lidyanaFeatureFilter.getName());
        }
    }

    private void initialize(View view){
        filterDetailListView = (ListView) view.findViewById(R.id.filter_detail_list_view);

        applyButton = (Button) view.findViewById(R.id.filter_detail_apply_btn);

        clearButton = (Button) view.findViewById(R.id.filter_detail_clear_btn);

        filterDetailsBtnRL = (LinearLayout) view.findViewById(R.id.filter_detail_buttons_rl);

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerContactView= inflater.inflate(R.layout.footer_contact, null);

        filterItems = new HashSet<>();
        // The false flag makes the footer unselectable, so clicks reach the listener only for data
        // rows. Because the footer sits after them, a row position indexes the model list
        // directly.
        filterDetailListView.addFooterView(footerContactView, null, false);
        System.out.print("Here man");
        // Each value is copied only if present, so missing keys leave the fields at null, false or
        // 0.
        if(getArguments() != null){
            Bundle bundle =  getArguments();
            for(String key: bundle.keySet())
            {
                System.out.println ("Key is " + key);
            }
            if(getArguments().getString("query") != null){
                query = getArguments().getString("query");
            }

            if(getArguments().getParcelable("lidyanaMenuItem") != null){
                lidyanaMenuItem = getArguments().getParcelable("lidyanaMenuItem");
            }
            if(getArguments().getParcelable("featureFilter") != null){
                lidyanaFeatureFilter = getArguments().getParcelable("featureFilter");
            }

            if(getArguments().getParcelableArrayList("brandFilters") != null){
                lidyanaBrandFilters =  getArguments().getParcelableArrayList("brandFilters");

            }
            if(getArguments().getString("queryParamsString") != null){
                queryParamsString =  getArguments().getString("queryParamsString");

            }
            // getBoolean returns false when the key is missing, so this can only set the flag to
            // true.
            if(getArguments().getBoolean("isFeatureFilter")){
                isFeatureFilter = getArguments().getBoolean("isFeatureFilter");
            }
            // A count of 0 is treated the same as a missing count.
            if(getArguments().getInt("queryCount") != 0){
                queryCount = getArguments().getInt("queryCount");
            }
        }
        // Brand mode is the default when the flag is not given.
        if(!isFeatureFilter){
            loadBrandFilters();
        }else{
            loadFeatureFilters();
        }

        filterDetailListView.setOnItemClickListener(itemClickListener);

        applyButton.setOnClickListener(buttonClickListener);

        clearButton.setOnClickListener(buttonClickListener);
        setUIChanges();
    }

    /**
     * With a menu item, the adapter gets the filter's name and the link's "ff" value fills
     * filterItems. Without one, the Apply/Clear row is made invisible and the adapter gets the
     * filter and queryParamsString instead. A null feature list removes the button row and sets no
     * adapter.
     */
    private void loadFeatureFilters(){
        if(lidyanaFeatureFilter.getLidyanaFeatures() != null){
            if(lidyanaMenuItem != null){
                filterListAdapter = new FilterDetailListViewAdapter(getActivity(),lidyanaFeatureFilter.getLidyanaFeatures(), lidyanaFeatureFilter.getName());
                String ff = LidyanaAPI.getInstance().parseLink(lidyanaMenuItem.getLink()).get("ff");
                if(ff != null){
                    LidyanaAPI.getInstance().parseFilters(ff, filterItems);
                }
            }else{
                filterDetailsBtnRL.setVisibility(View.INVISIBLE);
                filterListAdapter = new FilterDetailListViewAdapter(getActivity(),lidyanaFeatureFilter.getLidyanaFeatures(), lidyanaFeatureFilter,queryParamsString);

            }
            filterDetailListView.setAdapter(filterListAdapter);

        }else{
            filterDetailsBtnRL.setVisibility(View.GONE);
        }

        // In query mode the active value for this filter is looked up in queryParamsString under
        // the filter's English name. Stars stand for spaces, the reverse of the tap handler's
        // encoding: "Dark*Blue" becomes "Dark Blue".
        if(query != null &&
                queryParamsString != null) {

            boolean isFound = false;
            System.out.println("Query Params String " + queryParamsString);


            HashMap<String, String> params = LidyanaAPI.getInstance().parseQuery(queryParamsString);
            String filterDetail = params.get(lidyanaFeatureFilter.getNameEn());
            System.out.println("Params " + params);

            if(filterDetail != null){
                filterDetail = filterDetail.replaceAll("\\*"," ");
                System.out.println("Lidyana Feature " + filterDetail);
                if(lidyanaFeatureFilter.getLidyanaFeatures() != null){
                    for (int i = 0; i < lidyanaFeatureFilter.getLidyanaFeatures().size(); i++) {
                        LidyanaFeature lidyanaFeature = lidyanaFeatureFilter.getLidyanaFeatures().get(i);
                        System.out.println(lidyanaFeature.getName() + " - " + filterDetail);

                        if(lidyanaFeature.getName().compareTo(filterDetail) == 0){

                            isFound = true;

                        }
                    }
                }

                // A row is synthesized only when the filter has no features at all. For example,
                // with "Dark Blue" active and a null list, one selected row "Dark Blue" carrying
                // queryCount is shown, so the active value stays visible and can be tapped to
                // clear it.
                if(!isFound && (lidyanaFeatureFilter.getLidyanaFeatures() == null || lidyanaFeatureFilter.getLidyanaFeatures().size() == 0)){
                    LidyanaFeature lidyanaFeature = new LidyanaFeature();
                    lidyanaFeature.setIsSelected(true);
                    lidyanaFeature.setName(filterDetail);
                    lidyanaFeature.setFeatureCNT(queryCount);

                    ArrayList<LidyanaFeature> lidyanaFeatures = new ArrayList<>();
                    lidyanaFeatures.add(lidyanaFeature);

                    lidyanaFeatureFilter.setLidyanaFeatures(lidyanaFeatures);
                    filterListAdapter = new FilterDetailListViewAdapter(getActivity(),lidyanaFeatureFilter.getLidyanaFeatures(), lidyanaFeatureFilter,queryParamsString);
                    filterDetailListView.setAdapter(filterListAdapter);

                }

            }

        }
    }

    /**
     * Needs lidyanaMenuItem and lidyanaBrandFilters from the arguments. The link's "bf" value
     * marks which brand IDs start out selected.
     */
    private void loadBrandFilters(){
        filterBrandListAdapter = new FilterDetailBrandListViewAdapter(getActivity(), lidyanaBrandFilters);
        filterDetailListView.setAdapter(filterBrandListAdapter);
        String bf = LidyanaAPI.getInstance().parseLink(lidyanaMenuItem.getLink()).get("bf");
        if(bf != null){
            LidyanaAPI.getInstance().parseFilters(bf, filterItems);
        }
    }

    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.filter_detail_apply_btn:
                    applyBtnClicked();
                    break;
                case R.id.filter_detail_clear_btn:
                    clearBtnClicked();
                    break;
            }
        }
    };

    /**
     * Rows are toggled in the multi-pick mode; in query mode a tap returns a result at once.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            System.out.println("Item Click Listener " + position);

            if(query == null){
                if(!isFeatureFilter){
                    LidyanaBrand lidyanaBrand = lidyanaBrandFilters.get(position);
                    if(lidyanaBrand.isSelected()){
                        lidyanaBrand.setIsSelected(false);
                        filterItems.remove(String.valueOf(lidyanaBrand.getBrandID()));
                    }else{
                        lidyanaBrand.setIsSelected(true);
                        filterItems.add(String.valueOf(lidyanaBrand.getBrandID()));
                    }
                    filterBrandListAdapter.notifyDataSetChanged();
                }else{
                    // The position indexes the features directly because the only footer comes
                    // after them.
                    LidyanaFeature lidyanaFeature = lidyanaFeatureFilter.getLidyanaFeatures().get(position);
                    if(lidyanaFeature.isSelected()){
                        lidyanaFeature.setIsSelected(false);
                        filterItems.remove(String.valueOf(lidyanaFeature.getFeatureID()));
                    }else{
                        lidyanaFeature.setIsSelected(true);
                        filterItems.add(String.valueOf(lidyanaFeature.getFeatureID()));
                    }
                    filterListAdapter.notifyDataSetChanged();
                }
            }else{
                // Tapping the selected feature sets its parameter to an empty string. Tapping any
                // other feature sets it to that name, with each space replaced by '*' ("Dark Blue"
                // becomes "Dark*Blue").
                HashMap<String ,String> params = LidyanaAPI.getInstance().parseQuery(query);


                LidyanaFeature lidyanaFeature = lidyanaFeatureFilter.getLidyanaFeatures().get(position);
                if(lidyanaFeature.isSelected()){
                    params.put(lidyanaFeatureFilter.getNameEn(),"");
                }else{
                    String featureName = lidyanaFeature.getName().replaceAll(" ","*");
                    params.put(lidyanaFeatureFilter.getNameEn(),featureName);
                }
                String queryParams =   LidyanaAPI.getInstance().fromDictionaryToString(params);

                Intent intent = new Intent();
                intent.putExtra("queryParams",queryParams);
                // Finishing closes the whole FilterActivity, not just this fragment, and hands
                // queryParams to whoever started it.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

        }
    };

    /**
     * Deselects every row and drops its ID. The link stays as it is until Apply is pressed.
     */
    private void clearBtnClicked(){

        if(!isFeatureFilter){
            for (int i = 0; i < lidyanaBrandFilters.size(); i++) {
                LidyanaBrand lidyanaBrand = lidyanaBrandFilters.get(i);
                lidyanaBrand.setIsSelected(false);
                filterItems.remove(String.valueOf(lidyanaBrand.getBrandID()));
            }
            filterBrandListAdapter.notifyDataSetChanged();
        }else{
            for (int i = 0; i < lidyanaFeatureFilter.getLidyanaFeatures().size(); i++) {
                LidyanaFeature lidyanaFeature = lidyanaFeatureFilter.getLidyanaFeatures().get(i);
                lidyanaFeature.setIsSelected(false);
                filterItems.remove(String.valueOf(lidyanaFeature.getFeatureID()));
            }
            filterListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For a set {"12", "7"} the joined value is "12,7" or "7,12", since HashSet order is not
     * defined. An empty set removes the "bf" or "ff" key instead of leaving an empty value.
     */
    private void applyBtnClicked(){

        HashMap<String, String> linkParts = LidyanaAPI.getInstance().parseLink(lidyanaMenuItem.getLink());
        String joinedFilterIDs = "";
        Iterator iterator = filterItems.iterator();

        // Join the selected filter IDs with commas
        while (iterator.hasNext()){
            String filterID = (String) iterator.next();
            // A comma goes after every ID except the last, so there is no trailing separator.
            if(iterator.hasNext()){
                joinedFilterIDs += (filterID + ",");
            }else{
                joinedFilterIDs += filterID;
            }
        }

        if(!isFeatureFilter){
            if(filterItems.size() == 0){
                linkParts.remove("bf");
            }else{
                linkParts.put("bf",joinedFilterIDs);
            }
        }else{
            if(filterItems.size() == 0){
                linkParts.remove("ff");
            }else{
                linkParts.put("ff",joinedFilterIDs);
            }
        }

        // The rebuilt link is stored on the menu item object taken from the arguments.
        lidyanaMenuItem.setLink(LidyanaAPI.getInstance().fromDictionaryToString(linkParts));

        // Going back through the activity pops this fragment and hides the progress overlay. If
        // this was the only back-stack entry, the activity finishes.
        getActivity().onBackPressed();
    }

}
