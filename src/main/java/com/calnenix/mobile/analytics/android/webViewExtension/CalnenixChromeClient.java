package com.calnenix.mobile.analytics.android.webViewExtension;

import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.calnenix.mobile.analytics.CalnenixDataCollector;

import org.json.JSONArray;

/**
 * Lets a page record events: a JavaScript prompt(functionName, jsonArgumentArray) is handed to
 * CalnenixRequestDispatcher and answered with its result.
 */
public class CalnenixChromeClient extends WebChromeClient {

	/**
	 * @param context	the context of the WebView (the dispatcher needs none)
	 */
	public CalnenixChromeClient(Context context) {
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		try {
			result.confirm(CalnenixRequestDispatcher.getInstance().dispatch(message, new JSONArray(defaultValue)));
		} catch (Exception e) {
			CalnenixDataCollector.getLog().e("Exception thrown dispatching the prompt " + message, e);
			result.cancel();
		}
		return true;
	}
}
