/*
 * Exposes administrative commands as SOAP operations. Each command method builds a fresh
 * command-center action, copies its arguments into it, and converts some text arguments into
 * booleans, numbers or enum values first. It then calls validate and execute on the action. Around
 * that call it builds an ordered list of NameValuePair parameters, with passwords and keys
 * replaced through maskSecret, and hands the list to logCommandSuccess or logCommandFailure for
 * the admin log. Export methods return bytes read from the action's response properties, while the
 * others return the string execute produced; completion and error texts come from getBundleString.
 */
package com.evtenia.ga.ws.soap.gacmd;

import com.evtenia.commons.Base64;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.net.NameValuePair;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ActivateEncryptedFolderAction;
import com.evtenia.dpa.commandcenter.action.AddContactAction;
import com.evtenia.dpa.commandcenter.action.AddSSHKeyAction;
import com.evtenia.dpa.commandcenter.action.AddVirtualFileAction;
import com.evtenia.dpa.commandcenter.action.AddVirtualFolderAction;
import com.evtenia.dpa.commandcenter.action.AddWebUserAction;
import com.evtenia.dpa.commandcenter.action.AddWebUserIPAction;
import com.evtenia.dpa.commandcenter.action.AddWebUserToGroupAction;
import com.evtenia.dpa.commandcenter.action.DeactivateEncryptedFolderAction;
import com.evtenia.dpa.commandcenter.action.DeleteAdminUserAction;
import com.evtenia.dpa.commandcenter.action.DeleteCloudConnectorAction;
import com.evtenia.dpa.commandcenter.action.DeleteContactAction;
import com.evtenia.dpa.commandcenter.action.DeleteMonitorAction;
import com.evtenia.dpa.commandcenter.action.DeleteProjectAction;
import com.evtenia.dpa.commandcenter.action.DeleteResourceAction;
import com.evtenia.dpa.commandcenter.action.DeleteScheduleAction;
import com.evtenia.dpa.commandcenter.action.DeleteSecureFormAction;
import com.evtenia.dpa.commandcenter.action.DeleteTriggerAction;
import com.evtenia.dpa.commandcenter.action.DeleteWebGroupAction;
import com.evtenia.dpa.commandcenter.action.DeleteWebUserAction;
import com.evtenia.dpa.commandcenter.action.ExportAdminUserAction;
import com.evtenia.dpa.commandcenter.action.ExportCertificateAction;
import com.evtenia.dpa.commandcenter.action.ExportCloudConnectorAction;
import com.evtenia.dpa.commandcenter.action.ExportMonitorAction;
import com.evtenia.dpa.commandcenter.action.ExportPGPKeyAction;
import com.evtenia.dpa.commandcenter.action.ExportProjectAction;
import com.evtenia.dpa.commandcenter.action.ExportResourceAction;
import com.evtenia.dpa.commandcenter.action.ExportSSHKeyAction;
import com.evtenia.dpa.commandcenter.action.ExportScheduleAction;
import com.evtenia.dpa.commandcenter.action.ExportSecureFormAction;
import com.evtenia.dpa.commandcenter.action.ExportTriggerAction;
import com.evtenia.dpa.commandcenter.action.ExportWebGroupAction;
import com.evtenia.dpa.commandcenter.action.ExportWebUserAction;
import com.evtenia.dpa.commandcenter.action.ExternalActionInterface;
import com.evtenia.dpa.commandcenter.action.ImportAdminUserFileAction;
import com.evtenia.dpa.commandcenter.action.ImportCertificateAction;
import com.evtenia.dpa.commandcenter.action.ImportCloudConnectorFileAction;
import com.evtenia.dpa.commandcenter.action.ImportMonitorFileAction;
import com.evtenia.dpa.commandcenter.action.ImportPGPKeyAction;
import com.evtenia.dpa.commandcenter.action.ImportProjectFileAction;
import com.evtenia.dpa.commandcenter.action.ImportProjectsFromZipAction;
import com.evtenia.dpa.commandcenter.action.ImportResourceFileAction;
import com.evtenia.dpa.commandcenter.action.ImportSSHKeyAction;
import com.evtenia.dpa.commandcenter.action.ImportScheduleFileAction;
import com.evtenia.dpa.commandcenter.action.ImportSecureFormFileAction;
import com.evtenia.dpa.commandcenter.action.ImportTriggerFileAction;
import com.evtenia.dpa.commandcenter.action.ImportWebGroupFileAction;
import com.evtenia.dpa.commandcenter.action.ImportWebUserFileAction;
import com.evtenia.dpa.commandcenter.action.RemoveSSHKeyAction;
import com.evtenia.dpa.commandcenter.action.RemoveVirtualFileAction;
import com.evtenia.dpa.commandcenter.action.RemoveVirtualFolderAction;
import com.evtenia.dpa.commandcenter.action.RemoveWebUserFromGroupAction;
import com.evtenia.dpa.commandcenter.action.RemoveWebUserIPAction;
import com.evtenia.dpa.commandcenter.action.ResetWebUserPasswordAction;
import com.evtenia.dpa.commandcenter.action.RunProjectAction;
import com.evtenia.dpa.commandcenter.action.RunScheduleAction;
import com.evtenia.dpa.commandcenter.action.UpdateContactAction;
import com.evtenia.dpa.commandcenter.action.UpdateVirtualFileAction;
import com.evtenia.dpa.commandcenter.action.UpdateVirtualFolderAction;
import com.evtenia.dpa.commandcenter.action.UpdateWebUserAction;
import com.evtenia.dpa.commandcenter.action.agent.AddAgentAction;
import com.evtenia.dpa.commandcenter.action.agent.DeleteAgentAction;
import com.evtenia.dpa.commandcenter.action.job.CancelJobAction;
import com.evtenia.dpa.commandcenter.action.job.GetJobLogAction;
import com.evtenia.dpa.commandcenter.action.job.GetJobStatusAction;
import com.evtenia.dpa.commandcenter.action.job.PauseJobAction;
import com.evtenia.dpa.commandcenter.action.job.ResumeJobAction;
import com.evtenia.dpa.commandcenter.action.job.status.JobStatusFormat;
import com.evtenia.dpa.commandcenter.action.promote.PromoteAdminUserAction;
import com.evtenia.dpa.commandcenter.action.promote.PromoteCloudConnectorAction;
import com.evtenia.dpa.commandcenter.action.promote.PromoteMonitorAction;
import com.evtenia.dpa.commandcenter.action.promote.PromoteProjectAction;
import com.evtenia.dpa.commandcenter.action.promote.PromoteResourceAction;
import com.evtenia.dpa.commandcenter.action.promote.PromoteScheduleAction;
import com.evtenia.dpa.commandcenter.action.promote.PromoteSecureFormAction;
import com.evtenia.dpa.commandcenter.action.promote.PromoteTriggerAction;
import com.evtenia.dpa.commandcenter.action.promote.PromoteWebUserAction;
import com.evtenia.dpa.commandcenter.action.promote.PromoteWebUserGroupAction;
import com.evtenia.dpa.commandcenter.codec.LimitedDayCodec;
import com.evtenia.dpa.commandcenter.codec.PermissionCodec;
import com.evtenia.dpa.commandcenter.codec.PermissionListCodec;
import com.evtenia.dpa.commandcenter.codec.RunProjectVariableCodec;
import com.evtenia.dpa.commandcenter.codec.ServicePermissionCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.adminlog.AdminLogAPI;
import com.evtenia.ga.core.adminlog.AdminLogCommandWorker;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ws.soap.gacmd.parameter.FileFolderPermissions;
import com.evtenia.ga.ws.soap.gacmd.parameter.LimitedDays;
import com.evtenia.ga.ws.soap.gacmd.parameter.RunProjectVariable;
import com.evtenia.ga.ws.soap.gacmd.parameter.ServicePermissions;
import com.evtenia.ga.ws.soap.gacmd.parameter.Variable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.jws.WebService;
import javax.xml.ws.soap.MTOM;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MTOM lets the JAX-WS stack carry the byte[] arguments and byte[] results, such as uploaded
 * import files and exported content, as binary attachments instead of inline base64 text in the
 * SOAP body. The endpointInterface attribute names the delegate interface that defines the
 * published operations, so the contract comes from that interface and this class supplies their
 * bodies.
 */
@MTOM
@WebService(endpointInterface = "com.evtenia.ga.ws.soap.GoAnywhereCommandDelegate")
public class GoAnywhereCommand {
    /**
     * Receives the info.actionComplete line after a successful command and the DAOException
     * details when an admin-log write fails. The audit records themselves do not go through this
     * logger; they are written by AdminLogAPI in the two logCommand helpers at the end of the
     * class.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(GoAnywhereCommand.class);

    /**
     * Cancels the job with the given numeric id and returns the text that execute produces. The
     * same sequence appears in the command methods below: convert and set the inputs, build the
     * audit list, run validate and then execute inside one try, write a failure or success audit
     * record, then format the completion message for the calling user and write it to LOGGER.
     */
    public String cancelJob(String jobId, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        CancelJobAction action = new CancelJobAction();
        // When StringUtilities.isEmpty reports jobId empty, no id is set and no error is raised
        // here, so deciding whether a missing id is acceptable is left to action.validate, which
        // runs later inside the try and so gets a failure audit record if it rejects the request.
        if (!StringUtilities.isEmpty(jobId)) {
            try {
                // Long.parseLong accepts only a signed decimal that fits in a long and does not
                // trim: "42" sets 42L, while "4x", " 42" or "9223372036854775808" throw
                // NumberFormatException and reach the catch below.
                action.setJobIdElement(Long.parseLong(jobId));
            } catch (NumberFormatException e) {
                // The parse failure is rethrown as CommandValidationException, whose text is the
                // error.invalidNumeric pattern with "JobId" as its single argument. This throw
                // happens before the try around validate and execute, so a malformed id leaves no
                // admin-log record at all.
                String msg2 = MessageFormat.format(getBundleString("error.invalidNumeric"), new Object[]{"JobId"});
                throw new CommandValidationException(msg2);
            }
        }
        // The audit list records the jobId string exactly as received, not the parsed long. A null
        // id still produces a pair here, but its null value is filtered out by the logCommand
        // helpers, so the record then carries no parameters.
        List nv = new ArrayList();
        nv.add(new NameValuePair("jobId", jobId));
        String response = null;
        try {
            // validate runs before execute, so a request the action rejects never reaches execute.
            // Keeping both calls in one try means a validation error and an execution error
            // produce the same GACMD_FAIL record with the same parameters.
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            // The caught Throwable is rethrown unchanged, which the throws Throwable clause
            // allows, so the SOAP layer sees the action's own exception. The failure record is
            // written first because the method leaves here and nothing after this point runs.
            throw th;
        }
        // Reached only when both validate and execute returned normally, so a success record never
        // appears for a command that threw.
        logCommandSuccess(action, session, nv);
        // MessageFormat fills the info.actionComplete pattern with the caller's user name as
        // argument 0 and the command string of SupportedCommand.CANCEL_JOB as argument 1; the
        // pattern text itself is looked up through getBundleString in the system log locale.
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.CANCEL_JOB.getCommand()});
        LOGGER.info(msg);
        // Whatever execute returned, including null, is passed back to the SOAP caller unchanged;
        // nothing in this method inspects or rewrites it.
        return response;
    }

    /**
     * Pauses the job with the given numeric id. It follows the cancelJob sequence step for step
     * and differs only in the PauseJobAction it drives and the PAUSE_JOB command string used in
     * the completion message.
     */
    public String pauseJob(String jobId, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        PauseJobAction action = new PauseJobAction();
        if (!StringUtilities.isEmpty(jobId)) {
            try {
                // A non-numeric, padded or out-of-range id stops here with the "JobId" validation
                // message, for example "7a" or "12 "; an empty or null id skips parsing and leaves
                // the decision to the action's validate.
                action.setJobIdElement(Long.parseLong(jobId));
            } catch (NumberFormatException e) {
                String msg2 = MessageFormat.format(getBundleString("error.invalidNumeric"), new Object[]{"JobId"});
                throw new CommandValidationException(msg2);
            }
        }
        // Only the jobId is audited, under the key "jobId", with the text exactly as the client
        // sent it, so the record shows "0012" rather than the parsed value 12.
        List nv = new ArrayList();
        nv.add(new NameValuePair("jobId", jobId));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.PAUSE_JOB.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Resumes a paused job by numeric id, following the cancelJob sequence with ResumeJobAction
     * and the RESUME_JOB command string in the completion message.
     */
    public String resumeJob(String jobId, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ResumeJobAction action = new ResumeJobAction();
        if (!StringUtilities.isEmpty(jobId)) {
            try {
                // Parsing happens before the audit list exists, so a malformed id is reported to
                // the caller only through CommandValidationException and leaves no admin-log
                // entry, just like in cancelJob and pauseJob.
                action.setJobIdElement(Long.parseLong(jobId));
            } catch (NumberFormatException e) {
                String msg2 = MessageFormat.format(getBundleString("error.invalidNumeric"), new Object[]{"JobId"});
                throw new CommandValidationException(msg2);
            }
        }
        List nv = new ArrayList();
        nv.add(new NameValuePair("jobId", jobId));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        // Reached only after both validate and execute returned normally; the GACMD_SUCCEED record
        // carries the jobId pair when it was non-null and no parameters when it was null.
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.RESUME_JOB.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Deletes a monitor identified by its name together with its type. Both strings go to the
     * action exactly as given, with no conversion or emptiness check here, so any rule about
     * missing or unknown values belongs to DeleteMonitorAction.validate, which runs inside the try
     * and therefore gets a failure audit record.
     */
    public String deleteMonitor(String monitorName, String monitorType, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        DeleteMonitorAction action = new DeleteMonitorAction();
        action.setMonitorNameElement(monitorName);
        action.setMonitorTypeElement(monitorType);
        List nv = new ArrayList();
        // The audit keeps the two identifying values in the order name, then type; a null entry is
        // removed later by the audit helpers, so the record shows only the values the caller
        // actually supplied.
        nv.add(new NameValuePair("monitorName", monitorName));
        nv.add(new NameValuePair("monitorType", monitorType));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.DELETE_MONITOR.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Deletes a resource identified by type and name, passing both strings unchanged to
     * DeleteResourceAction and auditing them as resourceType and resourceName in that order, which
     * matches the argument order of this method.
     */
    public String deleteResource(String resourceType, String resourceName, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        DeleteResourceAction action = new DeleteResourceAction();
        action.setResourceTypeElement(resourceType);
        action.setResourceNameElement(resourceName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("resourceType", resourceType));
        nv.add(new NameValuePair("resourceName", resourceName));
        String response = null;
        try {
            // Any Throwable from validate or execute, runtime errors included and not only the
            // command-center exceptions, triggers the failure audit before it is rethrown to the
            // caller.
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.DELETE_RESOURCE.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Deletes the schedule with the given name; the name is the only input, is forwarded without
     * conversion, and is the only audited parameter.
     */
    public String deleteSchedule(String scheduleName, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        DeleteScheduleAction action = new DeleteScheduleAction();
        action.setScheduleNameElement(scheduleName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("scheduleName", scheduleName));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.DELETE_SCHEDULE.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Deletes a trigger, which this method identifies by its name together with an event type.
     * Both values are forwarded unconverted and audited as triggerName and eventType, so two
     * triggers with the same name but different event types are distinguished in the record.
     */
    public String deleteTrigger(String triggerName, String eventType, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        DeleteTriggerAction action = new DeleteTriggerAction();
        action.setTriggerNameElement(triggerName);
        action.setEventTypeElement(eventType);
        List nv = new ArrayList();
        nv.add(new NameValuePair("triggerName", triggerName));
        nv.add(new NameValuePair("eventType", eventType));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.DELETE_TRIGGER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Exports a monitor definition, identified by name and type, and returns it as bytes. Unlike
     * the commands that return execute's string, the result is read afterwards from the action's
     * response properties under the key "monitor", once the success record has been written.
     */
    public byte[] exportMonitor(String monitorName, String monitorType, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ExportMonitorAction action = new ExportMonitorAction();
        action.setMonitorNameElement(monitorName);
        action.setMonitorTypeElement(monitorType);
        List nv = new ArrayList();
        nv.add(new NameValuePair("monitorName", monitorName));
        nv.add(new NameValuePair("monitorType", monitorType));
        try {
            action.validate(principal, session);
            // The return value of execute is discarded here; for exports the content travels
            // through getResponseProperties instead, so execute must have populated that map
            // before returning.
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        // String.getBytes() without a charset argument encodes with the platform default charset,
        // so the bytes a client receives for non-ASCII content depend on the server's default
        // encoding.
        byte[] result = action.getResponseProperties().get("monitor").getBytes();
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.EXPORT_MONITOR.getCommand()});
        LOGGER.info(msg);
        return result;
    }

    /**
     * Exports one resource, chosen by type and name, as bytes taken from the "resource" response
     * property after a successful execute; the inputs are forwarded unconverted.
     */
    public byte[] exportResource(String resourceType, String resourceName, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ExportResourceAction action = new ExportResourceAction();
        action.setResourceNameElement(resourceName);
        action.setResourceTypeElement(resourceType);
        List nv = new ArrayList();
        nv.add(new NameValuePair("resourceType", resourceType));
        nv.add(new NameValuePair("resourceName", resourceName));
        try {
            action.validate(principal, session);
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        // The lookup key "resource" has to match the name under which ExportResourceAction stores
        // its output; returning bytes lets the MTOM endpoint send the export as a binary
        // attachment.
        byte[] result = action.getResponseProperties().get("resource").getBytes();
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.EXPORT_RESOURCE.getCommand()});
        LOGGER.info(msg);
        return result;
    }

    /**
     * Exports a schedule by name; the content comes from the "schedule" response property and is
     * encoded with the platform default charset before being returned.
     */
    public byte[] exportSchedule(String scheduleName, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ExportScheduleAction action = new ExportScheduleAction();
        action.setScheduleNameElement(scheduleName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("scheduleName", scheduleName));
        try {
            action.validate(principal, session);
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        // The response property is read only after the success record is written, so the audit
        // entry reflects that validate and execute completed, independently of what the property
        // contains.
        byte[] result = action.getResponseProperties().get("schedule").getBytes();
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.EXPORT_SCHEDULE.getCommand()});
        LOGGER.info(msg);
        return result;
    }

    /**
     * Exports a trigger identified by name and event type, returning the "trigger" response
     * property as bytes; the audit records the name first and the event type second.
     */
    public byte[] exportTrigger(String triggerName, String eventType, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ExportTriggerAction action = new ExportTriggerAction();
        action.setEventTypeElement(eventType);
        action.setTriggerNameElement(triggerName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("triggerName", triggerName));
        nv.add(new NameValuePair("eventType", eventType));
        try {
            action.validate(principal, session);
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        byte[] result = action.getResponseProperties().get("trigger").getBytes();
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.EXPORT_TRIGGER.getCommand()});
        LOGGER.info(msg);
        return result;
    }

    /**
     * Fetches a job's log as bytes. The job id is parsed exactly as in cancelJob, with the same
     * "JobId" error text, and the log text is read from the "jobLog" response property once
     * execute has succeeded.
     */
    public byte[] getJobLog(String jobId, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        GetJobLogAction action = new GetJobLogAction();
        if (!StringUtilities.isEmpty(jobId)) {
            try {
                action.setJobIdElement(Long.parseLong(jobId));
            } catch (NumberFormatException e) {
                String msg2 = MessageFormat.format(getBundleString("error.invalidNumeric"), new Object[]{"JobId"});
                throw new CommandValidationException(msg2);
            }
        }
        List nv = new ArrayList();
        nv.add(new NameValuePair("jobId", jobId));
        try {
            action.validate(principal, session);
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        // The log arrives as one String and is converted with the platform default charset, so any
        // non-ASCII characters in the log are encoded according to the server's default encoding.
        byte[] result = action.getResponseProperties().get("jobLog").getBytes();
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.GET_JOB_LOG.getCommand()});
        LOGGER.info(msg);
        return result;
    }

    /**
     * Returns a job's status rendered as text, JSON or XML. The resolved format is both handed to
     * the action and used afterwards to pick which response property to return, so adding a format
     * means handling it in both places.
     */
    public String getJobStatus(String jobId, String jobStatusFormat, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        GetJobStatusAction action = new GetJobStatusAction();
        if (!StringUtilities.isEmpty(jobId)) {
            try {
                action.setJobIdElement(Long.parseLong(jobId));
            } catch (NumberFormatException e) {
                // The argument name in this message is lower-case "jobId", so the validation text
                // here differs from the "JobId" text produced by the other job commands.
                String msg2 = MessageFormat.format(getBundleString("error.invalidNumeric"), new Object[]{"jobId"});
                throw new CommandValidationException(msg2);
            }
        }
        // XML is the default whenever jobStatusFormat is null or empty; JobStatusFormat.parse is
        // consulted only for a non-empty value.
        JobStatusFormat format = JobStatusFormat.XML;
        if (StringUtilities.isNotEmpty(jobStatusFormat)) {
            try {
                // An IllegalArgumentException from JobStatusFormat.parse is converted into the
                // error.invalidResponseFormat message naming jobStatusFormat. Like the id check,
                // this happens before the try, so an unknown format leaves no audit record.
                format = JobStatusFormat.parse(jobStatusFormat);
            } catch (IllegalArgumentException e2) {
                String msg3 = MessageFormat.format(getBundleString("error.invalidResponseFormat"), new Object[]{"jobStatusFormat"});
                throw new CommandValidationException(msg3);
            }
        }
        // The format is always set, the default included, so the action always receives a concrete
        // format value rather than an unset one.
        action.setJobStatusFormat(format);
        List nv = new ArrayList();
        nv.add(new NameValuePair("jobId", jobId));
        // The audited format is the resolved enum's toString, not the raw input, and the test is
        // for null only. An empty string therefore records the default, so "" is audited as
        // XML.toString(), while a null format adds no pair at all.
        if (jobStatusFormat != null) {
            nv.add(new NameValuePair("jobStatusFormat", format.toString()));
        }
        try {
            action.validate(principal, session);
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        // getResponseProperties is held as a raw Map here, which is why each lookup below needs a
        // cast to String.
        Map out = action.getResponseProperties();
        // The empty starting value is always overwritten, because the three branches below cover
        // every format value, the last one acting as the catch-all.
        String result = "";
        // Selects the property matching the resolved format: TEXT reads jobStatusMessage, JSON
        // reads jobStatusJSON, and XML or any other value reads jobStatusXML. For example, if
        // parse returned JSON, the jobStatusJSON text is returned.
        if (JobStatusFormat.TEXT.equals(format)) {
            result = (String) out.get("jobStatusMessage");
        } else if (JobStatusFormat.JSON.equals(format)) {
            result = (String) out.get("jobStatusJSON");
        } else {
            result = (String) out.get("jobStatusXML");
        }
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.GET_JOB_STATUS.getCommand()});
        LOGGER.info(msg);
        return result;
    }

    /**
     * Imports a monitor from an uploaded file into a domain, optionally updating a monitor that
     * already exists. The update flag is the only argument converted here; the file bytes and the
     * domain pass straight to the action.
     */
    public String importMonitor(byte[] file, String updateExistingMonitor, String domain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ImportMonitorFileAction action = new ImportMonitorFileAction();
        action.setDomainElement(domain);
        // When the flag is empty the setter is not called at all, so the action keeps whatever
        // default it has instead of being forced to false.
        if (!StringUtilities.isEmpty(updateExistingMonitor)) {
            try {
                // The flag is lower-cased before StringUtilities.parseBoolean, so "TRUE" and
                // "true" reach it as the same string. A value that parseBoolean rejects with
                // IllegalArgumentException becomes the error.invalidBoolean message naming
                // updateExistingMonitor, thrown before any audit record is written.
                action.setUpdateExistingMonitor(StringUtilities.parseBoolean(updateExistingMonitor.toLowerCase()));
            } catch (IllegalArgumentException e) {
                String msg2 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"updateExistingMonitor"});
                throw new CommandValidationException(msg2);
            }
        }
        action.setFile(file);
        // The file contents are not audited; only the flag text as sent and the domain are
        // recorded, and either is dropped when null.
        List nv = new ArrayList();
        nv.add(new NameValuePair("updateExistingMonitor", updateExistingMonitor));
        nv.add(new NameValuePair("domain", domain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.IMPORT_MONITOR.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Imports one project file into a target folder of a domain, optionally on a given agent or
     * agent group. Three optional text flags, createTargetFolder, ignoreCompileErrors and
     * replaceProject, are parsed to booleans in that order, so when several are malformed the
     * first one in that order is the one reported.
     */
    public String importProject(byte[] file, String targetFolder, String replaceProject, String createTargetFolder, String ignoreCompileErrors, String domain, String agent, String agentGroup, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ImportProjectFileAction action = new ImportProjectFileAction();
        action.setFile(file);
        action.setTargetFolder(targetFolder);
        // Each flag is applied only when non-empty; an omitted flag leaves the action's default in
        // place rather than forcing false.
        if (!StringUtilities.isEmpty(createTargetFolder)) {
            try {
                action.setCreateTargetFolder(StringUtilities.parseBoolean(createTargetFolder.toLowerCase()));
            } catch (IllegalArgumentException e) {
                String msg2 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"createTargetFolder"});
                throw new CommandValidationException(msg2);
            }
        }
        if (!StringUtilities.isEmpty(ignoreCompileErrors)) {
            try {
                action.setIgnoreCompileErrors(StringUtilities.parseBoolean(ignoreCompileErrors.toLowerCase()));
            } catch (IllegalArgumentException e2) {
                String msg3 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"ignoreCompileErrors"});
                throw new CommandValidationException(msg3);
            }
        }
        if (!StringUtilities.isEmpty(replaceProject)) {
            try {
                action.setReplaceProject(StringUtilities.parseBoolean(replaceProject.toLowerCase()));
            } catch (IllegalArgumentException e3) {
                String msg4 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"replaceProject"});
                throw new CommandValidationException(msg4);
            }
        }
        // Domain, agent and agent group are forwarded as plain strings, nulls included, after the
        // flags have been parsed; resolving them is left to ImportProjectFileAction.validate.
        action.setDomainElement(domain);
        action.setAgentElement(agent);
        action.setAgentGroupElement(agentGroup);
        // The audit list keeps the flags in their original string form, so a request with
        // replaceProject "TRUE" is recorded as "TRUE", not as the parsed boolean; the uploaded
        // file itself is not audited.
        List nv = new ArrayList();
        nv.add(new NameValuePair("targetFolder", targetFolder));
        nv.add(new NameValuePair("replaceProject", replaceProject));
        nv.add(new NameValuePair("createTargetFolder", createTargetFolder));
        nv.add(new NameValuePair("ignoreCompileErrors", ignoreCompileErrors));
        nv.add(new NameValuePair("domain", domain));
        nv.add(new NameValuePair("agent", agent));
        nv.add(new NameValuePair("agentGroup", agentGroup));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable t) {
            // The caught variable is named t here, but the handling is the same as elsewhere:
            // write the failure record, then rethrow the same Throwable.
            logCommandFailure(action, session, nv);
            throw t;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.IMPORT_PROJECT.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Imports all projects contained in a zip upload. Besides the importProject flags it accepts
     * maintainDirectoryStructure, overwriteFolderDescription and
     * overwriteDuplicateFolderVariables. The six flags are parsed in the order the if-blocks
     * appear, so with several malformed flags the first one in that order is reported, before any
     * action call or audit.
     */
    public String importProjectsFromZip(byte[] file, String targetFolder, String replaceProjects, String createTargetFolder, String ignoreCompileErrors, String domain, String maintainDirectoryStructure, String overwriteFolderDescription, String overwriteDuplicateFolderVariables, String agent, String agentGroup, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ImportProjectsFromZipAction action = new ImportProjectsFromZipAction();
        action.setFile(file);
        action.setTargetFolder(targetFolder);
        if (!StringUtilities.isEmpty(createTargetFolder)) {
            try {
                action.setCreateTargetFolder(StringUtilities.parseBoolean(createTargetFolder.toLowerCase()));
            } catch (IllegalArgumentException e) {
                String msg2 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"createTargetFolder"});
                throw new CommandValidationException(msg2);
            }
        }
        if (!StringUtilities.isEmpty(ignoreCompileErrors)) {
            try {
                action.setIgnoreCompileErrors(StringUtilities.parseBoolean(ignoreCompileErrors.toLowerCase()));
            } catch (IllegalArgumentException e2) {
                String msg3 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"ignoreCompileErrors"});
                throw new CommandValidationException(msg3);
            }
        }
        if (!StringUtilities.isEmpty(replaceProjects)) {
            try {
                // The plural replaceProjects argument drives the singular setReplaceProject, its
                // error message names "replaceProject", and the audit records it under
                // "replaceProjects".
                action.setReplaceProject(StringUtilities.parseBoolean(replaceProjects.toLowerCase()));
            } catch (IllegalArgumentException e3) {
                String msg4 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"replaceProject"});
                throw new CommandValidationException(msg4);
            }
        }
        if (!StringUtilities.isEmpty(maintainDirectoryStructure)) {
            try {
                // maintainDirectoryStructure maps to setKeepStructure, and the two overwrite flags
                // below map to setOverWriteDescription and setOverWriteVariables, so the setter
                // names do not match the argument names.
                action.setKeepStructure(StringUtilities.parseBoolean(maintainDirectoryStructure.toLowerCase()));
            } catch (IllegalArgumentException e4) {
                String msg5 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"maintainDirectoryStructure"});
                throw new CommandValidationException(msg5);
            }
        }
        if (!StringUtilities.isEmpty(overwriteFolderDescription)) {
            try {
                action.setOverWriteDescription(StringUtilities.parseBoolean(overwriteFolderDescription.toLowerCase()));
            } catch (IllegalArgumentException e5) {
                String msg6 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"overwriteFolderDescription"});
                throw new CommandValidationException(msg6);
            }
        }
        if (!StringUtilities.isEmpty(overwriteDuplicateFolderVariables)) {
            try {
                action.setOverWriteVariables(StringUtilities.parseBoolean(overwriteDuplicateFolderVariables.toLowerCase()));
            } catch (IllegalArgumentException e6) {
                String msg7 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"overwriteDuplicateFolderVariables"});
                throw new CommandValidationException(msg7);
            }
        }
        action.setDomainElement(domain);
        action.setAgentElement(agent);
        action.setAgentGroupElement(agentGroup);
        // Ten parameters are audited in a fixed order and null ones are dropped later, so a
        // request that supplies only targetFolder produces a record holding that single pair.
        List nv = new ArrayList();
        nv.add(new NameValuePair("targetFolder", targetFolder));
        nv.add(new NameValuePair("replaceProjects", replaceProjects));
        nv.add(new NameValuePair("createTargetFolder", createTargetFolder));
        nv.add(new NameValuePair("ignoreCompileErrors", ignoreCompileErrors));
        nv.add(new NameValuePair("domain", domain));
        nv.add(new NameValuePair("maintainDirectoryStructure", maintainDirectoryStructure));
        nv.add(new NameValuePair("overwriteFolderDescription", overwriteFolderDescription));
        nv.add(new NameValuePair("overwriteDuplicateFolderVariables", overwriteDuplicateFolderVariables));
        nv.add(new NameValuePair("agent", agent));
        nv.add(new NameValuePair("agentGroup", agentGroup));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.IMPORT_PROJECTS_FROM_ZIP.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Imports a resource file into a domain. The replace flag is handed to the action as raw text
     * through setReplaceResourceElement, whereas importSchedule parses its flag here, so any
     * boolean interpretation for resources happens inside the action.
     */
    public String importResource(byte[] file, String replaceResource, String domain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ImportResourceFileAction action = new ImportResourceFileAction();
        action.setDomainElement(domain);
        action.setFile(file);
        action.setReplaceResourceElement(replaceResource);
        List nv = new ArrayList();
        nv.add(new NameValuePair("replaceResource", replaceResource));
        nv.add(new NameValuePair("domain", domain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.IMPORT_RESOURCE.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Imports a schedule file into a domain; replaceSchedule is parsed to a boolean here when
     * supplied and otherwise left at the action's default.
     */
    public String importSchedule(byte[] file, String replaceSchedule, String domain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ImportScheduleFileAction action = new ImportScheduleFileAction();
        action.setDomainElement(domain);
        if (!StringUtilities.isEmpty(replaceSchedule)) {
            try {
                // Lower-casing first means mixed-case input reaches parseBoolean in one form; a
                // rejected value raises the error.invalidBoolean message naming replaceSchedule
                // before any audit is written.
                action.setReplaceScheduleElement(StringUtilities.parseBoolean(replaceSchedule.toLowerCase()));
            } catch (IllegalArgumentException e) {
                String msg2 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"replaceSchedule"});
                throw new CommandValidationException(msg2);
            }
        }
        action.setFile(file);
        List nv = new ArrayList();
        nv.add(new NameValuePair("replaceSchedule", replaceSchedule));
        nv.add(new NameValuePair("domain", domain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.IMPORT_SCHEDULE.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Imports a trigger file, parsing replaceTrigger the same way importSchedule parses its flag
     * and auditing the flag text and the domain.
     */
    public String importTrigger(byte[] file, String replaceTrigger, String domain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ImportTriggerFileAction action = new ImportTriggerFileAction();
        action.setDomainElement(domain);
        if (!StringUtilities.isEmpty(replaceTrigger)) {
            try {
                action.setReplaceTriggerElement(StringUtilities.parseBoolean(replaceTrigger.toLowerCase()));
            } catch (IllegalArgumentException e) {
                String msg2 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"replaceTrigger"});
                throw new CommandValidationException(msg2);
            }
        }
        action.setFile(file);
        List nv = new ArrayList();
        nv.add(new NameValuePair("replaceTrigger", replaceTrigger));
        nv.add(new NameValuePair("domain", domain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.IMPORT_TRIGGER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Deletes a project within a domain; both strings are forwarded unchanged and audited as
     * given, with project before domain in the record.
     */
    public String deleteProject(String project, String domain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        DeleteProjectAction action = new DeleteProjectAction();
        action.setDomainElement(domain);
        action.setProjectElement(project);
        List nv = new ArrayList();
        nv.add(new NameValuePair("project", project));
        nv.add(new NameValuePair("domain", domain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.DELETE_PROJECT.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Exports a project from a domain and returns the "project" response property encoded with the
     * platform default charset; only the two identifying strings are audited.
     */
    public byte[] exportProject(String project, String domain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ExportProjectAction action = new ExportProjectAction();
        action.setProjectElement(project);
        action.setDomainElement(domain);
        List nv = new ArrayList();
        nv.add(new NameValuePair("project", project));
        nv.add(new NameValuePair("domain", domain));
        try {
            action.validate(principal, session);
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        byte[] result = action.getResponseProperties().get("project").getBytes();
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.EXPORT_PROJECT.getCommand()});
        LOGGER.info(msg);
        return result;
    }

    /**
     * Starts a project run and returns execute's response. It sets mode, job name and queue as
     * text, resolves a numeric priority with a default, turns each supplied variable into a
     * RunProjectVariableCodec, and audits every variable under its own name between the fixed
     * fields and the domain.
     */
    public String runProject(String project, String mode, String jobName, String jobQueue, String priority, RunProjectVariable variables, String domain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        RunProjectAction action = new RunProjectAction();
        action.setProjectElement(project);
        action.setModeElement(mode);
        action.setJobNameElement(jobName);
        action.setJobQueueElement(jobQueue);
        // An empty priority falls back to 5. Otherwise the text must be a decimal int: "8" sets 8,
        // while "8.5" or "high" fail with the error.invalidNumeric message naming "Priority".
        if (!StringUtilities.isEmpty(priority)) {
            try {
                action.setPriorityElement(Integer.parseInt(priority));
            } catch (NumberFormatException e) {
                String msg2 = MessageFormat.format(getBundleString("error.invalidNumeric"), new Object[]{"Priority"});
                throw new CommandValidationException(msg2);
            }
        } else {
            action.setPriorityElement(5);
        }
        // The codec loop runs only when there is at least one variable; a null wrapper, a null
        // list and an empty list all skip it without error.
        if (!(variables == null || variables.vars == null || variables.vars.size() <= 0)) {
            for (Variable v : variables.vars) {
                // A new codec is created for every variable, so each name and value pair is added
                // to the action as a separate entry.
                RunProjectVariableCodec vc = new RunProjectVariableCodec();
                // Each variable needs a non-empty name and a non-empty value. The first one
                // missing either aborts the whole call with error.keyvalueparameter.invalidformat,
                // before validate or any audit, and the variables already added to the action are
                // discarded with it.
                if (StringUtilities.isEmpty(v.getVariableName()) || StringUtilities.isEmpty(v.getVariableValue())) {
                    String msg3 = MessageFormat.format(getBundleString("error.keyvalueparameter.invalidformat"), new Object[]{"Variables"});
                    throw new CommandValidationException(msg3);
                }
                vc.setNameElement(v.getVariableName());
                vc.setValueElement(v.getVariableValue());
                action.addVariable(vc);
            }
        }
        action.setDomainElement(domain);
        List nv = new ArrayList();
        nv.add(new NameValuePair("project", project));
        nv.add(new NameValuePair("mode", mode));
        nv.add(new NameValuePair("jobName", jobName));
        nv.add(new NameValuePair("jobQueue", jobQueue));
        nv.add(new NameValuePair("priority", priority));
        // Variables are audited under their own names rather than a shared key, so a variable
        // called "jobName" appears beside the real jobName pair; a null variable value is dropped
        // by the audit filter.
        if (variables != null && variables.vars != null) {
            for (Variable v2 : variables.vars) {
                nv.add(new NameValuePair(v2.getVariableName(), v2.getVariableValue()));
            }
        }
        // domain is appended after the variables, so the record order is the five fixed fields,
        // then each variable in list order, then domain.
        nv.add(new NameValuePair("domain", domain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.RUN_PROJECT.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Runs the named schedule through RunScheduleAction and returns execute's response; the
     * schedule name is forwarded unchanged and is the only audited parameter.
     */
    public String runSchedule(String scheduleName, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        RunScheduleAction action = new RunScheduleAction();
        action.setScheduleNameElement(scheduleName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("scheduleName", scheduleName));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.RUN_SCHEDULE.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Promotes a monitor to another server, using the target server, user and password to reach it
     * and an optional target domain. The password is given to the action in full but enters the
     * audit list only through maskSecret.
     */
    public String promoteMonitor(String targetServer, String targetUser, String targetPassword, String monitorName, String monitorType, String updateExistingMonitor, String targetDomain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        PromoteMonitorAction action = new PromoteMonitorAction();
        action.setTargetServerElement(targetServer);
        action.setTargetUserElement(targetUser);
        action.setTargetPasswordElement(targetPassword);
        action.setMonitorNameElement(monitorName);
        action.setMonitorTypeElement(monitorType);
        // updateExistingMonitor is forwarded as text here, whereas importMonitor parses the same
        // flag to a boolean itself, so interpreting it is left to PromoteMonitorAction.
        action.setUpdateExistingMonitorElement(updateExistingMonitor);
        action.setTargetDomainElement(targetDomain);
        List nv = new ArrayList();
        nv.add(new NameValuePair("targetServer", targetServer));
        nv.add(new NameValuePair("targetUser", targetUser));
        // maskSecret keeps a null password null, so it drops out of the record, and replaces any
        // other value with the fixed mask, so the record shows that a password was sent without
        // showing its text.
        nv.add(new NameValuePair("targetPassword", maskSecret(targetPassword)));
        nv.add(new NameValuePair("monitorName", monitorName));
        nv.add(new NameValuePair("monitorType", monitorType));
        nv.add(new NameValuePair("updateExistingMonitor", updateExistingMonitor));
        nv.add(new NameValuePair("targetDomain", targetDomain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.PROMOTE_MONITOR.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Promotes a project from a source folder and domain to a target folder and domain on another
     * server. All ten inputs are forwarded as strings, with replaceProject and createTargetFolder
     * left for the action to interpret rather than parsed as in importProject.
     */
    public String promoteProject(String targetServer, String targetUser, String targetPassword, String projectName, String projectFolder, String targetFolder, String replaceProject, String createTargetFolder, String domain, String targetDomain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        PromoteProjectAction action = new PromoteProjectAction();
        action.setTargetServerElement(targetServer);
        action.setTargetUserElement(targetUser);
        action.setTargetPasswordElement(targetPassword);
        action.setProjectNameElement(projectName);
        action.setProjectFolderElement(projectFolder);
        action.setTargetFolderElement(targetFolder);
        action.setDomainElement(domain);
        action.setTargetDomainElement(targetDomain);
        action.setReplaceProjectElement(replaceProject);
        action.setCreateTargetFolderElement(createTargetFolder);
        List nv = new ArrayList();
        nv.add(new NameValuePair("targetServer", targetServer));
        nv.add(new NameValuePair("targetUser", targetUser));
        // The audit order follows the argument list rather than the setter calls above, and the
        // target password appears only as the fixed mask.
        nv.add(new NameValuePair("targetPassword", maskSecret(targetPassword)));
        nv.add(new NameValuePair("projectName", projectName));
        nv.add(new NameValuePair("projectFolder", projectFolder));
        nv.add(new NameValuePair("targetFolder", targetFolder));
        nv.add(new NameValuePair("replaceProject", replaceProject));
        nv.add(new NameValuePair("createTargetFolder", createTargetFolder));
        nv.add(new NameValuePair("domain", domain));
        nv.add(new NameValuePair("targetDomain", targetDomain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.PROMOTE_PROJECT.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Promotes a resource, identified by name and type, to a target server and domain;
     * replaceResource is forwarded as text and the target password is masked in the audit.
     */
    public String promoteResource(String targetServer, String targetUser, String targetPassword, String resourceName, String resourceType, String replaceResource, String targetDomain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        PromoteResourceAction action = new PromoteResourceAction();
        action.setTargetServerElement(targetServer);
        action.setTargetUserElement(targetUser);
        action.setTargetPasswordElement(targetPassword);
        action.setResourceNameElement(resourceName);
        action.setResourceTypeElement(resourceType);
        action.setReplaceResourceElement(replaceResource);
        action.setTargetDomainElement(targetDomain);
        List nv = new ArrayList();
        nv.add(new NameValuePair("targetServer", targetServer));
        nv.add(new NameValuePair("targetUser", targetUser));
        nv.add(new NameValuePair("targetPassword", maskSecret(targetPassword)));
        nv.add(new NameValuePair("resourceName", resourceName));
        nv.add(new NameValuePair("resourceType", resourceType));
        nv.add(new NameValuePair("replaceResource", replaceResource));
        nv.add(new NameValuePair("targetDomain", targetDomain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.PROMOTE_RESOURCE.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Promotes a schedule to another server and domain using the target credentials;
     * replaceSchedule is forwarded as text here, while importSchedule parses it.
     */
    public String promoteSchedule(String targetServer, String targetUser, String targetPassword, String scheduleName, String replaceSchedule, String targetDomain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        PromoteScheduleAction action = new PromoteScheduleAction();
        action.setTargetServerElement(targetServer);
        action.setTargetUserElement(targetUser);
        action.setTargetPasswordElement(targetPassword);
        action.setScheduleNameElement(scheduleName);
        action.setReplaceScheduleElement(replaceSchedule);
        action.setTargetDomainElement(targetDomain);
        List nv = new ArrayList();
        nv.add(new NameValuePair("targetServer", targetServer));
        nv.add(new NameValuePair("targetUser", targetUser));
        nv.add(new NameValuePair("targetPassword", maskSecret(targetPassword)));
        nv.add(new NameValuePair("scheduleName", scheduleName));
        nv.add(new NameValuePair("replaceSchedule", replaceSchedule));
        nv.add(new NameValuePair("targetDomain", targetDomain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.PROMOTE_SCHEDULE.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Promotes a trigger identified by name and event type to another server and domain.
     * triggerName comes first in this signature, ahead of the target server details, and the audit
     * list below starts with it too.
     */
    public String promoteTrigger(String triggerName, String targetServer, String targetUser, String targetPassword, String eventType, String replaceTrigger, String targetDomain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        PromoteTriggerAction action = new PromoteTriggerAction();
        action.setTargetServerElement(targetServer);
        action.setTargetUserElement(targetUser);
        action.setTargetPasswordElement(targetPassword);
        action.setTriggerNameElement(triggerName);
        action.setEventTypeElement(eventType);
        action.setReplaceTriggerElement(replaceTrigger);
        action.setTargetDomainElement(targetDomain);
        List nv = new ArrayList();
        nv.add(new NameValuePair("triggerName", triggerName));
        nv.add(new NameValuePair("targetServer", targetServer));
        nv.add(new NameValuePair("targetPassword", maskSecret(targetPassword)));
        nv.add(new NameValuePair("eventType", eventType));
        nv.add(new NameValuePair("replaceTrigger", replaceTrigger));
        nv.add(new NameValuePair("targetDomain", targetDomain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.PROMOTE_TRIGGER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Adds an SSH key for a user into a key vault and domain, optionally from an uploaded key
     * file. In this signature the principal, session and user sit before keyVault and domain, so
     * callers must pass arguments in that order.
     */
    public String addSSHKey(String keyName, String keyType, String userName, String keyPassword, String storeKeyPassword, byte[] inputFile, DefaultPrincipal principal, UserSession session, UserVO user, String keyVault, String domain) throws Throwable {
        AddSSHKeyAction action = new AddSSHKeyAction();
        action.setKeyNameElement(keyName);
        action.setKeyTypeElement(keyType);
        action.setUserNameElement(userName);
        action.setKeyPasswordElement(keyPassword);
        // An empty storeKeyPassword leaves the action's default untouched; a non-empty value is
        // converted with StringUtilities.parseBoolean as given, without lower-casing.
        if (!StringUtilities.isEmpty(storeKeyPassword)) {
            action.setStoreKeyPasswordElement(StringUtilities.parseBoolean(storeKeyPassword));
        }
        action.setKeyVaultElement(keyVault);
        action.setDomainElement(domain);
        // The key file is optional: a null array is not passed to the action, so setInputFile is
        // called only when the caller sent file content.
        if (inputFile != null) {
            action.setInputFile(inputFile);
        }
        List nv = new ArrayList();
        nv.add(new NameValuePair("keyName", keyName));
        nv.add(new NameValuePair("keyType", keyType));
        nv.add(new NameValuePair("userName", userName));
        // keyPassword is replaced by the fixed mask before auditing, while storeKeyPassword is
        // recorded as the raw flag text.
        nv.add(new NameValuePair("keyPassword", maskSecret(keyPassword)));
        nv.add(new NameValuePair("storeKeyPassword", storeKeyPassword));
        nv.add(new NameValuePair("keyVault", keyVault));
        nv.add(new NameValuePair("domain", domain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.ADD_SSHKEY.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Removes a user's SSH key from a key vault and domain; the five identifying strings are
     * forwarded and audited unchanged, and none of them is masked.
     */
    public String removeSSHKey(String keyName, String keyType, String userName, DefaultPrincipal principal, UserSession session, UserVO user, String keyVault, String domain) throws Throwable {
        RemoveSSHKeyAction action = new RemoveSSHKeyAction();
        action.setKeyNameElement(keyName);
        action.setKeyTypeElement(keyType);
        action.setUserNameElement(userName);
        action.setKeyVaultElement(keyVault);
        action.setDomainElement(domain);
        List nv = new ArrayList();
        nv.add(new NameValuePair("keyName", keyName));
        nv.add(new NameValuePair("keyType", keyType));
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("keyVault", keyVault));
        nv.add(new NameValuePair("domain", domain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.REMOVE_SSHKEY.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Maps a virtual path to a physical file for a web user or a group, with an optional list of
     * permissions. An empty userName or groupName leaves that element unset, and whether one, both
     * or neither is acceptable is decided by the action's validate.
     */
    public String addVirtualFile(String userName, String groupName, String virtualPath, String physicalPath, FileFolderPermissions permissions, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        AddVirtualFileAction action = new AddVirtualFileAction();
        // StringUtils here is Apache commons-lang, whose isEmpty treats null and "" as empty but
        // not whitespace, so a name of " " is still set on the action.
        if (!StringUtils.isEmpty(userName)) {
            action.setUsernameElement(userName);
        }
        if (!StringUtils.isEmpty(groupName)) {
            action.setGroupnameElement(groupName);
        }
        action.setVirtualPathElement(virtualPath);
        action.setPhysicalPathElement(physicalPath);
        // The permissions element is created only when at least one permission string is present;
        // every string, including an empty one, becomes a PermissionCodec through setPermission.
        if (!(permissions == null || permissions.permissions == null || permissions.permissions.length <= 0)) {
            PermissionListCodec pc = action.createPermissionsElement();
            String[] strArr = permissions.permissions;
            for (String p : strArr) {
                pc.add(setPermission(p));
            }
        }
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("groupName", groupName));
        nv.add(new NameValuePair("virtualPath", virtualPath));
        nv.add(new NameValuePair("physicalPath", physicalPath));
        // Each permission is audited as its own pair under the repeated key "permission", so
        // permissions X and Y become (permission, X) and (permission, Y).
        if (permissions != null && permissions.permissions != null) {
            for (String perm : permissions.permissions) {
                nv.add(new NameValuePair("permission", perm));
            }
        }
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.ADD_VIRTUAL_FILE.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Removes the virtual file mapping at a virtual path for a user or group; the same isEmpty
     * rule as addVirtualFile decides which names reach the action.
     */
    public String removeVirtualFile(String userName, String groupName, String virtualPath, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        RemoveVirtualFileAction action = new RemoveVirtualFileAction();
        if (!StringUtils.isEmpty(userName)) {
            action.setUsernameElement(userName);
        }
        if (!StringUtils.isEmpty(groupName)) {
            action.setGroupnameElement(groupName);
        }
        action.setVirtualPathElement(virtualPath);
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("groupName", groupName));
        nv.add(new NameValuePair("virtualPath", virtualPath));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.REMOVE_VIRTUAL_FILE.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Updates a virtual file mapping. A non-null permissions wrapper always creates the
     * permissions element, even with no entries, and empty permission strings are skipped, which
     * differs from addVirtualFile.
     */
    public String updateVirtualFile(String userName, String groupName, String virtualPath, String physicalPath, FileFolderPermissions permissions, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        UpdateVirtualFileAction action = new UpdateVirtualFileAction();
        if (!StringUtils.isEmpty(userName)) {
            action.setUsernameElement(userName);
        }
        if (!StringUtils.isEmpty(groupName)) {
            action.setGroupnameElement(groupName);
        }
        action.setVirtualPathElement(virtualPath);
        action.setPhysicalPathElement(physicalPath);
        // Creating the element for a non-null but empty wrapper hands the action an empty
        // permission list, while a null wrapper leaves the element uncreated.
        if (permissions != null) {
            PermissionListCodec pc = action.createPermissionsElement();
            if (permissions.permissions != null && permissions.permissions.length > 0) {
                for (String p : permissions.permissions) {
                    // Empty entries are skipped here only; the audit join below still includes
                    // them.
                    if (!StringUtilities.isEmpty(p)) {
                        pc.add(setPermission(p));
                    }
                }
            }
        }
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("groupName", groupName));
        nv.add(new NameValuePair("virtualPath", virtualPath));
        nv.add(new NameValuePair("physicalPath", physicalPath));
        // Permissions are audited as one comma-joined pair. For X and Y the loop builds "X, Y, "
        // and the trailing separator is then cut, giving "X, Y".
        String p = "";
        if (permissions != null) {
            if (permissions.permissions != null) {
                for (String permValue : permissions.permissions) {
                    p = p + permValue + ", ";
                }
            }
            // Only one trailing ", " is removed. With a null array p stays "" and the pair is
            // still added, because the audit filter removes null values only, not empty ones.
            if (p.endsWith(", ")) {
                p = p.substring(0, p.length() - 2);
            }
            nv.add(new NameValuePair("permissions", p));
        }
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.UPDATE_VIRTUAL_FILE.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Maps a virtual folder for a user or group, with an optional disk quota and permissions.
     * Names are tested with isBlank, so whitespace-only names are also left unset, and the
     * permissions element is created unconditionally.
     */
    public String addVirtualFolder(String userName, String groupName, String virtualPath, String physicalPath, String diskQuota, FileFolderPermissions permissions, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        AddVirtualFolderAction action = new AddVirtualFolderAction();
        if (!StringUtils.isBlank(userName)) {
            action.setUsernameElement(userName);
        }
        if (!StringUtils.isBlank(groupName)) {
            action.setGroupnameElement(groupName);
        }
        action.setVirtualPathElement(virtualPath);
        action.setPhysicalPathElement(physicalPath);
        // diskQuota is forwarded as text without any parsing here.
        action.setDiskQuotaElement(diskQuota);
        // The element is created before the entries are checked, so a request without permissions
        // still gives the action an empty permission list.
        PermissionListCodec pc = action.createPermissionsElement();
        if (!(permissions == null || permissions.permissions == null || permissions.permissions.length <= 0)) {
            String[] strArr = permissions.permissions;
            for (String p : strArr) {
                pc.add(setPermission(p));
            }
        }
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("groupName", groupName));
        nv.add(new NameValuePair("virtualPath", virtualPath));
        nv.add(new NameValuePair("physicalPath", physicalPath));
        nv.add(new NameValuePair("diskQuota", diskQuota));
        if (permissions != null && permissions.permissions != null) {
            for (String perm : permissions.permissions) {
                nv.add(new NameValuePair("permission", perm));
            }
        }
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.ADD_VIRTUAL_FOLDER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Removes a virtual folder mapping. Names use the isEmpty test rather than addVirtualFolder's
     * isBlank, so a whitespace-only name is passed through here.
     */
    public String removeVirtualFolder(String userName, String groupName, String virtualPath, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        RemoveVirtualFolderAction action = new RemoveVirtualFolderAction();
        if (!StringUtils.isEmpty(userName)) {
            action.setUsernameElement(userName);
        }
        if (!StringUtils.isEmpty(groupName)) {
            action.setGroupnameElement(groupName);
        }
        action.setVirtualPathElement(virtualPath);
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("groupName", groupName));
        nv.add(new NameValuePair("virtualPath", virtualPath));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.REMOVE_VIRTUAL_FOLDER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Updates a virtual folder mapping. Permission handling matches updateVirtualFile, but the
     * audit records each permission as a separate "permission" pair rather than one joined string.
     */
    public String updateVirtualFolder(String userName, String groupName, String virtualPath, String physicalPath, String diskQuota, FileFolderPermissions permissions, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        UpdateVirtualFolderAction action = new UpdateVirtualFolderAction();
        if (!StringUtils.isEmpty(userName)) {
            action.setUsernameElement(userName);
        }
        if (!StringUtils.isEmpty(groupName)) {
            action.setGroupnameElement(groupName);
        }
        action.setVirtualPathElement(virtualPath);
        action.setPhysicalPathElement(physicalPath);
        action.setDiskQuotaElement(diskQuota);
        if (permissions != null) {
            PermissionListCodec pc = action.createPermissionsElement();
            if (permissions.permissions != null && permissions.permissions.length > 0) {
                for (String p : permissions.permissions) {
                    // Empty permission strings are left out of the action here but still audited
                    // below, since the audit loop has no emptiness check.
                    if (!StringUtilities.isEmpty(p)) {
                        pc.add(setPermission(p));
                    }
                }
            }
        }
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("groupName", groupName));
        nv.add(new NameValuePair("virtualPath", virtualPath));
        nv.add(new NameValuePair("physicalPath", physicalPath));
        nv.add(new NameValuePair("diskQuota", diskQuota));
        if (permissions != null && permissions.permissions != null) {
            for (String perm : permissions.permissions) {
                nv.add(new NameValuePair("permission", perm));
            }
        }
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.UPDATE_VIRTUAL_FOLDER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Creates a web user from a template, with identity, contact, per-protocol fingerprint and
     * home-directory details, all passed as text. userPassword is the only masked value in the
     * audit; every other field is recorded as given.
     */
    public String addWebUser(String webUserTemplate, String userName, String userPassword, String passwordAlgorithm, String firstName, String lastName, String description, String organization, String email, String phone, String httpsFingerprint, String as2Fingerprint, String ftpesFingerprint, String ftpsFingerprint, String gofastFingerprint, String homeDirectory, DefaultPrincipal principal, UserSession session, UserVO user, String pesitFingerprint, String as4Fingerprint, String authenticationAlias) throws Throwable {
        AddWebUserAction action = new AddWebUserAction();
        action.setWebUserTemplateElement(webUserTemplate);
        action.setUserNameElement(userName);
        action.setUserPasswordElement(userPassword);
        action.setUserPasswordAlgorithmElement(passwordAlgorithm);
        action.setFirstNameElement(firstName);
        action.setLastNameElement(lastName);
        action.setDescriptionElement(description);
        action.setOrganizationElement(organization);
        action.setEmailElement(email);
        action.setPhoneElement(phone);
        action.setHttpsFingerprintElement(httpsFingerprint);
        action.setAs2FingerprintElement(as2Fingerprint);
        action.setFtpesFingerprintElement(ftpesFingerprint);
        action.setFtpsFingerprintElement(ftpsFingerprint);
        action.setGofastFingerprintElement(gofastFingerprint);
        action.setHomeDirectoryElement(homeDirectory);
        // These last three values use setters without the Element suffix, and their arguments come
        // after the principal, session and user in the signature.
        action.setPesitFingerprint(pesitFingerprint);
        action.setAs4Fingerprint(as4Fingerprint);
        action.setAuthenticationAlias(authenticationAlias);
        List nv = new ArrayList();
        // The template is audited under the short key "template" rather than under the argument
        // name.
        nv.add(new NameValuePair("template", webUserTemplate));
        nv.add(new NameValuePair("userName", userName));
        // A null password stays null and drops out of the record; any other value, even an empty
        // one, appears only as the fixed mask.
        nv.add(new NameValuePair("userPassword", maskSecret(userPassword)));
        nv.add(new NameValuePair("passwordAlgorithm", passwordAlgorithm));
        nv.add(new NameValuePair("firstName", firstName));
        nv.add(new NameValuePair("lastName", lastName));
        nv.add(new NameValuePair("description", description));
        nv.add(new NameValuePair("organization", organization));
        nv.add(new NameValuePair("email", email));
        nv.add(new NameValuePair("phone", phone));
        nv.add(new NameValuePair("httpsFingerprint", httpsFingerprint));
        nv.add(new NameValuePair("as2Fingerprint", as2Fingerprint));
        nv.add(new NameValuePair("as4Fingerprint", as4Fingerprint));
        nv.add(new NameValuePair("ftpesFingerprint", ftpesFingerprint));
        nv.add(new NameValuePair("ftpsFingerprint", ftpsFingerprint));
        nv.add(new NameValuePair("gofastFingerprint", gofastFingerprint));
        nv.add(new NameValuePair("homeDirectory", homeDirectory));
        nv.add(new NameValuePair("pesitFingerprint", pesitFingerprint));
        nv.add(new NameValuePair("authenticationAlias", authenticationAlias));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.ADD_WEB_USER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Deletes the web user with the given name; the name is forwarded and audited unchanged.
     */
    public String deleteWebUser(String userName, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        DeleteWebUserAction action = new DeleteWebUserAction();
        action.setUserNameElement(userName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.DELETE_WEB_USER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Deletes a web user group by name through DeleteWebGroupAction and reports completion under
     * the DELETE_WEB_GROUP command string.
     */
    public String deleteWebUserGroup(String groupName, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        DeleteWebGroupAction action = new DeleteWebGroupAction();
        action.setGroupnameElement(groupName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("groupName", groupName));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.DELETE_WEB_GROUP.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Exports web users as bytes, given a user name and search fields for username, status, first
     * and last name, organisation and email. How a name and search fields combine is decided by
     * ExportWebUserAction; this method forwards them and audits the seven values in argument
     * order.
     */
    public byte[] exportWebUser(String userName, String usernameSearch, String statusSearch, String firstNameSearch, String lastNameSearch, String organizationSearch, String emailSearch, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ExportWebUserAction action = new ExportWebUserAction();
        action.setUsernameElement(userName);
        action.setUsernameSearchElement(usernameSearch);
        action.setStatusSearchElement(statusSearch);
        action.setFirstNameSearchElement(firstNameSearch);
        action.setLastNameSearchElement(lastNameSearch);
        action.setOrganizationSearchElement(organizationSearch);
        action.setEmailSearchElement(emailSearch);
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("usernameSearch", usernameSearch));
        nv.add(new NameValuePair("statusSearch", statusSearch));
        nv.add(new NameValuePair("firstNameSearch", firstNameSearch));
        nv.add(new NameValuePair("lastNameSearch", lastNameSearch));
        nv.add(new NameValuePair("organizationSearch", organizationSearch));
        nv.add(new NameValuePair("emailSearch", emailSearch));
        try {
            action.validate(principal, session);
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        // The export is read from the "webUser" property and encoded with the platform default
        // charset.
        byte[] result = action.getResponseProperties().get("webUser").getBytes();
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.EXPORT_WEB_USER.getCommand()});
        LOGGER.info(msg);
        return result;
    }

    /**
     * Exports a web user group by name, returning the "webUserGroup" response property as bytes.
     */
    public byte[] exportWebUserGroup(String groupName, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ExportWebGroupAction action = new ExportWebGroupAction();
        action.setGroupnameElement(groupName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("groupName", groupName));
        try {
            action.validate(principal, session);
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        byte[] result = action.getResponseProperties().get("webUserGroup").getBytes();
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.EXPORT_WEB_GROUP.getCommand()});
        LOGGER.info(msg);
        return result;
    }

    /**
     * Imports web users from an uploaded file into a domain; only the domain is audited, not the
     * file bytes.
     */
    public String importWebUser(byte[] file, String domain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ImportWebUserFileAction action = new ImportWebUserFileAction();
        action.setFile(file);
        action.setDomainElement(domain);
        List nv = new ArrayList();
        nv.add(new NameValuePair("domain", domain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.IMPORT_WEB_USER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Imports a web user group file; ignoreWebUsers and then ignoreSecureForms are parsed to
     * booleans when supplied, so if both are malformed ignoreWebUsers is reported.
     */
    public String importWebUserGroup(byte[] file, String ignoreWebUsers, String ignoreSecureForms, String domain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ImportWebGroupFileAction action = new ImportWebGroupFileAction();
        action.setFile(file);
        if (!StringUtilities.isEmpty(ignoreWebUsers)) {
            try {
                action.setIgnoreWebUsersElement(StringUtilities.parseBoolean(ignoreWebUsers.toLowerCase()));
            } catch (IllegalArgumentException e) {
                String msg2 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"ignoreWebUsers"});
                throw new CommandValidationException(msg2);
            }
        }
        if (!StringUtilities.isEmpty(ignoreSecureForms)) {
            try {
                action.setIgnoreSecureFormsElement(StringUtilities.parseBoolean(ignoreSecureForms.toLowerCase()));
            } catch (IllegalArgumentException e2) {
                String msg3 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"ignoreSecureForms"});
                throw new CommandValidationException(msg3);
            }
        }
        action.setDomainElement(domain);
        List nv = new ArrayList();
        nv.add(new NameValuePair("ignoreWebUsers", ignoreWebUsers));
        nv.add(new NameValuePair("ignoreSecureForms", ignoreSecureForms));
        nv.add(new NameValuePair("domain", domain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.IMPORT_WEB_GROUP.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Promotes a web user to another server and domain with the target credentials; the password
     * is masked in the audit record.
     */
    public String promoteWebUser(String targetServer, String targetUser, String targetPassword, String userName, String targetDomain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        PromoteWebUserAction action = new PromoteWebUserAction();
        action.setTargetServerElement(targetServer);
        action.setTargetUserElement(targetUser);
        action.setTargetPasswordElement(targetPassword);
        action.setUsernameElement(userName);
        action.setTargetDomainElement(targetDomain);
        List nv = new ArrayList();
        nv.add(new NameValuePair("targetServer", targetServer));
        nv.add(new NameValuePair("targetUser", targetUser));
        nv.add(new NameValuePair("targetPassword", maskSecret(targetPassword)));
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("targetDomain", targetDomain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.PROMOTE_WEBUSER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Promotes a web user group to another server and domain, forwarding ignoreWebUsers and
     * ignoreSecureForms as text for the action to interpret, unlike importWebUserGroup, which
     * parses them.
     */
    public String promoteWebUserGroup(String targetServer, String targetUser, String targetPassword, String groupName, String ignoreWebUsers, String ignoreSecureForms, String targetDomain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        PromoteWebUserGroupAction action = new PromoteWebUserGroupAction();
        action.setTargetServerElement(targetServer);
        action.setTargetUserElement(targetUser);
        action.setTargetPasswordElement(targetPassword);
        action.setGroupnameElement(groupName);
        action.setIgnoreWebUsersElement(ignoreWebUsers);
        action.setIgnoreSecureFormsElement(ignoreSecureForms);
        action.setTargetDomainElement(targetDomain);
        List nv = new ArrayList();
        nv.add(new NameValuePair("targetServer", targetServer));
        nv.add(new NameValuePair("targetUser", targetUser));
        nv.add(new NameValuePair("targetPassword", maskSecret(targetPassword)));
        nv.add(new NameValuePair("groupName", groupName));
        nv.add(new NameValuePair("targetDomain", targetDomain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.PROMOTE_WEBUSERGROUP.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Resets a web user's password, with flags for generating one, forcing a change, displaying it
     * and emailing it. The four flags are parsed in that order, so the first malformed flag in
     * that order is reported.
     */
    public String resetWebUserPassword(String userName, String generatePassword, String userPassword, String forcePasswordChange, String displayPassword, String emailPassword, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ResetWebUserPasswordAction action = new ResetWebUserPasswordAction();
        action.setUserNameElement(userName);
        if (!StringUtilities.isEmpty(generatePassword)) {
            try {
                action.setGeneratePasswordElement(StringUtilities.parseBoolean(generatePassword.toLowerCase()));
            } catch (IllegalArgumentException e) {
                String msg2 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"generatePassword"});
                throw new CommandValidationException(msg2);
            }
        }
        if (!StringUtilities.isEmpty(forcePasswordChange)) {
            try {
                action.setForcePasswordChangeElement(StringUtilities.parseBoolean(forcePasswordChange.toLowerCase()));
            } catch (IllegalArgumentException e2) {
                String msg3 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"forcePasswordChange"});
                throw new CommandValidationException(msg3);
            }
        }
        if (!StringUtilities.isEmpty(displayPassword)) {
            try {
                action.setDisplayPasswordElement(StringUtilities.parseBoolean(displayPassword.toLowerCase()));
            } catch (IllegalArgumentException e3) {
                String msg4 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"displayPassword"});
                throw new CommandValidationException(msg4);
            }
        }
        if (!StringUtilities.isEmpty(emailPassword)) {
            try {
                action.setEmailPasswordElement(StringUtilities.parseBoolean(emailPassword.toLowerCase()));
            } catch (IllegalArgumentException e4) {
                String msg5 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"emailPassword"});
                throw new CommandValidationException(msg5);
            }
        }
        // The explicit password is set after the flags whatever generatePassword says, so
        // reconciling a supplied password with generation is left to the action.
        action.setUserPasswordElement(userPassword);
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("generatePassword", generatePassword));
        // Only the password is masked; the four flags are audited as the raw text sent.
        nv.add(new NameValuePair("userPassword", maskSecret(userPassword)));
        nv.add(new NameValuePair("forcePasswordChange", forcePasswordChange));
        nv.add(new NameValuePair("displayPassword", displayPassword));
        nv.add(new NameValuePair("emailPassword", emailPassword));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.RESET_PASSWORD.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Updates an existing web user's profile, login, per-protocol authentication, AS2 keys,
     * address book and permission settings. Text fields are copied first, then the
     * service-permission and limited-day lists are wrapped in codecs, then the boolean flags are
     * parsed. A malformed flag aborts after those copies, and the partly filled action is
     * discarded with the exception.
     */
    public String updateWebUser(String userName, String firstName, String lastName, String email, String description, String organization, String phoneNumber, String enabled, String mobilePhoneCountry, String mobilePhoneNumber, String loginMethod, String allowUserToChangePassword, String passwordExpirationInterval, String authCertificateKeyLocation, String authCertificateKeyVault, String httpsAuthType, String as2AuthType, String ftpesAuthType, String ftpsAuthType, String gofastAuthType, String sftpAuthType, String httpsFingerprint, String as2Fingerprint, String ftpesFingerprint, String ftpsFingerprint, String gofastFingerprint, String httpsTwoFactorAuthType, ServicePermissions permissions, String goDrivePermission, String goDriveAccess, String goDriveDiskSpaceLimit, String goDriveLinkPermission, String secureFoldersPermission, String secureFormsPermission, String sendSecureMailPermission, String sendInvitationsPermission, String viewActivityReportPermission, String maxConcurrentSessions, String enableIpFilter, String ipFilterType, String accountExpiresOn, String limitTimeOfDay, LimitedDays days, String inactiveDays, String as2Id, String as2MessageDecryptionKeyLocation, String as2MessageDecryptionKeyVault, String as2MessageDecryptionKeyName, String as2MessageDecryptionKeyPassword, String as2SignatureKeyLocation, String as2SignatureKeyVault, String as2SignatureKeyName, String as2DefaultUploadFolder, String as2WhenFileExists, String as2RequireEncryption, String as2RequireSignature, String as2RequireAuthentication, String as2AsynchronousMDNApproval, String as2MDNSignatureKeyLocation, String as2MDNSignatureKeyVault, String as2MDNSignatureKeyName, String as2MDNSignatureKeyPassword, String as2SignatureAlgorithmFormat, String addressBookPersonal, String addressBookRestrictShared, DefaultPrincipal principal, UserSession session, UserVO user, String pesitAuthType, String pesitFingerprint, String as4AuthType, String as4Fingerprint, String authenticationAlias) throws Throwable {
        UpdateWebUserAction action = new UpdateWebUserAction();
        // Every text setter is called even for null values, so whether null clears a field or
        // keeps it is decided inside UpdateWebUserAction.
        action.setUserNameElement(userName);
        action.setFirstNameElement(firstName);
        action.setLastNameElement(lastName);
        action.setEmailElement(email);
        action.setDescriptionElement(description);
        action.setOrganizationElement(organization);
        action.setPhoneNumberElement(phoneNumber);
        action.setMobilePhoneCountry(mobilePhoneCountry);
        action.setMobilePhoneNumber(mobilePhoneNumber);
        action.setLoginMethod(loginMethod);
        action.setPasswordExpirationInterval(passwordExpirationInterval);
        action.setAuthCertificateKeyLocation(authCertificateKeyLocation);
        action.setAuthCertificateKeyVault(authCertificateKeyVault);
        action.setHttpsAuthType(httpsAuthType);
        action.setAs2AuthType(as2AuthType);
        action.setFtpesAuthType(ftpesAuthType);
        action.setFtpsAuthType(ftpsAuthType);
        action.setGofastAuthType(gofastAuthType);
        action.setSftpAuthType(sftpAuthType);
        action.setHttpsFingerprint(httpsFingerprint);
        action.setAs2Fingerprint(as2Fingerprint);
        action.setFtpesFingerprint(ftpesFingerprint);
        action.setFtpsFingerprint(ftpsFingerprint);
        action.setGofastFingerprint(gofastFingerprint);
        action.setHttpsTwoFactorAuthType(httpsTwoFactorAuthType);
        action.setGoDriveAccess(goDriveAccess);
        action.setGoDriveDiskSpaceLimit(goDriveDiskSpaceLimit);
        action.setMaxConcurrentSessions(maxConcurrentSessions);
        action.setIpFilterType(ipFilterType);
        action.setAccountExpiresOn(accountExpiresOn);
        action.setLimitTimeOfDay(limitTimeOfDay);
        action.setInactiveDays(inactiveDays);
        action.setAs2Id(as2Id);
        action.setAs2MessageDecryptionKeyLocation(as2MessageDecryptionKeyLocation);
        action.setAs2MessageDecryptionKeyVault(as2MessageDecryptionKeyVault);
        action.setAs2MessageDecryptionKeyName(as2MessageDecryptionKeyName);
        action.setAs2MessageDecryptionKeyPassword(as2MessageDecryptionKeyPassword);
        action.setAs2SignatureKeyLocation(as2SignatureKeyLocation);
        action.setAs2SignatureKeyVault(as2SignatureKeyVault);
        action.setAs2SignatureKeyNameElement(as2SignatureKeyName);
        action.setAs2DefaultUploadFolder(as2DefaultUploadFolder);
        action.setAs2WhenFileExists(as2WhenFileExists);
        action.setAs2RequireEncryption(as2RequireEncryption);
        action.setAs2RequireSignature(as2RequireSignature);
        action.setAs2RequireAuthentication(as2RequireAuthentication);
        action.setAs2AsynchronousMDNApproval(as2AsynchronousMDNApproval);
        action.setAs2MDNSignatureKeyLocation(as2MDNSignatureKeyLocation);
        action.setAs2MDNSignatureKeyVault(as2MDNSignatureKeyVault);
        action.setAs2MDNSignatureKeyName(as2MDNSignatureKeyName);
        action.setAs2MDNSignatureKeyPassword(as2MDNSignatureKeyPassword);
        action.setAs2SignatureAlgorithmFormat(as2SignatureAlgorithmFormat);
        action.setPesitAuthType(pesitAuthType);
        action.setPesitFingerprint(pesitFingerprint);
        action.setAs4AuthType(as4AuthType);
        action.setAs4Fingerprint(as4Fingerprint);
        action.setAuthenticationAlias(authenticationAlias);
        // The service permissions element is created only when at least one value is supplied;
        // each value becomes its own ServicePermissionCodec added to the action.
        if (permissions != null && permissions.servicePermissions != null && permissions.servicePermissions.length > 0) {
            action.createServicePermissionsElement();
            for (String servicePermission : permissions.servicePermissions) {
                ServicePermissionCodec spc = new ServicePermissionCodec();
                spc.setValueElement(servicePermission);
                action.addServicePermission(spc);
            }
        }
        // Limited days follow the same rule: no element for a null or empty list, otherwise one
        // LimitedDayCodec for each day string.
        if (days != null && days.limitedDays != null && days.limitedDays.length > 0) {
            action.createLimitedDaysElement();
            for (String limitedDay : days.limitedDays) {
                LimitedDayCodec ldc = new LimitedDayCodec();
                ldc.setValueElement(limitedDay);
                action.addLimitedDay(ldc);
            }
        }
        // The flags below use getInvalidBooleanMessage, which builds the same error.invalidBoolean
        // text the other methods format inline; each block declares its own e, so reusing the name
        // is legal.
        if (!StringUtilities.isEmpty(enabled)) {
            try {
                action.setEnabledElement(StringUtilities.parseBoolean(enabled.toLowerCase()));
            } catch (IllegalArgumentException e) {
                throw new CommandValidationException(getInvalidBooleanMessage("enabled"));
            }
        }
        if (!StringUtilities.isEmpty(allowUserToChangePassword)) {
            try {
                action.setAllowUserToChangePassword(StringUtilities.parseBoolean(allowUserToChangePassword.toLowerCase()));
            } catch (IllegalArgumentException e) {
                throw new CommandValidationException(getInvalidBooleanMessage("allowUserToChangePassword"));
            }
        }
        if (!StringUtilities.isEmpty(goDrivePermission)) {
            try {
                action.setGoDrivePermission(StringUtilities.parseBoolean(goDrivePermission.toLowerCase()));
            } catch (IllegalArgumentException e) {
                throw new CommandValidationException(getInvalidBooleanMessage("goDrivePermission"));
            }
        }
        if (!StringUtilities.isEmpty(goDriveLinkPermission)) {
            try {
                action.setGoDriveLinkPermission(StringUtilities.parseBoolean(goDriveLinkPermission.toLowerCase()));
            } catch (IllegalArgumentException e) {
                throw new CommandValidationException(getInvalidBooleanMessage("goDriveLinkPermission"));
            }
        }
        if (!StringUtilities.isEmpty(secureFoldersPermission)) {
            try {
                action.setSecureFoldersPermission(StringUtilities.parseBoolean(secureFoldersPermission.toLowerCase()));
            } catch (IllegalArgumentException e) {
                throw new CommandValidationException(getInvalidBooleanMessage("secureFoldersPermission"));
            }
        }
        if (!StringUtilities.isEmpty(secureFormsPermission)) {
            try {
                action.setSecureFormsPermission(StringUtilities.parseBoolean(secureFormsPermission.toLowerCase()));
            } catch (IllegalArgumentException e) {
                throw new CommandValidationException(getInvalidBooleanMessage("secureFormsPermission"));
            }
        }
        if (!StringUtilities.isEmpty(sendSecureMailPermission)) {
            try {
                action.setSendSecureMailPermission(StringUtilities.parseBoolean(sendSecureMailPermission.toLowerCase()));
            } catch (IllegalArgumentException e) {
                throw new CommandValidationException(getInvalidBooleanMessage("sendSecureMailPermission"));
            }
        }
        if (!StringUtilities.isEmpty(sendInvitationsPermission)) {
            try {
                action.setSendInvitationsPermission(StringUtilities.parseBoolean(sendInvitationsPermission.toLowerCase()));
            } catch (IllegalArgumentException e) {
                throw new CommandValidationException(getInvalidBooleanMessage("sendInvitationsPermission"));
            }
        }
        if (!StringUtilities.isEmpty(viewActivityReportPermission)) {
            try {
                action.setViewActivityReportPermission(StringUtilities.parseBoolean(viewActivityReportPermission.toLowerCase()));
            } catch (IllegalArgumentException e) {
                throw new CommandValidationException(getInvalidBooleanMessage("viewActivityReportPermission"));
            }
        }
        // enableIpFilter is parsed as a flag, while ipFilterType above is passed through as text.
        if (!StringUtilities.isEmpty(enableIpFilter)) {
            try {
                action.setEnableIpFilter(StringUtilities.parseBoolean(enableIpFilter.toLowerCase()));
            } catch (IllegalArgumentException e) {
                throw new CommandValidationException(getInvalidBooleanMessage("enableIpFilter"));
            }
        }
        if (!StringUtilities.isEmpty(addressBookPersonal)) {
            try {
                action.setAddressBookPersonal(StringUtilities.parseBoolean(addressBookPersonal.toLowerCase()));
            } catch (IllegalArgumentException e) {
                throw new CommandValidationException(getInvalidBooleanMessage("addressBookPersonal"));
            }
        }
        if (!StringUtilities.isEmpty(addressBookRestrictShared)) {
            try {
                action.setAddressBookRestrictShared(StringUtilities.parseBoolean(addressBookRestrictShared.toLowerCase()));
            } catch (IllegalArgumentException e) {
                throw new CommandValidationException(getInvalidBooleanMessage("addressBookRestrictShared"));
            }
        }
        // Several audit keys are spelled differently from their arguments, such as
        // httpsFingerPrint for httpsFingerprint and maxConcurrentSession for
        // maxConcurrentSessions, so log searches must use the keys written here.
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("firstName", firstName));
        nv.add(new NameValuePair("lastName", lastName));
        nv.add(new NameValuePair("email", email));
        nv.add(new NameValuePair("description", description));
        nv.add(new NameValuePair("organization", organization));
        nv.add(new NameValuePair("phoneNumber", phoneNumber));
        nv.add(new NameValuePair("enabled", enabled));
        nv.add(new NameValuePair("mobilePhoneNumber", mobilePhoneNumber));
        nv.add(new NameValuePair("mobilePhoneCountry", mobilePhoneCountry));
        nv.add(new NameValuePair("loginMethod", loginMethod));
        nv.add(new NameValuePair("allowUserToChangePassword", allowUserToChangePassword));
        nv.add(new NameValuePair("passwordExpirationInterval", passwordExpirationInterval));
        nv.add(new NameValuePair("authCertificateKeyLocation", authCertificateKeyLocation));
        nv.add(new NameValuePair("authCertificateKeyVault", authCertificateKeyVault));
        nv.add(new NameValuePair("httpsFingerPrint", httpsFingerprint));
        nv.add(new NameValuePair("as2FingerPrint", as2Fingerprint));
        nv.add(new NameValuePair("as4FingerPrint", as4Fingerprint));
        nv.add(new NameValuePair("ftpesFingerPrint", ftpesFingerprint));
        nv.add(new NameValuePair("ftpsFingerPrint", ftpsFingerprint));
        nv.add(new NameValuePair("gofastFingerPrint", gofastFingerprint));
        nv.add(new NameValuePair("pesitFingerPrint", pesitFingerprint));
        nv.add(new NameValuePair("httpsAuthType", httpsAuthType));
        nv.add(new NameValuePair("as2AuthType", as2AuthType));
        nv.add(new NameValuePair("as4AuthType", as4AuthType));
        nv.add(new NameValuePair("ftpesAuthType", ftpesAuthType));
        nv.add(new NameValuePair("ftpsAuthType", ftpsAuthType));
        nv.add(new NameValuePair("gofastAuthType", gofastAuthType));
        nv.add(new NameValuePair("pesitAuthType", pesitAuthType));
        nv.add(new NameValuePair("sftpAuthType", sftpAuthType));
        nv.add(new NameValuePair("httpsTwoFactorAuthType", httpsTwoFactorAuthType));
        nv.add(new NameValuePair("ftpsAuthType", ftpsAuthType));
        nv.add(new NameValuePair("goDrivePermission", goDrivePermission));
        nv.add(new NameValuePair("goDriveAccess", goDriveAccess));
        nv.add(new NameValuePair("goDriveDiskSpaceLimit", goDriveDiskSpaceLimit));
        nv.add(new NameValuePair("goDriveLinkPermission", goDriveLinkPermission));
        nv.add(new NameValuePair("secureFoldersPermission", secureFoldersPermission));
        nv.add(new NameValuePair("secureFormsPermission", secureFormsPermission));
        nv.add(new NameValuePair("sendSecureMailPermission", sendSecureMailPermission));
        nv.add(new NameValuePair("sendInvitationsPermission", sendInvitationsPermission));
        nv.add(new NameValuePair("viewActivityReportPermission", viewActivityReportPermission));
        nv.add(new NameValuePair("maxConcurrentSession", maxConcurrentSessions));
        nv.add(new NameValuePair("enableIpFilter", enableIpFilter));
        nv.add(new NameValuePair("accountExpiresOn", accountExpiresOn));
        nv.add(new NameValuePair("limitTimeOfDay", limitTimeOfDay));
        nv.add(new NameValuePair("inactiveDays", inactiveDays));
        nv.add(new NameValuePair("as2Id", as2Id));
        nv.add(new NameValuePair("as2MessageDecryptionKeyLocation", as2MessageDecryptionKeyLocation));
        nv.add(new NameValuePair("as2MessageDecryptionKeyVault", as2MessageDecryptionKeyVault));
        nv.add(new NameValuePair("as2MessageDecryptionKeyName", as2MessageDecryptionKeyName));
        // The two AS2 key passwords are the only values masked in this record; the key names,
        // vaults and locations are recorded as given.
        nv.add(new NameValuePair("as2MessageDecryptionKeyPassword", maskSecret(as2MessageDecryptionKeyPassword)));
        nv.add(new NameValuePair("as2SignatureKeyLocation", as2SignatureKeyLocation));
        nv.add(new NameValuePair("as2SignatureKeyVault", as2SignatureKeyVault));
        nv.add(new NameValuePair("as2SignatureKeyName", as2SignatureKeyName));
        nv.add(new NameValuePair("as2DefaultUploadFolder", as2DefaultUploadFolder));
        nv.add(new NameValuePair("as2WhenFileExists", as2WhenFileExists));
        nv.add(new NameValuePair("as2RequireEncryption", as2RequireEncryption));
        nv.add(new NameValuePair("as2RequireSignature", as2RequireSignature));
        nv.add(new NameValuePair("as2RequireAuthentication", as2RequireAuthentication));
        nv.add(new NameValuePair("as2AsynchronousMDNApproval", as2AsynchronousMDNApproval));
        nv.add(new NameValuePair("as2MDNSignatureKeyLocation", as2MDNSignatureKeyLocation));
        nv.add(new NameValuePair("as2MDNSignatureKeyVault", as2MDNSignatureKeyVault));
        nv.add(new NameValuePair("as2MDNSignatureKeyName", as2MDNSignatureKeyName));
        nv.add(new NameValuePair("as2MDNSignatureKeyPassword", maskSecret(as2MDNSignatureKeyPassword)));
        nv.add(new NameValuePair("as2SignatureAlgorithmFormat", as2SignatureAlgorithmFormat));
        nv.add(new NameValuePair("addressBookPersonal", addressBookPersonal));
        nv.add(new NameValuePair("addressBookRestrictShared", addressBookRestrictShared));
        nv.add(new NameValuePair("authenticationAlias", authenticationAlias));
        // Limited days are audited as one comma-joined pair, added only when the days wrapper is
        // non-null; days A and B give "A, B".
        String limitedDaysValue = "";
        if (days != null) {
            if (days.limitedDays != null) {
                for (String day : days.limitedDays) {
                    limitedDaysValue = limitedDaysValue + day + ", ";
                }
            }
            if (limitedDaysValue.endsWith(", ")) {
                limitedDaysValue = limitedDaysValue.substring(0, limitedDaysValue.length() - 2);
            }
            nv.add(new NameValuePair("limitedDays", limitedDaysValue));
        }
        // Service permissions are joined the same way. A wrapper with a null array still adds an
        // empty-string pair, which the audit filter keeps because it removes only nulls.
        String servicePermissionsValue = "";
        if (permissions != null) {
            if (permissions.servicePermissions != null) {
                for (String servicePermission : permissions.servicePermissions) {
                    servicePermissionsValue = servicePermissionsValue + servicePermission + ", ";
                }
            }
            if (servicePermissionsValue.endsWith(", ")) {
                servicePermissionsValue = servicePermissionsValue.substring(0, servicePermissionsValue.length() - 2);
            }
            nv.add(new NameValuePair("servicePermissions", servicePermissionsValue));
        }
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable t) {
            logCommandFailure(action, session, nv);
            throw t;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.UPDATE_WEB_USER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Formats the error.invalidBoolean pattern with the parameter name as its only argument, for
     * the flag checks in updateWebUser.
     */
    private String getInvalidBooleanMessage(String parameterName) {
        return MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{parameterName});
    }

    /**
     * Adds a web user to a group. It takes no UserVO, and unlike cancelJob it writes no completion
     * line to LOGGER, only the audit record.
     */
    public String addWebUserToGroup(String userName, String groupName, boolean createVirtualFolders, DefaultPrincipal principal, UserSession session) throws Throwable {
        AddWebUserToGroupAction action = new AddWebUserToGroupAction();
        action.setUserNameElement(userName);
        action.setGroupNameElement(groupName);
        // createVirtualFolders is a primitive boolean, so the setter is called only for true; a
        // false request leaves the action's default in place.
        if (createVirtualFolders) {
            action.setCreateVirtualFoldersElement(createVirtualFolders);
        }
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("groupName", groupName));
        // String.valueOf always yields "true" or "false", so this pair is never null and is always
        // recorded.
        nv.add(new NameValuePair("createVirtualFolders", String.valueOf(createVirtualFolders)));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        return response;
    }

    /**
     * Removes a web user from a group, auditing both names; like addWebUserToGroup it returns
     * without a completion log line.
     */
    public String removeWebUserFromGroup(String userName, String groupName, DefaultPrincipal principal, UserSession session) throws Throwable {
        RemoveWebUserFromGroupAction action = new RemoveWebUserFromGroupAction();
        action.setUserNameElement(userName);
        action.setGroupNameElement(groupName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("groupName", groupName));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        return response;
    }

    /**
     * Imports a secure form file into a domain, parsing replaceSecureForm, ignoreWebUsers and
     * ignoreWebGroups to booleans in that order when supplied.
     */
    public String importSecureForm(byte[] file, String replaceSecureForm, String ignoreWebUsers, String ignoreWebGroups, String domain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ImportSecureFormFileAction action = new ImportSecureFormFileAction();
        action.setDomainElement(domain);
        if (!StringUtilities.isEmpty(replaceSecureForm)) {
            try {
                action.setReplaceSecureForm(StringUtilities.parseBoolean(replaceSecureForm.toLowerCase()));
            } catch (IllegalArgumentException e) {
                String msg2 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"updateExistingSecureForm"});
                throw new CommandValidationException(msg2);
            }
        }
        if (!StringUtilities.isEmpty(ignoreWebUsers)) {
            try {
                action.setIgnoreWebUsers(StringUtilities.parseBoolean(ignoreWebUsers.toLowerCase()));
            } catch (IllegalArgumentException e2) {
                String msg3 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"ignoreWebUsers"});
                throw new CommandValidationException(msg3);
            }
        }
        if (!StringUtilities.isEmpty(ignoreWebGroups)) {
            try {
                action.setIgnoreWebGroups(StringUtilities.parseBoolean(ignoreWebGroups.toLowerCase()));
            } catch (IllegalArgumentException e3) {
                String msg4 = MessageFormat.format(getBundleString("error.invalidBoolean"), new Object[]{"IgnoreWebGroups"});
                throw new CommandValidationException(msg4);
            }
        }
        action.setFile(file);
        List nv = new ArrayList();
        nv.add(new NameValuePair("replaceSecureForm", replaceSecureForm));
        nv.add(new NameValuePair("ignoreWebUsers", ignoreWebUsers));
        nv.add(new NameValuePair("ignoreWebGroups", ignoreWebGroups));
        nv.add(new NameValuePair("domain", domain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.IMPORT_SECURE_FORM.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Exports a secure form by name, returning the "secureForm" response property as bytes in the
     * platform default charset.
     */
    public byte[] exportSecureForm(String secureFormName, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ExportSecureFormAction action = new ExportSecureFormAction();
        action.setSecureFormNameElement(secureFormName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("secureFormName", secureFormName));
        try {
            action.validate(principal, session);
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        byte[] result = action.getResponseProperties().get("secureForm").getBytes();
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.EXPORT_SECURE_FORM.getCommand()});
        LOGGER.info(msg);
        return result;
    }

    /**
     * Promotes a secure form to another server and domain; the replace and ignore flags are
     * forwarded as text and audited as sent, with the password masked.
     */
    public String promoteSecureForm(String targetServer, String targetUser, String targetPassword, String secureFormName, String replaceSecureForm, String ignoreWebUsers, String ignoreWebGroups, String targetDomain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        PromoteSecureFormAction action = new PromoteSecureFormAction();
        action.setTargetServerElement(targetServer);
        action.setTargetUserElement(targetUser);
        action.setTargetPasswordElement(targetPassword);
        action.setSecureFormNameElement(secureFormName);
        action.setReplaceSecureFormElement(replaceSecureForm);
        action.setIgnoreWebUsersElement(ignoreWebUsers);
        action.setIgnoreWebGroupsElement(ignoreWebGroups);
        action.setTargetDomainElement(targetDomain);
        List nv = new ArrayList();
        nv.add(new NameValuePair("targetServer", targetServer));
        nv.add(new NameValuePair("targetUser", targetUser));
        nv.add(new NameValuePair("targetPassword", maskSecret(targetPassword)));
        nv.add(new NameValuePair("secureFormName", secureFormName));
        nv.add(new NameValuePair("replaceSecureForm", replaceSecureForm));
        nv.add(new NameValuePair("ignoreWebUsers", ignoreWebUsers));
        nv.add(new NameValuePair("ignoreWebGroups", ignoreWebGroups));
        nv.add(new NameValuePair("targetDomain", targetDomain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.PROMOTE_SECURE_FORM.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Imports a cloud connector file; addonType, the last argument, is forwarded to the action
     * along with the two text flags, which are left unparsed here.
     */
    public String importCloudConnector(byte[] file, String replaceConnector, String ignoreCompileErrors, DefaultPrincipal principal, UserSession session, UserVO user, String addonType) throws Throwable {
        ImportCloudConnectorFileAction action = new ImportCloudConnectorFileAction();
        action.setFile(file);
        action.setIgnoreCompileErrorsElement(ignoreCompileErrors);
        action.setReplaceConnectorElement(replaceConnector);
        action.setAddonTypeElement(addonType);
        List nv = new ArrayList();
        nv.add(new NameValuePair("replaceConnector", replaceConnector));
        nv.add(new NameValuePair("ignoreCompileErrors", ignoreCompileErrors));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.IMPORT_CLOUD_CONNECTOR_FILE.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Exports a cloud connector by name. Here the completion line is logged before the
     * "cloudConnector" property is read and converted with the default charset.
     */
    public byte[] exportCloudConnector(String cloudConnectorName, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ExportCloudConnectorAction action = new ExportCloudConnectorAction();
        action.setCloudConnectorNameElement(cloudConnectorName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("cloudConnectorName", cloudConnectorName));
        try {
            action.validate(principal, session);
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.EXPORT_CLOUD_CONNECTOR.getCommand()});
        LOGGER.info(msg);
        return action.getResponseProperties().get("cloudConnector").getBytes();
    }

    /**
     * Deletes a cloud connector by name, auditing that name only.
     */
    public String deleteCloudConnector(String cloudConnectorName, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        DeleteCloudConnectorAction action = new DeleteCloudConnectorAction();
        action.setCloudConnectorNameElement(cloudConnectorName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("cloudConnectorName", cloudConnectorName));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.DELETE_CLOUD_CONNECTOR.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Promotes a cloud connector to another server using the target credentials; this signature
     * has no target domain, and replaceConnector is forwarded as text.
     */
    public String promoteCloudConnector(String targetServer, String targetUser, String targetPassword, String cloudConnectorName, String replaceConnector, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        PromoteCloudConnectorAction action = new PromoteCloudConnectorAction();
        action.setCloudConnectorNameElement(cloudConnectorName);
        action.setReplaceConnectorElement(replaceConnector);
        action.setTargetServerElement(targetServer);
        action.setTargetUserElement(targetUser);
        action.setTargetPasswordElement(targetPassword);
        List nv = new ArrayList();
        nv.add(new NameValuePair("targetServer", targetServer));
        nv.add(new NameValuePair("targetUser", targetUser));
        nv.add(new NameValuePair("targetPassword", maskSecret(targetPassword)));
        nv.add(new NameValuePair("cloudConnectorName", cloudConnectorName));
        nv.add(new NameValuePair("replaceConnector", replaceConnector));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.PROMOTE_CLOUD_CONNECTOR.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Imports a certificate file of the given format into a key vault and domain. keyTypes and
     * storeKeyPassword are forwarded as text, and only keyPassword is masked in the audit.
     */
    public String importCertificate(String keyName, String fileFormat, byte[] file, String keyTypes, String keyPassword, String storeKeyPassword, String domain, String keyVault, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ImportCertificateAction action = new ImportCertificateAction();
        action.setKeyNameElement(keyName);
        action.setFileFormatElement(fileFormat);
        action.setFile(file);
        action.setKeyTypesElement(keyTypes);
        action.setKeyPasswordElement(keyPassword);
        action.setStoreKeyPasswordElement(storeKeyPassword);
        action.setDomainElement(domain);
        action.setKeyVaultElement(keyVault);
        List nv = new ArrayList();
        nv.add(new NameValuePair("keyName", keyName));
        nv.add(new NameValuePair("fileFormat", fileFormat));
        nv.add(new NameValuePair("keyPassword", maskSecret(keyPassword)));
        nv.add(new NameValuePair("storeKeyPassword", storeKeyPassword));
        nv.add(new NameValuePair("domain", domain));
        nv.add(new NameValuePair("keyVault", keyVault));
        nv.add(new NameValuePair("keyTypes", keyTypes));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.IMPORT_CERTIFICATE.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Exports a certificate as raw bytes. The "certificate" response property is passed through
     * Base64.decode, so the caller receives decoded bytes; no completion line is logged.
     */
    public byte[] exportCertificate(String keyName, String exportType, String keyPassword, String domain, String keyVault, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ExportCertificateAction action = new ExportCertificateAction();
        action.setKeyNameElement(keyName);
        action.setExportTypeElement(exportType);
        action.setKeyPasswordElement(keyPassword);
        action.setDomainElement(domain);
        action.setKeyVaultElement(keyVault);
        List nv = new ArrayList();
        nv.add(new NameValuePair("keyName", keyName));
        nv.add(new NameValuePair("exportType", exportType));
        nv.add(new NameValuePair("keyPassword", maskSecret(keyPassword)));
        nv.add(new NameValuePair("domain", domain));
        nv.add(new NameValuePair("keyVault", keyVault));
        try {
            action.validate(principal, session);
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        // Decoding replaces the getBytes conversion used by exports such as exportProject, so the
        // result is the decoded content rather than the encoded text.
        return Base64.decode(action.getResponseProperties().get("certificate"));
    }

    /**
     * Imports PGP keys from up to three uploads, an ASC file plus public and secret key ring
     * files, into a key vault and domain; which of them must be present is left to the action.
     */
    public String importPGPKey(byte[] ascFile, byte[] publicKeyRingFile, byte[] secretKeyRingFile, String domain, String keyVault, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ImportPGPKeyAction action = new ImportPGPKeyAction();
        action.setAscFile(ascFile);
        action.setPublicKeyRingFile(publicKeyRingFile);
        action.setSecretKeyRingFile(secretKeyRingFile);
        action.setDomainElement(domain);
        action.setKeyVaultElement(keyVault);
        // Only domain and key vault are audited; none of the three files is recorded.
        List nv = new ArrayList();
        nv.add(new NameValuePair("domain", domain));
        nv.add(new NameValuePair("keyVault", keyVault));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        return response;
    }

    /**
     * Exports a PGP key of the given type and returns the "asc" response property after
     * Base64.decode.
     */
    public byte[] exportPGPKey(String keyName, String keyType, String domain, String keyVault, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ExportPGPKeyAction action = new ExportPGPKeyAction();
        action.setKeyNameElement(keyName);
        action.setKeyTypeElement(keyType);
        action.setDomainElement(domain);
        action.setKeyVaultElement(keyVault);
        List nv = new ArrayList();
        nv.add(new NameValuePair("keyName", keyName));
        nv.add(new NameValuePair("keyType", keyType));
        nv.add(new NameValuePair("domain", domain));
        nv.add(new NameValuePair("keyVault", keyVault));
        try {
            action.validate(principal, session);
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        return Base64.decode(action.getResponseProperties().get("asc"));
    }

    /**
     * Imports an SSH key file into a key vault and domain; storeKeyPassword is forwarded as text
     * here, whereas addSSHKey converts it with parseBoolean first.
     */
    public String importSSHKey(String keyName, String keyType, byte[] file, String storeKeyPassword, String keyPassword, String domain, String keyVault, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ImportSSHKeyAction action = new ImportSSHKeyAction();
        action.setKeyNameElement(keyName);
        action.setKeyTypeElement(keyType);
        action.setFile(file);
        action.setKeyPasswordElement(keyPassword);
        action.setStoreKeyPasswordElement(storeKeyPassword);
        action.setDomainElement(domain);
        action.setKeyVaultElement(keyVault);
        List nv = new ArrayList();
        nv.add(new NameValuePair("keyName", keyName));
        nv.add(new NameValuePair("keyType", keyType));
        nv.add(new NameValuePair("storeKeyPassword", storeKeyPassword));
        nv.add(new NameValuePair("keyPassword", maskSecret(keyPassword)));
        nv.add(new NameValuePair("domain", domain));
        nv.add(new NameValuePair("keyVault", keyVault));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        return response;
    }

    /**
     * Exports an SSH key in the requested format, returning the "key" response property after
     * Base64.decode.
     */
    public byte[] exportSSHKey(String keyName, String keyType, String format, String domain, String keyVault, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ExportSSHKeyAction action = new ExportSSHKeyAction();
        action.setKeyNameElement(keyName);
        action.setKeyTypeElement(keyType);
        action.setFormatElement(format);
        action.setDomainElement(domain);
        action.setKeyVaultElement(keyVault);
        List nv = new ArrayList();
        nv.add(new NameValuePair("keyName", keyName));
        nv.add(new NameValuePair("keyType", keyType));
        nv.add(new NameValuePair("format", format));
        nv.add(new NameValuePair("domain", domain));
        nv.add(new NameValuePair("keyVault", keyVault));
        try {
            action.validate(principal, session);
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        return Base64.decode(action.getResponseProperties().get("key"));
    }

    /**
     * Activates encryption on a folder path, with options to create the folder, set key generation
     * or supply a key, encrypt existing contents and make a compressed backup. All nine inputs are
     * passed as text, and only encryptionKey is masked in the audit.
     */
    public String activateEncryptedFolder(String folderPath, String createFolder, String keyGeneration, String encryptionKey, String seedUUID, String encryptContents, String createBackup, String backupFolderPath, String backupCompression, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ActivateEncryptedFolderAction action = new ActivateEncryptedFolderAction();
        action.setFolderPathElement(folderPath);
        action.setCreateFolderElement(createFolder);
        action.setKeyGenerationElement(keyGeneration);
        action.setEncryptionKeyElement(encryptionKey);
        action.setSeedUUIDElement(seedUUID);
        action.setEncryptContentsElement(encryptContents);
        action.setCreateBackupElement(createBackup);
        action.setBackupFolderPathElement(backupFolderPath);
        action.setBackupCompressionElement(backupCompression);
        List nv = new ArrayList();
        nv.add(new NameValuePair("folderPath", folderPath));
        nv.add(new NameValuePair("createFolder", createFolder));
        nv.add(new NameValuePair("keyGeneration", keyGeneration));
        nv.add(new NameValuePair("encryptionKey", maskSecret(encryptionKey)));
        nv.add(new NameValuePair("seedUUID", seedUUID));
        nv.add(new NameValuePair("encryptContents", encryptContents));
        nv.add(new NameValuePair("createBackup", createBackup));
        nv.add(new NameValuePair("backupFolderPath", backupFolderPath));
        nv.add(new NameValuePair("backupCompression", backupCompression));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.ACTIVATE_ENCRYPTED_FOLDER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Deactivates the encrypted folder at folderPath, forwarding decryptContents and the backup
     * options as text; none of the audited values is masked.
     */
    public String deactivateEncryptedFolder(String folderPath, String decryptContents, String createBackup, String backupFolderPath, String backupCompression, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        DeactivateEncryptedFolderAction action = new DeactivateEncryptedFolderAction();
        action.setFolderPathElement(folderPath);
        action.setDecryptContentsElement(decryptContents);
        action.setCreateBackupElement(createBackup);
        action.setBackupFolderPathElement(backupFolderPath);
        action.setBackupCompressionElement(backupCompression);
        List nv = new ArrayList();
        nv.add(new NameValuePair("folderPath", folderPath));
        nv.add(new NameValuePair("decryptContents", decryptContents));
        nv.add(new NameValuePair("createBackup", createBackup));
        nv.add(new NameValuePair("backupFolderPath", backupFolderPath));
        nv.add(new NameValuePair("backupCompression", backupCompression));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.DEACTIVATE_ENCRYPTED_FOLDER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Adds an IP address entry for a web user; both strings are forwarded and audited unchanged.
     */
    public String addWebUserIP(String userName, String ipAddress, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        AddWebUserIPAction action = new AddWebUserIPAction();
        action.setUserNameElement(userName);
        action.setIpAddressElement(ipAddress);
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("ipAddress", ipAddress));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.ADD_WEB_USER_IP.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Removes an IP address entry from a web user, with the same inputs and audit as addWebUserIP.
     */
    public String removeWebUserIP(String userName, String ipAddress, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        RemoveWebUserIPAction action = new RemoveWebUserIPAction();
        action.setUserNameElement(userName);
        action.setIpAddressElement(ipAddress);
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        nv.add(new NameValuePair("ipAddress", ipAddress));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.REMOVE_WEB_USER_IP.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Deletes a secure form by name, auditing that name only.
     */
    public String deleteSecureForm(String secureFormName, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        DeleteSecureFormAction action = new DeleteSecureFormAction();
        action.setSecureFormNameElement(secureFormName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("secureFormName", secureFormName));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.DELETE_SECURE_FORM.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Deletes an admin user by name; the calling user's name appears only in the completion
     * message, not among the audit parameters.
     */
    public String deleteAdminUser(String userName, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        DeleteAdminUserAction action = new DeleteAdminUserAction();
        action.setUserNameElement(userName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.DELETE_ADMIN_USER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Registers a new agent in a domain from a template, with a description, registration code and
     * feature set. The principal, session and user lead this signature, as in deleteAgent, and all
     * six values are audited unmasked.
     */
    public String addAgent(DefaultPrincipal principal, UserSession session, UserVO user, String domain, String name, String description, String template, String registrationCode, String featureSet) throws Throwable {
        AddAgentAction action = new AddAgentAction();
        action.setDomainElement(domain);
        action.setNameElement(name);
        action.setDescriptionElement(description);
        action.setTemplateElement(template);
        action.setRegistrationCodeElement(registrationCode);
        action.setFeatureSetElement(featureSet);
        List nv = new ArrayList();
        nv.add(new NameValuePair("domain", domain));
        nv.add(new NameValuePair("name", name));
        nv.add(new NameValuePair("description", description));
        nv.add(new NameValuePair("template", template));
        nv.add(new NameValuePair("registrationCode", registrationCode));
        nv.add(new NameValuePair("featureSet", featureSet));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.DELETE_AGENT.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Deletes the named agent from a domain, auditing name then domain.
     */
    public String deleteAgent(DefaultPrincipal principal, UserSession session, UserVO user, String domain, String name) throws Throwable {
        DeleteAgentAction action = new DeleteAgentAction();
        action.setNameElement(name);
        action.setDomainElement(domain);
        List nv = new ArrayList();
        nv.add(new NameValuePair("name", name));
        nv.add(new NameValuePair("domain", domain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.DELETE_AGENT.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Exports an admin user by name, returning the "user" response property as default-charset
     * bytes.
     */
    public byte[] exportAdminUser(String userName, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ExportAdminUserAction action = new ExportAdminUserAction();
        action.setUsernameElement(userName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("userName", userName));
        try {
            action.validate(principal, session);
            action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        byte[] result = action.getResponseProperties().get("user").getBytes();
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.EXPORT_ADMIN_USER.getCommand()});
        LOGGER.info(msg);
        return result;
    }

    /**
     * Imports an admin user file through ImportAdminUserFileAction and reports
     * IMPORT_ADMIN_USER_FILE on completion.
     */
    public String importAdminUser(byte[] file, String domain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        ImportAdminUserFileAction action = new ImportAdminUserFileAction();
        action.setFile(file);
        List nv = new ArrayList();
        nv.add(new NameValuePair("domain", domain));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.IMPORT_ADMIN_USER_FILE.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Promotes an admin user to another server with the target credentials, masking the password
     * in the audit.
     */
    public String promoteAdminUser(String targetServer, String targetUser, String targetPassword, String userName, String targetDomain, DefaultPrincipal principal, UserSession session, UserVO user) throws Throwable {
        PromoteAdminUserAction action = new PromoteAdminUserAction();
        action.setTargetServerElement(targetServer);
        action.setTargetUserElement(targetUser);
        action.setTargetPasswordElement(targetPassword);
        action.setUsernameElement(userName);
        List nv = new ArrayList();
        nv.add(new NameValuePair("targetServer", targetServer));
        nv.add(new NameValuePair("targetUser", targetUser));
        nv.add(new NameValuePair("targetPassword", maskSecret(targetPassword)));
        nv.add(new NameValuePair("userName", userName));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        String msg = MessageFormat.format(getBundleString("info.actionComplete"), new Object[]{user.getName(), SupportedCommand.PROMOTE_ADMIN_USER.getCommand()});
        LOGGER.info(msg);
        return response;
    }

    /**
     * Adds a contact to a named address book; every field, replace included, is forwarded as text,
     * and the method writes no completion log line.
     */
    public String addContact(String addressBookName, String email, String name, String organization, String officePhone, String countryName, String mobilePhone, String description, String replace, DefaultPrincipal principal, UserSession session) throws Throwable {
        AddContactAction action = new AddContactAction();
        action.setAddressBookNameElement(addressBookName);
        action.setEmailElement(email);
        action.setNameElement(name);
        action.setOrganizationElement(organization);
        action.setOfficePhoneElement(officePhone);
        action.setCountryNameElement(countryName);
        action.setMobilePhoneElement(mobilePhone);
        action.setDescriptionElement(description);
        action.setReplaceElement(replace);
        List nv = new ArrayList();
        nv.add(new NameValuePair("addressBookName", addressBookName));
        nv.add(new NameValuePair("email", email));
        nv.add(new NameValuePair("name", name));
        nv.add(new NameValuePair("organization", organization));
        nv.add(new NameValuePair("officePhone", officePhone));
        nv.add(new NameValuePair("countryName", countryName));
        nv.add(new NameValuePair("mobilePhone", mobilePhone));
        nv.add(new NameValuePair("description", description));
        nv.add(new NameValuePair("replace", replace));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        return response;
    }

    /**
     * Passes the address book name, currentEmail and the new-prefixed values to
     * UpdateContactAction, auditing all nine as given.
     */
    public String updateContact(String addressBookName, String currentEmail, String newEmail, String newName, String newOrganization, String newOfficePhone, String newCountryName, String newMobilePhone, String newDescription, DefaultPrincipal principal, UserSession session) throws Throwable {
        UpdateContactAction action = new UpdateContactAction();
        action.setAddressBookNameElement(addressBookName);
        action.setCurrentEmailElement(currentEmail);
        action.setNewEmailElement(newEmail);
        action.setNewNameElement(newName);
        action.setNewOrganizationElement(newOrganization);
        action.setNewOfficePhoneElement(newOfficePhone);
        action.setNewCountryNameElement(newCountryName);
        action.setNewMobilePhoneElement(newMobilePhone);
        action.setNewDescriptionElement(newDescription);
        List nv = new ArrayList();
        nv.add(new NameValuePair("addressBookName", addressBookName));
        nv.add(new NameValuePair("currentEmail", currentEmail));
        nv.add(new NameValuePair("newEmail", newEmail));
        nv.add(new NameValuePair("newName", newName));
        nv.add(new NameValuePair("newOrganization", newOrganization));
        nv.add(new NameValuePair("newOfficePhone", newOfficePhone));
        nv.add(new NameValuePair("newCountryName", newCountryName));
        nv.add(new NameValuePair("newMobilePhone", newMobilePhone));
        nv.add(new NameValuePair("newDescription", newDescription));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        return response;
    }

    /**
     * Deletes a contact from an address book; noFail is forwarded as text for the action to
     * interpret.
     */
    public String deleteContact(String addressBookName, String currentEmail, String noFail, DefaultPrincipal principal, UserSession session) throws Throwable {
        DeleteContactAction action = new DeleteContactAction();
        action.setAddressBookNameElement(addressBookName);
        action.setCurrentEmailElement(currentEmail);
        action.setNoFailElement(noFail);
        List nv = new ArrayList();
        nv.add(new NameValuePair("addressBookName", addressBookName));
        nv.add(new NameValuePair("currentEmail", currentEmail));
        nv.add(new NameValuePair("noFail", noFail));
        String response = null;
        try {
            action.validate(principal, session);
            response = action.execute(principal, session);
        } catch (Throwable th) {
            logCommandFailure(action, session, nv);
            throw th;
        }
        logCommandSuccess(action, session, nv);
        return response;
    }

    /**
     * Wraps one permission string in a new PermissionCodec; the value is not checked here, so an
     * empty string produces an empty codec.
     */
    private PermissionCodec setPermission(String permission) {
        PermissionCodec pc = new PermissionCodec();
        pc.setValueElement(permission);
        return pc;
    }

    /**
     * Returns null for null, keeping an absent secret out of the audit, and the same fixed mask
     * for any other value, so the record never shows a secret's length.
     */
    private static String maskSecret(String value) {
        return value == null ? null : "********";
    }

    // Records the failed command with its non-null parameters in the admin log.
    private void logCommandFailure(ExternalActionInterface action, UserSession session, List<NameValuePair> nv) {
        // The command name comes from the action's own command definition rather than from the
        // SOAP method name, so the record uses the action's command string.
        String command = action.getCommandDefinition().getCommand();
        // Null-valued pairs are filtered out. Collecting an ordered parallel stream with toList
        // keeps encounter order, so parameters appear in the order the calling method added them.
        List params = nv.parallelStream().filter(pair -> pair.getValue() != null).collect(Collectors.toList());
        AdminLogCommandWorker worker = new AdminLogCommandWorker(AdminActionType.GACMD_FAIL, command, params, session);
        try {
            // A DAOException from the admin log is only logged, so it does not replace the
            // command's own exception that the caller rethrows next.
            AdminLogAPI.logGACMDEvent(worker, session.getLocale());
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    // Records the successful command with its non-null parameters in the admin log.
    private void logCommandSuccess(ExternalActionInterface action, UserSession session, List<NameValuePair> nv) {
        // Uses the same filter and ordering as logCommandFailure; only the GACMD_SUCCEED action
        // type differs.
        String command = action.getCommandDefinition().getCommand();
        List params = nv.parallelStream().filter(pair -> pair.getValue() != null).collect(Collectors.toList());
        AdminLogCommandWorker worker = new AdminLogCommandWorker(AdminActionType.GACMD_SUCCEED, command, params, session);
        try {
            // A failed success-record write is logged and swallowed, so the command still returns
            // its result.
            AdminLogAPI.logGACMDEvent(worker, session.getLocale());
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Looks up a message pattern in the CommandCenterMessages bundle for the system log locale
     * from DPASettings, not the session locale used for audit records. ResourceBundle.getBundle
     * caches loaded bundles, and a missing key throws MissingResourceException.
     */
    public static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.CommandCenterMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }
}
