/*
 * Posts a caller-supplied string as the raw request body, using its own shared HttpClient that is
 * separate from JieHttpClient's. It follows the same JieLoader pattern: load() sends the request
 * and records the result, and complete() calls onSuccess with the decoded reply or onFailure with
 * a message. The short overloads fill in UTF-8 and DEFAULT_TIMEOUT. With no network, onFailure is
 * called at once. Only status 200 counts as success.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.handler.JieResponse;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTPClient 網路API連線管理
 */
public class JieHttpClientPayload {
    public static final String ENCODING_BIG5 = "big5";
    public static final String ENCODING_UTF8 = "utf-8";
    public static final String TYPE_URL = "url";
    public static final String TYPE_FILE = "file";

    public static final int DEFAULT_TIMEOUT = 15000;

    /**
     * Built once when the class loads and shared by all posts; renewClient() replaces only this
     * client, not JieHttpClient's.
     */
    private static HttpClient httpClient = JieSSLSocketFactory.createHttpClient();

    public static void renewClient() {
        httpClient = JieSSLSocketFactory.createHttpClient();
    }

    /**
     * Sends no extra headers and uses the default charset and timeout.
     */
    public static void post(final String url, final String paramsString, final JieResponse response) {
        post(url, null, paramsString, response);
    }

    public static void post(final String url, final HashMap<String, String> headersMap,
                            final String paramsString, final JieResponse response) {
        post(url, headersMap, paramsString, response,
                JieHttpClientPayload.ENCODING_UTF8, JieHttpClientPayload.TYPE_URL, DEFAULT_TIMEOUT);
    }

    /**
     * Same as the four-argument version, but with a caller-chosen connection timeout in
     * milliseconds.
     */
    public static void post(final String url, final HashMap<String, String> headersMap,
                            final String paramsString, final JieResponse response, final int timeOut) {
        post(url, headersMap, paramsString, response,
                JieHttpClientPayload.ENCODING_UTF8, JieHttpClientPayload.TYPE_URL, timeOut);
    }

    public static void post(final String url, final HashMap<String, String> headersMap,
                            final String paramsString, final JieResponse response, final String encoding, final String type, final int timeOut) {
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

                    StringEntity entity = null;
                    try {
                        // The body is always encoded as UTF-8. StringEntity marks it as text/plain
                        // unless headersMap sets its own Content-Type, which the request header
                        // then supplies.
                        entity = new StringEntity(paramsString, "UTF-8");
                    } catch (UnsupportedCharsetException e) {
                        JiePrint.print(e);
                    }
                    httpPost.setEntity(entity);

                    try {
                        // The timeout is set on the shared client, so concurrent posts share the
                        // most recently set value. It applies to connecting only.
                        HttpConnectionParams.setConnectionTimeout(JieHttpClientPayload.httpClient.getParams(), timeOut);
                        HttpResponse httpResponse = JieHttpClientPayload.httpClient.execute(httpPost);
                        // The reply is decoded with the encoding argument; any status other than
                        // 200 becomes "Status code = N".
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
                    // A null responseString means either a non-200 status or an IOException;
                    // errorMessage tells which.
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
