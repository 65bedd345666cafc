/*
 * Gathers active sessions by service type, both locally and through SystemWorkerDispatcher. It
 * also sets and clears HttpSession attributes for the open project and the agent console, and
 * reads the HS1 flag and the current user. The no-argument getActiveSessions builds a fixed list
 * of service type ids and passes it, with a null address, to the three-argument version, which
 * merges and sorts the sessions. closeAgentConsole removes the keys that openAgentConsole sets,
 * and removes the two form keys only when clearSession is true.
 */
package com.evtenia.dpa.util;

import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.services.ActiveSessionComparator;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.ga.ui.admin.agent.AgentConsoleManager;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionUtilities
{
	private static Logger LOGGER = LoggerFactory.getLogger(SessionUtilities.class);
	
	/**
	 * Both static fields are reassigned on each call that uses them and keep the last call's
	 * values.
	 */
	private static ActiveSessionComparator comparator = null;
	private static List<String> services = null;
	
	public static List<ActiveSession> getActiveSessions()
	{
		// service type ids
		services = new ArrayList<String>(8);
		services.add(String.valueOf(1));
		services.add(String.valueOf(2));
		services.add(String.valueOf(4));
		services.add(String.valueOf(8));
		services.add(String.valueOf(16));
		services.add(String.valueOf(256));
		services.add(String.valueOf(64));
		services.add(String.valueOf(32));
		services.add(String.valueOf(128));
		services.add(String.valueOf(512));
		return getActiveSessions(services);
	}
	public static List<ActiveSession> getActiveSessions(List<String> services)
	{
		return getActiveSessions(services, null);
	}

	@SuppressWarnings("unchecked")
	public static List<ActiveSession> getActiveSessions(List<String> services, Address address) throws RuntimeException
	{
		List<ActiveSession> activeSessions = new ArrayList<ActiveSession>();

		int curServiceType;
		List<ActiveSession> serviceSessions;
		
		comparator = new ActiveSessionComparator();
		
		// A null list gives an empty result. An id that isn't a decimal integer throws
		// NumberFormatException.
		if(services != null)
		{
			for(String service: services)
			{
				curServiceType = Integer.parseInt(service);

				// With no address, local sessions are combined with the sessions the dispatcher
				// returns for the same service type.
				if(address == null)
				{
					activeSessions.addAll(getLocalSessions(curServiceType));
					
					WorkerResponse response = SystemWorkerDispatcher.getActiveSessions(curServiceType);
					// A failed response is logged and only that part is skipped; sessions gathered
					// so far stay in the list.
					if(response.getException() != null)
					{
						LOGGER.error(response.getException().getMessage(), response.getException() );
					}
					else
					{
						serviceSessions = (List<ActiveSession>)response.getValue();
						if(serviceSessions != null)
						{
							activeSessions.addAll(serviceSessions);
						}
					}
				}
				else
				{
					// An address whose text matches this system's name, ignoring case, is answered
					// locally without the dispatcher.
					if(SystemInfo.getName().equalsIgnoreCase(address.toString()))
					{
						activeSessions.addAll(getLocalSessions(curServiceType));
					}
					else
					{
						WorkerResponse response = SystemWorkerDispatcher.getActiveSessions(curServiceType, address);
						if(response.getException() != null)
						{							
							LOGGER.error(response.getException().getMessage(), response.getException() );							
						}
						else
						{
							serviceSessions = (List<ActiveSession>)response.getValue();
							if(serviceSessions != null)
							{
								activeSessions.addAll(serviceSessions);
							}
						}
					}
				}
				
				// Sorting after each service leaves the list ordered by ActiveSessionComparator,
				// the same order as one sort at the end.
				Collections.sort(activeSessions,comparator);	
			}
		}
		
		return activeSessions;
	}

	@SuppressWarnings("unchecked")
	private static List<? extends ActiveSession> getLocalSessions(int curServiceType)
	{
		try
		{
			// Any exception from looking up or querying the service is logged and becomes an empty
			// list, so one failing service doesn't stop the rest.
			return SystemUtilities.getService(curServiceType).getActiveSessions();			
		}
		catch(Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			return new ArrayList<ActiveSession>(0);
		}
	}


	/**
	 * Closes the currently open Project for a user.
	 * @param session
	 */
	public static void closeProject(HttpSession session)
	{
		// A null session is ignored, and removing a key that isn't set does nothing.
		if (session != null)
		{
			//Remove all tracking for the Project as well.
			session.removeAttribute(SessionAttributes.CURRENT_PROJECT.getAttributeKey());
			session.removeAttribute(SessionAttributes.DESIGNER_CONTEXT.getAttributeKey());
			session.removeAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey());
			session.removeAttribute(SessionAttributes.CURRENT_PROJECT_ID.getAttributeKey());
		}
	}

	/**
	 * Open a connection with an agent console 
	 * @param session
	 * @param consoleManagerFormName
	 * @param consoleManagerForm
	 * @param console
	 */
	public static void openAgentConsole(HttpSession session, String consoleManagerFormName, AgentConsoleManager consoleManagerForm, AgentConsoleSession console)
	{
		// Unlike the close methods, this doesn't check for a null session. AGENT_MODE is stored as
		// Boolean true, and "categoryTree" is removed, as it also is on close.
		session.setAttribute(SessionAttributes.AGENT_CONSOLE_MANAGER_FORM.getAttributeKey(), consoleManagerForm);
		session.setAttribute(SessionAttributes.AGENT_CONSOLE_MANAGER_FORM_NAME.getAttributeKey(), consoleManagerFormName);
		session.setAttribute(SessionAttributes.AGENT_CONSOLE.getAttributeKey(), console);
		session.setAttribute(SessionAttributes.AGENT_MODE.getAttributeKey(), true);
		session.removeAttribute("categoryTree");
	}

    /**
     *  Close the connection with an agent console.
     * @param session
     * @param clearSession
     */
    public static void closeAgentConsole(HttpSession session, boolean clearSession)
    {
    	if (session != null)
    	{
    		//Remove all tracking for the Agent as well
    		session.removeAttribute(SessionAttributes.AGENT_MODE.getAttributeKey());
    		session.removeAttribute(SessionAttributes.AGENT_CONSOLE.getAttributeKey());
    		session.removeAttribute("categoryTree");
    		// With clearSession false, the manager form and its name stay in the session while the
    		// mode and console are removed.
    		if (clearSession)
    		{
    			//Completely clear the console manager
    			session.removeAttribute(SessionAttributes.AGENT_CONSOLE_MANAGER_FORM.getAttributeKey());
    			session.removeAttribute(SessionAttributes.AGENT_CONSOLE_MANAGER_FORM_NAME.getAttributeKey());
    		}
    	}
    }
    
    public static boolean isHS1Session(HttpSession session) {
        if (session != null) {
            Object attr = session.getAttribute(SessionAttributes.HS1_SESSION.getAttributeKey());
            // True only when the attribute exists and is Boolean true; a null session or a missing
            // attribute gives false.
            return attr != null && (Boolean) attr;
        }
        return false;
    }

	public static String getCurrentUser()
	{
		// The current request's principal is cast to DefaultUserPrincipal. With no principal the
		// result is an empty string, not null.
		DefaultUserPrincipal user = (DefaultUserPrincipal)UIUtilities.getRequest().getUserPrincipal();
		if(user != null)
		{
			return user.getName();
		}
		return "";

	}

   
}
