/*
 * Runs GET and form-POST requests on one shared Apache HttpClient built by JieSSLSocketFactory.
 * Each request is an anonymous JieLoader: load() performs the request and stores the outcome, and
 * complete() passes it to the caller's JieResponse. The code here only constructs each loader and
 * never calls load() or complete(). Every short overload funnels into one full get or post, with
 * defaults of UTF-8, TYPE_URL and DEFAULT_TIMEOUT. With no network, onFailure is called at once
 * and no request is made. A GET yields a String for TYPE_URL, a byte[] for TYPE_FILE, or the
 * Location header for a 302. Any other status becomes "Status code = N".
 */
package com.evsafen.ui.util;

import com.evsafen.ui.handler.JieResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTPClient 網路API連線管理
 */
public class JieHttpClient {
    /**
     * Charset names passed to EntityUtils.toString for decoding the response body.
     */
    public static final String ENCODING_BIG5 = "big5";
    public static final String ENCODING_UTF8 = "utf-8";
    /**
     * Request types that decide how get returns the body. TYPE_REDIRECT_URL also turns off
     * redirect handling, so a 302's target can be read.
     */
    public static final String TYPE_URL = "url";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_REDIRECT_URL = "redirectUrl";

    /**
     * Connection timeout in milliseconds: 15 seconds.
     */
    public static final int DEFAULT_TIMEOUT = 15000;

    /**
     * A single client shared by every request of this class; it is built once when the class
     * loads.
     */
    private static HttpClient httpClient = JieSSLSocketFactory.createHttpClient();

    /**
     * Replaces the shared client; only requests started afterwards use the new one.
     */
    public static void renewClient() {
        httpClient = JieSSLSocketFactory.createHttpClient();
    }

    /**
     * Passes null headers, which leads to the UTF-8, TYPE_URL overload.
     */
    public static void get(final String url, JieResponse response) {
        get(url, null, response);
    }

    /**
     * Lets the caller choose the response charset; JieGoogleSearch uses Big5 here.
     */
    public static void get(final String url, JieResponse response, String encode) {
        get(url, null, response, encode, JieHttpClient.TYPE_URL, DEFAULT_TIMEOUT);
    }

    public static void get(final String url, JieResponse response, int timeOut) {
        get(url, null, response, JieHttpClient.ENCODING_UTF8, JieHttpClient.TYPE_URL, timeOut);
    }

    public static void get(final String url, final HashMap<String, String> headersMap, final JieResponse response) {
        get(url, headersMap, response, JieHttpClient.ENCODING_UTF8, JieHttpClient.TYPE_URL, DEFAULT_TIMEOUT);
    }

    public static void get(final String url, final HashMap<String, String> headersMap, final JieResponse response, int timeOut) {
        get(url, headersMap, response, JieHttpClient.ENCODING_UTF8, JieHttpClient.TYPE_URL, timeOut);
    }

    /**
     * The body arrives in onSuccess as a byte[] rather than a String.
     */
    public static void getFile(final String url, final JieResponse response) {
        get(url, null, response, ENCODING_UTF8, JieHttpClient.TYPE_FILE, DEFAULT_TIMEOUT);
    }

    public static void getFile(final String url, final HashMap<String, String> headersMap, final JieResponse response) {
        get(url, headersMap, response, ENCODING_UTF8, JieHttpClient.TYPE_FILE, DEFAULT_TIMEOUT);
    }

    public static void get(final String url, final HashMap<String, String> headersMap, final JieResponse response,
                           final String encoding, final String type, final int timeOut) {
        if (EvsaFenTools.isConnectedNetwork()) {
            new JieLoader() {

                // Per-request state written in load() and read in complete().
                private HttpGet httpGet = null;
                private Object responseData = null;
                // Starts empty, so a request that produces neither data nor an error reaches
                // onFailure with "".
                private String errorMessage = "";

                @Override
                public void load() {
                    httpGet = new HttpGet(url);
                    if (headersMap != null) {
                        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
                            httpGet.setHeader(entry.getKey(), entry.getValue());
                        }
                    }

                    // Only with TYPE_REDIRECT_URL does a 302 reach the check below; other types
                    // are left to the client's redirect settings.
                    if (type.equals(JieHttpClient.TYPE_REDIRECT_URL)) {
                        httpGet.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);
                    }

                    try {
                        // The timeout is set on the shared client's parameters, not on this
                        // request, so the last value set applies to all requests in flight. It
                        // covers connecting only, not reading.
                        HttpConnectionParams.setConnectionTimeout(JieHttpClient.httpClient.getParams(), timeOut);
                        HttpResponse httpResponse = JieHttpClient.httpClient.execute(httpGet);
                        // For a 302, the redirect target is returned as the data instead of being
                        // followed.
                        if (httpResponse.getStatusLine().getStatusCode() == 302) {
                            // 302重新導向
                            responseData = httpResponse.getFirstHeader("Location").getValue();
                        } else if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            // 200成功
                            if (type.equals(JieHttpClient.TYPE_URL)) {
                                // With TYPE_REDIRECT_URL, a 200 reply matches neither branch, so
                                // responseData stays null and the request ends in onFailure with
                                // "".
                                responseData = EntityUtils.toString(httpResponse.getEntity(), encoding);
                            } else if (type.equals(JieHttpClient.TYPE_FILE)) {
                                responseData = EntityUtils.toByteArray(httpResponse.getEntity());
                            }
                        } else {
                            // For example, a 404 reply gives "Status code = 404".
                            errorMessage = "Status code = " + httpResponse.getStatusLine().getStatusCode();
                        }
                    } catch (IOException e) {
                        // Network errors, including timeouts, are reported by their exception
                        // message.
                        errorMessage = e.getMessage();
                    }

                }

                @Override
                public void complete() {
                    // Success depends only on whether responseData was set.
                    if (responseData != null) {
                        response.onSuccess(responseData);
                    } else {
                        response.onFailure(errorMessage);
                    }
                }

            };
        } else {
            // This failure is reported synchronously, before the call returns.
            response.onFailure("目前沒有網路連線");
        }
    }

    public static void post(final String url, final HashMap<String, String> paramsMap, final JieResponse response) {
        post(url, null, paramsMap, response);
    }

    public static void post(final String url, final HashMap<String, String> headersMap,
                            final HashMap<String, String> paramsMap, final JieResponse response) {
        post(url, headersMap, paramsMap, response,
                JieHttpClient.ENCODING_UTF8, JieHttpClient.TYPE_URL, DEFAULT_TIMEOUT);
    }

    /**
     * The form parameters are always encoded as UTF-8; encoding applies only to decoding the
     * reply. Unlike get, a 302 here counts as a failure.
     */
    public static void post(final String url, final HashMap<String, String> headersMap,
                            final HashMap<String, String> paramsMap, final JieResponse response, final String encoding, final String type, final int timeOut) {
        if (EvsaFenTools.isConnectedNetwork()) {
            new JieLoader() {

                private HttpPost httpPost = null;
                private String responseString = null;
                private String errorMessage = "";

                @Override
                public void load() {
                    httpPost = new HttpPost(url);
                    if (headersMap != null) {
                        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
                            httpPost.setHeader(entry.getKey(), entry.getValue());
                        }
                    }

                    // With a null paramsMap the POST is sent without a body.
                    if (paramsMap != null) {
                        final List<NameValuePair> paramsList = new ArrayList<>();
                        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                            paramsList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                        }
                        UrlEncodedFormEntity entity = null;
                        try {
                            // Encodes the pairs as application/x-www-form-urlencoded. For example,
                            // a=1 and b=x y become "a=1&b=x+y".
                            entity = new UrlEncodedFormEntity(paramsList, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            JiePrint.print(e);
                        }
                        httpPost.setEntity(entity);
                    }

                    try {
                        HttpConnectionParams.setConnectionTimeout(JieHttpClient.httpClient.getParams(), timeOut);
                        HttpResponse httpResponse = JieHttpClient.httpClient.execute(httpPost);
                        // Only 200 counts as success; redirects and other statuses become "Status
                        // code = N".
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            // 200成功
                            responseString = EntityUtils.toString(httpResponse.getEntity(), encoding);
                        } else {
                            errorMessage = "Status code = " + httpResponse.getStatusLine().getStatusCode();
                        }
                    } catch (IOException e) {
                        errorMessage = e.getMessage();
                    }
                }

                @Override
                public void complete() {
                    // Either the decoded body or the stored error message reaches the caller,
                    // never both.
                    if (responseString != null) {
                        response.onSuccess(responseString);
                    } else {
                        response.onFailure(errorMessage);
                    }
                }

            };
        } else {
            response.onFailure("目前沒有網路連線");
        }
    }

}
