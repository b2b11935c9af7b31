package com.evsafen.ui.util;

import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request headers for the PTX (MOTC) API: x-date and an hmac-sha1 Authorization signed with the
 * app key. The app id and key are settings (system properties ptx.appId and ptx.appKey); the
 * defaults are placeholders, not real credentials.
 */
public class JieConnectPTXTools {

    private static final String APP_ID = System.getProperty("ptx.appId", "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF");
    private static final String APP_KEY = System.getProperty("ptx.appKey", "FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF");

    public static HashMap<String, String> getHeadersMap() {
        // x-date 為 RFC 1123 格式的 GMT 時間，例如 "Mon, 01 Jan 2024 00:00:00 GMT"
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String xDate = dateFormat.format(new Date());

        // signature = Base64(HMAC-SHA1(AppKey, "x-date: " + xDate))
        String signature = "";
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(APP_KEY.getBytes("UTF-8"), "HmacSHA1"));
            signature = Base64.encodeToString(mac.doFinal(("x-date: " + xDate).getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            JiePrint.print(e);
        }

        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("Authorization", "hmac username=\"" + APP_ID + "\", algorithm=\"hmac-sha1\", headers=\"x-date\", signature=\"" + signature + "\"");
        headersMap.put("x-date", xDate);
        return headersMap;
    }
}
