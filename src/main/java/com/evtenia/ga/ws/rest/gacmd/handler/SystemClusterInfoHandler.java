/*
 * Answers GET requests on the cluster path with one row per active system. getClusterInfo checks
 * the user from the request context, loads active systems through SystemAPI with the caller's user
 * session, and marks as master any system whose name matches the creator of the current cluster
 * channel view. Non-empty lists are then sorted with ActiveSystemComparator and each system is
 * copied into a ClusterInfo row with role and status labels, which GadgetResponseHandler writes
 * out.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.admin.ActiveSystemComparator;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.GadgetAbstractHandler;
import com.evtenia.ga.ws.rest.gacmd.GadgetResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/system/cluster")
@SupportedMethods(methods={HTTPMethod.GET})
public class SystemClusterInfoHandler extends GadgetAbstractHandler
{
	// Used only to log a DAOException from the system lookup before it is rethrown.
	private static Logger LOGGER = LoggerFactory.getLogger (SystemClusterInfoHandler.class);
	private static IAMAction[] authRoles = new IAMAction[] {IAMAction.CLUSTER_MANAGER_VIEW};	
	
	@Override
	protected List<IAMAction> getHandlerActions() 
	{								
		return Arrays.asList (authRoles);
	}
	
	@Override
	public void processMethod(HTTPMethod method, HttpServletRequest req, HttpServletResponse resp, 
							  Map<String, String> params, Map<String, Object> context) 
	throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException
	{			
		getClusterInfo (req, resp, params, context);
	}
	
	private void getClusterInfo (HttpServletRequest req, HttpServletResponse resp, 
							   Map<String, String> params, Map<String, Object> context) 
	throws  LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException 
	{							
		UserVO user = (UserVO) context.get("user");
		// The session is read from the context under "userSession" and passed to the system
		// lookup.
		UserSession uss = (UserSession) context.get ("userSession");
							
		validateAuthorization (user);			
		
		List<ActiveSystemVO> liSystems = null;
		// No data becomes an empty list; a DAOException is logged and passed on to the caller.
		try
		{
			liSystems = SystemAPI.getActiveSystems (uss, true);
		}
		catch (NoDataFoundException nde)
		{
			liSystems = Collections.emptyList();
		}
		catch (DAOException e)
		{
			LOGGER.error (e.getMessage(), e);
			throw e;
		}
		
		// Marking and sorting are skipped for an empty list, including the empty list used when no
		// data was found.
		if (liSystems.size() > 0)
		{	
			//mark the 'master' system
			if (ClusterManager.getInstance().getChannel() != null)
			{
				// The view creator's string form is compared case-insensitively with each system
				// name, so marking depends on the names matching that form; with no channel this
				// code marks nothing.
				String cName = ClusterManager.getInstance().getChannel().getView().getCreator().toString();
				for (ActiveSystemVO as : liSystems)
				{
					if (as.getName().equalsIgnoreCase (cName))
						as.setMaster(true);
				}
			}
			//sort
			Collections.sort (liSystems, new ActiveSystemComparator ());
		}
				
		
		List<ClusterInfo> clusterInfos = new ArrayList<> ();
		for (ActiveSystemVO as : liSystems)
		{			
			ClusterInfo clusterInfo = new ClusterInfo ();
			clusterInfo.setAddress (as.getAddress ());
			clusterInfo.setName (as.getName ());
			clusterInfo.setPort (as.getPort ());
			// Role and status are mapped to fixed labels from the two flags on each system.
			if (as.isMaster())
				clusterInfo.setRole ("Coordinator");
			else
				clusterInfo.setRole ("Participant");
			if (as.isActive ())
				clusterInfo.setStatus ("Active");
			else
				clusterInfo.setStatus ("Inactive");
			// The last update time is formatted by the inherited getDateAsString.
			clusterInfo.setStatusLastUpdated (getDateAsString (as.getUpdatedOn ()));
			clusterInfos.add (clusterInfo);
		}
		GadgetResponseHandler handler = new GadgetResponseHandler ();
		handler.setData (clusterInfos);
		writeResponse (resp, handler);
	}
	
	// One response row per system, filled from an ActiveSystemVO after the master flag and sorting
	// are applied.
	class ClusterInfo
	{
		private String name = null;
		private String role = null;
		private String address = null;
		private int port = 0;
		private String status = null;
		private String statusLastUpdated = null;

		public String getName() 
		{
			return name;
		}

		public void setName(String name) 
		{
			this.name = name;
		}

		public String getRole() 
		{
			return role;
		}

		public void setRole(String role) 
		{
			this.role = role;
		}

		public String getAddress() 
		{
			return address;
		}

		public void setAddress(String address) 
		{
			this.address = address;
		}

		public int getPort() 
		{
			return port;
		}

		public void setPort(int port) 
		{
			this.port = port;
		}

		public String getStatus() 
		{
			return status;
		}

		public void setStatus(String status) 
		{
			this.status = status;
		}

		public String getStatusLastUpdated() 
		{
			return statusLastUpdated;
		}

		public void setStatusLastUpdated(String statusLastUpdated) 
		{
			this.statusLastUpdated = statusLastUpdated;
		}
	}
}
