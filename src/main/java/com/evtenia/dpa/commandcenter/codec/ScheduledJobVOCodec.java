/*
 * Adapts a ScheduledJobVO to and from an XML bean tagged scheduledJob, exposing its fields through
 * Element-suffixed getter and setter pairs. Most pairs read and write the wrapped VO directly. The
 * job queue name, calendar name, domain name and password-encrypted flag are held on the codec
 * itself. The wrapping constructor fills these from an existing VO, while the no-argument
 * constructor starts from an empty VO and needs createJobDataElement to run before
 * getScheduledJobObject assembles the result.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.projects.ProjectLocation;

public class ScheduledJobVOCodec extends AbstractXMLBean {

	private static final String TAG_NAME = "scheduledJob";

	private ScheduledJobVO scheduledJob = null;

	/**
	 * Null after the no-argument constructor until createJobDataElement runs, yet
	 * getScheduledJobObject dereferences it.
	 */
	private JobDataCodec jobData = null;

	private String jobQueueName = null;

	private String calendarName = null;

	private String domain = null;

	/**
	 * When false, getScheduledJobObject passes the password field's value to setDecryptedPassword.
	 */
	private boolean passwordIsEncrypted = false;

	public ScheduledJobVOCodec() {

		scheduledJob = new ScheduledJobVO();
	}

	public ScheduledJobVOCodec(ScheduledJobVO vo, String queueName,
			String calendarName) {

		this.scheduledJob = vo;
		this.jobData = new JobDataCodec(vo.getJobData());
		addChild(this.jobData);
		this.jobQueueName = queueName;
		this.calendarName = calendarName;

		// Requires vo.getDomain() to be non-null; only the domain's name is kept, in the codec's
		// own field.
		this.domain = vo.getDomain().getName();
		// A VO passed in here is treated as already holding an encrypted password, so
		// getScheduledJobObject skips setDecryptedPassword for it.
		passwordIsEncrypted = true;
	}

	// ###########################
	// Codec field mutators beyond this point...
	// ###########################

	public String getNameElement() {

		return(scheduledJob.getName());
	}

	public void setNameElement(String name) {

		scheduledJob.setName(name);
	}

	public String getDescriptionElement() {

		return(scheduledJob.getDescription());
	}

	public void setDescriptionElement(String description) {

		scheduledJob.setDescription(description);
	}

	public String getJobQueueElement() {

		return(jobQueueName);
	}

	public void setJobQueueElement(String queueName) {

		this.jobQueueName = queueName;
	}

	public String getProjectLocationElement() {

		// Requires the VO to have a project location set.
		String location = scheduledJob.getProjectLocation().getLocation();
		return(location);
	}

	public void setProjectLocationElement(String path) {

		// The location is bound to the domain object the VO holds at this moment, not to the
		// codec's domain string, so setDomainElement has no effect on it.
		scheduledJob.setProjectLocation(new ProjectLocation(path,
				scheduledJob.getDomain()));
	}

	public String getRunUserElement() {

		return(scheduledJob.getRunUser());
	}

	public void setRunUserElement(String runUser) {

		scheduledJob.setRunUser(runUser);
	}

	public String getPasswordElement() {

		return(scheduledJob.getPassword());
	}

	public void setPasswordElement(String password) {

		scheduledJob.setPassword(password);
	}

	public boolean getPasswordIsEncryptedElement() {

		return(passwordIsEncrypted);
	}

	public void setPasswordIsEncryptedElement(boolean flag) {

		this.passwordIsEncrypted = flag;
	}

	public int getQueuePriorityElement() {

		return(scheduledJob.getQueuePriority());
	}

	public void setQueuePriorityElement(int priority) {

		scheduledJob.setQueuePriority(priority);
	}

	public int getRunPriorityElement() {

		return(scheduledJob.getRunPriority());
	}

	public void setRunPriorityElement(int priority) {

		scheduledJob.setRunPriority(priority);
	}

	public String getTriggerDefinitionElement() {

		return(scheduledJob.getTriggerDefinition());
	}

	public void setTriggerDefinitionElement(String xmlDefinition) {

		scheduledJob.setTriggerDefinition(xmlDefinition);
	}

	public String getTriggerStateElement() {

		return(scheduledJob.getTriggerState());
	}

	public void setTriggerStateElement(String state) {

		scheduledJob.setTriggerState(state);
	}

	public JobDataCodec createJobDataElement() {

		// Returns any existing instance, so repeated calls share one JobDataCodec; unlike the
		// wrapping constructor, this path does not call addChild.
		if (jobData == null) {
			jobData = new JobDataCodec();
		}

		return(jobData);
	}

	public String getOnSuccessEmailsElement() {

		return(scheduledJob.getOnSuccessEmails());
	}

	public void setOnSuccessEmailsElement(String s) {

		scheduledJob.setOnSuccessEmails(s);
	}

	public boolean getOnSuccessAttachJobLogElement() {

		return(scheduledJob.isOnSuccessAttachJobLog());
	}

	public void setOnSuccessAttachJobLogElement(boolean onSuccessAttachLog) {

		scheduledJob.setOnSuccessAttachJobLog(onSuccessAttachLog);
	}

	public String getOnFailureEmailsElement() {

		return(scheduledJob.getOnFailureEmails());
	}

	public void setOnFailureEmailsElement(String s) {

		scheduledJob.setOnFailureEmails(s);
	}

	public boolean getOnFailureAttachJobLogElement() {

		return(scheduledJob.isOnFailureAttachJobLog());
	}

	public void setOnFailureAttachJobLogElement(boolean onFailureAttachLog) {

		scheduledJob.setOnFailureAttachJobLog(onFailureAttachLog);
	}

	public String getRepeatDefinitionElement() {

		return(scheduledJob.getRepeatDefinition());
	}

	public void setRepeatDefinitionElement(String repeatDefinition) {

		scheduledJob.setRepeatDefinition(repeatDefinition);
	}

	public String getCalendarNameElement() {

		return(calendarName);
	}

	public void setCalendarNameElement(String calendarName) {

		this.calendarName = calendarName;
	}

	public String getHolidayRuleElement() {

		return(scheduledJob.getHolidayRule());
	}

	public void setHolidayRuleElement(String holidayRule) {

		scheduledJob.setHolidayRule(holidayRule);
	}

	public String getJobNameElement() {

		return(scheduledJob.getJobName());
	}

	public void setJobNameElement(String jobName) {

		scheduledJob.setJobName(jobName);
	}

	public String getDomainElement() {

		return(domain);
	}

	public void setDomainElement(String domain) {

		this.domain = domain;
	}

	// ###########################
	// Codec mutator's end here
	// ###########################

	public ScheduledJobVO getScheduledJobObject() throws CryptoException {
		// Fails if jobData is still null; the VO's job data is replaced on every call with the
		// result of getAsJobData.
		scheduledJob.setJobData(jobData.getAsJobData());
		// Example: a no-argument codec given password "x" keeps the flag false, so
		// setDecryptedPassword receives "x"; a codec from the wrapping constructor skips this
		// step.
		if (!this.passwordIsEncrypted) {
			scheduledJob.setDecryptedPassword(scheduledJob.getPassword());
		}
		// The same VO instance is returned on each call.
		return scheduledJob;
	}

	/**
	 * Return the same values as getJobQueueElement and getCalendarNameElement.
	 */
	public String getJobQueueName() {

		return(jobQueueName);
	}

	public String getCalendarName() {

		return(calendarName);
	}

	public String getTagName() {

		return(TAG_NAME);
	}

}
