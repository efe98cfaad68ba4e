/*
 * Response wrapper carrying a VerificationCode payload in data, next to the fields it inherits
 * from BaseRes.
 */
package com.obtalin.efengshou.model.response;

import com.obtalin.efengshou.model.VerificationCode;

/**
 * 验证码信息
 */
public class VerificationCodeRes extends BaseRes {
    private VerificationCode data;

    public VerificationCode getData() {
        return data;
    }

    public void setData(VerificationCode data) {
        this.data = data;
    }
}
