// Stand-in for the maker's inter-module service call (ISC) registry (not part of this library).
// Services register by class; this build has none of the modules that serve calls (payment among
// them), so a call to any service name fails with IscException.
package com.tds.common.isc;

import java.util.HashMap;
import java.util.Map;

public class IscServiceManager {
    private static final Map<String, Class<?>> SERVICES = new HashMap<>();

    public static void register(Class<?> serviceClass) {
        SERVICES.put(serviceClass.getSimpleName(), serviceClass);
    }

    public static ServiceCall service(String name) throws IscException {
        if (!SERVICES.containsKey(name)) {
            throw new IscException("no ISC service named " + name);
        }
        return new ServiceCall(name);
    }

    public static class ServiceCall {
        private final String service;

        ServiceCall(String service) {
            this.service = service;
        }

        public ServiceCall method(String name) {
            return this;
        }

        public void call(Object... args) throws IscException {
            throw new IscException("service " + service + " can't be called in this build");
        }
    }
}
