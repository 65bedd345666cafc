package com.evtenia.ga.core.services.ghttps;

import com.evtenia.commons.FileExtensionFilter;
import com.evtenia.commons.Filter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.ghttps.WebClientWhenFileExists;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.as.NoAS2RecipientFoundException;
import com.evtenia.ga.core.expressions.ExpressionEvaluator;
import com.evtenia.ga.core.services.ServiceSettings;
import com.evtenia.ga.core.wcbrand.BrandMapStore;
import com.evtenia.ga.core.wcbrand.WebClientBrandAPI;
import com.evtenia.ga.data.db.as2.AS2RecipientDAO;
import com.evtenia.ga.data.db.as2.AS2RecipientVO;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithmFormat;
import com.evtenia.ga.ui.core.ContentSecurityPolicyType;
import com.evtenia.ga.ui.core.EmbeddingPermission;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide settings of the HTTPS service, held as a lazily loaded singleton: sessions and
 * security headers, the web client (help link, sign-in page links, quick downloads and uploads,
 * upload and download limits, what an upload does with a file that exists), the file extensions
 * that HTTPS and AS2 uploads accept, download-as-zip, and the AS2 and AS4 receivers with the AS2
 * recipients. Stored under the "ghttps." keys; the AS2 recipients have their own table.
 */
public class GHTTPSSettings implements ServiceSettings, Cloneable {

	private static final long serialVersionUID = 3028914476517305170L;

	private static final Logger LOGGER = LoggerFactory.getLogger(GHTTPSSettings.class);

	/** The folder that holds the files (logos, style sheets) of custom web client brands: the one the logo file policy allows. */
	public static final File WEB_CLIENT_CUSTOM_FOLDER = new File(SystemInfo.GOANYWHERE_HOME,
			"ghttpsroot" + File.separator + "custom");

	private static final String PREFIX = "ghttps.";
	private static final String AUTOSTARTUP = PREFIX + "autoStartup";
	private static final String SESSIONTIMEOUT = PREFIX + "sessionTimeout";
	private static final String ALLOWSESSIONIDINURL = PREFIX + "allowSessionIdInURL";
	private static final String ALLOWSAVINGBROWSERCREDENTIALS = PREFIX + "allowSavingBrowserCredentials";
	private static final String ALLOWWEBCLIENTEMBEDDEDINIFRAME = PREFIX + "allowWebClientEmbeddedInIFrame";
	private static final String HSTSINCLUDEHEADER = PREFIX + "hsts.includeHeader";
	private static final String HSTSMAXAGE = PREFIX + "hsts.maxAge";
	private static final String HSTSINCLUDESUBDOMAINS = PREFIX + "hsts.includeSubdomains";
	private static final String HSTSINCLUDEPRELOAD = PREFIX + "hsts.includePreload";
	private static final String CONTENTSECURITYPOLICYVALUE = PREFIX + "csp.value";
	private static final String CLIENTENABLED = PREFIX + "client.enabled";
	private static final String HELPLINK = PREFIX + "client.helpLink";
	private static final String DISPLAYHELPLINK = PREFIX + "client.displayHelpLink";
	private static final String USEDEFAULTHELP = PREFIX + "client.useDefaultHelp";
	private static final String MAXAPPLETCONNECTIONS = PREFIX + "client.maxAppletConnections";
	private static final String QUICKDOWNLOADSENABLED = PREFIX + "client.quickDownloads.enabled";
	private static final String ALLOWBASICAUTHQUICKDOWNLOADS = PREFIX + "client.quickDownloads.basicAuth";
	private static final String ALLOWINTERACTIVEUIQUICKDOWNLOADS = PREFIX + "client.quickDownloads.interactiveUI";
	private static final String QUICKUPLOADSENABLED = PREFIX + "client.quickUploads.enabled";
	private static final String USESITEURLFORAPPLET = PREFIX + "client.useSiteUrlForApplet";
	private static final String ALLOWWFEUSERCONFIGURATION = PREFIX + "client.allowWfeUserConfiguration";
	private static final String RESTRICTUPLOADSTOINBOUND = PREFIX + "client.restrictUploadsToInbound";
	private static final String MAXUPLOADFILESIZE = PREFIX + "client.maxUploadFileSize";
	private static final String MAXDOWNLOADFILECOUNT = PREFIX + "client.maxDownloadFileCount";
	private static final String ENHANCEDCLIENT = PREFIX + "client.enhancedClient";
	private static final String FORGOTPASSWORD = PREFIX + "client.forgotPassword";
	private static final String DISPLAYPOWEREDBY = PREFIX + "client.displayPoweredBy";
	private static final String DEFAULTWFE = PREFIX + "client.defaultWfe";
	private static final String DOWNLOADZIPENABLED = PREFIX + "downloadZip.enabled";
	private static final String DOWNLOADZIPFILENAMEPATTERN = PREFIX + "downloadZip.fileNamePattern";
	private static final String ASCIIFILEPATTERNSSETTING = PREFIX + "asciiFilePatterns";
	private static final String AS2ENABLED = PREFIX + "as2.enabled";
	private static final String AS2ALLOWFILESWITHNONAME = PREFIX + "as2.allowFilesWithNoName";
	private static final String AS2MAXUPLOADSIZE = PREFIX + "as2.maxUploadSize";
	private static final String AS4ENABLED = PREFIX + "as4.enabled";
	private static final String CONTENT_SECURITY_POLICY_TYPE = PREFIX + "csp.type";
	private static final String ALLOW_SECURE_FORMS_EMBEDDING = PREFIX + "secureForms.embedding";
	private static final String FILE_EXTENSIONS = PREFIX + "fileExtensions";
	private static final String EXTENSION_FILTER = PREFIX + "extensionFilter.";
	private static final String AS2_FILE_EXTENSIONS = PREFIX + "as2.fileExtensions";
	private static final String AS2_EXTENSION_FILTER = PREFIX + "as2.extensionFilter.";

	private static GHTTPSSettings instance = null;

	private boolean autoStartup = true;
	private int sessionTimeout = 1800;
	private boolean allowSessionIdInURL = false;
	private boolean allowSavingBrowserCredentials = true;
	private boolean allowWebClientEmbeddedInIFrame = false;
	private boolean hstsIncludeHeader = false;
	private long hstsMaxAge = 31536000L;
	private boolean hstsIncludeSubdomains = false;
	private boolean hstsIncludePreload = false;
	private String contentSecurityPolicyValue = "";
	private boolean clientEnabled = true;
	private String helpLink = "";
	private boolean displayHelpLink = true;
	private boolean useDefaultHelp = true;
	private int maxAppletConnections = 5;
	private boolean quickDownloadsEnabled = false;
	private boolean allowBasicAuthQuickDownloads = false;
	private boolean allowInteractiveUIQuickDownloads = false;
	private boolean quickUploadsEnabled = false;
	private boolean useSiteUrlForApplet = false;
	private boolean allowWfeUserConfiguration = true;
	private boolean restrictUploadsToInbound = false;
	private int maxUploadFileSize = 0;
	private int maxDownloadFileCount = 0;
	private boolean enhancedClientEnabled = true;
	private boolean forgotPasswordEnabled = true;
	private boolean displayPoweredBy = true;
	private WebClientWhenFileExists defaultWfeAction = WebClientWhenFileExists.OVERWRITE;
	private boolean downloadZipEnabled = true;
	private String downloadZipFileNamePattern = "download_${yyyyMMddHHmmss}.zip";
	private String asciiFilePatternsSetting = "";
	private boolean as2Enabled = false;
	private boolean as2AllowFilesWithNoName = true;
	private long as2MaxUploadSize = 0L;
	private boolean as4Enabled = false;
	private ContentSecurityPolicyType contentSecurityPolicyType = ContentSecurityPolicyType.DEFAULT;
	private EmbeddingPermission allowSecureFormsEmbedding = EmbeddingPermission.NO_WEBSITE;
	private String fileExtensionsSetting = "";
	private FileExtensionFilter ghttpsFileExtensionFilter = null;
	private String as2FileExtensionsSetting = "";
	private FileExtensionFilter as2FileExtensionFilter = null;
	private List<AS2RecipientVO> as2Recipients = new ArrayList<AS2RecipientVO>();
	private transient BrandMapStore brands = null;

	private GHTTPSSettings() {
	}

	/**
	 * A load failure is logged; callers still get an instance, holding the defaults.
	 */
	public static synchronized GHTTPSSettings getCurrentSettings() {
		if (instance == null) {
			instance = new GHTTPSSettings();
			instance.refresh();
		}
		return instance;
	}

	private void setDefaults() {
		autoStartup = true;
		sessionTimeout = 1800;
		allowSessionIdInURL = false;
		allowSavingBrowserCredentials = true;
		allowWebClientEmbeddedInIFrame = false;
		hstsIncludeHeader = false;
		hstsMaxAge = 31536000L;
		hstsIncludeSubdomains = false;
		hstsIncludePreload = false;
		contentSecurityPolicyValue = "";
		clientEnabled = true;
		helpLink = "";
		displayHelpLink = true;
		useDefaultHelp = true;
		maxAppletConnections = 5;
		quickDownloadsEnabled = false;
		allowBasicAuthQuickDownloads = false;
		allowInteractiveUIQuickDownloads = false;
		quickUploadsEnabled = false;
		useSiteUrlForApplet = false;
		allowWfeUserConfiguration = true;
		restrictUploadsToInbound = false;
		maxUploadFileSize = 0;
		maxDownloadFileCount = 0;
		enhancedClientEnabled = true;
		forgotPasswordEnabled = true;
		displayPoweredBy = true;
		defaultWfeAction = WebClientWhenFileExists.OVERWRITE;
		downloadZipEnabled = true;
		downloadZipFileNamePattern = "download_${yyyyMMddHHmmss}.zip";
		asciiFilePatternsSetting = "";
		as2Enabled = false;
		as2AllowFilesWithNoName = true;
		as2MaxUploadSize = 0L;
		as4Enabled = false;
		contentSecurityPolicyType = ContentSecurityPolicyType.DEFAULT;
		allowSecureFormsEmbedding = EmbeddingPermission.NO_WEBSITE;
		fileExtensionsSetting = "";
		ghttpsFileExtensionFilter = new FileExtensionFilter("N", fileExtensionsSetting, true, true, true);
		as2FileExtensionsSetting = "";
		as2FileExtensionFilter = new FileExtensionFilter("N", as2FileExtensionsSetting, true, true, true);
		as2Recipients = new ArrayList<AS2RecipientVO>();
		brands = null;
	}

	/**
	 * Reloads from the store; missing or unreadable values keep their defaults. A failure is
	 * logged.
	 */
	public synchronized void refresh() {
		GHTTPSSettings loaded = new GHTTPSSettings();
		loaded.load();
		autoStartup = loaded.autoStartup;
		sessionTimeout = loaded.sessionTimeout;
		allowSessionIdInURL = loaded.allowSessionIdInURL;
		allowSavingBrowserCredentials = loaded.allowSavingBrowserCredentials;
		allowWebClientEmbeddedInIFrame = loaded.allowWebClientEmbeddedInIFrame;
		hstsIncludeHeader = loaded.hstsIncludeHeader;
		hstsMaxAge = loaded.hstsMaxAge;
		hstsIncludeSubdomains = loaded.hstsIncludeSubdomains;
		hstsIncludePreload = loaded.hstsIncludePreload;
		contentSecurityPolicyValue = loaded.contentSecurityPolicyValue;
		clientEnabled = loaded.clientEnabled;
		helpLink = loaded.helpLink;
		displayHelpLink = loaded.displayHelpLink;
		useDefaultHelp = loaded.useDefaultHelp;
		maxAppletConnections = loaded.maxAppletConnections;
		quickDownloadsEnabled = loaded.quickDownloadsEnabled;
		allowBasicAuthQuickDownloads = loaded.allowBasicAuthQuickDownloads;
		allowInteractiveUIQuickDownloads = loaded.allowInteractiveUIQuickDownloads;
		quickUploadsEnabled = loaded.quickUploadsEnabled;
		useSiteUrlForApplet = loaded.useSiteUrlForApplet;
		allowWfeUserConfiguration = loaded.allowWfeUserConfiguration;
		restrictUploadsToInbound = loaded.restrictUploadsToInbound;
		maxUploadFileSize = loaded.maxUploadFileSize;
		maxDownloadFileCount = loaded.maxDownloadFileCount;
		enhancedClientEnabled = loaded.enhancedClientEnabled;
		forgotPasswordEnabled = loaded.forgotPasswordEnabled;
		displayPoweredBy = loaded.displayPoweredBy;
		defaultWfeAction = loaded.defaultWfeAction;
		downloadZipEnabled = loaded.downloadZipEnabled;
		downloadZipFileNamePattern = loaded.downloadZipFileNamePattern;
		asciiFilePatternsSetting = loaded.asciiFilePatternsSetting;
		as2Enabled = loaded.as2Enabled;
		as2AllowFilesWithNoName = loaded.as2AllowFilesWithNoName;
		as2MaxUploadSize = loaded.as2MaxUploadSize;
		as4Enabled = loaded.as4Enabled;
		contentSecurityPolicyType = loaded.contentSecurityPolicyType;
		allowSecureFormsEmbedding = loaded.allowSecureFormsEmbedding;
		fileExtensionsSetting = loaded.fileExtensionsSetting;
		ghttpsFileExtensionFilter = loaded.ghttpsFileExtensionFilter;
		as2FileExtensionsSetting = loaded.as2FileExtensionsSetting;
		as2FileExtensionFilter = loaded.as2FileExtensionFilter;
		as2Recipients = loaded.as2Recipients;
		brands = null;
	}

	private void load() {
		setDefaults();
		Connection connection = null;
		try {
			Map<String, String> map = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO()
					.getSettingsAsMap(PREFIX + "%");
		autoStartup = getBoolean(map, AUTOSTARTUP, autoStartup);
		sessionTimeout = getInt(map, SESSIONTIMEOUT, sessionTimeout);
		allowSessionIdInURL = getBoolean(map, ALLOWSESSIONIDINURL, allowSessionIdInURL);
		allowSavingBrowserCredentials = getBoolean(map, ALLOWSAVINGBROWSERCREDENTIALS, allowSavingBrowserCredentials);
		allowWebClientEmbeddedInIFrame = getBoolean(map, ALLOWWEBCLIENTEMBEDDEDINIFRAME, allowWebClientEmbeddedInIFrame);
		hstsIncludeHeader = getBoolean(map, HSTSINCLUDEHEADER, hstsIncludeHeader);
		hstsMaxAge = getLong(map, HSTSMAXAGE, hstsMaxAge);
		hstsIncludeSubdomains = getBoolean(map, HSTSINCLUDESUBDOMAINS, hstsIncludeSubdomains);
		hstsIncludePreload = getBoolean(map, HSTSINCLUDEPRELOAD, hstsIncludePreload);
		contentSecurityPolicyValue = getString(map, CONTENTSECURITYPOLICYVALUE, contentSecurityPolicyValue);
		clientEnabled = getBoolean(map, CLIENTENABLED, clientEnabled);
		helpLink = getString(map, HELPLINK, helpLink);
		displayHelpLink = getBoolean(map, DISPLAYHELPLINK, displayHelpLink);
		useDefaultHelp = getBoolean(map, USEDEFAULTHELP, useDefaultHelp);
		maxAppletConnections = getInt(map, MAXAPPLETCONNECTIONS, maxAppletConnections);
		quickDownloadsEnabled = getBoolean(map, QUICKDOWNLOADSENABLED, quickDownloadsEnabled);
		allowBasicAuthQuickDownloads = getBoolean(map, ALLOWBASICAUTHQUICKDOWNLOADS, allowBasicAuthQuickDownloads);
		allowInteractiveUIQuickDownloads = getBoolean(map, ALLOWINTERACTIVEUIQUICKDOWNLOADS, allowInteractiveUIQuickDownloads);
		quickUploadsEnabled = getBoolean(map, QUICKUPLOADSENABLED, quickUploadsEnabled);
		useSiteUrlForApplet = getBoolean(map, USESITEURLFORAPPLET, useSiteUrlForApplet);
		allowWfeUserConfiguration = getBoolean(map, ALLOWWFEUSERCONFIGURATION, allowWfeUserConfiguration);
		restrictUploadsToInbound = getBoolean(map, RESTRICTUPLOADSTOINBOUND, restrictUploadsToInbound);
		maxUploadFileSize = getInt(map, MAXUPLOADFILESIZE, maxUploadFileSize);
		maxDownloadFileCount = getInt(map, MAXDOWNLOADFILECOUNT, maxDownloadFileCount);
		enhancedClientEnabled = getBoolean(map, ENHANCEDCLIENT, enhancedClientEnabled);
		forgotPasswordEnabled = getBoolean(map, FORGOTPASSWORD, forgotPasswordEnabled);
		displayPoweredBy = getBoolean(map, DISPLAYPOWEREDBY, displayPoweredBy);
		downloadZipEnabled = getBoolean(map, DOWNLOADZIPENABLED, downloadZipEnabled);
		downloadZipFileNamePattern = getString(map, DOWNLOADZIPFILENAMEPATTERN, downloadZipFileNamePattern);
		asciiFilePatternsSetting = getString(map, ASCIIFILEPATTERNSSETTING, asciiFilePatternsSetting);
		as2Enabled = getBoolean(map, AS2ENABLED, as2Enabled);
		as2AllowFilesWithNoName = getBoolean(map, AS2ALLOWFILESWITHNONAME, as2AllowFilesWithNoName);
		as2MaxUploadSize = getLong(map, AS2MAXUPLOADSIZE, as2MaxUploadSize);
		as4Enabled = getBoolean(map, AS4ENABLED, as4Enabled);
			String value = map.get(CONTENT_SECURITY_POLICY_TYPE);
			if (!StringUtilities.isEmpty(value))
				contentSecurityPolicyType = ContentSecurityPolicyType.parse(value);
			value = map.get(DEFAULTWFE);
			for (WebClientWhenFileExists wfe : WebClientWhenFileExists.values()) {
				if (value != null && wfe.name().equalsIgnoreCase(value.trim()))
					defaultWfeAction = wfe;
			}
			value = map.get(ALLOW_SECURE_FORMS_EMBEDDING);
			if (!StringUtilities.isEmpty(value))
				allowSecureFormsEmbedding = EmbeddingPermission.parse(value);
			fileExtensionsSetting = getString(map, FILE_EXTENSIONS, fileExtensionsSetting);
			ghttpsFileExtensionFilter = loadFilter(map, EXTENSION_FILTER, fileExtensionsSetting, ghttpsFileExtensionFilter);
			as2FileExtensionsSetting = getString(map, AS2_FILE_EXTENSIONS, as2FileExtensionsSetting);
			as2FileExtensionFilter = loadFilter(map, AS2_EXTENSION_FILTER, as2FileExtensionsSetting, as2FileExtensionFilter);
			connection = RDBMSDataSource.getConnection();
			as2Recipients = AS2RecipientDAO.getRecipients(connection);
		} catch (DAOException | IllegalArgumentException e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	private static FileExtensionFilter loadFilter(Map<String, String> map, String prefix, String extensions,
			FileExtensionFilter defaults) {
		return new FileExtensionFilter(getString(map, prefix + "type", defaults.getExtensionFilterType()), extensions,
				getBoolean(map, prefix + "caseSensitive", defaults.isCaseSensitive()),
				getBoolean(map, prefix + "allowFilesWithExtension", defaults.isAllowFilesWithExtension()),
				getBoolean(map, prefix + "allowFilesWithNoExtension", defaults.isAllowFilesWithNoExtension()));
	}

	private static void saveFilter(List<SettingVO> list, String prefix, FileExtensionFilter filter) {
		list.add(new SettingVO(prefix + "type", filter.getExtensionFilterType()));
		list.add(new SettingVO(prefix + "caseSensitive", String.valueOf(filter.isCaseSensitive())));
		list.add(new SettingVO(prefix + "allowFilesWithExtension", String.valueOf(filter.isAllowFilesWithExtension())));
		list.add(new SettingVO(prefix + "allowFilesWithNoExtension", String.valueOf(filter.isAllowFilesWithNoExtension())));
	}

	private static int getInt(Map<String, String> map, String key, int defaultValue) {
		String value = map.get(key);
		return StringUtilities.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
	}

	private static long getLong(Map<String, String> map, String key, long defaultValue) {
		String value = map.get(key);
		return StringUtilities.isEmpty(value) ? defaultValue : Long.parseLong(value.trim());
	}

	private static boolean getBoolean(Map<String, String> map, String key, boolean defaultValue) {
		String value = map.get(key);
		return StringUtilities.isEmpty(value) ? defaultValue : StringUtilities.parseBoolean(value);
	}

	private static String getString(Map<String, String> map, String key, String defaultValue) {
		String value = map.get(key);
		return (value == null) ? defaultValue : value;
	}

	/**
	 * Stores the settings and the AS2 recipients in one transaction, then asks every server to
	 * reload them.
	 */
	public synchronized void save() throws DAOException {
		List<SettingVO> list = new ArrayList<SettingVO>();
		list.add(new SettingVO(AUTOSTARTUP, String.valueOf(autoStartup)));
		list.add(new SettingVO(SESSIONTIMEOUT, String.valueOf(sessionTimeout)));
		list.add(new SettingVO(ALLOWSESSIONIDINURL, String.valueOf(allowSessionIdInURL)));
		list.add(new SettingVO(ALLOWSAVINGBROWSERCREDENTIALS, String.valueOf(allowSavingBrowserCredentials)));
		list.add(new SettingVO(ALLOWWEBCLIENTEMBEDDEDINIFRAME, String.valueOf(allowWebClientEmbeddedInIFrame)));
		list.add(new SettingVO(HSTSINCLUDEHEADER, String.valueOf(hstsIncludeHeader)));
		list.add(new SettingVO(HSTSMAXAGE, String.valueOf(hstsMaxAge)));
		list.add(new SettingVO(HSTSINCLUDESUBDOMAINS, String.valueOf(hstsIncludeSubdomains)));
		list.add(new SettingVO(HSTSINCLUDEPRELOAD, String.valueOf(hstsIncludePreload)));
		list.add(new SettingVO(CONTENTSECURITYPOLICYVALUE, String.valueOf(contentSecurityPolicyValue)));
		list.add(new SettingVO(CLIENTENABLED, String.valueOf(clientEnabled)));
		list.add(new SettingVO(HELPLINK, String.valueOf(helpLink)));
		list.add(new SettingVO(DISPLAYHELPLINK, String.valueOf(displayHelpLink)));
		list.add(new SettingVO(USEDEFAULTHELP, String.valueOf(useDefaultHelp)));
		list.add(new SettingVO(MAXAPPLETCONNECTIONS, String.valueOf(maxAppletConnections)));
		list.add(new SettingVO(QUICKDOWNLOADSENABLED, String.valueOf(quickDownloadsEnabled)));
		list.add(new SettingVO(ALLOWBASICAUTHQUICKDOWNLOADS, String.valueOf(allowBasicAuthQuickDownloads)));
		list.add(new SettingVO(ALLOWINTERACTIVEUIQUICKDOWNLOADS, String.valueOf(allowInteractiveUIQuickDownloads)));
		list.add(new SettingVO(QUICKUPLOADSENABLED, String.valueOf(quickUploadsEnabled)));
		list.add(new SettingVO(USESITEURLFORAPPLET, String.valueOf(useSiteUrlForApplet)));
		list.add(new SettingVO(ALLOWWFEUSERCONFIGURATION, String.valueOf(allowWfeUserConfiguration)));
		list.add(new SettingVO(RESTRICTUPLOADSTOINBOUND, String.valueOf(restrictUploadsToInbound)));
		list.add(new SettingVO(MAXUPLOADFILESIZE, String.valueOf(maxUploadFileSize)));
		list.add(new SettingVO(MAXDOWNLOADFILECOUNT, String.valueOf(maxDownloadFileCount)));
		list.add(new SettingVO(ENHANCEDCLIENT, String.valueOf(enhancedClientEnabled)));
		list.add(new SettingVO(FORGOTPASSWORD, String.valueOf(forgotPasswordEnabled)));
		list.add(new SettingVO(DISPLAYPOWEREDBY, String.valueOf(displayPoweredBy)));
		list.add(new SettingVO(DEFAULTWFE, defaultWfeAction.name()));
		list.add(new SettingVO(DOWNLOADZIPENABLED, String.valueOf(downloadZipEnabled)));
		list.add(new SettingVO(DOWNLOADZIPFILENAMEPATTERN, String.valueOf(downloadZipFileNamePattern)));
		list.add(new SettingVO(ASCIIFILEPATTERNSSETTING, String.valueOf(asciiFilePatternsSetting)));
		list.add(new SettingVO(AS2ENABLED, String.valueOf(as2Enabled)));
		list.add(new SettingVO(AS2ALLOWFILESWITHNONAME, String.valueOf(as2AllowFilesWithNoName)));
		list.add(new SettingVO(AS2MAXUPLOADSIZE, String.valueOf(as2MaxUploadSize)));
		list.add(new SettingVO(AS4ENABLED, String.valueOf(as4Enabled)));
		list.add(new SettingVO(CONTENT_SECURITY_POLICY_TYPE, contentSecurityPolicyType.getValue()));
		if (allowSecureFormsEmbedding != null)
			list.add(new SettingVO(ALLOW_SECURE_FORMS_EMBEDDING, allowSecureFormsEmbedding.getCode()));
		list.add(new SettingVO(FILE_EXTENSIONS, fileExtensionsSetting));
		saveFilter(list, EXTENSION_FILTER, ghttpsFileExtensionFilter);
		list.add(new SettingVO(AS2_FILE_EXTENSIONS, as2FileExtensionsSetting));
		saveFilter(list, AS2_EXTENSION_FILTER, as2FileExtensionFilter);
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection(false);
			DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(list);
			AS2RecipientDAO.deleteAllRecipients(connection);
			for (AS2RecipientVO recipient : as2Recipients) {
				AS2RecipientDAO.insert(connection, recipient);
			}
			RDBMSDataSource.commit(connection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		SystemWorkerDispatcher.refreshCache(CacheType.HTTPS_PREFERENCES);
	}

	/**
	 * A copy to edit; it is stored with save. The filters and the recipient list are copied.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		GHTTPSSettings copy = new GHTTPSSettings();
		copy.autoStartup = autoStartup;
		copy.sessionTimeout = sessionTimeout;
		copy.allowSessionIdInURL = allowSessionIdInURL;
		copy.allowSavingBrowserCredentials = allowSavingBrowserCredentials;
		copy.allowWebClientEmbeddedInIFrame = allowWebClientEmbeddedInIFrame;
		copy.hstsIncludeHeader = hstsIncludeHeader;
		copy.hstsMaxAge = hstsMaxAge;
		copy.hstsIncludeSubdomains = hstsIncludeSubdomains;
		copy.hstsIncludePreload = hstsIncludePreload;
		copy.contentSecurityPolicyValue = contentSecurityPolicyValue;
		copy.clientEnabled = clientEnabled;
		copy.helpLink = helpLink;
		copy.displayHelpLink = displayHelpLink;
		copy.useDefaultHelp = useDefaultHelp;
		copy.maxAppletConnections = maxAppletConnections;
		copy.quickDownloadsEnabled = quickDownloadsEnabled;
		copy.allowBasicAuthQuickDownloads = allowBasicAuthQuickDownloads;
		copy.allowInteractiveUIQuickDownloads = allowInteractiveUIQuickDownloads;
		copy.quickUploadsEnabled = quickUploadsEnabled;
		copy.useSiteUrlForApplet = useSiteUrlForApplet;
		copy.allowWfeUserConfiguration = allowWfeUserConfiguration;
		copy.restrictUploadsToInbound = restrictUploadsToInbound;
		copy.maxUploadFileSize = maxUploadFileSize;
		copy.maxDownloadFileCount = maxDownloadFileCount;
		copy.enhancedClientEnabled = enhancedClientEnabled;
		copy.forgotPasswordEnabled = forgotPasswordEnabled;
		copy.displayPoweredBy = displayPoweredBy;
		copy.defaultWfeAction = defaultWfeAction;
		copy.downloadZipEnabled = downloadZipEnabled;
		copy.downloadZipFileNamePattern = downloadZipFileNamePattern;
		copy.asciiFilePatternsSetting = asciiFilePatternsSetting;
		copy.as2Enabled = as2Enabled;
		copy.as2AllowFilesWithNoName = as2AllowFilesWithNoName;
		copy.as2MaxUploadSize = as2MaxUploadSize;
		copy.as4Enabled = as4Enabled;
		copy.contentSecurityPolicyType = contentSecurityPolicyType;
		copy.allowSecureFormsEmbedding = allowSecureFormsEmbedding;
		copy.fileExtensionsSetting = fileExtensionsSetting;
		copy.ghttpsFileExtensionFilter = ghttpsFileExtensionFilter.clone();
		copy.as2FileExtensionsSetting = as2FileExtensionsSetting;
		copy.as2FileExtensionFilter = as2FileExtensionFilter.clone();
		copy.as2Recipients = new ArrayList<AS2RecipientVO>(as2Recipients);
		return copy;
	}

	/**
	 * @param as2ToId the AS2-To identifier of a message (compared ignoring case)
	 * @throws NoAS2RecipientFoundException if no recipient has the identifier
	 */
	public AS2RecipientVO getAs2Recipient(String as2ToId) throws NoAS2RecipientFoundException {
		for (AS2RecipientVO recipient : as2Recipients) {
			if (recipient.getAs2ToId() != null && recipient.getAs2ToId().equalsIgnoreCase(as2ToId)) {
				return recipient;
			}
		}
		throw new NoAS2RecipientFoundException("No AS2 recipient is configured for AS2-To '" + as2ToId + "'");
	}

	/**
	 * @return a new recipient with the settings an AS2 recipient starts with: its keys in the key
	 *         vault, digest names of RFC 5751
	 */
	public AS2RecipientVO createDefaultAS2Recipient() {
		AS2RecipientVO recipient = new AS2RecipientVO();
		recipient.setDecryptionKeyLocation(KeyLocation.KEY_VAULT);
		recipient.setSignatureKeyLocation(KeyLocation.KEY_VAULT);
		recipient.setSignatureAlgFormat(SignatureAlgorithmFormat.rfc5751);
		return recipient;
	}

	public List<AS2RecipientVO> getAs2Recipients() {
		return as2Recipients;
	}

	/**
	 * @return the name of a zip download: the download zip file name pattern with its one
	 *         variable, a date-time format, replaced by the current time in that format
	 */
	public String getZipFileName() {
		String pattern = downloadZipFileNamePattern;
		Matcher matcher = ExpressionEvaluator.VARIABLE_PATTERN.matcher(pattern);
		if (!matcher.find()) {
			return pattern;
		}
		String format = pattern.substring(matcher.start() + 2, matcher.end() - 1);
		String date = new SimpleDateFormat(format).format(new Date());
		return pattern.substring(0, matcher.start()) + date + pattern.substring(matcher.end());
	}

	/**
	 * @return the largest file a web client user may upload, in bytes; 0 is no limit
	 */
	public long getMaxUploadFileSizeInBytes() {
		return maxUploadFileSize * 1024L * 1024L;
	}

	/**
	 * @return the web client brands, read once after each refresh; null when they can not be read
	 */
	public synchronized BrandMapStore getBrands() {
		if (brands == null) {
			try {
				brands = WebClientBrandAPI.getBrandsStore();
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return brands;
	}

	public ContentSecurityPolicyType getContentSecurityPolicyType() {
		return contentSecurityPolicyType;
	}

	public void setContentSecurityPolicyType(ContentSecurityPolicyType contentSecurityPolicyType) {
		this.contentSecurityPolicyType = contentSecurityPolicyType;
	}

	public EmbeddingPermission getAllowSecureFormsEmbedding() {
		return allowSecureFormsEmbedding;
	}

	public void setAllowSecureFormsEmbedding(EmbeddingPermission allowSecureFormsEmbedding) {
		this.allowSecureFormsEmbedding = allowSecureFormsEmbedding;
	}

	public String getFileExtensionsSetting() {
		return fileExtensionsSetting;
	}

	public void setFileExtensionsSetting(String fileExtensionsSetting) {
		this.fileExtensionsSetting = fileExtensionsSetting;
	}

	public Filter getGhttpsFileExtensionFilter() {
		return ghttpsFileExtensionFilter;
	}

	public String getAs2FileExtensionsSetting() {
		return as2FileExtensionsSetting;
	}

	public void setAs2FileExtensionsSetting(String as2FileExtensionsSetting) {
		this.as2FileExtensionsSetting = as2FileExtensionsSetting;
	}

	public Filter getAs2FileExtensionFilter() {
		return as2FileExtensionFilter;
	}

	public boolean getAutoStartup() {
		return autoStartup;
	}

	public void setAutoStartup(boolean autoStartup) {
		this.autoStartup = autoStartup;
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public boolean isAllowSessionIdInURL() {
		return allowSessionIdInURL;
	}

	public void setAllowSessionIdInURL(boolean allowSessionIdInURL) {
		this.allowSessionIdInURL = allowSessionIdInURL;
	}

	public boolean isAllowSavingBrowserCredentials() {
		return allowSavingBrowserCredentials;
	}

	public void setAllowSavingBrowserCredentials(boolean allowSavingBrowserCredentials) {
		this.allowSavingBrowserCredentials = allowSavingBrowserCredentials;
	}

	public boolean isAllowWebClientEmbeddedInIFrame() {
		return allowWebClientEmbeddedInIFrame;
	}

	public void setAllowWebClientEmbeddedInIFrame(boolean allowWebClientEmbeddedInIFrame) {
		this.allowWebClientEmbeddedInIFrame = allowWebClientEmbeddedInIFrame;
	}

	public boolean isHstsIncludeHeader() {
		return hstsIncludeHeader;
	}

	public void setHstsIncludeHeader(boolean hstsIncludeHeader) {
		this.hstsIncludeHeader = hstsIncludeHeader;
	}

	public long getHstsMaxAge() {
		return hstsMaxAge;
	}

	public void setHstsMaxAge(long hstsMaxAge) {
		this.hstsMaxAge = hstsMaxAge;
	}

	public boolean isHstsIncludeSubdomains() {
		return hstsIncludeSubdomains;
	}

	public void setHstsIncludeSubdomains(boolean hstsIncludeSubdomains) {
		this.hstsIncludeSubdomains = hstsIncludeSubdomains;
	}

	public boolean isHstsIncludePreload() {
		return hstsIncludePreload;
	}

	public void setHstsIncludePreload(boolean hstsIncludePreload) {
		this.hstsIncludePreload = hstsIncludePreload;
	}

	public String getContentSecurityPolicyValue() {
		return contentSecurityPolicyValue;
	}

	public void setContentSecurityPolicyValue(String contentSecurityPolicyValue) {
		this.contentSecurityPolicyValue = contentSecurityPolicyValue;
	}

	public boolean isClientEnabled() {
		return clientEnabled;
	}

	public void setClientEnabled(boolean clientEnabled) {
		this.clientEnabled = clientEnabled;
	}

	public String getHelpLink() {
		return helpLink;
	}

	public void setHelpLink(String helpLink) {
		this.helpLink = helpLink;
	}

	public boolean isDisplayHelpLink() {
		return displayHelpLink;
	}

	public void setDisplayHelpLink(boolean displayHelpLink) {
		this.displayHelpLink = displayHelpLink;
	}

	public boolean isUseDefaultHelp() {
		return useDefaultHelp;
	}

	public void setUseDefaultHelp(boolean useDefaultHelp) {
		this.useDefaultHelp = useDefaultHelp;
	}

	public int getMaxAppletConnections() {
		return maxAppletConnections;
	}

	public void setMaxAppletConnections(int maxAppletConnections) {
		this.maxAppletConnections = maxAppletConnections;
	}

	public boolean isQuickDownloadsEnabled() {
		return quickDownloadsEnabled;
	}

	public void setQuickDownloadsEnabled(boolean quickDownloadsEnabled) {
		this.quickDownloadsEnabled = quickDownloadsEnabled;
	}

	public boolean isAllowBasicAuthQuickDownloads() {
		return allowBasicAuthQuickDownloads;
	}

	public void setAllowBasicAuthQuickDownloads(boolean allowBasicAuthQuickDownloads) {
		this.allowBasicAuthQuickDownloads = allowBasicAuthQuickDownloads;
	}

	public boolean isAllowInteractiveUIQuickDownloads() {
		return allowInteractiveUIQuickDownloads;
	}

	public void setAllowInteractiveUIQuickDownloads(boolean allowInteractiveUIQuickDownloads) {
		this.allowInteractiveUIQuickDownloads = allowInteractiveUIQuickDownloads;
	}

	public boolean isQuickUploadsEnabled() {
		return quickUploadsEnabled;
	}

	public void setQuickUploadsEnabled(boolean quickUploadsEnabled) {
		this.quickUploadsEnabled = quickUploadsEnabled;
	}

	public boolean isUseSiteUrlForApplet() {
		return useSiteUrlForApplet;
	}

	public void setUseSiteUrlForApplet(boolean useSiteUrlForApplet) {
		this.useSiteUrlForApplet = useSiteUrlForApplet;
	}

	public boolean isAllowWfeUserConfiguration() {
		return allowWfeUserConfiguration;
	}

	public void setAllowWfeUserConfiguration(boolean allowWfeUserConfiguration) {
		this.allowWfeUserConfiguration = allowWfeUserConfiguration;
	}

	public boolean isRestrictUploadsToInbound() {
		return restrictUploadsToInbound;
	}

	public void setRestrictUploadsToInbound(boolean restrictUploadsToInbound) {
		this.restrictUploadsToInbound = restrictUploadsToInbound;
	}

	public int getMaxUploadFileSize() {
		return maxUploadFileSize;
	}

	public void setMaxUploadFileSize(int maxUploadFileSize) {
		this.maxUploadFileSize = maxUploadFileSize;
	}

	public int getMaxDownloadFileCount() {
		return maxDownloadFileCount;
	}

	public void setMaxDownloadFileCount(int maxDownloadFileCount) {
		this.maxDownloadFileCount = maxDownloadFileCount;
	}

	public boolean isEnhancedClientEnabled() {
		return enhancedClientEnabled;
	}

	public void setEnhancedClientEnabled(boolean enhancedClientEnabled) {
		this.enhancedClientEnabled = enhancedClientEnabled;
	}

	public boolean isForgotPasswordEnabled() {
		return forgotPasswordEnabled;
	}

	public void setForgotPasswordEnabled(boolean forgotPasswordEnabled) {
		this.forgotPasswordEnabled = forgotPasswordEnabled;
	}

	public boolean isDisplayPoweredBy() {
		return displayPoweredBy;
	}

	public void setDisplayPoweredBy(boolean displayPoweredBy) {
		this.displayPoweredBy = displayPoweredBy;
	}

	/**
	 * What a web client upload does with a file that already exists, unless the user chose otherwise.
	 */
	public WebClientWhenFileExists getDefaultWfeAction() {
		return defaultWfeAction;
	}

	public void setDefaultWfeAction(WebClientWhenFileExists defaultWfeAction) {
		this.defaultWfeAction = defaultWfeAction;
	}

	public boolean isDownloadZipEnabled() {
		return downloadZipEnabled;
	}

	public void setDownloadZipEnabled(boolean downloadZipEnabled) {
		this.downloadZipEnabled = downloadZipEnabled;
	}

	public String getDownloadZipFileNamePattern() {
		return downloadZipFileNamePattern;
	}

	public void setDownloadZipFileNamePattern(String downloadZipFileNamePattern) {
		this.downloadZipFileNamePattern = downloadZipFileNamePattern;
	}

	public String getAsciiFilePatternsSetting() {
		return asciiFilePatternsSetting;
	}

	public void setAsciiFilePatternsSetting(String asciiFilePatternsSetting) {
		this.asciiFilePatternsSetting = asciiFilePatternsSetting;
	}

	public boolean isAs2Enabled() {
		return as2Enabled;
	}

	public void setAs2Enabled(boolean as2Enabled) {
		this.as2Enabled = as2Enabled;
	}

	public boolean isAs2AllowFilesWithNoName() {
		return as2AllowFilesWithNoName;
	}

	public void setAs2AllowFilesWithNoName(boolean as2AllowFilesWithNoName) {
		this.as2AllowFilesWithNoName = as2AllowFilesWithNoName;
	}

	public long getAs2MaxUploadSize() {
		return as2MaxUploadSize;
	}

	public void setAs2MaxUploadSize(long as2MaxUploadSize) {
		this.as2MaxUploadSize = as2MaxUploadSize;
	}

	public boolean isAs4Enabled() {
		return as4Enabled;
	}

	public void setAs4Enabled(boolean as4Enabled) {
		this.as4Enabled = as4Enabled;
	}
}
