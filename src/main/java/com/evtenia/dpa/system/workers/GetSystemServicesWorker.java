/*
 * Builds a snapshot of this node's file-transfer services for a cluster request. One SystemService
 * entry is filled for each of seven service singletons, copying auto-start, label, code, status,
 * stopped flag, session count, start time and node address. The node name is stamped on each
 * entry. The entries are placed in a fixed order inside a SystemServices object, which becomes the
 * response value. No step is guarded by a try block, so an exception from any service getter
 * escapes execute instead of being set on the response.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.ghttps.as2.AS2Service;
import com.evtenia.dpa.gsftp.GSFTPService;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.GFTPSService;
import com.evtenia.dpa.services.GFTPService;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.agent.server.AgentService;
import com.evtenia.ga.core.services.gofast.GoFastService;
import com.evtenia.ga.core.services.pesit.GPesitService;
import com.evtenia.ga.ui.admin.services.config.SystemService;
import com.evtenia.ga.ui.admin.services.config.SystemServices;
import com.evtenia.ga.ws.as4.AS4Service;

import java.util.ArrayList;
import java.util.List;

import org.jgroups.util.RspList;

public class GetSystemServicesWorker extends AbstractSystemWorker {

	private GetSystemServicesWorker() {
		super("Get System Services");
	}
	
    /**
     * Holder-class idiom: INSTANCE is built once, lazily and thread-safely, on the first
     * getInstance call; the holder's name differs from the class name but it is private and only
     * used here.
     */
    private static class GetMemberServicesWorkerHolder { 
        public static final GetSystemServicesWorker INSTANCE = new GetSystemServicesWorker();
    }

    public static final GetSystemServicesWorker getInstance() {
        return GetMemberServicesWorkerHolder.INSTANCE;
    }
    
	@Override
	public WorkerResponse execute(SystemMessage message) {
		
		WorkerResponse response = new WorkerResponse();
		SystemServices services = new SystemServices();
		String name = SystemInfo.getName();
		services.setName(name);
		// The container's address is set only when clustering is enabled, so on a standalone node
		// it stays unset.
		if (SystemInfo.isClusterEnabled())
			services.setAddress(ClusterManager.getInstance().getMyAddress());
		
		//Build GHTTPS
		SystemService systemService = new SystemService();
		systemService.setAutoStartup(GHTTPSService.getInstance().isAutoStartup());
		systemService.setLabel(GHTTPSService.getInstance().getLabel());
		systemService.setSystemName(name);
		systemService.setServiceCode(GHTTPSService.getInstance().getServiceCode());
		systemService.setStatus(GHTTPSService.getInstance().getStatus());
		systemService.setStopped(GHTTPSService.getInstance().isStopped());
		// This entry's session count is the sum of three services' counts, not GHTTPS alone; with
		// 3, 1 and 2 sessions it reports 6.
		systemService.setActiveSessionCount(GHTTPSService.getInstance().getActiveSessionCount() + AS2Service.getInstance().getActiveSessionCount() + AS4Service.getInstance().getActiveSessionCount());
		systemService.setStartTime(GHTTPSService.getInstance().getStartTime());
		// Unlike the container's address, each entry's address is read from ClusterManager whether
		// or not clustering is enabled.
		systemService.setAddress(ClusterManager.getInstance().getMyAddress());
		
		//Build GFTP
		SystemService systemGFTPService = new SystemService();
		systemGFTPService.setAutoStartup(GFTPService.getInstance().isAutoStartup());
		systemGFTPService.setLabel(GFTPService.getInstance().getLabel());
		systemGFTPService.setSystemName(name);
		systemGFTPService.setServiceCode(GFTPService.getInstance().getServiceCode());
		systemGFTPService.setStatus(GFTPService.getInstance().getStatus());
		systemGFTPService.setStopped(GFTPService.getInstance().isStopped());
		systemGFTPService.setActiveSessionCount(GFTPService.getInstance().getActiveSessionCount());
		systemGFTPService.setStartTime(GFTPService.getInstance().getStartTime());
		systemGFTPService.setAddress(ClusterManager.getInstance().getMyAddress());
		
		//Build GFTPS
		SystemService systemGFTPSService = new SystemService();
		systemGFTPSService.setAutoStartup(GFTPSService.getInstance().isAutoStartup());
		systemGFTPSService.setLabel(GFTPSService.getInstance().getLabel());
		systemGFTPSService.setSystemName(name);
		systemGFTPSService.setServiceCode(GFTPSService.getInstance().getServiceCode());
		systemGFTPSService.setStatus(GFTPSService.getInstance().getStatus());
		systemGFTPSService.setStopped(GFTPSService.getInstance().isStopped());
		systemGFTPSService.setActiveSessionCount(GFTPSService.getInstance().getActiveSessionCount());
		systemGFTPSService.setStartTime(GFTPSService.getInstance().getStartTime());
		systemGFTPSService.setAddress(ClusterManager.getInstance().getMyAddress());
		
		//Build GSFTP
		SystemService systemGSFTPService = new SystemService();
		systemGSFTPService.setAutoStartup(GSFTPService.getInstance().isAutoStartup());
		systemGSFTPService.setLabel(GSFTPService.getInstance().getLabel());
		systemGSFTPService.setSystemName(name);
		systemGSFTPService.setServiceCode(GSFTPService.getInstance().getServiceCode());
		systemGSFTPService.setStatus(GSFTPService.getInstance().getStatus());
		systemGSFTPService.setStopped(GSFTPService.getInstance().isStopped());
		systemGSFTPService.setActiveSessionCount(GSFTPService.getInstance().getActiveSessionCount());
		systemGSFTPService.setStartTime(GSFTPService.getInstance().getStartTime());
		systemGSFTPService.setAddress(ClusterManager.getInstance().getMyAddress());
		
		//Build GoFAST
		SystemService systemGoFASTService = new SystemService();
		systemGoFASTService.setAutoStartup(GoFastService.getInstance().isAutoStartup());
		systemGoFASTService.setLabel(GoFastService.getInstance().getLabel());
		systemGoFASTService.setSystemName(name);
		systemGoFASTService.setServiceCode(GoFastService.getInstance().getServiceCode());
		systemGoFASTService.setStatus(GoFastService.getInstance().getStatus());
		systemGoFASTService.setStopped(GoFastService.getInstance().isStopped());
		systemGoFASTService.setActiveSessionCount(GoFastService.getInstance().getActiveSessionCount());
		systemGoFASTService.setStartTime(GoFastService.getInstance().getStartTime());
		systemGoFASTService.setAddress(ClusterManager.getInstance().getMyAddress());
		
		//Build Agent
		SystemService systemAgentService = new SystemService();
		systemAgentService.setAutoStartup(AgentService.getInstance().isAutoStartup());
		systemAgentService.setLabel(AgentService.getInstance().getLabel());
		systemAgentService.setSystemName(name);
		systemAgentService.setServiceCode(AgentService.getInstance().getServiceCode());
		systemAgentService.setStatus(AgentService.getInstance().getStatus());
		systemAgentService.setStopped(AgentService.getInstance().isStopped());
		systemAgentService.setActiveSessionCount(AgentService.getInstance().getActiveSessionCount());
		systemAgentService.setStartTime(AgentService.getInstance().getStartTime());
		systemAgentService.setAddress(ClusterManager.getInstance().getMyAddress());
		
		//Build GPesit
		SystemService systemGPesitService = new SystemService();
		systemGPesitService.setAutoStartup(GPesitService.getInstance().isAutoStartup());
		systemGPesitService.setLabel(GPesitService.getInstance().getLabel());
		systemGPesitService.setSystemName(name);
		systemGPesitService.setServiceCode(GPesitService.getInstance().getServiceCode());
		systemGPesitService.setStatus(GPesitService.getInstance().getStatus());
		systemGPesitService.setStopped(GPesitService.getInstance().isStopped());
		systemGPesitService.setActiveSessionCount(GPesitService.getInstance().getActiveSessionCount());
		systemGPesitService.setStartTime(GPesitService.getInstance().getStartTime());
		systemGPesitService.setAddress(ClusterManager.getInstance().getMyAddress());
		
		// List order fixes the order in which the services reach the caller: GHTTPS first and
		// GPesit last, seven entries in all.
		List<SystemService> list = new ArrayList<SystemService>();
		list.add(systemService);
		list.add(systemGFTPService);
		list.add(systemGFTPSService);
		list.add(systemGSFTPService);
		list.add(systemGoFASTService);
		list.add(systemAgentService);
		list.add(systemGPesitService);
		
		services.setServices(list);
		
		// The response carries only a value; no exception is ever set on it here.
		response.setValue(services);
		return response;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		// Delegates to SystemWorkerUtilities.processSingleResponse, passing this worker's name.
		return SystemWorkerUtilities.processSingleResponse(responses, getWorkerName());
	}
	
}
