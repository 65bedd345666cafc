/*
 * Static factory methods that turn raw, mostly string-valued settings into PeSIT session, action
 * handler, listener and SSL configuration objects. The session, listener and SSL builders check
 * their required inputs through the private validate helpers, which throw PesitBuilderException
 * with a message from PesitBuilderMessages. They then fill empty optional values from the DEFAULT_
 * constants and parse strings before calling a constructor. No state is kept, so calls may come in
 * any order.
 */
package com.evtenia.ga.core.pesit;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.util.CipherUtilities;
import com.evtenia.ga.core.pesit.impl.PesitActionAPIImpl;
import com.evtenia.ga.core.pesit.impl.PesitListenerImpl;
import com.evtenia.ga.core.pesit.impl.PesitSslConfigurationImpl;
import com.evtenia.ga.core.pesit.impl.PesitUserSession;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.otonet_lab.interfaces.PeSITSslConfiguration;

import io.netty.channel.Channel;

import java.io.File;
import java.util.List;

/**
 * This class provides methods to build out PeSIT services.
 * 
 */
public class PesitServiceBuilder {
	public final static int DEFAULT_PORT = 8330;
	public final static String DEFAULT_LOCAL_ADDRESS = "0.0.0.0";
	public final static String DEFAULT_PROTOCOL = "TLS";
	public final static String DEFAULT_CLIENT_AUTH = PesitSslConfigurationImpl.CLIENT_AUTH_NONE;

	/**
	 * A null channel is refused with PesitBuilderException; startTime is stored as given.
	 */
	public static PesitUserSession buildConnection(long startTime, Channel channel) throws PesitBuilderException {

		validateNull(channel, PesitBuilderMessages.getConnectionChannelRequiredError());
		return new PesitUserSession(startTime, channel);
	}

	public static PesitActionAPIImpl buildActionAPI() {
		return new PesitActionAPIImpl();
	}

	/**
	 * Name is checked before port, so a call missing both reports the name error. A null
	 * sslConfiguration selects the constructor that leaves the listener without SSL.
	 */
	public static PesitListenerImpl buildListener(String name, String address, String port,
			PeSITSslConfiguration sslConfiguration, DomainVO domainVO) throws PesitBuilderException {

		validateEmptyOrNull(name, PesitBuilderMessages.getListenerNameRequiredError());
		validateEmptyOrNull(port, PesitBuilderMessages.getListenerPortRequired(name));
		// Non-numeric text such as "83a0" makes Integer.parseInt throw NumberFormatException, not
		// PesitBuilderException, and no range check is made on the number.
		int intPort = Integer.parseInt(port);
		String iaddress = defaultEmptyAndNull(address, DEFAULT_LOCAL_ADDRESS);

		if (sslConfiguration == null) {
			return new PesitListenerImpl(name, iaddress, intPort, domainVO);
		} else {
			return new PesitListenerImpl(name, iaddress, intPort, sslConfiguration, domainVO);
		}
	}

	public static PesitListenerImpl buildListener(String name, String address, String port, DomainVO domainVO)
			throws PesitBuilderException {
		return PesitServiceBuilder.buildListener(name, address, port, (PeSITSslConfiguration) null, domainVO);
	}

	/**
	 * The keystore and truststore checks run even when enableSsl parses to false, so those
	 * settings are required either way. Both provider arguments are never checked and may be null.
	 */
	public static PeSITSslConfiguration buildSslConfiguration(String enableSsl, String protocol, String protocolList,
			String clientAuth, String cipherList, File keystoreFile, String keystorePwd, String keystoreProvider,
			String keystoreType, String keystoreAlias, File truststoreFile, String truststorePwd,
			String truststoreProvider, String truststoreType) throws PesitBuilderException {

		validateEmptyOrNull(enableSsl, PesitBuilderMessages.getSslEnabledRequiredError());
		boolean isEnableSsl = StringUtilities.parseBoolean(enableSsl);
		String eprotocol = defaultEmptyAndNull(protocol, DEFAULT_PROTOCOL);
		String[] eprotocolList = null;
		if (!StringUtilities.isEmpty(protocolList)) {
			// Trims the whole string, then splits on commas with any surrounding whitespace, so "
			// TLSv1.2 , TLSv1.3 " gives ["TLSv1.2", "TLSv1.3"]; an empty list leaves the array
			// null.
			eprotocolList = protocolList.trim().split("\\s*,\\s*");
		}
		String eclientAuth = defaultEmptyAndNull(clientAuth, DEFAULT_CLIENT_AUTH);
		String[] ecipherList = null;
		// Cipher names are split on bare commas without trimming, and only the names in the list
		// returned by scrubForSupportedCiphers reach the configuration; an empty cipherList leaves
		// the array null.
		if (!StringUtilities.isEmpty(cipherList)) {
			List<String> scrubbedCiphers = CipherUtilities.scrubForSupportedCiphers(cipherList.split(","));
			ecipherList = scrubbedCiphers.toArray(new String[scrubbedCiphers.size()]);
		}

		validateNull(keystoreFile, PesitBuilderMessages.getSslKeyStoreRequiredError());
		// Passwords are only checked for null, so an empty password passes, while the type and
		// alias must be non-empty.
		validateNull(keystorePwd, PesitBuilderMessages.getSslKeyStorePasswordRequiredError());
		validateEmptyOrNull(keystoreType, PesitBuilderMessages.getSslKeyStoreTypeRequiredError());
		validateEmptyOrNull(keystoreAlias, PesitBuilderMessages.getSslKeyStoreAliasRequiredError());
		validateNull(truststoreFile, PesitBuilderMessages.getSslTrustStoreRequiredError());
		validateNull(truststorePwd, PesitBuilderMessages.getSslTrustStorePasswordRequiredError());
		validateEmptyOrNull(truststoreType, PesitBuilderMessages.getSslTrustStoreTypeRequiredError());

		return new PesitSslConfigurationImpl(isEnableSsl, eprotocol, eprotocolList, eclientAuth, ecipherList,
				keystoreFile, keystorePwd, keystoreProvider, keystoreType, keystoreAlias, truststoreFile,
				truststorePwd, truststoreProvider, truststoreType);
	}

	private static void validateNull(Object value, String errorMessage) throws PesitBuilderException {
		if (value == null) {
			throw new PesitBuilderException(errorMessage);
		}
	}

	private static void validateEmptyOrNull(String value, String errorMessage) throws PesitBuilderException {
		if (StringUtilities.isEmpty(value)) {
			throw new PesitBuilderException(errorMessage);
		}
	}

	private static String defaultEmptyAndNull(String value, String newDefaultValue) {
		return StringUtilities.isEmpty(value) ? newDefaultValue : value;
	}

	/**
	 * A non-empty value is parsed with Integer.valueOf, so ("", 8330) gives 8330 and ("9000",
	 * 8330) gives 9000.
	 */
	private static int defaultEmptyAndNull(String value, int newDefaultValue) {
		return StringUtilities.isEmpty(value) ? newDefaultValue : Integer.valueOf(value);
	}
}
