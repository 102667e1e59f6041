package com.beldetia.apidiscovery.util;

import com.beldetia.common.annotations.PublicAPI;
import com.google.common.annotations.Beta;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to check/get existing services.
 */
@PublicAPI
@Beta
public final class ServiceUtil {
    private static final Log LOG = LogFactory.getLog(ServiceUtil.class);
    
    /**
     * No instances allowed.
     */
    private ServiceUtil() {
    }
    
    /**
     * Loads a Service implementation.
     * 
     * @param <S> the service type
     * @param service the service interface
     * @param ensureSingle whether multiple service implementations allowed or not
     * @return the (first) service implementation
     * @throws ServiceConfigurationError if none found or multiple found but <code>ensureSingle</code> is <code>true</code>
     */
    public static <S> S loadService(final Class<S> service, final boolean ensureSingle) throws ServiceConfigurationError {
        // The guard avoids building the message string when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Load service for " + service.getName());
        }
        // A fresh ServiceLoader is used on each call, so providers are looked up again each time
        // and nothing is cached.
        final ServiceLoader<S> loader = ServiceLoader.load(service);
        final Iterator<S> it = loader.iterator();
        if (!it.hasNext()) {
            if (LOG.isErrorEnabled()) {
                LOG.error("No service found for " + service.getName());
            }
            throw new ServiceConfigurationError("No service found for " + service.getName());
        }
        // With ensureSingle false the first provider in ServiceLoader iteration order wins.
        final S ret = it.next();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Service found: " + ret.getClass().getName());
        }
        if (ensureSingle) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Ensure no more implementation found");
            }
            // Only the first two provider names go into the message, even when more exist.
            if (it.hasNext()) {
                final StringBuilder msg = new StringBuilder();
                msg.append("Multiple services found for ");
                msg.append(service.getName());
                msg.append(": ");
                msg.append(ret.getClass().getName());
                msg.append(" and ");
                msg.append(it.next().getClass().getName());
                throw new ServiceConfigurationError(msg.toString());
            }
        }
        return ret;
    }
    
    /**
     * Check implementation available for a service. 
     * 
     * @param <S> the service type
     * @param service service interface
     * @return whether implementation exists
     */
    public static <S> boolean isServiceAvailable(final Class<S> service) throws ServiceConfigurationError {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Check service: " + service.getName());
        }
        // Stops after the first provider; a provider that fails to load can raise
        // ServiceConfigurationError here.
        final ServiceLoader<S> loader = ServiceLoader.load(service);
        final Iterator<S> it = loader.iterator();
        if (it.hasNext()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Sevice found");
            }
            return true;
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Service not found");
            }
            return false;
        }
    }
}
