package com.jalmedex.uddi.api.data;

/** The network address a UDDI binding template gives for a service. */
public class AccessPoint {

    private final String urlType;
    private final String url;

    public AccessPoint(String urlType, String url) {
        this.urlType = urlType;
        this.url = url;
    }

    /** @return the kind of address ("http", "https", "mailto", ...) */
    public String getURLType() {
        return urlType;
    }

    public String getUrl() {
        return url;
    }
}
