/*
 * Change-history table for one address book. The book's id and the address-book component type go
 * to the base table, and the book itself is kept for the page.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class AddressBookChangeHistoryForm extends ChangeHistoryDataTableForm

  {

    private static final long serialVersionUID = -872477076818918285L;

    public static final String FORM_ID = "addressBookChangeHistory";

    private AddressBookVO book = null;


    /**
     * Static navigation outcome back to the address book list. It does not depend on any form
     * state.
     */
    public static String finish()
      {
      return "listAddressBooks";
      }


    public AddressBookChangeHistoryForm()
      {
      }


    /**
     * The book must not be null, because its id is read before anything else happens.
     */
    public AddressBookChangeHistoryForm(AddressBookVO book)
      {
      super(book.getId(), ComponentType.ADDRESS_BOOK);
      this.book = book;
      }


    public AddressBookVO getBook()
      {
      return book;
      }


    public void setBook(AddressBookVO book)
      {
      this.book = book;
      }

  }
