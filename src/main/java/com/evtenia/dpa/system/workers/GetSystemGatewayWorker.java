/*
 * Answers a request for this node's gateway settings and live status. The gateway element matching
 * the controller address and port in the message is read from the configuration file and loaded
 * into a client configuration. Its values are copied into a SystemGateway, along with the node
 * name and cluster address. If the gateway is enabled, live status is read from its controller
 * client. Either stage can fail, and a failure is returned as the response's exception instead of
 * a value.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.system.messages.GetSystemGatewayMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.gateway.GatewayConfigurationLoader;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.gag.client.ControllerClient;
import com.evtenia.gag.client.ControllerClientManager;
import com.evtenia.gag.client.config.GatewayClientConfiguration;
import com.evtenia.gag.client.config.GatewayConfigurationUtilities;

import org.jgroups.Address;
import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class GetSystemGatewayWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(GetSystemGatewayWorker.class);
	
	private GetSystemGatewayWorker() {
		super("Get System Gateway");
	}
	
    /**
     * Holder-class idiom: the JVM creates INSTANCE once, lazily, the first time getInstance
     * touches this class, with no explicit locking.
     */
    private static class GetSystemGatewayWorkerHolder { 
        public static final GetSystemGatewayWorker INSTANCE = new GetSystemGatewayWorker();
    }

    public static final GetSystemGatewayWorker getInstance() {
        return GetSystemGatewayWorkerHolder.INSTANCE;
    }
    
	@Override
	public WorkerResponse execute(SystemMessage w) {
		
		WorkerResponse wr = new WorkerResponse();
		
		// The cast is outside both try blocks, so a message of any other type throws
		// ClassCastException out of execute rather than being reported in the response.
		GetSystemGatewayMessage m = (GetSystemGatewayMessage)w;
		String name = SystemInfo.getName();
        Address addr = null;
        
        // Outside a cluster addr stays null, and the gateway is reported with a null system
        // address.
        if (SystemInfo.isClusterEnabled())
        	addr = ClusterManager.getInstance().getMyAddress();
		
		Element gateway = null;
		try {
			// Looked up by the controller address and port the caller supplied; if this throws,
			// the method returns at once with only the exception set and no value.
			gateway = GatewayConfigurationUtilities.getGatewayElement(GatewayConfigurationLoader.CONFIG_FILE, m.getControllerAddress(), m.getControllerPort());
		} catch(Exception e) {
			LOGGER.error(e.getMessage(), e);
			wr.setException(e);
			return wr;
		}
		
		try {
			GatewayConfigurationLoader loader = new GatewayConfigurationLoader();
			GatewayClientConfiguration cfg = loader.loadClientConfiguration(gateway, false);
			
			ControllerClient c = null;
			
			// A controller client is fetched only for an enabled gateway, so a disabled one never
			// touches ControllerClientManager and falls through to the DISCONNECTED branch below.
			if (cfg.isEnabled())
				c = ControllerClientManager.getInstance().get(cfg.getControllerSocketAddress());
			
			SystemGateway systemGateway = new SystemGateway();
			systemGateway.setSystemName(name);
			systemGateway.setSystemAddress(addr);
			systemGateway.setControllerAddress(cfg.getControllerAddress());
			systemGateway.setControllerPort(cfg.getControllerPort());
			systemGateway.setEnabled(cfg.isEnabled());
			systemGateway.setAutoStart(cfg.isAutoStart());
			systemGateway.setMinThreads(cfg.getMinThreads());
			systemGateway.setMaxThreads(cfg.getMaxThreads());
			systemGateway.setThreadKeepAlive(cfg.getThreadKeepAlive());
			systemGateway.setSharedSecret(cfg.getSharedSecret());
			systemGateway.setServiceMappings(cfg.getMappings());
			
			// Without an SSL configuration none of the SSL fields are set, so they keep whatever
			// defaults SystemGateway starts with.
			if (cfg.getSslConfig() != null) {
				systemGateway.setSslEnabled(cfg.getSslConfig().isSslEnabled());
				systemGateway.setSslContextProtocol(cfg.getSslConfig().getSslContextProtocol());
				systemGateway.setSslDefaultContextProtocol(cfg.getSslConfig().getDefaultSslContextProtocol());
				systemGateway.setImplicitTrust(cfg.getSslConfig().isImplicitTrust());
				systemGateway.setServerCertificateStore(cfg.getSslConfig().getServerCertificateStore());
				systemGateway.setServerCertificateStoreType(cfg.getSslConfig().getServerCertificateStoreType());
				systemGateway.setServerCertificateStorePassword(cfg.getSslConfig().getServerCertificateStorePassword());
				systemGateway.setServerCertificateStoreProvider(cfg.getSslConfig().getServerCertificateStoreProvider());
			}
			
			// Live fields come only from a client; when there is none, only the status is set and
			// the error message, protocol version and proxy data stay unset.
			if (c != null) {
				systemGateway.setStatus(c.getStatus());
				systemGateway.setStatusErrorMessage(c.getStatusErrorMessage());
				systemGateway.setNegotiatedProtocolVersion(c.getNegotiatedProtocolVersion());
				systemGateway.setProxyConfig(c.getProxyConfig());
				systemGateway.setProxyStatusMap(c.getProxyStatusMap());
			} else
				systemGateway.setStatus(ControllerClient.Status.DISCONNECTED);
				
			wr.setValue(systemGateway);
			
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			wr.setException(e);
		}
		
		return wr;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		// Delegates to SystemWorkerUtilities.processSingleResponse, passing the worker name given
		// to the constructor.
		return SystemWorkerUtilities.processSingleResponse(responses, getWorkerName());
	}
}
