/*
 * Value object for one via entry: a text content string plus a vid string, both null until set.
 */
package com.jalmedex.capeconnect.router.wsr;

import java.io.Serializable;

public class Via_t implements Serializable {

    private String simpleContent;
    private String vid;

    public void setContent(String theContent) {
        this.simpleContent = theContent;
    }

    public String getContent() {
        return simpleContent;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
