/*
 * Holds one code string behind a getter; it is null unless a parser such as Gson sets it.
 */
package com.obtalin.efengshou.model;

/**
 * 短信验证码
 */
public class VerificationCode {
    private String code;

    public String getCode() {
        return code;
    }
}
