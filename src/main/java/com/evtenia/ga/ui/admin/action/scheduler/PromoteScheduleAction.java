/*
 * Promotes scheduled jobs to another server by sending one IMPORT_SCHEDULE command per job through
 * a single CommandCenterClient. That client is configured once with the target URL and
 * credentials. For each job, the code loads the full schedule, resolves its job queue and calendar
 * names, wraps them in a ScheduledJobVOCodec and reads the status from the returned properties.
 * successfulCount and allSuccessful collect results across the loop and decide the summary message
 * and the final success flag.
 */
package com.evtenia.ga.ui.admin.action.scheduler;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.commandcenter.CommandCenterClient;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportScheduleAction;
import com.evtenia.dpa.commandcenter.codec.ScheduledJobVOCodec;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

public class PromoteScheduleAction extends AbstractAdminClientSchedulerAction {
   
    private String targetServer=null;
    private String targetServerUser=null;
    private String targetServerPassword=null;
    private boolean replaceSchedules=false;
    private List<ScheduledJobVO> scheduledJobs=null;
    /**
     * Counts only jobs answered with status "0" and severity "I"; warnings and failures are not
     * included.
     */
    private int successfulCount=0;
    /**
     * Starts true and is cleared only by a non-zero status, so warnings alone still leave the
     * promotion successful.
     */
    private boolean allSuccessful = false;
    private String targetDomain=null;

    public PromoteScheduleAction(List<ScheduledJobVO> scheduledJobs,
                                 String targetServer,
                                 String targetServerUser,
                                 String targetServerPassword,
                                 boolean replaceSchedules,
                                 String domain) {
        this.scheduledJobs=scheduledJobs;
        this.targetServer=targetServer;
        this.targetServerUser=targetServerUser;
        this.targetServerPassword=targetServerPassword;
        this.replaceSchedules=replaceSchedules;
        this.targetDomain=domain;
        allSuccessful=true;
    }

    @Override
    protected AdminClientResponse execute() {
        try {
            // A null job list sends nothing and leaves response untouched.
            if (scheduledJobs != null) {
                SupportedCommand command = SupportedCommand.IMPORT_SCHEDULE;
                CommandCenterClient commandClient = new CommandCenterClient();
                commandClient.setURL(targetServer);
                commandClient.setUser(targetServerUser);
                commandClient.setPassword(targetServerPassword);
                commandClient.setCommand(command.getCommand());
                commandClient.setCommandVersion(command.getVersion());
                for (ScheduledJobVO svo : scheduledJobs) {
                    ScheduledJobVO schedule=SchedulerAPI.getDetails(userSession,svo);
                    // A missing queue or calendar record is tolerated: NoDataFoundException leaves
                    // the name as "", and the codec is built with that empty name.
                    String jobQueueName="";
                    try {                       
                        jobQueueName=JobQueueAPI.getQueue(userSession,schedule.getJobQueueId()).getName();
                    } catch(NoDataFoundException nex){};
                    String calendarName="";
                    try {
                        HolidayCalendarVO calVO=SchedulerAPI.getCalendar(userSession,schedule.getCalendarId());                    
                        calendarName=calVO.getName();
                    } catch(NoDataFoundException nex){};
                    
                    ScheduledJobVOCodec codec=new ScheduledJobVOCodec(schedule,jobQueueName,calendarName);
                    ImportScheduleAction action = new ImportScheduleAction();
                    action.setReplaceSchedule(replaceSchedules);
                    action.setScheduledJobCodec(codec);
                    action.setDomainElement(targetDomain);
                    commandClient.setAction(action);
                    // This local Properties named response shadows the action's response field
                    // inside the loop; the setSuccessful call after the loop refers to the field
                    // again.
                    Properties response = commandClient.sendAction();
                    if (response.getProperty("status").equals("0")) {
                        if (response.getProperty("severityLevel").equals("I")) {
                            successfulCount++;
                        } else {
                            String msg=response.getProperty("message");
                            msg=MessageFormat.format(getBundleString("warn.promoteWarning"), schedule.getName(),msg);
                            UIUtilities.addWarn(msg);
                            LOGGER.warn(msg);
                        }
                    } else {
                        String msg=response.getProperty("message");
                        msg=MessageFormat.format(getBundleString("error.promoteFailed"), schedule.getName(),msg);
                        UIUtilities.addError(msg);
                        LOGGER.error(msg);                        
                        allSuccessful=false;
                    }
                }               
                // Example: three jobs answered with severity "I", a warning and a non-zero status
                // give successfulCount 1. That produces the multiple-job message with 1 and 3, and
                // an unsuccessful response. With a single job, the message uses the name from the
                // list entry, not from the loaded details.
                if (successfulCount > 0) {   
                    if (scheduledJobs.size()==1) {
                        UIUtilities.addInfo(MessageFormat.format(getBundleString("info.promoteSuccessSingle"), scheduledJobs.get(0).getName()));
                    } else {
                        UIUtilities.addInfo(MessageFormat.format(getBundleString("info.promoteSuccessMultiple"), successfulCount,scheduledJobs.size()));
                    } 
                }
                response.setSuccessful(allSuccessful);
            }            
        } catch (Throwable th) {
            // Any exception stops the loop: later jobs are not sent, no summary message is added
            // and the response is marked unsuccessful.
            LOGGER.error(th.getMessage(),th);
            UIUtilities.addError(th);
            response.setSuccessful(false);
        }
        return response;
    }
}
