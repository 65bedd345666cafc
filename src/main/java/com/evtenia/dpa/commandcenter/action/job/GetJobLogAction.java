package com.evtenia.dpa.commandcenter.action.job;

import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.job.JobVO;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class GetJobLogAction extends BaseJobAction {

	/** The file object log. */
	private File logFile;

	/** The log file content. */
	private String jobLog;

	/** The FILE_SIZE_LIMIT in MB. */
	private static final long FILE_SIZE_LIMIT_MB = 10;

	/**
	 * The FILE_SIZE_LIMIT in bytes
	 * 
	 * 1048576 <- bytes in 1 mb 1048576 X 10 = 10485760 bytes = 10mb
	 */
	private static final long FILE_SIZE_LIMIT = 1048576 * 10;

	/**
	 * Inititalize the parameters.
	 */
	public GetJobLogAction() {
		super();

		// Adds to the definition built by the base constructor, so the job id stays the first
		// parameter.
		CommandParameter p = new CommandParameter("jobLogOutputFile", false, CommandParameterType.STRING, getBundleString("description.getjoblog.jobLogFile"));
		commandDefinition.addParameter(p);
	}

	@Override
	protected String getCommandName() {
		return "getJobLog";
	}

	@Override
	public void validate(DefaultPrincipal sourcePrincipal, UserSession us) throws CommandValidationException, CommandAuthorizationException {
		
		// call base class
		super.validate(sourcePrincipal, us);

		// action permission check
		if (!AuthorizationAPI.isActionAllowed(IAMAction.JOBS_VIEW, new AuthorizationContext(sourcePrincipal.getId()))) 
			throw new CommandAuthorizationException();
	
		// Repeats the checks in validateJob but uses JobVO rather than ActiveJobVO, so that logs
		// of finished jobs can also be fetched.
		try {
			// retrieve the the Job information
			JobVO currentJob = new JobVO();
			currentJob.setId(this.jobId);
			currentJob = JobAPI.getDetails(us, currentJob);

			// do a job domain check
			if (!DomainAPI.isAccessToDomainAllowed(sourcePrincipal.getId(), currentJob.getDomain().getId())) {
				String message = MessageFormat.format(getBundleString("error.unauthorizedDomain"), sourcePrincipal.getName(), currentJob.getDomain().getName());
				throw new CommandValidationException(message);
			}

			// only restrict user with respect to the current running started/ran job 
			if (isRestrictedUser(sourcePrincipal.getId()) && (!sourcePrincipal.getName().equalsIgnoreCase(currentJob.getRunUser()))) {
				String msg = MessageFormat.format(getBundleString("error.noJobFound"), String.valueOf(this.jobId));
				throw new CommandValidationException(msg);
			}

			// retrieve the log file
			this.logFile = new File(currentJob.getLogLocation());

			// do the file existes and readable check
			if (!logFile.exists() || !logFile.canRead()) {
				String message = MessageFormat.format(getBundleString("error.logFileNotFound"), String.valueOf(this.jobId));
				throw new CommandValidationException(message);
			}

			// do the file size check
			if (logFile.length() > FILE_SIZE_LIMIT) {
				String message = MessageFormat.format(getBundleString("error.logFileTooLarge"), String.valueOf(this.jobId), Long.valueOf(FILE_SIZE_LIMIT_MB));
				throw new CommandValidationException(message);
			}
		} catch (CommandValidationException e) {
			throw e;
		} catch (NoDataFoundException e) {
			String message = MessageFormat.format(getBundleString("error.noJobFound"), String.valueOf(this.jobId));
			// The cause is dropped here; only the job id is reported.
			throw new CommandValidationException(message);
		} catch (Throwable t) {
			String message = MessageFormat.format(getBundleString("error.unexpectedError"), String.valueOf(this.jobId), t.getMessage());
			throw new CommandValidationException(message, t);
		}
	}

	/**
	 * The job log output file element is accepted but not used by this action;
	 * the getter always returns an empty value and the setter ignores its input.
	 */
	public String getJobLogOutputFileElement() {
		return "";
	}

	public void setJobLogOutputFileElement(String outputFileElement) {

	}

	@Override
	public String execute(DefaultPrincipal sourcePrincipal, UserSession us) throws Throwable {

		// transfer the log content to String object
		this.jobLog = FileUtils.readFileToString(logFile, "UTF-8");
		return MessageFormat.format(getBundleString("info.getJobLogSuccess"), String.valueOf(this.jobId));
	}

	/**
	 * @return a map of properties related to a possible output that could be added to the response
	 */
	@Override
	public Map<String, String> getResponseProperties() {
		
		Map<String, String> responseTuples = super.getResponseProperties();

		// add the log content
		responseTuples.put("jobLog", this.jobLog);

		return responseTuples;
	}
}
