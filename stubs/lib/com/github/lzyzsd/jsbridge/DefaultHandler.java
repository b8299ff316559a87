/*
 * Stand-in for the JS bridge library (com.github.lzyzsd.jsbridge), which no registry serves here:
 * a small working replacement with the members the app calls.
 */
package com.github.lzyzsd.jsbridge;

/**
 * Takes messages sent without a handler name (or to a name nobody registered) and answers that no
 * handler took them.
 */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
