/*
 * Looks up a scp micro-service name in a fixed registry and returns a new instance of the mapped
 * class. A name that is not registered, or a class that cannot be built, ends in a KDBizException
 * that carries the name.
 */
package kd.scm.scp.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.scm.scp.service.scpsaloutstock.ScpSalOutAuditAutoModuleConsumeService;

/**
 * scp 应用微服务注册：服务名到实现类
 */
public final class ServiceFactory {

    private static final Map<String, Class<?>> SERVICES = new HashMap<>(2);

    static {
        SERVICES.put("IScpSalOutAuditAutoModuleConsumeService", ScpSalOutAuditAutoModuleConsumeService.class);
    }

    private ServiceFactory() {
    }

    public static Object getService(String serviceName) {
        Class<?> serviceClass = SERVICES.get(serviceName);
        if (serviceClass == null) {
            throw new KDBizException("scp service not found: " + serviceName);
        }
        try {
            // Each call builds a new instance through the no-argument constructor, so callers
            // never share an instance.
            return serviceClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new KDBizException("scp service " + serviceName + " cannot be created: " + e.getMessage());
        }
    }
}
