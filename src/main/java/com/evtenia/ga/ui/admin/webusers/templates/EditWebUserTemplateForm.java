/*
 * Applies form edits to an existing web user template and saves them through
 * WebUserAPI.updateTemplate. updateWebUserTemplate follows the same conversion order as
 * AddWebUserTemplateForm: folder tree check, home directory, groups, expiry and access limits,
 * login method, IP filter CIDRs, AS2 upload directory, validate(), session cap, key vault names
 * and then the update. Unlike that form, it does no domain check, sets only modifiedBy, writes 0
 * when expiresAfter is empty, and catches only DataIntegrityException and DAOException.
 * saveRedirect runs the update and reports success through the continueNav callback parameter.
 */
package com.evtenia.ga.ui.admin.webusers.templates;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.ghttps.as2.AS2UploadDirOption;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.services.DayOfWeekUtilities;
import com.evtenia.dpa.services.TimeOfDayUtilities;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditWebUserTemplateForm extends WebUserTemplateForm implements
		SaveHandler {

	private static final long serialVersionUID = 2611112115056664515L;

	private static Logger LOGGER = LoggerFactory
			.getLogger(EditWebUserTemplateForm.class);

	/**
	 * Raised by changesMade() and reported through isChangesMade().
	 */
	private boolean changesMade = false;
	/**
	 * Return target used after a successful update; when it is empty the list outcome is used.
	 */
	private String navigateTo = null;

	/**
	 * Unlike AddWebUserTemplateForm, this constructor does not reset the template id, so the
	 * update applies to the loaded template.
	 */
	public EditWebUserTemplateForm(WebUserTemplateVO vo) {
		super(vo);
	}

	public String updateWebUserTemplate() {
		try {
			// A tree validation failure returns null before this method changes any template
			// field.
			getFolderTree().validateTree();
		} catch (ValidationException e) {
			UIUtilities.addMessages(e.getMessages());
			return null;
		}

		// With the default home directory, path and alias are cleared on the tree's home directory
		// object before it is stored.
		if (getFolderTree().isUseDefaultHomeDirectory()) {
			VirtualFileVO homeDirectory = getFolderTree().getHomeDirectory();
			homeDirectory.setPath(null);
			homeDirectory.setAlias(null);
			webUserTemplate.setHomeDirectory(homeDirectory);
		} else {
			webUserTemplate.setHomeDirectory(getFolderTree().getHomeDirectory());
		}
		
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

		// An empty expiresAfter is written as 0, replacing any earlier value. The value is read
		// through getExpiresAfter().
		if (!StringUtilities.isEmpty(getExpiresAfter())) {
			webUserTemplate.setExpiresAfter(Integer.parseInt(getExpiresAfter()));
		} else {
			webUserTemplate.setExpiresAfter(0);
		}

		if (!useDefaultLoginMethod) {
			webUserTemplate.setLoginMethod(getLoginMethod());
		} else {
			webUserTemplate.setLoginMethod(0);
		}

		// CIDR calculation failures are logged and shown, and they stop the update.
		try {
			WebUserCreationUtilities.calculateCidrs(webUserTemplate
					.getIpFilterEntries());
		} catch (WebUserCreationException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}

		// Upload directory codes other than DEFAULT and HOME_DIRECTORY keep whatever value is
		// already bound to the template.
		if (as2UploadDirOption == AS2UploadDirOption.DEFAULT.getCode()) {
			webUserTemplate.setAs2UploadDir(null);
		} else if (as2UploadDirOption == AS2UploadDirOption.HOME_DIRECTORY
				.getCode()) {
			webUserTemplate.setAs2UploadDir("");
		}

		// validate() checks the template after all the conversions above.
		if (!validate()) {
			return null;
		}

		final String currentUser = AdminClientUIUtilities.getCurrentUser();
		// createdBy is left as loaded, and only the modifier changes on update.
		webUserTemplate.setModifiedBy(currentUser);

		// -1 means unlimited sessions
		if (!StringUtilities.isEmpty(maxSessions)) {
			// For example, "3" is stored as 3, while "0", "-2" or an empty field become -1.
			final int parseInt = Integer.parseInt(maxSessions);

			if (parseInt > 0) {
				webUserTemplate.setMaxSessions(parseInt);
			} else {
				webUserTemplate.setMaxSessions(-1);
			}
		} else {
			webUserTemplate.setMaxSessions(-1);
		}

		// Each key vault name is kept only when the location is KEY_VAULT, the default vault is
		// not used, and a selected vault has a non-empty name; otherwise it is set to null.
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

		try {
			WebUserAPI.updateTemplate(AdminClientUIUtilities
					.getAdminUserSession(), webUserTemplate);
			UIUtilities
					.addInfo(MessageFormat.format(getBundleString("info.update"),
							webUserTemplate.getName()));
			final String logMessage = MessageFormat.format(
					getBundleString("log.info.update"), currentUser, webUserTemplate.getName());
			
			LOGGER.info(logMessage);

			// The navigation outcome is returned inside the try, so it is reached only after the
			// update and its messages succeed.
			if (StringUtilities.isEmpty(navigateTo)) {
				return "listWebUserTemplates";
			} else {
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			}

		} catch (DataIntegrityException e) {
			// Data integrity failures show only the bundle message, while DAOException is also
			// logged. Other exceptions are not caught here and leave the method.
			UIUtilities.addError(getBundleString("error.dataIntegrity"));
			return null;
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}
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
	 * Always returns null; navigateTo is read only inside updateWebUserTemplate.
	 */
	@Override
	public String getNavigateTo() {
		return null;
	}

	/**
	 * A non-null outcome counts as saved and leads to SaveHandlerUtilities.addMessagesToSession.
	 * Otherwise the EditWebUserTemplateForm component is updated. continueNav carries the result,
	 * and the outcome is editWebUserTemplate in both cases.
	 */
	@Override
	public String saveRedirect() {

		boolean saved = updateWebUserTemplate() != null;

		if (saved) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update("EditWebUserTemplateForm");
		}
		UIUtilities.addCallbackParam("continueNav", saved);
		return "editWebUserTemplate";
	}
}
