/*
 * Drives the page where a user searches, renames and deletes saved filters. The constructor reads
 * the visible columns from preferences and builds a FilterForm with a name text filter and a page
 * checkbox filter. When the page is opened from another form, that form's page is preselected in
 * the checkbox. The table's ManageFiltersDataModel is created lazily from the current filter
 * selections. A search or delete drops it by setting it to null, so the next getDataModel call
 * rebuilds it and clears table state. A row click picks the filter to rename, and done returns to
 * the opening form's outcome.
 */
package com.evtenia.ga.ui.admin.myaccount.filters;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ManageFiltersPreferences;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filter.user.UserFilterAPI;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManageFiltersForm implements Serializable, BaseNavigationForm, FilterSearchForm  {

    
	private static Logger LOGGER = LoggerFactory.getLogger(ManageFiltersForm.class);
    private static final long serialVersionUID = -4186566879851862435L;
    private ManageFiltersDataModel dataModel = null;
    private DataTable manageFiltersDataTable = null;
    /**
     * Rows checked in the table for bulk deletion. deleteFilters expects this to be set before it
     * runs.
     */
    private UserFilterVO[] selectedFilters = null;
    private FilterForm filterForm = null;
    
    /**
     * The row clicked last, which rename and deleteFilter act on.
     */
    private UserFilterVO selectedFilter = null;
    /**
     * New name typed in the rename dialog, prefilled by rowClicked with the current name.
     */
    private String rename = null;
    
    /**
     * The form this page was opened from, or null. It decides which page is preselected and where
     * done navigates.
     */
    private BaseNavigationForm form = null;
    private ManageFiltersPreferences preferences = null;
    
    private List<String> columns = null;
    private DualListModel<SelectItem> columnsModel = null;
    
    public ManageFiltersForm() {
    	preferences = AdminClientUIUtilities.getUserPreferences().getManageFiltersPreferences();
    	
    	// Read only at construction. getColumnsModel reads the same preference again on its own.
    	columns = preferences.getColumnsElementAsList();
        initializeFilters();
    }
    
    public ManageFiltersForm(BaseNavigationForm form) {
    	this.form = form;
    	preferences = AdminClientUIUtilities.getUserPreferences().getManageFiltersPreferences();
    	
    	columns = preferences.getColumnsElementAsList();
        initializeFilters();
    }

    private void initializeFilters() {
		filterForm = new FilterForm(this, ":manageFiltersSearchForm", AdminClientUIUtilities.getCurrentLanguage());
		filterForm.setFilterOptionsMenuMenuRendered(false);
		TextFilter.create(filterForm, getBundleString("label.filterName"), "filter_name_lc", true, "filterName");
		
		CheckboxFilter checkbox = CheckboxFilter.create(filterForm, getBundleString("label.page"), "page_id", false, "page");
		
		// The options carry Integer page codes, so the filter is marked as not string typed.
		checkbox.setStringType(false);
		
		for (FilterPageType pgtype : FilterPageType.values()) {
			checkbox.addOption(pgtype.getLabel(AdminClientUIUtilities.getCurrentLanguage()), Integer.valueOf(pgtype.getCode()));
		}
		
		
		// Preselection happens only when a source form was given.
		if (form != null) {
			int pageId = 0;
			
			// The loop does not stop at a match, so the last page type whose name equals the
			// navigation rule, ignoring case, wins. With no match, pageId stays 0.
			for (FilterPageType pgtype : FilterPageType.values()) {
				if (pgtype.getPageName().equalsIgnoreCase(form.getNavigationRule())) {
					pageId = pgtype.getCode();
				}
			}
			
			List<FilterOption> options = checkbox.getOptions();
			List<FilterOption> selectedOptions = new ArrayList<FilterOption>(1);
			for (FilterOption filterOption : options) {
				// getValue is compared to the boxed int, so only an Integer option with the same
				// code matches. Each match adds to one shared list and registers the checkbox as
				// selected.
				if (filterOption.getValue().equals(pageId)) {
					selectedOptions.add(filterOption);
					
					checkbox.setSelectedOptions(selectedOptions);
					filterForm.addSelectedFilter(checkbox);
				}
			}
			
		}
	}

	/**
     * @return the manageFiltersDataTable
     */
    public DataTable getManageFiltersDataTable() {
        return manageFiltersDataTable;
    }
    
    public String getSortColumn() {
    	return preferences.getSortColumnElement();
    }
    
    public String getSortOrder() {
    	// Converts the stored order code back into a SortOrder and returns its long code.
    	return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
    }
    

    /**
     * @param manageFiltersDataTable
     *        the manageFiltersDataTable to set
     */
    public void setManageFiltersDataTable(DataTable manageFiltersDataTable) {
        this.manageFiltersDataTable = manageFiltersDataTable;
    }

    /**
     * @return the dataModel
     */
    public ManageFiltersDataModel getDataModel() {
        if (dataModel == null) {
            // Built from the filters currently selected in the filter form. The table's paging and
            // sorting state and the clicked row are then cleared so the new results start from
            // scratch.
            dataModel = new ManageFiltersDataModel(filterForm.getSelectedFilters());

            UIUtilities.clearTableState(this.manageFiltersDataTable);
            selectedFilter = null;
        }

        return dataModel;
    }

    /**
     * @param dataModel
     *        the dataModel to set
     */
    public void setDataModel(ManageFiltersDataModel dataModel) {
        this.dataModel = dataModel;
    }

    public void rowClicked(ActionEvent event) {
        // If no row object is found, selectedFilter becomes null and rename keeps its previous
        // value.
        selectedFilter = (UserFilterVO) TableUtilities.getSelectedRowObject(event);

        if (selectedFilter != null) {
            rename = selectedFilter.getFilterName();
        }
    }

    /**
     * @return the selectedFilters
     */
    public UserFilterVO[] getSelectedFilters() {
        return selectedFilters;
    }

    /**
     * @param selectedFilters
     *        the selectedFilters to set
     */
    public void setSelectedFilters(UserFilterVO[] selectedFilters) {
        this.selectedFilters = selectedFilters;
    }

    /**
     * @return the selectedFilter
     */
    public UserFilterVO getSelectedFilter() {
        return selectedFilter;
    }

    /**
     * @param selectedFilter
     *        the selectedFilter to set
     */
    public void setSelectedFilter(UserFilterVO selectedFilter) {
        this.selectedFilter = selectedFilter;
    }

    /**
     * @return the rename
     */
    public String getRename() {
        return rename;
    }

	
	/**
	 * @return the filterForm
	 */
	public FilterForm getFilterForm() {
		return filterForm;
	}

	/**
	 * @param filterForm the filterForm to set
	 */
	public void setFilterForm(FilterForm filterForm) {
		this.filterForm = filterForm;
	}

	/**
     * @param rename
     *        the rename to set
     */
    public void setRename(String rename) {
        this.rename = rename;
    }

    /**
	 * @return the columns
	 */
	public List<String> getColumns() {
		return columns;
	}

	/**
	 * @param columns the columns to set
	 */
	public void setColumns(List<String> columns) {
		this.columns = columns;
	}
	
	

	/**
	 * @return the columnsModel
	 */
	public DualListModel<SelectItem> getColumnsModel() {
		// Built once and then cached. Each column goes to the selected side if its value is in the
		// saved visible-column list, otherwise to the available side. For example, with a saved
		// list of [page_id], the page column is selected and the filter-name column is available.
		if (columnsModel == null) {
			List<SelectItem> available = new ArrayList<SelectItem>();
			List<SelectItem> selected = new ArrayList<SelectItem>();
			
			List<SelectItem> allColumns = getColumnsList();
			List<String> visibleColumns = preferences.getColumnsElementAsList();
			
			for (SelectItem col : allColumns) {
				if (visibleColumns.contains(col.getValue())) {
					selected.add(col);
				} else {
					available.add(col);
				}
			}
				
			columnsModel = new DualListModel<SelectItem>(available, selected);
		}
		
		return columnsModel;
	}

	/**
	 * @param columnsModel the columnsModel to set
	 */
	public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
		this.columnsModel = columnsModel;
	}

	private List<SelectItem> getColumnsList() {
		
		List<SelectItem> items = new ArrayList<SelectItem>();
		
		// These values are the same column names the filters in initializeFilters use.
		items.add(new SelectItem("filter_name_lc", getBundleString("column.filterName")));
		items.add(new SelectItem("page_id", getBundleString("column.page")));
		
		return items;
	}

    public void deleteFilter() {
        List<UserFilterVO> toDelete = new ArrayList<UserFilterVO>(1);
        // Wraps the single clicked row so the list-based delete can be reused, and the info
        // message then reports a count of 1.
        toDelete.add(selectedFilter);

        try {
            UserFilterAPI.delete(toDelete);

            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.delete"),
                    toDelete.size()));
        } catch (DAOException de) {
            UIUtilities.addError(
                    MessageFormat.format(getBundleString("error.unexpected"), de.getMessage()), true);
            LOGGER.error(de.getMessage(), de);
        }

        // The model and selections are cleared whether or not the delete succeeded, so the next
        // getDataModel call reloads the rows.
        dataModel = null;
        resetSelections();
    }

    public void deleteFilters() {
        // Copies the checked rows into a list sized to the selection. The count in the info
        // message is the number of rows sent, not a figure returned by the API.
        List<UserFilterVO> toDelete = new ArrayList<UserFilterVO>(selectedFilters.length);

        for (UserFilterVO vo : selectedFilters) {
            toDelete.add(vo);
        }

        try {
            UserFilterAPI.delete(toDelete);
            
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.delete"),
                    toDelete.size()));
        } catch (DAOException de) {
            UIUtilities.addError(
                    MessageFormat.format(getBundleString("error.unexpected"), de.getMessage()), true);
            LOGGER.error(de.getMessage(), de);
        }

        // Clearing both selections and the model makes the next render rebuild the table without
        // any checked rows.
        resetSelections();

        dataModel = null;
    }

    private void resetSelections() {
        selectedFilter = null;
        selectedFilters = null;
    }
    
    public void rename() {    	
    	// The old name is captured first so it can appear in the info message and be restored
    	// after a name clash.
    	String oldName = selectedFilter.getFilterName();
    	// An empty new name is rejected with an error, and nothing is sent.
    	if (StringUtilities.isEmpty(rename)) {
    		UIUtilities.addError(getBundleString("error.valueRequired"), true);
    	} else {
        	try {
    			UserFilterAPI.rename(selectedFilter, rename);
    			UIUtilities.update("messages");
    			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.rename"), oldName, this.rename));
    		} catch (DataIntegrityException e) {
    			// On a name clash, the old name is put back on the row object, and the error names
    			// the filter's page in the current language.
    			selectedFilter.setFilterName(oldName);
    			UIUtilities.addError(MessageFormat.format(getBundleString("error.filterExistsOnPage")
    					, selectedFilter.getPage(AdminClientUIUtilities.getCurrentLanguage())), true);
    		} catch (DAOException e) {
    			UIUtilities.addError(MessageFormat.format(getBundleString("error.unexpected"), e.getMessage()), true);
    			LOGGER.error(e.getMessage(), e);
    		} catch (JsonProcessingException e) {
    			UIUtilities.addError(MessageFormat.format(getBundleString("error.unexpected"), e.getMessage()), true);
    			LOGGER.error(e.getMessage(), e);
    		}
    		
    	}
    }
    
    public String done() {
    	// Returns to the outcome of the form this page was opened from, otherwise to home.
    	if (form != null) {
    		return form.getNavigationRule();
    	}
    	
    	return "home";
    }
    
    public void resetRenameDialog() {
    	// Clears the values held by the rename dialog's inputs, so a reopened dialog does not show
    	// the last submission.
    	UIUtilities.resetInputs("renameFilterForm");
    }

	public String getPageLabel(UserFilterVO vo) {
		return vo.getPage(AdminClientUIUtilities.getCurrentLanguage());
	}

	public void save() {
		/* NOT IMPLEMENTED */
	}

	public void saveAs() {
		/* NOT IMPLEMENTED */
	}
	
	public void load(String name) {
		/* NOT IMPLEMENTED */
	}

	public String manageFilters() {
		/* NOT IMPLEMENTED */
		return null;
	}

	@Override
	public String getNavigationRule() {
		return "manageFilters";
	}

	public void search() {
		// Dropping the model makes the next getDataModel call rebuild it from the current filter
		// selections. Table state is cleared here as well.
		this.dataModel = null;
		UIUtilities.clearTableState(manageFiltersDataTable);
	}
	
	private static String getBundleString(String key) {
		// The bundle is looked up on every call in the current language, and a key it lacks throws
		// MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.myaccount" +
				".filters.ManageFilters", 
        		AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}



    
 
}
