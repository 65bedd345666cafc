/*
 * Reports the status and active session count of each system service, filtered by a bitmask of
 * service codes. The handler collects SystemServices from the local node and, when clustering is
 * enabled, from every other member of the cluster view through SystemWorkerDispatcher. The results
 * go into the instance field systems, which is reset at the start of each request before
 * addSystemServices fills it. The collected services are then flattened into ServiceStatus rows,
 * and only rows whose service code the mask selects are kept.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.services.config.SystemService;
import com.evtenia.ga.ui.admin.services.config.SystemServices;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestErrorStatus;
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

@RestPath(value = "/v1/services/status")
@SupportedMethods(methods = { HTTPMethod.GET })
public class ServiceStatusHandler extends GadgetAbstractHandler {
	// The one IAM action that getHandlerActions declares for this endpoint.
	private static IAMAction[] authRoles = {IAMAction.SERVICES_VIEW};
	// Shared between getServiceStatus and addSystemServices. It must be reassigned before
	// addSystemServices runs, because addSystemServices appends to it.
	private List<SystemServices> systems = null;
	
	@Override
	public void processMethod(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
			Map<String, String> params, Map<String, Object> attributes)
			throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException {
		getServiceStatus(request, response, params,attributes);
	}

	private void getServiceStatus(HttpServletRequest request, HttpServletResponse response, Map<String, String> params,Map<String, Object> attributes) throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException, RestException {
		UserVO u = (UserVO)attributes.get("user");
		validateAuthorization(u);
		// The mask is read from the parameter named "services", in the plural.
		String service = params.get("services");
		
		List<String> services = null;
		try {			
			// A numeric mask selects codes through mapToList, and an absent parameter selects all
			// nine codes. A non-numeric value produces a 400 with the INVALID_ARGUMENT status
			// name.
			if (service != null)
				services = mapToList(Integer.parseInt(service));
			else
				services = getAllServices();
		}catch(Exception e) {
			throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.services.value"), RestErrorStatus.INVALID_ARGUMENT.name());
		}
		
		this.systems = new ArrayList<SystemServices>();
		
		if(SystemInfo.isClusterEnabled()) {
			List<Address> address = ClusterManager.getInstance().getChannel().getView().getMembers();
			
			for(Address a: address) {
				// The local member is requested with a null address, the same way as the
				// non-clustered branch below.
				if(a.compareTo(ClusterManager.getInstance().getMyAddress())==0) {
					addSystemServices(null);
				}else {
					addSystemServices(a);
				}
			}
		}else {
			addSystemServices(null);
		}
				
		List<ServiceStatus> list = new ArrayList<ServiceStatus>();
		// Rows from every node that answered are appended, so a service reported by two nodes
		// appears twice in the response.
		for(SystemServices s: systems) {
			for(SystemService svc: s.getServices()) {
				ServiceStatus st = new ServiceStatus();				
				st.setActiveSessions(svc.getActiveSessionCount());
				st.setService(svc.getLabel());
				st.setStatus(svc.getStatus().name());
				
				// Filtering compares the service code as a decimal string. For example, mask 3
				// keeps only codes "1" and "2".
				if((services != null)&&(services.contains(String.valueOf(svc.getServiceCode())))) {
					list.add(st);
				}			
			}
		}
		
		GadgetResponseHandler h = new GadgetResponseHandler();
		h.setData(list);
		writeResponse(response,h);
	}
	
	private void addSystemServices(Address a) {
		WorkerResponse r = SystemWorkerDispatcher.getSystemServices(a);
		// A node that answers with ERROR status is skipped without notice, so the response covers
		// only the nodes that answered successfully.
		if(!r.getStatus().equals(WorkerResponse.WorkerStatus.ERROR))
			systems.add((SystemServices)r.getValue());
	}

	// Each set bit of the mask selects the service whose code equals that bit's value.
	private List<String> mapToList(int serviceMap){
		// For example, mask 0x111 (273) gives ["1", "16", "256"]. The list order is fixed by the
		// checks below, not by bit order. Bits outside these nine, such as 128, are ignored, so
		// mask 128 gives an empty list and the response has no rows.
		List<String> list = new ArrayList<String>(10);
		
		if((serviceMap & 1) > 0) {
    		list.add(String.valueOf(1));
    	}
    	if((serviceMap & 0x10) > 0) {
    		list.add(String.valueOf(16));
    	}
    	if((serviceMap & 0x100) > 0) {
    		list.add(String.valueOf(256));
    	}
    	if((serviceMap & 2) > 0) {
    		list.add(String.valueOf(2));
    	}
    	if((serviceMap & 4) > 0) {
    		list.add(String.valueOf(4));
    	}
    	if((serviceMap & 8) > 0) {
    		list.add(String.valueOf(8));
    	}
    	if((serviceMap & 0x20) > 0) {
    		list.add(String.valueOf(32));
    	}
    	if((serviceMap & 0x40) > 0) {
    		list.add(String.valueOf(64));
    	}
    	if((serviceMap & 0x200) > 0) {
    		list.add(String.valueOf(512));
    	}
    	return list;
	}
	
	// Returns the same nine codes in the same order that mapToList produces for mask 0x37F (895).
	private List<String> getAllServices(){
		List<String> list = new ArrayList<String>(10);
		list.add(String.valueOf(1));
		list.add(String.valueOf(16));
		list.add(String.valueOf(256));
		list.add(String.valueOf(2));
		list.add(String.valueOf(4));
		list.add(String.valueOf(8));
		list.add(String.valueOf(32));
		list.add(String.valueOf(64));
		list.add(String.valueOf(512));
		
		return list;
	}

	@Override
	protected List<IAMAction> getHandlerActions() {
		return Arrays.asList(authRoles);
	}
	
	// Row shape written into the gadget response: the service label, the status enum name, and the
	// active session count.
	class ServiceStatus{
		private String service = null;
		private String status = null;
		private int activeSessions = 0;
		/**
		 * @return the service
		 */
		public String getService() {
			return service;
		}
		/**
		 * @param service the service to set
		 */
		public void setService(String service) {
			this.service = service;
		}
		/**
		 * @return the status
		 */
		public String getStatus() {
			return status;
		}
		/**
		 * @param status the status to set
		 */
		public void setStatus(String status) {
			this.status = status;
		}
		/**
		 * @return the activeSessions
		 */
		public int getActiveSessions() {
			return activeSessions;
		}
		/**
		 * @param activeSessions the activeSessions to set
		 */
		public void setActiveSessions(int activeSessions) {
			this.activeSessions = activeSessions;
		}
	}
}
