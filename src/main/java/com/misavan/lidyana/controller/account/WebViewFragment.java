/*
 * Shows a web page inside a WebView hosted by either AccountActivity or CartActivity. The
 * "webViewType" argument picks the page: payment, premium info, questions, terms of use, bank
 * details, or the address page as the fallback. Each branch builds a URL on top of CHECKOUT_URL
 * and sets the host toolbar title, and two branches also record a screen name. The host's progress
 * bar is shown before loading and hidden by MyWebViewClient when a page finishes, if the fragment
 * is still visible.
 */
package com.misavan.lidyana.controller.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obsalio.mobile.Obsalio;
import com.misavan.lidyana.LidyanaApplication;
import com.misavan.lidyana.R;
import com.misavan.lidyana.api.LidyanaAPI;
import com.misavan.lidyana.controller.cart.CartActivity;
import com.misavan.lidyana.utility.Constants;

public class WebViewFragment extends Fragment {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Stays 0 when there are no arguments or the key is absent.
     */
    private int webViewType;

    public WebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        initialize(view);

        return view;
    }

    /**
     * Any host that is not AccountActivity is cast to CartActivity, so a third host type would
     * throw ClassCastException. The two progress bar helpers below use the same rule.
     */
    private void setUIChanges(String title) {
        if (getActivity() instanceof AccountActivity)
            ((AccountActivity) getActivity()).setToolbarTitle(title);
        else
            ((CartActivity) getActivity()).setToolbarTitle(title);
    }

    private void showProgressBar() {
        if (getActivity() instanceof AccountActivity)
            ((AccountActivity) getActivity()).showProgressBar();
        else
            ((CartActivity) getActivity()).showProgressBar();
    }

    private void hideProgressBar() {
        if (getActivity() instanceof AccountActivity)
            ((AccountActivity) getActivity()).hideProgressBar();
        else
            ((CartActivity) getActivity()).hideProgressBar();
    }

    private void initialize(View view) {
        webView = (WebView) view.findViewById(R.id.web_view);
        progressBar = (ProgressBar) view.findViewById(R.id.web_view_loading);

        // Sayfanın ekrana sığacak şekilde açılmasını setInitialScale ve WideViewPort ile ayarladık
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // The custom client keeps link navigation inside this WebView and hides the progress bar
        // when a page loads.
        webView.setWebViewClient(new MyWebViewClient());

        webView.getSettings().setBuiltInZoomControls(true);

        if (getArguments() != null) {
            // -1 marks a missing key, in which case webViewType keeps its default.
            if (getArguments().getInt("webViewType", -1) != -1)
                webViewType = getArguments().getInt("webViewType");
        }

        String headerURLString;

        // Every page path is appended directly to CHECKOUT_URL, with no separator added.
        String webURL = Constants.CHECKOUT_URL;

        // Ödeme açılacak
        if (webViewType == Constants.WEB_VIEW_PAYMENT) {
            // Only the payment page gets this custom user agent string.
            webView.getSettings().setUserAgentString("com.misavan.lidyana");

            headerURLString = webURL + "checkout/payment/mobile";

            String cid = LidyanaAPI.getInstance().getCID(getContext());
            // The cid with "00" appended is hashed, and both the cid and the hash are placed in
            // the URL.
            String cidMD5 = LidyanaAPI.getInstance().md5(cid + "00");

            String obsalioID = Obsalio.getInstallationID();

            // The path becomes cid, two zero segments, the hash, the literal "iphone" and the
            // installation ID. For example, cid "123" gives
            // ".../checkout/payment/mobile/123/0/0/<hash>/iphone/<id>".
            headerURLString += "/" + cid + "/0/0/" + cidMD5 + "/iphone/" + obsalioID;

            setUIChanges(getString(R.string.webview_payment_header));
        }
        // Premium üyelik bilgileri açılacak
        else if (webViewType == Constants.WEB_VIEW_PREMIUM) {
            headerURLString = webURL + "static/app/premium";
            setUIChanges(getString(R.string.webview_premium_header));
        }
        // SSS açılacak
        else if (webViewType == Constants.WEB_VIEW_QUESTIONS) {
            headerURLString = webURL + "static/app/sss";
            setUIChanges(getString(R.string.webview_questions_header));
        }
        // Kullanım şartları açılacak
        else if (webViewType == Constants.WEB_VIEW_TERMS_OF_USE) {
            LidyanaApplication.getmInstance().setScreenName(Constants.TERMS_PAGE);

            headerURLString = webURL + "static/app/terms_of_use";
            setUIChanges(getString(R.string.webview_privacy_header));
        }
        // Banka Bilgileri
        else if (webViewType == Constants.WEB_VIEW_BANK_DETAILS) {
            headerURLString = webURL + "static/app/bank_details";
            setUIChanges(getString(R.string.webview_bank_details_header));
        }
        // Son durumda Adres açılacak yine webViewType istenmiş durumda Address açılacağı için
        // WEB_VIEW_ADDRESS koşulunu koymaya gerek yok
        else {
            // Handles WEB_VIEW_ADDRESS and any other value, including the default 0 when no type
            // was given.
            LidyanaApplication.getmInstance().setScreenName(Constants.CHOOSE_ADDRESS_PAGE);

            String cid = LidyanaAPI.getInstance().getCID(getContext());
            String cidMD5 = LidyanaAPI.getInstance().md5(cid + "00");

            // The address page receives the same hash and cid, here as query parameters.
            headerURLString = webURL + "account/address?hash=" + cidMD5 + "&cid=" + cid;

            setUIChanges(getString(R.string.webview_address_header));
        }

        // Sayfa yüklenene kadar progress bar gösteriliyor
        showProgressBar();

        webView.loadUrl(headerURLString);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Eğer ekranda görünür durumda ise progress bar'ı gizle
            if (WebViewFragment.this.isVisible())
                hideProgressBar();
        }

    }

}
