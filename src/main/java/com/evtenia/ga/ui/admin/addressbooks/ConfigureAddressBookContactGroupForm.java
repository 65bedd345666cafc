/*
 * Form for adding or editing a contact group of an address book. It holds the group and a contact
 * picker that starts with the group's current contacts. save and saveRedirect both run saveGroup.
 * saveGroup checks the ADDRESSBOOKS_MANAGE right in the book's domain, copies the picker's
 * selection into the group, saves through AddressBookContactGroupAPI and posts a localized
 * message. After a successful save, save returns the group list outcome or the stored navigation
 * path. saveRedirect instead moves the messages to the session and sends a continueNav callback
 * flag.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.core.addressbook.AddressBookContactGroupAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureAddressBookContactGroupForm implements SaveHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureAddressBookContactGroupForm.class);
	public static final String FORM_ID = "configureAddressBookContactGroup";
	private AddressBookContactGroupVO group = null;
	private AddressBookContactPicker contacts = null;
	/**
	 * Set to true only by changesMade(); this class never resets it.
	 */
	private boolean changesMade = false;
	/**
	 * Written by setNavigateTo and read only by save; getNavigateTo returns null whatever is
	 * stored here.
	 */
	private String navigateTo = null;
	private boolean adding = false;

	public String finish() {
		AddressBookVO book = null;
		try {
			// If the lookup fails, the error is reported and the list form is still built with a
			// null book.
			book = AddressBookAPI.getDetails(group.getBookId());
		}
		catch (DAOException e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(e.getMessage(), e);
		}
		final ListAddressBookContactGroupsForm listAddressBookContactGroupsForm = new ListAddressBookContactGroupsForm(book);
		UIUtilities.getRequest().setAttribute("listAddressBookContactGroupsForm", listAddressBookContactGroupsForm);
		return "listAddressBookContactGroups";
	}

	public ConfigureAddressBookContactGroupForm(AddressBookContactGroupVO group, boolean adding, boolean refreshFromDB) {
		this.group = group;
		// refreshFromDB forces add mode and marks the form as changed. For example, adding=false
		// with refreshFromDB=true gives adding=true, and isChangesMade returns true from the
		// start.
		this.adding = adding || refreshFromDB;
		if (refreshFromDB) {
			changesMade();
		}
		// Load the contacts
		contacts = new AddressBookContactPicker();
		// The picker starts with the group's existing contacts, scoped by the group's book id.
		contacts.loadSelectedMembers(group.getContacts(), group.getBookId());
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

	@Override
	public String getNavigateTo() {
		return null;
	}

	@Override
	public String saveRedirect() {
		boolean success = saveGroup();
		if (success) {
			SaveHandlerUtilities.addMessagesToSession();
		}
		else {
			// On failure the form is updated so the error messages appear, and continueNav is sent
			// as false.
			UIUtilities.update(FORM_ID);
		}
		UIUtilities.addCallbackParam("continueNav", success);
		return FORM_ID;
	}

	public String save() {
		String ret = null;
		// A failed save returns null, which in JSF keeps the current view.
		if (saveGroup()) {
			if(StringUtilities.isEmpty(navigateTo)) {
				ret = finish();
			}
			else {
				ret = SaveHandlerUtilities.getReturnPath(navigateTo);
			}
		}
		return ret;
	}
	
	/**
	 *
	 * @return true if the changes were saved successfully; false otherwise
	 */
	private boolean saveGroup() {
		AddressBookVO book = null;
		try {
			book = AddressBookAPI.getDetails(group.getBookId());
			// The book is fetched again so the right is checked against its current domain. A
			// failed lookup shows the same unauthorized message as a denial.
			if (!AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.ADDRESSBOOKS_MANAGE, book.getDomainId())) {
				UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
				return false;
			}
		}
		catch (DAOException e1) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			LOGGER.error(e1.getMessage(), e1);
			return false;
		}

		boolean success = false;
		try {
			if (validate()) {
				// The picker's selection replaces the group's contacts only once validation
				// passes, just before the save.
				group.setContacts(contacts.getSelectedMembers());
				final String key;
				AddressBookContactGroupAPI.save(AdminClientUIUtilities.getAdminUserSession(), group);
				// adding is not cleared after a save, so every later save of this form still shows
				// the info.saved text.
				if (adding) {
					key = getBundleString("info.saved");
				}
				else {
					key = getBundleString("info.updated");
				}
				final String msg = MessageFormat.format(key, this.group.getName());
				UIUtilities.addInfo(msg);
				success = true;
			}
		}
		catch (DataIntegrityException ex) {
			// A DataIntegrityException is reported as an existing group, using the group name as
			// {0}.
			final String msg = MessageFormat.format(getBundleString("error.groupExists"), this.group.getName());
			UIUtilities.addError(msg);
		}
		catch (DAOException ex) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(ex.getMessage(), ex);
		}
		catch (ValidationException e) {
			// A ValidationException from the save is shown as unauthorized and logged.
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			LOGGER.error(e.getMessage(), e);
		}

		return success;
	}

	/**
	 * Makes no checks and always returns true, so saveGroup always tries the save.
	 */
	private boolean validate() {
		boolean success = true;
		return success;
	}

	private static String getBundleString(String key) {
		// The bundle is looked up on every call in the current language; a missing key throws
		// MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.addressbooks.ConfigureAddressBookContactGroup", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

	public String getPageHeader() {
		final String key;
		final String prefix = "page.heading.";
		if (adding) {
			key = prefix + "add";
		}
		else {
			key = prefix + "edit";
		}
		return getBundleString(key);
	}

	public boolean isAdding() {
		return adding;
	}

	public AddressBookContactPicker getContacts() {
		return contacts;
	}

	/**
	 * Fetches the book on every call; if the fetch fails, an error is added and an empty name is
	 * returned.
	 */
	public String getAddressBook() {
		AddressBookVO vo;
		try {
			vo = AddressBookAPI.getDetails(group.getBookId());
		}
		catch (DAOException e) {
			UIUtilities.addError(getBundleString("error.genericFail"), true);
			LOGGER.error(e.getMessage(), e);
			return "";
		}
		return vo.getName();
	}

	public AddressBookContactGroupVO getGroup() {
		return group;
	}
}
