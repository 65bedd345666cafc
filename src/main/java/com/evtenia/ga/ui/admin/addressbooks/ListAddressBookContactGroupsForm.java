package com.evtenia.ga.ui.admin.addressbooks;

import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.AddressBookContactGroupPreferences;
import com.evtenia.ga.core.addressbook.AddressBookContactGroupAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.data.db.addressbook.AddressBookContactGroupVO;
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
 * Provides listing functionality for the contact groups of a specific address book.
 * 
 */
public class ListAddressBookContactGroupsForm implements FilterSearchForm, BaseNavigationForm
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ListAddressBookContactGroupsForm.class);
    
    public static final String FORM_ID = "listAddressBookContactGroups";
    public static final String PAGE_ID = "listAddressBookContactGroups";       
    private static final String BUNDLE_NAME = "com.evtenia.ga.ui.admin.addressbooks.ListAddressBookContactGroups";

    // backing objects
    private AddressBookVO addressBook = null;
    private AddressBookContactGroupDataModel dataModel = null;
    private AddressBookContactGroupUI selectedGroup = null;
    private AddressBookContactGroupUI[] selectedGroups = null;
    private DataTable dataTable = null;
    
    // for filtering and advanced search
    private FilterForm filterForm = null;
    private UserFilterVO filterVO = null;
    private boolean initialized = false;
    
    // current preferences
    private AddressBookContactGroupPreferences preferences = null;

    public ListAddressBookContactGroupsForm()
    {
    }
    
    public ListAddressBookContactGroupsForm(AddressBookVO addressBook)
    {
        this.addressBook = addressBook;
        
        // The no-argument constructor leaves preferences and addressBook null, so the page-size,
        // sort and permission getters need this constructor.
        this.preferences = AdminClientUIUtilities.getUserPreferences().getAddressBookContactGroupPreferences();
    }
    
    /**
     * Fires when the user selects a contact group row.
     * 
     * @param event
     */
    public void rowClicked(ActionEvent event)
    {
        // Records the single row that edit, copy, view, history and delete act on; search clears
        // it.
        selectedGroup = (AddressBookContactGroupUI) TableUtilities.getSelectedRowObject(event);
    }
    
    /*
     * @see com.evtenia.dpa.j2ee.forms.BaseNavigationForm#getNavigationRule()
     */
    public String getNavigationRule()
    {
        return PAGE_ID;
    }

    /**
     * Updates the table based on the current search terms filled in by the user.
     */
    public void search()
    {
        // invalidate the table cached data
        dataModel = null;
        
        // reset the selection
        resetSelections();
        
        // reset the table pagination
        if(dataTable != null)
        {
            // Goes back to the first page so a narrowed result is not shown from an offset past
            // its end.
            dataTable.setFirst(0);
        }
    }

    /**
     * Saves the current filter.
     */
    public void save()
    {
        // An overwrite needs both a selected saved filter and a loaded one; otherwise nothing
        // happens, and saveAs is the way to create a new one.
        if(filterForm.getSelectedSavedFilter() != null && filterVO != null)
        {
            UserFilterUtilities.save(filterForm, filterVO);    
        }
    }
    
    /**
     * Saves the current filter under a new name and keeps the saved filter. 
     */
    public void saveAs()
    {
        // Keeps the returned filter so later save calls overwrite it.
        filterVO = UserFilterUtilities.saveAs(filterForm);
    }
    
    /**
     * Loads a filter that is selected from the UI.
     * 
     * @param filterName name of the filter to load
     */
    public void load(String filterName)
    {
        // set filter modified to false since we are forcing a page refresh
        filterForm.setFilterModified(false);
        
        // forces the datatable to reset the pagination
        UIUtilities.clearTableState(dataTable);
        
        // load the current basic filter
        filterVO = UserFilterUtilities.load(filterForm, filterName);
    }
    
    /**
     * Goes to the manage saved filters page.
     * 
     * @return navigation string to the filters page
     */
    public String manageFilters()
    {
        // push this current class to the manage filter class
        UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
        
        return "manageFilters";
    }
    
    /**
     * Determines if the address book configuration buttons should be enabled.
     * 
     * @return
     */
    public boolean isConfigureAllowed()
    {
        return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.ADDRESSBOOKS_MANAGE, addressBook.getDomainId());
    }
    
    /**
     * Determines if the address book view buttons should be enabled.
     * 
     * @return
     */
    public boolean isViewAllowed()
    {
        return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.ADDRESSBOOKS_VIEW, addressBook.getDomainId());
    }
    
    public AddressBookVO getAddressBook()
    {
        return addressBook;
    }
    
    public void preRender()
    {
        // The filter form and its search fields are built only once per form instance; later
        // renders just clear cached row state so the current filter and paging are kept.
        if(!initialized)
        {
            filterForm = new FilterForm(this, ":listGroupsForm", AdminClientUIUtilities.getCurrentLanguage());
            // The page id ties saved filters to this page, so filters saved here are separate from
            // those on other list pages.
            filterForm.setPageId(FilterPageType.ADDRESS_BOOK_CONTACT_GROUPS.getCode());
            
            // Search Fields
            TextFilter.create(filterForm, getBundleString("label.name"), "group_name", true, "name");
            // Arguments mirror the name field; the name field passes true where this one passes
            // false.
            TextFilter.create(filterForm, getBundleString("label.desc"), "group_desc", false, "description");
            
            UIUtilities.clearTableState(dataTable);
            
            initialized = true;
        }
        else
        {
            UIUtilities.clearCachedTableStateRows();
        }
        
        // set the saved filter names
        if (filterForm != null) UserFilterUtilities.setSavedFilterNames(filterForm);
    }

    // all getters, setters below
    
    public FilterForm getFilterForm()
    {
        return filterForm;
    }

    public void setFilterForm(FilterForm filterForm)
    {
        this.filterForm = filterForm;
    }

    public DataTable getDataTable()
    {
        return dataTable;
    }

    public void setDataTable(DataTable dataTable)
    {
        this.dataTable = dataTable;
    }

    public AddressBookContactGroupUI getSelectedGroup()
    {
        return selectedGroup;
    }
    
    public void setSelectedGroup(AddressBookContactGroupUI selectedGroup)
    {
        this.selectedGroup = selectedGroup;
    }

    public AddressBookContactGroupUI[] getSelectedGroups()
    {
        return selectedGroups;
    }

    public void setSelectedGroups(AddressBookContactGroupUI[] selectedGroups)
    {
        this.selectedGroups = selectedGroups;
    }
    
    public AddressBookContactGroupDataModel getDataModel()
    {
        // The model is rebuilt lazily with the current filters after search clears it; table state
        // is cleared with it so paging starts over.
        if(dataModel == null)
        {
            UIUtilities.clearTableState(dataTable);
            // Requires preRender to have run, since filterForm is created there.
            dataModel = new AddressBookContactGroupDataModel(addressBook.getId(), filterForm.getSelectedFilters());
        }
        return dataModel;
    }
    
    public String done()
    {
        return "listAddressBooks";
    }
    
    public String editGroup()
    {
        // validate if the user is authorized to modify address books
        if(!this.isConfigureAllowed())
        {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        
        try
        {
            // The row carries the group id as a value passed through Integer.valueOf; details are
            // reloaded from the API rather than taken from the row.
            AddressBookContactGroupVO book = AddressBookContactGroupAPI.getDetails(Integer.valueOf(selectedGroup.getGroupId()));
            
            ConfigureAddressBookContactGroupForm form = new ConfigureAddressBookContactGroupForm(book, false, false);
            UIUtilities.getRequest().setAttribute("configureAddressBookContactGroupForm", form);
            
            return "configureAddressBookContactGroup";
        }
        catch (DAOException de)
        {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(de.getMessage(), de);
        }
        
        return null;
    }
    
    /**
     * Goes to the configure page for copying an existing contact group.
     * 
     * @return
     */
    public String copyGroup()
    {
        // validate if the user is authorized to modify address books
        if(!this.isConfigureAllowed())
        {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        
        try
        {
            // get full details of selected contact group
            AddressBookContactGroupVO toCopy = AddressBookContactGroupAPI.getDetails(Integer.valueOf(selectedGroup.getGroupId()));
            
            // remove the id, since this is a new entry
            toCopy.setId(0);
            
            // rename to denote copying
            toCopy.setName("Copy of " + toCopy.getName());
            
            // go to configure page with copy flag on
            ConfigureAddressBookContactGroupForm form = new ConfigureAddressBookContactGroupForm(toCopy, true, true);
            UIUtilities.getRequest().setAttribute("configureAddressBookContactGroupForm", form);
            
            return "configureAddressBookContactGroup";
        }
        catch (DAOException de)
        {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(de.getMessage(), de);
        }
        
        return null;
    }
    
    /**
     * Goes to the view page.
     * 
     * @return
     */
    public String viewGroup()
    {
        // validate if the user is authorized to view address books
        if(!this.isViewAllowed())
        {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        
        try
        {
            AddressBookContactGroupVO group = AddressBookContactGroupAPI.getDetails(Integer.valueOf(selectedGroup.getGroupId()));
            
            ViewAddressBookGroupForm form = new ViewAddressBookGroupForm(group);
            UIUtilities.getRequest().setAttribute("viewAddressBookGroupForm", form);
            
            return "viewAddressBookGroup";
        }
        catch (DAOException de)
        {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(de.getMessage(), de);
        }
        
        return null;
    }
    
    /**
     * Goes to the change history page.
     * 
     * @return
     */
    public String showChanges()
    {
        // validate if the user is authorized to view address books
        if(!this.isViewAllowed())
        {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        
        // go to change history page
        AddressBookGroupChangeHistoryForm form = new AddressBookGroupChangeHistoryForm(selectedGroup.getGroup());
        UIUtilities.getRequest().setAttribute("addressBookGroupChangeHistoryForm", form);
        
        return "addressBookGroupChangeHistory";
    }
    
    /**
     * Goes to the configure page for adding a new contact group.
     * 
     * @return
     */
    public String addGroup()
    {
        // validate if the user is authorized to modify address books
        if(!this.isConfigureAllowed())
        {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        
        // go to configure page with a blank contact group
        AddressBookContactGroupVO book = new AddressBookContactGroupVO();
       
        // at least set the parent bookId for association
        book.setBookId(this.addressBook.getId());
        
        ConfigureAddressBookContactGroupForm form = new ConfigureAddressBookContactGroupForm(book, true, false);
        UIUtilities.getRequest().setAttribute("configureAddressBookContactGroupForm", form);
        
        return "configureAddressBookContactGroup";
    }
    
    /**
     * Deletes Contact group.
     */
    public String deleteEntry()
    {
        // validate if the user is authorized to modify address books
        if(!this.isConfigureAllowed())
        {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        
        try
        {
            // call API to delete the group
            AddressBookContactGroupAPI.delete(AdminClientUIUtilities.getAdminUserSession(), selectedGroup.getGroup());
            
            // add info message
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.deleteSuccess"), selectedGroup.getName()));
        }
        catch (Exception e)
        {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error("Error deleting contact group: " + selectedGroup.getName(), e);
            return null; 
        }
        
        // refresh the list of groups
        this.search();
        
        // always go back to same page
        return null;
    }
    
    /**
     * Deletes selected groups.
     */
    public String deleteEntries()
    {
        // validate if the user is authorized to modify address books
        if(!this.isConfigureAllowed())
        {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        
        try
        {
            // Throws NullPointerException if no rows are selected, since selectedGroups is then
            // null.
            AddressBookContactGroupVO[] groupsToDelete = new AddressBookContactGroupVO[selectedGroups.length];
            
            for (int i = 0; i < selectedGroups.length; i++)
            {
                groupsToDelete[i] = selectedGroups[i].getGroup();
            }
            
            // call API to delete the entries
            AddressBookContactGroupAPI.deleteMultiple(AdminClientUIUtilities.getAdminUserSession(), groupsToDelete);
            
            // add info message
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.deleteMultipleSuccess"), selectedGroups.length, selectedGroups.length));
        }
        catch (DAOException de)
        {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error("Error deleting Contacts ", de);
            return null;
        }
        
        // refresh the list of groups
        this.search();
        
        // always go back to same page
        return null;
    }

	/**
	 * @return a comma-separated list of all page sizes available to the user
	 */
	public String getPageSizes()
	{
		return preferences.getAllowedPageSizesCommaSeparated();
	}

	/**
	 * @return the current number of rows that are displayed on the page 
	 */
	public int getCurrentPageSize()
	{
		return preferences.getPageSizeElement();
	}

	/**
	 * @return the current column that the user is sorting the groups table by
	 */
	public String getSortColumn()
	{
		return preferences.getSortColumnElement();
	}

	/**
	 * @return the current order that the user is sorting the groups table by
	 */
	public String getSortOrder()
	{
		// Parses the stored sort order code and returns its long form for the table.
		return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
	}
    
    /**
     * Gets the UI string from the resource bundle.
     * 
     * @param key
     * @return
     */
    private static String getBundleString(String key)
    {
        return ResourceBundle.getBundle(BUNDLE_NAME, AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
    
    /**
     * Reset the selected groups.
     */
    private void resetSelections()
    {
        selectedGroup = null;
        selectedGroups = null;
    }
}
