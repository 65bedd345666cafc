/*
 * Backs the admin page that lists scheduled jobs. It builds the search filters, supplies a lazily
 * rebuilt table model, and holds the row or rows the user picked. It turns menu and toolbar clicks
 * into SchedulerAPI calls, or into navigation outcomes that pass a prepared form to the next view
 * as a request attribute. Visible columns, sort and page size come from the user's scheduled-jobs
 * preferences, read at construction. preRender or getScheduledJobDataModel must run first, so that
 * loadFilters fills filterForm before the search, table and saved-filter methods use it. The many
 * is...Allowed and is...Rendered methods decide, row by row and from IAM checks, which menu items,
 * separators and checkboxes appear.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ScheduledJobsPreferences;
import com.evtenia.dpa.scheduler.SchedulerPreferences;
import com.evtenia.dpa.scheduler.TriggerType;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.DateFilter;
import com.evtenia.ga.core.filters.StaticFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.runtime.CallAgentProjectResponse;
import com.evtenia.ga.projects.runtime.JobFailedException;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.common.ProjectBrowser;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * selectedDomain, prepareSelectedDomain, getDomainsForAdd, getDomainsForSwitch and isAddAllowed
 * are used here but not declared, so they come from AbstractDomainSelector; the protected methods
 * near the end give it this page's domain, add, copy and switch behaviour.
 */
public class ScheduledJobsForm extends AbstractDomainSelector implements Serializable, BaseNavigationForm,
        FilterSearchForm {

    private static final long serialVersionUID = 5129883428278986844L;
    /**
     * Shared by all instances; executeImmediately is static and also logs through it indirectly
     * via the callers' catch blocks.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(ScheduledJobsForm.class);

    /**
     * Ids of the columns currently shown, such as "schedule_name"; every is...Rendered getter
     * tests membership in this list.
     */
    private List<String> columns = null;
    /**
     * Model for the column picker; null means getColumnsModel rebuilds it from the saved
     * preferences on next access.
     */
    private DualListModel<SelectItem> columnsModel = null;
    /**
     * Per-user preferences object; adjustColumns and defaultColumns write into it, so column
     * choices outlive this form.
     */
    private ScheduledJobsPreferences preferences = null;
    /**
     * Null means the next getScheduledJobDataModel call builds a fresh model from the current
     * filters; reloadPage and search null it to force a requery.
     */
    private ScheduledJobDataModel scheduledJobDataModel = null;
    /**
     * Component bound from the view; preRender, search and load clear its stored state, and
     * getScheduledJobDataModel calls loadLazyData on it, so it must be bound before those run.
     */
    private DataTable scheduledJobDataTable = null;
    /**
     * Multi-row selection for the bulk toolbar actions; null when nothing is checked, and cleared
     * by resetSelections.
     */
    private ScheduledJobVO selectedScheduledJobs[] = null;
    /**
     * The row whose menu the user opened; set by rowClicked or the setter, and read by every
     * single-row action.
     */
    private ScheduledJobVO selectedScheduledJob = null;
    /**
     * Becomes true the first time filters are built, whichever of preRender or
     * getScheduledJobDataModel runs first, so loadFilters runs once per form.
     */
    private boolean initialized = false;
    /**
     * Null until loadFilters runs; search, save, saveAs, load and the data model all read it.
     */
    private FilterForm filterForm = null;
    /**
     * Cache of job queues for the queue filter; null until first loaded, and stays null if loading
     * fails.
     */
    private List<JobQueueVO> jobQueues = null;
    /**
     * Optional name that pre-fills the name filter; only read inside loadFilters.
     */
    private String scheduleName = null;
    /**
     * The saved filter last loaded or created with saveAs; save writes back only while this is
     * non-null.
     */
    private UserFilterVO filterVO = null;

    /**
     * Reads preferences before setDefaults, because setDefaults copies the column list out of
     * them.
     */
    public ScheduledJobsForm() {
        this.preferences = AdminClientUIUtilities.getUserPreferences().getScheduledJobsPreferences();
        setDefaults();
    }

    /**
     * scheduleName is set after setDefaults, which is fine because it is only read later, when
     * loadFilters builds the name filter.
     */
    public ScheduledJobsForm(String scheduleName) {
        this.preferences = AdminClientUIUtilities.getUserPreferences().getScheduledJobsPreferences();
        setDefaults();
        this.scheduleName = scheduleName;
    }

    /**
     * On the first render, clears any stale table state and builds the filters; on later renders
     * it only drops cached row state, so the user's paging and sorting are kept.
     */
    public void preRender() {
        if (!initialized) {
            initialized = true;
            UIUtilities.clearTableState(scheduledJobDataTable);
            loadFilters();
        } else {
            UIUtilities.clearCachedTableStateRows();
        }
    }


    /**
     * Starts from the column list saved in preferences; later changes go through adjustColumns or
     * defaultColumns.
     */
    private void setDefaults() {
        this.columns = preferences.getColumnsElementAsList();
    }

    /**
     * Builds a new FilterForm tied to the scheduledJobSearchForm component in the user's language,
     * and registers every filter by passing filterForm to each create call; a returned filter is
     * kept in a variable only where options or settings must still be added.
     */
    private void loadFilters() {
        filterForm = new FilterForm(this, ":scheduledJobSearchForm", AdminClientUIUtilities.getCurrentLanguage());
        // The page id ties saved filters to this page, so filters saved elsewhere are kept apart.
        filterForm.setPageId(FilterPageType.SCHEDULED_JOBS.getCode());

        // Schedule Name Filter
        TextFilter f = TextFilter.create(filterForm, getBundleString("label.name"),
                "s.schedule_name", true, "scheduledName");
        // Pre-fills only when a name was given, so the default constructor leaves the name filter
        // empty.
        if (StringUtilities.isNotEmpty(scheduleName))
            f.setValue(scheduleName);
        // Project Path Filter
        TextFilter.create(filterForm, getBundleString("label.project"), "s.proj_loc",
                false, new ProjectBrowser(), "project");


        // User Filter
        TextFilter.create(filterForm, getBundleString("label.user"), "s.run_user",
                false, "user");

        // Job Name Filter
        TextFilter.create(filterForm, getBundleString("label.jobname"), "s.job_name",
                false, "jobName");

        // Status Filter
        CheckboxFilter statusFilter = CheckboxFilter.create(filterForm, getBundleString("label.status"),
                "s.trigger_state", false, "status");
        // The option values "A" and "I" are the same trigger-state codes that activate and
        // deactivate write.
        statusFilter.addOption(getBundleString("label.status.active"), "A");
        statusFilter.addOption(getBundleString("label.status.inactive"), "I");

        // Job Queue Filter
        CheckboxFilter jobQueueFilter = CheckboxFilter.create(filterForm, getBundleString("label.jobQueue"),
                "s.job_queue_id", false, "jobQueue");
        // Queue options carry Integer ids, so the filter is switched off string mode to compare
        // them as numbers.
        jobQueueFilter.setStringType(false);
        // Populate with current job queues
        for (JobQueueVO vo : getAvailableJobQueues()) {
            // One option per queue from the cached list, using the queue name as label and its
            // description as the extra text.
            jobQueueFilter.addOption(vo.getName(), Integer.valueOf(vo.getId()), vo.getDescription());
        }

        // Trigger Type Filter
        CheckboxFilter triggerTypeFilter = CheckboxFilter.create(filterForm, getBundleString("label.triggerType"),
                "s.trigger_def", false, "triggerType");
        // Trigger types are offered as their TriggerType codes, seven options from one-time to
        // monthly.
        triggerTypeFilter.addOption(getBundleString("label.triggerType.oneTime"), TriggerType.ONE_TIME.getCode());
        triggerTypeFilter.addOption(getBundleString("label.triggerType.startup"), TriggerType.STARTUP.getCode());
        triggerTypeFilter.addOption(getBundleString("label.triggerType.minutely"), TriggerType.MINUTELY.getCode());
        triggerTypeFilter.addOption(getBundleString("label.triggerType.hourly"), TriggerType.HOURLY.getCode());
        triggerTypeFilter.addOption(getBundleString("label.triggerType.daily"), TriggerType.DAILY.getCode());
        triggerTypeFilter.addOption(getBundleString("label.triggerType.weekly"), TriggerType.WEEKLY.getCode());
        triggerTypeFilter.addOption(getBundleString("label.triggerType.monthly"), TriggerType.MONTHLY.getCode());
        // A custom query replaces the plain column match for trigger types.
        triggerTypeFilter.setCustomQuery(new TriggerDefinitionQuery());

        // Repeating Jobs Filter
        StaticFilter.create(filterForm, getBundleString("label.repeatOptions"), new RepeatingJobsQuery(),
                "repeatOptions");
        // Last Run Time Filter
        DateFilter.create(filterForm, getBundleString("label.previousFireTime"), "s.prev_fire_time", false, true,
                "lastRunTime").setStoredAsLong(true);
        // Next Fire Time Filter
        DateFilter.create(filterForm, getBundleString("label.nextFireTime"), "s.next_fire_time", false, true,
                "nextRunTime").setStoredAsLong(true);
        // Saved filter names
        UserFilterUtilities.setSavedFilterNames(filterForm);
    }

    /**
     * Sort column, order and page sizes are read from preferences on each call, so the table
     * follows the user's stored settings.
     */
    public String getSortColumn() {
        return preferences.getSortColumnElement();
    }

    public String getSortOrder() {
        // The stored order element is parsed into SortOrder and returned as its long code for the
        // table.
        return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
    }

    public String getPageSizes() {
        return preferences.getAllowedPageSizesCommaSeparated();
    }

    /**
     * Page size stored in preferences, used as the table's initial rows per page.
     */
    public int getCurrentPageSize() {
        return preferences.getPageSizeElement();
    }

    // Getters and Setters
    public List<String> getColumns() {
        // Returns the live list, not a copy, so changes by the caller are seen by the rendered
        // getters.
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    /**
     * Each of these getters is true when its column id is in columns; with columns [schedule_name,
     * trigger_state] only isNameRendered and isStatusRendered return true.
     */
    public boolean isNameRendered() {
        return this.columns.contains("schedule_name");
    }

    public boolean isDescriptionRendered() {
        return this.columns.contains("schedule_desc");
    }

    public boolean isProjectRendered() {
        return this.columns.contains("proj_loc");
    }

    public boolean isJobNameRendered() {
        return this.columns.contains("job_name");
    }

    public boolean isJobQueueRendered() {
        return this.columns.contains("queue_name");
    }

    public boolean isRunUserRendered() {
        return this.columns.contains("run_user");
    }

    public boolean isQueuePriorityRendered() {
        return this.columns.contains("queue_priority");
    }

    public boolean isRunPriorityRendered() {
        return this.columns.contains("run_priority");
    }

    public boolean isTriggerTypeRendered() {
        return this.columns.contains("trigger_def");
    }

    public boolean isStatusRendered() {
        return this.columns.contains("trigger_state");
    }

    public boolean isLastRunTimeRendered() {
        return this.columns.contains("prev_fire_time");
    }

    public boolean isNextRunTimeRendered() {
        return this.columns.contains("next_fire_time");
    }

    public boolean isRunCountRendered() {
        return this.columns.contains("num_fires");
    }

    public boolean isMisfiresRendered() {
        return this.columns.contains("num_misfires");
    }

    public boolean isCreatedByRendered() {
        return this.columns.contains("created_by");
    }

    public boolean isCreatedOnRendered() {
        return this.columns.contains("created_on");
    }

    public boolean isModifiedByRendered() {
        return this.columns.contains("modified_by");
    }

    public boolean isModifiedOnRendered() {
        return this.columns.contains("modified_on");
    }

    /**
     * Also needs a multi-domain environment, so a saved domain_id column stays hidden in a
     * single-domain setup, matching getColumnsList, which only offers it there.
     */
    public boolean isDomainRendered() {
        return this.columns.contains("domain_id") && DomainAPI.isMultiDomainEnvironment();
    }

    public DataTable getScheduledJobDataTable() {
        return scheduledJobDataTable;
    }

    public void setScheduledJobDataTable(DataTable scheduledJobDataTable) {
        this.scheduledJobDataTable = scheduledJobDataTable;
    }

    /**
     * Stores the row behind the clicked action before the menu action method runs.
     */
    public void rowClicked(ActionEvent e) {
        this.selectedScheduledJob = (ScheduledJobVO) TableUtilities.getSelectedRowObject(e);
    }

    /**
     * Nulling the model makes the next getter call rebuild it from the current filters and clear
     * the selections; returning null keeps the user on this view.
     */
    public String reloadPage() {

        this.scheduledJobDataModel = null;
        return null;
    }


    /**
     * Clears selections so a stale row doesn't carry over when the user comes back to this list.
     */
    public String showCalendars() {
        this.resetSelections();
        return "listCalendars";
    }

    public String showRepeatingJobQueue() {
        this.resetSelections();
        return "repeatableJobQueue";
    }

    /**
     * Loads the schedule's details and hands them to the edit view; on a DAO or parse failure the
     * error is shown, logged, and null keeps the user on the list.
     */
    public String editSchedule() {

        try {
            ScheduledJobVO details = SchedulerAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedScheduledJob);
            ConfigureScheduledJobForm form = new ConfigureScheduledJobForm(details);
            // The next view gets the form from this request attribute, so it lives only for this
            // request.
            UIUtilities.getRequest().setAttribute("configureScheduledJobForm", form);
            // Selections are cleared only after the details were read from selectedScheduledJob.
            this.resetSelections();
            return "configureScheduledJob";

        } catch (DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);

        } catch (ParseException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Needs both rights: edit rights on the schedule with at least one other domain to switch to,
     * and create rights in the target domain selectedDomain; otherwise an unauthorized error is
     * shown.
     */
    public String switchScheduleDomain() {
        try {
            if (isSwitchDomainsAllowed(selectedScheduledJob) && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.SCHEDULES_CREATE, selectedDomain)) {
                ScheduledJobVO details = SchedulerAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedScheduledJob);
                // Only the loaded copy gets the new domain; nothing is stored here, the configure
                // view receives the changed details.
                details.setDomain(DomainAPI.getDomain(this.selectedDomain));
                ConfigureScheduledJobForm form = new ConfigureScheduledJobForm(details);
                // Flags the form through changesMade, as copySchedule does, since its details
                // differ from the stored schedule.
                form.changesMade();
                UIUtilities.getRequest().setAttribute("configureScheduledJobForm", form);
                this.resetSelections();
                return "configureScheduledJob";
            } else {
                UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
                return null;
            }

        } catch (DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);

        } catch (ParseException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Opens the schedule read-only; when the schedule has a calendar, its name is looked up and
     * put on the form for display.
     */
    public String viewSchedule() {
        try {
            ScheduledJobVO details = SchedulerAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedScheduledJob);
            ConfigureScheduledJobForm form = new ConfigureScheduledJobForm(details);
            int calendarId = details.getCalendarId();
            // A calendar id of -1 or less skips the lookup; any id from 0 up fetches the calendar.
            if (calendarId > -1) {
                form.setCalendarName(SchedulerAPI.getCalendar(AdminClientUIUtilities.getAdminUserSession(), calendarId).getName());
            }
            UIUtilities.getRequest().setAttribute("configureScheduledJobForm", form);
            this.resetSelections();
            return "viewScheduledJob";

        } catch (DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);

        } catch (ParseException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Runs the selected schedule now, then nulls the data model so counts and times are reloaded;
     * any of the three failures is logged and shown instead.
     */
    public String executeSchedule() {
        try {
            ScheduledJobsForm.executeImmediately(selectedScheduledJob);
            this.reloadPage();

        } catch (DAOException | ParseException | JobFailedException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);

        }
        return null;
    }

    /**
     * Runs every selected schedule in array order; the first failure ends the loop, so schedules
     * already submitted stay submitted and the rest are not run.
     */
    public String executeSchedules() {

        if (this.selectedScheduledJobs != null && this.selectedScheduledJobs.length > 0) {

            try {
                for (ScheduledJobVO vo : this.selectedScheduledJobs) {
                    ScheduledJobsForm.executeImmediately(vo);
                }

            } catch (DAOException | ParseException | JobFailedException e) {
                LOGGER.error(e.getMessage(), e);
                UIUtilities.addError(e);
            }
        }
        return null;
    }

    /**
     * Loads the details, then submits either locally or through the agent console and reports the
     * outcome as a message. With agentId 0 and groupId 0 it submits locally; with agentId 5 and
     * groupId 0 it goes through submitAgentProject and reports the returned execution id; with
     * groupId 3 it reports successful and total job counts instead of an id.
     */
    private static void executeImmediately(ScheduledJobVO vo) throws DAOException, JobFailedException, ParseException {

        ScheduledJobVO details = SchedulerAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), vo);
        // Stays 0 on the group path, where no single execution id exists.
        long executionId = 0;
        boolean isAgentGroup = false;

        // Any group id above 0 selects the group path, even when an agent id is also set.
        if (details.getAgentGroupId() > 0)
            isAgentGroup = true;

        // Local submission only when neither an agent nor an agent group is set; otherwise the
        // agent console's root category id and the user's language go with the request.
        if (details.getAgentId() <= 0 && details.getAgentGroupId() <= 0) {
            executionId = com.evtenia.ga.projects.runtime.Runtime.getInstance().submitProject(details);

        } else {
            CallAgentProjectResponse response =
                    com.evtenia.ga.projects.runtime.Runtime.getInstance().submitAgentProject(details,
                            AdminClientUIUtilities.getAgentConsole().getRootCategory().getId(),
                            AdminClientUIUtilities.getCurrentLanguage());
            // A group submission starts one job per member, so the message reports successful
            // against total jobs, for example 2 of 3.
            if (isAgentGroup) {
                UIUtilities.addInfo(MessageFormat.format(getBundleString("info.executeGroup"), details.getName(),
                        response.getSuccessfulJobs(), response.getTotalJobs()));

            } else {
                executionId = response.getExecutionId();
            }
        }

        // Skipped for groups, whose message was already added above.
        if (!isAgentGroup) {
            // A single execution was submitted; -1 means it failed
            if (executionId == -1) {
                UIUtilities.addError(MessageFormat.format(getBundleString("error.execute"), details.getName(), "GoAnywhere"));

            } else {
                // The id is turned into a String before formatting so MessageFormat doesn't add
                // number grouping, such as 12,345.
                UIUtilities.addInfo(MessageFormat.format(getBundleString("info.execute"), details.getName(),
                        String.valueOf(executionId)));
            }
        }
    }

    /**
     * The history form is built from the selected row before selections are cleared, and it
     * supplies its own navigation outcome.
     */
    public String showChanges() {
        ScheduleChangeHistoryForm form = new ScheduleChangeHistoryForm(selectedScheduledJob);
        UIUtilities.getRequest().setAttribute("scheduleChangeHistoryForm", form);
        this.resetSelections();
        return form.getNavigationRule();
    }

    public String showHistory() {
        ScheduledJobExecutionHistoryForm form = new ScheduledJobExecutionHistoryForm(selectedScheduledJob);
        UIUtilities.getRequest().setAttribute("scheduledJobExecutionHistoryForm", form);
        this.resetSelections();
        return form.getNavigationRule();
    }

    /**
     * Builds a copy of the selected schedule and opens it in the configure view; only the id is
     * carried into a new VO, so getDetails works from the id alone.
     */
    public String copySchedule() {

        ScheduledJobVO vo = new ScheduledJobVO();
        vo.setId(this.selectedScheduledJob.getId());

        try {
            ScheduledJobVO details = SchedulerAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), vo);
            // Both copy checks need view rights on the schedule; one needs exactly one domain for
            // add and the other more than one, so together they pass with any domain available for
            // add.
            if (isCopyScheduleSingleDomainAllowed(details) || isCopyScheduleMultiDomainAllowed(details)) {
                // Id 0 and the prefixed name, for example Nightly becoming Copy of Nightly, keep
                // the copy apart from the original.
                details.setId(0);
                details.setName("Copy of " + details.getName());

                // The base class sets selectedDomain here; 0 leaves the copy in the original's
                // domain.
                this.prepareSelectedDomain();

                if (this.selectedDomain != 0) {
                    details.setDomain(DomainAPI.getDomain(this.selectedDomain));
                }

                ConfigureScheduledJobForm form = new ConfigureScheduledJobForm(details);
                form.changesMade();
                UIUtilities.getRequest().setAttribute("configureScheduledJobForm", form);
                this.resetSelections();

                return "configureScheduledJob";
            } else {
                UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
                return null;
            }

        } catch (DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);

        } catch (ParseException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
        }

        return null;
    }

    /**
     * Reads the misfire count before the reset, because the log line reports the old value.
     */
    public String resetMisfires() {

        int numMisfires = selectedScheduledJob.getNumMisfires();
        String currentUser = AdminClientUIUtilities.getCurrentUser();
        // The modifier is set on the row object itself, which is then passed to resetMisfires.
        selectedScheduledJob.setModifiedBy(currentUser);
        try {
            SchedulerAPI.resetMisfires(AdminClientUIUtilities.getAdminUserSession(), this.selectedScheduledJob);
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.resetMisfire"), selectedScheduledJob.getName()));
            // The log line takes the user, the schedule name and the old misfire count, in that
            // order.
            LOGGER.info(MessageFormat.format(getBundleString("log.info.resetMisfire"), currentUser,
                    selectedScheduledJob.getName(), numMisfires));

            // Returns null through reloadPage, staying on the list with fresh data.
            return this.reloadPage();

        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
            return null;
        }
    }

    /**
     * The following two methods (activateSchedules and deactivateSchedules)
     * save some code duplication and update multiple schedules at once
     */
    public String activateSchedules() {

        // "A" and "I" are the trigger-state codes also used by the status filter and
        // setInstanceVariables.
        return this.activateOrDeactivateSchedules("A");
    }

    public String deactivateSchedules() {

        return this.activateOrDeactivateSchedules("I");
    }

    /**
     * Rows already in the target state, compared ignoring case, are counted and skipped; every
     * other row has its details loaded and changed, then all are saved in one setScheduledStatus
     * call. With 5 selected and 2 already active, activating sends 3, reports changed of 5, and
     * adds a second message for the 2 not changed.
     */
    private String activateOrDeactivateSchedules(String status) {

        // Any non-null array enters, so an empty one reaches setScheduledStatus with an empty list
        // and reports 0 of 0.
        if (this.selectedScheduledJobs != null && this.selectedScheduledJobs.length >= 0) {

            ScheduledJobVO jobVo;
            int totalSelected = this.selectedScheduledJobs.length;
            int totalChanged = 0;
            int totalNotChanged = 0;
            List scheduledJobList = new ArrayList(1);

            for (ScheduledJobVO vo : this.selectedScheduledJobs) {

                if (!status.equalsIgnoreCase(vo.getTriggerState())) {

                    try {
                        // A failure loading any single row's details returns at once, before
                        // setScheduledStatus runs, so none of the selected schedules is changed.
                        jobVo = this.setInstanceVariables(vo, status);

                    } catch (ParseException e) {
                        LOGGER.error(e.getMessage(), e);
                        UIUtilities.addError(e);
                        return null;

                    } catch (DAOException e) {
                        LOGGER.error(e.getMessage(), e);
                        UIUtilities.addError(e);
                        return null;
                    }

                    // The list grows past its initial capacity of 1 as rows are added.
                    scheduledJobList.add(jobVo);

                } else {
                    totalNotChanged++;
                }
            }

            try {
                // The returned count is what the info message reports; if this call throws,
                // totalChanged stays 0.
                totalChanged = SchedulerAPI
                        .setScheduledStatus(AdminClientUIUtilities.getAdminUserSession(),
                                (List<ScheduledJobVO>) scheduledJobList);

            } catch (AdminLogException e) {
                // An admin-log failure shows an error but does not return, so the status messages
                // and reload still follow.
                UIUtilities.addError(CommonMessages.getUIString("error.admin.log.unable",
                        AdminClientUIUtilities.getCurrentLanguage()));
                LOGGER.error(CommonMessages.getSystemString("error.admin.log.unable"), e.getCause());

            } catch (DAOException e) {
                LOGGER.error(e.getMessage(), e);
                UIUtilities.addError(e);
                return null;
            }

            // Uses the status label from the bundle, so the message names the state in the user's
            // language.
            String bundleString = getBundleString("A".equalsIgnoreCase(status) ?
                    "label.status.active" : "label.status.inactive");

            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.changeStatuses"), totalChanged,
                    totalSelected, bundleString));

            if (totalNotChanged > 0)

                UIUtilities.addInfo(MessageFormat.format(getBundleString("info.statusNotChanged"), totalNotChanged,
                        bundleString));

            return this.reloadPage();
        }

        return null;
    }

    /**
     * Loads on first use and returns the cache afterwards; synchronized so concurrent calls on one
     * form load only once.
     */
    public synchronized List<JobQueueVO> getAvailableJobQueues() {
        if (jobQueues == null) {
            loadAvailableJobQueues();
        }
        return jobQueues;
    }

    /**
     * Any exception is logged and swallowed, leaving jobQueues null so the next
     * getAvailableJobQueues call tries again.
     */
    private synchronized void loadAvailableJobQueues() {
        try {
            jobQueues = JobQueueAPI.getAllQueues(AdminClientUIUtilities.getAdminUserSession());
        } catch (Exception e) {
            LOGGER.error("Error loading job queues", e);
        }
    }


    public String activateSchedule() {

        return this.activateOrDeactivateSchedule("A");
    }

    public String deactivateSchedule() {

        return this.activateOrDeactivateSchedule("I");
    }

    /**
     * Replaces selectedScheduledJob with freshly loaded details in the new state before saving it,
     * so the success message uses that loaded name.
     */
    private String activateOrDeactivateSchedule(String status) {

        try {
            this.selectedScheduledJob = this.setInstanceVariables(this.selectedScheduledJob, status);
            SchedulerAPI.setStatus(AdminClientUIUtilities.getAdminUserSession(), this.selectedScheduledJob);

        } catch (AdminLogException e) {
            UIUtilities.addError(CommonMessages.getUIString("error.admin.log.unable",
                    AdminClientUIUtilities.getCurrentLanguage()));
            LOGGER.error(CommonMessages.getSystemString("error.admin.log.unable"), e.getCause());

        } catch (Throwable t) {
            LOGGER.error(t.getMessage(), t);
            UIUtilities.addError(t);
            return null;
        }

        String bundleString = getBundleString("A".equalsIgnoreCase(status) ?
                "label.status.active" : "label.status.inactive");

        UIUtilities.addInfo(MessageFormat.format(getBundleString("info.changeStatus"), selectedScheduledJob.getName(),
                bundleString));

        return this.reloadPage();
    }

    /**
     * Loads the stored details, stamps the current user as modifier and sets the new state, then
     * fixes the fire times for that state.
     */
    private ScheduledJobVO setInstanceVariables(ScheduledJobVO vo, String status) throws ParseException, DAOException {

        ScheduledJobVO details = SchedulerAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), vo);
        details.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
        details.setTriggerState(status);

        if ("A".equalsIgnoreCase(status)) {
            // Activation recomputes the first fire time, and the object returned by
            // TriggerUtilities replaces details, so the caller must use the returned value.
            details = TriggerUtilities.getFirstFireTime(details);

        } else {
            // For deactivated schedules, reset the next and original next fire time to -1
            details.setNextFireTime(-1L);
            details.setOriginalNextFireTime(-1L);
        }

        return details;
    }

    /**
     * Checks delete rights again when the action runs, not only when the menu is drawn; the count
     * returned by deleteSchedule goes into the info message.
     */
    public String deleteSchedule() {

        if (!isDeleteScheduleAllowed(this.selectedScheduledJob)) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
                    AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        } else {
            try {
                int result = SchedulerAPI.deleteSchedule(AdminClientUIUtilities
                        .getAdminUserSession(), this.selectedScheduledJob);

                UIUtilities.addInfo(MessageFormat.format(getBundleString("info.scheduleDeleted"), result));

                return this.reloadPage();

            } catch (AdminLogException e) {
                UIUtilities.addError(CommonMessages.getUIString("error.admin.log.unable",
                        AdminClientUIUtilities.getCurrentLanguage()));
                LOGGER.error(CommonMessages.getSystemString("error.admin.log.unable"), e.getCause());

            } catch (DAOException e) {
                LOGGER.error(e.getMessage(), e);
                UIUtilities.addError(e);
            }
        }

        return null;
    }

    /**
     * Deletes all selected schedules in one call and reports deleted against selected, for example
     * 2 of 3.
     */
    public String deleteSchedules() {

        if (this.selectedScheduledJobs != null && this.selectedScheduledJobs.length >= 1) {

            try {
                int result = SchedulerAPI.deleteSchedules(AdminClientUIUtilities
                                .getAdminUserSession(),
                        this.selectedScheduledJobs);

                UIUtilities.addInfo(MessageFormat.format(getBundleString("info.schedulesDeleted"), result,
                        this.selectedScheduledJobs.length));

                return this.reloadPage();

            } catch (AdminLogException e) {
                UIUtilities.addError(CommonMessages.getUIString("error.admin.log.unable",
                        AdminClientUIUtilities.getCurrentLanguage()));
                LOGGER.error(CommonMessages.getSystemString("error.admin.log.unable"), e.getCause());

            } catch (DAOException e) {
                LOGGER.error(e.getMessage(), e);
                UIUtilities.addError(e);
            }
        }

        return null;
    }

    public String promoteSchedule() {

        // Wraps the single row in a list so one promote path serves both single and bulk actions.
        List list = new ArrayList();
        list.add(selectedScheduledJob);
        return promote((List<ScheduledJobVO>) list);
    }

    /**
     * Copies the selection into a list; a null selection shows an error, while an empty array
     * gives size 0 and returns null with no message.
     */
    public String promoteSchedules() {

        if (this.selectedScheduledJobs != null && this.selectedScheduledJobs.length >= 1) {

            int size = 0;
            List fileList = new ArrayList();

            for (ScheduledJobVO vo : this.selectedScheduledJobs) {
                fileList.add(vo);
                size++;
            }

            if (size > 0) {
                return promote((List<ScheduledJobVO>) fileList);
            }

        } else
            UIUtilities.addError(getBundleString("error.nocolumns"));

        return null;
    }

    /**
     * Hands the schedules to the promote view by request attribute and clears selections; public,
     * so other code can promote any list.
     */
    public String promote(List<ScheduledJobVO> vos) {
        PromoteScheduledJobForm form = new PromoteScheduledJobForm(vos);
        UIUtilities.getRequest().setAttribute("promoteScheduledJobForm", form);
        this.resetSelections();
        return "promoteScheduledJob";
    }

    /**
     * Reads the current scheduler preferences on each call, so a change shows on the next render.
     */
    public boolean isEnabled() {

        return SchedulerPreferences.getCurrentPreferences().isProjectSchedulerEnabled();
    }

    /**
     * Discards any unsaved picker state; the next getColumnsModel call rebuilds it from
     * preferences.
     */
    public void resetColumns() {

        this.columnsModel = null;
    }

    /**
     * Rejects an empty target list with an error, so at least one column always stays visible;
     * otherwise it copies the target values as strings into columns and preferences and drops the
     * model.
     */
    public void adjustColumns() {

        if (this.columnsModel.getTarget().size() < 1) {

            UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns",
                    AdminClientUIUtilities.getCurrentLanguage()), true);
            return;
        }

        // The picker's order becomes the stored column order.
        List<String> newColumns = new ArrayList<String>(this.columnsModel.getTarget().size());

        if (this.columnsModel.getTarget() != null) {

            for (SelectItem item : this.columnsModel.getTarget())
                newColumns.add(item.getValue().toString());

            this.columns = newColumns;
            this.preferences.setColumnsElementFromList(newColumns);
            this.columnsModel = null;
        }
    }

    /**
     * Resets the stored columns to their defaults, then reads them back so the table and the
     * picker follow them.
     */
    public void defaultColumns() {

        this.preferences.setColumnsAsDefault();
        this.columnsModel = null;
        this.columns = this.preferences.getColumnsElementAsList();
    }

    /**
     * Splits all offered columns by whether preferences list them; with saved [schedule_name,
     * trigger_state] those two go to the target side and the rest to the source side, both in
     * getColumnsList order rather than the saved order.
     */
    public DualListModel<SelectItem> getColumnsModel() {
        if (this.columnsModel == null) {
            List<SelectItem> sourceList = new ArrayList<SelectItem>();
            List<SelectItem> targetList = new ArrayList<SelectItem>();
            List<SelectItem> allCols = getColumnsList();
            List<String> selectedCols = this.preferences.getColumnsElementAsList();

            for (SelectItem item : allCols) {
                // Matches on each item's value, the column id, not its label.
                if (selectedCols.contains(item.getValue()))
                    targetList.add(item);
                else
                    sourceList.add(item);
            }
            this.columnsModel = new DualListModel<SelectItem>(sourceList, targetList);

        }
        return columnsModel;
    }

    public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
        this.columnsModel = columnsModel;
    }

    /**
     * The offered columns in display order; the values must match the ids tested by the
     * is...Rendered getters.
     */
    private List<SelectItem> getColumnsList() {

        List<SelectItem> list = new ArrayList();

        list.add(new SelectItem("schedule_name", getBundleString("label.name")));
        list.add(new SelectItem("schedule_desc", getBundleString("label.description")));

        // The domain column is offered only in a multi-domain environment, the same rule
        // isDomainRendered uses.
        if (DomainAPI.isMultiDomainEnvironment()) {
            list.add(new SelectItem("domain_id", CommonAdminMessages.getUIString("label.domain",
                    AdminClientUIUtilities.getCurrentLanguage())));
        }
        list.add(new SelectItem("proj_loc", getBundleString("label.project")));
        list.add(new SelectItem("queue_name", getBundleString("label.jobQueue")));
        list.add(new SelectItem("job_name", getBundleString("label.jobname")));
        list.add(new SelectItem("run_user", getBundleString("label.user")));
        list.add(new SelectItem("queue_priority", getBundleString("label.queuePriority")));
        list.add(new SelectItem("run_priority", getBundleString("label.runPriority")));
        list.add(new SelectItem("trigger_def", getBundleString("label.schedule")));
        list.add(new SelectItem("trigger_state", getBundleString("label.status")));
        list.add(new SelectItem("prev_fire_time", getBundleString("label.previousFireTime")));
        list.add(new SelectItem("next_fire_time", getBundleString("label.nextFireTime")));
        list.add(new SelectItem("num_fires", getBundleString("label.numFires")));
        list.add(new SelectItem("num_misfires", getBundleString("label.numMisfires")));
        list.add(new SelectItem("created_by", CommonAdminMessages.getUIString("label.createdBy",
                AdminClientUIUtilities.getCurrentLanguage())));
        list.add(new SelectItem("created_on", CommonAdminMessages.getUIString("label.createdOn",
                AdminClientUIUtilities.getCurrentLanguage())));
        list.add(new SelectItem("modified_by", CommonAdminMessages.getUIString("label.modifiedBy",
                AdminClientUIUtilities.getCurrentLanguage())));
        list.add(new SelectItem("modified_on", CommonAdminMessages.getUIString("label.modifiedOn",
                AdminClientUIUtilities.getCurrentLanguage())));
        return list;
    }

    /**
     * Needs a selected row; unlike most actions it leaves the selection in place.
     */
    public String showSchedule() {

        if (this.selectedScheduledJob != null) {
            JobScheduleForm form = new JobScheduleForm(this.selectedScheduledJob);
            UIUtilities.getRequest().setAttribute("jobScheduleForm", form);
            return "jobSchedule";
        }

        return null;
    }

    /**
     * The location is read before resetSelections nulls the row it comes from.
     */
    public String goToProject() {
        ProjectLocation projectLocation = this.selectedScheduledJob.getProjectLocation();
        this.resetSelections();
        return ProjectUIUtilities.linkToProjects(true, projectLocation, this);
    }

    /**
     * Passes false where goToProject passes true, and keeps the selection.
     */
    public String goToFolder() {
        return ProjectUIUtilities.linkToProjects(false, this.selectedScheduledJob.getProjectLocation(), this);
    }

    public String getNavigationRule() {
        return "listScheduledJobs";
    }

    public ScheduledJobDataModel getScheduledJobDataModel() {
        if (!initialized) {
            // a post of a view whose form is gone (the browser's Back) comes before any render: the form
            // builds its filters and the table loads the page it shows, so a row's action finds its schedule
            initialized = true;
            loadFilters();
            // Filters must exist before the model reads the selected filters, and the bound table
            // must already be set, since loadLazyData is called on it.
            scheduledJobDataModel = new ScheduledJobDataModel(filterForm.getSelectedFilters());
            scheduledJobDataTable.loadLazyData();
        }

        // A nulled model is rebuilt with the filters selected now, and selections are cleared
        // because the rows they pointed at may no longer be listed.
        if (this.scheduledJobDataModel == null) {
            this.scheduledJobDataModel = new ScheduledJobDataModel(this.filterForm.getSelectedFilters());
            this.resetSelections();
        }

        return this.scheduledJobDataModel;
    }

    public ScheduledJobVO getSelectedScheduledJob() {

        return this.selectedScheduledJob;
    }

    public void setSelectedScheduledJob(ScheduledJobVO value) {

        this.selectedScheduledJob = value;
    }

    public ScheduledJobVO[] getSelectedScheduledJobs() {

        return this.selectedScheduledJobs;
    }

    public void setSelectedScheduledJobs(ScheduledJobVO[] value) {

        this.selectedScheduledJobs = value;
    }

    /**
     * Clears both the single-row and multi-row selections.
     */
    private void resetSelections() {
        this.selectedScheduledJob = null;
        this.selectedScheduledJobs = null;
    }

    /**
     * Builds project browser settings, stores them in the session, then opens the browse dialog;
     * in agent mode they carry the agent console's domain, name and whether it is an agent or an
     * agent group.
     */
    public void prepareProjectBrowser() {
        ProjectBrowserSettings settings = null;

        if (AdminClientUIUtilities.isAgentMode()) {
            AgentConsoleSession acs = AdminClientUIUtilities.getAgentConsole();
            settings = new ProjectBrowserSettings(false, acs.getDomain().getId());
            settings.setAgentMode(true);
            settings.setAgentName(acs.getName());
            if (AdminClientUIUtilities.getAgentConsole().isAgent())
                settings.setAgentType(AgentType.AGENT);
            else
                settings.setAgentType(AgentType.AGENT_GROUP);

        } else {
            settings = new ProjectBrowserSettings(false, -2);
        }

        UIUtilities.getSession().setAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), settings);
        DialogUtils.showProjectBrowseDialog(settings);
    }

    /**
     * Opens an empty configure form in the domain chosen by prepareSelectedDomain.
     */
    public String addSchedule() {

        this.prepareSelectedDomain();

        ConfigureScheduledJobForm form = new ConfigureScheduledJobForm();
        form.setDomain(DomainAPI.getDomain(this.selectedDomain));

        UIUtilities.getRequest().setAttribute("configureScheduledJobForm", form);
        this.resetSelections();

        return "configureScheduledJob";
    }

    /**
     * Start of the last-7-days range from DateRange.
     */
    protected static Date getLastWeek() {
        return new DateRange(DateRangeType.LAST_7_DAYS).getStartDate();
    }

    /**
     * End date of the same last-7-days range used by getLastWeek.
     */
    protected static Date getTomorrow() {
        return new DateRange(DateRangeType.LAST_7_DAYS).getEndDate();
    }

    /**
     * Domain of the selected row, or null when no row is selected.
     */
    protected DomainVO getSelectedObjectDomain() {
        if (this.selectedScheduledJob != null)
            return this.selectedScheduledJob.getDomain();
        return null;
    }

    /**
     * These protected methods route the base class's switch, add and copy actions to this page's
     * own methods.
     */
    protected String switchDomains() {
        return this.switchScheduleDomain();
    }

    protected String performAddAction() {
        return this.addSchedule();
    }

    protected String performCopyAction() {
        return this.copySchedule();
    }

    /**
     * Dropping the model and clearing the table state makes the next render query with the new
     * filters from a fresh table state.
     */
    public void search() {
        this.scheduledJobDataModel = null;
        UIUtilities.clearTableState(scheduledJobDataTable);
    }

    public FilterForm getFilterForm() {
        return filterForm;
    }

    @Override
    protected IAMAction getAddAction() {
        // Creating schedules is the right that governs adding on this page.
        return IAMAction.SCHEDULES_CREATE;
    }

    /**
     * Writes back only when a saved filter is selected and its record is known from load or
     * saveAs; otherwise it does nothing.
     */
    public void save() {
        if (filterForm.getSelectedSavedFilter() != null && filterVO != null) {
            UserFilterUtilities.save(filterForm, filterVO);
        }
    }

    public void saveAs() {
        // Keeps the new record, so a later save updates this filter.
        filterVO = UserFilterUtilities.saveAs(filterForm);
    }

    /**
     * Marks the filters unmodified and clears the table state before loading, then keeps the
     * loaded record for save.
     */
    public void load(String filterName) {
        filterForm.setFilterModified(false);
        UIUtilities.clearTableState(scheduledJobDataTable);
        filterVO = UserFilterUtilities.load(filterForm, filterName);
    }

    public String manageFilters() {
        // The manage page receives this form, so it can work on this page's saved filters.
        UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
        return "manageFilters";
    }

    /**
     * Looks the bundle up in the current language on each call; ResourceBundle.getString throws
     * MissingResourceException for an unknown key.
     */
    public static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.scheduler.ScheduledJobs", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }

    /**
     * *******************************************************************************
     * Menu items rendered methods
     * <p>
     * Sections:
     * isSeparatorSectionOneRendered
     * isViewScheduleAllowed
     * isEditScheduleAllowed
     * isCopyScheduleSingleDomainAllowed
     * isCopyScheduleMultiDomainAllowed
     * isDeleteScheduleAllowed
     * isPromoteScheduleAllowed
     * <p>
     * isSeparatorSectionTwoRendered
     * isExecuteScheduleAllowed
     * isJobExecutionHistoryAllowed
     * isChangeHistoryAllowed
     * isSwitchDomainsAllowed
     * <p>
     * isSeparatorSectionThreeRendered
     * isActivateScheduleAllowed
     * isDeactivateScheduleAllowed
     * isResetMisfiresAllowed
     * <p>
     * isSeparatorSectionFourRendered
     * isShowScheduleDatesAllowed
     * *
     * isSeparatorSectionFiveRendered
     * isEditProjectAllowed
     * isViewProjectFolderAllowed
     *********************************************************************************
     */

    public boolean isSeparatorSectionOneRendered(ScheduledJobVO vo) {
        // Each section test is true when at least one item in its section would show; a null row
        // shows nothing.
        if (vo != null) {
            return isViewScheduleAllowed(vo) || isEditScheduleAllowed(vo) ||
                    isCopyScheduleSingleDomainAllowed(vo) || isCopyScheduleMultiDomainAllowed(vo)
                    || isDeleteScheduleAllowed(vo) || isPromoteScheduleAllowed(vo);
        }
        return false;
    }

    public boolean isSeparatorSectionTwoRendered(ScheduledJobVO vo) {
        if (vo != null)
            return isExecuteScheduleAllowed(vo) || isJobExecutionHistoryAllowed(vo) ||
                    isChangeHistoryAllowed(vo) || isSwitchDomainsAllowed(vo);
        return false;
    }

    public boolean isSeparatorSectionThreeRendered(ScheduledJobVO vo) {
        if (vo != null)
            return isActivateScheduleAllowed(vo) || isDeactivateScheduleAllowed(vo) ||
                    isResetMisfiresAllowed(vo);
        return false;
    }

    public boolean isSeparatorSectionFourRendered(ScheduledJobVO vo) {
        if (vo != null)
            return isShowScheduleDatesAllowed(vo);
        return false;
    }

    public boolean isSeparatorSectionFiveRendered(ScheduledJobVO vo) {
        if (vo != null)
            return isEditProjectAllowed(vo) || isViewProjectFolderAllowed(vo);
        return false;
    }

    /**
     * True when any item from sections one to four would show for the row.
     */
    public boolean isMoreActionsRendered(ScheduledJobVO vo) {
        return vo != null && (isEditScheduleAllowed(vo) || isViewScheduleAllowed(vo) || isCopyScheduleSingleDomainAllowed(vo)
                || isCopyScheduleMultiDomainAllowed(vo) || isDeleteScheduleAllowed(vo) || isPromoteScheduleAllowed(vo)
                || isExecuteScheduleAllowed(vo) || isJobExecutionHistoryAllowed(vo) || isChangeHistoryAllowed(vo)
                || isSwitchDomainsAllowed(vo) || isActivateScheduleAllowed(vo) || isDeactivateScheduleAllowed(vo)
                || isResetMisfiresAllowed(vo) || isShowScheduleDatesAllowed(vo));
    }

    public boolean isAddScheduleSingleDomainAllowed() {
        // The add button for exactly one domain, and the one below for a choice of domains; with
        // none both are false.
        return isAddAllowed() && getDomainsForAdd().size() == 1;
    }

    public boolean isAddScheduleMultiDomainAllowed() {
        return isAddAllowed() && getDomainsForAdd().size() > 1;
    }

    public boolean isHolidayCalendarsRendered() {
        // Hidden in agent mode, and otherwise shown only with access to holiday calendars.
        return !AdminClientUIUtilities.isAgentMode()
                && AdminClientUIUtilities.doesUserHaveAccess(IAMObject.HOLIDAYCALENDARS);
    }

    public boolean isViewRepeatingJobsQueueRendered() {
        // Shown to users with the job view right.
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_VIEW);
    }

    public boolean isViewScheduleAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            return AdminClientUIUtilities.doesUserHaveSchedulerAction(IAMAction.SCHEDULES_VIEW, vo);
        }
        return false;
    }

    public boolean isEditScheduleAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            return AdminClientUIUtilities.doesUserHaveSchedulerAction(IAMAction.SCHEDULES_EDIT, vo);
        }
        return false;
    }

    public boolean isCopyScheduleSingleDomainAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            // Copying needs only view rights, split by whether one domain or several are offered
            // for adding.
            return isViewScheduleAllowed(vo) && getDomainsForAdd().size() == 1;
        }
        return false;
    }

    public boolean isCopyScheduleMultiDomainAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            return isViewScheduleAllowed(vo) && getDomainsForAdd().size() > 1;
        }
        return false;
    }

    public boolean isDeleteScheduleAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            return AdminClientUIUtilities.doesUserHaveSchedulerAction(IAMAction.SCHEDULES_DELETE, vo);
        }
        return false;
    }

    public boolean isPromoteScheduleAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            // Promotion is never offered in agent mode.
            return !AdminClientUIUtilities.isAgentMode()
                    && AdminClientUIUtilities.doesUserHaveSchedulerAction(IAMAction.SCHEDULES_PROMOTE, vo);
        }
        return false;
    }

    public boolean isSeparatorOneRendered(ScheduledJobVO vo) {
        if (vo != null) {
            // The first separator shows only when both sections around it have items.
            return isSeparatorSectionOneRendered(vo) && isSeparatorSectionTwoRendered(vo);
        }
        return false;
    }

    public boolean isExecuteScheduleAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            return AdminClientUIUtilities.doesUserHaveSchedulerAction(IAMAction.SCHEDULES_EXECUTE, vo);
        }
        return false;
    }

    public boolean isJobExecutionHistoryAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            return isViewScheduleAllowed(vo);
        }
        return false;
    }

    public boolean isChangeHistoryAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            return isViewScheduleAllowed(vo);
        }
        return false;
    }

    public boolean isSwitchDomainsAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            // Needs edit rights and at least one domain other than the schedule's to switch to.
            return isEditScheduleAllowed(vo) && getDomainsForSwitch(vo.getDomain()).size() > 0;
        }
        return false;
    }

    public boolean isSeparatorTwoRendered(ScheduledJobVO vo) {
        if (vo != null) {
            // If separator one shows, this one sits between sections two and three; if not,
            // section two is empty, so it sits between sections one and three. With sections one
            // and three shown and two empty, separator one is false and this one is true through
            // the else branch, which avoids two separators in a row.
            if (isSeparatorOneRendered(vo)) {
                return isSeparatorSectionTwoRendered(vo) && isSeparatorSectionThreeRendered(vo);
            } else {
                return isSeparatorSectionOneRendered(vo) && isSeparatorSectionThreeRendered(vo);
            }
        }
        return false;
    }

    public boolean isActivateScheduleAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            // Activate shows only for an inactive schedule and deactivate only for an active one,
            // so at most one of them appears.
            return !vo.isActive() && isEditScheduleAllowed(vo);
        }
        return false;
    }

    public boolean isDeactivateScheduleAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            return vo.isActive() && isEditScheduleAllowed(vo);
        }
        return false;
    }

    public boolean isResetMisfiresAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            return AdminClientUIUtilities.doesUserHaveSchedulerAction(IAMAction.SCHEDULES_RESETMISFIRES, vo);
        }
        return false;
    }

    public boolean isSeparatorThreeRendered(ScheduledJobVO vo) {
        if (vo != null) {
            // Same chaining as separator two: it pairs section four with the nearest earlier
            // section that has items, checking two, then one's pair, then section one.
            if (isSeparatorTwoRendered(vo)) {
                return isSeparatorSectionThreeRendered(vo) && isSeparatorSectionFourRendered(vo);
            } else if (isSeparatorOneRendered(vo)) {
                return isSeparatorSectionTwoRendered(vo) && isSeparatorSectionFourRendered(vo);
            } else {
                return isSeparatorSectionOneRendered(vo) && isSeparatorSectionFourRendered(vo);
            }
        }
        return false;
    }

    public boolean isShowScheduleDatesAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            // Schedule dates are offered only for active schedules the user can view.
            return vo.isActive() && isViewScheduleAllowed(vo);
        }
        return false;
    }

    public boolean isSeparatorFourRendered(ScheduledJobVO vo) {
        if (vo != null) {
            // Pairs section five with the nearest earlier section that has items, walking back
            // through separators three, two and one.
            if (isSeparatorThreeRendered(vo)) {
                return isSeparatorSectionFourRendered(vo) && isSeparatorSectionFiveRendered(vo);
            } else if (isSeparatorTwoRendered(vo)) {
                return isSeparatorSectionThreeRendered(vo) && isSeparatorSectionFiveRendered(vo);
            } else if (isSeparatorOneRendered(vo)) {
                return isSeparatorSectionTwoRendered(vo) && isSeparatorSectionFiveRendered(vo);
            } else {
                return isSeparatorSectionOneRendered(vo) && isSeparatorSectionFiveRendered(vo);
            }
        }
        return false;
    }

    public boolean isEditProjectAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            // Needs both edit rights on the project and the right to manage project categories in
            // the schedule's domain.
            return AdminClientUIUtilities.doesUserHaveProjectAction(
                    IAMAction.PROJECTS_EDIT, vo.getProjectPath(), vo.getDomain(), vo.getProjectName())
                    && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, vo.getDomain());
        }
        return false;
    }

    public boolean isViewProjectFolderAllowed(ScheduledJobVO vo) {
        if (vo != null) {
            // Needs access to the project's category and the right to list project categories in
            // that domain.
            return AdminClientUIUtilities.isCategoryAccessAllowed(vo.getProjectPath(), vo.getDomain())
                    && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.PROJECTCATEGORIES_LIST, vo.getDomain());
        }
        return false;
    }

    public boolean isCheckboxDisabled(ScheduledJobVO vo) {
        if (vo != null) {
            // A row's checkbox is disabled when none of the bulk actions is allowed for it; a null
            // row is disabled.
            return !(isDeleteScheduleAllowed(vo) || isPromoteScheduleAllowed(vo) || isExecuteScheduleAllowed(vo) ||
                    isActivateScheduleAllowed(vo) || isDeactivateScheduleAllowed(vo));
        }
        return true;
    }

    public boolean isDeleteSchedulesRendered() {
        if (this.selectedScheduledJobs != null && this.selectedScheduledJobs.length > 0) {
            // Checks delete rights once over the whole selection; hidden when nothing is selected.
            return AdminClientUIUtilities.doesUserHaveSchedulerAction(IAMAction.SCHEDULES_DELETE, this.selectedScheduledJobs);
        }
        return false;
    }

    public boolean isPromoteSchedulesRendered() {
        if (this.selectedScheduledJobs != null && this.selectedScheduledJobs.length > 0) {
            // Shown only if every selected row may be promoted; one refused row hides the button.
            for (ScheduledJobVO vo : this.selectedScheduledJobs) {
                if (!isPromoteScheduleAllowed(vo)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isExecuteSchedulesRendered() {
        if (this.selectedScheduledJobs != null && this.selectedScheduledJobs.length > 0) {
            return AdminClientUIUtilities.doesUserHaveSchedulerAction(IAMAction.SCHEDULES_EXECUTE, this.selectedScheduledJobs);
        }
        return false;
    }

    public boolean isActivateSchedulesRendered() {
        if (this.selectedScheduledJobs != null && this.selectedScheduledJobs.length > 0) {
            // Shown only when every selected row is inactive and editable, and below only when
            // every one is active and editable, so a mixed selection shows neither.
            for (ScheduledJobVO vo : this.selectedScheduledJobs) {
                if (!isActivateScheduleAllowed(vo)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean isDeactivateSchedulesRendered() {
        if (this.selectedScheduledJobs != null && this.selectedScheduledJobs.length > 0) {
            for (ScheduledJobVO vo : this.selectedScheduledJobs) {
                if (!isDeactivateScheduleAllowed(vo)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}
