/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no Maven registry serves: only the members
 * this app calls. send() makes the real request with HttpURLConnection on a worker thread and
 * delivers the callbacks on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

public class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = execute(method, url, params == null ? new RequestParams() : params);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(body.length(), body.length(), false);
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (final HttpException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils").start();
    }

    private static String execute(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        try {
            String query = encode(params.queryParams);
            String target = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : params.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == HttpRequest.HttpMethod.POST) {
                conn.setDoOutput(true);
                if (params.bodyFiles.isEmpty() && !params.bodyParams.isEmpty()) {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                }
                OutputStream out = conn.getOutputStream();
                if (!params.bodyFiles.isEmpty()) {
                    writeMultipart(conn, out, params);
                } else {
                    out.write(encode(params.bodyParams).getBytes("UTF-8"));
                }
                out.close();
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                throw new HttpException(status + " " + conn.getResponseMessage(), null);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1;) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            conn.disconnect();
            return buffer.toString("UTF-8");
        } catch (IOException e) {
            throw new HttpException(String.valueOf(e.getMessage()), e);
        }
    }

    private static String encode(Iterable<String[]> pairs) throws IOException {
        StringBuilder s = new StringBuilder();
        for (String[] pair : pairs) {
            s.append(s.length() == 0 ? "" : "&").append(URLEncoder.encode(pair[0], "UTF-8"))
                    .append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
        }
        return s.toString();
    }

    /** Uses the boundary of a multipart Content-Type header the caller set, else its own. */
    private static void writeMultipart(HttpURLConnection conn, OutputStream out, RequestParams params)
            throws IOException {
        String type = params.headers.get("Content-Type");
        String boundary;
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            boundary = type.substring(type.indexOf("boundary=") + 9).trim();
        } else {
            boundary = UUID.randomUUID().toString();
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        }
        for (Map.Entry<String, File> part : params.bodyFiles.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                    + "\"; filename=\"" + part.getValue().getName() + "\"\r\nContent-Type: "
                    + params.contentType + "\r\n\r\n").getBytes("UTF-8"));
            out.write(Files.readAllBytes(part.getValue().toPath()));
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
