/*
 * Backs the service level agreement search page. It builds the name, source and status filters
 * from the user's stored preferences and any criteria passed in, tells the view which columns and
 * row actions to show, and runs single-row and bulk actions. Actions that open another page build
 * that page's form, put it on the request, clear the selections and return a navigation outcome; a
 * null return keeps the user on this page. rowClicked fills the single selection and the table's
 * checkboxes fill the array. Setting the data model to null makes the next
 * getServiceLevelAgreementDataModel call build it again, which runs a new query.
 */
package com.evtenia.ga.ui.admin.sla;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.ConfigurationMode;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ServiceLevelAgreementPreferences;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementSettings;
import com.evtenia.ga.core.triggers.TriggerAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.projects.ProjectAlreadyLockedException;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectLocker;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.admin.monitors.ConfigureMonitorForm;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.admin.triggers.TriggerForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The backing bean for the Service Level Agreement search page.
 */
public class ServiceLevelAgreementForm extends AbstractDomainSelector implements Serializable, BaseNavigationForm,
	FilterSearchForm
{
    private static final long serialVersionUID = 6193751263362253297L;

    private static Logger LOGGER = LoggerFactory.getLogger(ServiceLevelAgreementForm.class);

    /**
     * Status code for an active agreement. It is compared case-insensitively with stored statuses,
     * used as a status filter option value and written as the new status when activating.
     */
    public static final String STATUS_ACTIVE = "A";

    /**
     * Status code for an inactive agreement. Delete validation lets an agreement with this status
     * through whether or not the engine is enabled.
     */
    public static final String STATUS_INACTIVE = "I";

    /** The status search criteria. */
    private String[] status = null;

    /** The source category search criteria. */
    private String selectedCategory = null;

    /** The name search criteria. */
    private String slaName = null;

    /** The selected columns. */
    private List<String> columns = null;

    /** The columns model used in the columns list selector. */
    private DualListModel<SelectItem> columnsModel = null;

    /** The user's preferences of search criteria and column properties. */
    private ServiceLevelAgreementPreferences preferences = null;

    /** The data model for the SLA data table. */
    private ServiceLevelAgreementDataModel serviceLevelAgreementDataModel = null;

    /** The SLA data table. */
    private DataTable serviceLevelAgreementDataTable = null;

    /** The selected (checked) SLAs in the data table. */
    private ServiceLevelAgreementVO[] selectedServiceLevelAgreements = null;

    /** The currently selected SLA in the data table. */
    private ServiceLevelAgreementVO selectedServiceLevelAgreement = null;

    /** Flag used to merely keep track of if the page is loaded. */
    private boolean initialized = false;

    /** The filter form backing bean. Can be used to populate the filters. */
    private FilterForm filterForm = null;

    /** The selected filter value object. */
    private UserFilterVO filterVO = null;

    /** The page to navigate to after return button is clicked. */
    private String navigateTo = null;

    /**
     * Constructs the SLA search form.
     */
    public ServiceLevelAgreementForm()
    {
	// Preferences must be loaded before setDefaults, which reads the column list from them.
	this.preferences = AdminClientUIUtilities.getUserPreferences().getServiceLevelAgreementPreferences();
	// Fills columns so the isXRendered checks work before any filter is loaded.
	setDefaults();
    }

    /**
     * Constructs the SLA search form using the SLA name as the search criteria.
     * @param slaName The SLA name used for the search criteria.
     */
    public ServiceLevelAgreementForm(String slaName)
    {
	// Runs the default constructor first so preferences and columns exist. The name set below is
	// only read later, when loadFilters pre-fills the name filter with it.
	this();

	this.slaName = slaName;
    }

    /**
     * Called before the page is rendered. Will load the filters the first time through.
     */
    public void preRender()
    {
	// Only the first render resets paging and builds the filters. Later renders keep the current
	// page and drop only the cached row state.
	if (!initialized)
	{
	    // Set before loadFilters so getServiceLevelAgreementDataModel does not build the filters a
	    // second time in the same request.
	    initialized = true;

	    // Reset the selected page in the table when the page is first loaded.
	    UIUtilities.clearTableState(serviceLevelAgreementDataTable);

	    loadFilters();
	}
	else
	{
	    // Post-backs keep the table's page and sort but discard cached rows so fresh data is
	    // shown.
	    UIUtilities.clearCachedTableStateRows();
	}
    }

    /**
     * Sets the initial column list from the user preferences.
     */
    private void setDefaults()
    {
	// The isXRendered checks test membership in this list, so a key missing from the stored
	// preferences hides its column.
	this.columns = preferences.getColumnsElementAsList();
    }

    /**
     * Builds the filter form for the current page.
     */
    private void loadFilters()
    {
	// Load available filter options.
	filterForm = new FilterForm(this, ":serviceLevelAgreementSearchForm",
		AdminClientUIUtilities.getCurrentLanguage());
	// The page id scopes saved filters to this page, so setSavedFilterNames below lists only
	// filters saved for service level agreements.
	filterForm.setPageId(FilterPageType.SERVICE_LEVEL_AGREEMENT.getCode());

	// Name
	TextFilter nameFilter = TextFilter.create(filterForm, getBundleString("label.name"), "sla_name", true, "name");
	// Pre-filled only when a non-empty name came in through the constructor. With a null or empty
	// name the filter is created without a value.
	if (StringUtilities.isNotEmpty(slaName))
	{
	    // Set the "name" filter to the selection came from another page (used cross-search).
	    nameFilter.setValue(slaName);
	}

	// Source
	CheckboxFilter sourceFilter = CheckboxFilter.create(filterForm, getBundleString("label.source"), "cat_type",
		false, "source");
	// Each option's value is a category code, so a checked box matches rows whose cat_type holds
	// that code.
	sourceFilter.addOption(getBundleString("option.monitor"), ServiceLevelAgreementCategory.MONITOR.getCode());
	sourceFilter.addOption(getBundleString("option.trigger"), ServiceLevelAgreementCategory.TRIGGER.getCode());
	sourceFilter.addOption(getBundleString("option.project"), ServiceLevelAgreementCategory.PROJECT.getCode());

	// Status
	CheckboxFilter statusFilter = CheckboxFilter.create(filterForm, getBundleString("label.status"), "status",
		false, "status");
	// The two options are kept in variables so the loop below can pre-select them by reference.
	FilterOption activeOption = statusFilter.addOption(getBundleString("label.status.active"), STATUS_ACTIVE);
	FilterOption inactiveOption = statusFilter.addOption(getBundleString("label.status.inactive"), STATUS_INACTIVE);
	// The status filter is pre-selected and added only when status holds at least one value. With
	// a null or empty array the filter can still be chosen but starts unselected.
	if ((status != null) && (status.length > 0))
	{
	    // The user selected a different status to be displayed in the list.  Add the status filter and set the criteria accordingly.
	    List selectedOptions = new ArrayList(status.length);

	    // Matching ignores case and drops values it does not recognise. For example, {"a", "X"}
	    // selects only the active option, and {"A", "A"} adds the active option twice.
	    for (String value : status)
	    {
		if (STATUS_ACTIVE.equalsIgnoreCase(value))
		{
		    selectedOptions.add(activeOption);
		}
		else if (STATUS_INACTIVE.equalsIgnoreCase(value))
		{
		    selectedOptions.add(inactiveOption);
		}
	    }
	    statusFilter.setSelectedOptions(selectedOptions);

	    // Added so the pre-selected status criteria apply on the first query.
	    filterForm.addSelectedFilter(statusFilter);
	}

	// Set the names of the user's saved filters.
	UserFilterUtilities.setSavedFilterNames(filterForm);
    }

    /**
     * Each column check looks up the same key that getColumnsList offers in the column picker.
     */
    public boolean isNameRendered()
    {
	return columns.contains("sla_name");
    }

    public boolean isDescriptionRendered()
    {
	return columns.contains("sla_desc");
    }

    public boolean isCategoryRendered()
    {
	return columns.contains("cat_type");
    }

    public boolean isCategoryNameRendered()
    {
	return columns.contains("cat_obj_name");
    }

    public boolean isCategoryObjectStatusRendered()
    {
	return columns.contains("cat_obj_status");
    }

    public boolean isStatusRendered()
    {
	return columns.contains("status");
    }

    public boolean isDomainRendered()
    {
	// The domain column also needs a multi-domain environment, matching getColumnsList, which only
	// offers domain_id there. A stored domain_id therefore stays hidden on a single-domain system.
	return columns.contains("domain_id") && DomainAPI.isMultiDomainEnvironment();
    }

    public boolean isCreatedByRendered()
    {
	return columns.contains("created_by");
    }

    public boolean isCreatedOnRendered()
    {
	return columns.contains("created_on");
    }

    public boolean isModifiedByRendered()
    {
	return columns.contains("modified_by");
    }

    public boolean isModifiedOnRendered()
    {
	return columns.contains("modified_on");
    }

    public boolean isEnabled()
    {
	// Reads the engine setting. The same setting decides in validateServiceLevelAgreementForDelete
	// whether active agreements can be deleted.
	return ServiceLevelAgreementSettings.getInstance().isEngineEnabled();
    }

    public String addServiceLevelAgreement()
    {
	// Runs before selectedDomain is read below to set the new agreement's domain.
	prepareSelectedDomain();

	ServiceLevelAgreementCategory category = null;
	try
	{
	    // An unparseable category is logged and shown to the user with the raw value, and the user
	    // stays on the page with nothing created.
	    category = ServiceLevelAgreementCategory.parse(selectedCategory);
	}
	catch (IllegalArgumentException e)
	{
	    LOGGER.error(e.getMessage(), e);
	    UIUtilities.addError(MessageFormat.format(getBundleString("error.invalidSource"), selectedCategory));
	    return null;
	}

	// The new value object carries only a domain and a category. The configure form opened in ADD
	// mode fills in the rest.
	ServiceLevelAgreementVO vo = new ServiceLevelAgreementVO();
	vo.setDomain(DomainAPI.getDomain(selectedDomain));
	vo.setCategory(category);

	try
	{
	    ConfigureServiceLevelAgreementForm form = new ConfigureServiceLevelAgreementForm(vo, ConfigurationMode.ADD);
	    // The configure form is handed to the next page through the request under this key. Edit,
	    // copy and switch domain use the same key.
	    UIUtilities.getRequest().setAttribute("configureServiceLevelAgreementForm", form);

	    // Selections are cleared only once the form is built. On any exception below they stay, so
	    // the user can retry.
	    resetSelections();

	    return "configureServiceLevelAgreement";
	}
	catch (AdminLogException e)
	{
	    UIUtilities.addError(CommonMessages.getUIString("error.admin.log.unable",
		    AdminClientUIUtilities.getCurrentLanguage()));
	    // The cause is logged, not the admin log exception itself.
	    LOGGER.error(CommonMessages.getSystemString("error.admin.log.unable"), e.getCause());
	}
	catch (ParseException | DecodingException | DAOException e)
	{
	    UIUtilities.addError(e);
	    LOGGER.error(e.getMessage(), e);
	}
	catch (Throwable e)
	{
	    // Any other failure is logged and passed to the shared unexpected-error handling, and the
	    // method returns null.
	    LOGGER.error(e.getMessage(), e);
	    AdminClientActions.handleUnexpectedError();
	}

	return null;
    }

    public String editServiceLevelAgreement()
    {
	try
	{
	    // Full details are reloaded for the selected row instead of using the table's row object.
	    ServiceLevelAgreementVO details = ServiceLevelAgreementAPI.getDetails(
		    AdminClientUIUtilities.getAdminUserSession(), selectedServiceLevelAgreement);

	    ConfigureServiceLevelAgreementForm form = new ConfigureServiceLevelAgreementForm(details,
		    ConfigurationMode.EDIT);

	    // Go back to the logs page if that's where the user came from.
	    form.setNavigateTo(navigateTo);
	    // The comparison ignores case. navigateTo is passed to the form in every case, but
	    // returnToLogs is set only when the user came from the log page.
	    if ("serviceLevelAgreementLog".equalsIgnoreCase(navigateTo))
	    {
		form.setReturnToLogs(true);
	    }
	    UIUtilities.getRequest().setAttribute("configureServiceLevelAgreementForm", form);

	    resetSelections();

	    return "configureServiceLevelAgreement";
	}
	catch (AdminLogException e)
	{
	    UIUtilities.addError(CommonMessages.getUIString("error.admin.log.unable",
		    AdminClientUIUtilities.getCurrentLanguage()));
	    LOGGER.error(CommonMessages.getSystemString("error.admin.log.unable"), e.getCause());
	}
	catch (ParseException | DecodingException | DAOException e)
	{
	    UIUtilities.addError(e);
	    LOGGER.error(e.getMessage(), e);
	}
	catch (Throwable e)
	{
	    LOGGER.error(e.getMessage(), e);
	    AdminClientActions.handleUnexpectedError();
	}

	return null;
    }

    public String deleteServiceLevelAgreement()
    {
	try
	{
	    // A single delete is refused when validation returns any message, for example an active
	    // agreement while the engine is enabled.
	    List messages = validateServiceLevelAgreementForDelete(selectedServiceLevelAgreement);
	    if (messages.size() > 0)
	    {
		UIUtilities.addMessages(messages);
		return null;
	    }

	    // The count returned by the service is put into the confirmation message.
	    int deleteServiceLevelAgreement = ServiceLevelAgreementAPI.deleteServiceLevelAgreement(
		    AdminClientUIUtilities.getAdminUserSession(), selectedServiceLevelAgreement);

	    UIUtilities.addInfo(MessageFormat.format(getBundleString("info.serviceLevelAgreementDeleted"),
		    Integer.valueOf(deleteServiceLevelAgreement)));

	    // Forces a fresh query and resets paging so the deleted row disappears.
	    search();
	}
	catch (AdminLogException e)
	{
	    UIUtilities.addError(CommonMessages.getUIString("error.admin.log.unable",
		    AdminClientUIUtilities.getCurrentLanguage()));
	    LOGGER.error(CommonMessages.getSystemString("error.admin.log.unable"), e.getCause());
	}
	catch (DAOException e)
	{
	    LOGGER.error(e.getMessage(), e);
	    UIUtilities.addError(e);
	}

	return null;
    }

    public String deleteServiceLevelAgreements()
    {
	// Nothing happens when no rows are checked.
	if ((selectedServiceLevelAgreements == null || selectedServiceLevelAgreements.length < 1))
	{
	    return null;
	}

	try
	{
	    List messages = new ArrayList();
	    List validVos = new ArrayList();

	    // Splits the selection: rows that fail validation add their messages, and the rest are
	    // deleted. For example, if 3 rows are checked and 1 is active while the engine is enabled,
	    // 1 message is shown and 2 rows are deleted.
	    for (ServiceLevelAgreementVO vo : selectedServiceLevelAgreements)
	    {
		List voMessages = validateServiceLevelAgreementForDelete(vo);
		if (voMessages.size() > 0)
		{
		    messages.addAll(voMessages);
		}
		else
		{
		    validVos.add(vo);
		}
	    }

	    if (messages.size() > 0)
	    {
		UIUtilities.addMessages(messages);
	    }

	    // If every checked row failed validation, only the messages are shown and no delete call
	    // is made.
	    if (CollectionsUtilities.isEmpty(validVos))
	    {
		return null;
	    }

	    ServiceLevelAgreementVO[] vos = (ServiceLevelAgreementVO[]) validVos
		    .toArray(new ServiceLevelAgreementVO[validVos.size()]);
	    int deleteServiceLevelAgreements = ServiceLevelAgreementAPI.deleteServiceLevelAgreements(
		    AdminClientUIUtilities.getAdminUserSession(), vos);

	    // The total uses the full selection length, so in the example above the message reports 2
	    // deleted out of 3.
	    UIUtilities.addInfo(MessageFormat.format(getBundleString("info.serviceLevelAgreementsDeleted"),
		    Integer.valueOf(deleteServiceLevelAgreements),
		    Integer.valueOf(selectedServiceLevelAgreements.length)));

	    search();
	}
	catch (AdminLogException e)
	{
	    UIUtilities.addError(CommonMessages.getUIString("error.admin.log.unable",
		    AdminClientUIUtilities.getCurrentLanguage()));
	    LOGGER.error(CommonMessages.getSystemString("error.admin.log.unable"), e.getCause());
	}
	catch (DAOException e)
	{
	    LOGGER.error(e.getMessage(), e);
	    UIUtilities.addError(e);
	}

	return null;
    }

    public String editCategoryDefinition()
    {
	try
	{
	    String navigationRule = null;
	    // Chooses the source editor by category. A category that matches none of the three leaves
	    // the outcome null, so the user stays on this page.
	    if (ServiceLevelAgreementCategory.MONITOR.equals(selectedServiceLevelAgreement.getCategory()))
	    {
		// getCategoryObjectId is unboxed here. isSLASourceEditLinkAllowed hides the link when it
		// is null.
		navigationRule = editMonitor(selectedServiceLevelAgreement.getCategoryObjectId().intValue());
	    }
	    else if (ServiceLevelAgreementCategory.TRIGGER.equals(selectedServiceLevelAgreement.getCategory()))
	    {
		navigationRule = editTrigger(selectedServiceLevelAgreement.getCategoryObjectId().intValue());
	    }
	    else if (ServiceLevelAgreementCategory.PROJECT.equals(selectedServiceLevelAgreement.getCategory()))
	    {
		navigationRule = editProject(selectedServiceLevelAgreement.getCategoryObjectId().intValue(),
			selectedServiceLevelAgreement.getCategoryObjectName());
	    }
	    // Runs even when editProject returned null because the project was locked.
	    resetSelections();

	    return navigationRule;
	}
	catch (Throwable e)
	{
	    // Any failure, checked or not, is shown and logged, and the user stays on the page.
	    UIUtilities.addError(e);
	    LOGGER.error(e.getMessage(), e);

	    return null;
	}
    }

    public String showChanges()
    {
	// The change history form takes the current selection. This action does not reset the
	// selections.
	ServiceLevelAgreementChangeHistoryForm form = new ServiceLevelAgreementChangeHistoryForm(
		selectedServiceLevelAgreement);
	UIUtilities.getRequest().setAttribute("serviceLevelAgreementChangeHistoryForm", form);

	return form.getNavigationRule();
    }

    public String copyServiceLevelAgreement()
    {
	try
	{
	    // Reloads full details and replaces the selection with them, so the changes below apply to
	    // the loaded copy.
	    selectedServiceLevelAgreement = ServiceLevelAgreementAPI.getDetails(
		    AdminClientUIUtilities.getAdminUserSession(), selectedServiceLevelAgreement);
	    // For example, "Nightly" becomes "Copy of Nightly". The id is set to -1 so the copy does
	    // not carry the source agreement's id.
	    selectedServiceLevelAgreement.setName("Copy of " + selectedServiceLevelAgreement.getName());
	    selectedServiceLevelAgreement.setId(-1);

	    // A selectedDomain of 0 means the user chose no domain, so the copy keeps the source
	    // agreement's domain.
	    if (selectedDomain != 0)
	    {
		// The user has a domain selection.  Use it for copying the SLA.
		selectedServiceLevelAgreement.setDomain(DomainAPI.getDomain(selectedDomain));
	    }

	    ConfigureServiceLevelAgreementForm form = new ConfigureServiceLevelAgreementForm(
		    selectedServiceLevelAgreement, ConfigurationMode.COPY);
	    // Marks the form as changed before the user edits anything.
	    form.changesMade();
	    UIUtilities.getRequest().setAttribute("configureServiceLevelAgreementForm", form);

	    resetSelections();

	    return "configureServiceLevelAgreement";
	}
	catch (ParseException | DecodingException | DAOException e)
	{
	    UIUtilities.addError(e);
	    LOGGER.error(e.getMessage(), e);
	}
	catch (Throwable e)
	{
	    LOGGER.error(e.getMessage(), e);
	    AdminClientActions.handleUnexpectedError();
	}

	return null;
    }

    public String viewServiceLevelAgreement()
    {
	try
	{
	    // The view page gets a VIEW-mode form. Selections are not reset by this action.
	    ServiceLevelAgreementVO details = ServiceLevelAgreementAPI.getDetails(
		    AdminClientUIUtilities.getAdminUserSession(), selectedServiceLevelAgreement);

	    ConfigureServiceLevelAgreementForm form = new ConfigureServiceLevelAgreementForm(details,
		    ConfigurationMode.VIEW);

	    UIUtilities.getRequest().setAttribute("configureServiceLevelAgreementForm", form);

	    return "viewServiceLevelAgreement";
	}
	catch (ParseException | DecodingException | DAOException e)
	{
	    UIUtilities.addError(e);
	    LOGGER.error(e.getMessage(), e);
	}
	catch (Throwable e)
	{
	    LOGGER.error(e.getMessage(), e);
	    AdminClientActions.handleUnexpectedError();
	}

	return null;
    }

    public String activateServiceLevelAgreement()
    {
	// The four status actions only choose the status code and whether they act on the single
	// selection or on the checked rows.
	return activateOrDeactivateServiceLevelAgreement(STATUS_ACTIVE);
    }

    public String deactivateServiceLevelAgreement()
    {
	return activateOrDeactivateServiceLevelAgreement(STATUS_INACTIVE);
    }

    public String activateServiceLevelAgreements()
    {
	return activateOrDeactivateServiceLevelAgreements(STATUS_ACTIVE);
    }

    public String deactivateServiceLevelAgreements()
    {
	return activateOrDeactivateServiceLevelAgreements(STATUS_INACTIVE);
    }

    private String editMonitor(int id) throws DAOException, DecodingException
    {
	// Only the id is set. MonitorAPI.getDetails loads the full monitor from it.
	MonitorVO vo = new MonitorVO();
	vo.setId(id);
	MonitorVO details = MonitorAPI
		.getDetails(AdminClientUIUtilities.getAdminUserSession(), vo);
	ConfigureMonitorForm form = new ConfigureMonitorForm(details);
	UIUtilities.getRequest().setAttribute("configureMonitorForm", form);

	return "configureMonitor";
    }

    private String editTrigger(int id) throws DAOException
    {
	// Triggers are looked up directly by id.
	TriggerVO details = TriggerAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), id);
	TriggerForm form = new TriggerForm(details, ConfigurationMode.EDIT);
	UIUtilities.getRequest().setAttribute("triggerForm", form);

	return "editTrigger";
    }

    private String editProject(int id, String categoryObjectName) throws DAOException
    {
	ProjectVO vo = new ProjectVO();
	vo.setId(id);
	// Details are read before the lock because the project's domain is needed to build the
	// location.
	ProjectVO details = ProjectAPI.getDetails(vo);

	try
	{
	    // The lock is tied to the user's HTTP session. If another user holds it, the error names
	    // that user and no navigation happens.
	    ProjectLocker.getInstance().lockProject(id, UIUtilities.getSession());
	}
	catch (ProjectAlreadyLockedException e)
	{
	    UIUtilities.addError(MessageFormat.format(getBundleString("error.projectLocked"), e.getUser()));
	    return null;
	}

	// Opens the project page at the source project's name and domain, with this form passed along.
	return ProjectUIUtilities.linkToProjects(true,
		new ProjectLocation(categoryObjectName, details.getDomain()), this);
    }

    private String activateOrDeactivateServiceLevelAgreement(String newStatus)
    {
	// The status label for the messages is chosen from newStatus. Any value other than the active
	// code gets the inactive text.
	String bundleString = getBundleString(STATUS_ACTIVE.equalsIgnoreCase(newStatus) ? "text.active"
		: "text.inactive");

	try
	{
	    UserSession adminUserSession = AdminClientUIUtilities.getAdminUserSession();
	    ServiceLevelAgreementVO details = ServiceLevelAgreementAPI.getDetails(adminUserSession,
		    selectedServiceLevelAgreement);

	    // Updates only when the stored status differs, ignoring case. Otherwise it reports that
	    // the status is unchanged and stays on the page without a refresh.
	    if ((details == null) || (!details.getStatus().equalsIgnoreCase(newStatus)))
	    {
		// The current user is recorded as the modifier before the update is saved.
		details.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
		details.setStatus(newStatus);

		ServiceLevelAgreementAPI.updateStatus(adminUserSession, details);
	    }
	    else
	    {
		UIUtilities.addInfo(MessageFormat.format(getBundleString("info.statusNotChanged"),
			selectedServiceLevelAgreement.getName(), bundleString));

		return null;
	    }
	}
	catch (AdminLogException e)
	{
	    UIUtilities.addError(CommonMessages.getUIString("error.admin.log.unable",
		    AdminClientUIUtilities.getCurrentLanguage()));
	    LOGGER.error(CommonMessages.getSystemString("error.admin.log.unable"), e.getCause());

	    return null;
	}
	catch (DAOException e)
	{
	    LOGGER.error(e.getMessage(), e);
	    UIUtilities.addError(e);

	    return null;
	}

	// Success message, then the model is cleared so the table shows the new status.
	UIUtilities.addInfo(MessageFormat.format(getBundleString("info.changeStatus"),
		selectedServiceLevelAgreement.getName(), bundleString));

	// Cause the database to be searched again after the status change.
	serviceLevelAgreementDataModel = null;

	resetSelections();

	return null;
    }

    private String activateOrDeactivateServiceLevelAgreements(String newStatus)
    {
	// Nothing happens when no rows are checked.
	if ((selectedServiceLevelAgreements == null || selectedServiceLevelAgreements.length < 1))
	{
	    return null;
	}

	// The full selection size is the total in the result message.
	int length = selectedServiceLevelAgreements.length;
	int unchangedCount = 0;
	int unusedCount = 0;
	String currentUser = AdminClientUIUtilities.getCurrentUser();
	UserSession adminUserSession = AdminClientUIUtilities.getAdminUserSession();
	String bundleString = getBundleString(STATUS_ACTIVE.equalsIgnoreCase(newStatus) ? "text.active"
		: "text.inactive");
	// Collects only the agreements whose status actually changes, so one call updates them all.
	List list = new ArrayList();

	for (ServiceLevelAgreementVO vo : selectedServiceLevelAgreements)
	{
	    try
	    {
		ServiceLevelAgreementVO details = ServiceLevelAgreementAPI.getDetails(adminUserSession, vo);

		// For example, with 4 rows checked and activation requested, if 1 is already active then 3
		// go into the list and unchangedCount becomes 1.
		if ((details == null) || (!details.getStatus().equalsIgnoreCase(newStatus)))
		{
		    details.setModifiedBy(currentUser);
		    details.setStatus(newStatus);
		    list.add(details);
		}
		else
		{
		    unchangedCount++;
		}
	    }
	    catch (DAOException e)
	    {
		LOGGER.error(e.getMessage(), e);
		UIUtilities.addError(e);

		return null;
	    }
	}

	int updateStatus;
	try
	{
	    // One call updates every collected agreement and returns how many were updated.
	    updateStatus = ServiceLevelAgreementAPI.updateStatus(adminUserSession, list);
	}
	catch (AdminLogException e)
	{
	    UIUtilities.addError(CommonMessages.getUIString("error.admin.log.unable",
		    AdminClientUIUtilities.getCurrentLanguage()));
	    LOGGER.error(CommonMessages.getSystemString("error.admin.log.unable"), e.getCause());

	    return null;
	}
	catch (DAOException e)
	{
	    LOGGER.error(e.getMessage(), e);
	    UIUtilities.addError(e);

	    return null;
	}

	// In the example above this reports 3 of 4, and the second message reports the 1 unchanged
	// row.
	UIUtilities.addInfo(MessageFormat.format(getBundleString("info.changeStatuses"),
		Integer.valueOf(updateStatus), Integer.valueOf(length), bundleString));
	if (unchangedCount > 0)
	{
	    UIUtilities.addInfo(MessageFormat.format(getBundleString("info.statusNotChanged"),
		    Integer.valueOf(unchangedCount), bundleString));
	}

	// Cause the database to be searched again after the status change.
	serviceLevelAgreementDataModel = null;

	resetSelections();

	return null;
    }

    /**
     * Validates that the SLA is inactive (or the SLA engine is disabled) before attempting to delete it.
     */
    private List<Message> validateServiceLevelAgreementForDelete(ServiceLevelAgreementVO vo)
    {
	// An empty list means the agreement may be deleted.
	List messages = new ArrayList();

	// The status is taken from the row object as given, not reloaded. Any status other than the
	// inactive code, including null, counts as not inactive.
	if (!STATUS_INACTIVE.equalsIgnoreCase(vo.getStatus()))
	{
	    if (ServiceLevelAgreementSettings.getInstance().isEngineEnabled())
	    {
		// An active SLA cannot be deleted while the SLA engine is enabled.
		String message = MessageFormat.format(getBundleString("error.serviceLevelAgreementMustBeInactive"),
			vo.getName());
		messages.add(new Message(message));
	    }
	}

	return messages;
    }

    public String switchServiceLevelAgreementDomain()
    {
	// Needs edit rights on the agreement with at least one domain to switch to, plus create rights
	// in the chosen target domain. Without these the user gets an unauthorized error.
	if (isSwitchDomainsSLAAllowed(selectedServiceLevelAgreement)
		&& AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.SERVICE_LEVEL_AGREEMENTS_CREATE,
			selectedDomain))
	{
	    try
	    {
		// The domain is changed only on the loaded copy, and nothing is saved here. The EDIT form
		// carries the change, and changesMade marks it as pending.
		ServiceLevelAgreementVO details = ServiceLevelAgreementAPI.getDetails(
			AdminClientUIUtilities.getAdminUserSession(), selectedServiceLevelAgreement);

		// Move the SLA to the selected domain.
		details.setDomain(DomainAPI.getDomain(selectedDomain));

		ConfigureServiceLevelAgreementForm form = new ConfigureServiceLevelAgreementForm(details,
			ConfigurationMode.EDIT);
		// Initialize domain as changed.
		form.changesMade();
		UIUtilities.getRequest().setAttribute("configureServiceLevelAgreementForm", form);

		resetSelections();

		return "configureServiceLevelAgreement";
	    }
	    catch (ParseException | DecodingException | DAOException e)
	    {
		UIUtilities.addError(e);
		LOGGER.error(e.getMessage(), e);
	    }
	    catch (Throwable e)
	    {
		LOGGER.error(e.getMessage(), e);
		AdminClientActions.handleUnexpectedError();
	    }

	    return null;
	}
	else
	{
	    UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
		    AdminClientUIUtilities.getCurrentLanguage()));

	    return null;
	}
    }

    /**
     * The data model is rebuilt from the current filters on the next getter call, and the table
     * state is cleared so results start on the first page.
     */
    public void search()
    {
	// Cause the database to be searched again when the search button is clicked.
	serviceLevelAgreementDataModel = null;

	UIUtilities.clearTableState(serviceLevelAgreementDataTable);
    }

    public String getNavigationRule()
    {
	return "listServiceLevelAgreements";
    }

    /**
     * Superclass hook used when the user switches domains. It routes to the same
     * permission-checked action.
     */
    protected String switchDomains()
    {
	return switchServiceLevelAgreementDomain();
    }

    /**
     * Returns null when no row is selected.
     */
    protected DomainVO getSelectedObjectDomain()
    {
	if (selectedServiceLevelAgreement != null)
	{
	    return selectedServiceLevelAgreement.getDomain();
	}

	return null;
    }

    /**
     * The superclass uses this action to decide the domains the user may add or copy into.
     */
    protected IAMAction getAddAction()
    {
	return IAMAction.SERVICE_LEVEL_AGREEMENTS_CREATE;
    }

    /**
     * Superclass hooks for the add and copy flows, delegating to the actions above.
     */
    protected String performAddAction()
    {
	return addServiceLevelAgreement();
    }

    protected String performCopyAction()
    {
	return copyServiceLevelAgreement();
    }

    public void save()
    {
	// Saves only when a saved filter is selected and filterVO is known from an earlier load or
	// saveAs. Otherwise the call does nothing.
	if (filterForm.getSelectedSavedFilter() != null && filterVO != null)
	{
	    // Save the current filters to the selected saved view.
	    UserFilterUtilities.save(filterForm, filterVO);

	    // Cleared only after a successful save, so the form no longer shows unsaved edits.
	    filterForm.setFilterModified(false);
	}
    }

    /**
     * The returned filter is kept so a later save overwrites it instead of creating another.
     */
    public void saveAs()
    {
	// Save the current filters as a new view.
	filterVO = UserFilterUtilities.saveAs(filterForm);
    }

    public void load(String filterName)
    {
	// Loading a saved filter resets the modified flag and the table paging before the filter is
	// applied.
	filterForm.setFilterModified(false);

	UIUtilities.clearTableState(serviceLevelAgreementDataTable);

	// Keep the loaded filter so a later "Save" updates it.
	filterVO = UserFilterUtilities.load(filterForm, filterName);
    }

    public String manageFilters()
    {
	// The manage filters page is given this form.
	UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));

	return "manageFilters";
    }

    public String getSortColumn()
    {
	// Sort column, sort order and page sizes come straight from the stored preferences.
	return preferences.getSortColumnElement();
    }

    public String getSortOrder()
    {
	// The stored order is parsed and returned in its long form for the table.
	return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
    }

    public String getPageSizes()
    {
	return preferences.getAllowedPageSizesCommaSeparated();
    }

    public int getCurrentPageSize()
    {
	return preferences.getPageSizeElement();
    }

    public List<String> getColumns()
    {
	return columns;
    }

    public void setColumns(List<String> columns)
    {
	this.columns = columns;
    }

    /**
     * Called by subsequent details actions when a row in the data table is clicked.
     * @param event The row clicked event.
     */
    public void rowClicked(ActionEvent event)
    {
	// Stores the clicked row's object. Row actions such as edit, copy and delete read this field.
	selectedServiceLevelAgreement = (ServiceLevelAgreementVO) TableUtilities.getSelectedRowObject(event);
    }

    public ServiceLevelAgreementDataModel getServiceLevelAgreementDataModel()
    {
	if (!initialized)
	{
	    // A post of a view whose form is gone (the browser's Back) comes before any render: the form
	    // builds its filters and the table loads the page it shows, so a row's action finds its agreement
	    initialized = true;
	    loadFilters();
	    serviceLevelAgreementDataModel = new ServiceLevelAgreementDataModel(filterForm.getSelectedFilters());
	    // Needs the table binding to be set already, because it is dereferenced here to load the
	    // page being shown.
	    serviceLevelAgreementDataTable.loadLazyData();
	}

	// Null after a search, a status change or on first load. The model is rebuilt from the
	// currently selected filters, and the selections are dropped because the rows may differ.
	if (serviceLevelAgreementDataModel == null)
	{
	    // Load the data model when the "search" button is clicked or when the page is loaded with a filter.
	    serviceLevelAgreementDataModel = new ServiceLevelAgreementDataModel(filterForm.getSelectedFilters());
	    resetSelections();
	}

	return serviceLevelAgreementDataModel;
    }

    public DataTable getServiceLevelAgreementDataTable()
    {
	return serviceLevelAgreementDataTable;
    }

    public void setServiceLevelAgreementDataTable(DataTable serviceLevelAgreementDataTable)
    {
	this.serviceLevelAgreementDataTable = serviceLevelAgreementDataTable;
    }

    public ServiceLevelAgreementVO[] getSelectedServiceLevelAgreements()
    {
	return selectedServiceLevelAgreements;
    }

    public void setSelectedServiceLevelAgreements(ServiceLevelAgreementVO[] selectedServiceLevelAgreements)
    {
	this.selectedServiceLevelAgreements = selectedServiceLevelAgreements;
    }

    /**
     * Returns the selected SLA for the user's data table.
     */
    public ServiceLevelAgreementVO getSelectedServiceLevelAgreement()
    {
	return selectedServiceLevelAgreement;
    }

    public String getSelectedCategory()
    {
	return selectedCategory;
    }

    public void setSelectedCategory(String selectedCategory)
    {
	this.selectedCategory = selectedCategory;
    }

    public String getNavigateTo()
    {
	return navigateTo;
    }

    public void setNavigateTo(String navigateTo)
    {
	this.navigateTo = navigateTo;
    }

    private void resetSelections()
    {
	// Clears the single selection, the checked rows and navigateTo together, so a later action
	// cannot act on a stale row.
	this.selectedServiceLevelAgreement = null;
	this.selectedServiceLevelAgreements = null;
	// Reset the navigation info because it's only used to navigate back to the logs screen.
	// Editing and viewing from a different page would preclude these settings from being
	// desired.
	this.navigateTo = null;
    }

    public void setSelectedServiceLevelAgreement(ServiceLevelAgreementVO selectedServiceLevelAgreement)
    {
	this.selectedServiceLevelAgreement = selectedServiceLevelAgreement;
    }

    /**
     * Discards the pending column selection.
     */
    public void resetColumns()
    {
	// The next getColumnsModel call rebuilds the picker from the stored preferences, discarding
	// unsaved moves.
	columnsModel = null;
    }

    public void adjustColumns()
    {
	// At least one column must stay selected. Otherwise an error is shown and both the model and
	// the columns are kept.
	if (columnsModel.getTarget().size() < 1)
	{
	    UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns",
		    AdminClientUIUtilities.getCurrentLanguage()), true);
	    return;
	}

	// The target's values, in the order the user arranged them, become the new column list. It is
	// saved to preferences and the model is dropped so it is rebuilt from them.
	List list = new ArrayList(columnsModel.getTarget().size());
	if (columnsModel.getTarget() != null)
	{
	    for (SelectItem item : columnsModel.getTarget())
	    {
		list.add(item.getValue().toString());
	    }

	    this.columns = list;
	    preferences.setColumnsElementFromList(this.columns);
	    columnsModel = null;
	}
    }

    public void defaultColumns()
    {
	// Resets the stored columns to the defaults, then rereads them so the table and the picker
	// match.
	preferences.setColumnsAsDefault();
	columnsModel = null;
	columns = preferences.getColumnsElementAsList();
    }

    public DualListModel<SelectItem> getColumnsModel()
    {
	// Built lazily. Each offered column goes to the selected side if the stored preference list
	// contains its key. The selected side keeps getColumnsList order, so stored [status, sla_name]
	// is shown as sla_name then status.
	if (columnsModel == null)
	{
	    List available = new ArrayList();
	    List selected = new ArrayList();

	    List columnsList = getColumnsList();
	    List columnsElementAsList = preferences.getColumnsElementAsList();
	    for (SelectItem item : (List<SelectItem>) columnsList)
	    {
		if (columnsElementAsList.contains(item.getValue()))
		{
		    selected.add(item);
		}
		else
		{
		    available.add(item);
		}
	    }

	    columnsModel = new DualListModel(available, selected);
	}

	return columnsModel;
    }

    public void setColumnsModel(DualListModel<SelectItem> columnsModel)
    {
	this.columnsModel = columnsModel;
    }

    private List<SelectItem> getColumnsList()
    {
	// The keys here are the ones the isXRendered checks look for.
	List list = new ArrayList();

	list.add(new SelectItem("sla_name", getBundleString("label.name")));
	list.add(new SelectItem("sla_desc",
		getBundleString("label.description")));
	// The domain column is offered only in a multi-domain environment, matching isDomainRendered.
	if (DomainAPI.isMultiDomainEnvironment())
	{
	    list.add(new SelectItem("domain_id",
		    CommonAdminMessages.getUIString("label.domain", AdminClientUIUtilities.getCurrentLanguage())));
	}
	list.add(new SelectItem("cat_type", getBundleString("label.source")));
	list.add(new SelectItem("status", getBundleString("label.status")));
	list.add(new SelectItem("cat_obj_name",
		getBundleString("label.sourceName")));
	list.add(new SelectItem("cat_obj_status",
		getBundleString("label.sourceStatus")));
	list.add(new SelectItem("created_by",
		CommonAdminMessages.getUIString("label.createdBy", AdminClientUIUtilities.getCurrentLanguage())));
	list.add(new SelectItem("created_on",
		CommonAdminMessages.getUIString("label.createdOn", AdminClientUIUtilities.getCurrentLanguage())));
	list.add(new SelectItem("modified_by",
		CommonAdminMessages.getUIString("label.modifiedBy", AdminClientUIUtilities.getCurrentLanguage())));
	list.add(new SelectItem("modified_on",
		CommonAdminMessages.getUIString("label.modifiedOn", AdminClientUIUtilities.getCurrentLanguage())));

	return list;
    }

    public FilterForm getFilterForm()
    {
	return filterForm;
    }

    public boolean isDeleteSLAAllowed(ServiceLevelAgreementVO vo)
    {
	// Each per-row permission check asks AdminClientUIUtilities about one action on the given
	// agreement.
	return AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_DELETE, vo);
    }

    public boolean isViewSLAAllowed(ServiceLevelAgreementVO vo)
    {
	return AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_VIEW, vo);
    }

    public boolean isEditSLAAllowed(ServiceLevelAgreementVO vo)
    {
	return AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_EDIT, vo);
    }

    public boolean isCopySingleDomainSLAAllowed(ServiceLevelAgreementVO vo)
    {
	// Copy rights use the view action. Exactly one domain to add into gives the single-domain
	// copy, more than one gives the multi-domain copy, and none gives neither.
	return AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_VIEW, vo)
		&& (getDomainsForAdd().size() == 1);
    }

    public boolean isCopyMultiDomainSLAAllowed(ServiceLevelAgreementVO vo)
    {
	return AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_VIEW, vo)
		&& (getDomainsForAdd().size() > 1);
    }

    public boolean isChangeHistorySLAAllowed(ServiceLevelAgreementVO vo)
    {
	return AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_VIEW, vo);
    }

    public boolean isSwitchDomainsSLAAllowed(ServiceLevelAgreementVO vo)
    {
	// Switching needs edit rights and at least one other domain to move into.
	return AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_EDIT, vo)
		&& (getDomainsForSwitch(vo.getDomain()).size() > 0);
    }

    public boolean isSLASourceEditLinkAllowed(ServiceLevelAgreementVO vo)
    {
	// Without a source object id there is nothing to link to. This also keeps
	// editCategoryDefinition from unboxing a null id.
	if (vo.getCategoryObjectId() == null)
	{
	    return false;
	}

	switch (vo.getCategory())
	{
	// Monitor and trigger rights are checked with a probe object built from the source name and
	// domain, not from the source id.
	case MONITOR:
	    MonitorVO monitorVO = new MonitorVO();
	    monitorVO.setName(vo.getCategoryObjectName());
	    monitorVO.setDomainId(vo.getDomain().getId());
	    return AdminClientUIUtilities.doesUserHaveMonitorAction(IAMAction.MONITORS_EDIT, monitorVO);
	case TRIGGER:
	    TriggerVO triggerVO = new TriggerVO();
	    triggerVO.setName(vo.getCategoryObjectName());
	    triggerVO.setDomain(vo.getDomain());
	    return AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_EDIT, triggerVO);
	case PROJECT:
	    // A project link needs edit rights on the project id and rights to manage project
	    // categories in the agreement's domain.
	    return AdminClientUIUtilities.doesUserHaveProjectAction(IAMAction.PROJECTS_EDIT, vo
		    .getCategoryObjectId().intValue())
		    && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE,
			    vo.getDomain());
	// Any other category gets no edit link.
	default:
	    break;
	}

	return false;
    }

    public boolean isDeleteSLAsAllowed()
    {
	if ((selectedServiceLevelAgreements != null) && (selectedServiceLevelAgreements.length > 0))
	{
	    // The delete right is checked over the whole checked array in one call.
	    return AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_DELETE,
		    selectedServiceLevelAgreements);
	}

	return false;
    }

    public boolean isDeactivateSLAsAllowed()
    {
	if ((selectedServiceLevelAgreements != null) && (selectedServiceLevelAgreements.length > 0))
	{
	    // Deactivate is offered only when every checked row is active, so a single inactive row
	    // disables it.
	    for (int i = 0; i < selectedServiceLevelAgreements.length; i++)
	    {
		if (!selectedServiceLevelAgreements[i].isActive())
		{
		    return false;
		}
	    }

	    return AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_EDIT,
		    selectedServiceLevelAgreements);
	}

	return false;
    }

    public boolean isActivateSLAsAllowed()
    {
	if ((selectedServiceLevelAgreements != null) && (selectedServiceLevelAgreements.length > 0))
	{
	    // Activate is offered only when every checked row is inactive.
	    for (int i = 0; i < selectedServiceLevelAgreements.length; i++)
	    {
		if (selectedServiceLevelAgreements[i].isActive())
		{
		    return false;
		}
	    }

	    return AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_EDIT,
		    selectedServiceLevelAgreements);
	}

	return false;
    }

    public boolean isCheckboxDisabled(ServiceLevelAgreementVO vo)
    {
	if (vo != null)
	{
	    // A row's checkbox is disabled only when the user can neither delete nor edit it. A null
	    // row leaves it enabled.
	    return !isDeleteSLAAllowed(vo) && !isEditSLAAllowed(vo);
	}

	return false;
    }

    public boolean isMoreActionsRendered(ServiceLevelAgreementVO vo)
    {
	// The row's action menu appears when at least one of the per-row actions is permitted.
	return (vo != null)
		&& ((isViewSLAAllowed(vo) || isEditSLAAllowed(vo) || isCopySingleDomainSLAAllowed(vo)
			|| isCopyMultiDomainSLAAllowed(vo) || isDeleteSLAAllowed(vo) || isChangeHistorySLAAllowed(vo) || isSwitchDomainsSLAAllowed(vo)));
    }

    public static String getBundleString(String key)
    {
	// The bundle is resolved on every call for the current user's language. A missing key makes
	// ResourceBundle.getString throw MissingResourceException.
	return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.sla.ServiceLevelAgreements",
		AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
}
