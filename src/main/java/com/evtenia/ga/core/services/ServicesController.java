/*
 * Carries out service lifecycle and admin actions and records them in the admin log. Bulk start
 * and stop walk every server whose service is state managed. Single actions go through
 * SystemWorkerDispatcher, which can target a remote system, and their admin-log entry is written
 * only after the dispatcher reports no error. After a gateway save or a session termination, a
 * logging failure is logged rather than thrown, so the caller still gets the summary. For a status
 * change, the log rows go on one connection that is committed at the end, and a DAOException rolls
 * them back and is rethrown.
 */
package com.evtenia.ga.core.services;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.services.Server;
import com.evtenia.dpa.services.Service;
import com.evtenia.dpa.services.ServiceMessages;
import com.evtenia.dpa.services.ServiceStatus;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.ActionType;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.ga.core.adminlog.AdminActionLogger;
import com.evtenia.ga.core.adminlog.AdminLogActiveSessionWorker;
import com.evtenia.ga.core.adminlog.AdminLogGatewayConfigurationWorker;
import com.evtenia.ga.core.adminlog.AdminLogServicesWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.ui.admin.services.config.SystemService;
import com.evtenia.license.gen2.LicenseException;

import java.sql.Connection;
import java.util.List;
import java.util.Optional;

import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServicesController
{	
	private static Logger LOGGER = LoggerFactory.getLogger(ServicesController.class);
	
	public static void autoStartServices(UserSession userSession)
	{
		// Failures are caught inside startService, so one service that fails to start does not
		// stop the others.
		Server.stream().filter(server -> server.getService().isStateManaged()).forEach(x -> startService(userSession, x.getService()));
	}

	protected static void stopServices(UserSession userSession)
	{
		Server.stream().filter(server -> server.getService().isStateManaged()).forEach(x -> stopService(userSession, x.getService()));

	}

	private static void startService(UserSession userSession, Service service)
	{
		// Services with auto-startup turned off get a warning instead of a start.
		if (!service.isAutoStartup())
			LOGGER.warn(ServiceMessages.getAutoStartupDisabledMessage(service.getLabel()));
		else
		{
			try
			{
				LOGGER.info(ServiceMessages.getServiceStartingMessage(service.getLabel(), null));

				service.start();

				LOGGER.info(ServiceMessages.getServiceStartedMessage(service.getLabel(), null));
			}
			catch (LicenseException licenseexception)
			{
				// License errors log only their message, without a stack trace.
				LOGGER.error(licenseexception.getMessage());
			}
			catch (Exception exception)
			{
				LOGGER.error(ServiceMessages.getServiceStartFailedMessage(service.getLabel(), null), exception);
			}
		}
	}

	private static void stopService(UserSession userSession, Service service)
	{
		ServiceStatus status = service.getStatus();

		// Services already stopped or stopping are left alone, so calling this again does nothing
		// for them.
		if (status != ServiceStatus.STOPPED && status != ServiceStatus.STOPPING)
		{
			try
			{
				LOGGER.info(ServiceMessages.getServiceStoppingMessage(service.getLabel(), null));

				service.stop();

				LOGGER.info(ServiceMessages.getServiceStoppedMessage(service.getLabel(), null));
			}
			catch (Exception exception)
			{
				LOGGER.error(ServiceMessages.getServiceStopFailedMessage(service.getLabel(), null), exception);
			}
		}
	}
	
	protected static String saveGatewayXml(final UserSession userSession,
			final boolean remote,
			final Address address,
			final boolean import_config,
			final String xml,
			final AdminActionType adminActionType, 
			final SystemGateway gatewayBeforeChange,
			final SystemGateway newGateway) 
					throws Exception
	{
		final WorkerResponse response = SystemWorkerDispatcher.saveGatewayXml(userSession, remote, address, import_config, xml);
		
		// On ERROR, a message summary is thrown as a new Exception; otherwise the exception the
		// response carries is rethrown.
		if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR))
		{
			if (response.getMessage() != null)
				throw new Exception(response.getMessage().getSummary());
			else if 
				(response.getException() != null)
				throw response.getException();
		}
		
		try 
		{
			// Runs only after a save that did not report an error. A failure here is only logged,
			// so the caller still learns the configuration was saved.
			insertAdminLogConfigEntryGatewayConfiguration(userSession, adminActionType, gatewayBeforeChange, newGateway);
		}catch (Exception e2)
		{
			LOGGER.error("Error admin logging gateway configuration", e2);
		}
		
		
		return response.getMessage().getSummary();
	}
	
	public static void adminLogGatewayAction(UserSession userSession,SystemGateway systemGateway,ActionType actionType)
	{
		Connection connection = null;
		try
		{
			// Without a user session nothing is logged and no connection is opened.
			if (userSession != null)
			{
				connection = RDBMSDataSource.getConnection();
				insertAdminLogGatewayAction(connection, userSession, systemGateway, actionType);
			}
				
		}catch (Exception e)
		{
			LOGGER.error("Error admin logging gateway configuration action", e);
		}finally
		{
			RDBMSDataSource.close(connection);
		}
	}
	
	protected static WorkerResponse changeServiceStatus(ActionType actionType,SystemService systemService,UserSession userSession) throws DAOException
	{
		boolean remote = isSystemRemote(systemService.getSystemName());
		WorkerResponse response = null;
		Connection connection = null;
		
		try
		{
			// Opened with false and paired with the explicit commit or rollback below, so the
			// admin-log rows written here stand or fall together.
			connection = RDBMSDataSource.getConnection(false);
			response = SystemWorkerDispatcher.changeServiceStatus(systemService, actionType, userSession.getUserName(), remote);
			
			//insert admin logging
			if (response.getStatus().equals(WorkerResponse.WorkerStatus.INFO))
			{
				// Only an INFO response is logged. A RESTART is recorded as a STOP entry followed
				// by a START entry, and other actions are recorded as they are.
				if (actionType.equals(ActionType.RESTART))
				{
					insertAdminLogServicesAction(connection, AdminActionType.UPDATE, userSession, systemService, ActionType.STOP);
					insertAdminLogServicesAction(connection, AdminActionType.UPDATE, userSession, systemService, ActionType.START);
				} else insertAdminLogServicesAction(connection, AdminActionType.UPDATE, userSession, systemService, actionType);
			}
			
			// Commits even when nothing was logged; the response is returned to the caller
			// whatever its status.
			RDBMSDataSource.commit(connection);
		} catch (DAOException dae)
		{
			// Only a DAOException triggers the rollback, and it is rethrown after the rollback.
			RDBMSDataSource.rollback(connection);
			throw dae;
		}finally
		{
			RDBMSDataSource.close(connection);
		}
		
		return response;
	}
	
	protected static boolean isSystemRemote(String systemName)
	{
		return ServicesWorker.isSystemRemote(systemName);
	}
	
	private static void insertAdminLogServicesAction(
			Connection connection,
			AdminActionType dbActionType,
			UserSession userSession,
			SystemService service,
			ActionType actionType) throws DAOException
	{
		AdminLogServicesWorker adminLogServicesVO;

		adminLogServicesVO = new AdminLogServicesWorker(dbActionType,actionType, service, userSession);

		adminLogServicesVO.logEvent(connection, userSession.getLocale());
	}

	private static void insertAdminLogGatewayAction(
			Connection connection,
			UserSession userSession,
			SystemGateway systemGateway,
			ActionType actionType) throws DAOException
	{
		AdminActionLogger.adminLogGatewayAction(userSession, 
												connection, 
												AdminActionType.UPDATE, 
												systemGateway, 
												actionType);
	}

	private static void insertAdminLogConfigEntryGatewayConfiguration(
			UserSession userSession,
			AdminActionType adminActionType,
			SystemGateway gatewayBeforeChange, 
			SystemGateway newGateway) throws DAOException
	{
		AdminLogGatewayConfigurationWorker vo;
		Connection connection = null;

		try
		{		
			connection = RDBMSDataSource.getConnection();
			List<DifferenceResult> result = null;
			// Differences between the new and the previous gateway are computed only for UPDATE;
			// other action types log a null difference list.
			if (adminActionType == AdminActionType.UPDATE){
				result = Comparator.compareGatewayConfiguration(newGateway, gatewayBeforeChange);
			}
			
			vo = new AdminLogGatewayConfigurationWorker(adminActionType, newGateway, userSession);
			vo.logEvent(connection, result, userSession.getLocale());
		}
		catch (DAOException e)
		{
			throw e;
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}
	}
	
	protected static String terminateSession(UserSession userSession,ActiveSession activeSession) throws Throwable
	{
		WorkerResponse response = null;
		
		response = SystemWorkerDispatcher.terminateSession(userSession.getUserName(), activeSession);
		
		// Same error handling as saveGatewayXml: a message summary becomes a new Exception,
		// otherwise the exception the response carries is rethrown.
		if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR))
		{
			if (response.getMessage() != null)
				throw new Exception(response.getMessage().getSummary());
			else if 
				(response.getException() != null)
				throw response.getException();
		}
		
		try 
		{
			// A failure to write the admin log is only logged, so a session that was terminated is
			// still reported as terminated.
			insertAdminLogActiveSession(userSession, activeSession);
		}catch (Exception e2)
		{
			LOGGER.error("Error admin logging terminate session", e2);
		}
		
		return response.getMessage().getSummary();
	}
	
	/**
	 * Records the termination as a DELETE keyed by the session's tracking id, on its own
	 * connection that is closed afterwards.
	 */
	private static void insertAdminLogActiveSession(UserSession userSession,ActiveSession ass) throws DAOException
	{
		AdminLogActiveSessionWorker alss = new AdminLogActiveSessionWorker(AdminActionType.DELETE,userSession,ass.getTrackingId());
		Connection connection = null;

		try
		{		
			connection = RDBMSDataSource.getConnection();
			alss.logEvent(connection, userSession.getLocale());
		}
		catch (DAOException e)
		{
			throw e;
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}
	}
	
	protected static List<ListenerInfo> getServiceListeners(Service service,String systemName,Address address) throws Exception
	{
		// May return null when the dispatcher reports an error without an exception.
		return ServicesWorker.getServiceListeners(service, systemName, address);
	}
	
	protected static Optional<Integer> findListenerPort(Service service,String systemName,Address address,String listenerName) throws Exception
	{	
		return ServicesWorker.findListenerPort(service, systemName, address, listenerName);
	}
}
