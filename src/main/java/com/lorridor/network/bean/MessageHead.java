package com.lorridor.network.bean;

/**
 * The envelope of every answer: {"code":0,"msg":"...","body":{...}}. Code 0 is success and its body
 * reaches the caller; code 1 is a success that asks the caller to look at the body (the caller gets
 * this head); any other code is a failure whose msg reaches the caller.
 */
public class MessageHead {
    public static final int CODE_OK = 0;
    public static final int CODE_NOTICE = 1;

    private int code;
    private String msg;
    private Object body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return msg == null ? "" : msg;
    }
}
