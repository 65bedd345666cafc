/*
 * Backs the page that shows one message channel entry. The constructor loads the entry's
 * attachments and properties by entry id right away, so their getters only return stored lists.
 * done picks which message manager page to return to, and getStatus turns the entry's status into
 * a localized label.
 */
package com.evtenia.ga.ui.admin.as4;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelEntryAPI;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelEntryVO;
import com.evtenia.ga.data.db.as4.messagechannel.PropertyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;

import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewMessageForm {

	private static Logger LOGGER = LoggerFactory.getLogger(ViewMessageForm.class);

	public static final String NAVIGATION_ID = "viewMessage";
	public static final String FORM_ID = "viewMessageForm";

	private MessageChannelEntryVO message = null;
	private String mpcName = null;
	private String domainName = null;
	private List<String> attachments = null;
	private List<PropertyVO> properties = null;

	public ViewMessageForm(final MessageChannelEntryVO message, final String mpcName, final String domainName) {
		this.message = message;
		setMpcName(mpcName);
		setDomainName(domainName);

		try {
			// Loaded in order; if either call throws DAOException, the unexpected-error handler
			// runs and the error is logged. Any list not yet loaded stays null, so properties
			// stays null when loading attachments fails.
			this.attachments = MessageChannelEntryAPI.loadAttachments(message.getEntryId());
			this.properties = MessageChannelEntryAPI.getProperties(message.getEntryId());
		} catch (DAOException e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error loading the properties and attachments for entry: " + message.getEntryId(), e);
		}
	}

	public MessageChannelEntryVO getMessage() {
		return message;
	}

	public void setMessageChannel(MessageChannelEntryVO message) {
		this.message = message;
	}

	public String getMpcName() {
		return mpcName;
	}

	public void setMpcName(String mpcName) {
		this.mpcName = mpcName;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String done() {

		// Subchannel records return to the subchannel message manager page; all other entries
		// return to the channel message manager page.
		if (message.isSubchannelRecord()) {
			return SubchannelMessageManagerForm.NAVIGATION_ID;
		}

		return MessageChannelMessageManagerForm.NAVIGATION_ID;
	}

	public List<String> getAttachments() {
		return attachments;
	}

	public String getStatus() {
		// The key is "label.status." followed by the status code, read from the
		// AbstractMessageManager bundle; a code with no matching key makes getString throw
		// MissingResourceException.
		return getBundleString("label.status." + message.getStatus().getCode());
	}

	public List<PropertyVO> getProperties() {
		return properties;
	}

	private static String getBundleString(final String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.as4.AbstractMessageManager",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
