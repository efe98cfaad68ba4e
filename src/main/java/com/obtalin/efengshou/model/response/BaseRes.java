/*
 * Holds the result code and message that the response classes share; when parsed JSON lacks them,
 * code stays 0 and msg null.
 */
package com.obtalin.efengshou.model.response;

/**
 * 响应的公共部分：结果码和服务器消息
 */
public class BaseRes {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
