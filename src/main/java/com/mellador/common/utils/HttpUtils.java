/*
 * Thin wrapper over HttpURLConnection: fetch does a plain GET and request sends a form POST with
 * an Authorization header. Both go through open for timeouts and through read for the body. Any
 * exception or non-200 status becomes an empty string.
 */
package com.mellador.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the main thread. Each returns "" when the call fails.
 */
public class HttpUtils {
    /**
     * Applied to both the connect and the read timeout, so one call can block for about 10 s in
     * each phase.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static final HttpUtils INSTANCE = new HttpUtils();

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    public String fetch(String url) {
        try {
            return read(open(url));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // POSTs the params as a form, with the given Authorization header.
    public String request(String url, Map<String, String> params, String authorization) {
        try {
            StringBuilder body = new StringBuilder();
            // A null params map throws here and the catch returns "". For example, {k="a b",
            // n="1"} becomes k=a+b&n=1, in the map's iteration order.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            // Method and headers are set before getOutputStream, which connects; after that they
            // can no longer be changed.
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", authorization);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return read(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private String read(HttpURLConnection conn) throws IOException {
        try {
            // Any status but 200, including other 2xx codes, yields "" without reading the body.
            // For fetch, this call is what sends the GET.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including the non-200 return and read failures.
            conn.disconnect();
        }
    }
}
