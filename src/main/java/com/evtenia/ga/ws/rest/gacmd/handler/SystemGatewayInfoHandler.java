/*
 * Answers GET requests on the gateway path with one row per gateway known to the cluster.
 * getGatewayInfo checks the user from the request context, then asks SystemWorkerDispatcher,
 * through addSystemGatewayGroup, for a gateway group from each member of the current cluster view,
 * or once for the local node when clustering is off. Failed replies are dropped, and the rows of
 * every remaining group are flattened into GatewayInfo entries that GadgetResponseHandler writes
 * out.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.core.gateway.SystemGatewayGroup;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.core.UIUtilities;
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
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jgroups.Address;

@RestPath("/v1/system/gateway")
@SupportedMethods(methods={HTTPMethod.GET})
public class SystemGatewayInfoHandler extends GadgetAbstractHandler
{
	private static IAMAction[] authRoles = new IAMAction[] {IAMAction.GATEWAYMANAGER_VIEW};
	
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
		getGatewayInfo (req, resp, params, context);
	}
	
	private void getGatewayInfo (HttpServletRequest req, HttpServletResponse resp, 
							      Map<String, String> params, Map<String, Object> context) 
	throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException 
	{							
		UserVO user = (UserVO) context.get("user");
		
		validateAuthorization (user);
		
		List<SystemGatewayGroup> sysGWGroups = new ArrayList<> ();
		// With clustering on, every member of the channel's current view is queried in turn, so
		// rows follow view member order and then group row order.
		if (SystemInfo.isClusterEnabled ())
		{
			for (Address address : ClusterManager.getInstance ().getChannel ().getView ().getMembers ())
			{
				// the local node is queried with a null address
				if (address.compareTo (ClusterManager.getInstance ().getMyAddress ()) == 0)
				{
					// A null result means the worker reported an error for that node, so the node
					// adds no rows.
					SystemGatewayGroup gw = addSystemGatewayGroup (null);
					if (gw != null)
						sysGWGroups.add (gw);
				}
				else
				{
					SystemGatewayGroup gw = addSystemGatewayGroup (address);
					if (gw != null)
						sysGWGroups.add (gw);
				}
			}
		}			
		else
		{
			// A single node is queried only as the local node.
			SystemGatewayGroup gw = addSystemGatewayGroup (null);
			if (gw != null)
				sysGWGroups.add (gw);
		}
		List<GatewayInfo> gatewayInfos = new ArrayList<> ();				
		for (SystemGatewayGroup systemGatewayGroup : sysGWGroups)
		{			
			for (SystemGateway systemGateway : systemGatewayGroup.getRows ())
			{
				GatewayInfo gatewayInfo = new GatewayInfo ();
				gatewayInfo.setActiveProxies (systemGateway.getActiveProxies ());
				gatewayInfo.setAddress (systemGateway.getControllerAddress ());
				gatewayInfo.setEnabled (systemGateway.isEnabled ());
				// The gateway status is sent as its enum constant name.
				gatewayInfo.setStatus (systemGateway.getStatus().name ());
				gatewayInfos.add (gatewayInfo);
			}
		}
		GadgetResponseHandler handler = new GadgetResponseHandler ();
		handler.setData (gatewayInfos);
		writeResponse (resp, handler);
	}
	
	// Returns the gateway group from the worker reply, or null when the reply status is ERROR. On
	// error it posts the reply's message through UIUtilities, or failing that the message of the
	// reply's exception, and posts nothing when both are null. A null address asks the local node.
	private SystemGatewayGroup addSystemGatewayGroup (Address address)
	{
		WorkerResponse workerResp = SystemWorkerDispatcher.getSystemGatewayGroup (address);
		if (workerResp.getStatus ().equals (WorkerResponse.WorkerStatus.ERROR))
		{
			if (workerResp.getMessage () != null)
				UIUtilities.addMessage (workerResp.getMessage ());
			else
			if (workerResp.getException () != null)
				UIUtilities.addError (workerResp.getException ().getMessage ());				
			return null;
		}
		return (SystemGatewayGroup) workerResp.getValue ();	
	}
	
	// One response row per gateway, with its enabled flag, controller address, status name and
	// active proxy count.
	class GatewayInfo
	{
		private boolean enabled = false;
		private String address = null;
		private String status = null;
		private int activeProxies = 0;
		
		public boolean isEnabled() 
		{
			return enabled;
		}
		public void setEnabled(boolean enabled) 
		{
			this.enabled = enabled;
		}
		
		public int getActiveProxies() 
		{
			return activeProxies;
		}
		public void setActiveProxies(int activeProxies) 
		{
			this.activeProxies = activeProxies;
		}

		public String getAddress() 
		{
			return address;
		}

		public void setAddress(String address) 
		{
			this.address = address;
		}

		public String getStatus() 
		{
			return status;
		}

		public void setStatus(String status) 
		{
			this.status = status;
		}	
	}
}
