package com.evtenia.ga.ui.admin.form;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.prefs.AbstractSearchColumnsPreferences;
import com.evtenia.dpa.prefs.AbstractSearchPagePreferences;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.FilterDataModel;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;

/**
 * Base class for filtered list forms. It contains several methods
 * that are associated with the management of the detailed list, its filters and its columns.
 */
public abstract class AbstractListForm<BE> implements FilterSearchForm, BaseNavigationForm{

	/**
	 * The UI ID of the form that contains the datatable
	 */
	private String htmlFormId = null;
	
	/**
	 * The FilterForm that is used when a search for results is performed
	 */
	private FilterForm filterForm = null;

	/**
	 * This is the data model used to house the result set of the search
	 */
	private FilterDataModel<BE> dataModel = null;

	/**
	 * The datatable that is used for display. This need to be registered in order so
	 * that code can clear the cachedTableState for this table.
	 */
	private DataTable dataTable = null;
	
	/**
	 * This is the FilterPageType that is associated with this form. It is used
	 * to load filters, and perform the save and save as.
	 */
	private FilterPageType pageType = null;
	
	/**
	 * The various preferences that can be customized by a user.
	 */
	protected AbstractSearchPagePreferences preferences = null;

	/**
	 * The list of selected values
	 */
	protected List<BE> selectedValues = null;

	/**
	 * The values that was selected to have the action performed on
	 */
	protected BE selectedValue = null;

	/**
	 * Has the viewScope been initialized?
	 */
	private boolean initialized = false;

	/**
	 * This is the filter vo that is imported when filters are retrieved from the server
	 * for loading. This filter VO is used later on to persist updates.
	 */
	private UserFilterVO filterVO = null;

	/**
	 * This is the list of column identifiers that are currently selected
	 */
	private List<String> columns = null;

	/**
	 * This is a standardized DualListModel that is used when the user wants to adjust
	 * the selected columns to be displayed.
	 */
	private DualListModel<SelectItem> columnsModel = null;

	/**
	 * The bundle string that is used for this page. Any classes that derive from AbstractListForm need to 
	 * supply a bundle string that maps to the properties file that will be used by this page.
	 */
	private String bundleString = null;
	
	/**
	 * Base Constructor used to define the formId and pageType
	 * 
	 * @param formId	:formId that is used by the FilterForm class
	 * @param pageType	:The FilterPageType that is used to determine the filters that will be used
	 * @param bundleString	:The bundle string that is used for this page
	 */
	public AbstractListForm(String formId, FilterPageType pageType, String bundleString) {
		// The leading colon makes the id absolute, so "results" becomes ":results" and resolves
		// from the view root rather than the current naming container.
		super();
		
		// Calculate the correct htmlFormID based on the formId string
		this.htmlFormId = ":" + formId;
		
		// Set the FilterPageType
		this.pageType = pageType;
		
		// Set the bundle String
		this.bundleString = bundleString;
	}
	
	/**
	 * Initializes the form the first time it is rendered; on later renders clears the cached
	 * table rows and refreshes the saved filter names.
	 */
	public final void preRenderView() {
		// The first pass must run before anything reads preferences, filterForm or columns;
		// getSortColumn, getDataModel, save and load all dereference them and would fail on a null
		// before initialization.
		if (!this.initialized) {
			this.initialized = true;
			
			// Retrieve the preferences
			preferences = getPreferences();
			
			// Adjust the column list
			if (preferences instanceof AbstractSearchColumnsPreferences) {
				// columns stays null when the preferences do not hold column settings, and
				// isColumnRendered would then throw; subclasses with a column chooser need
				// AbstractSearchColumnsPreferences.
				this.columns = ((AbstractSearchColumnsPreferences)preferences).getColumnsElementAsList();
			}

			// Reset the tableState cache
			UIUtilities.clearTableState(this.dataTable);


			// Loading filters comes before doPreRenderView so that the subclass hook sees a fully
			// populated filterForm.
			loadFilters();
			
			// Perform the pre-render initialization
			doPreRenderView();
		} else {
			// Clear the rows that have been cached by TableState. This creates a problem for things like sorts etc because the search
			// results are stored in a model. When the back button is pressed, the TableState base the table render on the cachedRows
			// value. When not cleared we have an issue. If we don't perform the clear we would have to cache all possible values and
			// configure the system so that it does not garbage collect.
			UIUtilities.clearCachedTableStateRows();

			// Refresh MyFilterName values
			UserFilterUtilities.setSavedFilterNames(this.filterForm);
		}
	}
	
	/**
	 * Create the filter form, add its filters and populate the saved filter names.
	 */
	private void loadFilters() {
		// Create the form
		this.filterForm = new FilterForm(this, this.htmlFormId, AdminClientUIUtilities.getCurrentLanguage());
		
		// Set the pageId
		this.filterForm.setPageId(this.pageType.getCode());
		
		// Add the filters
		this.initializeFilters(this.filterForm);
		
		// Populate MyFilterNames
		UserFilterUtilities.setSavedFilterNames(this.filterForm);
	}
	
	/**
	 * This method is called to set the preferences for the underlying table. This is an abstract method that
	 * needs to return the underlying preferences for use when formatting the output.
	 * 
	 * @return AbstractSearchPagePreferences
	 */
	protected abstract AbstractSearchPagePreferences getPreferences();
	
	/**
	 * This method is used to add filters to the filter list for selection and configuration by the end user.
	 * This is an abstract method which is responsible for appending filters, and setting any default values.
	 * 
	 * @param form		:FilterForm object that should be altered with this method
	 */
	protected abstract void initializeFilters(FilterForm form) ;
	
	/**
	 * Called on the first render after the filters have been loaded.
	 */
	protected abstract void doPreRenderView();
	
	/**
	 * This an abstract method that is called to initialize the data model once the user has entered there criteria
	 * and searched.
	 * 
	 * @param filters	The selected filters
	 * @return	FilterDataModel
	 */
	protected abstract FilterDataModel<BE> initializeDataModel(List<BaseFilter> filters);
	
	/**
	 * Search for records. This action causes the data table to be cleared, and populated
	 */
	public void search() {
		// Setting dataModel to null does not search by itself; the next getDataModel call rebuilds
		// it from the filters selected at that time.
		resetSelections();
		
		// Clear the table
		this.dataModel = null;
		
		// Reset the table cache state
		UIUtilities.clearTableState(this.dataTable);
	}

	/**
	 * This method is hit with the Save action. The association of the filters being displayed 
	 * on the screen must be up-to-date with what was selected to be saved. This must be done 
	 * before this method is called.
	 */
	public final void save() {
		// Save only overwrites an existing filter that was loaded or saved as; with no selected
		// saved filter or no filterVO it silently does nothing.
		if ((this.filterForm.getSelectedSavedFilter() != null) && (this.filterVO != null)) {
			
			// Call the persistence method
			UserFilterUtilities.save(this.filterForm, this.filterVO);
		}
	}

	/**
	 * This method is hit with the save as action
	 */
	public final void saveAs() {
		// Call the persistence method
		this.filterVO = UserFilterUtilities.saveAs(this.filterForm);
	}

	/**
	 * Load the filters with the given filter name.
	 * 
	 * @param filterName
	 */
	public final void load(String filterName) {
		// The modified flag is cleared before loading so the newly loaded filter starts
		// unmodified.
		this.filterForm.setFilterModified(false);
		
		// Reset the table cache state
		UIUtilities.clearTableState(this.dataTable);
		
		// Call the persistence method
		this.filterVO = UserFilterUtilities.load(this.filterForm, filterName);
	}

	/**
	 * Action to manage filters
	 * 
	 * @return the navigation outcome
	 */
	public final String manageFilters() {
		// Set the ManageFiltersForm attribute on the request
		UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
		
		// The ManageFiltersForm is attached to the request, so it is available only to the page
		// this outcome navigates to.
		return "manageFilters";
	}
	
	/**
	 * Retrieve the form
	 * @return	FilterForm
	 */
	public final FilterForm getFilterForm() {
		return this.filterForm;
	}

	/**
	 * Retrieve the FilterDataModel. This will also check if the dataModel is there or not.
	 * If this is the first retrieval, set the dataModel to the result of initializeDataModel()
	 * 
	 * @return FilterDataModel
	 */
	public final FilterDataModel<BE> getDataModel(){
		if (this.dataModel == null) {
			// Built lazily from the selections at first access; later filter changes are ignored
			// until search or a reset clears dataModel.
			this.dataModel = initializeDataModel(this.filterForm.getSelectedFilters());
		}
		
		return this.dataModel;
	}
	
	/**
	 * This method is called to retrieve the sort column.
	 * 
	 * @return				String value of the sort column
	 */
	public final String getSortColumn() {
		return preferences.getSortColumnElement();
	}

	/**
	 * This method is called to retrieve the sort order.
	 * 
	 * @return				String dir
	 */
	public final String getSortOrder() {
		// The stored short sort value is parsed and converted to its long code form for the table.
		return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
	}
	
	/**
	 * This method will be used to limit the sizes of the pages available for resizing
	 * 
	 * @return				String value containing page sizes
	 */
	public final String getPageSizes() {
		return preferences.getAllowedPageSizesCommaSeparated();
	}
	
	/**
	 * Retrieve the current page size from the preferences.
	 * 
	 * @return int
	 */
	public int getCurrentPageSize(){
		return preferences.getPageSizeElement();
	}
	
	/**
	 * This should be used by the bean to retrieve the DataTable object.
	 * 
	 * @return DataTable
	 */
	public DataTable getDataTable(){
		return this.dataTable;
	}

	/**
	 * This is used by the DataTable and UIComponents to register the component so that we can
	 * clear out the cached values for the TableState.
	 */
	public void setDataTable(DataTable dataTable){
		this.dataTable = dataTable;
	}
	
	/**
	 * This allows the xhtml forms to interrogate if a selected column is rendered or not
	 */
	public boolean isColumnRendered(String column) {
		// Throws if columns is null, which happens before preRenderView or when preferences lack
		// column settings.
		return this.columns.contains(column);
	}

	/**
	 * This can be implemented to adjust the display based on the result set. If you need to limit the disabled or enabled
	 * options of a certain button use this 
	 * 
	 * @param rowValue	BE
	 * @return			true disabled
	 */
	public abstract boolean isRowDisabled(BE rowValue);

	/**
	 * This method is called in the datatable when a row is selected for an action. This
	 * will be set into a class variable, and provided to any call code.
	 * 
	 * @param rowValue
	 */
	public void selectValue(BE rowValue){
		this.selectedValue = rowValue;
	}
	
	/**
	 * This method is needed to allow any calling UI column component, to display all actions based on
	 * the given row values. By default if the object model displays actions, they will be displayed,
	 * but performing this function, we can hide the options from everybody else. If this class overrides
	 * isRowDisabled then this should be the case as that will disable the buttons as well.
	 * 
	 * @param rowValue		Compared object value
	 * @return				True if more actions must be rendered
	 */
	public abstract boolean isMoreActionsRendered(BE rowValue);
	
	/**
	 * This should be called by the action beans that are extending the detail list, when selection and action commands
	 * are executed on a single value.
	 * 
	 * @return BE
	 */
	public BE getSelectedValue() {
		return selectedValue;
	}
	
	/**
	 * This method can be used to set the selected values for this form
	 * 
	 * @param selectedValues	List of BE
	 */
	public void setSelectedValues(List<BE> selectedValues){
		this.selectedValues = selectedValues;
	}
	
	/**
	 * This method can be used to retrieve the selected values that have been set in setSelectedValues.
	 * 
	 * @return Selected values, or null if none have been set
	 */
	public List<BE> getSelectedValues() {
		return selectedValues;
	}

	/**
	 * Reset any columns changes
	 */
	public final void defaultColumns() {
		// Ensure that the column element settings are loaded into the preferences object
		if (this.preferences instanceof AbstractSearchColumnsPreferences) {
			// When the preferences lack column settings this method does nothing, leaving columns
			// and columnsModel as they are.
			AbstractSearchColumnsPreferences columnPreferences = (AbstractSearchColumnsPreferences)this.preferences;

			// After restoring defaults, columnsModel is dropped and columns reread so the chooser
			// and rendered table both match the defaults.
			columnPreferences.setColumnsAsDefault();

			// Reset the column model so it rebuilds correctly
			this.columnsModel = null;

			// Adjust the column list
			this.columns = columnPreferences.getColumnsElementAsList();
		}
	}
	
	/**
	 * This method is called to perform any modifications of the column model. This will create
	 * a new List of String and pass this to the preferences.setColumnsElementFromList method.
	 */
	public final void adjustColumns() {
		// Check if we have atleast one column selected
		if (this.columnsModel.getTarget().size() < 1) {
			// At least one column must stay selected; with an empty target the error is shown and
			// columns, preferences and model stay unchanged.
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns", AdminClientUIUtilities.getCurrentLanguage()), true);
			
			return;
		}
		
		// Create a list to hold the results
		List<String> selectedColumns = new ArrayList<String>(this.columnsModel.getTarget().size());
		
		// Check that target values is not null
		if (this.columnsModel.getTarget() != null) {
			// Iterate through list
			for (SelectItem item : this.columnsModel.getTarget()) {
				// Column ids are stored as the string form of each SelectItem value, which is what
				// getColumnsModel later matches against.
				selectedColumns.add(item.getValue().toString());
			}

			// Send the list through to the columns selector
			this.columns = selectedColumns;

			// Update preferences if applicable
			if (this.preferences instanceof AbstractSearchColumnsPreferences) {
				((AbstractSearchColumnsPreferences)this.preferences).setColumnsElementFromList(selectedColumns);
			}

			// Reset the column model so it rebuilds correctly
			this.columnsModel = null;
		}
	}
	
	/**
	 * This method needs to be implemented by classes that are extending this class. The
	 * underlying SelectItem list needs to be populated with all the possible columns to be displayed
	 * 
	 * @param avaliable	List to populate with the possible columns
	 */
	protected abstract void populateColumns(List<SelectItem> avaliable);
	
	/**
	 * This method is used to retrieve the underlying DualListModel object that is needed
	 * to render the column selection.
	 * 
	 * @return	DualListModel	Source list of items that are available, target list of items that are selected
	 */
	public final DualListModel<SelectItem> getColumnsModel() {
		// First need to determine if the model has been built
		if (this.columnsModel == null) {
			// Create holder lists
			List<SelectItem> available = new ArrayList<SelectItem>();
			// Without column preferences every option goes to the available side and none is shown
			// as selected.
			List<SelectItem> selected = new ArrayList<SelectItem>();
			
			// Create the options list
			List<SelectItem> options = new ArrayList<SelectItem>();
			
			// Populate the options list
			populateColumns(options);

			// Create the list of selected values
			List<String> selectedColumns = new ArrayList<String>(0);
			
			// Ensure that the Selected column value of the preferences object is updated
			if (this.preferences instanceof AbstractSearchColumnsPreferences) {
				// Re-initialise the column list
				selectedColumns = ((AbstractSearchColumnsPreferences)this.preferences).getColumnsElementAsList();
			}
			
			// Now need to iterate through options
			for (SelectItem item : options) {
				// contains compares the item value with the stored strings by equals, so only
				// items whose value equals the column id string count as selected.
				if (selectedColumns.contains(item.getValue())) {
					selected.add(item);
				} else {
					available.add(item);
				}
			}

			// Options keep the order given by populateColumns in both lists; ids that match no
			// option are dropped from the model.
			this.columnsModel = new DualListModel<SelectItem>(available, selected);
		}

		return this.columnsModel;
	}

	/**
	 * This method will reset the values for the column model, and cause it to be rebuilt from scratch
	 */
	public final void resetColumns() {
		this.columnsModel = null;
	}
	
	/**
	 * This method is used to set the column model that adjustColumns later reads the
	 * selected columns from.
	 * 
	 * @param model
	 */
	public final void setColumnsModel(DualListModel<SelectItem> model) {
		this.columnsModel = model;
	}
	
	/**
	 * Resets any currently selected values
	 */
	protected void resetSelections(){
		this.selectedValue = null;
		// A null list, not an empty one, marks that nothing is selected.
		this.selectedValues = null;
	}

	/**
	 * Get the String for a specific bundle key from the bundle specified by bundleString
	 * 
	 * @param key
	 * @return the bundle value
	 */
	protected final String getBundleString(String key) {
		return ResourceBundle.getBundle(this.bundleString, AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
