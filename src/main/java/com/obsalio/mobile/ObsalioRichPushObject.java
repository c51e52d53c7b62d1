package com.obsalio.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Date;

/**
 * This class represents the rich-push notification object. In addition to {@link ObsalioPushObject}, it carries an html
 *  content that will be shown as an extra content, or will redirected as an url depending on its type.
 */
public class ObsalioRichPushObject extends ObsalioPushObject {

	private String richPushHtml;
	private String injectScript;
	private Date expirationDate;
	private boolean isFirstPageLoad =false;
	
	/**
	 * Gets html data of the push notification
	 */
	public String getRichPushHtml(){
		return richPushHtml;
	}
	
	/**
	 * Sets the html data that will be shown in pull rich-push notifications
	 * @return self
	 */
	public ObsalioRichPushObject setRichPushHtml(String richPushHtml){
		this.richPushHtml = richPushHtml;
		return this;
	}
	
    public String getInjectScript() {
		return injectScript;
	}

    protected void setInjectScript(String injectScript) {
		this.injectScript = injectScript;
	}
    
    public Date getExpirationDate() {
		return expirationDate;
	}

    protected void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}


	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void show (final WebView pushWebView){
		
		pushWebView.setVisibility(View.VISIBLE);
		ObsalioActivity.webView = pushWebView;
		
		// circle progress dialog with default themed context
		final ProgressDialog progressDialog = new ProgressDialog(pushWebView.getContext());
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        
        final String id         = getNotificationId();
        final Long createTime   = getCreateDate() != null ? getCreateDate().getTime() : null;
        
        this.isFirstPageLoad    = true;
		//run on UI thread
		final ObsalioRichPushObject richPush = this;
		((Activity)pushWebView.getContext()).runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				pushWebView.getSettings().setJavaScriptEnabled(true);
				//disable file access, except file:///android_asset/
				pushWebView.getSettings().setAllowFileAccess(false);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
					pushWebView.getSettings().setAllowContentAccess(false);
				pushWebView.clearHistory();
				
				if(richPush.getPushType() == NotificationType.URLPUSH){
					if (!richPushHtml.startsWith("http"))
						pushWebView.loadUrl("http://" + richPushHtml);
					else 
						pushWebView.loadUrl(richPushHtml);
				}
				else if(richPush.getPushType() == NotificationType.RICH){
					pushWebView.loadDataWithBaseURL("", richPushHtml, "text/html", "UTF-8", "");
				}
				
				pushWebView.clearHistory();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					pushWebView.addJavascriptInterface(new JavascriptEventHandler(id, createTime), "jsEventHandler");
				
				pushWebView.setWebChromeClient(new WebChromeClient() {
			        
					public boolean onConsoleMessage(ConsoleMessage cm) { 
						Logging.warn("ObsalioRichPush", cm.message() + " -- From line "
						                     + cm.lineNumber() + " of "
						                     + cm.sourceId() );
						         return true; 
					}
				});
	
				pushWebView.setWebViewClient(new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url){
						boolean isConsumedByIntent = false;
					    if (Uri.parse(url).getScheme().equals("market")) {
							try {
								// open market links with an external activity
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								Activity host = (Activity) view.getContext();
								host.startActivity(intent);
								isConsumedByIntent = true;
							} catch (ActivityNotFoundException anfe) {
								// no activity can handle it; the web view can't load it either, so the page stays
								isConsumedByIntent = true;
							}
					    }
					    if(isConsumedByIntent)
					    	return true;
					    else					    	
					    	//Load URL In web view
					    	return false;
					}
					
					@Override
					public void onPageFinished(WebView view, String url){
						super.onPageFinished(pushWebView, url);
						
						if(richPush.isFirstPageLoad){
							pushWebView.clearHistory();
						}
						// inject javascript library on url push
						if(richPush.getPushType() == NotificationType.URLPUSH && richPush.isFirstPageLoad) {
							pushWebView.loadUrl("javascript: (function() { var script=document.createElement('script');" +
									"script.type='text/javascript';" +
									"script.src='" + richPush.getInjectScript() + "';" +
									"document.getElementsByTagName('head').item(0).appendChild(script);" +
									"})()");
						}
						richPush.isFirstPageLoad = false;
						
						if(progressDialog.isShowing())
							progressDialog.dismiss();
					}
				});
			}
		});
	}	
}
