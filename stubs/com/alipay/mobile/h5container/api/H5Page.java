// Stand-in for the H5 container's page (outside code that no registry serves): a page with the page data it was given.
package com.alipay.mobile.h5container.api;

public class H5Page {
    private final H5PageData pageData;

    public H5Page(H5PageData pageData) {
        this.pageData = pageData;
    }

    public H5PageData getPageData() {
        return pageData;
    }
}
