package com.evtenia.ga.data.db.scheduler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.scheduler.TriggerType;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobData;
import com.evtenia.ga.projects.ProjectLocation;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

/*
 * Class that represents a scheduled job.
 */
public class ScheduledJobVO implements Serializable,Cloneable{
    /**
     * Fixed serial version so serialized instances stay compatible while the fields stay
     * compatible; change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1567615135301097905L;
    /*
     * The scheduler identifier.
     */
    private int id = 0;
    /*
     * The name.
     */
    private String name = null;
    /*
     * The description.
     */
    private String description = null;
    /*
     * The JobQueue identifier.
     */
    private int jobQueueId = 0;
    /**
     * Name of the job queue, held alongside jobQueueId.
     */
    private String jobQueueName = null;
    /*
     * The project location.
     */
    private ProjectLocation projectLocation = null;
    /*
     * The job queue priority.
     */
    private int queuePriority = 0;
    /*
     * The priority to run the created job.
     */
    private int runPriority = 0;
    /*
     * The user that is supposed to run the job.
     */
    private String runUser = null;
    /*
     * The encrypted password of the run user.
     */
    private String password = null;
    /*
     * The scheduler trigger definition.
     */
    private String triggerDefinition = null;
    /*
     * The state of the schedule trigger. A=active.
     */
    private String triggerState = null;
    /*
     * The previous time this scheduler ran.
     */
    private long previousFireTime = 0;
    /*
     * The time this scheduler will run next.
     */
    private long nextFireTime = 0;
    /*
     * The original next fire time.
     */
    private long originalNextFireTime = 0;
    /*
     * The number of times this scheduler ran.
     */
    private int numFires = 0;
    /*
     * The number of times this scheduler misfired.
     */
    private int numMisfires = 0;
    /*
     * The user that created this definition.
     */
    private String createdBy = null;
    /*
     * The time this definition was created.
     */
    private Timestamp createdOn = null;
    /*
     * The user that last modified this definition.
     */
    private String modifiedBy = null;
    /*
     * The time this definition was last modified.
     */
    private Timestamp modifiedOn = null;
    /*
     * The data linked to the scheduled job.
     */
    private JobData jobData = null;
    /*
     * The emails to notify on success
     */
    private String onSuccessEmails = null;
    /*
     * Indicates if the email notifications on success will have the job log attached.
     */
    private boolean onSuccessAttachJobLog = false;
    /*
     * The emails to notify on failure
     */
    private String onFailureEmails = null;
    /*
     * Indicates if the email notifications on failure will have the job log attached.
     */
    private boolean onFailureAttachJobLog = false;
    /*
     * The repeat definition.
     */
    private String repeatDefinition = null;
    /*
     * The identifier of the holiday calendar applied to this definition.
     */
    private int calendarId = -1;
    /*
     * The holiday rule applied to this definition.
     */
    private String holidayRule = null;
    /*
     * The name of a job when run through a scheduler job instance.
     */
    private String jobName = null;
    /*
     * The domain.
     */
    private DomainVO domain = null;
    /*
     * Executing agent identifier
     */
    private int agentId = 0;
    /**
     * Agent group identifier; zero when unset, like agentId.
     */
    private int agentGroupId = 0;
    /*
     * The constructor method. Creates an empty scheduler definition.
     */
    public ScheduledJobVO(){
        super();
    }
    /*
     * Method to retrieve the identifier of the user that created this definition.
     * @return The user name.
     */
    public String getCreatedBy(){
        return createdBy;
    }
    /*
     * Method to set the identifier of the user that created this definition.
     * @param createdBy The user name.
     */
    public void setCreatedBy(final String createdBy){
        this.createdBy = createdBy;
    }
    /*
     * Method to display the time this scheduler was created.
     * @return The time.
     */
    public Timestamp getCreatedOn(){
        return createdOn;
    }
    /*
     * Method to define the time this scheduler was created.
     * @param createdOn The time.
     */
    public void setCreatedOn(final Timestamp createdOn){
        this.createdOn = createdOn;
    }
    /*
     * Method to display the description.
     * @return The description.
     */
    public String getDescription(){
        return description;
    }
    /*
     * Method to define the description, trimmed.
     * @param description The description.
     */
    public void setDescription(final String description){
        // A null description is kept as null rather than converted, so only non-null values are
        // trimmed.
        this.description = description == null ? description : description.trim();
    }

    public int getJobQueueId() {
        return jobQueueId;
    }
    /*
     * Method to set the identifier of the Job Queue in which this schedule will run.
     * @param jobQueueId The Job Queue identifier.
     */
    public void setJobQueueId(int jobQueueId) {
        this.jobQueueId = jobQueueId;
    }
    /*
     * Method to retrieve the name of the Job Queue assigned to this schedule.
     */
    public String getJobQueueName() {
        return jobQueueName;
    }
    /*
     * Method to set the name of the Job Queue assigned to this schedule.
     * @param jobQueueName The Job Queue name.
     */
    public void setJobQueueName(String jobQueueName) {
        this.jobQueueName = jobQueueName;
    }
    /*
     * Method to retrieve the scheduler identifier.
     * @return The identifier.
     */
    public int getId(){
        return id;
    }
    /*
     * Method to define the scheduler identifier.
     * @param id The identifier.
     */
    public void setId(final int id){
        this.id = id;
    }
    /*
    * Method to retrieve the job data linked to the scheduled job.
    * @return The job data.
    */
   public JobData getJobData(){
       return jobData;
   }
   
   public void setJobData(final JobData jobData){
       this.jobData = jobData;
   }
    /*
     * Method to retrieve the identifier of the user that last modified this definition.
     * @return The user name.
     */
    public String getModifiedBy(){
        return modifiedBy;
    }
    /*
     * Method to set the identifier of the user that last modified this definition.
     * @param modifiedBy The user name.
     */
    public void setModifiedBy(final String modifiedBy){
        this.modifiedBy = modifiedBy;
    }
    /*
     * Method to retrieve the time this scheduler was last modified.
     * @return The time.
     */
    public Timestamp getModifiedOn(){
        return modifiedOn;
    }
    /*
     * Method to define the time this scheduler was last modified.
     * @param modifiedOn The time.
     */
    public void setModifiedOn(final Timestamp modifiedOn){
        this.modifiedOn = modifiedOn;
    }
    /*
     * Method to retrieve the name.
     * @return The name.
     */
    public String getName(){
        return name;
    }
    /*
     * Method to define the name.
     * @param name The name.
     */
    public void setName(final String name){
        this.name = name;
    }
    /*
     * Method to retrieve the time this scheduler will run next.
     * @return The time.
     */
    public long getNextFireTime(){
        return nextFireTime;
    }
    /*
     * Method to set the time this scheduler will run next.
     * @param nextFireTime The next run time.
     */
    public void setNextFireTime(final long nextFireTime){
        this.nextFireTime = nextFireTime;
    }
    
    public long getOriginalNextFireTime() {
        return originalNextFireTime;
    }
    
    public void setOriginalNextFireTime(long originalNextFireTime) {
        this.originalNextFireTime = originalNextFireTime;
    }
    /*
     * Method to retrieve the number of times this scheduler ran.
     * @return The number of runs.
     */
    public int getNumFires(){
        return numFires;
    }
    /*
     * Method to set the number of times this scheduler ran.
     * @param numFires The number of runs.
     */
    public void setNumFires(final int numFires){
        this.numFires = numFires;
    }
    /*
     * Method to retrieve the number of times this scheduler misfired.
     * @return The number of misfires.
     */
    public int getNumMisfires(){
        return numMisfires;
    }
    /*
     * Method to set the number of times this scheduler misfired.
     * @param numMisfires The number of misfires.
     */
    public void setNumMisfires(final int numMisfires){
        this.numMisfires = numMisfires;
    }
    /*
     * Method to check if the job log will be attached to the email notification on failure.
     * @return True means that the job log will be attached.
     */
    public boolean isOnFailureAttachJobLog(){
        return onFailureAttachJobLog;
    }
    /*
     * Method to set the job log attachment strategy on failure.
     * @param onFailureAttachJobLog True means that the job log will be attached.
     */
    public void setOnFailureAttachJobLog(final boolean onFailureAttachJobLog){
        this.onFailureAttachJobLog = onFailureAttachJobLog;
    }
    /*
     * Method to retrieve the emails that will be notified on failure.
     * @return The emails.
     */
    public String getOnFailureEmails(){
        return onFailureEmails;
    }
    /*
     * Method to set the emails that will be notified on failure.
     * @param onFailureEmails The emails.
     */
    public void setOnFailureEmails(final String onFailureEmails){
        this.onFailureEmails = onFailureEmails;
    }
    /*
     * Method to check if the job log will be attached to the email notification on success.
     * @return True means that the job log will be attached.
     */
    public boolean isOnSuccessAttachJobLog(){
        return onSuccessAttachJobLog;
    }
    /*
     * Method to set the job log attachment strategy on success.
     * @param onSuccessAttachJobLog True means that the job log will be attached.
     */
    public void setOnSuccessAttachJobLog(final boolean onSuccessAttachJobLog){
        this.onSuccessAttachJobLog = onSuccessAttachJobLog;
    }
    /*
     * Method to retrieve the emails that will be notified on success.
     * @return The emails.
     */
    public String getOnSuccessEmails(){
        return onSuccessEmails;
    }
    /*
     * Method to set the emails that will be notified on success.
     * @param onSuccessEmails The emails.
     */
    public void setOnSuccessEmails(final String onSuccessEmails){
        this.onSuccessEmails = onSuccessEmails;
    }
    /*
     * Method to display the encrypted user password.
     * @return The password.
     */
    public String getPassword(){
        return password;
    }
    /*
     * Method to define the encrypted user password.
     * @param password The password.
     */
    public void setPassword(final String password){
        this.password = password;
    }
   /*
    * Method to retrieve the decrypted user password.
    * @return The password.
    */
   public String getDecryptedPassword()throws CryptoException{
       // Empty or null passwords are returned unchanged, so decryption is only attempted on a
       // non-empty stored value.
       if(!StringUtilities.isEmpty(this.password))
           return EncryptionTool.decryptPassword(password);
       return password;
   }
   /*
    * Method to define the user password from plain text; it is stored encrypted.
    * @param password The password.
    */
   public void setDecryptedPassword(final String password)throws CryptoException{
       // An empty or null plain password is stored as given rather than encrypted, so an empty
       // value stays empty.
       if(!StringUtilities.isEmpty(password))
           this.password = EncryptionTool.encryptPassword(password);
       else
           this.password = password; 
   }
    /*
     * Method to retrieve the previous time this scheduler ran.
     * @return The time.
     */
    public long getPreviousFireTime(){
        return previousFireTime;
    }
    /*
     * Method to set the previous time this scheduler ran.
     * @param previousFireTime The time.
     */
    public void setPreviousFireTime(final long previousFireTime){
        this.previousFireTime = previousFireTime;
    }
    /*
     * Method to retrieve the project location.
     * @return The project location.
     */
    public ProjectLocation getProjectLocation(){
        return projectLocation;
    }
    /*
     * Method to set the project location.
     * @param projectLocation The project location.
     */
    public void setProjectLocation(final ProjectLocation projectLocation){
        this.projectLocation = projectLocation;
    }
    /*
     * Method to return the project name.
     */
    public String getProjectName(){
        if(projectLocation != null)
            return projectLocation.getName();
        return null;
    }
    /*
     * Method to return the project folder.
     */
    public String getProjectPath(){
        if(projectLocation != null)
            return projectLocation.getFolder();
        return null;
    }
    /*
     * Method to retrieve the job queue priority.
     * @return The priority.
     */
    public int getQueuePriority(){
        return queuePriority;
    }
    /*
     * Method to set the job queue priority.
     * @param queuePriority The priority.
     */
    public void setQueuePriority(final int queuePriority){
        this.queuePriority = queuePriority;
    }
    /*
     * Method to retrieve the priority to run this scheduler.
     * @return The priority.
     */
    public int getRunPriority(){
        return runPriority;
    }
    /*
     * Method to set the priority to run this scheduler.
     * @param runPriority The priority.
     */
    public void setRunPriority(final int runPriority){
        this.runPriority = runPriority;
    }
    /*
     * Method to display the user that is supposed to run the job.
     * @return The user name.
     */
    public String getRunUser(){
        return runUser;
    }
    /*
     * Method to define the user that is supposed to run the job.
     * @param runUser The user name.
     */
    public void setRunUser(final String runUser){
        this.runUser = runUser;
    }
    /*
     * Method to retrieve the scheduler trigger definition.
     * @return The definition.
     */
    public String getTriggerDefinition(){
        return triggerDefinition;
    }
    /*
     * Method to define the scheduler trigger definition.
     * @param triggerDefinition The definition
     */
    public void setTriggerDefinition(final String triggerDefinition){
        this.triggerDefinition = triggerDefinition;        
    }
    /*
     * Method to retrieve the state of the schedule trigger.
     * @return The state.
     */
    public String getTriggerState(){
        return triggerState;
    }
    /*
     * Method to retrieve the repeat definition.
     * @return The repeat definition.
     */
    public String getRepeatDefinition() {
        return repeatDefinition;
    }
    /*
     * Method to define the repeat definition.
     * @param repeatDefinition The repeat definition.
     */
    public void setRepeatDefinition(final String repeatDefinition) {
        this.repeatDefinition = repeatDefinition;
    }
    /*
     * Method to define the state of the schedule trigger.
     * @param triggerState The status.
     */
    public void setTriggerState(final String triggerState){
        this.triggerState = triggerState;
    }
    /*
     * Method to display the time this definition was created.
     * @return The formatted time.
     */
    public String getFormattedCreatedOn(){
        return DPASettings.getCurrentSettings().getTimestampFormat().format(this.createdOn);
    }
    /*
     * Method to display the time this definition was last modified.
     * @return The formatted time.
     */
    public String getFormattedModifiedOn(){
        return DPASettings.getCurrentSettings().getTimestampFormat().format(this.modifiedOn);
    }
    /*
     * Method to display the previous time the scheduler was started.
     * @return The formatted time, or null if not set.
     */
    public String getFormattedPreviousFireTime(){
        // A value of -1 marks "never fired" and yields null; note the field's default is 0, which
        // is formatted as a real date.
        if(previousFireTime == -1) return null;
        
        return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(previousFireTime));
    }
    /*
     * Method to display the next time the scheduler will be started.
     * @return The formatted time, or null if not set.
     */
    public String getFormattedNextFireTime(){
        // A value of -1 marks "no next run" and yields null; the default of 0 still formats as a
        // date.
        if(nextFireTime == -1) return null;
        
        return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(nextFireTime));
    }
    /*
     * Method to print the scheduler.
     * @return The schedule.
     */
    public String getSchedule() throws ParseException{
        return TriggerUtilities.getTriggerSchedule(triggerDefinition);
    }
    /*
     * Method to retrieve the repeat definition in a human readable format.
     * @return The schedule.
     */
    public String getRepeatOptions() throws ParseException{
        return TriggerUtilities.getTriggerRepeatOptions(this.repeatDefinition) ;
    }
    /*
     * Method to check if this schedule was configured to run at startup.
     * @return True if the trigger definition is the startup trigger.
     */
    public boolean isStartupTrigger(){
        // Compares the whole definition to the STARTUP code, so a definition with any extra text
        // does not count as a startup trigger.
        return this.triggerDefinition != null && this.triggerDefinition.equals(TriggerType.STARTUP.getCode());
    }
    /*
     * Method to check the trigger type.
     * @return The first three characters of the trigger definition.
     */
    public String getTriggerType(){
        // The type is the first three characters; a definition shorter than three characters
        // throws StringIndexOutOfBoundsException.
        if(triggerDefinition != null)
            return triggerDefinition.substring(0,3);
        
        return null;
    }
    /*
     * Method to check if the scheduler is active.
     */
    public boolean isActive(){
        // Case-insensitive, so "a" also counts as active; a null state is inactive.
        return "A".equalsIgnoreCase(this.triggerState);
    }
    /*
     * Method to retrieve the holiday rule.
     */
    public String getHolidayRule(){
        return holidayRule;
    }
    /*
     * Method to set the holiday rule.
     */
    public void setHolidayRule(final String holidayRule){
        this.holidayRule = holidayRule;
    }
    /*
     * Method to retrieve the holiday calendar identifier.
     */
    public int getCalendarId(){
        return calendarId;
    }
    /*
     * Method to set the holiday calendar identifier.
     */
    public void setCalendarId(final int calendarId){
        this.calendarId = calendarId;
    }
    /*
     * Method to retrieve the job name.
     */
    public String getJobName(){
        return this.jobName;
    }
    /*
     * Method to set the job name.
     */
    public void setJobName(final String jobName){
        this.jobName = jobName;
    }
    /*
     * Method to retrieve the domain.
     * @return The domain.
     */
    public DomainVO getDomain(){
        return domain;
    }
    /*
     * Method to set the domain.
     * @param domain The domain.
     */
    public void setDomain(final DomainVO domain){
        this.domain = domain;
    }

    public int getAgentId() {
        return agentId;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public int getAgentGroupId() {
        return agentGroupId;
    }

    public void setAgentGroupId(int agentGroupId) {
        this.agentGroupId = agentGroupId;
    }
    
    /**
     * Shallow copy from super.clone(), followed by deep copies of the two mutable timestamps so
     * that changing one on the clone leaves the original alone; projectLocation, jobData and
     * domain remain shared with the original.
     */
    public ScheduledJobVO clone()throws CloneNotSupportedException{
        ScheduledJobVO clone = (ScheduledJobVO)super.clone();
        
        if(createdOn != null)
            clone.createdOn = new Timestamp(createdOn.getTime());
        
        if(modifiedOn != null)
            clone.modifiedOn = new Timestamp(modifiedOn.getTime());
        
        return clone;
    }
}
