// Stand-in for the host's micro-application context (outside code that no registry serves): keeps services by interface name; a ConfigService and an H5Service are there from the start.
package com.alipay.mobile.framework;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.h5container.service.H5Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MicroApplicationContext {
    private final Map<String, Object> services = new ConcurrentHashMap<>();

    public MicroApplicationContext() {
        services.put(ConfigService.class.getName(), new ConfigService());
        services.put(H5Service.class.getName(), new H5Service());
    }

    public Object findServiceByInterface(String name) {
        return name == null ? null : services.get(name);
    }
}
