/*
 * Response wrapper carrying an UpdateVersion payload in data, next to the fields it inherits from
 * BaseRes.
 */
package com.obtalin.efengshou.model.response;

import com.obtalin.efengshou.model.UpdateVersion;

/**
 * 版本更新信息
 */
public class UpdateVersionRes extends BaseRes {
    private UpdateVersion data;

    public UpdateVersion getData() {
        return data;
    }

    public void setData(UpdateVersion data) {
        this.data = data;
    }

}
