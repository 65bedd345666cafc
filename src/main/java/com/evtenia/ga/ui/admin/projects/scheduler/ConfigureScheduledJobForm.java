/*
 * Backs the page that adds or edits a scheduled job. It holds the entered fields, builds a
 * ScheduledJobVO from them and hands it to SchedulerAPI. The no-argument constructor starts an add
 * with defaults. The ScheduledJobVO constructors copy an existing schedule into the fields and
 * parse its trigger and repeat definitions into sub-forms. The page swaps the trigger sub-form
 * through triggerTypeChanged, refreshes project variables through projectChoosen and
 * loadProjectVariables, and saves through save or saveRedirect. Saving checks permission,
 * validates, fixes the trigger dates, then adds or updates. The changesMade flag and navigateTo
 * target implement SaveHandler so a pending navigation can save first.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.commons.LocalizationUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.dpa.scheduler.AbstractTrigger;
import com.evtenia.dpa.scheduler.BasicRepetitionRule;
import com.evtenia.dpa.scheduler.ConditionalRepetitionRule;
import com.evtenia.dpa.scheduler.FixedRateTrigger;
import com.evtenia.dpa.scheduler.MonthlyTrigger;
import com.evtenia.dpa.scheduler.OnFailureRepetitionRule;
import com.evtenia.dpa.scheduler.OnSuccessRepetitionRule;
import com.evtenia.dpa.scheduler.OneTimeTrigger;
import com.evtenia.dpa.scheduler.RepetitionRule;
import com.evtenia.dpa.scheduler.RepetitionRuleType;
import com.evtenia.dpa.scheduler.StartupTrigger;
import com.evtenia.dpa.scheduler.TimeUnit;
import com.evtenia.dpa.scheduler.Trigger;
import com.evtenia.dpa.scheduler.TriggerType;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.dpa.scheduler.WeeklyTrigger;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.holidays.HolidayRule;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.core.scheduler.SchedulerUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobData;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.projects.Operator;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectVariable;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureScheduledJobForm implements SaveHandler, Serializable {
	private static final long serialVersionUID = 7639086558803910048L;

	/**
	 * Zero marks add mode. isAddMode, the title and heading getters and save all test it, and it
	 * is copied into the built job's id, so an edited schedule keeps its id.
	 */
	private int scheduleId = 0;
	private String name = null;
	private String description = null;
	private List<SelectItem> availableJobQueues = null;
	private Integer selectedJobQueueId = null;
	private static Logger LOGGER = LoggerFactory.getLogger(ConfigureScheduledJobForm.class);
	private String project = null;
	private String user = null;
	private ManagePasswordModel passwordModel = null;
	private int queuePriority = 0;
	private int runPriority = 0;
	private String jobName = null;
	private String status = null;
	/**
	 * Selects which trigger sub-form applies, whether the holiday panel counts, whether start and
	 * end dates are validated, and whether a repeat rule is built.
	 */
	private TriggerType triggerType = null;
	private ScheduledJobVO schedule = null;
	private AbstractTriggerForm triggerForm = null;
	private RepetitionOptionsForm repetitionOptionsForm = null;
	private EmailNotificationForm notificationForm = null;
	private ProjectVariablesForm propertiesForm = null;
	private SelectItem[] weekDays = null;
	private SelectItem[] priorities = null;
	private String holidayRule = null;
	private List<SelectItem> availableCalendars = null;
	/**
	 * -1 means no holiday calendar. The job only keeps a calendar when this is not -1 and a
	 * holiday rule is also set.
	 */
	private int calendarId = -1;
	private String calendarName = null;
	/**
	 * Guards loadProjectVariables so a project's variables load once. It is cleared whenever a
	 * different project is chosen.
	 */
	private boolean propertiesLoaded = false;
	/**
	 * When true, a successful update or a cancel returns to the jobSchedule page for this schedule
	 * instead of the schedule list.
	 */
	private boolean returnToShowSchedule = false;
	private Formatter timestampFormater = new Formatter();
	/**
	 * Pending SaveHandler navigation target. When set, it overrides the normal outcome after a
	 * successful save.
	 */
	private String navigateTo = null;
	/**
	 * Set through changesMade() and cleared after a successful add or update.
	 */
	private boolean changesMade = false;
	private DomainVO domain = null;
	private List<SelectItem> triggerTypes = null;
	private List<SelectItem> repetitionOptions = null;

	/**
	 * Add-mode defaults: the job runs as the current user, both priorities are 5 (the middle of
	 * the 1 to 10 list), status is "A" and the trigger is one-time. domain stays null here and is
	 * given through setDomain.
	 */
	public ConfigureScheduledJobForm() {
		user = AdminClientUIUtilities.getCurrentUser();
		queuePriority = 5;
		runPriority = 5;
		status = "A";
		triggerType = TriggerType.ONE_TIME;
		triggerForm = new OneTimeTriggerForm();
		repetitionOptionsForm = new RepetitionOptionsForm();
		notificationForm = new EmailNotificationForm();
		propertiesForm = new ProjectVariablesForm();
		passwordModel = new ManagePasswordModel();
		loadTriggerTypes();
		loadRepetitionOptions();
	}

	/**
	 * Edit constructor. The option lists are built before the schedule's values are copied, and a
	 * ParseException from the stored trigger definition propagates to the caller.
	 */
	public ConfigureScheduledJobForm(ScheduledJobVO schedule)
			throws ParseException {
		this.schedule = schedule;
		loadTriggerTypes();
		loadRepetitionOptions();
		initializeForUpdate();
	}

	/**
	 * Same as the edit constructor above, but also records whether cancel and update should return
	 * to the single-schedule page.
	 */
	public ConfigureScheduledJobForm(ScheduledJobVO schedule,
			boolean returnToShowSchedule) throws ParseException {
		this.schedule = schedule;
		this.returnToShowSchedule = returnToShowSchedule;
		loadTriggerTypes();
		loadRepetitionOptions();
		initializeForUpdate();
	}

	/**
	 * Copies every stored value into the form fields and rebuilds the sub-forms. The schedule must
	 * be non-null and have a project location.
	 */
	private void initializeForUpdate() throws ParseException {
		scheduleId = schedule.getId();
		name = schedule.getName();
		description = schedule.getDescription();
		domain = schedule.getDomain();
		this.selectedJobQueueId = schedule.getJobQueueId();
		project = schedule.getProjectLocation().getLocation();
		user = schedule.getRunUser();
		queuePriority = schedule.getQueuePriority();
		runPriority = schedule.getRunPriority();
		jobName = schedule.getJobName();
		status = schedule.getTriggerState();
		calendarId = schedule.getCalendarId();
		holidayRule = schedule.getHolidayRule();

		// Trigger Data
		String triggerDef = schedule.getTriggerDefinition();
		// The parsed trigger is tested against each class in turn, and the last matching test sets
		// triggerType and triggerForm. If the trigger is none of these five classes, both keep
		// their null initial values.
		Trigger trigger = TriggerUtilities.parseTriggerDefinition(triggerDef);
		if (trigger instanceof FixedRateTrigger) {
			triggerForm = new FixedrateTriggerForm((AbstractTrigger) trigger);
			FixedRateTrigger frt = (FixedRateTrigger) trigger;
			// A fixed-rate trigger maps by unit: MINUTES to MINUTELY, HOURS to HOURLY, DAYS to
			// DAILY. Any other unit leaves triggerType unset while triggerForm is already the
			// fixed-rate form.
			switch (frt.getFrequencyUnit()) {
			case MINUTES:
				triggerType = TriggerType.MINUTELY;
				break;
			case HOURS:
				triggerType = TriggerType.HOURLY;
				break;
			case DAYS:
				triggerType = TriggerType.DAILY;
			}
		}
		if (trigger instanceof WeeklyTrigger) {
			triggerType = TriggerType.WEEKLY;
			triggerForm = new WeeklyTriggerForm((AbstractTrigger) trigger);
		}
		if (trigger instanceof MonthlyTrigger) {
			triggerType = TriggerType.MONTHLY;
			triggerForm = new MonthlyTriggerForm((AbstractTrigger) trigger);
		}
		if (trigger instanceof OneTimeTrigger) {
			triggerType = TriggerType.ONE_TIME;
			triggerForm = new OneTimeTriggerForm((AbstractTrigger) trigger);
		}
		if (trigger instanceof StartupTrigger) {
			triggerType = TriggerType.STARTUP;
			triggerForm = new StartupTriggerForm((AbstractTrigger) trigger);
		}

		// Repeat Definition
		String repeatDef = schedule.getRepeatDefinition();
		// A null or empty repeat definition yields the same default repetition form that add mode
		// uses.
		if (!StringUtilities.isEmpty(repeatDef))
			repetitionOptionsForm = new RepetitionOptionsForm(repeatDef);
		else
			repetitionOptionsForm = new RepetitionOptionsForm();

		// Load notification information
		notificationForm = new EmailNotificationForm();
		notificationForm.setOnSuccessEmails(schedule.getOnSuccessEmails());
		notificationForm.setOnSuccessAttachJobLog(schedule
				.isOnSuccessAttachJobLog());
		notificationForm.setOnFailureEmails(schedule.getOnFailureEmails());
		notificationForm.setOnFailureAttachJobLog(schedule
				.isOnFailureAttachJobLog());

		// Load Project Properties
		this.propertiesForm = new ProjectVariablesForm();
		// Project defaults are loaded eagerly and propertiesLoaded is set. A later
		// loadProjectVariables then cannot reload the defaults and wipe the overrides applied just
		// below.
		propertiesForm.loadProperties(project, this.domain);
		this.propertiesLoaded = true;

		// Set Overriden Properties
		JobData jobData = schedule.getJobData();
		// Stored job data is applied after the defaults, so a stored value replaces the project
		// default for the same key.
		if (jobData != null) {
			Properties properties = jobData.getProperties();
			for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				String value = properties.getProperty(key);
				propertiesForm.setProperty(key, value);
			}
		}
		// The stored password is wrapped as-is. createJobVOUsingFormData later reads
		// isEncryptedFlag to decide between setPassword and setDecryptedPassword.
		passwordModel = new ManagePasswordModel(schedule.getPassword(), false,
				true);
	}

	/**
	 * Only DAILY, WEEKLY and MONTHLY count. MINUTELY and HOURLY are fixed-rate too but never keep
	 * a holiday calendar or rule when the job is built.
	 */
	public boolean isHolidayPanelVisible() {
		if (triggerType == TriggerType.DAILY
				|| triggerType == TriggerType.WEEKLY
				|| triggerType == TriggerType.MONTHLY)
			return true;
		return false;
	}

	/**
	 * Gets the current time in a formatted manner
	 * 
	 * @return the current time in a formatted manner
	 */
	public String getCurrentTime() {
		// Uses the shared timestamp format from the current DPASettings rather than the page's own
		// Formatter.
		return DPASettings.getCurrentSettings().getTimestampFormat()
				.format(new Date());
	}

	public ScheduledJobVO getSchedule() {
		return schedule;
	}

	public boolean isAddMode() {
		return scheduleId == 0;
	}

	public ManagePasswordModel getPasswordModel() {
		return passwordModel;
	}

	public void setPasswordModel(ManagePasswordModel passwordModel) {
		this.passwordModel = passwordModel;
	}

	/**
	 * Picks the "add" or "edit" bundle key from scheduleId. For example, 0 gives "title.add".
	 */
	public String getPageTitle() {
		if (scheduleId == 0)
			return getBundle().getString("title.add");
		return getBundle().getString("title.edit");
	}

	public String getPageHeading() {
		if (scheduleId == 0)
			return getBundleString("heading.add");
		return getBundleString("heading.edit");
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		// Choosing a different project clears the loaded variables so loadProjectVariables reloads
		// them. The comparison ignores case, so changing "Proj" to "proj" keeps the current
		// variables.
		if (!project.equalsIgnoreCase(this.project)) {
			propertiesLoaded = false;
			propertiesForm.setProperties(null);
		}
		this.project = project;
	}

	public String getQueuePriority() {
		return String.valueOf(queuePriority);
	}

	public void setQueuePriority(String queuePriority) {
		// Values come from the "1" to "10" items of getPriorities. Non-numeric text throws
		// NumberFormatException.
		this.queuePriority = Integer.parseInt(queuePriority);
	}

	public String getRunPriority() {
		return String.valueOf(runPriority);
	}

	public void setRunPriority(String runPriority) {
		this.runPriority = Integer.parseInt(runPriority);
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTriggerType() {
		// The trigger type travels to the page as its code string, and setTriggerType turns it
		// back through TriggerType.parse.
		return String.valueOf(triggerType.getCode());
	}

	public void setTriggerType(String triggerType) {
		this.triggerType = TriggerType.parse(triggerType);
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public boolean isOneTimeTrigger() {
		return TriggerType.ONE_TIME.equals(triggerType);
	}

	public boolean isStartupTrigger() {
		return TriggerType.STARTUP.equals(triggerType);
	}

	/**
	 * The three types whose sub-form is a FixedrateTriggerForm, differing only in time unit.
	 */
	public boolean isFixedRateTrigger() {
		return TriggerType.MINUTELY.equals(triggerType)
				|| TriggerType.HOURLY.equals(triggerType)
				|| TriggerType.DAILY.equals(triggerType);
	}

	public boolean isMinutelyTrigger() {
		return TriggerType.MINUTELY.equals(triggerType);
	}

	public boolean isHourlyTrigger() {
		return TriggerType.HOURLY.equals(triggerType);
	}

	public boolean isDailyTrigger() {
		return TriggerType.DAILY.equals(triggerType);
	}

	public boolean isWeeklyTrigger() {
		return TriggerType.WEEKLY.equals(triggerType);
	}

	public boolean isMonthlyTrigger() {
		return TriggerType.MONTHLY.equals(triggerType);
	}

	public AbstractTriggerForm getTriggerForm() {
		return triggerForm;
	}

	public RepetitionOptionsForm getRepetitionOptionsForm() {
		return this.repetitionOptionsForm;
	}

	public EmailNotificationForm getNotificationForm() {
		return this.notificationForm;
	}

	public ProjectVariablesForm getPropertiesForm() {
		return this.propertiesForm;
	}

	/**
	 * Reads the stored schedule, not the edited form. Returns null in add mode or when there is no
	 * job data. Otherwise returns one ProjectVariable per stored key, in the Properties key-set
	 * iteration order.
	 */
	public List<ProjectVariable> getOverriddenProperties() {
		if (this.schedule == null)
			return null;

		JobData jobData = this.schedule.getJobData();
		if (jobData == null)
			return null;

		Properties properties = jobData.getProperties();
		Set keySet = properties.keySet();
		List overriddenProperties = new ArrayList(properties.size());
		for (Iterator it = keySet.iterator(); it.hasNext();) {
			String key = (String) it.next();
			String value = properties.getProperty(key);
			overriddenProperties.add(new ProjectVariable(key, value));
		}
		return overriddenProperties;
	}

	/**
	 * Call when the trigger type changes
	 */
	public void triggerTypeChanged() {
		// Replaces the sub-form with a fresh, empty one for the newly selected type, so values
		// entered for the previous type are discarded.
		switch (this.triggerType) {
		case ONE_TIME:
			this.triggerForm = new OneTimeTriggerForm();
			break;
		case STARTUP:
			this.triggerForm = new StartupTriggerForm();
			break;
		case MINUTELY:
			this.triggerForm = new FixedrateTriggerForm(TimeUnit.MINUTES);
			break;
		case HOURLY:
			this.triggerForm = new FixedrateTriggerForm(TimeUnit.HOURS);
			break;
		case DAILY:
			this.triggerForm = new FixedrateTriggerForm(TimeUnit.DAYS);
			break;
		case WEEKLY:
			this.triggerForm = new WeeklyTriggerForm();
			break;
		case MONTHLY:
			this.triggerForm = new MonthlyTriggerForm();
			break;
		}
	}

	public String save() {
		// && binds tighter than ||. Add mode therefore needs SCHEDULES_CREATE in the form's
		// domain, while edit mode needs SCHEDULES_EDIT on the stored schedule. Returning null
		// keeps the user on the page.
		if (isAddMode()
				&& !AdminClientUIUtilities.doesUserHaveActionInDomain(
						IAMAction.SCHEDULES_CREATE, domain)
				|| !isAddMode()
				&& !AdminClientUIUtilities.doesUserHaveSchedulerAction(
						IAMAction.SCHEDULES_EDIT, schedule)) {
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}

		// Validation runs before setDates, so a missing project or invalid dates stop the save
		// before any trigger dates are computed.
		boolean validated = validate();
		if (!validated)
			return null;

		String nextOutcome = null;

		try {
			// setDates must succeed before the job is built, because createJobVOUsingFormData
			// reads the trigger definition from the sub-form. Any failure is shown and the save
			// stops.
			triggerForm.setDates();
		} catch (Exception e) {
			UIUtilities.addError(e);
			return null;
		}

		if (scheduleId == 0)
			nextOutcome = addJob();
		else
			nextOutcome = updateJob();

		// A pending navigation target set through setNavigateTo takes priority over the normal
		// outcome once the save has succeeded.
		if (nextOutcome != null && !StringUtilities.isEmpty(navigateTo))
			return SaveHandlerUtilities.getReturnPath(navigateTo);

		return nextOutcome;
	}

	/**
	 * Used the validate the data that was entered in the screen.
	 * 
	 * @return true if the data was valid, false if the data was invalid
	 */
	private boolean validate() {
		// Every check adds its own message and only clears the flag, so the user sees all problems
		// at once rather than the first one.
		boolean isDataValid = true;

		// A non-null result is the error text to show.
		String valid = DomainWorker.validateDomainExists(this.domain);
		if (valid != null) {
			UIUtilities.addError(valid);
			isDataValid = false;
		}

		// In agent mode the project is looked up through ProjectAPI under the agent console's root
		// category, and a DAOException counts as "project does not exist". Otherwise the project
		// must exist as a file at its ProjectLocation in this domain.
		if (AdminClientUIUtilities.isAgentMode()) {
			try {
				ProjectAPI.getDetails(
						AdminClientUIUtilities.getAdminUserSession(), project,
						AdminClientUIUtilities.getAgentConsole()
								.getRootCategory().getId());
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(MessageFormat.format(
						getBundleString("error.projectExist"), project));
				isDataValid = false;
			}
		} else {
			try {
				if (!(new ProjectLocation(project, this.domain)).getFile()
						.exists()) {
					UIUtilities.addError(MessageFormat.format(
							getBundleString("error.projectExist"), project));
					isDataValid = false;
				}
			} catch (Exception e) {
				UIUtilities.addError(e.getMessage());
				isDataValid = false;
			}
		}

		// Start and end times are only checked for recurring trigger types. Startup and one-time
		// triggers skip this check.
		if (triggerType != TriggerType.STARTUP
				&& triggerType != TriggerType.ONE_TIME) {
			boolean validDates = triggerForm.validateDates();
			if (!validDates) {
				UIUtilities.addError(getBundleString("error.invalidStartEndTime"));
				isDataValid = false;
			}
		}

		// check the password length
		if (!this.passwordModel.isEncryptedFlag()
				&& passwordModel.getPassword().length() > 40) {
			UIUtilities.addError(getBundleString("error.passwordLength"));
			isDataValid = false;
		}

		// Check the repeat condition variable name
		if (getRepetitionOptionsForm().getRepetitionRuleType() == RepetitionRuleType.R4) {
			try {
				SchedulerUtilities.validateIdentifier("Condition",
						getRepetitionOptionsForm().getVariableName());
			} catch (ExecutionException e) {
				String message = getBundleString("error.invalidIdentifier");
				String label = getBundleString("label.repeatCondition");
				UIUtilities.addError(MessageFormat.format(message,
						new Object[] { label }));
				isDataValid = false;
			}
		}

		return isDataValid;
	}

	/**
	 * Cancel the page
	 * 
	 * @return navigation outcome
	 */
	public String cancel() {
		// Returns to the list, or, when opened from the schedule page, rebuilds that page from the
		// original schedule, so unsaved edits are not shown there.
		if (!this.returnToShowSchedule)
			return "listScheduledJobs";

		return prepareScheduleForm(this.schedule);
	}

	public boolean isDayOfWeek() {
		// True only when the trigger sub-form is monthly and its activation type is "DOW".
		// isDayOfMonth below does the same for "DOM".
		if (this.triggerForm instanceof MonthlyTriggerForm
				&& ((MonthlyTriggerForm) this.triggerForm).getActivationType() == "DOW")
			return true;
		return false;
	}

	public boolean isDayOfMonth() {
		if (this.triggerForm instanceof MonthlyTriggerForm
				&& ((MonthlyTriggerForm) this.triggerForm).getActivationType() == "DOM")
			return true;
		return false;
	}

	/**
	 * Builds the job, adds it, clears changesMade and returns the list outcome. A null job or any
	 * exception returns null so the page stays open with an error message.
	 */
	private String addJob() {
		try {
			ScheduledJobVO job = createJobVOUsingFormData();
			if (job == null)
				return null;
			SchedulerAPI.add(AdminClientUIUtilities.getAdminUserSession(), job);
			this.changesMade = false;
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.added"), name));
			// Keeps the info message across the navigation to the list page.
			FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
			return "listScheduledJobs";
		} catch (DataIntegrityException e) {
			// A DataIntegrityException from the add is reported with the schedule name in the
			// message.
			String message = MessageFormat.format(
					getBundleString("error.dataIntegrity"), name);
			UIUtilities.addError(message);
			return null;
		} catch (AdminLogException e) {
			// A failure to write the admin log shows a localized message and logs the cause.
			UIUtilities
					.addError(CommonMessages.getUIString(
							"error.admin.log.unable",
							AdminClientUIUtilities.getCurrentLanguage()));
			LOGGER.error(
					CommonMessages.getSystemString("error.admin.log.unable"),
					e.getCause());
			return null;
		} catch (Throwable t) {
			UIUtilities.addError(t);
			return null;
		}
	}

	/**
	 * Same flow as addJob but calls update. When returnToShowSchedule is set, the detail page is
	 * built from the job just assembled from the form data.
	 */
	private String updateJob() {
		try {
			ScheduledJobVO job = createJobVOUsingFormData();
			if (job == null)
				return null;
			SchedulerAPI
					.update(AdminClientUIUtilities.getAdminUserSession(), job);
			this.changesMade = false;
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.updated"), name));
			if (!this.returnToShowSchedule) {
				FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
				return "listScheduledJobs";
			}
			return prepareScheduleForm(job);
		} catch (DataIntegrityException e) {
			String message = MessageFormat.format(
					getBundleString("error.dataIntegrity"), name);
			UIUtilities.addError(message);
			e.printStackTrace();
			return null;
		} catch (AdminLogException e) {
			UIUtilities
					.addError(CommonMessages.getUIString(
							"error.admin.log.unable",
							AdminClientUIUtilities.getCurrentLanguage()));
			LOGGER.error(
					CommonMessages.getSystemString("error.admin.log.unable"),
					e.getCause());
			return null;
		} catch (Throwable t) {
			UIUtilities.addError(t);
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * Puts a JobScheduleForm into the request under "jobScheduleForm" for the next page to read,
	 * then returns its outcome.
	 */
	private String prepareScheduleForm(ScheduledJobVO schedule) {
		JobScheduleForm form = new JobScheduleForm(schedule);
		UIUtilities.getRequest().setAttribute("jobScheduleForm", form);
		return "jobSchedule";
	}

	/**
	 * Assembles a new value object purely from the form fields. setDates must already have run,
	 * and ParseException or CryptoException propagate to addJob or updateJob.
	 */
	private ScheduledJobVO createJobVOUsingFormData() throws ParseException,
			CryptoException {
		ScheduledJobVO job = new ScheduledJobVO();
		job.setId(scheduleId);
		job.setName(name);
		job.setDescription(description);
		// A null queue id, from the blank first entry of the queue list, leaves the job's queue id
		// at its default.
		if (selectedJobQueueId != null)
			job.setJobQueueId(selectedJobQueueId.intValue());
		job.setProjectLocation(new ProjectLocation(project, this.domain));
		job.setRunUser(user);
		// set the password
		if (this.passwordModel.isEncryptedFlag())
			job.setPassword(this.passwordModel.getPassword());
		else
			job.setDecryptedPassword(this.passwordModel.getPassword());

		job.setQueuePriority(queuePriority);
		job.setRunPriority(runPriority);
		job.setJobName(jobName);
		job.setDomain(this.domain);

		// Trigger Info
		job.setTriggerDefinition(triggerForm.getTrigger().getDefinition());
		job.setTriggerState(status);

		// For example, WEEKLY with calendar 3 and a holiday rule keeps both. WEEKLY with calendar
		// -1 or an empty rule stores -1 and null. HOURLY always stores -1 and null.
		if (!isHolidayPanelVisible()) {
			job.setCalendarId(-1);
			job.setHolidayRule(null);
		} else {
			if (calendarId == -1 || StringUtilities.isEmpty(holidayRule)) {
				job.setCalendarId(-1);
				job.setHolidayRule(null);
			} else {
				job.setCalendarId(calendarId);
				job.setHolidayRule(holidayRule);
			}
		}

		job.setDomain(this.domain);

		// Notification Info
		job.setOnSuccessEmails(this.notificationForm.getOnSuccessEmails());
		job.setOnSuccessAttachJobLog(this.notificationForm
				.isOnSuccessAttachJobLog());
		job.setOnFailureEmails(this.notificationForm.getOnFailureEmails());
		job.setOnFailureAttachJobLog(this.notificationForm
				.isOnFailureAttachJobLog());

		// Startup triggers never get a repeat definition. For other types, R0 leaves the rule
		// null, so no repeat definition is set either.
		if (triggerType != TriggerType.STARTUP) {
			int duration = this.repetitionOptionsForm.getDuration();
			TimeUnit durationUnits = this.repetitionOptionsForm
					.getDurationUnits();
			int delay = this.repetitionOptionsForm.getDelay();
			TimeUnit delayUnits = this.repetitionOptionsForm.getDelayUnits();

			RepetitionRule rule = null;
			switch (repetitionOptionsForm.getRepetitionRuleType()) {
			case R0:
				break;
			case R1:
				rule = new BasicRepetitionRule(duration, durationUnits, delay,
						delayUnits);
				break;
			case R2:
				rule = new OnFailureRepetitionRule(duration, durationUnits,
						delay, delayUnits);
				break;
			case R3:
				rule = new OnSuccessRepetitionRule(duration, durationUnits,
						delay, delayUnits);
				break;
			case R4:
				// The conditional rule also carries the variable name, the operator parsed from
				// the condition text, and the comparison value.
				rule = new ConditionalRepetitionRule(
						duration,
						durationUnits,
						delay,
						delayUnits,
						repetitionOptionsForm.getVariableName(),
						Operator.parse(repetitionOptionsForm.getCondition()),
						repetitionOptionsForm.getVariableValue());
				break;
			default:
				// Any rule type other than R0 to R4 aborts the build with the bundle message
				// followed by the type.
				throw new RuntimeException(
						getBundleString("error.unknownRepetitionRuleType")
								+ repetitionOptionsForm.getRepetitionRuleType());

			}
			if (rule != null)
				job.setRepeatDefinition(rule.getDefinition());
		}

		// Properties
		List propertyList = this.propertiesForm.getProperties();
		// Job data is only attached when at least one project variable is present.
		if (propertyList != null && propertyList.size() > 0)
			job.setJobData(ProjectVariable.toJobData(propertyList));

		// Agent mode: attach the agent or agent group
		if (AdminClientUIUtilities.isAgentMode()) {
			AgentConsoleSession agentConsole = AdminClientUIUtilities
					.getAgentConsole();
			if (agentConsole != null) {
				job.setAgentId(agentConsole.getAgentId());
				job.setAgentGroupId(agentConsole.getAgentGroupId());
			}
		}

		return job;
	}

	public SelectItem[] getWeekDays() {
		// Built once and cached. localizedDays is indexed from 1, so item i carries value "i+1"
		// and that day's name. For example, the first item is "1".
		if (weekDays == null) {
			weekDays = new SelectItem[7];
			String[] localizedDays = LocalizationUtilities
					.getLocalizedWeekdays(DPASettings.getCurrentSettings()
							.getLocale());
			// weekday values and names are indexed from 1
			for (int i = 0; i < 7; i++) {
				int dayIndex = i + 1;
				weekDays[i] = new SelectItem(String.valueOf(dayIndex),
						localizedDays[dayIndex]);
			}
		}
		return weekDays;
	}

	public SelectItem[] getPriorities() {
		// Built once. Value and label are the same text, from "1" to "10".
		if (priorities == null) {
			priorities = new SelectItem[10];
			for (int i = 1; i <= 10; i++)
				priorities[i - 1] = new SelectItem(String.valueOf(i), String
						.valueOf(i));
		}
		return priorities;
	}

	public List<SelectItem> getAvailableCalendars() {
		// Cached after the first successful load. On DAOException the error is logged and null is
		// returned, and since the cache stays null the next call tries again.
		if (availableCalendars == null) {
			try {
				List<HolidayCalendarVO> calendars = SchedulerAPI
						.getCalendars(
								AdminClientUIUtilities.getAdminUserSession())
						.getCalendars();
				this.availableCalendars = new ArrayList<SelectItem>(calendars
						.size());
				for (HolidayCalendarVO vo : calendars) {
					availableCalendars.add(new SelectItem(String.valueOf(vo
							.getId()), vo.getName()));
				}
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return availableCalendars;
	}

	public String getHolidayRule() {
		return this.holidayRule;
	}

	public void setHolidayRule(String holidayRule) {
		this.holidayRule = holidayRule;
	}

	public String getHolidayRuleString() {
		// Maps the stored holiday rule code to its localized label. Rules other than the three
		// listed give null.
		HolidayRule rule = HolidayRule.parseCode(holidayRule);
		switch (rule) {
		case NEXT_BUSINESS_DAY:
			return getBundleString("option.holidayRule.next");
		case PREVIOUS_BUSINESS_DAY:
			return getBundleString("option.holidayRule.previous");
		case SKIP:
			return getBundleString("option.holidayRule.skip");
		default:
			return null;
		}
	}

	/**
	 * Synchronized lazy load. The list is built once per form.
	 */
	public synchronized List<SelectItem> getAvailableJobQueues() {
		if (availableJobQueues == null)
			loadAvailableJobQueues();
		return availableJobQueues;
	}

	private synchronized void loadAvailableJobQueues() {
		// The first entry is blank with a null value so the user can choose no queue. If loading
		// fails, the partly filled list is kept and is not reloaded, because it is no longer null.
		availableJobQueues = new ArrayList<SelectItem>(5);
		try {
			SelectItem si = new SelectItem();
			si.setLabel("");
			si.setValue(null);
			availableJobQueues.add(si);

			for (JobQueueVO queue : JobQueueAPI
					.getAllQueues(AdminClientUIUtilities.getAdminUserSession())) {
				si = new SelectItem();
				si.setLabel(queue.getName());
				si.setValue(queue.getId());
				si.setDescription(queue.getDescription());
				availableJobQueues.add(si);
			}
		} catch (Exception e) {
			LOGGER.error(getBundleString("error.loadingJobQueues"), e);
		}
	}

	/**
	 * Load trigger types
	 */
	private void loadTriggerTypes() {
		// Startup triggers are not offered in agent mode.
		triggerTypes = new ArrayList<SelectItem>(7);
		triggerTypes.add(new SelectItem("ONE",
				getBundleString("label.triggerType.oneTime")));
		if (!AdminClientUIUtilities.isAgentMode())
			triggerTypes.add(new SelectItem("STR",
					getBundleString("label.triggerType.startup")));
		triggerTypes.add(new SelectItem("MIN",
				getBundleString("label.triggerType.minutely")));
		triggerTypes.add(new SelectItem("HRY",
				getBundleString("label.triggerType.hourly")));
		triggerTypes.add(new SelectItem("DLY",
				getBundleString("label.triggerType.daily")));
		triggerTypes.add(new SelectItem("WKY",
				getBundleString("label.triggerType.weekly")));
		triggerTypes.add(new SelectItem("MON",
				getBundleString("label.triggerType.monthly")));
	}

	/**
	 * Load repetition options
	 */
	private void loadRepetitionOptions() {
		// Conditional repetition (R4) is not offered in agent mode.
		repetitionOptions = new ArrayList<SelectItem>(5);
		repetitionOptions.add(new SelectItem("R0",
				getBundleString("option.doNotRepeat")));
		repetitionOptions.add(new SelectItem("R1",
				getBundleString("option.repeatAlways")));
		repetitionOptions.add(new SelectItem("R2",
				getBundleString("option.repeatOnFailure")));
		repetitionOptions.add(new SelectItem("R3",
				getBundleString("option.repeatOnSuccess")));
		if (!AdminClientUIUtilities.isAgentMode())
			repetitionOptions.add(new SelectItem("R4",
					getBundleString("option.repeatOnCondition")));
	}

	public int getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(int calendarId) {
		this.calendarId = calendarId;
	}

	public String getCalendarName() {
		return this.calendarName;
	}

	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}

	public Integer getSelectedJobQueueId() {
		return selectedJobQueueId;
	}

	public void setSelectedJobQueueId(Integer selectedJobQueueId) {
		this.selectedJobQueueId = selectedJobQueueId;
	}

	/**
	 * Looks up the stored schedule's queue, not the one currently selected. Any failure is logged
	 * and yields null.
	 */
	public String getJobQueueName() {
		String queueName = null;
		try {
			JobQueueVO queue = JobQueueAPI.getQueue(AdminClientUIUtilities
					.getAdminUserSession(), this.schedule.getJobQueueId());
			queueName = queue.getName();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return queueName;
	}

	/**
	 * Run-at time and end date only apply to recurring triggers. isEndDateRendered below uses the
	 * same test.
	 */
	public boolean isRunAtTimeRendered() {
		return !isStartupTrigger() && !isOneTimeTrigger();
	}

	public boolean isEndDateRendered() {
		return !isStartupTrigger() && !isOneTimeTrigger();
	}

	/**
	 * MONTHLY, ONE_TIME and STARTUP fall through and get an empty suffix.
	 */
	public String getFrequencySuffix() {
		String suffix = "";
		switch (triggerType) {
		case MINUTELY:
			suffix = getBundleString("label.frequency.minutelySuffix");
			break;
		case HOURLY:
			suffix = getBundleString("label.frequency.hourlySuffix");
			break;
		case DAILY:
			suffix = getBundleString("label.frequency.dailySuffix");
			break;
		case WEEKLY:
			suffix = getBundleString("label.frequency.weeklySuffix");
			break;
		}
		return suffix;
	}

	/**
	 * Stores the browser settings in the session under PROJECT_BROWSER_SETTINGS before opening the
	 * dialog, which reads them. Agent mode uses the agent console's domain, name and
	 * agent-or-group type. Otherwise it uses this form's domain.
	 */
	public void prepareProjectBrowser() {
		ProjectBrowserSettings projectBrowserSettings = null;
		if (AdminClientUIUtilities.isAgentMode()) {
			AgentConsoleSession agentConsole = AdminClientUIUtilities
					.getAgentConsole();
			projectBrowserSettings = new ProjectBrowserSettings(false,
					agentConsole.getDomain().getId());
			projectBrowserSettings.setAgentMode(true);
			projectBrowserSettings.setAgentName(agentConsole.getName());
			if (AdminClientUIUtilities.getAgentConsole().isAgent())
				projectBrowserSettings.setAgentType(AgentType.AGENT);
			else
				projectBrowserSettings.setAgentType(AgentType.AGENT_GROUP);
		} else
			projectBrowserSettings = new ProjectBrowserSettings(false,
					this.domain.getId());
		UIUtilities.getSession().setAttribute(
				SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(),
				projectBrowserSettings);
		DialogUtils.showProjectBrowseDialog(projectBrowserSettings);
	}

	/**
	 * Receives the location picked in the project dialog. A different location, or a null current
	 * project, clears the loaded variables so they reload.
	 */
	public void projectChoosen(SelectEvent event) {
		String location = (String) event.getObject();
		// If the project changes, reset the cache and evaluate later
		if (this.project == null
				|| !this.project.equalsIgnoreCase(location)) {
			this.propertiesLoaded = false;
			this.propertiesForm.setProperties(null);
		}
		this.project = location;
	}

	/**
	 * Loads variables only for a set project that is not yet loaded. The file check is skipped in
	 * agent mode. The flag is set even when loading throws, so a failed load is not retried until
	 * a different project is chosen.
	 */
	public void loadProjectVariables() {
		boolean fileExists = true;
		if (this.project != null && !this.propertiesLoaded) {
			try {
				if (!AdminClientUIUtilities.isAgentMode()) {
					fileExists = (new ProjectLocation(project, this.domain))
							.getFile().exists();
				}
				if (fileExists)
					propertiesForm.loadProperties(project, this.domain);
			} catch (Exception e) {
			}
			this.propertiesLoaded = true;
		}
	}

	public boolean isPropertiesLoaded() {
		return this.propertiesLoaded;
	}

	public void setPropertiesLoaded(boolean propertiesLoaded) {
		this.propertiesLoaded = propertiesLoaded;
	}

	/**
	 * Formats the stored creation timestamp, or returns null when there is none. getModifiedOn
	 * below does the same for the modification time.
	 */
	public String getCreatedOn() {
		String createdOn = null;
		if (schedule.getCreatedOn() != null)
			createdOn = timestampFormater.formatTimestamp(schedule
					.getCreatedOn());
		return createdOn;
	}

	public String getModifiedOn() {
		String modifiedOn = null;
		if (schedule.getModifiedOn() != null)
			modifiedOn = timestampFormater.formatTimestamp(schedule
					.getModifiedOn());
		return modifiedOn;
	}

	public String getPreviousFireTime() {
		String time = null;
		// -1 means the schedule has no previous fire time, giving null. Otherwise the millisecond
		// value is formatted as a Timestamp.
		if (schedule.getPreviousFireTime() != -1)
			time = timestampFormater.formatTimestamp(new Timestamp(schedule
					.getPreviousFireTime()));
		return time;
	}

	public String getNextFireTime() {
		String time = null;
		// -1 means no next fire time is known, giving null.
		if (schedule.getNextFireTime() != -1)
			time = timestampFormater.formatTimestamp(new Timestamp(schedule
					.getNextFireTime()));
		return time;
	}

	@Override
	public boolean isChangesMade() {
		return this.changesMade;
	}

	@Override
	public void changesMade() {
		this.changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		return null;
	}

	/**
	 * Saving counts as successful when save returns a non-null outcome. On success, messages move
	 * to the session for the next page. Otherwise only the messages component is refreshed. The
	 * client reads continueNav to decide whether to continue navigating, while the outcome stays
	 * on this page.
	 */
	@Override
	public String saveRedirect() {
		boolean hasSaved = (save() != null);

		if (hasSaved)
			SaveHandlerUtilities.addMessagesToSession();
		else
			UIUtilities.update("messages");

		UIUtilities.addCallbackParam("continueNav", hasSaved);
		return "configureScheduledJob";
	}

	public DomainVO getDomain() {
		return this.domain;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}

	public List<SelectItem> getTriggerTypes() {
		return this.triggerTypes;
	}

	public void setTriggerTypes(List<SelectItem> triggerTypes) {
		this.triggerTypes = triggerTypes;
	}

	public List<SelectItem> getRepetitionOptions() {
		return this.repetitionOptions;
	}

	public void setRepetitionOptions(List<SelectItem> repetitionOptions) {
		this.repetitionOptions = repetitionOptions;
	}

	/**
	 * The bundle is looked up on each call with the current user's language, so labels follow a
	 * language change.
	 */
	private static String getBundleString(String key) {
		return getBundle().getString(key);
	}

	private static ResourceBundle getBundle() {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.scheduler.ConfigureScheduledJob",
				AdminClientUIUtilities.getCurrentLanguage());
	}

}
