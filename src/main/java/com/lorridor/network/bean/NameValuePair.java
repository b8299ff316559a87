package com.lorridor.network.bean;

/**
 * One request parameter.
 */
public interface NameValuePair {
    String getName();

    String getValue();
}
