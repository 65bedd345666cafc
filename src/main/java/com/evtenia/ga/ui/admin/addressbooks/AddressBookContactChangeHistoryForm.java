/*
 * Change-history table for one address book contact, built from the contact's id and the contact
 * component type. finish leads back to the contact list of the contact's own book, so the contact
 * must be set before finish is called.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;
import com.evtenia.ga.ui.core.UIUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressBookContactChangeHistoryForm extends ChangeHistoryDataTableForm

  {

    private static final long serialVersionUID = -2079899925390514011L;

    public static final String FORM_ID = "addressBookContactChangeHistory";

    private static final Logger LOGGER = LoggerFactory.getLogger(AddressBookContactChangeHistoryForm.class);

    private AddressBookContactVO contact = null;


    /**
     * Reloads the contact's book by its book id, wraps it in a new contact-list form, and puts
     * that form on the current request so the list page that follows gets it. If the lookup fails,
     * the unexpected-error handling runs, the error is logged, and the form is still built, with a
     * null book.
     */
    public String finish()
      {
      AddressBookVO book = null;
      try
        {
        book = AddressBookAPI.getDetails(contact.getBookId());
        }
      catch (DAOException e)
        {
        AdminClientActions.handleUnexpectedError();
        LOGGER.error(e.getMessage(), e);
        }
      ListAddressBookContactsForm form = new ListAddressBookContactsForm(book);
      UIUtilities.getRequest().setAttribute("listAddressBookContactsForm", form);
      return "listAddressBookContacts";
      }


    public AddressBookContactChangeHistoryForm()
      {
      }


    /**
     * The contact must not be null, because its id is read for the base table.
     */
    public AddressBookContactChangeHistoryForm(AddressBookContactVO contact)
      {
      super(contact.getId(), ComponentType.ADDRESS_BOOK_CONTACT);
      this.contact = contact;
      }


    public AddressBookContactVO getContact()
      {
      return contact;
      }


    public void setContact(AddressBookContactVO contact)
      {
      this.contact = contact;
      }

  }
