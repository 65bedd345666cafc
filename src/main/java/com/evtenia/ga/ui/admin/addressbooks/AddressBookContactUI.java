/*
 * Display wrapper around one address book contact, built with the current user's language for the
 * base wrapper. Most getters pass fields straight through, and the dates go through the inherited
 * formatTimestamp. getAddressBook does a book lookup of its own on each call. getContactId is the
 * row key that the contact data model matches on.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressBookContactUI extends UIWrapperVO
  {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureAddressBookContactsForm.class);

    private static final long serialVersionUID = 684994807920891892L;

    private AddressBookContactVO contact = null;


    public AddressBookContactUI(AddressBookContactVO contact)
      {
      super(AdminClientUIUtilities.getCurrentLanguage());
      this.contact = contact;
      }


    public AddressBookContactVO getContact()
      {
      return contact;
      }


    public String getContactId()
      {
      // The numeric id as a string. The data model compares row keys against it ignoring case.
      return String.valueOf(contact.getId());
      }


    public String getName()
      {
      return contact.getName();
      }


    public String getDescription()
      {
      return contact.getDescription();
      }


    public String getOrganization()
      {
      return contact.getOrganization();
      }


    public String getOfficePhone()
      {
      // The office phone is the contact's plain phone field.
      return contact.getPhone();
      }


    public String getMobilePhone()
      {
      return contact.getMobilePhone();
      }


    public String getEmail()
      {
      return contact.getEmail();
      }


    public String getModifiedOn()
      {
      // The last-modified time is formatted through the base wrapper, which was given the current
      // language at construction.
      return formatTimestamp(contact.getLastModified());
      }


    public String getCreatedBy()
      {
      return contact.getCreatedBy();
      }


    public String getCreatedOn()
      {
      return formatTimestamp(contact.getCreatedOn());
      }


    public String getModifiedBy()
      {
      return contact.getModifiedBy();
      }


    /**
     * The book is looked up on every call. If the lookup fails, the error is reported and
     * null is returned.
     */
    public String getAddressBook()
      {
      AddressBookVO book = null;
      try
        {
        book = AddressBookAPI.getDetails(contact.getBookId());
        }
      catch (DAOException e)
        {
        UIUtilities.addError(e.getMessage());
        LOGGER.error(e.getMessage(), e);
        }
      // A failed lookup leaves book null, so the caller gets null rather than an exception.
      return book == null ? null : book.getName();
      }


    public String getCountryName()
      {
      return contact.getCountryName();
      }

  }
