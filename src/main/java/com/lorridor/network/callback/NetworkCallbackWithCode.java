package com.lorridor.network.callback;

/**
 * A NetworkCallback that also gets the answer's code (MessageHead); -1 when no answer came.
 */
public abstract class NetworkCallbackWithCode implements NetworkCallback {
    public abstract void onResponse(boolean result, int code, Object msgOrBean);

    @Override
    public void onResponse(boolean result, Object msgOrBean) {
        onResponse(result, result ? 0 : -1, msgOrBean);
    }
}
