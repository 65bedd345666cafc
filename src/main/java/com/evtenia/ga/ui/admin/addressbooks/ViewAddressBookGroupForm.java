/*
 * Shows one address book contact group, wrapped at construction in a UI object that the page reads
 * through its getter. Finishing looks up the group's address book by its book id, builds the
 * groups list form for that book, stores it as a request attribute and returns that list page's
 * outcome.
 */
package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean for the View Address Book Group page.
 */
public class ViewAddressBookGroupForm {

    /*
     * Logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ViewAddressBookGroupForm.class);

    public static final String FORM_ID = "viewAddressBookGroup";

    private AddressBookContactGroupUI group = null;

    /**
     * Constructor for viewing an existing address book group.
     *
     * @param vo
     */
    public ViewAddressBookGroupForm(AddressBookContactGroupVO vo) {

        group = new AddressBookContactGroupUI(vo);
    }

    public AddressBookContactGroupUI getGroup() {

        return group;
    }

    public String finish() {

        AddressBookVO vo = null;
        // On a DAOException the error is reported and logged, vo is left null, and the groups list
        // form below is still built from that null value.
        try {
            vo = AddressBookAPI.getDetails(group.getGroup().getBookId());
        } catch (DAOException e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(e.getMessage(), e);
        }
        ListAddressBookContactGroupsForm form = new ListAddressBookContactGroupsForm(vo);
        UIUtilities.getRequest().setAttribute("listAddressBookContactGroupsForm", form);
        return "listAddressBookContactGroups";
    }

}
