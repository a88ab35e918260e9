package com.pelrevex.plugin.fuioul3.model;

/**
 * What a callback hands to the script; fastjson serializes it through the getters.
 */
public class Result {

    private boolean success;
    private String msg;
    private Object data;

    public Result(boolean success, String msg) {
        this(success, msg, null);
    }

    public Result(boolean success, String msg, Object data) {
        this.success = success;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
