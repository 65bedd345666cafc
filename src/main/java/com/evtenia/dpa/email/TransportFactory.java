/*
 * Builds and manages SMTP Transport objects for an Apache Commons Pool. One JavaMail Session is
 * built in the constructor from the current DPA settings and reused for every Transport.
 * makeObject connects each new Transport with host, port and credentials read again from the
 * settings, destroyObject closes it, and validateObject reports whether it is still connected.
 */
package com.evtenia.dpa.email;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.util.SSLProtocolSocketFactory;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.projects.context.SSLKeyStoreContext;
import com.evtenia.security.context.SecurityContext;

import java.security.KeyStore;
import java.util.Properties;
import java.util.UUID;

import javax.mail.Session;
import javax.mail.Transport;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used as a factory class for SMTP Transport object pool.
 * It also creates a JavaMail session for getting a transport object. The
 * session object is reused through out this object's life-time.
 *
 */
public class TransportFactory extends BasePoolableObjectFactory<Object> {

	private static final Logger LOGGER = LoggerFactory.getLogger(TransportFactory.class);
	private static final String SSL_CONTEXT_PROTOCOL = "TLS";
	private Session session = null;

	/**
	 * Default constructor. Create SMTP Transport objects for processing mail.
	 * Initialized a factory to maked SMTP pooled transport objects.
	 */
	public TransportFactory() {
		super();
		// The session, with its SSL, auth and timeout properties, is fixed at construction; later
		// settings changes reach only the connect arguments in makeObject.
		this.session = this.createSession();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.info("SMTP Transport Factory initialized");
		}
	}

	private Session createSession() {
		final boolean isDebugEnabled = LOGGER.isDebugEnabled();
		if (isDebugEnabled) {
			LOGGER.debug("Creating mail session");
		}
		final DPASettings props = DPASettings.getCurrentSettings();
		String host = props.getSmtpHost();
		int port = props.getSmtpPort();
		String user = props.getSmtpUser();
		Properties sessionProps = new Properties();
		String protocol = "smtp";

		// Set up the mail properties
		final String smtpTimeout = props.getSmtpTimeout();
		String sslContextProtocol = props.getSmtpSSLContextProtocol();
		String enabledSSLProtocols = props.getSmtpEnabledSSLProtocols();

		boolean needEnableSslProtocols = false;
		ConnectionType ct = props.getSmtpConnectionType();
		if (isDebugEnabled) {
			LOGGER.debug("SMTP connection type is {}", ct.getLabel());
		}

		// NORMAL leaves the connection plain and EXPLICIT_SSL turns on STARTTLS under the smtp
		// prefix. IMPLICIT_SSL switches the prefix to smtps, so every property key built from
		// protocol after this point is written as mail.smtps.*.
		switch (ct) {
			case NORMAL: {
				break;
			}
			case EXPLICIT_SSL: {
				sessionProps.setProperty("mail." + protocol + ".starttls.enable", "true");
				needEnableSslProtocols = true;
				break;
			}
			case IMPLICIT_SSL: {
				protocol = "smtps";
				needEnableSslProtocols = true;

				break;
			}
			default: {
				break;
			}

		}

		if (needEnableSslProtocols) {
			try {
				// add SSL properties
				if (StringUtilities.isEmpty(sslContextProtocol)) {
					sslContextProtocol = SSL_CONTEXT_PROTOCOL;
				}
				// A random UUID serves as the project id both for fetching the trust store and for
				// the key store context built around it.
				final String projectId = UUID.randomUUID().toString();
				final KeyStore trustStore = CertificateKeyAPI.getTrustStore(projectId);
				final SSLKeyStoreContext ctx = new SSLKeyStoreContext(trustStore, projectId);
				final SSLProtocolSocketFactory sslFactory = new SSLProtocolSocketFactory(null, ctx, sslContextProtocol, 
						SecurityContext.getInstance().isAllowImplicitSSL());
				sessionProps.put("mail." + protocol + ".ssl.socketFactory", sslFactory);
				sessionProps.put("mail." + protocol + ".ssl.socketFactory.fallback", "false");
			} catch (Exception t) {
				// A failure here is only logged: the session is still built, without the custom
				// socket factory properties.
				LOGGER.error(t.getMessage(), t);
			}
			// The configured list is split by csvToStringArray and rejoined with single spaces,
			// the separator this JavaMail property expects, so two entries become for example
			// "TLSv1.2 TLSv1.3".
			if (StringUtilities.isNotEmpty(enabledSSLProtocols)) {
				String[] protocols = StringUtilities.csvToStringArray(enabledSSLProtocols);
				StringBuffer stringBuffer = new StringBuffer();
				for (int index = 0; index < protocols.length; index++) {
					if (index != 0) {
						stringBuffer.append(" ");
					}
					stringBuffer.append(protocols[index]);
				}
				sessionProps.put("mail." + protocol + ".ssl.protocols", stringBuffer.toString());
			}
		}

		// Set up additional mail properties
		sessionProps.setProperty("mail.transport.protocol", protocol);
		sessionProps.setProperty("mail." + protocol + ".host", host);
		sessionProps.setProperty("mail." + protocol + ".port", String.valueOf(port));

		// Authentication is requested only when an SMTP user is configured, in line with
		// makeObject, which passes a null user when it is empty.
		if (!StringUtilities.isEmpty(user)) {
			sessionProps.setProperty("mail." + protocol + ".auth", "true");
		}

		// with "mail.smtp.userset" spec, we force the Transport object not to read
		// from the system properties. Hence no effect from the default system SMTP
		// properties.
		sessionProps.setProperty("mail.smtp.userset", "true");

		// mail.debug will tell JavaMAIL to output debug messages while trying to send
		// it - use this for debugging only
		String debug = System.getProperty("mail.debug");
		if (!StringUtilities.isEmpty(debug)) {
			sessionProps.setProperty("mail.debug", debug);
		}

		// A timeout of "0" sets no timeout properties at all. Otherwise an empty value gives
		// 300000 ms (five minutes), and a value such as "30" gives 30000 ms for the read, write
		// and connect timeouts. A non-numeric value throws NumberFormatException out of the
		// constructor.
		if (!"0".equals(smtpTimeout)) {
			int milliSeconds = 5 * 60 * 1000; // default is 5 min.
			if (StringUtilities.isEmpty(smtpTimeout)) {
				milliSeconds = 5 * 60 * 1000;
			} else {
				milliSeconds = Integer.parseInt(smtpTimeout) * 1000;
			}
			sessionProps.setProperty("mail." + protocol + ".timeout", String.valueOf(milliSeconds));
			sessionProps.setProperty("mail." + protocol + ".writetimeout", String.valueOf(milliSeconds));
			sessionProps.setProperty("mail." + protocol + ".connectiontimeout", String.valueOf(milliSeconds));
		}

		return Session.getInstance(sessionProps);
	}

	@Override
	public Object makeObject() throws Exception {
		final boolean isDebugEnabled = LOGGER.isDebugEnabled();
		if (isDebugEnabled) {
			LOGGER.debug("Creating a new SMTP transport object");
		}

		final Transport transport = session.getTransport();
		final DPASettings props = DPASettings.getCurrentSettings();

		String host = props.getSmtpHost();
		int port = props.getSmtpPort();
		String user = props.getSmtpUser();
		String password = props.getSmtpPassword();

		// Empty credentials are passed to connect as null rather than as empty strings.
		if (StringUtilities.isEmpty(user)) {
			user = null;
		}

		if (StringUtilities.isEmpty(password)) {
			password = null;
		}

		transport.connect(host, port, user, password);

		if (isDebugEnabled) {
			LOGGER.debug("Created a new SMTP transport object");
		}

		return transport;
	}

	/**
	 * Tolerates a null object and swallows any error from close, so the pool can still finish
	 * destroying a transport that is already closed or broken.
	 */
	@Override
	public void destroyObject(Object obj) throws Exception {
		final boolean isDebugEnabled = LOGGER.isDebugEnabled();

		Transport transport = (Transport) obj;
		if (transport != null) {
			if (isDebugEnabled) {
				LOGGER.debug("Closing SMTP Transport object");
			}
			try {
				transport.close();
			} catch (Exception t) {
				// We don't care when transport.close() is being called twice
			}

			if (isDebugEnabled) {
				LOGGER.debug("Closed SMTP Transport object");
			}
		}
		super.destroyObject(obj);
		if (isDebugEnabled) {
			LOGGER.debug("SMTP Transport object destroyed");
		}
	}

	/**
	 * Reports only whether the transport is still connected. TransportPool enables testing on
	 * borrow, so the pool does not hand out a transport that fails this check.
	 */
	@Override
	public boolean validateObject(Object obj) {
		Transport transport = (Transport) obj;
		return transport.isConnected();
	}
}
