/*
 * Builds and runs HTTP GET requests with the SDK headers and turns non-200 answers and I/O
 * failures into ObsalioException; getResponseContent reads a response body as text and is also
 * used by ObsalioEvent.
 */
package com.obsalio.mobile;

import com.obsalio.mobile.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP helpers of the SDK.
 */
class ObsalioConnectionUtils {

	/**
	 * GETs the url with the params as query and the SDK headers; returns the body of a 200 answer.
	 * Any other status becomes EC_HTTP_PROTOCOL_EXCEPTION with the "message" of the body.
	 */
	static String makeGetRequest(String url, Map<String, String> params) throws ObsalioException {
		// The query is added only when there are params; with params {"a": "x y"} the url becomes
		// url?a=x+y, each name and value URL-encoded as UTF-8.
		if (params != null && !params.isEmpty()) {
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> param : params.entrySet()) {
				nvp.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}
			url = url + "?" + URLEncodedUtils.format(nvp, "UTF-8");
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("X-obsalio-api-key", Obsalio.getSecurityToken(Obsalio.getContext()));
		httpGet.addHeader("X-obsalio-sdk", "android");
		httpGet.addHeader("X-obsalio-sdk-version", "2.9.7");
		httpGet.addHeader("Content-Type", "application/json;charset=UTF-8");
		try {
			HttpResponse response = httpClient.execute(httpGet);
			int httpCode = response.getStatusLine().getStatusCode();
			// The body is read before the status check so that the JSON message of an error answer
			// can be used.
			String content = getResponseContent(response);
			if (httpCode == 200) {
				return content;
			}
			String message = "Http exception occurred with HTTP Code : " + httpCode;
			if (StringUtils.isNotBlank(content)) {
				try {
					// A JSON body without a "message" key keeps the default text with the HTTP
					// code.
					message = new JSONObject(content).optString("message", message);
				} catch (JSONException e) {
					Logging.warn("Obsalio Analytics", "Error response is not JSON.", e);
				}
			}
			// This exception is not an IOException, so it passes the catch below unchanged.
			throw new ObsalioException(ObsalioException.ErrorCode.EC_HTTP_PROTOCOL_EXCEPTION, message);
		} catch (IOException e) {
			throw new ObsalioException(ObsalioException.ErrorCode.EC_IO_EXCEPTION, "IO Exception occurred while requesting " + url);
		} finally {
			// Runs on every path, releasing the request and the client's connections; each call
			// makes its own client.
			httpGet.abort();
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * @return the body of the response, or null when it has none
	 */
	static String getResponseContent(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		return entity == null ? null : StringUtils.convertInputStreamToString(entity.getContent());
	}
}
