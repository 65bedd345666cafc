package com.evtenia.ga.core.monitors;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.scheduler.Trigger;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.monitors.runtime.MonitorException;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.monitors.MonitorSearchRequest;
import com.evtenia.ga.data.db.monitors.MonitorSearchResponse;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.projects.FileLockedException;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

/**
 * Public class that contains MonitorController functions
 */
public class MonitorAPI {

	/**
	 * Function to sync a monitor when it finishes on the agent
	 * 
	 * @param agentId the id of the agent to notify
	 * @param monitorId the id of the monitor that finished
	 */
	public static void agentMonitorFinished(int agentId, int monitorId){
		// Every method in this class forwards directly to MonitorController with the same
		// arguments, except where noted.
		MonitorController.agentMonitorFinished(agentId, monitorId);
	}
	
	/**
	 * Function to get monitors from DB given a type
	 * 
	 * @param session The UserSession to be used by DAO call.
	 * @param monitorType The type of monitor to get from db
	 * @param vos - A list of vos to use as filter.
	 * @return A list of MonitorVO objects with the requested type
	 * @throws DAOException
	 */
	public static List<MonitorVO> getMonitorsByType(UserSession session, MonitorType monitorType, List<DomainVO> vos) throws DAOException{
		return MonitorController.getMonitorsByType(session, monitorType, vos);
	}
	
	/**
	 * Retrieves all the Monitors that belong to the given user
	 * 
	 * @param session The UserSession to be used by DAO call.
	 * @param userId The id of the user that created the monitors we want to retrieve.
	 * @return A List containing MonitorVOs that belong to given user.
	 * @throws DAOException
	 */
	public static List<MonitorVO> getMonitorsByUser(UserSession session, String userId) throws DAOException{
		return MonitorController.getMonitorsByUser(session, userId);
	}
	
	/**
	 * Retrieves List of monitors that belong to given project location
	 * 
	 * @param session The UserSession to be used by DAO call.
	 * @param projectLocation The string used as filter.
	 * @param vo The domain to use as filter.
	 * @return A List containing MonitorVOs found.
	 * @throws DAOException
	 */
	public static List<MonitorVO> getMonitorsByProjectLocation(UserSession session, String projectLocation,
		DomainVO vo) throws DAOException{
		return MonitorController.getMonitorsByProjectLocation(session, projectLocation, vo);
	}
	
	/**
	 * Get all the monitors that belong to the given domains
	 * 
	 * @param vos - A list of vos to use as filter.
	 * @return A List containing MonitorVO objects found in DB.
	 * @throws DAOException
	 */
	public static List<MonitorVO> getMonitors(List<DomainVO> vos) throws DAOException{
		return MonitorController.getMonitors(vos);
	}
	
	/**
	 * Function to update the user password
	 * 
	 * @param session the user session
	 * @param userName the user name
	 * @param newPassword the new password
	 * @return int with the status of the operation
	 * @throws DAOException
	 * @throws CryptoException 
	 */
	public static int updateUserPassword(UserSession session, String userName, String newPassword) throws DAOException, CryptoException{
		return MonitorController.updateUserPassword(session, userName, newPassword);
	}
	
	/**
	 * Get a list of monitors matching information in the searchRequest 
	 * 
	 * @param searchRequest The search request VO
	 * @return An object containing the found monitors and the additional information specified in the request.
	 * @throws DAOException
	 */
	public static MonitorSearchResponse getMonitors(final MonitorSearchRequest searchRequest) throws DAOException{
		return MonitorController.getMonitors(searchRequest);	
	};
	
	/**
	 * Find function for a monitor
	 * @param session the user session
	 * @param name the monitor name
	 * @param monitorType the monitor type
	 * @param vos - A list of vos to use as filter.
	 * @return a MonitorVO object with the monitor found
	 * @throws DAOException
	 */
	public static MonitorVO find(UserSession session, String name, MonitorType monitorType, List<DomainVO> vos) throws DAOException{
		// Same lookup as the six-argument overload, with start and end both passed as 0.
		return MonitorController.find(session, name, monitorType, vos,0,0);
	}

	/**
	 * Find function for a monitor
	 * @param session the user session
	 * @param name the monitor name
	 * @param monitorType the monitor type
	 * @param vos - A list of vos to use as filter.
	 * @param start the start row
	 * @param end the end row
	 * @return a MonitorVO object with the monitor found
	 * @throws DAOException
	 */
	public static MonitorVO find(UserSession session, String name, MonitorType monitorType, List<DomainVO> vos, int start, int end) throws DAOException{
		return MonitorController.find(session, name, monitorType, vos, start, end);
	}

	/**
	 * Function to get the details of a monitor
	 * 
	 * @param session the user session
	 * @param vo the monitor VO
	 * @return a MonitorVO object with the monitor in it
	 * @throws DAOException
	 */
	 public static MonitorVO getDetails(UserSession session, MonitorVO vo) throws DAOException{
		 return MonitorController.getDetails(session, vo);
	 }
	 
	/**
	 * Function to get the action details of a monitor
	 * 
	 * @param session the user session
	 * @param vo the monitor VO
	 * @return a MonitorVO object with the monitor in it
	 * @throws DAOException
	 */
	 public static MonitorVO getAction(UserSession session, MonitorVO vo) throws DAOException{
		 return MonitorController.getAction(session, vo);
	 }
	 
	 /**
	  * Function that obtains the next monitor id from DB
	  * 
	  * @param session The UserSession to be used by DAO call.
	  * @return an int with the monitor id
	  * @throws DAOException
	  */
	 public static int getNextMonitorId(UserSession session) throws DAOException{
		 return MonitorController.getNextMonitorId(session);
	 }
	 
	 /**
	 * Function to insert a monitor into DB
	 * 
	 * @param session the user session
	 * @param monitorId the monitor id
	 * @param vo The monitor to insert
	 * @throws DAOException
	 */
	 public static void insert(UserSession session, int monitorId, MonitorVO vo) throws DAOException{

		 MonitorController.insert(session, monitorId, vo);
	 }
	 
	 /**
  	  * Function to update a monitor on DB
  	  * 
  	  * @param session The UserSession to be used by DAO call.
  	  * @param vo the monitor to update
  	  * @throws DAOException
  	  */
	 public static void update(UserSession session, MonitorVO vo, boolean doInsertHistory, boolean updateVersion) throws DAOException{
		 // The fifth MonitorController argument is always false from this entry point; callers
		 // cannot set it here.
		 MonitorController.update(session, vo, doInsertHistory, updateVersion, false);
	 }
	 
	 /**
  	  * Delete a monitor
  	  * @param session The UserSession to be used by DAO call.
  	  * @param vo The monitor to delete
  	  * @return an int with the operation result
  	  * @throws DAOException
  	  */
	 public static int delete(UserSession session,MonitorVO vo) throws DAOException, AgentIOException{
		return MonitorController.delete(session,vo);
	 }
	 
	 /**
	  * Delete monitors
	  * 
	  * @param session The UserSession to be used by DAO call.
	  * @param monitors The array of monitors to delete
	  * @return an int with the operation result
	  * @throws DAOException
	  */
	public static int delete(UserSession session, MonitorVO[] monitors) throws DAOException, AgentIOException{
		return MonitorController.delete(session, monitors);
	}
	
	 /**
 	 * Function to get a list of monitors on DB that are due
 	 * 
 	 * @param session The UserSession to be used by DAO call.
 	 * @return a list of MonitorVO objects with the monitors that are due
 	 * @throws DAOException
 	 */
	public static List<MonitorVO> getMonitorsDue(UserSession session) throws DAOException{
		return MonitorController.getMonitorsDue(session);	
	};

	/**
	 * Returns the monitor with DEFINITION containing all the information about the monitor
	 * 
	 * @param session The UserSession to be used by DAO call.
	 * @param vo the monitor VO
	 * @return a MonitorVO object with the monitor in it
	 * @throws DAOException
	 */
	public static MonitorVO getMonitorDefinition(UserSession session, MonitorVO vo) throws DAOException{
		return MonitorController.getMonitorDefinition(session, vo);
	}
	
	 /**
  	  * Check if a monitor is queued/active
  	  * 
  	  * @param session the user session
  	  * @param monitorId the monitor id
  	  * @return the status of the monitor as a boolean
  	  * @throws DAOException
  	  */
	public static boolean isMonitorActiveOrQueued(UserSession session, int monitorId) throws DAOException{
		return MonitorController.isMonitorActiveOrQueued(session, monitorId);
	}

	/**
	 * Gets active/queue monitors
	 * 
	 * @param session The UserSession to be used by DAO call.
	 * @param active filter the results
	 * @param queued filter the results
	 * @return A list of MonitorVO, the monitors that are active/queue
	 * @throws DAOException
	 */
	public static List<MonitorVO> getActiveMonitors(UserSession session, boolean active, boolean queued, String systemName,long limit,long offset, List<DomainVO> vos) throws DAOException{
		// Same query as the other overload, with agentId and agentGroupId both passed as 0.
		return MonitorController.getActiveMonitors(session, active, queued, systemName, limit, offset,vos,0,0);
	}
	
	/**
	 * Gets active/queue monitors
	 * 
	 * @param session The UserSession to be used by DAO call.
	 * @param active filter the results
	 * @param queued filter the results
	 * @param agentId the agent id to filter on
	 * @param agentGroupId the agent group id to filter on
	 * @return A list of MonitorVO, the monitors that are active/queue
	 * @throws DAOException
	 */
	public static List<MonitorVO> getActiveMonitors(UserSession session, boolean active, boolean queued, String systemName,long limit,long offset, List<DomainVO> vos,int agentId,int agentGroupId) throws DAOException{
		return MonitorController.getActiveMonitors(session, active, queued, systemName, limit, offset,vos,agentId,agentGroupId);
	}
	
	/**
	 * Gets the number of active/queue monitors
	 * 
	 * @param session The UserSession to be used by DAO call.
	 * @param active filter the results
	 * @param queued filter the results
	 * @param agentId the agent id to filter on
	 * @param agentGroupId the agent group id to filter on
	 * @return The number of monitors that are active/queue
	 * @throws DAOException
	 */
	public static int getActiveMonitorsCount(UserSession session, boolean active, boolean queued, String systemName,List<DomainVO> vos,int agentId,int agentGroupId) throws DAOException{
		return MonitorController.getActiveMonitorsCount(session, active, queued, systemName, vos,agentId,agentGroupId);
	}

	/**
  	 * Function to update active/queue monitors
  	 * 
  	 * @param session The UserSession to be used by DAO call.
  	 * @param monitorVOs list with the monitors to update
  	 * @throws DAOException
  	 */
	public static void updateActiveMonitors(UserSession session, List<MonitorVO> monitorVOs) throws DAOException{
		MonitorController.updateActiveMonitors(session, monitorVOs);
	}
	 
	/**
	 * Function to return a list of the monitors that have misfired
	 * 
	 * @param session The UserSession to be used by DAO call.
	 * @param time The time to use as filter
	 * @return a list of MonitorVO objects with the monitor that have misfired
	 * @throws DAOException
	 */
	public static List<MonitorVO> getMisfiredMonitors(UserSession session, long time) throws DAOException{
		return MonitorController.getMisfiredMonitors(session, time);
	}
	 
	/**
	 * Updates a list of monitors that have misfired
  	 * 
	 * @param session The UserSession to be used by DAO call.
	 * @param monitors the list of monitors to update
	 * @throws DAOException
	 */
	public static void updateMisfiredMonitors(UserSession session, List<MonitorVO> monitors) throws DAOException{
		MonitorController.updateMisfiredMonitors(session, monitors);
	}
	
	/**
 	 * Updates the date when the monitor fired
   	 * 
 	 * @param session The UserSession to be used by DAO call.
 	 * @param vo the monitor to update
 	 * @throws DAOException
 	 */
	public static void updateFired(UserSession session, MonitorVO vo) throws DAOException{
		MonitorController.updateFired(session, vo);
	}
	
	/**
 	 * Updates the running status of a monitor
   	 * 
 	 * @param session The UserSession to be used by DAO call.
 	 * @param vo the monitor to check
 	 */
	public static void updateRunningStatus(UserSession session, MonitorVO vo){
		MonitorController.updateRunningStatus(session, vo);
	}

	/**
	 * Updates when a monitor action fired
	 * 
	 * @param session The UserSession to be used by DAO call.
	 * @param vo the monitor to update
	 * @param fired the current update time
	 * @throws DAOException
	 */
	public static void updateActionFired(UserSession session, MonitorVO vo, long fired) throws DAOException{
		MonitorController.updateActionFired(session, vo, fired);
	}
	 
	/**
	 * Activates/deactivates a monitor
	 * 
	 * @param session the user session
	 * @param monitorVO the monitor vo to activate/deactivate
	 * @return an int with the operation result
	 * @throws DAOException
	 * @throws AgentIOException
	 */
	public static int setStatus(UserSession session, MonitorVO monitorVO) throws DAOException, AgentIOException, ParseException{
		return MonitorController.setStatus(session, monitorVO);
	}

	/**
	 * Activates/deactivates a list of monitors
	 * 
	 * @param session the user session
	 * @param monitorVOs the monitor vos to activate/deactivate
	 * @return an int with the operation result
	 * @throws DAOException
	 * @throws AgentIOException
	 */
	public static int setStatus(UserSession session, List<MonitorVO> monitorVOs) throws DAOException, AgentIOException, ParseException{
		return MonitorController.setStatus(session, monitorVOs);
	}

	/**
  	 * Resets the misfires of a monitor
  	 * 
  	 * @param session The UserSession to be used by DAO call.
  	 * @param monitorVO the monitor to update
  	 * @throws DAOException
  	 */
	public static void resetMisfires(UserSession session, MonitorVO monitorVO) throws DAOException{
		MonitorController.resetMisfires(session, monitorVO);
	}
	 
	/**
     * Add a list of monitors to the queue
     * 
     * @param session The UserSession to be used by DAO call.
     * @param monitors the monitors to send to the queue
     * @throws DAOException
     */
     public static void addMonitorsToQueue(UserSession session, List<MonitorVO> monitors) throws DAOException{
    	 MonitorController.addMonitorsToQueue(session, monitors);
     }
     
	 /**
	  * Function to add a monitor
	  * 
	  * @param session the user session
	  * @param vo the monitor to add
	  * @param definition the monitor definition
	  * @param actionVO the action to add
	  * @param triggerVO the trigger to add
	  * @param continueAddOnConflict continue adding the monitor on conflict
	  * @return a boolean saying if the monitor was added or not
	  * @throws ValidationException
	  * @throws EncodingException
	  * @throws FileSystemException
	  * @throws IOException
	  * @throws FileLockedException
	  * @throws MonitorException
	  * @throws CryptoException 
	  * @throws DAOException 
	  */
	public static boolean add(UserSession session, MonitorVO vo, MonitorDefinition definition, Action actionVO,Trigger triggerVO,boolean continueAddOnConflict) throws ValidationException, EncodingException, FileSystemException, IOException, FileLockedException, MonitorException, CryptoException, DAOException{
		// The return value tells whether the monitor was added; continueAddOnConflict is passed
		// through unchanged.
		return MonitorController.add(session, vo, definition, 
				actionVO, triggerVO,continueAddOnConflict);
	}
	
	/**
	 * Function to update a monitor
	 * 
	 * @param session the user session
	 * @param vo the monitor object with the information to update this monitor.
	 * @param updatePassword the monitor password
	 * @param definition A MonitorDefinition object with the information about the monitor
	 * @param action the action to update
	 * @param trigger - The trigger to update
	 * @param forceUpdate - the force update flag
	 * @return a boolean stating if the monitor was updated or not
	 * @throws ValidationException
	 * @throws EncodingException
	 * @throws DAOException 
	 * @throws DecodingException 
	 * @throws FileSystemException 
	 * @throws IOException 
	 * @throws FileLockedException 
	 * @throws CryptoException 
	 * @throws MonitorException 
	 */
	public static boolean update(UserSession session, MonitorVO vo, String updatePassword, MonitorDefinition definition, Action action, Trigger trigger,
			boolean forceUpdate) throws ValidationException, EncodingException, DAOException, DecodingException, FileSystemException, IOException, FileLockedException, CryptoException, MonitorException{
		// The return value tells whether the monitor was updated; forceUpdate is passed through
		// unchanged.
		return MonitorController.update(session, vo, updatePassword, definition, action, trigger, forceUpdate);
	}
	 
	/**
	 * Compares the existing monitor in db against the updated monitor to see what
	 * the update requires.
	 * 
	 * @param session The UserSession to be used by DAO call.
	 * @param monitorVO The Monitor to be updated
	 * @param monitorDef The updated monitor definition
	 * @return The MonitorUpdateRequirements object containing info about the requirements that need to be met 
	 * 				to update the monitor
	 * @throws ValidationException
	 * @throws DAOException
	 * @throws DecodingException
	 */
	public static MonitorUpdateRequirements getRequirementsForUpdate(UserSession session, MonitorVO monitorVO, MonitorDefinition monitorDef) throws ValidationException, DAOException, DecodingException {
		// Compares the stored monitor with monitorDef without saving anything; the result
		// describes what an update would need.
		return MonitorController.getRequirementsForUpdate(session, monitorVO, monitorDef);
	}
		
	public static int getMonitorId(UserSession session,MonitorVO monitorVO)throws DAOException {
		// Returns the id that MonitorController resolves for monitorVO.
		return MonitorController.getMonitorId(session, monitorVO);
	}
}
