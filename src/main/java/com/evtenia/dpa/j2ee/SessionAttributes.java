package com.evtenia.dpa.j2ee;

import java.util.Arrays;
import java.util.stream.Stream;

/**
 * The names under which the web applications keep objects in the HTTP session. Attributes marked
 * for transfer are carried over to the new session that a login starts: they hold what the user
 * asked for or chose before signing in.
 */
public enum SessionAttributes
{
	/**
	 * Constants are kept in alphabetical order. values() and stream() give them in this
	 * declaration order.
	 */
	ADDRESS_INFO_LOADED("addressInfoLoaded", false),
	AGENT_CONSOLE("agentConsole", false),
	AGENT_CONSOLE_MANAGER_FORM("agentConsoleManagerForm", false),
	AGENT_CONSOLE_MANAGER_FORM_NAME("agentConsoleManagerFormName", false),
	AGENT_MODE("agentMode", false),
	ALLOW_RESTORE("allowRestore", false),
	AUDIT_LOG_FILTER_EVENT_TYPE("auditLogFilterEventType", false),
	AVAILABLE_DOMAINS("availableDomains", false),
	BULK_ADDON_STATE_TRACKER("bulkAddonStateTracker", false),
	CAPTCHA_PREFIX("captchaPrefix", false),
	CHANGE_HISTORY("changeHistory", false),
	CLIPBOARD("clipboard", false),
	/**
	 * Not transferred, so the session a login starts does not carry the previous session's token.
	 */
	CSRF_SESSION_TOKEN("csrfSessionToken", false),
	CURRENT_CATEGORY("currentCategory", false),
	CURRENT_CATEGORY_PATH("currentCategoryPath", false),
	CURRENT_PROJECT("currentProject", false),
	CURRENT_PROJECT_COMPONENT("currentProjectComponent", false),
	CURRENT_PROJECT_ID("currentProjectId", false),
	CURRENT_SERVICE_CONFIGURATION("currentServiceConfiguration", false),
	DASHBOARD_ERROR_MESSAGE("dashboardErrorMessage", false),
	DASHBOARD_INFO_MESSAGE("dashboardInfoMessage", false),
	DASHBOARD_WARN_MESSAGE("dashboardWarnMessage", false),
	DESIGNER_CONTEXT("designerContext", false),
	DEVICE_ACKNOWLEDGE_PROMPT("deviceAcknowledgePrompt", false),
	DEVICE_ID("deviceId", true),
	DEVICE_REVERIFY_USER("deviceReverifyUser", false),
	DOMAIN_CACHE_VERSION("domainCacheVersion", false),
	DOWNLOAD_REQUEST("downloadRequest", false),
	EMAIL_TOKEN_PARAMS("emailTokenParams", true),
	FILE_SHARE_PATH("fileSharePath", true),
	GODRIVE_CREATE_THUMBNAIL_REQUEST("godriveCreateThumbnailRequest", false),
	GODRIVE_DOWNLOAD_REQUEST("godriveDownloadRequest", false),
	GODRIVE_GET_THUMBNAIL_REQUEST("godriveGetThumbnailRequest", false),
	GODRIVE_MEDIA_VIEWER_REQUEST("godriveMediaViewerRequest", false),
	GOTP_VERIFICATION_CODE("gotpVerificationCode", false),
	HS1_SESSION("hs1Session", false),
	LOGIN_INFO_MESSAGE("loginInfoMessage", true),
	LOGOUT_MESSAGE_KEY("logoutMessageKey", false),
	MESSAGES("messages", false),
	OAUTH_ACCESS_TOKEN_REQUIRED("oauthAccessTokenRequired", true),
	OAUTH_REDIRECT_URI("oauthRedirectUri", true),
	OAUTH_REDIRECT_URI_MOBILE("oauthRedirectUriMobile", true),
	ORIGINAL_PROJECT_NAME("originalProjectName", false),
	PACKAGE_RECIPIENT_REDIRECT_TOKEN("packageRecipientRedirectToken", true),
	PACKAGE_RECIPIENT_TO_VIEW("packageRecipientToView", true),
	PACKAGE_REDIRECT_TOKEN("packageRedirectToken", true),
	PACKAGE_TO_VIEW("packageToView", true),
	PROJECT_BROWSER_SETTINGS("projectBrowserSettings", false),
	QUICK_DOWNLOAD_URI("quickDownloadUri", true),
	REGISTRATION_CAPTCHA("registrationCaptcha", false),
	SECURE_FORM("secureForm", false),
	SECURE_FORM_UNAVAILABLE("secureFormUnavailable", false),
	SELECTED_DOMAIN("selectedDomain", false),
	SSO_SETTINGS("ssoSettings", true),
	TRIGGER_FILTER_TRIGGER_NAME("triggerFilterTriggerName", false),
	USER_PREFERENCES("userPreferences", false),
	WC_LANGUAGE("wcLanguage", true),
	WC_RESOLVED_REMOTE_ADDRESS("wcResolvedRemoteAddress", true),
	WC_THROUGH_GATEWAY("wcThroughGateway", true),
	WEB_CLIENT_CWD("webClientCwd", false),
	WEB_CLIENT_DOWNLOAD_REQUEST("webClientDownloadRequest", false),
	WEB_CLIENT_LANDING_PAGE("webClientLandingPage", true),
	WHEN_FILE_EXISTS_ACTION("whenFileExistsAction", false);

	/**
	 * This is the stored attribute name. Two constants with the same key would share one
	 * attribute. Renaming a key hides values already stored under the old name in live sessions.
	 */
	private final String attributeKey;
	/**
	 * When true, the attribute is carried into the session a login starts. When false, it is not.
	 */
	private final boolean transfer;

	private SessionAttributes(String attributeKey, boolean transfer)
	{
		this.attributeKey = attributeKey;
		this.transfer = transfer;
	}

	/**
	 * The name of the session attribute.
	 */
	public String getAttributeKey()
	{
		return attributeKey;
	}

	/**
	 * Whether the attribute is carried over to the session started by a login.
	 */
	public boolean transferAttribute()
	{
		return transfer;
	}

	public static Stream<SessionAttributes> stream()
	{
		// values() returns a new array on each call, so callers may filter the stream, e.g. by
		// transferAttribute, without touching the enum.
		return Arrays.stream(values());
	}
}
