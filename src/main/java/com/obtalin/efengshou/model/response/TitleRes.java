/*
 * Adds data to the common code and msg: a map from page path to title, null when the answer has no
 * data.
 */
package com.obtalin.efengshou.model.response;

import java.util.HashMap;

/**
 * 页面标题列表：页面路径（如 my/index.htm）对应标题
 */
public class TitleRes extends BaseRes {
    private HashMap<String, String> data;

    public HashMap<String, String> getData() {
        return data;
    }
}
