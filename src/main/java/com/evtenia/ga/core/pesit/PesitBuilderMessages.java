/*
 * Supplies validation error texts for server, listener, SSL and connection settings. Each text is
 * read by key from one resource bundle in the JVM default locale. A missing key raises
 * MissingResourceException from getString.
 */
package com.evtenia.ga.core.pesit;

import com.ibm.icu.text.MessageFormat;

import java.util.ResourceBundle;

public class PesitBuilderMessages {	
	public static String getServerActionsRequiredError() {		
		return getBundleString("server.actions.required");
	}
	
	public static String getServerLoggerRequiredError() {		
		return getBundleString("server.logger.required");
	}	
	
	public static String getListenerNameRequiredError() {		
		return getBundleString("listener.name.required");
	}
	
	/**
	 * The only message with a placeholder: ICU MessageFormat replaces a {0} in the bundle text
	 * with servicename.
	 */
	public static String getListenerPortRequired(String servicename) {
		String msg = getBundleString("listener.port.required");		
		return MessageFormat.format(msg, new Object[] { servicename });		
	}

	public static String getSslEnabledRequiredError() {		
		return getBundleString("ssl.enabled.required");
	}
	
	public static String getSslKeyStoreRequiredError() {		
		return getBundleString("ssl.keyStore.required");
	}
	
	public static String getSslKeyStorePasswordRequiredError() {		
		return getBundleString("ssl.keyStore.password.required");
	}
	
	public static String getSslKeyStoreTypeRequiredError() {		
		return getBundleString("ssl.keyStore.type.required");
	}
	
	public static String getSslKeyStoreAliasRequiredError() {		
		return getBundleString("ssl.keyStore.alias.required");
	}
	
	public static String getSslTrustStoreRequiredError() {		
		return getBundleString("ssl.trustStore.required");
	}
	
	public static String getSslTrustStorePasswordRequiredError() {		
		return getBundleString("ssl.trustStore.password.required");
	}
	
	public static String getSslTrustStoreTypeRequiredError() {		
		return getBundleString("ssl.trustStore.type.required");
	}
	
	public static String getConnectionSessionIdRequiredError() {		
		return getBundleString("connection.sessionId.required");
	}
	
	public static String getConnectionChannelRequiredError() {		
		return getBundleString("connection.channel.required");
	}
	
	/**
	 * Public, so callers can fetch any key without a named getter. The bundle is requested on
	 * every call, but ResourceBundle caches loaded bundles, so repeated lookups do not reload it.
	 */
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.core.pesit.PesitBuilderMessages").getString(key);
	}

}
