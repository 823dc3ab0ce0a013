/*
 * Sends a multipart/form-data POST and returns the reply as a JSON object. The caller fills an
 * HttpArgs in the order the fields should go out. postData opens the connection, sets timeouts and
 * headers, has HttpArgs write the body into the connection's stream with the shared BOUNDARY, then
 * parses the response. Any exception, from connecting through parsing, ends in a null result, so
 * every caller has to check for null.
 */
package com.coleflowers.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class MsHttp {
    /**
     * postData puts this same value in the Content-Type header and passes it to toFormStr for
     * every delimiter; the two must match for the server to split the parts.
     */
    private static final String BOUNDARY = "------MsHttpFormBoundary--------";

    /**
     * Form fields of a multipart/form-data request, in the order they were put.
     */
    public static class HttpArgs {
        /**
         * LinkedHashMap keeps insertion order; putting an existing key again replaces its value
         * but keeps its first position.
         */
        private final Map<String, String> args = new LinkedHashMap<>();

        public void put(String key, String value) {
            args.put(key, value);
        }

        /**
         * Writes each field as one part, then the closing boundary, and hands the stream back.
         */
        public DataOutputStream toFormStr(String prefix, String boundary, String lineEnd, DataOutputStream os) throws IOException {
            for (Map.Entry<String, String> arg : args.entrySet()) {
                os.writeBytes(prefix + boundary + lineEnd);
                os.write(("Content-Disposition: form-data; name=\"" + arg.getKey() + "\"" + lineEnd + lineEnd)
                        .getBytes(StandardCharsets.UTF_8));
                // String.valueOf writes a null value as the text null instead of throwing.
                os.write(String.valueOf(arg.getValue()).getBytes(StandardCharsets.UTF_8));
                os.writeBytes(lineEnd);
            }
            os.writeBytes(prefix + boundary + prefix + lineEnd);
            os.flush();
            return os;
        }
    }

    /**
     * POSTs the args as multipart/form-data, with the extra request headers when there are any,
     * and returns the reply parsed as JSON; null on any failure.
     */
    public static JsonObject postData(HttpArgs args, String url, Map<String, String> headers) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Either 5-second timeout throws, which the catch turns into null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (DataOutputStream os = new DataOutputStream(conn.getOutputStream())) {
                args.toFormStr("--", BOUNDARY, "\r\n", os);
            }
            try (Reader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
