/*
 * Builds and stores a new web user template from the form state inherited from
 * WebUserTemplateForm, starting blank, from a domain, or as a copy of an existing template.
 * addWebUserTemplate converts the form's option fields onto the shared webUserTemplate object:
 * folder tree, groups, expiry, time and day limits, login method, IP filters, AS2 upload
 * directory, session cap and key vault names. It then runs validate() and inserts the template
 * through WebUserAPI. A null return keeps the user on the form with messages queued, and
 * saveRedirect reports through a continueNav callback parameter whether that method succeeded.
 */
package com.evtenia.ga.ui.admin.webusers.templates;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.ghttps.as2.AS2UploadDirOption;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.services.DayOfWeekUtilities;
import com.evtenia.dpa.services.TimeOfDayUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddWebUserTemplateForm extends WebUserTemplateForm implements
		SaveHandler {

	private static final long serialVersionUID = -4138762894777718056L;

	private static Logger LOGGER = LoggerFactory
			.getLogger(AddWebUserTemplateForm.class);

	/**
	 * Set by the copy constructor and by changesMade(), and reported through isChangesMade().
	 */
	private boolean changesMade = false;
	/**
	 * Target passed to SaveHandlerUtilities.getReturnPath after a successful insert; when it is
	 * null or empty the list outcome is used instead.
	 */
	private String navigateTo = null;

	public AddWebUserTemplateForm() {
		super();
	}

	/**
	 * Copy constructor: the id is reset to 0 and the name gets a prefix, so a source named
	 * "Partners" becomes "Copy of Partners". changesMade starts true, so the copy reports as
	 * changed from the start.
	 */
	public AddWebUserTemplateForm(WebUserTemplateVO vo) {
		super(vo);
		webUserTemplate.setTemplateId(0);
		String copyName = "Copy of " + vo.getName();
		// Passes the prefixed name through StringUtilities.chop with a limit of 50; the prefix
		// alone adds 8 characters to the source name.
		copyName = StringUtilities.chop(copyName, 50);
		webUserTemplate.setName(copyName);
		changesMade = true;
	}

	public AddWebUserTemplateForm(DomainVO vo) {
		super(vo);
	}

	public String addWebUserTemplate() {

		// Any domain error is queued as a message, and the method carries on to the checks below.
		String domainError = DomainWorker.validateDomainExists(webUserTemplate
				.getDomain());

		if (domainError != null)
			UIUtilities.addError(domainError);

		// Folder tree errors end the save before anything is copied onto the template, and all of
		// the exception's messages are queued.
		try {
			getFolderTree().validateTree();
		} catch (ValidationException e) {
			UIUtilities.addMessages(e.getMessages());
			return null;
		}

		// With the default home directory, path and alias are cleared on the object
		// getHomeDirectory returns before it is stored, so the template keeps no explicit
		// location.
		if (getFolderTree().isUseDefaultHomeDirectory()) {
			VirtualFileVO homeDirectory = getFolderTree().getHomeDirectory();
			homeDirectory.setPath(null);
			homeDirectory.setAlias(null);
			webUserTemplate.setHomeDirectory(homeDirectory);
		} else {
			webUserTemplate.setHomeDirectory(getFolderTree().getHomeDirectory());
		}

		// Groups come from the target list of userGroups.
		webUserTemplate.setGroups(userGroups.getTarget());

		// -1 = never, 0 = follow domain, 1 = use own interval
		switch (passwordExpirationOption) {
		case -1:
			webUserTemplate
					.setPasswordExpirationInterval(-1);
			break;
		case 0:
			webUserTemplate
					.setPasswordExpirationInterval(0);
			break;
		case 1:
			webUserTemplate
					.setPasswordExpirationInterval(passwordExpirationInterval);
			break;
		}

		// 0 clears both bounds, and 1 stores the start and end as strings from TimeOfDayUtilities.
		// Any other value leaves the template's time fields untouched.
		switch (limitTime) {
		case 0:
			webUserTemplate.setLimitTime(0);
			webUserTemplate.setLimitTimeStart(null);
			webUserTemplate.setLimitTimeEnd(null);
			break;
		case 1:
			webUserTemplate.setLimitTime(1);
			webUserTemplate.setLimitTimeStart(TimeOfDayUtilities
					.convertDateToString(getLimitTimeStartTime()));
			webUserTemplate.setLimitTimeEnd(TimeOfDayUtilities
					.convertDateToString(getLimitTimeEndTime()));
			break;
		}

		// With limitDays 1 the chosen days are stored as the value DayOfWeekUtilities.encode
		// returns; with 0 the stored day value is 0.
		switch (limitDays) {
		case 0:
			webUserTemplate.setLimitDays(0);
			webUserTemplate.setLimitDaysOfWeek(0);
			break;
		case 1:
			webUserTemplate.setLimitDays(1);
			webUserTemplate.setLimitDaysOfWeek(DayOfWeekUtilities
					.encode(getLimitDaysToLimit()));
			break;
		}

		// -1 = never, 0 = follow domain, 1 = use own value
		switch (inactiveDaysOption) {
		case -1:
			webUserTemplate.setInactiveDays(-1);
			break;
		case 0:
			webUserTemplate
					.setInactiveDays(0);
			break;
		case 1:
			webUserTemplate.setInactiveDays(inactiveDays);
			break;
		}

		// An empty expiresAfter leaves the template's existing value as it is; otherwise the text
		// is parsed as an int.
		if (!StringUtilities.isEmpty(expiresAfter)) {
			webUserTemplate.setExpiresAfter(Integer.parseInt(expiresAfter));
		}

		// Login method 0 is stored when the default is used, and only a non-default choice stores
		// getLoginMethod().
		if (!useDefaultLoginMethod) {
			webUserTemplate.setLoginMethod(getLoginMethod());
		} else {
			webUserTemplate.setLoginMethod(0);
		}

		// IP filter entries go through calculateCidrs before validation; a
		// WebUserCreationException is logged, shown and stops the save.
		try {
			WebUserCreationUtilities.calculateCidrs(webUserTemplate
					.getIpFilterEntries());
		} catch (WebUserCreationException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}

		// The upload directory is stored as null for the default and as an empty string for the
		// home directory. For any other code, the value already bound to the template is kept.
		if (as2UploadDirOption == AS2UploadDirOption.DEFAULT.getCode()) {
			webUserTemplate.setAs2UploadDir(null);
		} else if (as2UploadDirOption == AS2UploadDirOption.HOME_DIRECTORY
				.getCode()) {
			webUserTemplate.setAs2UploadDir("");
		}

		// validate() runs after the conversions above, so it sees the template as it will be
		// saved.
		if (!validate()) {
			return null;
		}

		// On insert, the current admin user is recorded as both creator and modifier.
		final String currentUser = AdminClientUIUtilities.getCurrentUser();
		webUserTemplate.setCreatedBy(currentUser);
		webUserTemplate.setModifiedBy(currentUser);

		// -1 means unlimited sessions
		if (!StringUtilities.isEmpty(maxSessions)) {
			// Any positive number is kept, and zero, negative or empty input is stored as -1. For
			// example, "5" stays 5 while "0" becomes -1.
			final int parseInt = Integer.parseInt(maxSessions);

			if (parseInt > 0) {
				webUserTemplate.setMaxSessions(parseInt);
			} else {
				webUserTemplate.setMaxSessions(-1);
			}
		} else {
			webUserTemplate.setMaxSessions(-1);
		}

		// Each of the four key vault blocks stores a vault name only when three things hold: the
		// key location is KEY_VAULT, the default vault is not used, and a selected vault has a
		// non-empty name. Otherwise the name is set to null.
		if (webUserTemplate.getCertificateKeyLocation() == KeyLocation.KEY_VAULT
				&& !defaultCertificateKeyVaultUsed
				&& selectedCertificateKeyVault != null
				&& !StringUtilities.isEmpty(selectedCertificateKeyVault.getName())) {
			webUserTemplate.setCertificateKeyVaultName(selectedCertificateKeyVault.getName());
		} else {
			webUserTemplate.setCertificateKeyVaultName(null);
		}

		if (webUserTemplate.getAs2SignatureKeyLocation() == KeyLocation.KEY_VAULT
				&& !defaultAS2SignatureKeyVaultUsed
				&& selectedAS2SignatureKeyVault != null
				&& !StringUtilities.isEmpty(selectedAS2SignatureKeyVault.getName())) {
			webUserTemplate.setAs2SignatureKeyVaultName(selectedAS2SignatureKeyVault.getName());
		} else {
			webUserTemplate.setAs2SignatureKeyVaultName(null);
		}
		
		if (webUserTemplate.getAs2DecryptionKeyLocation() == KeyLocation.KEY_VAULT
				&& !defaultAS2MessageDecryptionKeyVaultUsed
				&& selectedAS2MessageDecryptionKeyVault != null
				&& !StringUtilities.isEmpty(selectedAS2MessageDecryptionKeyVault.getName())) {
			webUserTemplate.setAs2DecryptionKeyVaultName(selectedAS2MessageDecryptionKeyVault.getName());
		} else {
			webUserTemplate.setAs2DecryptionKeyVaultName(null);
		}
		
		if (webUserTemplate.getAs2MdnSignatureKeyLocation() == KeyLocation.KEY_VAULT
				&& !defaultAS2MdnSignatureKeyVaultUsed
				&& selectedAS2MdnSignatureKeyVault != null
				&& !StringUtilities.isEmpty(selectedAS2MdnSignatureKeyVault.getName())) {
			webUserTemplate.setAs2MdnSignatureKeyVaultName(selectedAS2MdnSignatureKeyVault.getName());
		} else {
			webUserTemplate.setAs2MdnSignatureKeyVaultName(null);
		}		

		// DataIntegrityException shows the bundle's data integrity message without logging. Any
		// other Throwable from the insert or message formatting is logged and shown. Both cases
		// return null.
		try {
			WebUserAPI.insertTemplate(AdminClientUIUtilities
					.getAdminUserSession(), webUserTemplate);
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.add"), webUserTemplate.getName()));
			final String logMessage = MessageFormat.format(
					getBundleString("log.info.add"), currentUser, webUserTemplate.getName());
			
			LOGGER.info(logMessage);
		} catch (DataIntegrityException e) {
			UIUtilities.addError(getBundleString("error.dataIntegrity"));
			return null;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}

		// Navigation is reached only after a successful insert, and a pending navigateTo target
		// takes precedence over the template list outcome.
		if (!StringUtilities.isEmpty(navigateTo)) {
			return SaveHandlerUtilities.getReturnPath(navigateTo);
		}

		return "listWebUserTemplates";
	}

	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	/**
	 * Always returns null; the stored navigateTo is read only by addWebUserTemplate.
	 */
	@Override
	public String getNavigateTo() {
		return null;
	}

	/**
	 * Success is judged solely by a non-null outcome. On success
	 * SaveHandlerUtilities.addMessagesToSession is called; on failure the AddWebUserTemplateForm
	 * component is updated to show the errors. continueNav carries the result, and the returned
	 * outcome is the same either way.
	 */
	@Override
	public String saveRedirect() {
		boolean saved = addWebUserTemplate() != null;

		if (saved) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update("AddWebUserTemplateForm");
		}
		UIUtilities.addCallbackParam("continueNav", saved);
		return "addWebUserTemplate";
	}
}
