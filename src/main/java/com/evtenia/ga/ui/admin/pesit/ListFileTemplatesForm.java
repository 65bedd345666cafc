/*
 * Runs the PeSIT file template list page: it builds the filter panel, gives the table a
 * FileTemplatesDataModel created on demand from the selected filters, and turns row actions into a
 * configure or view form placed on the request before returning a navigation outcome. Row actions
 * read selectedTemplate, so rowClicked or setSelectedTemplate must have stored the chosen row
 * first. On success, add, edit, copy, view, delete and switchDomains clear that selection, and all
 * but view also drop the data model so the next getDataModel call rebuilds it. The initialized
 * flag lets whichever of preRender and getDataModel runs first build the filters once. The keys of
 * columnsMap drive the filters, the column chooser and which columns render, while the visible
 * column list lives in the user's preferences.
 */
package com.evtenia.ga.ui.admin.pesit;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.PesitFileTemplatePreferences;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.DateFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.filters.query.NumericQuery;
import com.evtenia.ga.core.filters.query.PathQuery;
import com.evtenia.ga.core.pesit.FileTemplateMessages;
import com.evtenia.ga.core.pesit.PesitAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.data.db.pesit.FileStructureType;
import com.evtenia.ga.data.db.pesit.FileTemplateVO;
import com.evtenia.ga.data.db.pesit.PesitTransferType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.lang3.tuple.Pair;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListFileTemplatesForm extends AbstractDomainSelector implements Serializable, BaseNavigationForm, FilterSearchForm {

	private static final long serialVersionUID = -2874897322947124204L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ListFileTemplatesForm.class);

	/**
	 * Request attribute under which add, edit, copy and switchDomains publish their
	 * ConfigureFileTemplateForm, read by the page that NAV_NAME leads to.
	 */
	private static final String FORM_NAME = "configurePesitFileTemplateForm";
	private static final String NAV_NAME = "configurePesitFileTemplate";

	/**
	 * Null means stale: getDataModel builds a new model from the current filters the next time the
	 * table asks for it.
	 */
	private FileTemplatesDataModel dataModel = null;

	private FileTemplateUI selectedTemplate = null;

	private PesitFileTemplatePreferences preferences = null;

	/**
	 * Database column names (the left side of columnsMap values) of the visible columns, in the
	 * order the preferences hold them.
	 */
	private List<String> columns = null;

	private DualListModel<SelectItem> columnsModel = null;

	/**
	 * A LinkedHashMap, so insertion order sets the order of filters in loadFilters and of items in
	 * the column chooser.
	 */
	private Map<String, Pair<String, String>> columnsMap;

	private FilterForm filterForm = null;

	private UserFilterVO filterVO = null;

	/**
	 * Set by the first of preRender or getDataModel to run, so loadFilters runs only once for this
	 * form.
	 */
	private boolean initialized = false;

	/**
	 * Bound table component; its state is cleared on search and filter load, and getDataModel
	 * calls loadLazyData on it.
	 */
	private DataTable dataTable = null;

	public ListFileTemplatesForm() {
		// Preferences are read once, so the visible columns start from the saved list and later
		// changes are written back through the same object.
		this.preferences = AdminClientUIUtilities.getUserPreferences().getPesitFileTemplatePreferences();
		this.columns = preferences.getColumnsElementAsList();
		// Built once here, so whether a domain column and entry exist follows the multi-domain
		// setting at construction.
		this.columnsMap = createColumnsMap();
	}

	public String add() {
		// prepareSelectedDomain fills selectedDomain, whose id is resolved here to the domain the
		// new template is created in.
		prepareSelectedDomain();
		ConfigureFileTemplateForm form = new ConfigureFileTemplateForm(DomainAPI.getDomain(this.selectedDomain));
		UIUtilities.getRequest().setAttribute(FORM_NAME, form);

		this.resetSelections();
		this.dataModel = null;
		return NAV_NAME;
	}

	public String edit() {
		try {
			// The template is fetched again by id rather than taken from the row, so the form
			// edits the stored state; on DAOException the error is shown, null keeps the user on
			// the list and the selection stays.
			FileTemplateVO fileTemplate = PesitAPI.getFileTemplate(selectedTemplate.getFileTemplateVO().getId());
			ConfigureFileTemplateForm form = new ConfigureFileTemplateForm(fileTemplate);
			UIUtilities.getRequest().setAttribute(FORM_NAME, form);
			this.resetSelections();
			this.dataModel = null;
			return NAV_NAME;
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		return null;
	}

	public String copy() {
		try {
			prepareSelectedDomain();
			FileTemplateVO fileTemplate = PesitAPI.getFileTemplate(selectedTemplate.getFileTemplateVO().getId());
			// A selectedDomain of 0 leaves the copy in the source template's domain.
			if (this.selectedDomain != 0) {
				fileTemplate.setDomainId(this.selectedDomain);
			}
			// Id 0 detaches the copy from the source record, and the name gets a prefix, so a
			// template named Daily becomes "Copy of Daily" before being passed to chop with 14.
			fileTemplate.setId(0);
			fileTemplate.setName("Copy of " + fileTemplate.getName());
			fileTemplate.setName(StringUtilities.chop(fileTemplate.getName(), 14));

			ConfigureFileTemplateForm form = new ConfigureFileTemplateForm(fileTemplate);
			// The copy exists only in memory, so the form is flagged as changed, as switchDomains
			// does for a moved template.
			form.changesMade();
			UIUtilities.getRequest().setAttribute(FORM_NAME, form);
			this.resetSelections();
			this.dataModel = null;
			return NAV_NAME;
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		return null;
	}

	public String view() {
		try {
			FileTemplateVO fileTemplate = PesitAPI.getFileTemplate(selectedTemplate.getFileTemplateVO().getId());
			ViewFileTemplateForm form = new ViewFileTemplateForm(fileTemplate);
			UIUtilities.getRequest().setAttribute("viewPesitFileTemplateForm", form);
			// The data model is kept here because viewing changes nothing in the list.
			this.resetSelections();
			return "viewPesitFileTemplate";
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		return null;
	}

	public String delete() {
		// Id and name are read before the delete so the success message can name a template that
		// no longer exists.
		int id = selectedTemplate.getFileTemplateVO().getId();
		String name = selectedTemplate.getName();
		try {
			PesitAPI.deleteFileTemplate(id);
			// The template name fills the pattern from info.deleteSuccess; on failure the
			// selection and model are left as they were.
			String message = MessageFormat.format(getBundleUIString("info.deleteSuccess"), name);
			UIUtilities.addMessage(new Message(Message.Severity.INFO, message));
			this.resetSelections();
			this.dataModel = null;
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		return null;
	}

	public void rowClicked(ActionEvent event) {
		this.selectedTemplate = (FileTemplateUI) TableUtilities.getSelectedRowObject(event);
	}

	public FileTemplatesDataModel getDataModel() {
		if (!initialized) {
			// a post of a view whose form is gone (the browser's Back) comes before any render: the form
			// builds its filters and the table loads the page it shows (through this getter), so a row's
			// action finds its template
			initialized = true;
			loadFilters();
			dataTable.loadLazyData();
		}
		// A new model is built whenever an action or search has nulled it, and the selection is
		// cleared since the row it pointed at may no longer be on the page.
		if (dataModel == null) {
			dataModel = new FileTemplatesDataModel(this.filterForm.getSelectedFilters());
			this.resetSelections();
		}
		return dataModel;
	}

	public FileTemplateUI getSelectedTemplate() {
		return selectedTemplate;
	}

	public void setSelectedTemplate(FileTemplateUI selectedTemplate) {
		this.selectedTemplate = selectedTemplate;
	}

	private void resetSelections() {
		this.selectedTemplate = null;
	}

	@Override
	protected String switchDomains() {
		try {
			// The template is loaded before prepareSelectedDomain, and its domain is only replaced
			// when a nonzero domain was chosen.
			FileTemplateVO fileTemplate = PesitAPI.getFileTemplate(selectedTemplate.getFileTemplateVO().getId());
			prepareSelectedDomain();
			if (this.selectedDomain != 0) {
				fileTemplate.setDomainId(this.selectedDomain);
			}
			// partners belong to the old domain, so they are dropped
			fileTemplate.setPartners(new ArrayList<>());
			// The warning is added on every successful switch, whether or not the template had
			// partners.
			UIUtilities.addWarn(this.getBundleUIString("warn.switchDomain"));
			ConfigureFileTemplateForm form = new ConfigureFileTemplateForm(fileTemplate);
			form.changesMade();
			UIUtilities.getRequest().setAttribute(FORM_NAME, form);
			this.resetSelections();
			this.dataModel = null;
			return NAV_NAME;
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		return null;
	}

	public boolean isAddSingleDomainRendered() {
		// One domain available for add shows the single add button, several show the multi-domain
		// chooser, and none shows neither.
		return isAddAllowed() && getDomainsForAdd().size() == 1;
	}

	public boolean isAddMultiDomainRendered() {
		return isAddAllowed() && getDomainsForAdd().size() > 1;
	}

	public boolean isViewRendered(FileTemplateUI item) {
		return isViewAllowed(item);
	}

	public boolean isEditRendered(FileTemplateUI item) {
		return isEditAllowed(item);
	}

	public boolean isSwitchDomainRendered(FileTemplateUI item) {
		if (item != null) {
			DomainVO vo = new DomainVO();
			// Only the id is set, which is what getDomainsForSwitch is given to find other target
			// domains; no targets hides the switch action.
			vo.setId(item.getFileTemplateVO().getDomainId());
			return !getDomainsForSwitch(vo).isEmpty();
		}
		return false;
	}

	public boolean isDeleteRendered(FileTemplateUI item) {
		return isDeleteAllowed(item);
	}

	public boolean isCopySingleDomainRendered(FileTemplateUI item) {
		if (item != null) {
			// Copying needs view permission on the row plus the same single-domain rule as add.
			return isViewAllowed(item) && getDomainsForAdd().size() == 1;
		}
		return false;
	}

	public boolean isCopyMultiDomainRendered(FileTemplateUI item) {
		if (item != null) {
			return isViewAllowed(item) && getDomainsForAdd().size() > 1;
		}
		return false;
	}

	private boolean isViewAllowed(FileTemplateUI item) {
		return AdminClientUIUtilities.doesUserHaveFileTemplateAction(IAMAction.PESIT_FILE_TEMPLATES_VIEW, item.getFileTemplateVO());
	}

	public boolean isMoreActionsRendered(FileTemplateUI item) {
		if (item != null) {
			// The menu shows when any of view, edit or delete is allowed; switch and copy are not
			// checked here.
			return isViewAllowed(item) || isEditAllowed(item) || isDeleteAllowed(item);
		}
		return false;
	}

	public boolean isEditAllowed(FileTemplateUI item) {
		return AdminClientUIUtilities.doesUserHaveFileTemplateAction(IAMAction.PESIT_FILE_TEMPLATES_EDIT, item.getFileTemplateVO());
	}

	public boolean isDeleteAllowed(FileTemplateUI item) {
		return AdminClientUIUtilities.doesUserHaveFileTemplateAction(IAMAction.PESIT_FILE_TEMPLATES_DELETE, item.getFileTemplateVO());
	}

	@Override
	protected DomainVO getSelectedObjectDomain() {
		DomainVO domain = null;
		if (selectedTemplate != null) {
			// Null when no row is selected.
			domain = DomainAPI.getDomain(selectedTemplate.getFileTemplateVO().getDomainId());
		}
		return domain;
	}

	@Override
	protected String performAddAction() {
		return this.add();
	}

	@Override
	protected String performCopyAction() {
		return this.copy();
	}

	@Override
	protected IAMAction getAddAction() {
		return IAMAction.PESIT_FILE_TEMPLATES_CREATE;
	}

	public int getPageLinks() {
		return 5;
	}

	public String getPageSizes() {
		return this.preferences.getAllowedPageSizesCommaSeparated();
	}

	public int getPageSize() {
		return this.preferences.getPageSizeElement();
	}

	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	public void resetColumns() {
		this.columnsModel = null;
	}

	public void adjustColumns() {
		// An empty target list is refused with an error and leaves the current columns and
		// preferences unchanged.
		if (this.columnsModel.getTarget().size() < 1) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns", AdminClientUIUtilities.getCurrentLanguage()), true);
			return;
		}

		List<String> columns = new ArrayList<>(this.columnsModel.getTarget().size());
		if (this.columnsModel.getTarget() != null) {
			for (SelectItem item : this.columnsModel.getTarget()) {
				// Item values are database column names, so columns and the preferences store
				// names such as file_tmp_name, not columnsMap keys.
				columns.add(item.getValue().toString());
			}
			this.columns = columns;
			this.preferences.setColumnsElementFromList(columns);
			// Nulling the model makes getColumnsModel rebuild it from the preferences just saved.
			this.columnsModel = null;
		}
	}

	public void defaultColumns() {
		this.preferences.setColumnsAsDefault();
		this.columnsModel = null;
		// The chooser is reset and the visible list reread from the preferences after they are set
		// back to the defaults.
		this.columns = this.preferences.getColumnsElementAsList();
	}

	public DualListModel<SelectItem> getColumnsModel() {
		if (this.columnsModel == null) {
			// Each columnsMap entry becomes an item whose value is its database column and whose
			// label is the translated label key.
			List<SelectItem> source = columnsMap.keySet().stream().map(e -> new SelectItem(columnsMap.get(e).getLeft(), getBundleUIString(columnsMap.get(e).getRight()))).collect(Collectors.toList());

			// columns already shown go to the target list, the rest stay available
			List<String> set = preferences.getColumnsElementAsList();
			// partitioningBy always yields both the true and false lists, so neither get below
			// returns null; items keep columnsMap order, so saved [created_on, file_tmp_name]
			// gives target name then createdOn.
			Map<Boolean, List<SelectItem>> result = source.stream().collect(Collectors.partitioningBy(item -> set.contains(item.getValue())));

			List<SelectItem> target = result.get(true);
			List<SelectItem> sourceList = result.get(false);

			this.columnsModel = new DualListModel<>(sourceList, target);
		}
		return this.columnsModel;
	}

	public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
		this.columnsModel = columnsModel;
	}

	public boolean isColumnRendered(String columnKey) {
		// A key missing from columnsMap maps to an empty name, which is matched against columns
		// like any other.
		String columnName = getColumnName(columnKey);
		if ("domain_id".equals(columnName)) {
			// The domain column also needs a multi-domain environment, so a domain_id left in the
			// preferences is ignored in a single-domain setup.
			return DomainAPI.isMultiDomainEnvironment() && this.columns.contains(columnName);
		}
		return this.columns.contains(columnName);
	}

	public FilterForm getFilterForm() {
		return filterForm;
	}

	public void preRender() {
		// On the first render the table state is cleared and filters are built; if getDataModel
		// ran first, initialized is already true and this render takes the else branch.
		if (!this.initialized) {
			this.initialized = true;
			UIUtilities.clearTableState(dataTable);
			loadFilters();
		} else {
			// Later renders only drop cached rows and refresh the saved filter names, keeping the
			// values entered in the filters.
			UIUtilities.clearCachedTableStateRows();
			UserFilterUtilities.setSavedFilterNames(filterForm);
		}
	}

	public void load(String name) {
		// Loading a saved filter marks the form unmodified and clears the table state, and the
		// returned filter is kept so save can overwrite it.
		filterForm.setFilterModified(false);
		UIUtilities.clearTableState(dataTable);
		this.filterVO = UserFilterUtilities.load(filterForm, name);
	}

	public String manageFilters() {
		UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
		return "manageFilters";
	}

	public void save() {
		// Saving overwrites only when a saved filter is selected and one was loaded or saved-as in
		// this form; otherwise nothing happens.
		if (filterForm.getSelectedSavedFilter() != null) {
			if (filterVO != null) {
				UserFilterUtilities.save(filterForm, filterVO);
			}
		}
	}

	public void saveAs() {
		this.filterVO = UserFilterUtilities.saveAs(filterForm);
	}

	public void search() {
		// Dropping the model and the table state makes the next render fetch from the first page
		// with the current filter values.
		this.dataModel = null;
		UIUtilities.clearTableState(dataTable);
	}

	@Override
	public String getNavigationRule() {
		return FilterPageType.PESIT_FILE_TEMPLATES.getPageName();
	}

	public DataTable getDataTable() {
		return dataTable;
	}

	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}

	public String getSortColumn() {
		return preferences.getSortColumnElement();
	}

	public String getSortOrder() {
		// The stored sort order is parsed into a SortOrder and returned as its long code.
		return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
	}

	private void loadFilters() {
		Locale locale = AdminClientUIUtilities.getCurrentLanguage();

		// Each call builds a new FilterForm, replacing any previous one and the values typed into
		// it.
		this.filterForm = new FilterForm(this, ":listFileTemplatesSearchForm", locale);
		this.filterForm.setPageId(FilterPageType.PESIT_FILE_TEMPLATES.getCode());

		// Filters follow columnsMap order; every key except domain gets a filter built from its
		// database column and translated label.
		for (String key : columnsMap.keySet()) {
			Pair<String, String> value = columnsMap.get(key);
			switch (key) {
			case "name":
				TextFilter.create(this.filterForm, getBundleUIString(value.getRight()), value.getLeft(), true, key);
				break;
			// The domain column gets no filter.
			case "domain":
				break;
			case "description":
			case "modifiedBy":
			case "createdBy":
				TextFilter.create(this.filterForm, getBundleUIString(value.getRight()), value.getLeft(), false, key);
				break;
			case "freeText":
				TextFilter.create(this.filterForm, getBundleUIString(value.getRight()), value.getLeft(), false, key);
				break;
			case "path":
				// Path text is matched through a PathQuery on the file_path column.
				TextFilter.create(this.filterForm, getBundleUIString(value.getRight()), value.getLeft(), false, key).setCustomQuery(new PathQuery(value.getLeft()));
				break;
			case "createdOn":
			case "modifiedOn":
				DateFilter.create(this.filterForm, getBundleUIString(value.getRight()), value.getLeft(), false, true, key);
				break;
			case "transferType":
				CheckboxFilter transferTypeFilter = CheckboxFilter.create(this.filterForm, getBundleUIString(value.getRight()), value.getLeft(), false, key);
				// Transfer type options come from the PesitTransferType constants, labelled by
				// getLabel and keyed by each constant's code.
				for (PesitTransferType type : PesitTransferType.values()) {
					transferTypeFilter.addOption(getLabel(type), type.getCode());
				}
				break;
			case "recordLength":
			case "maximumBlockLength":
				// Length values are matched as integers through a NumericQuery.
				TextFilter.create(this.filterForm, getBundleUIString(value.getRight()), value.getLeft(), false, key).setCustomQuery(new NumericQuery(value.getLeft(), NumericQuery.NumericType.INT));
				break;
			case "dataEncodingType":
				CheckboxFilter dataEncodingFilter = CheckboxFilter.create(this.filterForm, getBundleUIString(value.getRight()), value.getLeft(), false, key);
				// These checkbox filters list fixed codes, each paired with a label from the
				// bundle.
				dataEncodingFilter.addOption(getBundleUIString("dataEncoding.ascii"), "1");
				dataEncodingFilter.addOption(getBundleUIString("dataEncoding.ebcdic"), "2");
				dataEncodingFilter.addOption(getBundleUIString("dataEncoding.binary"), "3");
				break;
			case "compressionType":
				CheckboxFilter compressionFilter = CheckboxFilter.create(this.filterForm, getBundleUIString(value.getRight()), value.getLeft(), false, key);
				compressionFilter.addOption(getBundleUIString("compression.none"), "1");
				compressionFilter.addOption(getBundleUIString("compression.horizontal"), "2");
				compressionFilter.addOption(getBundleUIString("compression.vertical"), "3");
				compressionFilter.addOption(getBundleUIString("compression.both"), "4");
				break;
			case "storageUnitType":
				CheckboxFilter storageFilter = CheckboxFilter.create(this.filterForm, getBundleUIString(value.getRight()), value.getLeft(), false, key);
				storageFilter.addOption(getBundleUIString("storage.kb"), "1");
				storageFilter.addOption(getBundleUIString("storage.article"), "2");
				break;
			case "recordFormatType":
				CheckboxFilter recordFormatFilter = CheckboxFilter.create(this.filterForm, getBundleUIString(value.getRight()), value.getLeft(), false, key);
				recordFormatFilter.addOption(getBundleUIString("format.variable"), "1");
				recordFormatFilter.addOption(getBundleUIString("format.fixed"), "2");
				break;
			case "fileStructureType":
				CheckboxFilter structureFilter = CheckboxFilter.create(this.filterForm, getBundleUIString(value.getRight()), value.getLeft(), false, key);
				for (FileStructureType type : FileStructureType.values()) {
					// Each structure's label key is "structure." followed by the constant's name,
					// with its code as the option value.
					structureFilter.addOption(getBundleUIString("structure." + type.getName()), type.getCode());
				}
				break;
			case "fileLabel":
				TextFilter.create(this.filterForm, getBundleUIString(value.getRight()), value.getLeft(), false, key);
				break;
			default:
			}
		}

		// Saved filter names are loaded last, after every filter exists.
		UserFilterUtilities.setSavedFilterNames(filterForm);
	}

	private String getColumnName(String key) {
		Pair<String, String> p = columnsMap.get(key);
		// Unknown keys give an empty name instead of null.
		return p != null ? p.getLeft() : "";
	}

	/**
	 * Maps each column key to its database column name and its label key.
	 */
	private Map<String, Pair<String, String>> createColumnsMap() {
		Map<String, Pair<String, String>> m = new LinkedHashMap<>();
		m.put("name", Pair.of("file_tmp_name", "label.name"));
		// The domain entry exists only in a multi-domain environment, which also stops loadFilters
		// and the chooser from seeing it.
		if (DomainAPI.isMultiDomainEnvironment()) {
			m.put("domain", Pair.of("domain_id", "label.domain"));
		}
		m.put("description", Pair.of("file_tmp_desc", "label.description"));
		m.put("transferType", Pair.of("transfer_type", "label.transferType"));
		m.put("path", Pair.of("file_path", "label.path"));
		m.put("createdOn", Pair.of("created_on", "label.createdOn"));
		m.put("createdBy", Pair.of("created_by", "label.createdBy"));
		m.put("modifiedOn", Pair.of("modified_on", "label.modifiedOn"));
		m.put("modifiedBy", Pair.of("modified_by", "label.modifiedBy"));
		m.put("recordLength", Pair.of("record_length", "label.recordLength"));
		m.put("maximumBlockLength", Pair.of("maximum_block_length", "label.maxLength"));
		m.put("dataEncodingType", Pair.of("data_encoding_type", "label.encoding"));
		m.put("compressionType", Pair.of("compression_type", "label.compression"));
		m.put("storageUnitType", Pair.of("storage_unit_type", "label.storage"));
		m.put("recordFormatType", Pair.of("record_format_type", "label.format"));
		m.put("fileStructureType", Pair.of("file_structure_type", "label.fileStructure"));
		m.put("fileLabel", Pair.of("file_label", "label.fileLabel"));
		m.put("freeText", Pair.of("free_text", "label.freeText"));
		
		return m;
	}

	private String getBundleUIString(String key) {
		return FileTemplateMessages.getUIString(key, AdminClientUIUtilities.getCurrentLanguage());
	}

	public String getLabel(PesitTransferType type) {
		String l = "";
		// RECEIVE and SEND get bundle labels; any other constant returns an empty string.
		switch (type) {
		case RECEIVE:
			l = getBundleUIString("transferType.receive");
			break;
		case SEND:
			l = getBundleUIString("transferType.send");
			break;
		default:
		}
		return l;
	}
}
