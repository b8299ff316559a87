package com.lorridor.network.callback;

/**
 * Called on the main thread: on success with the parsed body, on failure with the message.
 */
public interface NetworkCallback {
    void onResponse(boolean result, Object msgOrBean);
}
