package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.ga.data.db.addressbook.AddressBookVO;

/**
 * Backing bean for the View Address Book page.
 */
public class ViewAddressBookForm {

    public static final String FORM_ID = "viewAddressBook";

    private AddressBookUI addressBook = null;

    /**
     * Constructor for viewing an existing address book.
     *
     * @param vo
     */
    public ViewAddressBookForm(AddressBookVO vo) {

        // The view page gets a UI wrapper built from the details passed in. This form never loads
        // anything itself.
        addressBook = new AddressBookUI(vo);
    }

    public AddressBookUI getAddressBook() {

        return addressBook;
    }
}
