package com.evtenia.ga.core.gateway;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.gag.client.config.GatewayClientConfiguration;
import com.evtenia.gag.client.config.GatewayClientSSLConfiguration;
import com.evtenia.gag.client.config.ServiceMapping;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the gateway configuration (config/gateway.xml): one gateway element per controller, with
 * attributes enabled, autoStart, controllerAddress, controllerPort, minThreads, maxThreads,
 * threadKeepAlive (seconds), sharedSecret (with isSharedSecretEncrypted), an optional ssl element
 * and mapping elements.
 */
public class GatewayConfigurationLoader {

	/**
	 * Resolved once, when the class loads.
	 */
	public static final File CONFIG_FILE = GAFileUtilities.resolveConfigFile("config" + File.separator + "gateway.xml");

	/**
	 * Each default applies when its attribute is missing or empty.
	 */
	private static final int DEFAULT_CONTROLLER_PORT = 9100;
	private static final int DEFAULT_MIN_THREADS = 10;
	private static final int DEFAULT_MAX_THREADS = 500;
	/**
	 * In seconds.
	 */
	private static final long DEFAULT_THREAD_KEEP_ALIVE = 60;

	/**
	 * The client configuration of one gateway element.
	 * 
	 * @param decryptSecrets true to give the shared secret in plain text (as a connecting client
	 *        needs it); false leaves it as stored, for display
	 * @throws IllegalArgumentException for an attribute that is not a number where one is needed,
	 *         or a secret that cannot be decrypted
	 */
	public GatewayClientConfiguration loadClientConfiguration(Element gateway, boolean decryptSecrets) {
		GatewayClientConfiguration config = new GatewayClientConfiguration();
		// enabled and autoStart default to true, so startGateways starts an element that names
		// neither.
		config.setEnabled(getBoolean(gateway, "enabled", true));
		config.setAutoStart(getBoolean(gateway, "autoStart", true));
		// No default here: a missing attribute comes back from DOM as the empty string.
		config.setControllerAddress(gateway.getAttribute("controllerAddress"));
		config.setControllerPort(getInt(gateway, "controllerPort", DEFAULT_CONTROLLER_PORT));
		config.setMinThreads(getInt(gateway, "minThreads", DEFAULT_MIN_THREADS));
		config.setMaxThreads(getInt(gateway, "maxThreads", DEFAULT_MAX_THREADS));
		String keepAlive = gateway.getAttribute("threadKeepAlive");
		// Parsed as a long, not through getInt, so values beyond the int range are accepted.
		config.setThreadKeepAlive(StringUtilities.isEmpty(keepAlive) ? DEFAULT_THREAD_KEEP_ALIVE : parseLong("threadKeepAlive", keepAlive));
		String secret = gateway.getAttribute("sharedSecret");
		// The secret is decrypted only when asked for and when flagged as encrypted. A missing
		// flag counts as plain text, and the stored value is kept as is.
		if (decryptSecrets && StringUtilities.isNotEmpty(secret) && getBoolean(gateway, "isSharedSecretEncrypted", false)) {
			secret = decrypt(secret);
		}
		config.setSharedSecret(secret);

		// Only the first ssl element is read. Any further ones are ignored.
		NodeList ssl = gateway.getElementsByTagName("ssl");
		if (ssl.getLength() > 0) {
			config.setSslConfig(loadSslConfiguration((Element) ssl.item(0)));
		}

		// Mappings keep document order.
		NodeList rows = gateway.getElementsByTagName("mapping");
		List<ServiceMapping> mappings = new ArrayList<ServiceMapping>(rows.getLength());
		for (int i = 0; i < rows.getLength(); i++) {
			mappings.add(loadMapping((Element) rows.item(i)));
		}
		config.setMappings(mappings);
		return config;
	}

	private static GatewayClientSSLConfiguration loadSslConfiguration(Element ssl) {
		GatewayClientSSLConfiguration config = new GatewayClientSSLConfiguration();
		config.setSslEnabled(getBoolean(ssl, "sslEnabled", false));
		config.setSslContextProtocol(emptyToNull(ssl.getAttribute("sslContextProtocol")));
		config.setDefaultSslContextProtocol(emptyToNull(ssl.getAttribute("defaultSslContextProtocol")));
		config.setImplicitTrust(getBoolean(ssl, "implicitTrust", false));
		config.setServerCertificateStore(emptyToNull(ssl.getAttribute("serverCertificateStore")));
		config.setServerCertificateStoreType(emptyToNull(ssl.getAttribute("serverCertificateStoreType")));
		config.setServerCertificateStorePassword(emptyToNull(ssl.getAttribute("serverCertificateStorePassword")));
		config.setServerCertificateStoreProvider(emptyToNull(ssl.getAttribute("serverCertificateStoreProvider")));
		return config;
	}

	private static ServiceMapping loadMapping(Element row) {
		ServiceMapping m = new ServiceMapping();
		m.setLabel(emptyToNull(row.getAttribute("label")));
		m.setRule(emptyToNull(row.getAttribute("rule")));
		m.setFromAddress(emptyToNull(row.getAttribute("fromAddress")));
		// 0 stands for a port that is not given, here and for toPort.
		m.setFromPort(getInt(row, "fromPort", 0));
		m.setToAddress(emptyToNull(row.getAttribute("toAddress")));
		m.setToPort(getInt(row, "toPort", 0));
		m.setSslTermination(getBoolean(row, "sslTermination", false));
		m.setRewrapSsl(getBoolean(row, "rewrapSsl", false));
		m.setServiceManaged(getBoolean(row, "serviceManaged", false));
		m.setServiceId(emptyToNull(row.getAttribute("serviceId")));
		m.setPortResolverName(emptyToNull(row.getAttribute("portResolverName")));
		return m;
	}

	private static boolean getBoolean(Element e, String name, boolean defaultValue) {
		String v = e.getAttribute(name);
		// Any text other than "true" (in any case) gives false. For example, "yes" turns the
		// option off rather than failing.
		return StringUtilities.isEmpty(v) ? defaultValue : Boolean.parseBoolean(v.trim());
	}

	private static int getInt(Element e, String name, int defaultValue) {
		String v = e.getAttribute(name);
		if (StringUtilities.isEmpty(v)) {
			return defaultValue;
		}
		try {
			// Surrounding spaces are trimmed, so " 9100 " gives 9100.
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("The gateway attribute " + name + " is not a number: " + v, ex);
		}
	}

	private static long parseLong(String name, String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException("The gateway attribute " + name + " is not a number: " + v, ex);
		}
	}

	private static String decrypt(String value) {
		try {
			return EncryptionTool.decryptPassword(value);
		} catch (CryptoException e) {
			// Rethrown unchecked so callers see the documented IllegalArgumentException.
			throw new IllegalArgumentException("The gateway shared secret cannot be decrypted: " + e.getMessage(), e);
		}
	}

	/**
	 * A missing attribute and an empty one both become null.
	 */
	private static String emptyToNull(String v) {
		return StringUtilities.isEmpty(v) ? null : v;
	}
}
