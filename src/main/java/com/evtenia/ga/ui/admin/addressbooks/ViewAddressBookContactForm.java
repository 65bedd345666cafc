/*
 * Shows one address book contact, wrapped at construction in a UI object that the page reads
 * through its getter. Finishing looks up the contact's address book by its book id, builds the
 * contacts list form for that book, stores it as a request attribute and returns that list page's
 * outcome.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean for the View Address Book Contact page.
 */
public class ViewAddressBookContactForm {

    /*
     * Logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ViewAddressBookContactForm.class);

    public static final String FORM_ID = "viewAddressBookContact";

    private AddressBookContactUI contact = null;

    /**
     * Constructor for viewing an existing address book contact.
     *
     * @param vo
     */
    public ViewAddressBookContactForm(AddressBookContactVO vo) {

        contact = new AddressBookContactUI(vo);
    }

    public AddressBookContactUI getContact() {

        return contact;
    }

    public String finish() {

        AddressBookVO vo = null;
        // If the lookup throws DAOException, the error is reported and logged and vo stays null,
        // yet the list form is still built from it and the page change goes ahead.
        try {
            vo = AddressBookAPI.getDetails(contact.getContact().getBookId());
        } catch (DAOException e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(e.getMessage(), e);
        }
        ListAddressBookContactsForm form = new ListAddressBookContactsForm(vo);
        UIUtilities.getRequest().setAttribute("listAddressBookContactsForm", form);
        return "listAddressBookContacts";
    }
}
