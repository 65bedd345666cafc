package com.evtenia.dpa.commandcenter.action.job;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.action.ExternalActionInterface;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.job.ActiveJobVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Base for job commands. Every command takes a required LONG parameter "jobId", and its messages
 * are keyed by the lower-cased command name.
 */
public abstract class BaseJobAction extends AbstractXMLBean implements ExternalActionInterface {

	/** The tag name. */
	private static final String TAG_NAME="command";
	
	/** The job id. */
	protected long jobId;
	
	/** The job. */
	protected ActiveJobVO job;

	/** The definition object */
	protected CommandDefinition commandDefinition;
	
	/**
	 * Initializes a new instance of the {@link BaseJobAction} class.
	 */
	public BaseJobAction() {
		List<CommandParameter> params=new ArrayList<CommandParameter>();
		// Calls the abstract getCommandName() from the constructor, so subclass overrides must not
		// depend on subclass fields, which are not yet initialised here. For example, "cancelJob"
		// gives the key "description.canceljob.jobid".
		CommandParameter p=new CommandParameter("jobId",true,CommandParameterType.LONG, getBundleString("description." + (getCommandName().toLowerCase() + ".jobid")) );
		
		params.add(p);
		
		//command definition
		commandDefinition=new CommandDefinition(getCommandName(), getBundleString("description." + getCommandName().toLowerCase()), params);
	}
	
	/**
	 * Gets the job id element.
	 *
	 * @return the job id element
	 */
	public String getJobIdElement() {
		return String.valueOf(jobId);
	}
	
	/**
	 * Sets the job id element.
	 *
	 * @param job the new job id element
	 */
	public void setJobIdElement(long job) {
		this.jobId=job;
	}
	
	/**
	 * Gets the job id.
	 *
	 * @return the job id
	 */
	public long getJobId() {
		return this.jobId;
	}
	
	/**
	 * Sets the job id.
	 *
	 * @param job the new job id
	 */
	public void setJobId(long job) {
		this.jobId=job;
	}
	
	/**
	 * Sets the job.
	 *
	 * @param job the new job
	 */
	public void setJob(ActiveJobVO job) {
		this.job=job;
	}
	
	/**
	 * Gets the job.
	 *
	 * @return the job
	 */
	public ActiveJobVO getJob() {
		return this.job;
	}
	
	/**
	 * Validate job.
	 *
	 * @param sourcePrincipal the source principal
	 * @param us the user session
	 * @throws CommandValidationException the command validation exception
	 */
	protected void validateJob(DefaultPrincipal sourcePrincipal, UserSession us) throws CommandValidationException, CommandAuthorizationException {
		try {
			this.job = JobAPI.getJobDetails(us, this.jobId);
			// Checks domain access before the run-user check, so a job in a forbidden domain is
			// reported as unauthorized even if the user ran it.
			if (!DomainAPI.isAccessToDomainAllowed(sourcePrincipal.getId(), this.job.getDomain().getId())) {
				String msg = MessageFormat.format(getBundleString("error.unauthorizedDomain"), sourcePrincipal.getName(), this.job.getDomain().getName()); 
				throw new CommandValidationException(msg);
			}

			// Users without the manage-all-jobs permission may only act on jobs they ran
			// themselves; the name comparison ignores case. Others get a "no active job" message,
			// so the job's existence is not revealed.
			if (isRestrictedUser(sourcePrincipal.getId()) && (!sourcePrincipal.getName().equalsIgnoreCase(this.job.getRunUser()))) {
				String msg = MessageFormat.format(getBundleString("error.noActiveJob"), String.valueOf(this.jobId)); 
				throw new CommandValidationException(msg);
			}
		} catch (CommandValidationException cvException) {
			// Rethrown directly so that the generic Throwable handler below does not wrap it
			// again.
			throw cvException;
			
		} catch (NumberFormatException nfException) {
			throw new CommandValidationException(getBundleString("error.jobIdMustBeNumeric"), nfException);
			
		} catch (NoDataFoundException ndfException) {
			throw new CommandValidationException(ndfException.getMessage(), ndfException);
			
		} catch (Throwable t) {
			// Any other failure, including a null job or domain, becomes a validation error that
			// carries the job id and the cause's message.
			String message = MessageFormat.format(getBundleString("error.invalidJobId"), String.valueOf(this.jobId), t.getMessage());
			throw new CommandValidationException(message, t);
		}
	}
	
	@Override
	public void validate(DefaultPrincipal sourcePrincipal, UserSession us) throws CommandValidationException, CommandAuthorizationException {
		// Only checks that a job id is present; ids of zero or less, including the default of 0
		// when none was set, are rejected. Subclasses do the lookup and permission checks.
		if (jobId < 1) {
			String message = getBundleString("error.jobId.required");
			throw new CommandValidationException(message);
		}
	}
	
	/**
	 * Checks if is restricted user.
	 *
	 * @param userId the user id
	 * @return true, if is restricted user
	 */
	protected boolean isRestrictedUser(int userId) {
		boolean oRet = true;
		// Only the manage-all-jobs permission lifts the restriction; without it the user counts as
		// restricted.
		if (AuthorizationAPI.isActionAllowed(IAMAction.JOBS_MANAGEALLJOBS, new AuthorizationContext(userId)))
			oRet = false;
		return oRet;
	}
		
	@Override
	public abstract String execute(DefaultPrincipal sourcePrincipal, UserSession us) throws Throwable;

	@Override
	public CommandDefinition getCommandDefinition() {
		return this.commandDefinition;
	}

	protected abstract String getCommandName();
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	protected static String getBundleString(String value) {
		// Uses a bundle shared by all job actions under the parent action package, unlike the
		// agent actions' own bundle.
		return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.BaseJobActionMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(value);
	}
	
	/**
	 * @return a map of properties related to a possible output that could be added to the response
	 */
	@Override
	public Map<String, String> getResponseProperties() {
		return new HashMap<String, String>();
	}
}
