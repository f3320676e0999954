/*
 * Sends one API request per call as a blocking POST and returns the body as text, so callers run
 * it off the main thread, as the server check does in doInBackground. The whole body is built in
 * memory, then written, then the reply is read in full. The connection is closed on every path.
 */
package com.fennonor.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import network.ApiRequest;

/**
 * Posts API requests.
 */
public class HttpClient {

    /**
     * POSTs the request's fields to url, as a form, or as multipart/form-data when the request
     * carries a file (field "image"), and returns the response body; null when the call fails.
     */
    public static String execute(String url, ApiRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 seconds to connect and 15 seconds to wait between reads; running out of
            // either throws, and the call returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            byte[] body;
            if (request.file == null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> field : request.fields.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    // Keys and values are URL-encoded as UTF-8, and null values are sent empty;
                    // for example, a name of "a b" is sent as name=a+b.
                    form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
                }
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                body = form.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                // A random UUID boundary is unlikely to occur inside the field values or the file
                // bytes it separates.
                String boundary = UUID.randomUUID().toString();
                ByteArrayOutputStream parts = new ByteArrayOutputStream();
                for (Map.Entry<String, String> field : request.fields.entrySet()) {
                    parts.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                            + "\"\r\n\r\n" + (field.getValue() == null ? "" : field.getValue()) + "\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                }
                parts.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                        + request.file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                // The file is read fully into memory; a missing file throws and the call returns
                // null.
                try (InputStream in = new FileInputStream(request.file)) {
                    copy(in, parts);
                }
                parts.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                body = parts.toByteArray();
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // HttpURLConnection throws here for 4xx and 5xx replies, so those also return null
            // rather than an error body.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                copy(in, response);
                return response.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null reaches the caller's parser; in ServerCheckTask that throws and is caught,
            // leaving status "0".
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
