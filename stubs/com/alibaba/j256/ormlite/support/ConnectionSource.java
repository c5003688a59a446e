// Stand-in for the host's repackaged ORMLite ConnectionSource (outside code no registry serves): carries the served ORMLite one.
package com.alibaba.j256.ormlite.support;

public class ConnectionSource {

    private final com.j256.ormlite.support.ConnectionSource source;

    public ConnectionSource(com.j256.ormlite.support.ConnectionSource source) {
        this.source = source;
    }

    public com.j256.ormlite.support.ConnectionSource getSource() {
        return source;
    }
}
