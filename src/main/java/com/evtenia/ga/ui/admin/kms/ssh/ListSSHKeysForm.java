/*
 * Backs the SSH key list of one vault. The first preRender loads the user's list preferences and
 * builds the filter panel; each later render only clears cached table rows. getDataModel lazily
 * builds the row model from the vault id, the selected filters and the preferences, and search()
 * discards it so the next render queries again. Row actions read selectedKey or selectedKeys,
 * which the table sets. Some call SSHKeyAPI and then refresh; others place a follow-up form on the
 * request under the attribute name its page reads, clear the selection and return that page's
 * outcome. Export runs prepareForExport and then exportKey or cancelExport. Column choice and
 * saved filters are kept in the user preferences and through UserFilterUtilities.
 */
package com.evtenia.ga.ui.admin.kms.ssh;

import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.crypto.ssh.PublicKeyFormat;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.KMSSSHKeysPreferences;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListSSHKeysForm extends AbstractSSHKeyForm implements
		FilterSearchForm, BaseNavigationForm {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(ListSSHKeysForm.class);

	public static final String FORM_ID = "listKMSSSHKeysForm";
	public static final String PAGE_ID = "listKMSSSHKeys";

	/**
	 * Null when the no-argument constructor is used; getDataModel then returns null.
	 */
	private KeyVaultVO vault = null;
	/**
	 * Format used only for public-key export. It is set to OpenSSH on the first preRender and
	 * replaced through setExportTypeCode.
	 */
	private PublicKeyFormat exportType = null;
	private String exportName = null;
	/**
	 * True from prepareForExport until exportKey or cancelExport; the page reads it through
	 * isExportMode.
	 */
	private boolean exportMode = false;
	private List<String> columns = null;
	private DualListModel<SelectItem> columnsModel = null;
	/**
	 * Per-user settings that supply columns, sort, page sizes and the data model. They stay null
	 * until the first preRender, so those getters depend on it having run.
	 */
	private KMSSSHKeysPreferences preferences = null;
	private SSHKeyDataModel dataModel = null;
	private SSHKeyUI selectedKey = null;
	private SSHKeyUI[] selectedKeys = null;
	private DataTable dataTable = null;
	private FilterForm filterForm = null;
	/**
	 * Guards the one-time setup in preRender so filters are not added again on each render.
	 */
	private boolean initialized = false;
	/**
	 * The saved filter most recently loaded or created by saveAs; save() writes only when it is
	 * set.
	 */
	private UserFilterVO filterVO = null;

	public ListSSHKeysForm() {
		exportMode = false;
	}

	public ListSSHKeysForm(KeyVaultVO vault) {
		this.vault = vault;
		exportMode = false;
	}

	/**
	 * Runs before each render. Setup happens only once, while the saved filter names are refreshed
	 * on every call.
	 */
	public void preRender() {

		if (!initialized) {

			exportType = PublicKeyFormat.OpenSSH;

			preferences = AdminClientUIUtilities.getUserPreferences()
					.getKMSSSHKeysPreferences();
			columns = preferences.getColumnsElementAsList();

			filterForm = new FilterForm(this, ":listKeysForm",
					AdminClientUIUtilities.getCurrentLanguage());
			filterForm.setPageId(FilterPageType.LIST_SSH_KEYS.getCode());

			// Each create call registers a filter on filterForm with the label, column name and
			// property name shown here.
			TextFilter.create(filterForm, this.getBundleString("label.name"),
					"key_name_lc", true, "keyName");

			TextFilter.create(filterForm,
					this.getBundleString("label.fingerprint"), "fingerprint",
					false, "fingerprint");

			WebUserSSHAssociationFilter.create(filterForm,
					this.getBundleString("label.webuser"), "key_id", false,
					"keyId");

			// The same variable is reused for each checkbox filter below; each addOption pairs a
			// localized label with the code stored for that value.
			CheckboxFilter cfilter = CheckboxFilter.create(filterForm,
					this.getBundleString("label.type"), "key_type", false,
					"keyType");
			cfilter.addOption(this.getBundleString("keytype.code.public"),
					KeyVaultKeyType.PUBLIC.getCode());
			cfilter.addOption(this.getBundleString("keytype.code.private"),
					KeyVaultKeyType.PRIVATE.getCode());

			cfilter = CheckboxFilter.create(filterForm,
					this.getBundleString("label.format"), "format", false,
					"format");
			cfilter.addOption(this.getBundleString("format.code.openssh"),
					PublicKeyFormat.OpenSSH.getCode());
			cfilter.addOption(
					this.getBundleString("format.code.secureshell"),
					PublicKeyFormat.SecureShell.getCode());

			cfilter = CheckboxFilter.create(filterForm,
					this.getBundleString("label.algorithm"), "algorithm",
					false, "algorithm");
			cfilter.addOption(this.getBundleString("algorithm.code.dsa"),
					AsymmetricKeyType.DSA.getCode());
			cfilter.addOption(this.getBundleString("algorithm.code.rsa"),
					AsymmetricKeyType.RSA.getCode());

			cfilter = CheckboxFilter.create(filterForm,
					this.getBundleString("label.size"), "key_size", false,
					"keySize");
			// Key sizes are added as Integer values, and the filter is switched off its string
			// type to match.
			cfilter.setStringType(false);
			cfilter.addOption("512", new Integer(512));
			cfilter.addOption("1024", new Integer(1024));
			cfilter.addOption("2048", new Integer(2048));
			cfilter.addOption("4096", new Integer(4096));
			UIUtilities.clearTableState(this.dataTable);
			initialized = true;
		} else {
			// On later renders only the cached row state is cleared; filters and preferences stay
			// as they are.
			UIUtilities.clearCachedTableStateRows();
		}
		if (filterForm != null) {
			UserFilterUtilities.setSavedFilterNames(this.filterForm);
		}
	}

	/**
	 * The new form reaches the target page as a request attribute, so the attribute name must
	 * match what that page reads. The selection is cleared so the list starts empty on return.
	 */
	public String addKeyPair() {
		AddSSHKeyPairForm form = new AddSSHKeyPairForm(this.vault);
		UIUtilities.getRequest().setAttribute("addKMSSSHKeyPairForm", form);
		resetSelections();
		return "addKMSSSHKeyPair";
	}

	/**
	 * Records the clicked row as selectedKey. The single-key actions below dereference it without
	 * a null check, so they assume a row was clicked first.
	 */
	public void rowClicked(ActionEvent event) {
		this.selectedKey = (SSHKeyUI) TableUtilities
				.getSelectedRowObject(event);
	}

	public String editKey() {
		EditSSHKeyForm form = new EditSSHKeyForm(this.vault,
				this.selectedKey.getKeyVO());
		UIUtilities.getRequest().setAttribute("editKMSSSHKeyForm", form);
		resetSelections();
		return "editKMSSSHKey";
	}

	public String viewKey() {
		ViewSSHKeyForm form = new ViewSSHKeyForm(this.vault, this.selectedKey);
		UIUtilities.getRequest().setAttribute("viewKMSSSHKeyForm", form);
		resetSelections();
		return "viewKMSSSHKey";
	}

	/**
	 * Returns the import form's PAGE_ID as the outcome, the page that reads the request attribute
	 * set here.
	 */
	public String importPrivateKey() {
		this.resetSelections();
		ImportSSHPrivateKeyForm form = new ImportSSHPrivateKeyForm(this.vault);
		UIUtilities.getRequest().setAttribute("importKMSSSHPrivateKeyForm",
				form);
		this.resetSelections();
		return ImportSSHPrivateKeyForm.PAGE_ID;
	}

	public String importPublicKey() {
		this.resetSelections();
		ImportSSHPublicKeyForm form = new ImportSSHPublicKeyForm(this.vault);
		UIUtilities.getRequest().setAttribute("importKMSSSHPublicKeyForm", form);
		this.resetSelections();
		return ImportSSHPublicKeyForm.PAGE_ID;
	}

	/**
	 * Hands the selected key to the passphrase form before clearing the selection; the form keeps
	 * its own reference.
	 */
	public String storePassphrase() {
		StorePassphraseForm form = new StorePassphraseForm(this.vault,
				this.selectedKey);
		UIUtilities.getRequest()
				.setAttribute("storeKMSSSHPassphraseForm", form);
		this.resetSelections();
		return "storeKMSSSHPassphrase";
	}

	/**
	 * On success, shows an info message and calls search() so the list shows the change. On
	 * failure it logs a message built from the selected key's name and returns early, without
	 * refreshing.
	 */
	public String removePassphrase() {
		try {
			SSHKeyAPI.removePassphrase(selectedKey.getKeyVO().getKeyId(),
					AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.removePassphrase"),
					selectedKey.getName()));
		} catch (Exception e) {
			AdminClientActions.handleUnexpectedError();
			String msg = MessageFormat.format(
					getBundleString("error.unexpectedError"),
					selectedKey.getName());
			LOGGER.error(msg, e);
			return null;
		}
		this.search();
		return null;
	}

	/**
	 * Deletes only the clicked key. The list refreshes only after a successful delete.
	 */
	public String deleteEntry() {
		try {
			SSHKeyAPI.delete(this.selectedKey.getKeyVO(),
					AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.deleteSuccess"),
					selectedKey.getName()));
		} catch (Exception e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error deleting SSH Key: " + selectedKey.getName(), e);
			return null;
		}
		search();
		return null;
	}

	/**
	 * Turns the selected UI rows into their value objects and deletes them in one API call. The
	 * count is passed twice, so the pattern can use it at index 0 and index 1; with 3 rows
	 * selected, both arguments are 3.
	 */
	public String deleteEntries() {
		try {
			List<SSHKeyVO> list = new ArrayList<SSHKeyVO>(selectedKeys.length);
			for (int i = 0; i < selectedKeys.length; i++) {
				list.add(selectedKeys[i].getKeyVO());
			}
			SSHKeyAPI.delete(list,
					AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.deleteMultipleSuccess"),
					selectedKeys.length, selectedKeys.length));
		} catch (Exception e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error deleting SSH Keys", e);
			return null;
		}
		search();
		return null;
	}

	/**
	 * Nulling dataModel makes the next getDataModel rebuild it with the current filters.
	 * setFirst(0) returns to the first page, so after a delete on page 3 the table shows row 0
	 * onward.
	 */
	public void search() {
		dataModel = null;
		resetSelections();
		if (this.dataTable != null) {
			this.dataTable.setFirst(0);
		}
	}

	/**
	 * Picks the dialog title from the selected key's type; returns null when no key is selected.
	 */
	public String getExportHeading() {
		if (this.selectedKey != null) {
			if (this.selectedKey.getKeyVO().getKeyType() == KeyVaultKeyType.PRIVATE) {
				return this.getBundleString("dialog.export.private");
			} else {
				return this.getBundleString("dialog.export.public");
			}
		}
		return null;
	}

	/**
	 * The suggested file name starts as the key's name. resetInputs clears earlier input state in
	 * exportEntryForm so the dialog shows the new values.
	 */
	public void prepareForExport() {
		exportMode = true;
		exportName = selectedKey.getName();
		UIUtilities.resetInputs("exportEntryForm");
	}

	/**
	 * Branches on key type. exportMode is cleared afterwards on every path, because the helpers
	 * catch their own errors.
	 */
	public void exportKey() {
		if (this.selectedKey.getKeyVO().getKeyType() == KeyVaultKeyType.PRIVATE) {
			exportPrivateKey();
		} else {
			exportPublicKey();
		}
		exportMode = false;
	}

	public String cancelExport() {
		exportMode = false;
		return null;
	}

	/**
	 * @return the exportMode
	 */
	public boolean isExportMode() {
		return exportMode;
	}

	/**
	 * Sends the key in the chosen exportType format as exportName plus ".pub"; for example, a name
	 * of "deploy" gives "deploy.pub". Errors become a page message and a log entry.
	 */
	private String exportPublicKey() {
		String ofile = this.exportName + ".pub";
		try {
			JSFUtilities.sendBytes(
					SSHKeyAPI.getKeyBytes(this.selectedKey.getKeyId(),
							this.exportType), ofile);
		} catch (Exception e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Private keys are sent without a format argument, so exportType plays no part here; the file
	 * name gets ".pvk".
	 */
	private String exportPrivateKey() {
		try {
			String ofile = exportName + ".pvk";
			JSFUtilities.sendBytes(
					SSHKeyAPI.getKeyBytes(this.selectedKey.getKeyId()), ofile);
		} catch (Exception e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	/**
	 * Dropping the model makes getColumnsModel rebuild it from the saved preferences, so unsaved
	 * picker changes are discarded.
	 */
	public void resetColumns() {
		columnsModel = null;
	}

	/**
	 * Rejects an empty selection with an error and keeps the current columns. Otherwise it copies
	 * the target items' values in their on-screen order into columns and the preferences; a target
	 * of [Name, Size] becomes ["key_name_lc", "key_size"].
	 */
	@SuppressWarnings("unchecked")
	public void adjustColumns() {

		if (columnsModel.getTarget().size() < 1) {
			UIUtilities.addError(
					CommonAdminMessages.getUIString("error.nocolumns",
							AdminClientUIUtilities.getCurrentLanguage()), true);
			return;
		}
		List<String> cols = new ArrayList<String>(columnsModel.getTarget()
				.size());
		List l = columnsModel.getTarget();
		if (l != null) {
			Iterator i = l.iterator();
			while (i.hasNext()) {
				SelectItem si = (SelectItem) i.next();
				cols.add(si.getValue().toString());
			}
			columns = cols;
			preferences.setColumnsElementFromList(cols);
			columnsModel = null;
		}
	}

	/**
	 * Resets the preferences first and then reloads columns from them, so both agree.
	 */
	public void defaultColumns() {
		preferences.setColumnsAsDefault();
		columnsModel = null;
		columns = preferences.getColumnsElementAsList();
	}

	/**
	 * Built lazily. Each column from getColumnsList goes to the target if the preferences contain
	 * its value, else to the source. Order follows getColumnsList, not the saved order: saved
	 * ["key_size", "key_name_lc"] yields the target [Name, Size].
	 */
	@SuppressWarnings("unchecked")
	public DualListModel<SelectItem> getColumnsModel() {

		if (columnsModel == null) {

			List<SelectItem> source = new ArrayList<SelectItem>();
			List<SelectItem> target = new ArrayList<SelectItem>();

			List<SelectItem> cols = getColumnsList();
			List<String> cur = preferences.getColumnsElementAsList();

			for (SelectItem item : cols) {
				if (cur.contains(item.getValue())) {
					target.add(item);
				} else {
					source.add(item);
				}
			}
			columnsModel = new DualListModel<SelectItem>(source, target);
		}

		return columnsModel;
	}

	/**
	 * @param columnsModel
	 *            the columnsModel to set
	 */
	public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
		this.columnsModel = columnsModel;
	}

	/**
	 * The full set of selectable columns. The values are the keys stored in the preferences and
	 * checked by isColumnRendered.
	 */
	private List<SelectItem> getColumnsList() {

		List<SelectItem> cols = new ArrayList<SelectItem>();
		cols.add(new SelectItem("key_name_lc", this.getBundleString("label.name")));
		cols.add(new SelectItem("description", this.getBundleString("label.desc")));
		cols.add(new SelectItem("passphrase_stored",
				this.getBundleString("label.passphrasestored")));
		cols.add(new SelectItem("key_type", this.getBundleString("label.type")));
		cols.add(new SelectItem("algorithm", this
				.getBundleString("label.algorithm")));
		cols.add(new SelectItem("key_size", this.getBundleString("label.size")));
		cols.add(new SelectItem("fingerprint", this
				.getBundleString("label.fingerprint")));
		cols.add(new SelectItem("format", this.getBundleString("label.format")));
		cols.add(new SelectItem("comments",
				this.getBundleString("label.comments")));
		cols.add(new SelectItem("webUsers",
				this.getBundleString("label.webusers")));
		cols.add(new SelectItem("created_by",
				this.getBundleString("label.createdby")));
		cols.add(new SelectItem("created_on", this
				.getBundleString("label.createdon")));
		cols.add(new SelectItem("modified_by", this
				.getBundleString("label.modifiedby")));
		cols.add(new SelectItem("modified_on", this
				.getBundleString("label.modifiedon")));

		return cols;
	}

	public boolean isColumnRendered(String col) {
		return columns.contains(col);
	}

	public String getSortColumn() {
		return preferences.getSortColumnElement();
	}

	/**
	 * Parses the stored sort code and returns its long form for the table.
	 */
	public String getSortOrder() {
		return SortOrder.parse(preferences.getSortOrderElement())
				.getLongCode();
	}

	public String getPageSizes() {
		return preferences.getAllowedPageSizesCommaSeparated();
	}

	public int getCurrentPageSize() {
		return preferences.getPageSizeElement();
	}

	/**
	 * Built only when a vault is present. It reads filterForm's selected filters, so preRender
	 * must have run first. The table state is cleared just before each rebuild.
	 */
	public SSHKeyDataModel getDataModel() {
		if (dataModel == null && vault != null) {
			UIUtilities.clearTableState(this.dataTable);
			dataModel = new SSHKeyDataModel(vault.getId(),
					filterForm.getSelectedFilters(),
					"com.evtenia.ga.ui.admin.kms.SSHKeys", preferences);
		}
		return dataModel;
	}

	/**
	 * The outcome comes from the history form's own navigation rule.
	 */
	public String showChanges() {
		SSHKeyChangeHistoryForm form = new SSHKeyChangeHistoryForm(
				this.selectedKey.getKeyVO());
		UIUtilities.getRequest().setAttribute("sshKeyChangeHistoryForm", form);
		this.resetSelections();
		return form.getNavigationRule();
	}

	/**
	 * Clears both the single and the multiple selection so later actions never act on a stale row.
	 */
	private void resetSelections() {
		selectedKey = null;
		selectedKeys = null;
	}

	/**
	 * @param dataModel
	 *            the dataModel to set
	 */
	public void setDataModel(SSHKeyDataModel dataModel) {
		this.dataModel = dataModel;
	}

	/**
	 * @return the selectedKey
	 */
	public SSHKeyUI getSelectedKey() {
		return selectedKey;
	}

	/**
	 * @param selectedKey
	 *            the selectedKey to set
	 */
	public void setSelectedKey(SSHKeyUI selectedKey) {
		this.selectedKey = selectedKey;
	}

	/**
	 * @return the selectedKeys
	 */
	public SSHKeyUI[] getSelectedKeys() {
		return selectedKeys;
	}

	/**
	 * @param selectedKeys
	 *            the selectedKeys to set
	 */
	public void setSelectedKeys(SSHKeyUI[] selectedKeys) {
		this.selectedKeys = selectedKeys;
	}

	/**
	 * @return the dataTable
	 */
	public DataTable getDataTable() {
		return dataTable;
	}

	/**
	 * @param dataTable
	 *            the dataTable to set
	 */
	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}

	/**
	 * @return the code of the export type
	 */
	public String getExportTypeCode() {
		return exportType.getCode();
	}

	/**
	 * @param code
	 *            the code of the export type to set
	 */
	public void setExportTypeCode(String code) {
		// Converts the code submitted by the page into the format used by the public-key export.
		this.exportType = PublicKeyFormat.parseByCode(code);
	}

	/**
	 * @return the exportName
	 */
	public String getExportName() {
		return exportName;
	}

	/**
	 * @param exportName
	 *            the exportName to set
	 */
	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	/**
	 * @return the vault
	 */
	public KeyVaultVO getVault() {
		return vault;
	}

	@Override
	public FilterForm getFilterForm() {
		return this.filterForm;
	}

	/**
	 * @param filterForm
	 *            the filterForm to set
	 */
	public void setFilterForm(FilterForm filterForm) {
		this.filterForm = filterForm;
	}

	@Override
	public void save() {
		// Writes only when a saved filter is selected and this form loaded it or created it with
		// saveAs.
		if (filterForm.getSelectedSavedFilter() != null && filterVO != null) {
			UserFilterUtilities.save(filterForm, filterVO);
		}
	}

	@Override
	public void saveAs() {
		// Keeps the created filter so that a later save() updates it.
		filterVO = UserFilterUtilities.saveAs(filterForm);
	}

	@Override
	public void load(String idx) {
		// Marks the filter unmodified and clears the table state before loading the saved filter
		// at idx.
		filterForm.setFilterModified(false);
		UIUtilities.clearTableState(dataTable);
		filterVO = UserFilterUtilities.load(filterForm, idx);
	}

	@Override
	public String manageFilters() {
		// Passes this form to the filter-management page as a request attribute.
		UIUtilities.getRequest().setAttribute("manageFiltersForm",
				new ManageFiltersForm(this));
		return "manageFilters";
	}

	@Override
	public String getNavigationRule() {
		return PAGE_ID;
	}
}
