package com.evtenia.ga.data.db.monitors;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides a way to interact with repository tables related to Monitors. 
 */
public class MonitorDAO 
{
	/**
	 * These column names are shared with callers that build or read monitor result sets. Renaming
	 * one here does not rename the column in the repository tables.
	 */
	public static final String COLUMN_MONITOR_NAME						= "monitor_name";
	/**
	 * The column holding the lower-cased name, kept alongside the name itself.
	 */
	public static final String COLUMN_MONITOR_NAME_LOWER_CASE			= "monitor_name_lc";
	public static final String COLUMN_MONITOR_DESCRIPTION				= "monitor_desc";
	public static final String COLUMN_STATUS							= "status";
	public static final String COLUMN_MONITOR_TYPE						= "monitor_type";
	public static final String COLUMN_TRIGGER_DEF						= "trigger_def";
	public static final String COLUMN_PREV_FIRE_TIME					= "prev_fire_time";
	public static final String COLUMN_NEXT_FIRE_TIME					= "next_fire_time";
	public static final String COLUMN_NUM_FIRES							= "num_fires";
	public static final String COLUMN_NUM_MISFIRES						= "num_misfires";
	public static final String COLUMN_CREATED_BY						= "created_by";
	public static final String COLUMN_CREATED_ON						= "created_on";
	public static final String COLUMN_MODIFIED_BY						= "modified_by";
	public static final String COLUMN_MODIFIED_ON						= "modified_on";
	public static final String COLUMN_DOMAIN							= "domain_id";
	public static final String COLUMN_ACTION_TYPE						= "action_type";
	public static final String COLUMN_ACTION_LAST_RUN_TIME				= "last_run_time";
	public static final String COLUMN_ACTION_RUN_COUNT					= "run_count";

	
	/**
	 * @return List Default columns returned in a monitor result set.
	 */
	public static List<String> getDefaultColumns() {
		// The initial capacity of 8 is only a sizing hint. The list holds seven columns, in the
		// order they should appear in a default result set.
		List<String> columns = new ArrayList<String>(8);
		
		columns.add(COLUMN_MONITOR_NAME);
		columns.add(COLUMN_MONITOR_DESCRIPTION);
		columns.add(COLUMN_PREV_FIRE_TIME);
		columns.add(COLUMN_NEXT_FIRE_TIME);
		columns.add(COLUMN_NUM_FIRES);
		columns.add(COLUMN_ACTION_LAST_RUN_TIME);
		columns.add(COLUMN_ACTION_RUN_COUNT);
		
		return columns;
	}

	/**
	 * Retrieves a list of matching MonitorVO.
	 * 
	 * @param conn a Connection object
	 * @param monitorType MonitorType id
	 * @param domains the List of DomainVO to filter on
	 * @return List of MonitorVO matching criteria
	 * @throws DAOException If an error occurs
	 */
	public static List<MonitorVO> getMonitorsByType(Connection conn, MonitorType monitorType, List<DomainVO> domains) throws DAOException {
		// All monitor methods in this class are static and hand off directly to MonitorDAOImpl,
		// which holds the actual SQL.
		return MonitorDAOImpl.getMonitorsByType(conn, monitorType, domains);
	}
	
    public static List<MonitorVO> getMonitorsByUser(Connection conn, String userName) throws DAOException {
        return MonitorDAOImpl.getMonitorsByUser(conn, userName);
    }

	public static List<MonitorVO> getMonitorsForAgent(Connection conn, int agentId) throws DAOException {
		return MonitorDAOImpl.getMonitorsForAgent(conn, agentId);
	}
	
	public static List<MonitorVO> getMonitorsForAgentGroup(Connection conn, int agentGroupId) throws DAOException {
		return MonitorDAOImpl.getMonitorsForAgentGroup(conn, agentGroupId);
	}
    
    /**
     * Retrieves a list of monitors utilizing a fully-qualified name for storing JAR files
     * on an agent machine.
     * 
     * @param conn a Connection object
     * @param project the JAR utilized by the monitor
     * @param domain the DomainVO object scoping JAR requests
     * @return List of matching monitors
     * @throws DAOException If database error occurs
     */
    public static List<MonitorVO> getMonitorsByProjectLocation(Connection conn, String project, DomainVO domain) throws DAOException {
    	return MonitorDAOImpl.getMonitorsByProjectLocation(conn, project, domain);
    }
    
	/**
	 * The run user, the password and the modifying user are passed through as given. The returned
	 * int is whatever MonitorDAOImpl reports.
	 */
	public static int updateUserPassword(
		Connection conn,
		String runUser,
		String password,
		String modifiedBy
	) throws DAOException {
		return MonitorDAOImpl.updateUserPassword(conn, runUser, password, modifiedBy);
	}

    /**
     * Retrieves a list of registered MonitorVO objects matching the search criteria.
     * 
     * @param conn a Connection object
     * @param searchRequest a SearchRequest object containing criteria used to refine the search
     * @return List containing the desired MonitorVO objects
     * @throws DAOException If an error occurs
     */
    @SuppressWarnings("rawtypes")
	public static List<MonitorVO> getMonitors(Connection conn, MonitorSearchRequest searchRequest) throws DAOException {
        return MonitorDAOImpl.getMonitors(conn, searchRequest);
    }

    /**
	 * Retrieves a list of registered MonitorVO objects filtered by specified domains.
	 *
	 * @param conn a Connection object
	 * @param domains List of DomainVO objects to filter
	 * @return List of MonitorVO objects
	 * @throws DAOException If database error occurs
	 */
	public static List<MonitorVO> getMonitors(Connection conn, List<DomainVO> domains) throws DAOException {
		return MonitorDAOImpl.getMonitors(conn, domains);
	}
    
    /**
     * Determines the number of registered monitors matching the search criteria.
     * 
     * @param conn A Connection object
     * @param searchRequest a SearchRequest object containing criteria used to refine the search
	 * @return count of monitors
     * @throws DAOException If an error occurs
     */
    @SuppressWarnings("rawtypes")
	public static int getMonitorCount(Connection conn, MonitorSearchRequest searchRequest) throws DAOException {
        return MonitorDAOImpl.getMonitorCount(conn, searchRequest);
    }
	
	/**
	 * This count takes only a connection, so it applies no domain, agent or search filter at this
	 * level.
	 */
	public static int getMonitorStatisticCount(Connection conn) throws DAOException {
		return MonitorDAOImpl.getMonitorStatisticCount(conn);
	}
	
    /**
     * Get details for the specified monitor. 
     * 
     * @param conn a Connection object
     * @param monitor  a MonitorVO to set details on
     * @return MonitorVO populated with detail information
     * @throws DAOException If an error occurs
     */
    public static MonitorVO getDetails(Connection conn, MonitorVO monitor) throws DAOException {
    	return MonitorDAOImpl.getDetails(conn, monitor);
    }
    
	/**
	 * Retrieves a monitor matching the specified criteria.
	 * 
	 * @param conn a Connection object
	 * @param name monitor name 
	 * @param type a MonitorType
	 * @param domains List of DomainVO objects 
	 * @param agentId agentId
	 * @param agentGroupId agentGroupId
	 * @return MonitorVO
	 * @throws DAOException If database error occurs
	 */
	public static MonitorVO find(Connection conn, String name, MonitorType type, List<DomainVO> domains, int agentId, int agentGroupId) throws DAOException {
		return MonitorDAOImpl.find(conn, name, type, domains, agentId, agentGroupId);
	}
	
    /**
     * The supplied monitor is passed to MonitorDAOImpl, and the MonitorVO it returns is handed
     * back to the caller.
     */
    public static MonitorVO getAction(Connection conn, MonitorVO monitor) throws DAOException {
        return MonitorDAOImpl.getAction(conn, monitor);
    }

    /**
     * Retrieves the next number to use as a monitor identifier.
     * 
     * @return int The next monitor identifier
     * @throws DAOException If a database error occurs
     */
    public static int getNextMonitorId() throws DAOException {
        // This method takes no Connection, unlike the other methods here, so the identifier is
        // obtained outside any transaction the caller holds.
        return MonitorDAOImpl.getNextMonitorId();
    }
    
	/**
	 * Inserts a new monitor entry.
	 * 
	 * @param conn a Connection object
     * @param domainId domain identifier 
	 * @param monitor a MonitorVO to add
	 * @throws DAOException If an error occurs
	 */
	public static void insert(Connection conn, int domainId, MonitorVO monitor) throws DAOException {
		// Rows are written in this order: the monitor row first, then its action, then its
		// definition. Nothing here rolls back an earlier write when a later one fails, so whether
		// the three stay consistent depends on how the caller manages the connection's
		// transaction.
		MonitorDAOImpl.insert(conn, domainId, monitor);
		MonitorDAOImpl.insertAction(conn, monitor);
		MonitorDAOImpl.insertMonitorDefinition(conn, monitor);
	}
	
	/**
	 * Updates a monitor.
	 * 
	 * @param conn a Connection object
     * @param monitor a MonitorVO to be updated
     * @param updateDefinition boolean indicating to update definition data
     * @param updateTrigger boolean indicating to update trigger data
	 * @throws DAOException If an error occurs
	 */
    public static void update(Connection conn, MonitorVO monitor, boolean updateDefinition, boolean updateTrigger) throws DAOException {
		// The monitor row and its action row are always updated. The definition and the trigger
		// are written only when their flags are set, so a caller that changes either one without
		// setting the flag leaves the stored copy as it was.
		MonitorDAOImpl.update(conn, monitor);
		MonitorDAOImpl.updateAction(conn, monitor);
		if (updateDefinition) {
			MonitorDAOImpl.updateMonitorDefinition(conn, monitor);
		}
		if (updateTrigger) {
			MonitorDAOImpl.updateTriggerDefinition(conn, monitor);
		}
    }
    
	/**
	 * Deletes a monitor. 
	 * 
	 * @param conn a Connection object
	 * @param monitorId the assigned monitor id
     * @return int indicating number of rows deleted
	 * @throws DAOException If database error occurs
	 */
	public static int delete(Connection conn, int monitorId) throws DAOException {
		// This overload deletes by id alone, with no domain scoping. The overload that also takes
		// domainId limits the delete to that domain.
		return MonitorDAOImpl.delete(conn, monitorId);
	}
    
    /**
	 * Deletes a monitor with a specified monitor Id that is part of a domain. 
     * 
	 * @param conn a Connection object
	 * @param monitorId the assigned monitor id
     * @param domainId domain identifier
	 * @throws DAOException if any errors
	 */
	public static void delete(Connection conn, int monitorId, int domainId) throws DAOException {
		MonitorDAOImpl.delete(conn, monitorId, domainId);
	}
	
	/**
	 * Deletes a number of monitors specified by id. 
	 * 
	 * @param conn a Connection object
	 * @param monitorIds an array of monitors to delete 
	 * @return int number of monitors deleted
	 * @throws DAOException If an error occurs
	 */
	public static int delete(Connection conn, int monitorIds[]) throws DAOException {
		// The returned count can be compared with monitorIds.length to see whether some ids were
		// not deleted.
		return MonitorDAOImpl.delete(conn, monitorIds);
	}
	
	/**
	 * Retrieves a list of MonitorVO objects that are due to be run. 
	 * 
	 * @param conn a Connection object
	 * @return List List of MonitorVO objects
	 * @throws DAOException if any query errors occur
	 */ 
	public static List<MonitorVO> getMonitorsDue(Connection conn) throws DAOException {
		return MonitorDAOImpl.getMonitorsDue(conn);
	}
	
    /**
     * Retrieves the monitor definition for a specified MonitorVO.
     * 
     * @param conn a Connection object
     * @param monitor a MonitorVO to set the definition on 
     * @return MonitorVO with its monitor definition
     * @throws DAOException If an error occurs
     */
    public static MonitorVO getMonitorDefinition(Connection conn, MonitorVO monitor) throws DAOException {
    	return MonitorDAOImpl.getMonitorDefinition(conn, monitor);
    }
	
	/**
	 * Determines is the specified monitor is either active or queued. 
	 * 
	 * @param conn a Connection object
	 * @param monitorId monitor id
	 * @return boolean indicating monitor is active or queued
	 * @throws DAOException If an error occurs
	 */
	public static boolean isMonitorActiveOrQueued(Connection conn, int monitorId) throws DAOException {
		return MonitorDAOImpl.isMonitorActiveOrQueued(conn, monitorId);
	}
	
	/**
	 * Retrieves a list of running or queued monitors.
	 * 
	 * @param conn a Connection object
	 * @param includeRunningMonitors boolean indicate to include running monitors
	 * @param includeQueuedMonitors boolean indicating to include queued monitors 
	 * @param systemName system name to filter on
	 * @param limit maximum number of monitors to return (0 or less for all)
	 * @param offset number of monitors to skip
	 * @param domains List of DomainVO
	 * @return List A list of active/queued monitors 
	 * @throws DAOException If an error occurs
	 */
	public static List<MonitorVO> getActiveMonitors(Connection conn, 
													boolean includeRunningMonitors, 
													boolean includeQueuedMonitors, 
													String systemName, 
													long limit, 
													long offset, 
													List<DomainVO> domains,
													int agentId,
													int agentGroupId) throws DAOException {
		// The agentId and agentGroupId arguments narrow the results along with the domains.
		// Neither appears in the javadoc above.
		return MonitorDAOImpl.getActiveMonitors(conn, includeRunningMonitors, includeQueuedMonitors, systemName, limit, offset, domains, agentId, agentGroupId);
	}
	
	/**
	 * Retrieves the number of active monitors.
	 * 
	 * @param conn a Connection object 
	 * @param includeRunningMonitors boolean indicate to include running monitors
	 * @param includeQueuedMonitors boolean indicating to include queued monitors 
	 * @param systemName system name to search on
	 * @param domains List of DomainVO
	 * @return int Number of running monitors
	 * @throws DAOException If database error occurs
	 */
	public static int getActiveMonitorsCount(Connection conn, 
											 boolean includeRunningMonitors, 
											 boolean includeQueuedMonitors, 
											 String systemName, 
											 List<DomainVO> domains,
											 int agentId,
											 int agentGroupId) throws DAOException {
		// This takes the same filters as getActiveMonitors except the limit and offset, so the count
		// is not limited to one page.
		return MonitorDAOImpl.getActiveMonitorsCount(conn, includeRunningMonitors, includeQueuedMonitors, systemName, domains, agentId, agentGroupId);
	}

	/**
	 * Updates monitors that are currently running. 
	 * 
	 * @param conn a Connection object
	 * @param monitors List of monitors
	 * @throws DAOException If an error occurs
	 */
	public static void updateActiveMonitors(Connection conn, List<MonitorVO> monitors) throws DAOException {
		MonitorDAOImpl.updateActiveMonitors(conn, monitors);
	}
	
	/**
	 * Retrieves a list of monitors that have misfired.  
	 * 
	 * @param conn a Connection object
	 * @param misfireInterval boundary used to identify misfires
	 * @return List List of monitors that misfired 
	 * @throws DAOException If an error occurs
	 */
	public static List<MonitorVO> getMisfiredMonitors(Connection conn, long misfireInterval) throws DAOException {
		return MonitorDAOImpl.getMisfiredMonitors(conn, misfireInterval);
	}
	
	/**
	 * Updates monitors that have are in a misfire state.   
	 * 
	 * @param conn a Connection object 
	 * @param monitors List of monitors
	 * @throws DAOException If an error occurs
	 */
	public static void updateMisfiredMonitors(Connection conn, List<MonitorVO> monitors) throws DAOException {
		MonitorDAOImpl.updateMisfiredMonitors(conn, monitors);
	}
	
	/**
	 * Updates a monitor that has been fired.
	 * 
	 * @param conn a Connection object
	 * @param monitor a MonitorVO
	 * @throws DAOException If database error occurs
	 */
	public static void updateFired(Connection conn, MonitorVO monitor) throws DAOException {
		MonitorDAOImpl.updateFired(conn, monitor);
	}
	
	/**
	 * Updates the running status of the specified monitor.
	 * 
	 * @param conn a Connection object
	 * @param monitor a MonitorVO
	 * @throws DAOException If database error occurs
	 */
	public static void updateRunningStatus(Connection conn, MonitorVO monitor) throws DAOException {
		MonitorDAOImpl.updateRunningStatus(conn, monitor);
	}

	/**
	 * doneTime is supplied by the caller and passed through unchanged, rather than being read from
	 * the monitor.
	 */
	public static void updateActionFired(Connection conn, MonitorVO monitor, long doneTime) throws DAOException {
		MonitorDAOImpl.updateActionFired(conn, monitor, doneTime);
	}
		
	/**
	 * Updates monitor status values. Updates to the monitor status 
	 * should be performed differently than those of a non-status update.
	 *  
	 * @param conn a Connection object
	 * @param monitor a monitor that has the 'status' data member modified
	 * @return int number of records updated
	 * @throws DAOException If database error occurs
	 */
	public static int setStatus(Connection conn, MonitorVO monitor) throws DAOException {
		// The single monitor is wrapped in a one-element list so that single and batch status
		// updates go through the same list-based implementation.
		List<MonitorVO> monitors = new ArrayList<MonitorVO>(1);
		monitors.add(monitor);
		
		return MonitorDAOImpl.setStatus(conn, monitors);
	}
	 
	/**
	 * Updates monitor status values. Updates to the monitor status 
	 * should be performed differently than those of a non-status update.
	 *  
	 * @param conn a Connection object
	 * @param monitors List of monitors that have the 'status' data member modified
	 * @return int number of records updated
	 * @throws DAOException If database error occurs
	 */
	public static int setStatus(Connection conn, List<MonitorVO> monitors) throws DAOException {
		return MonitorDAOImpl.setStatus(conn, monitors);
	}
	
	/**
	 * Zeroes out misfire count on the specified monitor.
	 * 
	 * @param conn a Connection object
	 * @param monitor a MonitorVO
	 * @throws DAOException If database error occurs
	 */
	public static void resetMisfires(Connection conn, MonitorVO monitor) throws DAOException {
		MonitorDAOImpl.resetMisfires(conn, monitor);
	}
	
	/**
	 * Adds monitors to the queue.
	 * 
	 * @param conn a Connection object
	 * @param monitors List containing monitors to be added
	 * @throws DAOException If an error occurs
	 */
	public static void addMonitorsToQueue(Connection conn, List<MonitorVO> monitors) throws DAOException {
		MonitorDAOImpl.addMonitorsToQueue(conn, monitors);
	}
	
	/**
	 * Determines the monitor identifier for the specified monitor. 
	 * 
	 * @param conn a Connection object
	 * @param monitorVO monitorVO object
	 * @return integer monitor id
	 * @throws DAOException If error occurs
	 */
	public static int getMonitorId(Connection conn, MonitorVO monitorVO) throws DAOException {
		return MonitorDAOImpl.getMonitorId(conn, monitorVO);
	}

    /**
     * Determines the number of monitors using the specified project location.
     * 
     * @param conn a Connection object
     * @param monitorId a monitor identifier 
     * @param location project location
     * @param agentId agentd identifier
     * @param agentGroupId agent group identifier
     * @return int number of times location is used
     * @throws DAOException If an error occurs
     */
    public static int getCountByProjectLocation(Connection conn, int monitorId, String location, int agentId, int agentGroupId) throws DAOException {
        return MonitorDAOImpl.getCountByProjectLocation(conn, monitorId, location, agentId, agentGroupId);
    }
    
    /**
     * Switches the domain of the monitors of the specified agent and agent group.
     * 
     * @param conn a Connection object
     * @param agentId agent identifier
     * @param agentGroupId agent group identifier
     * @param domainId new domain
     * @throws DAOException If database error occurs
     */
    public static void switchDomain(Connection conn, int agentId, int agentGroupId, int domainId) throws DAOException {
        // Every monitor with exactly this agent and agent group is moved into the given domain.
        MonitorDAOImpl.switchDomain(conn, agentId, agentGroupId, domainId);
    }

}
