package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.ga.core.secureform.SFStatus;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.ui.core.UIUtilities;

import java.sql.Timestamp;

/**
 * One row of the project reference table, flattened from one of five source records; the type
 * field holds a SearchType code and drives the is* checks and link rendering.
 */
public class ProjectReferenceVO {

	//SearchType
	public static enum SearchType {

		MONITOR("Monitor"),
		TRIGGER("Trigger"),
		SCHEDULE("Schedule"),
		SECURE_FORM("Secure Form"),
		SERVICE_LEVEL_AGREEMENT("Service Level Agreement");

		private String code = null;

		SearchType(String code) {
			this.code = code;
		}

		public String getCode() {

			return code;
		}
	}

	private int id = 0;
	private String name = null;
	private String type = null;
	private String description = null;
	private boolean statusActive = false;
	private Timestamp modifiedOn = null;
	private String modifiedBy = null;
	private TriggerVO trigger = null;

	/**
	 * ProjectReferenceVO constructor comment.
	 * @param vo MonitorVO
	 */
	public ProjectReferenceVO(MonitorVO vo) {

		id = vo.getId();
		name = vo.getName();
		type = SearchType.MONITOR.getCode();
		description = vo.getDescription();
		modifiedOn = vo.getModifiedOn();
		modifiedBy = vo.getModifiedBy();
		// Only a status of "A", in any case, counts as active; null or any other value is
		// inactive.
		statusActive =
			(vo.getStatus() != null && "A".equalsIgnoreCase(vo.getStatus()));
	}

	/**
	 * ProjectReferenceVO constructor comment.
	 * @param trigger TriggerVO
	 */
	public ProjectReferenceVO(TriggerVO trigger) {

		id = trigger.getId();
		name = trigger.getName();
		type = SearchType.TRIGGER.getCode();
		description = trigger.getDescription();
		modifiedOn = trigger.getModifiedOn();
		modifiedBy = trigger.getModifiedBy();
		statusActive = trigger.isStatusActive();

		// Kept so findReference can hand the original trigger to the trigger list screen.
		this.trigger = trigger;
	}

	/**
	 * ProjectReferenceVO constructor comment.
	 * @param vo ScheduledJobVO
	 */
	public ProjectReferenceVO(ScheduledJobVO vo) {

		id = vo.getId();
		name = vo.getName();
		type = SearchType.SCHEDULE.getCode();
		description = vo.getDescription();
		modifiedOn = vo.getModifiedOn();
		modifiedBy = vo.getModifiedBy();
		statusActive = vo.isActive();
	}

	/**
	 * ProjectReferenceVO constructor comment.
	 * @param vo
	 */
	public ProjectReferenceVO(SecureFormVO vo) {

		id = vo.getId();
		name = vo.getName();
		type = SearchType.SECURE_FORM.getCode();
		description = vo.getDescription();
		modifiedOn = vo.getModifiedOn();
		modifiedBy = vo.getModifiedBy();
		// Enum identity comparison; the null check is redundant for the result but keeps the
		// intent explicit.
		statusActive = (vo.getStatus() != null && vo.getStatus() == SFStatus.ACTIVE);
	}

	/**
	 * ProjectReferenceVO constructor comment.
	 * @param vo
	 */
	public ProjectReferenceVO(ServiceLevelAgreementVO vo) {

		id = vo.getId();
		name = vo.getName();
		type = SearchType.SERVICE_LEVEL_AGREEMENT.getCode();
		description = vo.getDescription();
		modifiedOn = vo.getModifiedOn();
		modifiedBy = vo.getModifiedBy();
		statusActive = vo.isActive();
	}

	public boolean isSchedule() {

		return SearchType.SCHEDULE.getCode().equals(type);
	}

	public boolean isMonitor() {

		return SearchType.MONITOR.getCode().equals(type);
	}

	public boolean isSecureForm() {

		return SearchType.SECURE_FORM.getCode().equals(type);
	}

	public boolean isTrigger() {

		return SearchType.TRIGGER.getCode().equals(type);
	}

	public TriggerVO getTrigger() {
		return trigger;
	}

	public boolean isServiceLevelAgreement() {

		return SearchType.SERVICE_LEVEL_AGREEMENT.getCode().equals(type);
	}

	/**
	 * Decides whether the row shows a navigation link: the user must hold the manager role for
	 * that reference type. Monitors and schedules share the job manager role; an unrecognised type
	 * never renders a link.
	 */
	public boolean isLinkRendered() {

		boolean write = false;

		if (isMonitor() || isSchedule()) {

			write =
				UIUtilities.getRequest().isUserInRole(
					AdminRoleType.JOB_MANAGER.getName());
		}
		else if (isSecureForm()) {

			write =
				UIUtilities.getRequest().isUserInRole(
					AdminRoleType.SECURE_FORMS_MANAGER.getName());
		}
		else if (isTrigger()) {

			write =
				UIUtilities.getRequest().isUserInRole(
					AdminRoleType.TRIGGER_MANAGER.getName());
		}
		else if (isServiceLevelAgreement()) {

			write =
				UIUtilities.getRequest().isUserInRole(
					AdminRoleType.SLA_MANAGER.getName());
		}

		return write;
	}

	/**
	 * Returns the id.
	 * @return int
	 */
	public int getId() {
		return id;
	}

	/**
	 * Returns the name.
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the type.
	 * @return String
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the id.
	 * @param id The id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Sets the name.
	 * @param name The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the type.
	 * @param type The type to set
	 */
	public void setType(String type) {
		// Setting a value other than a SearchType code makes every is* method false, so
		// findReference returns null and no link is rendered.
		this.type = type;
	}

	/**
	 * Returns the modifiedOn.
	 * @return Timestamp
	 */
	public Timestamp getModifiedOn() {
		return modifiedOn;
	}

	/**
	 * Uses the global timestamp format; modifiedOn is passed as is, so a null timestamp goes
	 * straight to the formatter.
	 */
	public String getFormattedModifiedOn() {

		return DPASettings.getCurrentSettings().getTimestampFormat().format(
			modifiedOn);
	}

	/**
	 * Sets the modifiedOn.
	 * @param modifiedOn The modifiedOn to set
	 */
	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	/**
	 * Returns the modifiedBy.
	 * @return String
	 */
	public String getModifiedBy() {
		return modifiedBy;
	}

	/**
	 * Sets the modifiedBy.
	 * @param modifiedBy The modifiedBy to set
	 */
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	/**
	 * Returns the description.
	 * @return String
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 * @param description The description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isStatusActive() {
		return statusActive;
	}

	public void setStatusActive(boolean statusActive) {
		this.statusActive = statusActive;
	}

}
