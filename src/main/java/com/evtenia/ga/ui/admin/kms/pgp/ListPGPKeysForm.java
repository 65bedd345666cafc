/*
 * Backs a page that lists the PGP keys of one key vault in a lazily loaded table, with a filter
 * panel, a column picker, saved user filters and an export dialog. preRender builds the filter
 * panel and loads the column preferences once per bean instance. getDataModel then builds a
 * PGPKeyDataModel from the vault id, the selected filters and the preferences, and search discards
 * that model so the next render queries again. Row actions read selectedKey or selectedKeys;
 * navigation actions put a new form for the target page in a request attribute and clear the
 * selections before returning its outcome. Export takes two steps: a prepare method fills
 * exportIds and turns on export mode, then export streams the keys as an .asc download.
 */
package com.evtenia.ga.ui.admin.kms.pgp;

import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.crypto.pgp.PGPAsymmetricAlgorithms;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.KMSPGPKeysPreferences;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyAPI;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <P>An backing bean implementation for a page which contains a primefaces
 * datatable containing PGP key name, user, and type.  The form can be switch to export mode, requiring
 * the user to enter a name to be used for a filename on a download prompt.
 * </P>
 **/
public class ListPGPKeysForm extends AbstractPGPKeyForm implements FilterSearchForm, BaseNavigationForm {
	/****************************************************************/
	/* Constants                                                    */
	/****************************************************************/
	private static final Logger LOGGER = LoggerFactory.getLogger(ListPGPKeysForm.class);
	public static final String FORM_ID="listKMSPGPKeysForm";
	/**
	 * Returned by getNavigationRule as this page's navigation outcome.
	 */
	public static final String PAGE_ID="listKMSPGPKeys";

	/****************************************************************/
	/* Instance variables                                           */
	/****************************************************************/
	private KeyVaultVO vault=null;
	/**
	 * Base name of the download file, to which export appends ".asc"; prepareToExport sets it and
	 * the dialog can change it through setExportName.
	 */
	private String exportName=null;
	/**
	 * True while the export prompt is showing; prepareToExport sets it, and cancelExport or a
	 * successful export clears it.
	 */
	private boolean exportMode=false;
	/**
	 * Heading text for the export prompt, looked up from the bundle key passed to prepareToExport.
	 */
	private String exportHeading=null;
	/**
	 * When true, export asks PGPKeyAPI for public keys only; the public-key prepare methods set it
	 * and the key-pair prepare methods clear it.
	 */
	private boolean exportPublicOnly=false;
	/**
	 * Key ids to export, rebuilt from the selection by each prepare method.
	 */
	private List<String> exportIds=null;
	
	private List<String> columns=null;				//The columns to be rendered by the datatable
	private DualListModel<SelectItem> columnsModel=null;	//The model used by the PickList component 
	/**
	 * User's PGP key preferences, also handed to the data model, which writes the sort column,
	 * sort order and page size into it on each load; null until preRender first runs, so the
	 * column and sort getters need preRender first.
	 */
	private KMSPGPKeysPreferences preferences=null;
	/**
	 * Built lazily by getDataModel; setting it to null makes the next render run a fresh search.
	 */
	private PGPKeyDataModel dataModel=null;
	private PGPKeyUI selectedKey=null;					//A privately access PGP Key entry reference that has been selected
	private PGPKeyUI[] selectedKeys=null;				//The privately accessed PGP Key entry references that have been selected
	private DataTable dataTable=null;					//The datatable's reference
	private FilterForm filterForm=null;					//The PGP Key filters form (Container for the filters)
	private boolean initialized=false;					//The flag to determine if the form has been initialized
	/**
	 * Set by saveAs and load; save writes only when this is non-null.
	 */
	private UserFilterVO filterVO=null;					//The currently active user-filter

	/****************************************************************/
	/* Constructor - the form gets initialized in preRender			*/
	/****************************************************************/
	public ListPGPKeysForm() {
		this.exportMode=false;
	}
	
	/**
	 * The no-arg constructor leaves vault null, while getDataModel and the add, import and edit
	 * forms read it.
	 */
	public ListPGPKeysForm(KeyVaultVO vault) {
        this.vault = vault;
        exportMode=false;
	}

	/**
	 * Initiated by "preRender" JSF component listener on a page
	 */
	public void preRender() {
		// Only the first render of this bean builds the filter panel; later renders only drop
		// cached rows, so the filters and their entered values survive postbacks.
		if (!initialized) {
			// The visible columns start from the user's stored preference list.
			preferences=AdminClientUIUtilities.getUserPreferences().getKMSPGPKeysPreferences();
			columns=preferences.getColumnsElementAsList();

			//Initialize the filter form with filters
            filterForm = new FilterForm(this, ":listKeysForm", AdminClientUIUtilities.getCurrentLanguage());
            filterForm.setPageId(FilterPageType.LIST_PGP_KEYS.getCode());
			
			//Define the filters and what fields each one binds to.  Order is order in filter panel
            TextFilter.create(filterForm, getBundleString("label.name"), 
            		"key_name_lc", true, "name");
            
            // Only the name filter passes true as the fourth argument; the other text filters pass
            // false.
            TextFilter.create(filterForm, getBundleString("label.fingerprint"), 
            		"fingerprint", false, "fingerprint");
            TextFilter.create(filterForm, getBundleString("label.pgpkey"), 
            		"pgp_key", false, "pgpKey");
            TextFilter.create(filterForm, getBundleString("label.pgpuser"), 
            		"pgp_user", false, "pgpUser");
            
            // The key-type filter offers two options, public and key pair, with the
            // KeyVaultKeyType codes as their values.
            CheckboxFilter keyTypeFilter=CheckboxFilter.create(filterForm, getBundleString("label.type"), 
            		"key_type", false, "keyType");
            keyTypeFilter.addOption(getBundleString("keytype.code.public"), 
            		KeyVaultKeyType.PUBLIC.getCode());
            keyTypeFilter.addOption(getBundleString("keytype.code.keypair"), 
            		KeyVaultKeyType.KEY_PAIR.getCode());

            // Only DSA and RSA general are offered; the labels are the algorithm names and the
            // values are the algorithm codes.
            CheckboxFilter algorithmFilter=CheckboxFilter.create(filterForm, getBundleString("label.algorithm"), 
            		"algorithm", false, "algorithm");
            algorithmFilter.addOption(PGPAsymmetricAlgorithms.DSA.getAlgorithmName(), 
            		PGPAsymmetricAlgorithms.DSA.getCode());
            algorithmFilter.addOption(PGPAsymmetricAlgorithms.RSA_GENERAL.getAlgorithmName(), 
            		PGPAsymmetricAlgorithms.RSA_GENERAL.getCode());

            CheckboxFilter signingSizeFilter=CheckboxFilter.create(filterForm, getBundleString("label.signingsize"), 
            		"signing_key_size", false, "signingSize");
            // Marks this filter as non-string, matching the Integer option values added below.
            signingSizeFilter.setStringType(false);
            // Four sizes from 512 to 4096 are offered, each labelled with its own digits.
            signingSizeFilter.addOption("512", new Integer(512));
            signingSizeFilter.addOption("1024", new Integer(1024));
            signingSizeFilter.addOption("2048", new Integer(2048));
            signingSizeFilter.addOption("4096", new Integer(4096));
            
            // The encryption-size filter gets the same four numeric options as the signing-size
            // filter.
            CheckboxFilter encryptionSizeFilter=CheckboxFilter.create(filterForm, getBundleString("label.encryptionsize"), 
            		"encryption_key_size", false, "encryptionSize");
            encryptionSizeFilter.setStringType(false);
            encryptionSizeFilter.addOption("512", new Integer(512));
            encryptionSizeFilter.addOption("1024", new Integer(1024));
            encryptionSizeFilter.addOption("2048", new Integer(2048));
            encryptionSizeFilter.addOption("4096", new Integer(4096));
            
            // Clears any stored table state before the flag is set, so the first render starts
            // from a fresh table.
            UIUtilities.clearTableState(dataTable);
            initialized=true;
		}
		else {
			// Later renders drop only the cached table rows, not all table state.
			UIUtilities.clearCachedTableStateRows();
		}
		
		// Refreshes the saved-filter names on every render, so a filter saved through saveAs shows
		// up on the next render.
		if (filterForm!=null) {
			UserFilterUtilities.setSavedFilterNames(filterForm);
		}
	}

	//Create a key pair
	public String addKeyPair() {
		// The new form travels in a request attribute; clearing the selections before navigating
		// keeps stale rows from being acted on when the user comes back.
		AddPGPKeyPairForm form=new AddPGPKeyPairForm(vault);
		UIUtilities.getRequest().setAttribute("addKMSPGPKeyPairForm", form);
		resetSelections();
		return "addKMSPGPKeyPair";
	}

	//Select the key of the clicked row
	public void rowClicked(ActionEvent event) {
		// Keeps the clicked row's PGPKeyUI as selectedKey, which the single-key actions read.
		selectedKey=(PGPKeyUI) TableUtilities.getSelectedRowObject(event);
	}

	//Import a key
	public String importKey() {
		resetSelections();
		
		ImportPGPKeyForm form=new ImportPGPKeyForm(vault);
		UIUtilities.getRequest().setAttribute("importKMSPGPKeyForm", form);
		resetSelections();
		return "importKMSPGPKey";
	}

	//Store the passphrase for a key
	public String storePassphrase() {			
		// The passphrase form gets the PGPKeyUI wrapper itself, not only its VO.
		StorePassphraseForm form=new StorePassphraseForm(vault, selectedKey);
		UIUtilities.getRequest().setAttribute("storeKMSPGPPassphraseForm", form);
		resetSelections();
		return "storeKMSPGPPassphrase";
	}
	
	//Remove the stored passphrase for a key
	public String removePassphrase() {
		try {
			// Removes the stored passphrase by key id under the admin's session, then reports
			// success with the key name.
			PGPKeyAPI.removePassphrase(selectedKey.getKeyVO().getKeyId(), AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.removePassphrase"), selectedKey.getName()));
		}
		catch (Exception e) {
			// On failure the null outcome keeps the user on the page and search is skipped, so the
			// table and selection stay as they were.
			AdminClientActions.handleUnexpectedError();
			String msg=MessageFormat.format(getBundleString("error.unexpectedError"), selectedKey.getName());
			LOGGER.error(msg, e);
			return null;
		}
		
		// search drops the model and the selections, so the next render reloads the rows and shows
		// the new passphrase state.
		search();
		
		return null;
	}

	//Edit a key
	public String editKey() {			
		// The edit form gets only the key VO, unlike the passphrase forms, which take the UI
		// wrapper.
		EditPGPKeyForm form=new EditPGPKeyForm(vault, selectedKey.getKeyVO());
		UIUtilities.getRequest().setAttribute("editKMSPGPKeyForm", form);
		resetSelections();
		return "editKMSPGPKey";
	}	
	
	//Change the passphrase for a key entry/
	public String changePassphrase() {			
		ChangePassphraseForm form=new ChangePassphraseForm(vault, selectedKey);
		UIUtilities.getRequest().setAttribute("changeKMSPGPPassphraseForm", form);
		resetSelections();
		return "changeKMSPGPPassphrase";
	}
	
	//Show the key entry
	public String viewKey() {
		try {
			ViewPGPKeyForm form=new ViewPGPKeyForm(vault, selectedKey);
			// Fills the master key and the public sub-keys on the selected key after it has been
			// passed to the view form; if either lookup throws, the error is logged and null keeps
			// the list page.
			selectedKey.setMasterKey(PGPKeyAPI.getMasterKeyEntry(selectedKey.getKeyId()));
			selectedKey.setSubKeys(PGPKeyAPI.getPublicKeySubKeyEntrys(selectedKey.getKeyId()));
			UIUtilities.getRequest().setAttribute("viewKMSPGPKeyForm", form);
			resetSelections();
			return "viewKMSPGPKey";
		}
		catch (Exception e) {
			LOGGER.error("Error loading pgp key entry: " + selectedKey.getKeyId(), e);
			AdminClientActions.handleUnexpectedError();
			return null;
		}
	}

	//Deletes a single entry for current selections
	public String deleteEntry() {
		try {
			// Deletes through the key VO; on success the message names the key and search
			// refreshes the table.
			PGPKeyAPI.delete(selectedKey.getKeyVO(), AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.deleteSuccess"), selectedKey.getName()));
		}
		catch (Exception e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error deleting PGP Key: " + selectedKey.getName(), e);
			return null;
		}
		
		search();
		
		return null;
	}	
	
	//Deletes multiple entries for current selections
	public String deleteEntries() {
		try {
			// Collects the VO of each selected row so that all of them are deleted in one API
			// call.
			List<PGPKeyVO> keyVOs=new ArrayList<PGPKeyVO>(selectedKeys.length);
			
			for (int i=0;i<selectedKeys.length;i++) {
				keyVOs.add(selectedKeys[i].getKeyVO());
			}
			
			PGPKeyAPI.delete(keyVOs, AdminClientUIUtilities.getAdminUserSession());
			// The count fills both message arguments {0} and {1}; with 3 keys selected, both are
			// 3.
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.deleteMultipleSuccess"), new Object[] {selectedKeys.length, selectedKeys.length}));
		}
		catch (Exception e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error deleting PGP Keys", e);
			return null;
		}
		
		search();
		
		return null;
	}

	/**
	 * Search on PGP Keys
	 */
	public void search() {
		// Nulling the model makes getDataModel build a new one with the current filters on the
		// next render, and moving the table back to row 0 keeps a smaller result from opening on a
		// later page.
		dataModel=null;
		resetSelections();
		
		if (dataTable!=null) dataTable.setFirst(0);
	}
	
	public String getExportHeading() {
		return exportHeading;
	}
	
	public void prepareForExportPublicKey() {
		// A single-key export holds just the selected key's id and uses the key's name as the file
		// name.
		exportIds=new ArrayList<String>(1);
		exportIds.add(selectedKey.getKeyId());
		prepareToExport(selectedKey.getName(), true, "dialog.export.public");
	}
	
	public void prepareForExportKeyPair() {
		exportIds=new ArrayList<String>(1);
		exportIds.add(selectedKey.getKeyId());
		prepareToExport(selectedKey.getName(), false, "dialog.export.keypair");
	}

	public void prepareForExportPublicKeys() {
		exportIds=new ArrayList<String>(selectedKeys.length);
		for (PGPKeyUI key : selectedKeys) {
			exportIds.add(key.getKeyId());
		}
		// A multi-key export uses a fixed name, so the download is "Exported PGP Key(s).asc"
		// unless the user edits the name.
		prepareToExport("Exported PGP Key(s)", true, "dialog.export.publickeys");
	}
	
	public void prepareForExportKeyPairs() {
		exportIds=new ArrayList<String>(selectedKeys.length);
		for (PGPKeyUI key : selectedKeys) {
			// Only key-pair entries are collected, so public-only keys in the selection are left
			// out of a key-pair export.
			if (key.isKeyPair()) {
				exportIds.add(key.getKeyId());
			}
		}
		prepareToExport("Exported PGP Key(s)", false, "dialog.export.keypairs");
	}

	private void prepareToExport(String exportName, boolean exportPublicOnly, String headingKey) {
		// Turning on exportMode shows the prompt; resetting the inputs of exportEntryForm drops
		// values left from an earlier submit of that form.
		this.exportMode=true;
		this.exportPublicOnly=exportPublicOnly;
		this.exportName=exportName;
		this.exportHeading=getBundleString(headingKey);
		
		UIUtilities.resetInputs("exportEntryForm");
	}

	/**
	 * Export the key-pair.  Prompt the browser to download the file.
	 * @return
	 */
	public String export() {
		// The extension is always appended; for example, exportName "mykey" downloads as
		// mykey.asc.
		String filename=exportName + ".asc";		
		try {
			// exportMode turns off only after the bytes are sent, so after a failure the prompt
			// stays open and shows the error.
			JSFUtilities.sendBytes(PGPKeyAPI.export(exportIds, exportPublicOnly), filename);
			exportMode=false;
		}
		catch (Exception e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		
		return null;
	}
	
	public String cancelExport() {
		exportMode=false;
		return null;
	}
	
	public boolean isExportMode() {
		return this.exportMode;
	}
	
	public List<String> getColumns() {
		return this.columns;
	}
	
	public void setColumns(List<String> columns) {
		this.columns=columns;
	}
	
	public void resetColumns() {
		columnsModel=null;
	}
	
	public void adjustColumns() {
		// An empty target list is refused with an error, and the columns and preferences stay
		// unchanged, so the table cannot end up with no columns.
		if (columnsModel.getTarget().size()<1) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns", 
	        		AdminClientUIUtilities.getCurrentLanguage()), true);
			return;
		}

		// The target values are the column ids from getColumnsList, kept in the picker's target
		// order both on the form and in the preferences.
		List<String> cols=new ArrayList<String>(columnsModel.getTarget().size());
		if (columnsModel.getTarget()!=null) {
			for (SelectItem item : columnsModel.getTarget()) {
				cols.add(item.getValue().toString());
			}
			
			columns=cols;
			preferences.setColumnsElementFromList(cols);
			// Nulling the model makes getColumnsModel rebuild it from the updated preferences.
			columnsModel=null;
		}
	}
	
	public void defaultColumns() {
		// Restores the default preferences, then drops the picker model and reloads the columns
		// from those defaults.
		preferences.setColumnsAsDefault();
		columnsModel=null;
		columns=preferences.getColumnsElementAsList();
	}
	
	public DualListModel<SelectItem> getColumnsModel() {
		// Built lazily: each known column goes to the target (used) list if the preferences name
		// it, and otherwise to the source list, with both lists in getColumnsList order rather
		// than preference order.
		if (columnsModel==null) {
			List<SelectItem> noused=new ArrayList<SelectItem>();
			List<SelectItem> used=new ArrayList<SelectItem>();
			
			List<SelectItem> items=getColumnsList();
			List<String> usedColumnNames=preferences.getColumnsElementAsList();
			for (SelectItem item : items) {
				// The id value is matched against the preference strings, so a preference id that
				// getColumnsList lacks never appears in the picker.
				if (usedColumnNames.contains(item.getValue())) {
					used.add(item);
				}
				else {
					noused.add(item);
				}
			}
			
			columnsModel=new DualListModel<SelectItem>(noused, used);
		}
		
		return columnsModel;
	}
	
	public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
		this.columnsModel=columnsModel;
	}
	
	/**
	 * Master list of selectable columns; each value is the column id used by isColumnRendered and
	 * the preferences, and each label comes from the bundle.
	 */
	private List<SelectItem> getColumnsList() {
		List<SelectItem> items=new ArrayList<SelectItem>();
		
		items.add(new SelectItem("key_name_lc", getBundleString("label.name")));
		items.add(new SelectItem("description", getBundleString("label.desc")));
		items.add(new SelectItem("key_type", getBundleString("label.type")));
		items.add(new SelectItem("pgp_key", getBundleString("label.pgpkey")));
		items.add(new SelectItem("pgp_user", getBundleString("label.pgpuser")));
		items.add(new SelectItem("passphrase_stored", getBundleString("label.passphrasestored")));
		items.add(new SelectItem("algorithm", getBundleString("label.algorithm")));
		items.add(new SelectItem("key_size", getBundleString("label.size")));
		items.add(new SelectItem("fingerprint", getBundleString("label.fingerprint")));
		items.add(new SelectItem("expires_on", getBundleString("label.expiration")));
		items.add(new SelectItem("created_by", getBundleString("label.createdby")));
		items.add(new SelectItem("created_on", getBundleString("label.createdon")));
		items.add(new SelectItem("modified_by", getBundleString("label.modifiedby")));
		items.add(new SelectItem("modified_on", getBundleString("label.modifiedon")));
		
		return items;
	}
	
	public boolean isColumnRendered(String columnID) {
		// columns is null until preRender runs, so this needs preRender first.
		return columns.contains(columnID);
	}
	
	public String getSortColumn() {
		return preferences.getSortColumnElement();
	}
	
	public String getSortOrder() { 
		// Maps the stored short order code (the data model stores asc or desc) to its long form
		// through SortOrder.
		return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
	}
	
	public String getPageSizes() { 
		return preferences.getAllowedPageSizesCommaSeparated();
	}
	
	public int getCurrentPageSize() {
		return preferences.getPageSizeElement();
	}
	
	public PGPKeyDataModel getDataModel() {
		if (dataModel==null) {
			// The new model captures the vault id and the filters selected right now, so filter
			// changes take effect only after search nulls the model.
			UIUtilities.clearTableState(dataTable);
			dataModel=new PGPKeyDataModel(vault.getId(), filterForm.getSelectedFilters(), 
            		"com.evtenia.ga.ui.admin.kms.PGPKeys", preferences);
		}
		return dataModel;
	}
	
	public String showChanges() {
		//Show the change history of the selected key
		PGPKeyChangeHistoryForm form=new PGPKeyChangeHistoryForm(selectedKey.getKeyVO());
		UIUtilities.getRequest().setAttribute("pgpKeyChangeHistoryForm", form);
		resetSelections();
		return form.getNavigationRule();
	}
	
	private void resetSelections() {
		selectedKey=null;
		selectedKeys=null;
	}

	/****************************************************************/
	/* Getters/Setters												*/
	/****************************************************************/
	public void setDataModel(PGPKeyDataModel dataModel) {
		this.dataModel = dataModel;
	}

	public PGPKeyUI getSelectedKey() {
		return selectedKey;
	}

	public void setSelectedKey(PGPKeyUI selectedKey) {
		this.selectedKey = selectedKey;
	}

	public PGPKeyUI[] getSelectedKeys() {
		return selectedKeys;
	}

	public void setSelectedKeys(PGPKeyUI[] selectedKeys) {
		this.selectedKeys = selectedKeys;
	}
	
	public DataTable getDataTable() {
		return dataTable;
	}
	
	public void setDataTable(DataTable dataTable) {
		this.dataTable=dataTable;
	}
	
	public String getExportName() {
		return exportName;
	}
	
	public void setExportName(String exportName) {
		this.exportName=exportName;
	}
	
	public KeyVaultVO getVault() {
        return vault;
	}
	
	/****************************************************************/
	/* Manage filter form/logic										*/
	/****************************************************************/
	public FilterForm getFilterForm() {
		return filterForm;
	}
	
	public void setFilterForm(FilterForm filterForm) {
		this.filterForm=filterForm;
	}
	
	@Override
	public String getNavigationRule() { 
		return PAGE_ID;
	}
	
	public void save() {
		// Overwrites only when a saved filter is selected and filterVO was set by load or saveAs;
		// otherwise nothing is saved.
		if (filterForm.getSelectedSavedFilter()!=null && filterVO!=null) {
			UserFilterUtilities.save(filterForm, filterVO);
		}
	}
	
	public void saveAs() {
		// Keeps the returned filter so that later save calls update it.
		this.filterVO=UserFilterUtilities.saveAs(filterForm);
	}
	
	public void load(String name) { 
		// Clears the modified flag and the table state before applying the named filter, which
		// then becomes the target of save.
		filterForm.setFilterModified(false);
		UIUtilities.clearTableState(dataTable);
		filterVO=UserFilterUtilities.load(filterForm, name);
	}
	
	public String manageFilters() {
		// Passes this form to the filter-management page in the manageFiltersForm request
		// attribute.
		UIUtilities.getRequest().setAttribute("manageFiltersForm", 
				new ManageFiltersForm(this));
		return "manageFilters";
	}
}
