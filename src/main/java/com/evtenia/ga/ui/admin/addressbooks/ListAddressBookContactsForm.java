package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.AddressBookContactPreferences;
import com.evtenia.ga.core.addressbook.AddressBookContactAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.data.db.addressbook.AddressBookContactVO;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean class for handling data for the <code>ListAddressBookContacts.xhtml</code> page.
 */
public class ListAddressBookContactsForm implements FilterSearchForm, BaseNavigationForm {

    /**
     * SLF4J Logging.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ListAddressBookContactsForm.class);

    /**
     * Constant holding the key of the form.
     */
    public static final String FORM_ID = "listAddressBookContacts";

    /**
     * Constant holding the page ID.
     */
    public static final String PAGE_ID = "listAddressBookContacts";

    /**
     * Constant holding base name of language-specific resource bundle.
     */
    private static final String BUNDLE_NAME = "com.evtenia.ga.ui.admin.addressbooks.ListAddressBookContacts";

    /**
     * Field for holding the address book.
     */
    private AddressBookVO addressBook = null;

    /**
     * Field for holding the data model.
     */
    private AddressBookContactDataModel dataModel = null;

    /**
     * Field for holding currently selected contact.
     */
    private AddressBookContactUI selectedContact = null;

    /**
     * Field for holding currently selected contacts.
     */
    private AddressBookContactUI[] selectedContacts = null;

    /**
     * Field for holding data table.
     */
    private DataTable dataTable = null;

    /**
     * Field to hold instantiated FilterForm object.
     */
    private FilterForm filterForm = null;

    /**
     * Field to hold saved/loaded filter object.
     */
    private UserFilterVO filterVO = null;

    /**
     * Field for indicating if form has been initialized or not.
     */
    private boolean initialized = false;

    /**
     * Field for holding address book contact user preferences.
     */
    private AddressBookContactPreferences preferences = null;

    /**
     * Constructor.
     */
    public ListAddressBookContactsForm() {
        super();
    }

    /**
     * Constructor.
     *
     * @param addressBook Address book for which to display contacts
     */
    public ListAddressBookContactsForm(final AddressBookVO addressBook) {
        // Only this constructor sets the address book and preferences; the no-argument constructor
        // leaves both null, so the permission checks, getDataModel() and the page size and sort
        // getters would fail on a bean built that way.
        this.addressBook = addressBook;
        this.preferences = AdminClientUIUtilities.getUserPreferences().getAddressBookContactPreferences();
    }

    /**
     * Handles user-clicking on a row.
     *
     * @param event Action event dispatched
     */
    public void rowClicked(final ActionEvent event) {
        this.selectedContact = ((AddressBookContactUI) TableUtilities.getSelectedRowObject(event));
    }

    /**
     * Checks to see if managing address books is allowed in this address book's domain.
     *
     * @return True if allowed, false otherwise
     */
    public boolean isConfigureAllowed() {
        // Permission is checked against the domain of the address book, not a global right.
        return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.ADDRESSBOOKS_MANAGE,
                this.addressBook.getDomainId());
    }

    /**
     * Checks to see if viewing address books is allowed in this address book's domain.
     *
     * @return True if allowed, false otherwise
     */
    public boolean isViewAllowed() {
        return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.ADDRESSBOOKS_VIEW,
                this.addressBook.getDomainId());
    }

    /**
     * Returns the navigation rule for this page.
     *
     * @return Returns the navigation rule for this page
     */
    @Override
    public String getNavigationRule() {
        return ListAddressBookContactsForm.PAGE_ID;
    }

    /**
     * Searches for address book entries based on selected filters.
     */
    public void search() {
        // Dropping the model here forces getDataModel() to query again; the selections are cleared
        // too because they may refer to rows no longer in the new result.
        this.dataModel = null;
        resetSelections();
        if (this.dataTable != null) {
            // Returns the table to its first row, so a new search never opens on a page past the
            // end of a smaller result.
            this.dataTable.setFirst(0);
        }
    }

    /**
     * Saves currently selected saved filter, if any.
     */
    public void save() {
        // Saving is only possible when a saved filter is selected and one has been loaded or saved
        // as; otherwise this does nothing.
        if ((this.filterForm.getSelectedSavedFilter() != null) && (this.filterVO != null)) {
            UserFilterUtilities.save(this.filterForm, this.filterVO);
        }
    }

    /**
     * Saves the current filters as a new saved filter.
     */
    public void saveAs() {
        this.filterVO = UserFilterUtilities.saveAs(this.filterForm);
    }

    /**
     * Loads the saved filter with the given name.
     *
     * @param filterName Name of filter that was selected
     */
    public void load(final String filterName) {
        // Loading a saved filter starts out unmodified, and table state is cleared so the loaded
        // filters do not reuse the old paging.
        this.filterForm.setFilterModified(false);
        UIUtilities.clearTableState(this.dataTable);
        this.filterVO = UserFilterUtilities.load(this.filterForm, filterName);
    }

    /**
     * Navigates to the manage saved filters page.
     *
     * @return Navigation case
     */
    public String manageFilters() {
        // The manage filters page gets this bean as its owner through a request attribute, so it
        // can return here.
        UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
        return "manageFilters";
    }

    /**
     * Page render method. Sets up the filters on first render and refreshes the saved filter names.
     */
    public void preRender() {

        // Filters are built once per bean instance; later renders only clear cached row state,
        // keeping the filter values the user entered.
        if (!this.initialized) {
            // Needs the bean itself; the filter form calls back into it through the
            // FilterSearchForm interface.
            this.filterForm = new FilterForm(this, ":listContactsForm", AdminClientUIUtilities.getCurrentLanguage());
            this.filterForm.setPageId(FilterPageType.ADDRESS_BOOK_CONTACTS.getCode());
            TextFilter.create(this.filterForm, getBundleString("label.name"), "contact_name",
                    false, "name");
            TextFilter.create(this.filterForm, getBundleString("label.organization"), "contact_org",
                    false, "organization");
            // Of the four text filters only the email filter passes true for the fourth argument;
            // the others pass false.
            TextFilter.create(this.filterForm, getBundleString("label.email"), "contact_email",
                    true, "email");
            TextFilter.create(this.filterForm, getBundleString("label.desc"), "contact_desc",
                    false, "description");
            UIUtilities.clearTableState(this.dataTable);
            this.initialized = true;
        } else {
            UIUtilities.clearCachedTableStateRows();
        }

        // The saved filter names are refreshed on every render, so names saved or removed
        // elsewhere show up without rebuilding the filters.
        if (this.filterForm != null) {
            UserFilterUtilities.setSavedFilterNames(this.filterForm);
        }
    }

    /**
     * Returns the filterForm.
     *
     * @return Returns the filterForm
     */
    public FilterForm getFilterForm() {
        return this.filterForm;
    }

    /**
     * Sets the filterForm.
     *
     * @param filterForm The filterForm to set
     */
    public void setFilterForm(final FilterForm filterForm) {
        this.filterForm = filterForm;
    }

    /**
     * Returns the dataTable.
     *
     * @return Returns the dataTable
     */
    public DataTable getDataTable() {
        return this.dataTable;
    }

    /**
     * Sets the dataTable.
     *
     * @param dataTable The dataTable to set
     */
    public void setDataTable(final DataTable dataTable) {
        this.dataTable = dataTable;
    }

    /**
     * Returns the selectedContact.
     *
     * @return Returns the selectedContact
     */
    public AddressBookContactUI getSelectedContact() {
        return this.selectedContact;
    }

    /**
     * Sets the selectedContact.
     *
     * @param selectedContact The selectedContact to set
     */
    public void setSelectedContact(final AddressBookContactUI selectedContact) {
        this.selectedContact = selectedContact;
    }

    /**
     * Returns the selectedContacts.
     *
     * @return Returns the selectedContacts
     */
    public AddressBookContactUI[] getSelectedContacts() {
        return this.selectedContacts;
    }

    /**
     * Sets the selectedContacts.
     *
     * @param selectedContacts The selectedContacts to set
     */
    public void setSelectedContacts(final AddressBookContactUI[] selectedContacts) {
        this.selectedContacts = selectedContacts;
    }

    /**
     * Returns the address book.
     *
     * @return Returns the address book
     */
    public AddressBookVO getAddressBook() {
        return this.addressBook;
    }

    /**
     * Returns the dataModel.
     *
     * @return Returns the dataModel
     */
    public AddressBookContactDataModel getDataModel() {
        // The model is built lazily and cached; search() and the deletes set it to null so the
        // next render rebuilds it with the current filters and address book id. Table state is
        // cleared first so paging and sorting from the old result set do not carry over.
        if (this.dataModel == null) {
            //   Reset the data table.
            UIUtilities.clearTableState(this.dataTable);

            //   Initialize the data model.
            this.dataModel = new AddressBookContactDataModel(this.addressBook.getId(),
                    this.filterForm.getSelectedFilters());
        }
        return this.dataModel;
    }

    /**
     * Done with page, return to list addressBooks.
     *
     * @return List addressBooks navigation
     */
    public String done() {
        return "listAddressBooks";
    }

    /**
     * Navigates to the Edit Address Book Contact page.
     *
     * @return Navigation case
     */
    public String editContact() {
        // Every action checks rights again on the server side rather than relying on the page
        // hiding its buttons; a denied user gets an error message and stays on this page.
        if (!isConfigureAllowed()) {
            UIUtilities.addError(CommonAdminMessages
                    .getUIString("error.unauthorized",
                            AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        try {
            AddressBookContactVO addressBookContact =
                    AddressBookContactAPI.getDetails(this.selectedContact.getContact().getId());
            ConfigureAddressBookContactsForm form =
                    new ConfigureAddressBookContactsForm(addressBookContact, false, false);
            UIUtilities.getRequest().setAttribute("configureAddressBookContactsForm", form);
            return "configureAddressBookContacts";
        } catch (DAOException e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Navigates to the Copy Address Book Contact page.
     *
     * @return Navigation case
     */
    public String copyContact() {
        if (!isConfigureAllowed()) {
            UIUtilities.addError(CommonAdminMessages
                    .getUIString("error.unauthorized",
                            AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        try {
            AddressBookContactVO addressBookContact =
                    AddressBookContactAPI.getDetails(this.selectedContact.getContact().getId());
            // An id of 0 with a "Copy of" name makes the configure form treat the copy as a new
            // contact rather than an edit of the source.
            addressBookContact.setId(0);
            // For example, a contact named "Sales" opens as "Copy of Sales".
            addressBookContact.setName("Copy of " + addressBookContact.getName());
            ConfigureAddressBookContactsForm form =
                    new ConfigureAddressBookContactsForm(addressBookContact, true, true);
            UIUtilities.getRequest().setAttribute("configureAddressBookContactsForm", form);
            return "configureAddressBookContacts";
        } catch (DAOException e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Navigates to the Add Address Book Contact page.
     *
     * @return Navigation case
     */
    public String addContact() {
        if (!isConfigureAllowed()) {
            UIUtilities.addError(CommonAdminMessages
                    .getUIString("error.unauthorized",
                            AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        AddressBookContactVO addressBookContact = new AddressBookContactVO();
        // A new contact is tied to this page's address book before the configure form opens.
        addressBookContact.setBookId(this.addressBook.getId());
        ConfigureAddressBookContactsForm form =
                new ConfigureAddressBookContactsForm(addressBookContact, true, false);
        UIUtilities.getRequest().setAttribute("configureAddressBookContactsForm", form);
        return "configureAddressBookContacts";
    }

    /**
     * Deletes the selected address book contact from the server.
     *
     * @return Navigation case
     */
    public String deleteEntry() {
        if (!isConfigureAllowed()) {
            UIUtilities.addError(CommonAdminMessages
                    .getUIString("error.unauthorized",
                            AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        try {
            // Uses selectedContact, which is set by rowClicked() or the setter; search() clears it
            // after a successful delete.
            AddressBookContactAPI.delete(AdminClientUIUtilities.getAdminUserSession(), this.selectedContact.getContact());
            UIUtilities.addInfo(MessageFormat.format(getBundleString(("info.deleteSuccess")),
                    this.selectedContact.getEmail()));
        } catch (DAOException e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error("Error deleting contact: "
                    +
                    this.selectedContact.getName(), e);
            // On failure the list is not searched again, so the current results and selection stay
            // as they were.
            return null;
        }
        // Refreshes the list after a delete so the removed contact disappears and no stale
        // selection remains.
        search();
        return null;
    }


    /**
     * Deletes the selected Contacts from the server.
     *
     * @return Navigation case
     */
    public String deleteEntries() {
        if (!isConfigureAllowed()) {
            UIUtilities.addError(CommonAdminMessages
                    .getUIString("error.unauthorized",
                            AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        try {
            // The UI rows are unwrapped into value objects so all selected contacts are deleted in
            // one call.
            AddressBookContactVO[] contacts = new AddressBookContactVO[this.selectedContacts.length];
            for (int i = 0; i < this.selectedContacts.length; i++) {
                contacts[i] = this.selectedContacts[i].getContact();
            }
            AddressBookContactAPI.deleteMultiple(AdminClientUIUtilities.getAdminUserSession(), contacts);
            // The count is passed twice, filling both the {0} and {1} placeholders of the message;
            // for example, 3 selected rows give 3 for each.
            UIUtilities.addInfo(MessageFormat.format(getBundleString(("info.deleteMultipleSuccess")),
                    this.selectedContacts.length, this.selectedContacts.length));
        } catch (DAOException e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error("Error deleting Contacts ", e);
            return null;
        }
        search();
        return null;
    }

    /**
     * Navigates to the view contacts page.
     *
     * @return Navigation case
     */
    public String viewContact() {
        if (!isViewAllowed()) {
            UIUtilities.addError(CommonAdminMessages
                    .getUIString("error.unauthorized",
                            AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        try {
            AddressBookContactVO addressBookContact =
                    AddressBookContactAPI.getDetails(this.selectedContact.getContact().getId());
            ViewAddressBookContactForm form =
                    new ViewAddressBookContactForm(addressBookContact);
            UIUtilities.getRequest().setAttribute("viewAddressBookContactForm", form);
            return "viewAddressBookContact";
        } catch (DAOException e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Navigates to the view contacts changes page.
     *
     * @return Navigation case
     */
    public String showChanges() {
        if (!isViewAllowed()) {
            UIUtilities.addError(CommonAdminMessages
                    .getUIString("error.unauthorized",
                            AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        // Unlike view and edit, the change history uses the contact already held by the row and
        // does not load its details again.
        AddressBookContactChangeHistoryForm form = new AddressBookContactChangeHistoryForm(this.selectedContact.getContact());
        UIUtilities.getRequest().setAttribute("addressBookContactChangeHistoryForm", form);
        return "addressBookContactChangeHistory";
    }

    /**
     * Page sizes.
     *
     * @return User preference for address book contact page sizes
     */
    public String getPageSizes() {
        return this.preferences.getAllowedPageSizesCommaSeparated();
    }

    /**
     * Current page size displayed on page.
     *
     * @return The current page size
     */
    public int getCurrentPageSize() {
        return this.preferences.getPageSizeElement();
    }

    /**
     * Current sort column displayed on page.
     *
     * @return The current sort column
     */
    public String getSortColumn() {
        return this.preferences.getSortColumnElement();
    }

    /**
     * Current sort order displayed on page.
     *
     * @return The current sort order
     */
    public String getSortOrder() {
        // The stored sort order is parsed and returned in its long form for the table.
        return SortOrder.parse(this.preferences.getSortOrderElement()).getLongCode();
    }

    /**
     * Utility method for retrieving a message from the underlying ResourceBundle.
     *
     * @param key Key of the message to retrieve
     * @return Locale-specific text message
     */
    private static String getBundleString(final String key) {
        // The bundle is looked up for each key in the user's current language, so labels follow a
        // language change without rebuilding the bean.
        return ResourceBundle.getBundle(BUNDLE_NAME, AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }

    /**
     * Clears out currently selected rows.
     */
    private void resetSelections() {
        // Clears both the single row selection and the multi-row selection together.
        this.selectedContact = null;
        this.selectedContacts = null;
    }

}
