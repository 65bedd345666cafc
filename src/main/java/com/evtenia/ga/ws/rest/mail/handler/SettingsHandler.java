/*
 * Serves GET requests that return the secure mail settings a client needs to compose packages and
 * file requests. The values are copied from the SecureMailSettings instance into a
 * SettingsResponseParameters. This handler checks only send permission, not whether secure mail is
 * enabled, and reports the enabled flag as one of the fields. Range bounds are copied only when
 * their range is enforced. Default expirations and download counts, which are held as strings, are
 * converted to integers only when non-empty and are otherwise left unset.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.mail.parameter.SettingsResponseParameters;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value = "/v1/settings")
@SupportedMethods(methods = {HTTPMethod.GET})
public class SettingsHandler extends AbstractSecureMailHandler {
	
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams, Map<String, Object> attributes)
			throws AuthorizationException, Throwable {
		WebUserVO vo = (WebUserVO)attributes.get("webUserVO");
		// No validateSecureMailEnabled call comes first, so the settings, including isEnabled, are
		// returned even when secure mail is off.
		if(!validateSendMailPermission(response, vo))
			return;
		SecureMailSettings settings = SecureMailSettings.getInstance();
		
		SettingsResponseParameters parameters = new SettingsResponseParameters();
		parameters.setEnabled(settings.isEnabled());
		parameters.setDefaultSubject(settings.getDefaultSubject());
		parameters.setFileLimitPerPackage(settings.getFileLimitPerPackage());
		parameters.setEnabledProtectionLevels(settings.getEnabledProtectionLevels());
		parameters.setDefaultProtectionLevel(settings.getDefaultProtectionLevel());
		parameters.setEnabledPasswordGenerations(settings.getEnabledPasswordGenerations());
		parameters.setDefaultPasswordGeneration(settings.getDefaultPasswordGeneration());
		parameters.setDefaultPasswordNotification(settings.getDefaultPasswordNotificationOption());
		parameters.setEnabledPasswordNotifications(settings.getEnabledPasswordNotificationOptions());
		parameters.setEnforceExpirationRange(settings.isEnforceExpirationRange());
		
		// Minimum and maximum expiration are sent only when the range is enforced, so a client
		// sees bounds only when they apply.
		if(settings.isEnforceExpirationRange()) {
			parameters.setPackageExpirationMin(settings.getPackageExpirationMin());
			parameters.setPackageExpirationMax(settings.getPackageExpirationMax());
		}
		
		// Integer.valueOf throws NumberFormatException on a non-numeric stored value, and that
		// exception propagates out of process.
		if(StringUtilities.isNotEmpty(settings.getDefaultPackageExpiration()))
			parameters.setDefaultPackageExpiration(Integer.valueOf(settings.getDefaultPackageExpiration()));
		
		parameters.setEnforceDownloadRange(settings.isEnforceDownloadRange());
		
		if(settings.isEnforceDownloadRange()) {
			parameters.setMaxDownloadsMin(settings.getMaxDownloadsMin());
			parameters.setMaxDownloadsMax(settings.getMaxDownloadsMax());
		}
		
		if(StringUtilities.isNotEmpty(settings.getDefaultMaxDownloads()))
			parameters.setDefaultMaxDownloads(Integer.valueOf(settings.getDefaultMaxDownloads()));
		
		// The file-size limit and the ask-before-sending option come from the Outlook-specific
		// settings.
		parameters.setEnforceMaxFileSize(settings.isOutlookEnforceSettings());
		parameters.setMaxFileSize(settings.getOutlookMaxFileSize());
		parameters.setAskBeforeSending(settings.isOutlookAskBeforeSending());
		parameters.setReplyAllowed(settings.isReplyAllowed());
		parameters.setDefaultReplyAllowed(settings.getDefaultReplyAllowed());
		
		// The file-request fields follow the same pattern as the package fields above: bounds only
		// when enforced, and a default expiration only when non-empty.
		parameters.setDefaultRequestFilesSubject(settings.getDefaultRequestFilesSubject());
		parameters.setDefaultRequestFilesProtectionLevel(settings.getDefaultRequestFilesProtectionLevel());
		parameters.setEnabledProtectionLevelsRequestFiles(settings.getEnabledProtectionLevelsRequestFiles());
		parameters.setEnforceExpirationRangeRequestFiles(settings.isEnforceExpirationRangeRequestFiles());
		
		if(settings.isEnforceExpirationRangeRequestFiles()) {
			parameters.setRequestFilesExpirationMin(settings.getRequestFilesExpirationMin());
			parameters.setRequestFilesExpirationMax(settings.getRequestFilesExpirationMax());
		}
		if(StringUtilities.isNotEmpty(settings.getDefaultRequestFilesExpiration()))
			parameters.setDefaultRequestFilesExpiration(Integer.valueOf(settings.getDefaultRequestFilesExpiration()));
		writeResponse(response, parameters);
	}

	@Override
	public boolean isGenericAuthentication() {
		return true;
	}

}
