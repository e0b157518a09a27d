/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no Maven registry serves: only the members
 * this app calls. Query string parameters go into the URL (a null value is sent empty, a repeated
 * name is sent each time); body values make a form-urlencoded body, body files a multipart/form-data
 * body.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    public final List<String[]> queryParams = new ArrayList<String[]>();
    public final List<String[]> bodyParams = new ArrayList<String[]>();
    public final Map<String, File> bodyFiles = new LinkedHashMap<String, File>();
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    public String contentType = "application/octet-stream";

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[] { name, value == null ? "" : value });
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] { name, value == null ? "" : value });
    }

    public void addBodyParameter(String name, File file) {
        bodyFiles.put(name, file);
    }

    /** The content type of the file parts. */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }
}
