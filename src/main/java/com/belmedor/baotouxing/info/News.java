package com.belmedor.baotouxing.info;

import java.io.Serializable;

/**
 * 公告: an element of the notice lists; flag is the category it was fetched for (not sent by
 * the server).
 */
public class News implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String date;
    private String time;
    private String href;
    private int flag;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getHref() {
        return href;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
