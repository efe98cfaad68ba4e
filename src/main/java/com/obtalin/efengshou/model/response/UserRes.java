/*
 * Pairs the common code and msg with a User in data, which is null when the answer has none.
 */
package com.obtalin.efengshou.model.response;

import com.obtalin.efengshou.model.User;

/**
 * 登录信息
 */
public class UserRes extends BaseRes {
    private User data;

    public User getData() {
        return data;
    }
}
