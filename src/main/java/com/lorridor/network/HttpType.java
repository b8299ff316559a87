package com.lorridor.network;

/**
 * How HttpConnection sends a request's parameters: GET in the query, POST as a form body.
 */
public enum HttpType {
    GET, POST
}
