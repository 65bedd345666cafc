package com.evtenia.ga.ui.admin.jobs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.ConfigurationMode;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.triggers.TriggerAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.admin.monitors.ConfigureMonitorForm;
import com.evtenia.ga.ui.admin.projects.scheduler.ConfigureScheduledJobForm;
import com.evtenia.ga.ui.admin.secureform.ConfigureSecureForm;
import com.evtenia.ga.ui.admin.secureform.ViewSecureForm;
import com.evtenia.ga.ui.admin.sla.ConfigureServiceLevelAgreementForm;
import com.evtenia.ga.ui.admin.triggers.TriggerForm;
import com.evtenia.ga.ui.admin.users.EditUserForm;
import com.evtenia.ga.ui.admin.users.ViewUserForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.UIFormatter;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the backing class for the Job View page.
 * 
 */
public class ViewJobForm implements Serializable {
	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = -5656841670871696671L;

	/**
	 * logging
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(ViewJobForm.class);

	// formatter
	private Formatter timestampFormater = new Formatter();

	// the selected job
	private JobVO jobVO = null;

	// the view id of the next view
	private String nextViewId = null;

	// an object representing the job's submitted by (e.g. UserVO, MonitorVO,
	// etc.)
	private Object submittedByVO = null;

	/**
	 * Default constructor
	 */
	public ViewJobForm() {

	}

	/**
	 * Constructor for setting the JobVO model for this form.
	 * 
	 * @param jobVO
	 */
	public ViewJobForm(final JobVO jobVO) {
		// The constructor dereferences jobVO right away, so a null job fails here; the default
		// constructor leaves jobVO null until setJobVO is called. A job with no checksum only gets
		// a warning, and the tamper check (isValid) runs only when a checksum is present.
		this.jobVO = jobVO;
	
		// check the log's integrity information
		if (StringUtilities.isEmpty(jobVO.getChecksum())) {

			// set message to warn the user that no integrity information is
			// available for the log file
			UIUtilities.addWarn(getBundleString("warn.logTamperSuspected"));
		} else {

			// check for tampering
			if (!jobVO.isValid()) {

				// tampering detected
				UIUtilities.addError(getBundleString("error.logTamperDetected"));
			}
		}
	}

	/**
	 * @return the job selected for viewing
	 */
	public JobVO getJobVO() {
		return jobVO;
	}

	/**
	 * Used to set the job selected for viewing.
	 * 
	 * @param jobVO
	 */
	public void setJobVO(final JobVO jobVO) {
		this.jobVO = jobVO;
	}

	/**
	 * @return the state returned from an opened view
	 */
	public String getNextViewId() {
		return this.nextViewId;
	}

	/**
	 * Used to set whe viewid that is the result of an opened view from this
	 * form such as the View Job Log view.
	 * 
	 * @param nextViewId
	 */
	public void setNextViewId(String nextViewId) {
		this.nextViewId = nextViewId;
	}

	/**
	 * Used to transition to the next view determined by a result returned from
	 * an opened view from this form such as the View Job Log view
	 * 
	 * @return return the view id of the next view to transition to
	 */
	public String done() {
		// This returns whatever an opened view stored through setNextViewId; it stays null if
		// nothing was set.
		return this.nextViewId;
	}

	/**
	 * @return the info for what time the job was submitted
	 */
	public String getSubmittedOn() {
		Timestamp val = null;
		// Each of these timestamp getters dereferences jobVO, so calling them before a job is set
		// throws.
		String formattedVal = this.timestampFormater
				.formatTimestamp(jobVO.getSubmitTime());

		return formattedVal;
	}

	/**
	 * @return the info for what time the job was started
	 */
	public String getStartedOn() {
		Timestamp val = null;
		String formattedVal = this.timestampFormater.formatTimestamp(jobVO
				.getStartTime());

		return formattedVal;
	}

	/**
	 * @return the when the job completed
	 */
	public String getEndedOn() {
		Timestamp val = null;
		String formattedVal = this.timestampFormater.formatTimestamp(jobVO
				.getEndTime());

		return formattedVal;
	}

	/**
	 * Used to determine whether the job log is found
	 * 
	 * @return true if the job log is found otherwise false
	 */
	public boolean isJobLogFound() {
		boolean jobLogFound = false;

		// This throws if the job's log location is null, because new File rejects a null path. The
		// log counts as found only when it is an existing regular file that can be read.
		File f = new File(jobVO.getLogLocation());
		if (f.exists() && f.isFile() && f.canRead()) {
			jobLogFound = true;
		}

		return jobLogFound;
	}

	/**
	 * Used to navigate to the view the job log page
	 * 
	 * @return the view id for the View Job Log view
	 */
	public String showJobLog() {
		JobLogForm currForm = new JobLogForm(this.jobVO);
		// "viewJob" is kept as the caller view id so the log page can navigate back to this view.
		currForm.setCallerViewId("viewJob");

		// The log form is passed by request attribute, so it only lives for the request that
		// renders "jobLog".
		UIUtilities.getRequest().setAttribute("jobLogForm", currForm);

		return "jobLog";
	}

	/**
	 * Used to determine whether to display the link to view the SubmittedBy
	 * details
	 * 
	 * @return true if the link should be displayed otherwise false
	 */
	public boolean isSubmittedByLinkRendered() {
		// Agent mode never renders the link, whatever the submit source.
		if (AdminClientUIUtilities.isAgentMode()) {
			return false;
		}

		if (this.jobVO != null) {
			// Check the type to see if can view/edit
			if (this.jobVO.getSubmitSource() == SubmitSourceType.ADMINISTRATOR) {
				return true;
			} else if (jobVO.getAgentId() == 0
					&& jobVO.getAgentGroupId() == 0
					&& jobVO.getSubmitSource() != SubmitSourceType.UNKNOWN
					&& jobVO.getSubmitSource() != SubmitSourceType.AGENTMONITOR) {
				// local agent is used for submit source so display view link
				return true;
			}
		}

		return false;
	}

	/**
	 * Used to retrieve the submitted by object
	 */
	public void viewSubmittedBy() {
		// The submit source picks which API loads the object, and each branch stores a different
		// VO type in submittedByVO. The getters below find that type with instanceof, so a new
		// source type needs a branch here and in each getter. Sources not listed, UNKNOWN among
		// them, leave submittedByVO unchanged.
		switch (this.jobVO.getSubmitSource()) {
		// ADMINISTRATOR, GACMD and RUNPROJECT all fall through to the user lookup, so for these
		// sources the submit source id is read as a user id.
		case ADMINISTRATOR:
		case GACMD:
		case RUNPROJECT:
			// get the submitted by object
			try {
				UserVO userVO = new UserVO();
				userVO.setId(this.jobVO.getSubmitSourceId());

				this.submittedByVO = UserAPI.getDetails(AdminClientUIUtilities
						.getAdminUserSession(), userVO, true);
			} catch (NoDataFoundException e) {
				UIUtilities.addError(MessageFormat.format(
						getBundleString("error.submittedby.usernotfound"),
						jobVO.getSubmitSourceName()), true);
			} catch (Exception e) {
				LOGGER.error("Error retrieving submitted by object", e);
				AdminClientActions.handleUnexpectedError();
			}
			break;
		case TRIGGER:
			// get the submitted by object
			try {
				this.submittedByVO = TriggerAPI.getDetails(
						AdminClientUIUtilities.getAdminUserSession(),
						jobVO.getSubmitSourceId());
			} catch (NoDataFoundException e) {
				UIUtilities.addError(MessageFormat.format(
						getBundleString("error.submittedby.triggernotfound"),
						jobVO.getSubmitSourceName()), true);
			} catch (Exception e) {
				LOGGER.error("Error retrieving submitted by object", e);
				AdminClientActions.handleUnexpectedError();
			}
			break;
		case MONITOR:
			// get the submitted by object
			try {
				MonitorVO monitorVO = new MonitorVO();
				monitorVO.setId(jobVO.getSubmitSourceId());

				this.submittedByVO = MonitorAPI.getDetails(
						AdminClientUIUtilities.getAdminUserSession(),
						monitorVO);
			} catch (NoDataFoundException e) {
				UIUtilities.addError(MessageFormat.format(
						getBundleString("error.submittedby.monitornotfound"),
						jobVO.getSubmitSourceName()), true);
			} catch (Exception e) {
				LOGGER.error("Error retrieving submitted by object", e);
				AdminClientActions.handleUnexpectedError();
			}

			break;
		case SCHEDULER:
			// get the submitted by object
			try {
				ScheduledJobVO scheduledJobVO = new ScheduledJobVO();
				scheduledJobVO.setId(jobVO.getSubmitSourceId());

				this.submittedByVO = SchedulerAPI.getDetails(
						AdminClientUIUtilities.getAdminUserSession(),
						scheduledJobVO);
			} catch (NoDataFoundException e) {
				UIUtilities.addError(MessageFormat.format(
						getBundleString("error.submittedby.schedulenotfound"),
						jobVO.getSubmitSourceName()), true);
			} catch (Exception e) {
				LOGGER.error("Error retrieving submitted by object", e);
				AdminClientActions.handleUnexpectedError();
			}
			break;
		// All three secure form sources share one lookup. It is the only lookup keyed by the
		// current language, and it is called without the admin session.
		case SECUREFORM:
		case SECUREFORMSOAP:
		case SECUREFORMREST:
			// get the submitted by object
			try {
				this.submittedByVO = SecureFormAPI.getDetails(
						jobVO.getSubmitSourceId(), AdminClientUIUtilities
								.getCurrentLanguage());
			} catch (NoDataFoundException e) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.submittedby.secureformnotfound"),
						jobVO.getSubmitSourceName()), true);
			} catch (Exception e) {
				LOGGER.error("Error retrieving submitted by object", e);
				AdminClientActions.handleUnexpectedError();
			}
			break;
		case SERVICE_LEVEL_AGREEMENT:
			// get the submitted by object
			try {
				this.submittedByVO = ServiceLevelAgreementAPI.getDetails(
						AdminClientUIUtilities.getAdminUserSession(),
						jobVO.getSubmitSourceId());
			} catch (NoDataFoundException e) {
				UIUtilities.addError(MessageFormat.format(
						getBundleString("error.submittedby.servicelevelagreementnotfound"),
						jobVO.getSubmitSourceName()), true);
			} catch (Exception e) {
				// Unlike the other branches, this log message is read from the resource bundle. A
				// missing key would throw from inside the catch block.
				LOGGER.error(getBundleString("error.submittedby.retrievingObject"), e);
				AdminClientActions.handleUnexpectedError();
			}
			break;
		default:
			// do nothing
			break;
		}
	}

	/**
	 * Used to get the header label for the submitted by dialog.
	 * 
	 * @return the header label for the submitted by dialog
	 */
	public String getSubmittedByHeader() {
		// An empty string is returned when nothing was loaded or the type is not recognised, so
		// the dialog shows a blank header instead of failing. The getters below follow the same
		// rule.
		String result = "";

		if (this.submittedByVO != null) {
			if (this.submittedByVO instanceof UserVO) {
				result = getBundleString("dialogheader.user");
			} else if (this.submittedByVO instanceof MonitorVO) {
				result = getBundleString("dialogheader.monitor");
			} else if (this.submittedByVO instanceof TriggerVO) {
				result = getBundleString("dialogheader.trigger");
			} else if (this.submittedByVO instanceof ScheduledJobVO) {
				result = getBundleString("dialogheader.schedule");
			} else if (this.submittedByVO instanceof SecureFormVO) {
				result = getBundleString("dialogheader.secureform");
			} else if (this.submittedByVO instanceof ServiceLevelAgreementVO) {
				result = getBundleString("dialogheader.serviceLevelAgreement");
			}
		}

		return result;
	}

	/**
	 * Used to get the name of the submitted by object
	 * 
	 * @return the name of the submitted by object
	 */
	public String getSubmittedByName() {
		String result = "";

		if (this.submittedByVO != null) {
			if (this.submittedByVO instanceof UserVO) {
				result = ((UserVO) this.submittedByVO).getName();
			} else if (this.submittedByVO instanceof MonitorVO) {
				result = ((MonitorVO) this.submittedByVO).getName();
			} else if (this.submittedByVO instanceof TriggerVO) {
				result = ((TriggerVO) this.submittedByVO).getName();
			} else if (this.submittedByVO instanceof ScheduledJobVO) {
				result = ((ScheduledJobVO) this.submittedByVO).getName();
			} else if (this.submittedByVO instanceof SecureFormVO) {
				result = ((SecureFormVO) this.submittedByVO).getName();
			} else if (this.submittedByVO instanceof ServiceLevelAgreementVO) {
				result = ((ServiceLevelAgreementVO) this.submittedByVO).getName();
			}
		}

		return result;
	}

	/**
	 * Used to get the description of the submitted by object
	 * 
	 * @return the description of the submitted by object
	 */
	public String getSubmittedByDescription() {
		String result = "";

		if (this.submittedByVO != null) {
			if (this.submittedByVO instanceof UserVO) {
				result = ((UserVO) this.submittedByVO).getDescription();
			} else if (this.submittedByVO instanceof MonitorVO) {
				result = ((MonitorVO) this.submittedByVO).getDescription();
			} else if (this.submittedByVO instanceof TriggerVO) {
				result = ((TriggerVO) this.submittedByVO).getDescription();
			} else if (this.submittedByVO instanceof ScheduledJobVO) {
				result = ((ScheduledJobVO) this.submittedByVO).getDescription();
			} else if (this.submittedByVO instanceof SecureFormVO) {
				result = ((SecureFormVO) this.submittedByVO).getDescription();
			} else if (this.submittedByVO instanceof ServiceLevelAgreementVO) {
				result = ((ServiceLevelAgreementVO) this.submittedByVO).getDescription();
			}
		}

		return result;
	}

	/**
	 * Used to get the creator of the submitted by object
	 * 
	 * @return the creator of the submitted by object
	 */
	public String getSubmittedByCreatedBy() {
		String result = "";

		if (this.submittedByVO != null) {
			if (this.submittedByVO instanceof UserVO) {
				result = ((UserVO) this.submittedByVO).getCreatedBy();
			} else if (this.submittedByVO instanceof MonitorVO) {
				result = ((MonitorVO) this.submittedByVO).getCreatedBy();
			} else if (this.submittedByVO instanceof TriggerVO) {
				result = ((TriggerVO) this.submittedByVO).getCreatedBy();
			} else if (this.submittedByVO instanceof ScheduledJobVO) {
				result = ((ScheduledJobVO) this.submittedByVO).getCreatedBy();
			} else if (this.submittedByVO instanceof SecureFormVO) {
				result = ((SecureFormVO) this.submittedByVO).getCreatedBy();
			} else if (this.submittedByVO instanceof ServiceLevelAgreementVO) {
				result = ((ServiceLevelAgreementVO) this.submittedByVO).getCreatedBy();
			}
		}

		return result;
	}

	/**
	 * Used to get the formatted creation date of the submitted by object
	 * 
	 * @return the formatted creation date of the submitted by object
	 */
	public String getSubmittedByCreatedOn() {
		String result = "";

		// Every recognised type leaves createdOn null, so the formatter may receive a null
		// timestamp when the type is unknown.
		if (this.submittedByVO != null) {
			Timestamp createdOn = null;
			if (this.submittedByVO instanceof UserVO) {
				createdOn = ((UserVO) this.submittedByVO).getCreatedOn();
			} else if (this.submittedByVO instanceof MonitorVO) {
				createdOn = ((MonitorVO) this.submittedByVO).getCreatedOn();
			} else if (this.submittedByVO instanceof TriggerVO) {
				createdOn = ((TriggerVO) this.submittedByVO).getCreatedOn();
			} else if (this.submittedByVO instanceof ScheduledJobVO) {
				createdOn = ((ScheduledJobVO) this.submittedByVO).getCreatedOn();
			} else if (this.submittedByVO instanceof SecureFormVO) {
				createdOn = ((SecureFormVO) this.submittedByVO).getCreatedOn();
			} else if (this.submittedByVO instanceof ServiceLevelAgreementVO) {
				createdOn = ((ServiceLevelAgreementVO) this.submittedByVO).getCreatedOn();
			}

			// format to local time
			result = UIFormatter.formatTimestamp(SystemInfo
					.getAdminInterfaceLocale(), createdOn);
		}

		return result;
	}

	/**
	 * Used to get the modifier of the submitted by object
	 * 
	 * @return the modifier of the submitted by object
	 */
	public String getSubmittedByModifiedBy() {
		String result = "";

		if (this.submittedByVO != null) {
			if (this.submittedByVO instanceof UserVO) {
				result = ((UserVO) this.submittedByVO).getModifiedBy();
			} else if (this.submittedByVO instanceof MonitorVO) {
				result = ((MonitorVO) this.submittedByVO).getModifiedBy();
			} else if (this.submittedByVO instanceof TriggerVO) {
				result = ((TriggerVO) this.submittedByVO).getModifiedBy();
			} else if (this.submittedByVO instanceof ScheduledJobVO) {
				result = ((ScheduledJobVO) this.submittedByVO).getModifiedBy();
			} else if (this.submittedByVO instanceof SecureFormVO) {
				result = ((SecureFormVO) this.submittedByVO).getModifiedBy();
			} else if (this.submittedByVO instanceof ServiceLevelAgreementVO) {
				result = ((ServiceLevelAgreementVO) this.submittedByVO).getModifiedBy();
			}
		}

		return result;
	}

	/**
	 * Used to get the formatted modified date of the submitted by object
	 * 
	 * @return the formatted modified date of the submitted by object
	 */
	public String getSubmittedByModifiedOn() {
		String result = "";

		if (this.submittedByVO != null) {
			Timestamp modifiedOn = null;
			if (this.submittedByVO instanceof UserVO) {
				modifiedOn = ((UserVO) this.submittedByVO).getModifiedOn();
			} else if (this.submittedByVO instanceof MonitorVO) {
				modifiedOn = ((MonitorVO) this.submittedByVO).getModifiedOn();
			} else if (this.submittedByVO instanceof TriggerVO) {
				modifiedOn = ((TriggerVO) this.submittedByVO).getModifiedOn();
			} else if (this.submittedByVO instanceof ScheduledJobVO) {
				modifiedOn = ((ScheduledJobVO) this.submittedByVO).getModifiedOn();
			} else if (this.submittedByVO instanceof SecureFormVO) {
				modifiedOn = ((SecureFormVO) this.submittedByVO).getModifiedOn();
			} else if (this.submittedByVO instanceof ServiceLevelAgreementVO) {
				modifiedOn = ((ServiceLevelAgreementVO) this.submittedByVO).getModifiedOn();
			}

			// format to local time
			result = UIFormatter.formatTimestamp(SystemInfo
					.getAdminInterfaceLocale(), modifiedOn);
		}

		return result;
	}

	/**
	 * Used to determine whether the current user is authorized to edit the
	 * submitted by object.
	 * 
	 * @return true if the has the appropriate actions on the submitted by
	 *         object otherwise false
	 */
	public boolean isEditSubmittedByAuthorized() {
		// Edit is allowed only when the loaded object's type matches a branch and the current user
		// holds that type's EDIT action on that object. With nothing loaded the answer is false.
		boolean result = false;

		if (this.submittedByVO != null) {
			if (this.submittedByVO instanceof UserVO
					&& AdminClientUIUtilities.doesUserHaveUserAction(
							IAMAction.USERS_EDIT, (UserVO) this.submittedByVO)) {
				// the current user has the appropriate action on this object
				result = true;
			} else if (this.submittedByVO instanceof MonitorVO
					&& AdminClientUIUtilities.doesUserHaveMonitorAction(
							IAMAction.MONITORS_EDIT,
							(MonitorVO) this.submittedByVO)) {
				// the current user has the appropriate action on this object
				result = true;
			} else if (this.submittedByVO instanceof TriggerVO
					&& AdminClientUIUtilities.doesUserHaveTriggerAction(
							IAMAction.TRIGGERS_EDIT,
							(TriggerVO) this.submittedByVO)) {
				// the current user has the appropriate action on this object
				result = true;
			} else if (this.submittedByVO instanceof ScheduledJobVO
					&& AdminClientUIUtilities.doesUserHaveSchedulerAction(
							IAMAction.SCHEDULES_EDIT,
							(ScheduledJobVO) this.submittedByVO)) {
				// the current user has the appropriate action on this object
				result = true;
			} else if (this.submittedByVO instanceof SecureFormVO
					&& AdminClientUIUtilities.doesUserHaveSecureFormsAction(
							IAMAction.SECUREFORMS_EDIT,
							(SecureFormVO) this.submittedByVO)) {
				// the current user has the appropriate action on this object
				result = true;
			} else if (this.submittedByVO instanceof ServiceLevelAgreementVO
					&& AdminClientUIUtilities.doesUserHaveSLAAction(
							IAMAction.SERVICE_LEVEL_AGREEMENTS_EDIT,
							(ServiceLevelAgreementVO) this.submittedByVO)) {
				// the current user has the appropriate action on this object
				result = true;
			}
		}

		return result;
	}

	/**
	 * Used to determine whether the current user is authorized to view the
	 * submitted by object.
	 * 
	 * @return true if the has the appropriate actions on the submitted by
	 *         object otherwise false
	 */
	public boolean isViewSubmittedByAuthorized() {
		// This mirrors the edit check but asks for the VIEW action of each type.
		boolean result = false;

		if (this.submittedByVO != null) {
			if (this.submittedByVO instanceof UserVO
					&& AdminClientUIUtilities.doesUserHaveUserAction(
							IAMAction.USERS_VIEW, (UserVO) this.submittedByVO)) {
				// the current user has the appropriate action on this object
				result = true;
			} else if (this.submittedByVO instanceof MonitorVO
					&& AdminClientUIUtilities.doesUserHaveMonitorAction(
							IAMAction.MONITORS_VIEW,
							(MonitorVO) this.submittedByVO)) {
				// the current user has the appropriate action on this object
				result = true;
			} else if (this.submittedByVO instanceof TriggerVO
					&& AdminClientUIUtilities.doesUserHaveTriggerAction(
							IAMAction.TRIGGERS_VIEW,
							(TriggerVO) this.submittedByVO)) {
				// the current user has the appropriate action on this object
				result = true;
			} else if (this.submittedByVO instanceof ScheduledJobVO
					&& AdminClientUIUtilities.doesUserHaveSchedulerAction(
							IAMAction.SCHEDULES_VIEW,
							(ScheduledJobVO) this.submittedByVO)) {
				// the current user has the appropriate action on this object
				result = true;
			} else if (this.submittedByVO instanceof SecureFormVO
					&& AdminClientUIUtilities.doesUserHaveSecureFormsAction(
							IAMAction.SECUREFORMS_VIEW,
							(SecureFormVO) this.submittedByVO)) {
				// the current user has the appropriate action on this object
				result = true;
			} else if (this.submittedByVO instanceof ServiceLevelAgreementVO
					&& AdminClientUIUtilities.doesUserHaveSLAAction(
							IAMAction.SERVICE_LEVEL_AGREEMENTS_VIEW,
							(ServiceLevelAgreementVO) this.submittedByVO)) {
				// the current user has the appropriate action on this object
				result = true;
			}
		}

		return result;
	}

	/**
	 * Used to navigate to the view page for the submitted by object
	 * 
	 * @return the next view id
	 */
	public String goToSubmittedByView() {
		// This local variable hides the nextViewId field, so navigation from here never changes
		// what done() returns.
		String nextViewId = null;

		if (this.submittedByVO != null) {
			try {
				// Each branch hands the existing VO to its form as a request attribute, under the
				// name the target view reads, and does no fresh lookup. Only the user branch makes
				// an extra API call, to get the consolidated roles.
				if (this.submittedByVO instanceof UserVO) {
					// Create the form
					ViewUserForm userForm = new ViewUserForm();

					// Set the User VO (since we don't need to do an API call to
					// get the details, we already have them)
					UserVO userVO = (UserVO) this.submittedByVO;
					userForm.setUserVO(userVO);

					// Now get the consolidated roles for display
					userForm.setConsolidatedRoles(UserAPI
							.getConsolidatedRoles(AdminClientUIUtilities
									.getAdminUserSession(), userVO));

					// Set the form as a request attribute and move to view user
					// view
					UIUtilities.getRequest().setAttribute("viewUserForm",
							userForm);
					nextViewId = "viewUser";
				} else if (this.submittedByVO instanceof MonitorVO) {
					// Create the form
					ConfigureMonitorForm monitorForm = new ConfigureMonitorForm(
							(MonitorVO) this.submittedByVO);

					// Set the form as a request attribute and move to view
					// monitor view
					UIUtilities.getRequest().setAttribute(
							"configureMonitorForm", monitorForm);
					nextViewId = "viewMonitor";
				} else if (this.submittedByVO instanceof TriggerVO) {
					// Create the form
					TriggerForm triggerForm = new TriggerForm(
							(TriggerVO) this.submittedByVO);

					// Set the form as a request attribute and move to trigger
					// view
					UIUtilities.getRequest()
							.setAttribute("triggerForm", triggerForm);
					nextViewId = "viewTrigger";
				} else if (this.submittedByVO instanceof ScheduledJobVO) {
					// Create the form
					ConfigureScheduledJobForm scheduledJobForm = new ConfigureScheduledJobForm(
							(ScheduledJobVO) this.submittedByVO);

					// Get the calendar id if defined
					int calendarId = ((ScheduledJobVO) this.submittedByVO)
							.getCalendarId();
					// Only a calendar id of 0 or more triggers the calendar lookup; -1 and lower
					// mean no calendar name is set. If the lookup fails, it lands in the catch
					// below and no view id is returned.
					if (calendarId > -1) {
						scheduledJobForm.setCalendarName(SchedulerAPI.getCalendar(
								AdminClientUIUtilities.getAdminUserSession(),
								calendarId).getName());
					}

					// Set the form as a request attribute and move to view
					// schedule view
					UIUtilities.getRequest().setAttribute(
							"configureScheduledJobForm", scheduledJobForm);
					nextViewId = "viewScheduledJob";
				} else if (this.submittedByVO instanceof SecureFormVO) {
					// Create the form
					ViewSecureForm secureForm = new ViewSecureForm(
							(SecureFormVO) this.submittedByVO);

					// Set the form as a request attribute and move to view
					// secure form view
					UIUtilities.getRequest().setAttribute("viewSecureForm",
							secureForm);
					nextViewId = "viewSecureForm";
				} else if (this.submittedByVO instanceof ServiceLevelAgreementVO) {
					// Create the form
					ConfigureServiceLevelAgreementForm serviceLevelAgreementForm = new ConfigureServiceLevelAgreementForm(
							(ServiceLevelAgreementVO) this.submittedByVO,
							ConfigurationMode.VIEW);

					// Set the form as a request attribute and move to view
					// service level agreement view
					UIUtilities
							.getRequest()
							.setAttribute(
									"configureServiceLevelAgreementForm",
									serviceLevelAgreementForm);
					nextViewId = "viewServiceLevelAgreement";
				}
			} catch (Exception e) {
				LOGGER.error("Error navigating to view of submitted by object",
						e);
				AdminClientActions.handleUnexpectedError();
			}
		}

		return nextViewId;
	}

	/**
	 * Used to navigate to the edit page for the submitted by object
	 * 
	 * @return the next view id
	 */
	public String goToSubmittedByEdit() {
		// This local variable also hides the nextViewId field. It stays null when submittedByVO is
		// null or its type matches no branch.
		String nextViewId = null;

		if (this.submittedByVO != null) {
			try {
				if (this.submittedByVO instanceof UserVO) {
					// Create the form
					EditUserForm userForm = new EditUserForm();

					// Set the User VO (since we don't need to do an API call to
					// get the details, we already have them)
					UserVO userVO = (UserVO) this.submittedByVO;
					userForm.setUserVO(userVO);

					// Set the form as a request attribute and move to edit user
					// view
					UIUtilities.getRequest().setAttribute("editUserForm",
							userForm);
					nextViewId = "editUser";
				} else if (this.submittedByVO instanceof MonitorVO) {
					// Create the form
					ConfigureMonitorForm monitorForm = new ConfigureMonitorForm(
							(MonitorVO) this.submittedByVO);

					// Set the form as a request attribute and move to configure
					// monitor view
					UIUtilities.getRequest().setAttribute(
							"configureMonitorForm", monitorForm);
					nextViewId = "configureMonitor";
				} else if (this.submittedByVO instanceof TriggerVO) {
					// Create the form
					TriggerForm triggerForm = new TriggerForm(
							(TriggerVO) this.submittedByVO, ConfigurationMode.EDIT);

					// Set the form as a request attribute and move to edit
					// trigger view
					UIUtilities.getRequest()
							.setAttribute("triggerForm", triggerForm);
					nextViewId = "editTrigger";
				} else if (this.submittedByVO instanceof ScheduledJobVO) {
					// Create the form
					ConfigureScheduledJobForm scheduledJobForm = new ConfigureScheduledJobForm(
							(ScheduledJobVO) this.submittedByVO);

					// Set the form as a request attribute and move to configure
					// scheduled job view
					UIUtilities.getRequest().setAttribute(
							"configureScheduledJobForm", scheduledJobForm);
					nextViewId = "configureScheduledJob";
				} else if (this.submittedByVO instanceof SecureFormVO) {
					// Create the form
					ConfigureSecureForm secureForm = new ConfigureSecureForm(
							(SecureFormVO) this.submittedByVO, false);

					// Set the form as a request attribute and move to configure
					// secure form view
					UIUtilities.getRequest().setAttribute(
							"configureSecureForm", secureForm);
					nextViewId = "configureSecureForm";
				} else if (this.submittedByVO instanceof ServiceLevelAgreementVO) {
					// Create the form
					ConfigureServiceLevelAgreementForm serviceLevelAgreementForm = new ConfigureServiceLevelAgreementForm(
							(ServiceLevelAgreementVO) this.submittedByVO,
							ConfigurationMode.EDIT);

					// Set the form as a request attribute and move to configure
					// service level agreement view
					UIUtilities
							.getRequest()
							.setAttribute(
									"configureServiceLevelAgreementForm",
									serviceLevelAgreementForm);
					nextViewId = "configureServiceLevelAgreement";
				}
			} catch (Exception e) {
				LOGGER.error("Error navigating to edit of submitted by object",
						e);
				AdminClientActions.handleUnexpectedError();
			}
		}

		return nextViewId;
	}

	/**
	 * @return the timestamp when the agent failover for the job was resolved
	 */
	public String getResolvedOn() {
		Timestamp val = null;
		String formattedVal = this.timestampFormater.formatTimestamp(jobVO
				.getResolvedOn());

		return formattedVal;
	}

	/**
	 * Retrieves a String from the ViewJob.properties file.
	 * 
	 * @param key -
	 *            String key to use to get String.
	 * @return - value that matches the key.
	 */
	private static String getBundleString(final String key) {

		String result = null;

		// The bundle is loaded on every call using the admin interface locale. A missing key makes
		// getString throw MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.job.ViewJob",
				SystemInfo.getAdminInterfaceLocale());

		result = bundle.getString(key);

		return result;
	}

}
