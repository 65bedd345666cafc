package com.evtenia.security.context;

import com.evtenia.security.crl.CRLListRefreshWorker;
import com.evtenia.security.data.GlobalSecuritySettingsVO;

import java.util.Locale;

/**
 * Holds the global security settings that the certificate checks of the security library follow.
 * The application registers its configuration at start; until then the defaults apply (English
 * system log, no implicit trust, no optional certificate checks).
 */
public class SecurityContext {

	private static final SecurityContext INSTANCE = new SecurityContext();

	/**
	 * Null until setConfiguration; meanwhile the getters fall back to the defaults.
	 */
	private SecurityContextConfiguration configuration = null;
	private GlobalSecuritySettingsVO settings = new GlobalSecuritySettingsVO();

	private SecurityContext() {
	}

	public static SecurityContext getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers the application's configuration and loads the global security settings from it.
	 */
	public synchronized void setConfiguration(SecurityContextConfiguration configuration) {
		this.configuration = configuration;
		refresh();
	}

	/**
	 * Reloads the global security settings from the registered configuration and starts, restarts
	 * or stops the revocation list refresh to match them.
	 */
	public synchronized void refresh() {
		// Without a configuration, the current settings stay, but the revocation list worker is
		// still brought in line with them.
		if (configuration != null) {
			GlobalSecuritySettingsVO loaded = configuration.getGlobalSecuritySettings();
			// A null from the configuration resets to the defaults, so settings itself is never
			// null.
			settings = loaded == null ? new GlobalSecuritySettingsVO() : loaded;
		}
		// Runs under this object's lock, so two refreshes cannot start and stop the worker out of
		// order.
		if (settings.isAnyCRLCheckEnabled()) {
			CRLListRefreshWorker.getInstance().start(settings.getCRLSettings());
		} else {
			CRLListRefreshWorker.getInstance().stop();
		}
	}

	public synchronized GlobalSecuritySettingsVO getGlobalSecuritySettings() {
		return settings;
	}

	public synchronized Locale getSystemLogLocale() {
		return configuration == null ? Locale.ENGLISH : configuration.getSystemLogLocale();
	}

	/**
	 * @return true if the settings allow a connection to trust every certificate when it asks to
	 */
	public synchronized boolean isAllowImplicitSSL() {
		return settings.isCertificateAllowAllImplicitTrust();
	}

	public synchronized boolean isCRLCheckingEnabled() {
		return settings.isAnyCRLCheckEnabled();
	}
}
