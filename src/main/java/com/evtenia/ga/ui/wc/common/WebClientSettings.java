package com.evtenia.ga.ui.wc.common;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.RegistrationRuleVO;
import com.evtenia.dpa.ghttps.WebClientWhenFileExists;
import com.evtenia.dpa.j2ee.forms.RegistrationFilter;
import com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings the web client pages and services read, gathered from the HTTPS service settings
 * (its "ghttps.client." settings among them) and the self-registration settings. They are read
 * once and held until loadSettings() is called again, which the cache refresh does whenever the
 * HTTPS or self-registration settings change.
 */
public class WebClientSettings
{
	/** Where the web client finds the files of custom brands (see GHTTPSSettings.WEB_CLIENT_CUSTOM_FOLDER). */
	private static final String CUSTOM_PATH = "/custom/";
	private static final String DEFAULT_HELP_LINK = "/webclient/help/index.html";

	/**
	 * Created lazily by the first getInstance, under the class lock. Later loadSettings calls
	 * refresh this same object in place rather than replacing it.
	 */
	private static WebClientSettings instance = null;

	/**
	 * These defaults last only until the first loadSettings, which getInstance always runs before
	 * handing out the instance.
	 */
	private boolean enhancedClientEnabled = true;
	private boolean forgotPasswordEnabled = true;
	private boolean displayPoweredBy = true;
	private WebClientWhenFileExists defaultWfeAction = WebClientWhenFileExists.OVERWRITE;
	private int maxAppletConnections = 0;
	private boolean displayHelpLink = true;
	private String helpLink = null;
	private boolean allowSavingBrowserCredentials = true;
	private boolean selfRegistration = false;
	private boolean selfRegistrationLink = false;
	private int registrationEmailVerificationGracePeriod = 0;
	private RegistrationFilter registrationFilter = new RegistrationFilter(new ArrayList<RegistrationRuleVO>(0));

	private WebClientSettings()
	{
	}

	public static synchronized WebClientSettings getInstance()
	{
		if (instance == null)
		{
			instance = new WebClientSettings();
			instance.loadSettings();
		}
		return instance;
	}

	/**
	 * Reads the settings again.
	 */
	public synchronized void loadSettings()
	{
		GHTTPSSettings ghttps = GHTTPSSettings.getCurrentSettings();
		maxAppletConnections = ghttps.getMaxAppletConnections();
		displayHelpLink = ghttps.isDisplayHelpLink();
		// The default help is used when it is chosen or no link is set. Otherwise an http(s)
		// address is kept as it is and anything else names a file of the custom folder, e.g.
		// "help.html" becomes "/custom/help.html".
		helpLink = ghttps.isUseDefaultHelp() || StringUtilities.isEmpty(ghttps.getHelpLink()) ? DEFAULT_HELP_LINK : getCustomLinkFromFileOrURL(ghttps.getHelpLink());
		allowSavingBrowserCredentials = ghttps.isAllowSavingBrowserCredentials();
		enhancedClientEnabled = ghttps.isEnhancedClientEnabled();
		forgotPasswordEnabled = ghttps.isForgotPasswordEnabled();
		displayPoweredBy = ghttps.isDisplayPoweredBy();
		defaultWfeAction = ghttps.getDefaultWfeAction();

		SelfRegistrationSettings registration = SelfRegistrationSettings.getInstance();
		selfRegistration = registration.isSelfRegistration();
		selfRegistrationLink = registration.isSelfRegistrationLink();
		registrationEmailVerificationGracePeriod = registration.getRegistrationEmailVerificationGracePeriod();
		List<RegistrationRuleVO> rules = registration.getRegistrationRules();
		// A null rule list becomes an empty one, so the filter is always built from a list.
		registrationFilter = new RegistrationFilter(rules == null ? new ArrayList<RegistrationRuleVO>(0) : rules);
	}

	public boolean isEnhancedClientEnabled()
	{
		return enhancedClientEnabled;
	}

	public boolean isForgotPasswordEnabled()
	{
		return forgotPasswordEnabled;
	}

	public boolean isDisplayPoweredBy()
	{
		return displayPoweredBy;
	}

	/**
	 * What an upload does with a file that already exists, unless the user chose otherwise.
	 */
	public WebClientWhenFileExists getDefaultWfeAction()
	{
		return defaultWfeAction;
	}

	public int getMaxAppletConnections()
	{
		return maxAppletConnections;
	}

	public boolean isDisplayHelpLink()
	{
		return displayHelpLink;
	}

	/**
	 * The configured help link, or the web client's own help.
	 */
	public String getHelpLink()
	{
		return helpLink;
	}

	public boolean isAllowSavingBrowserCredentials()
	{
		return allowSavingBrowserCredentials;
	}

	public boolean isSelfRegistration()
	{
		return selfRegistration;
	}

	/**
	 * Returns the same flag as isSelfRegistration().
	 */
	public boolean isSelfRegistrationEnabled()
	{
		return selfRegistration;
	}

	/**
	 * The registration link shows on the login page only while self-registration is on.
	 */
	public boolean isSelfRegistrationLinkEnabled()
	{
		return selfRegistration && selfRegistrationLink;
	}

	public int getRegistrationEmailVerificationGracePeriod()
	{
		return registrationEmailVerificationGracePeriod;
	}

	public RegistrationFilter getRegistrationFilter()
	{
		return registrationFilter;
	}

	/**
	 * The address of a file of the web client custom folder (a brand's logo or background); null
	 * when no file is named.
	 */
	public String getCustomLinkFromFile(String fileName)
	{
		if (StringUtilities.isEmpty(fileName))
			return null;
		try
		{
			// URLEncoder encodes for forms and turns spaces into '+', but in a path '+' stays a
			// plus, so it is replaced with %20. E.g. " my logo.png" becomes
			// "/custom/my%20logo.png". A real '+' in the name was already encoded as %2B, so the
			// replace does not touch it.
			return CUSTOM_PATH + URLEncoder.encode(fileName.trim(), StandardCharsets.UTF_8.name()).replace("+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform supports UTF-8, so this branch is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * An http or https address as it is; anything else is a file of the custom folder.
	 */
	public String getCustomLinkFromFileOrURL(String value)
	{
		if (value != null && (value.startsWith("http://") || value.startsWith("https://")))
			return value;
		return getCustomLinkFromFile(value);
	}
}
