package com.lorridor.network.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The form fields of a POST request, in the order they were added.
 */
public class BaseReq {
    private final List<NameValuePair> content = new ArrayList<>();

    public void addContent(String name, String value) {
        content.add(new BasicNameValuePair(name, value));
    }

    public NameValuePair[] getContent() {
        return content.toArray(new NameValuePair[content.size()]);
    }
}
