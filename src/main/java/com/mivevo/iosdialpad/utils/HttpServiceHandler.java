/*
 * Sends one request through HttpURLConnection with the given method and 15-second connect and read
 * timeouts. When params are given, each key and its string value are url-encoded into a form body,
 * which is written before the status is read. Only a 2xx status returns the body, decoded as
 * UTF-8. Any other status or any exception returns null, and the connection is disconnected in
 * finally.
 */
package com.mivevo.iosdialpad.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Blocking HTTP call for a background thread: the parameters go as a form body, the reply body
 * comes back, and any failure gives null instead of an exception.
 */
public class HttpServiceHandler {

    public String makeServiceCall(String url, String method, JSONObject params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (params != null) {
                StringBuilder form = new StringBuilder();
                // Example: {"a":"x y","b":1} becomes a=x+y&b=1, because URLEncoder turns a space
                // into + and optString gives "1". The & goes only before the second and later
                // pairs, in the order of JSONObject's key iterator.
                for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8"))
                            .append('=').append(URLEncoder.encode(params.optString(key), "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // A 3xx, 4xx or 5xx status gives null without reading the error body. Integer division
            // maps 200 to 299 to 2.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Reads in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
