/*
 * Holds the user id of a login answer; it has no setter, so it is null unless parsing fills it.
 */
package com.obtalin.efengshou.model;

/**
 * 登录用户
 */
public class User {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
