/*
 * Resolves the Tomcat Server once, on the first getServer call, through the holder-class idiom.
 */
package com.evtenia.dpa.services;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** ServerFactory.
 * Looks up the Tomcat Server through the first registered MBean server.
 */
public class ServerFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerFactory.class);

    private ServerFactory() {
    }

    private org.apache.catalina.Server findServer() {
        try {
            // Throws if no MBean server is registered. Like a missing attribute, that lands in the
            // catch block.
            MBeanServer mBeanServer = MBeanServerFactory.findMBeanServer(null).get(0);
            return (org.apache.catalina.Server) mBeanServer.getAttribute(new ObjectName("admin", "type", "Server"), "managedResource");
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        // Reached only when the lookup failed.
        throw new IllegalStateException("Unable to obtain a reference to the Tomcat StandardServer.");
    }

    private static class ServerFactoryHolder {
        /**
         * The JVM initialises this holder once and under its class-init lock. If findServer
         * throws, the first call fails with ExceptionInInitializerError and later calls fail with
         * NoClassDefFoundError.
         */
        public static final org.apache.catalina.Server server = (new ServerFactory()).findServer();
    }

    public static org.apache.catalina.Server getServer() {
        return ServerFactoryHolder.server;
    }
}
