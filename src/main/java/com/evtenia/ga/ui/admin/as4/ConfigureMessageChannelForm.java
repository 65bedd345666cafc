/*
 * Backs the add/edit page for one message channel; the caller supplies the channel object and an
 * adding flag. Before saving through MessageChannelAPI, the form checks the matching create or
 * edit permission in the channel's domain. Results are reported as UI messages, and success clears
 * the dirty flag. save() and saveRedirect() share saveMessageChannel() and differ only in how they
 * navigate afterwards.
 */
package com.evtenia.ga.ui.admin.as4;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelAPI;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureMessageChannelForm implements SaveHandler {

	public static final String NAVIGATION_ID = "configureMessageChannel";

	public static final String FORM_ID = "configureMessageChannelForm";

	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureMessageChannelForm.class);

	private boolean changesMade = false;

	private String navigateTo = null;

	private MessageChannelVO messageChannel = null;

	/**
	 * True while the channel has not yet been stored. It selects the create permission, the
	 * "saved" message and the add page heading, and becomes false after the first successful save.
	 */
	private boolean adding = false;

	public ConfigureMessageChannelForm(MessageChannelVO messageChannel, boolean adding) {
		super();
		this.messageChannel = messageChannel;
		this.adding = adding;
	}

	public boolean isAdding() {
		return this.adding;
	}

	// //////////////// //
	// SaveHandler impl //
	// //////////////// //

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

	@Override
	public String getNavigateTo() {
		return navigateTo;
	}

	@Override
	public String saveRedirect() {
		// Runs when leaving the page with unsaved changes. On success, messages are moved to the
		// session for the next page; on failure, the form is re-rendered so the errors show, and
		// the client reads continueNav.
		boolean continueNav = saveMessageChannel();

		if (continueNav) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update(NAVIGATION_ID);
		}
		UIUtilities.addCallbackParam("continueNav", continueNav);
		return NAVIGATION_ID;
	}


	public String save() {
		if (saveMessageChannel()) {
			// A pending navigateTo target wins over the default return to the channel list; flash
			// messages are kept on the default path.
			if (!StringUtilities.isEmpty(navigateTo)) {
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			}
			FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
			return finish();
		}
		return null;
	}


	public String finish() {
		return ListMessageChannelsForm.NAVIGATION_ID;
	}


	private boolean saveMessageChannel() {
		//check account permissions
		if(this.adding) {
			if(!AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.MESSAGECHANNELS_CREATE, messageChannel.getDomain().getId())) {
				UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
				return false;
			}
		} else {
			if(!AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.MESSAGECHANNELS_EDIT, messageChannel.getDomain().getId())) {
				UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
				return false;
			}
		}

		try {
			MessageChannelAPI.save(AdminClientUIUtilities.getAdminUserSession(), messageChannel);
			String message = null;
			if (this.adding) {
				message = getBundleString("info.saved");

			} else {
				message = getBundleString("info.updated");
			}
			UIUtilities.addInfo(MessageFormat.format(message, messageChannel.getName()));
			// Clearing adding here means a second save from the same form counts as an edit and is
			// checked against the edit permission.
			this.adding = false;
			this.changesMade = false;
		} catch (DataIntegrityException e) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.channelExists"), messageChannel.getName()));
			return false;
		} catch (DAOException e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(e.getMessage(), e);
			return false;
		} catch (ValidationException e) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
			LOGGER.error(e.getMessage(), e);
			return false;
		}

		return true;
	}


	public String getPageHeader() {
		String prefix = "page.heading.";
		String key = null;
		// Chooses between the "page.heading.add" and "page.heading.edit" keys in this form's
		// bundle.
		if (this.adding) {
			key = prefix + "add";
		} else {
			key = prefix + "edit";
		}
		return getBundleString(key);
	}

	// AUTO-GEN STUFF

	public MessageChannelVO getMessageChannel() {
		return messageChannel;
	}

	public void setMessageChannel(MessageChannelVO messageChannel) {
		this.messageChannel = messageChannel;
	}

	
	public String getDomainName() {
		return messageChannel.getDomain().getName();
	}


	/**
	 * The bundle is looked up on each call for the admin's current language; a missing key makes
	 * ResourceBundle throw MissingResourceException.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.as4.ConfigureMessageChannel",
		                                AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

}
