package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.AddressBookPreferences;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListAddressBooksForm extends AbstractDomainSelector implements FilterSearchForm, BaseNavigationForm {

    /*
     * Logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ListAddressBooksForm.class);

    /** Constant representing the name of this form object. This is to be referenced from .xhtml */
    public static final String FORM_ID = "listAddressBooks";

    /** Constant representing the name of this page. This is to be referenced from .xhtml */
    public static final String PAGE_ID = "listAddressBooks";

    protected static final String BUNDLE_NAME = "com.evtenia.ga.ui.admin.addressbooks.ListAddressBooks";

    private AddressBookDataModel dataModel = null;

    private AddressBookUI selectedAddressBook = null;

    private AddressBookUI[] selectedAddressBooks = null;

    private DataTable dataTable = null;

    private FilterForm filterForm = null;

    private UserFilterVO filterVO = null;

    private boolean initialized = false;

    private AddressBookPreferences preferences = null;

    /**
     * Keeps the clicked row as the target for the single-row actions such as view, edit, copy and
     * delete.
     */
    public void rowClicked(ActionEvent event) {

        selectedAddressBook = (AddressBookUI) TableUtilities.getSelectedRowObject(event);
    }

    /**
     * Page size, sort column and sort order come from the current user's address book preferences,
     * which are read once when the bean is built.
     */
    public ListAddressBooksForm() {

        preferences = AdminClientUIUtilities.getUserPreferences().getAddressBookPreferences();
    }

    @Override
    public String getNavigationRule() {

        return PAGE_ID;
    }

    public void search() {

        // Dropping the model makes the next getDataModel call rerun the query with the current
        // filters. The table is moved back to the first row so a shorter result never opens past
        // its last page.
        dataModel = null;
        resetSelections();

        if (dataTable != null) {

            dataTable.setFirst(0);
        }
    }

    public void save() {

        // An existing filter is overwritten only when one is selected and was loaded or saved
        // before. Otherwise nothing happens, and saveAs must be used first.
        if ((filterForm.getSelectedSavedFilter() != null) && (filterVO != null)) {
            UserFilterUtilities.save(filterForm, filterVO);
        }
    }

    public void saveAs() {

        // The returned filter becomes the current one, so a later save() writes to it.
        filterVO = UserFilterUtilities.saveAs(filterForm);
    }

    public void load(String filterName) {

        // Reset the status flag
        filterForm.setFilterModified(false);
        // Clear the table selections & state
        UIUtilities.clearTableState(dataTable);

        filterVO = UserFilterUtilities.load(filterForm, filterName);
    }

    public String manageFilters() {

        // Set the manageFiltersForm object in the request
        UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
        return "manageFilters";
    }

    public boolean isViewAllowed() {

        return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.ADDRESSBOOKS_VIEW, selectedAddressBook.getAddressBookVO().getDomainId());
    }

    public void preRender() {

        // The filter form and its text filters are created once per bean. Later renders only drop
        // cached rows, so the saved filter state and the table position survive.
        if (!initialized) {
            // One time initialization of filter stuff: clear table, add filters
            // Create filter form
            filterForm = new FilterForm(this, ":listAddressBooksForm", AdminClientUIUtilities.getCurrentLanguage());

            // Prep the form
            filterForm.setPageId(FilterPageType.ADDRESS_BOOKS.getCode());

            // Add filters to the form that this form will support
            TextFilter.create(filterForm, getBundleString("column.name"), "book_name", true, "name");

            TextFilter.create(filterForm, getBundleString("column.description"), "book_desc", false, "description");

            // Clear selections and state of table
            UIUtilities.clearTableState(dataTable);

            // Set local variable
            initialized = true;
        } else {
            // Reset selections and state of table
            UIUtilities.clearCachedTableStateRows();
        }

        // Execute this method only if the <code>filterForm</code> is not null.
        // This is to avoid potential issues with the order of method execution.
        if (filterForm != null) {
            UserFilterUtilities.setSavedFilterNames(filterForm);
        }
    }

    /**
     * Getter method for the {@link com.evtenia.commons.filters.FilterForm FilterForm} (<code>filterForm</code>) object.
     *
     * @return {@link com.evtenia.commons.filters.FilterForm FilterForm}
     */
    public FilterForm getFilterForm() {

        return filterForm;
    }

    /**
     * Setter method for the {@link com.evtenia.commons.filters.FilterForm FilterForm} (<code>filterForm</code>) object.
     *
     * @param filterForm
     *            {@link com.evtenia.commons.filters.FilterForm FilterForm}
     */
    public void setFilterForm(FilterForm filterForm) {

        this.filterForm = filterForm;
    }

    public DataTable getDataTable() {

        return dataTable;
    }

    public void setDataTable(DataTable dataTable) {

        this.dataTable = dataTable;
    }

    public AddressBookUI getSelectedAddressBook() {

        return selectedAddressBook;
    }

    public void setSelectedAddressBook(AddressBookUI selectedAddressBook) {

        this.selectedAddressBook = selectedAddressBook;
    }

    public AddressBookUI[] getSelectedAddressBooks() {

        return selectedAddressBooks;
    }

    public void setSelectedAddressBooks(AddressBookUI[] selectedAddressBooks) {

        this.selectedAddressBooks = selectedAddressBooks;
    }

    /**
     * Getter method for the <code>dataModel</code> object.
     *
     * @return AddressBookDataModel
     */
    public AddressBookDataModel getDataModel() {
        if (!initialized) {
            // a post of a view whose form is gone (the browser's Back) comes before any render: the form
            // is set up as on its first render, but on the page the table shows, and the table loads that
            // page, so a row's action finds its book
            int first = dataTable.getFirst();
            preRender();
            dataModel = new AddressBookDataModel(filterForm.getSelectedFilters(), getFilteredDomains());
            dataTable.setFirst(first);
            dataTable.loadLazyData();
        }

        // The model is built lazily and rebuilt only after search() nulls it. That way a new query
        // runs only when the filters or domains change, not on every getter call from the view.
        if (dataModel == null) {
            // Clear selections and state of data table
            UIUtilities.clearTableState(dataTable);
            // filterForm exists here, since preRender (or the post above) creates it. The model captures
            // the current filters and domains at build time.
            dataModel = new AddressBookDataModel(filterForm.getSelectedFilters(), getFilteredDomains());
        }

        return dataModel;
    }

    public String done() {

        return PAGE_ID;
    }

    /**
     * Determines whether or not the current user has permission to edit the selected address book
     *
     * @return true if the user has permission to edit the selected address book, false otherwise
     */
    public boolean isManageAddressBookAllowed(AddressBookUI ui) {

        // A null row always returns false. The permission is checked in the book's own domain.
        if (ui != null) {
            return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.ADDRESSBOOKS_MANAGE, ui.getAddressBookVO().getDomainId());
        }
        return false;
    }

    /**
     * Determines whether or not the current user has permission to view the selected address book
     *
     * @return true if the user has permission to view the selected address book, false otherwise
     */
    public boolean isViewAddressBookAllowed(AddressBookUI ui) {

        if (ui != null) {
            return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.ADDRESSBOOKS_VIEW, ui.getAddressBookVO().getDomainId());
        }
        return false;
    }

    /**
     * Determines whether or not the current user has permission to manage the contacts for the selected address book
     *
     * @return true if the user has permission to manage the contacts, false otherwise
     */
    public boolean isManageContactsAllowed(AddressBookUI ui) {

        // Viewing the book is enough to open its contacts. Manage rights are included as well, so
        // managers who cannot view still get access.
        return isViewAddressBookAllowed(ui) || isManageAddressBookAllowed(ui);
    }

    /**
     * Determines whether or not the current user has permission to manage the groups for the selected address book
     *
     * @return true if the user has permission to manage the groups, false otherwise
     */
    public boolean isManageGroupsAllowed(AddressBookUI ui) {

        return isViewAddressBookAllowed(ui) || isManageAddressBookAllowed(ui);
    }

    /**
     * Determines whether or not the gear icon should be rendered for the row
     *
     * @return true if the user has permission to view or manage the selected address book
     */
    public boolean isCogRendered(AddressBookUI ui) {

        return isViewAddressBookAllowed(ui) || isManageAddressBookAllowed(ui);
    }

    /**
     * Determines whether or not the current user has permission to copy the selected address book
     *
     * @return true if the user has permission to copy the selected address book, false otherwise
     */
    public boolean isCopyAllowed(AddressBookUI ui) {

        // Copying needs the same rights as managing the source book.
        return isManageAddressBookAllowed(ui);
    }

    public String addAddressBook() {

        AddressBookVO vo = new AddressBookVO();
        // The new book gets the chosen domain. The constructor flags mark it as new and give it no
        // source book.
        prepareSelectedDomain();
        vo.setDomainId(selectedDomain);

        ConfigureAddressBookForm form = new ConfigureAddressBookForm(vo, true, null, false);
        UIUtilities.getRequest().setAttribute("configureAddressBookForm", form);

        return "configureAddressBook";
    }

    public String copyAddressBook() {

        if (isCopyAllowed(selectedAddressBook)) {
            try {
                AddressBookVO details = AddressBookAPI.getDetails(Integer.valueOf(selectedAddressBook.getId()));

                // The shallow clone is taken before the name, id and domain are changed, so it
                // keeps the source book's values and is passed to the configure form alongside the
                // edited copy.
                AddressBookVO vo = details.shallowClone();
                details.setName("Copy of " + details.getName());
                // An id of 0 marks the copy as a new record, so saving it from the configure page
                // creates a book rather than overwriting the source.
                details.setId(0);

                prepareSelectedDomain();
                // A selected domain of 0 means none was chosen, so the copy stays in the source
                // domain with its users and groups. Only a move to a different domain drops them.
                if ((selectedDomain != 0) && (details.getDomainId() != selectedDomain)) {
                    details.setDomainId(selectedDomain);
                    // Users and groups belong to the old domain, so they are cleared when the copy
                    // lands elsewhere. Switching domains does the same.
                    details.setUsers(Collections.emptyList());
                    details.setGroups(Collections.emptyList());
                }

                ConfigureAddressBookForm form = new ConfigureAddressBookForm(details, true, vo, false);
                UIUtilities.getRequest().setAttribute("configureAddressBookForm", form);

                return "configureAddressBook";
            } catch (DAOException e) {

                AdminClientActions.handleUnexpectedError();
                LOGGER.error(e.getMessage(), e);
            }
        } else {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
        }

        return null;
    }

    public String viewAddressBook() {

        if (isViewAddressBookAllowed(selectedAddressBook)) {
            try {
                AddressBookVO details = AddressBookAPI.getDetails(Integer.valueOf(selectedAddressBook.getId()));

                ViewAddressBookForm form = new ViewAddressBookForm(details);
                UIUtilities.getRequest().setAttribute("viewAddressBookForm", form);

                return "viewAddressBook";
            } catch (DAOException e) {

                AdminClientActions.handleUnexpectedError();
                LOGGER.error(e.getMessage(), e);
            }
        } else {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
        }

        return null;
    }

    public String deleteEntry() {

        if (isManageAddressBookAllowed(selectedAddressBook)) {
            try {
                // The book is deleted from the row's summary object and not reloaded. The success
                // message then reuses the row's name.
                AddressBookAPI.delete(AdminClientUIUtilities.getAdminUserSession(), selectedAddressBook.getAddressBookVO());
                UIUtilities.addInfo(MessageFormat.format(getBundleString("info.deleteSuccess"), selectedAddressBook.getName()));
            } catch (DAOException e) {

                AdminClientActions.handleUnexpectedError();
                LOGGER.error("Error deleting Address Book: " + selectedAddressBook.getName(), e);

                return null;
            }

            // After a successful delete, search() discards the cached model and selections so the
            // deleted row disappears. On failure the current view is kept.
            search();

            return null;
        } else {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
        }

        return null;
    }

    public boolean isDeleteAddressBooksAllowed() {

        // Returns false for a null or empty selection. Otherwise manage rights are checked across
        // every selected book at once.
        if ((selectedAddressBooks != null) && (selectedAddressBooks.length > 0)) {
            AddressBookVO[] vos = new AddressBookVO[selectedAddressBooks.length];
            for (int i = 0; i < selectedAddressBooks.length; i++) {
                vos[i] = selectedAddressBooks[i].getAddressBookVO();
            }

            if (AdminClientUIUtilities.doesUserHaveAddressBookAction(IAMAction.ADDRESSBOOKS_MANAGE, vos)) {
                return true;
            }
        }
        return false;
    }

    public String deleteEntries() {

        // An empty selection does nothing and shows no message.
        if ((selectedAddressBooks != null) && (selectedAddressBooks.length >= 1)) {
            if (isDeleteAddressBooksAllowed()) {
                try {
                    AddressBookVO[] vos = new AddressBookVO[selectedAddressBooks.length];
                    for (int i = 0; i < selectedAddressBooks.length; i++) {
                        vos[i] = selectedAddressBooks[i].getAddressBookVO();
                    }
                    AddressBookAPI.deleteMultiple(AdminClientUIUtilities.getAdminUserSession(), vos);

                    // The count is passed twice because the message pattern may use it at two
                    // positions, for example once for the number and once for a plural choice.
                    UIUtilities.addInfo(MessageFormat.format(getBundleString("info.deleteMultipleSuccess"), Integer.valueOf(selectedAddressBooks.length), Integer.valueOf(selectedAddressBooks.length)));

                } catch (DAOException e) {

                    AdminClientActions.handleUnexpectedError();
                    LOGGER.error("Error deleting address books ", e);

                    return null;
                }

                search();
                return null;
            } else {
                UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            }
        }
        return null;
    }

    /**
     * Getter method for Paginator (PageSizes AvailablePagesSizes).
     *
     * @return the allowed page sizes, comma separated
     */
    public String getPageSizes() {

        return preferences.getAllowedPageSizesCommaSeparated();
    }

    public int getCurrentPageSize() {

        return preferences.getPageSizeElement();
    }

    public String getSortColumn() {

        return preferences.getSortColumnElement();
    }

    public String getSortOrder() {

        // The stored preference is turned into a SortOrder and exposed as its long code, which the
        // table binding uses.
        return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
    }

    /**
     * Returns the <code>String</code> value for the given <code>String</code> key
     *
     * @param key
     *            The translation key in bundle <code>com.evtenia.ga.ui.admin.addressbooks.ListAddressBooks</code>
     * @return The <code>String</code> value for the given key
     */
    private static String getBundleString(String key) {

        // The bundle is looked up on each call, so messages follow the current language if it
        // changes during the session.
        return ResourceBundle.getBundle(BUNDLE_NAME, AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }

    private void resetSelections() {

        selectedAddressBook = null;
        selectedAddressBooks = null;
    }

    public boolean isSwitchDomainsAllowed() {

        // With no row selected, switching is never allowed.
        if (selectedAddressBook != null) {
            DomainVO domain = DomainAPI.getDomain(selectedAddressBook.getAddressBookVO().getDomainId());

            // Switching needs manage rights on the book and at least one other domain to move it
            // to. With no target domains the action stays unavailable.
            return isManageAddressBookAllowed(selectedAddressBook) && (getDomainsForSwitch(domain).size() > 0);
        }

        return false;
    }

    @Override
    protected String switchDomains() {

        if (isSwitchDomainsAllowed()) {
            // Manage rights are needed on both sides. isSwitchDomainsAllowed checks the book's
            // current domain, and this checks the target domain.
            if (AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.ADDRESSBOOKS_MANAGE, selectedDomain)) {
                try {
                    AddressBookVO details = AddressBookAPI.getDetails(Integer.valueOf(selectedAddressBook.getId()));
                    // The domain is changed only on the loaded details. Nothing is stored until
                    // the configure form, opened in switch mode, is saved.
                    details.setDomainId(selectedDomain);

                    // Groups are cleared only when the book has some, so the warning appears only
                    // when something is actually removed. A null or empty list is left as is.
                    if ((details.getGroups() != null) && (details.getGroups().size() > 0)) {
                        UIUtilities.addWarn(getBundleString("warn.groupsRemoved"));
                        details.setGroups(Collections.emptyList());
                    }
                    if ((details.getUsers() != null) && (details.getUsers().size() > 0)) {
                        UIUtilities.addWarn(getBundleString("warn.usersRemoved"));
                        details.setUsers(Collections.emptyList());
                    }

                    ConfigureAddressBookForm form = new ConfigureAddressBookForm(details, false, null, true);
                    UIUtilities.getRequest().setAttribute("configureAddressBookForm", form);

                    return "configureAddressBook";
                } catch (DAOException e) {

                    AdminClientActions.handleUnexpectedError();
                    LOGGER.error(e.getMessage(), e);
                }

                // Reached only when loading the details fails. It returns this page's form id
                // rather than null.
                return ListAddressBooksForm.FORM_ID;
            } else {
                UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            }
        } else {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
        }

        return null;
    }

    public String editAddressBook() {

        if (isManageAddressBookAllowed(selectedAddressBook)) {
            try {
                AddressBookVO details = AddressBookAPI.getDetails(Integer.valueOf(selectedAddressBook.getId()));

                ConfigureAddressBookForm form = new ConfigureAddressBookForm(details, false, null, false);
                UIUtilities.getRequest().setAttribute("configureAddressBookForm", form);

                return "configureAddressBook";
            } catch (DAOException e) {

                AdminClientActions.handleUnexpectedError();
                LOGGER.error(e.getMessage(), e);

                return null;
            }
        } else {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
        }

        return null;
    }

    public String manageGroups() {

        if (isManageGroupsAllowed(selectedAddressBook)) {
            // The list forms are handed over through request attributes named to match their bean
            // names, so the target page picks up this instance.
            ListAddressBookContactGroupsForm form = new ListAddressBookContactGroupsForm(selectedAddressBook.getAddressBookVO());
            UIUtilities.getRequest().setAttribute("listAddressBookContactGroupsForm", form);
            return "listAddressBookContactGroups";
        }
        UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));

        return null;
    }

    public String manageContacts() {

        if (isManageContactsAllowed(selectedAddressBook)) {
            ListAddressBookContactsForm form = new ListAddressBookContactsForm(selectedAddressBook.getAddressBookVO());
            UIUtilities.getRequest().setAttribute("listAddressBookContactsForm", form);
            return "listAddressBookContacts";
        }
        UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));

        return null;
    }

    public String showChanges() {

        if (isViewAddressBookAllowed(selectedAddressBook)) {
            AddressBookChangeHistoryForm form = new AddressBookChangeHistoryForm(selectedAddressBook.getAddressBookVO());
            UIUtilities.getRequest().setAttribute("addressBookChangeHistoryForm", form);
            return "addressBookChangeHistory";
        }
        UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));

        return null;
    }

    @Override
    protected DomainVO getSelectedObjectDomain() {

        // Returns null when no row is selected. This tells the domain selector that there is no
        // object domain to exclude.
        if (selectedAddressBook != null) {
            return DomainAPI.getDomain(selectedAddressBook.getAddressBookVO().getDomainId());
        }

        return null;
    }

    @Override
    protected String performAddAction() {

        return addAddressBook();
    }

    @Override
    protected String performCopyAction() {

        return copyAddressBook();
    }

    @Override
    protected IAMAction getAddAction() {

        // Adding a book needs the same manage action used for editing.
        return IAMAction.ADDRESSBOOKS_MANAGE;
    }
}
