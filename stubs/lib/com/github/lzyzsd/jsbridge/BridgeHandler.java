/*
 * Stand-in for the JS bridge library (com.github.lzyzsd.jsbridge), which no registry serves here:
 * a small working replacement with the members the app calls.
 */
package com.github.lzyzsd.jsbridge;

/**
 * Handles one message a page sent under a handler's name; answers through the function.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
