package com.evtenia.ga.core.gateway;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.gag.client.ControllerClient;
import com.evtenia.gag.client.ControllerClientManager;
import com.evtenia.gag.client.config.GatewayClientConfiguration;
import com.evtenia.gag.client.config.GatewayConfigurationUtilities;
import com.evtenia.gag.client.utils.ClientAddressBook;
import com.evtenia.gag.client.utils.ClientAddressMap;

import java.net.InetSocketAddress;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts and stops this system's connections to its network gateways (the controller clients of
 * config/gateway.xml) and translates the addresses of connections that came through a gateway.
 */
public final class GatewayAPI {

	private static final Logger LOGGER = LoggerFactory.getLogger(GatewayAPI.class);

	private GatewayAPI() {
	}

	/**
	 * Connects every gateway that is enabled and set to start automatically; a gateway that fails
	 * is logged and the others still start.
	 */
	public static void startGateways(UserSession session) {
		// Without a configuration file no gateway is set up, so nothing is started and nothing is
		// logged.
		if (!GatewayConfigurationLoader.CONFIG_FILE.exists()) {
			return;
		}
		NodeList gateways;
		try {
			Document doc = XMLUtilities.parse(GatewayConfigurationLoader.CONFIG_FILE);
			gateways = doc.getDocumentElement().getElementsByTagName("gateway");
		} catch (Exception e) {
			LOGGER.error("Unable to read the gateway configuration " + GatewayConfigurationLoader.CONFIG_FILE + ": " + e.getMessage(), e);
			return;
		}
		for (int i = 0; i < gateways.getLength(); i++) {
			Element element = (Element) gateways.item(i);
			try {
				// true gives the shared secret in plain text, which the connecting client needs.
				GatewayClientConfiguration config = new GatewayConfigurationLoader().loadClientConfiguration(element, true);
				if (config.isEnabled() && config.isAutoStart()) {
					start(config);
				}
			} catch (RuntimeException e) {
				// Only runtime failures are caught, so one bad element (for example a non-numeric
				// port) is logged and the loop goes on to the next gateway.
				LOGGER.error("Unable to start the gateway " + element.getAttribute("controllerAddress") + ":"
						+ element.getAttribute("controllerPort") + ": " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Connects one configured gateway, replacing a connection it already has.
	 * 
	 * @throws IllegalStateException when the gateway is disabled
	 */
	public static void startGateway(UserSession session, SystemGateway gateway) throws Exception {
		Element element = GatewayConfigurationUtilities.getGatewayElement(GatewayConfigurationLoader.CONFIG_FILE.getPath(),
				gateway.getControllerAddress(), gateway.getControllerPort());
		GatewayClientConfiguration config = new GatewayConfigurationLoader().loadClientConfiguration(element, true);
		if (!config.isEnabled()) {
			throw new IllegalStateException(GatewayMessages.getUIString("error.gatewayDisabled", session.getLocale()));
		}
		start(config);
	}

	/**
	 * Disconnects one gateway; nothing happens when it is not connected.
	 */
	public static void stopGateway(SystemGateway gateway) {
		stop(new InetSocketAddress(gateway.getControllerAddress(), gateway.getControllerPort()));
	}

	/**
	 * Disconnects every gateway, as the server shuts down.
	 */
	public static void stopGateways() {
		for (ControllerClient client : ControllerClientManager.getInstance().getClients()) {
			try {
				// Each failure is logged here so the remaining gateways are still stopped.
				stop(client.getConfiguration().getControllerSocketAddress());
			} catch (RuntimeException e) {
				LOGGER.error("Unable to stop a gateway connection: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * The address of the real client when the connection from the address came through a gateway;
	 * empty for a direct connection.
	 */
	public static Optional<InetSocketAddress> getTranslatedAddress(InetSocketAddress address) {
		ClientAddressBook book = ClientAddressMap.getInstance().get(address);
		// A map entry with no client address is also treated as a direct connection.
		return book == null ? Optional.empty() : Optional.ofNullable(book.getClientAddress());
	}

	/**
	 * start and stop share the class lock. The old client for the same controller is removed and
	 * stopped before its replacement is added, so only one client runs per controller.
	 */
	private static synchronized void start(GatewayClientConfiguration config) {
		InetSocketAddress controller = config.getControllerSocketAddress();
		stop(controller);
		ControllerClient client = new ControllerClient(config);
		ControllerClientManager.getInstance().add(client);
		client.start();
		LOGGER.info("Gateway connection to {}:{} started.", config.getControllerAddress(), config.getControllerPort());
	}

	private static synchronized void stop(InetSocketAddress controller) {
		// A null from remove means no client is registered for this controller, so stopping it
		// does nothing.
		ControllerClient client = ControllerClientManager.getInstance().remove(controller);
		if (client != null) {
			client.stop();
			LOGGER.info("Gateway connection to {} stopped.", controller);
		}
	}
}
