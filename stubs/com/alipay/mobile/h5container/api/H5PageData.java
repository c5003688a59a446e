// Stand-in for the H5 container's page data (outside code that no registry serves): holds the page token it was given.
package com.alipay.mobile.h5container.api;

public class H5PageData {
    private final String pageToken;

    public H5PageData(String pageToken) {
        this.pageToken = pageToken;
    }

    public String getPageToken() {
        return pageToken;
    }
}
