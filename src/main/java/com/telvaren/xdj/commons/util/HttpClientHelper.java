package com.telvaren.xdj.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the main thread.
 */
public class HttpClientHelper {

    public interface HttpProgressCallback {
        void onReceived(int currentBytes);
    }

    /**
     * The body of a GET, or null on any failure or an answer that is not 2xx.
     */
    public static String get(String url, Map<String, String> headers) {
        return text(url, headers, null);
    }

    /**
     * The answer to a POST of body, or null on any failure or an answer that is not 2xx.
     */
    public static String post(String url, Map<String, String> headers, byte[] body) {
        return text(url, headers, body);
    }

    /**
     * Saves the answer to savePath, telling the callback the bytes received so far. postData,
     * when given, is sent as a POST body in charset.
     */
    public static boolean download(String url, Map<String, String> headers, String charset, String postData,
                                   String savePath, HttpProgressCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, headers, postData == null ? null : postData.getBytes(charset));
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(savePath)) {
                byte[] buffer = new byte[8192];
                int received = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    received += n;
                    if (callback != null) {
                        callback.onReceived(received);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.e("download " + url + " failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String text(String url, Map<String, String> headers, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, headers, body);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            LogUtil.e("request " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, Map<String, String> headers, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (body != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return connection;
    }
}
