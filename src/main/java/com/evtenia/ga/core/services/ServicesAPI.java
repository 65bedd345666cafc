/*
 * Public entry point for service and gateway operations. Each method passes its arguments
 * unchanged to the ServicesController method of the same name, most of which are protected, so
 * callers outside the package go through here. It covers bulk start and stop of state-managed
 * services, saving gateway XML with admin logging, terminating sessions, changing a service's
 * status, and reading listener definitions from a local or remote system.
 */
package com.evtenia.ga.core.services;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.services.Service;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.messages.ActionType;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.ui.admin.services.config.SystemService;

import java.util.List;
import java.util.Optional;

import org.jgroups.Address;

public class ServicesAPI
{
	public static void autoStartServices(UserSession userSession)
	{
		ServicesController.autoStartServices(userSession);
	}
	
	public static void stopServices(UserSession userSession)
	{
		ServicesController.stopServices(userSession);
	}
	
	/**
	 * Throws when the dispatcher reports an error; otherwise it returns the response summary, and
	 * a failure to write the admin log is only logged.
	 */
	public static String saveGatewayXml(final UserSession userSession,
			final boolean remote,
			final Address address,
			final boolean import_config,
			final String xml,
			final AdminActionType adminActionType, 
			final SystemGateway gatewayBeforeChange,
			final SystemGateway newGateway) 
					throws Exception
	{
		return ServicesController.saveGatewayXml(userSession, 
				remote, address, import_config, xml, adminActionType, gatewayBeforeChange, newGateway);
	}
	
	public static void adminLogGatewayAction(UserSession userSession,SystemGateway systemGateway,ActionType actionType)
	{
		ServicesController.adminLogGatewayAction(userSession, systemGateway, actionType);
	}
	
	/**
	 * Declared as Throwable because an exception carried in the worker response is rethrown as it
	 * is.
	 */
	public static String terminateSession(UserSession userSession,ActiveSession activeSession) throws Throwable
	{
		return ServicesController.terminateSession(userSession,activeSession);
	}
	
	public static WorkerResponse changeServiceStatus(ActionType actionType,SystemService systemService,UserSession userSession) throws DAOException
	{
		return ServicesController.changeServiceStatus(actionType, systemService, userSession);
	}
	
	public static boolean isSystemRemote(String systemName)
	{
		return ServicesController.isSystemRemote(systemName);
	}
	
	public static List<ListenerInfo> getServiceListeners(Service service,String systemName,Address address) throws Exception
	{
		return ServicesController.getServiceListeners(service,systemName,address);
	}
	
	/**
	 * Empty when no listener's name equals listenerName, ignoring case.
	 */
	public static Optional<Integer> findListenerPort(Service service,String systemName,Address address,String listenerName) throws Exception
	{
		return ServicesController.findListenerPort(service,systemName,address,listenerName);
	}
}
