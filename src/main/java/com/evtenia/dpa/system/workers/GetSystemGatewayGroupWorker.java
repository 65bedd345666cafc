/*
 * Describes every gateway defined in the gateway configuration file on this node, joining each
 * one's stored settings with the live state of its controller client. execute parses CONFIG_FILE,
 * builds a GatewayClientConfiguration for each gateway element, and copies its settings, its SSL
 * settings when present and its status into a SystemGateway row of a SystemGatewayGroup. The group
 * and every row carry this system's name and, when clustering is enabled, this member's cluster
 * address. Any failure while reading or building rows turns the whole result into an exception.
 * processResponse hands reply reduction to SystemWorkerUtilities.processSingleResponse.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.gateway.GatewayConfigurationLoader;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.core.gateway.SystemGatewayGroup;
import com.evtenia.gag.client.ControllerClient;
import com.evtenia.gag.client.ControllerClientManager;
import com.evtenia.gag.client.config.GatewayClientConfiguration;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jgroups.Address;
import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetSystemGatewayGroupWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory
			.getLogger(GetSystemGatewayGroupWorker.class);

	private GetSystemGatewayGroupWorker() {
		super("Get System Gateway Group");
	}

	private static class GetSystemGatewayGroupWorkerHolder {
		public static final GetSystemGatewayGroupWorker INSTANCE = new GetSystemGatewayGroupWorker();
	}

	public static final GetSystemGatewayGroupWorker getInstance() {
		return GetSystemGatewayGroupWorkerHolder.INSTANCE;
	}

	public WorkerResponse execute(SystemMessage message) {
		WorkerResponse response = new WorkerResponse();

		SystemGatewayGroup group = new SystemGatewayGroup();
		String systemName = SystemInfo.getName();

		// Stays null when clustering is disabled, so the group and all its rows then carry a null
		// system address.
		Address systemAddress = null;

		if (SystemInfo.isClusterEnabled()) {
			systemAddress = ClusterManager.getInstance().getMyAddress();
		}
		group.setSystemName(systemName);
		group.setSystemAddress(systemAddress);
		InputStream in = null;

		try {
			Document doc = XMLUtilities.parse(GatewayConfigurationLoader.CONFIG_FILE);
		
			// getElementsByTagName matches gateway elements at any depth below the root, not only
			// direct children, in document order.
			NodeList list = doc.getDocumentElement().getElementsByTagName(
					"gateway");
			int size = list.getLength();
			// Sized to the element count, since each element yields exactly one row.
			List<SystemGateway> rows = new ArrayList<SystemGateway>(size);
			for (int i = 0; i < size; i++) {
				Element element = (Element) list.item(i);
				// A new loader is created for each element.
				GatewayClientConfiguration config = new GatewayConfigurationLoader()
						.loadClientConfiguration(element, false);

				SystemGateway gateway;
				ControllerClient client = null;
				// Only enabled gateways look up a controller client; disabled gateways never query
				// the manager.
				if (config.isEnabled()) {
					client = ControllerClientManager.getInstance().get(
							config.getControllerSocketAddress());
				}
				gateway = new SystemGateway();
				gateway.setSystemName(systemName);
				gateway.setSystemAddress(systemAddress);
				gateway.setControllerAddress(config.getControllerAddress());
				gateway.setControllerPort(config.getControllerPort());
				gateway.setEnabled(config.isEnabled());
				gateway.setAutoStart(config.isAutoStart());
				gateway.setMinThreads(config.getMinThreads());
				gateway.setMaxThreads(config.getMaxThreads());
				gateway.setThreadKeepAlive(config.getThreadKeepAlive());
				gateway.setSharedSecret(config.getSharedSecret());
				gateway.setServiceMappings(config.getMappings());

				// Without an SSL configuration the SSL fields keep whatever defaults SystemGateway
				// has.
				if (config.getSslConfig() != null) {
					gateway.setSslEnabled(config.getSslConfig()
							.isSslEnabled());
					gateway.setSslContextProtocol(config.getSslConfig()
							.getSslContextProtocol());
					gateway.setImplicitTrust(config.getSslConfig()
							.isImplicitTrust());
					gateway.setSslDefaultContextProtocol(config
							.getSslConfig().getDefaultSslContextProtocol());
					gateway.setServerCertificateStore(config.getSslConfig()
							.getServerCertificateStore());
					gateway.setServerCertificateStoreType(config
							.getSslConfig().getServerCertificateStoreType());
					gateway.setServerCertificateStorePassword(config
							.getSslConfig()
							.getServerCertificateStorePassword());
					gateway.setServerCertificateStoreProvider(config
							.getSslConfig()
							.getServerCertificateStoreProvider());
				}
				// The client is null when the gateway is disabled or the manager returned null for
				// its address, and such gateways are reported as DISCONNECTED without status
				// message, protocol version or proxy data.
				if (client != null) {
					gateway.setStatus(client.getStatus());
					gateway.setStatusErrorMessage(client
							.getStatusErrorMessage());
					gateway.setNegotiatedProtocolVersion(client
							.getNegotiatedProtocolVersion());
					gateway.setProxyConfig(client.getProxyConfig());
					gateway.setProxyStatusMap(client.getProxyStatusMap());
				} else {
					gateway.setStatus(ControllerClient.Status.DISCONNECTED);
				}
				rows.add(gateway);
			}
			group.setRows(rows);
			response.setValue(group);

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			response.setException(e);
		}
		return response;
	}

	/**
	 * Reply reduction follows processSingleResponse's rules under this worker's name.
	 */
	public WorkerResponse processResponse(RspList<Object> responseList) {
		return SystemWorkerUtilities.processSingleResponse(responseList,
				getWorkerName());
	}
}
