/*
 * Shows the change history of one address book contact group. It passes the group id and the
 * ADDRESS_BOOK_CONTACT_GROUP component type to the shared history table form. finish leads back to
 * the group list of the group's address book.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;
import com.evtenia.ga.ui.core.UIUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressBookGroupChangeHistoryForm extends ChangeHistoryDataTableForm {
	private static final long serialVersionUID = 258731762855931848L;
	public static final String FORM_ID = "addressBookGroupChangeHistory";
	private static final Logger LOGGER = LoggerFactory.getLogger(AddressBookGroupChangeHistoryForm.class);
	private AddressBookContactGroupVO group = null;

	/**
	 * Looks up the group's book and stores a new group list form for it as a request attribute,
	 * then returns the listAddressBookContactGroups outcome. If the lookup fails, the error is
	 * reported and logged, and the list form is still built with a null book.
	 */
	public String finish() {
		AddressBookVO book = null;
		try {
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

	/**
	 * This constructor leaves group null, so setGroup must be called before finish, which reads
	 * group.getBookId().
	 */
	public AddressBookGroupChangeHistoryForm() {
	}

	public AddressBookGroupChangeHistoryForm(AddressBookContactGroupVO group) {
		super(group.getId(), ComponentType.ADDRESS_BOOK_CONTACT_GROUP);
		this.group = group;
	}

	public AddressBookContactGroupVO getGroup() {
		return group;
	}

	public void setGroup(AddressBookContactGroupVO group) {
		this.group = group;
	}
}
