/*
 * Stand-in for the JS bridge library (com.github.lzyzsd.jsbridge), which no registry serves here:
 * a small working replacement with the members the app calls.
 */
package com.github.lzyzsd.jsbridge;

/**
 * Hands an answer back to the page that sent a bridge message.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
