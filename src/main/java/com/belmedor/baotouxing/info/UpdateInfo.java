/*
 * Read-only version answer; compare version with the installed one using AppUtil.compareVersion,
 * which orders dotted parts by number.
 */
package com.belmedor.baotouxing.info;

/**
 * 版本信息: the portal's getApp answer.
 */
public class UpdateInfo {
    private String version;
    private String description;
    private String link;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }
}
