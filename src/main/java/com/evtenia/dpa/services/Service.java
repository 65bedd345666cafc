package com.evtenia.dpa.services;

import com.evtenia.dpa.security.autoblacklist.DOSAttackMonitor;
import com.evtenia.dpa.services.listeners.ServiceEventListener;
import com.evtenia.ga.core.services.ServiceStateConsumer;
import com.evtenia.license.gen2.LicenseException;

import java.util.List;

public interface Service {
    /**
     * Starts the service i.e. performs any initialization required and opens the server listeners.
     *
     * @throws ServiceException When the service cannot be started.
     */
    void start() throws ServiceException, LicenseException;

    /**
     * Stops the service i.e. closes the server listeners and performs any uninitialization required.
     *
     * @throws ServiceException When the service cannot be stopped.
     */
    void stop() throws ServiceException;

    /**
     * Restarts the service i.e. stops and starts the service.
     */
    void restart() throws ServiceException, LicenseException;

    /**
     * Returns the service code.
     *
     * @return The service code.
     */
    int getServiceCode();

    /**
     * Returns the service label.
     *
     * @return The service label.
     */
    String getLabel();

    /**
     * Return the auto startup flag indicating whether or not the service
     * should be started automatically.
     *
     * @return The auto startup flag.
     */
    boolean isAutoStartup();

    /**
     * Return the state managed flag that indicates whether the service state can be changed programmatically.
     *
     * @return The state managed flag.
     */
    default boolean isStateManaged() {
        // By default the service state can be changed programmatically.
        return true;
    }

    /**
     * Returns the service status.
     *
     * @return The service status.
     */
    ServiceStatus getStatus();

    /**
     * Returns a flag indicating whether the service is stopped.
     * 
     * @return A flag indicating whether the service is stopped.
     */
    boolean isStopped();

    /**
     * Adds a service event listener.
     *
     * @param listener The listener to add.
     */
    void addServiceEventListener(ServiceEventListener listener);

    /**
     * Removes a service event listener.
     *
     * @param listener The listener to remove.
     */
    void removeServiceEventListener(ServiceEventListener listener);

    /**
     * Returns the number of active sessions for the service.
     *
     * @return The number of active sessions.
     */
    int getActiveSessionCount();

    /**
     * Returns a collection of active session information objects.
     *
     * @return A collection of active session information objects.
     */
    List<? extends ActiveSession> getActiveSessions();

    /**
     * Returns the starttime for a services if service is started
     *
     * @return The startTime of the service
     */
    long getStartTime();
    
	/**
     * Kill session with the session id
     *
     * @param id of session object to kill
     *
     * @return Whether the session was killed
     */
	boolean killSession(String id);
	
	/**
     * Returns the DOSAttackMonitor
     *
     * @return The DOSAttackMonitor
     */
	DOSAttackMonitor getDosAttackMonitor();

    /**
     * Returns true if the service supports web users
     *
     * @return True if the service supports web users, false otherwise.
     */
    boolean isWebUserService();

    /**
     * Returns the gateway load balancer rule to use for distributing connections across gateways.
     * @return The gateway load balancer rule to use for distributing connections across gateways.
     */
    default String getGatewayLoadBalancerRule() {
        // Services that do not override this use the rule named "default".
        return "default";
    }

    /**
     * Adds a service state consumer
     * 
     * @param ssc ServiceStateConsumer
     */
    void addServiceStateConsumer(ServiceStateConsumer ssc);
    
    /**
     * Removes a service state consumer
     * 
     * @param name name of the state consumer to remove
     */
    void removeStateConsumer(String name);
    
    /**
     * Check if a listener server is started.
     * @param host host/ip of the server
     * @param port port of the server
     * @return Whether the listener is started
     */
	boolean isListenerStarted(String host, Integer port);
}
