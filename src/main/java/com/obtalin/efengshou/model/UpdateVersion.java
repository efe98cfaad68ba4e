/*
 * Holds a version string and a download URL behind getters only; both stay null unless a parser
 * such as Gson fills them.
 */
package com.obtalin.efengshou.model;

/**
 * 版本信息
 */
public class UpdateVersion {
    private String version;
    private String downloadurl;

    public String getVersion() {
        return version;
    }

    public String getDownloadurl() {
        return downloadurl;
    }
}
