/*
 * Sends the notification emails for one submitted secure-mail package and records the outcome for
 * the package and each recipient. A caller runs the same instance repeatedly: run prepares the
 * sender and a reloaded package only on the first attempt, then runs the before-send triggers
 * once, then mails every recipient not yet marked sent, then sets the package send status.
 * Certified-delivery packages get invite emails for unregistered recipients and one email per
 * address for registered users; other packages get one email per recipient, chosen by protection
 * level, file count and password options. Per-recipient failures set the hasError and shouldRetry
 * fields that cleanupMailer and logStopMessage read, and shouldRetry tells the caller whether to
 * run again.
 */
package com.evtenia.dpa.runtime;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.DAOFactory.FactoryType;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.RecentContactVO;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.EmailAddress;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.email.mailers.AbstractEmail;
import com.evtenia.dpa.email.mailers.CertifiedDeliveryEmail;
import com.evtenia.dpa.email.mailers.PackagePasswordEmail;
import com.evtenia.dpa.email.mailers.PackageWithPasswordWithFilesEmail;
import com.evtenia.dpa.email.mailers.PackageWithPasswordWithoutFilesEmail;
import com.evtenia.dpa.email.mailers.PackageWithUrlWithFilesEmail;
import com.evtenia.dpa.email.mailers.PackageWithUrlWithoutFilesEmail;
import com.evtenia.dpa.email.mailers.PackageWithoutPasswordWithFilesEmail;
import com.evtenia.dpa.email.mailers.PackageWithoutPasswordWithoutFilesEmail;
import com.evtenia.dpa.email.mailers.RequestFilesEmail;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.packages.PackageEmailVariable;
import com.evtenia.dpa.packages.PackageRecipientStatus;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PasswordNotificationOptions;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.events.BeforeSecureMailSendEvent;
import com.evtenia.dpa.services.listeners.BeforeTriggerResponse;
import com.evtenia.dpa.services.listeners.TriggerExecutor;
import com.evtenia.dpa.services.triggers.EvaluationException;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageMailerWorker implements Runnable 
{
	/**
	 * Limit on runs of this worker: the run that reaches it with failures sets a final
	 * SOME_EMAILS_SENT or FAILED status instead of leaving the package in SENDING.
	 */
	private static final int MAX_ATTEMPTS = 3;
	private PackageVO submittedPackage = null;
	private WebUserVO sender = null;
	private EmailAddress fromAddress = null;
	/**
	 * Counts calls to run on this instance, so it only grows when the caller reuses the same
	 * worker for a retry; the first-attempt check in run and the retry limit both depend on it.
	 */
	private int packageMailerAttempts = 0;
	private static Logger LOGGER = LoggerFactory.getLogger(PackageMailerWorker.class);
	private long startTime = 0l;
	private long endTime = 0l;
	/**
	 * shouldRetry is set only by recipientEmailFailed; an exception caught in run sets hasError
	 * alone, so that run is logged as stopped rather than retrying.
	 */
	private boolean shouldRetry = false;
	private boolean hasError = false;  
	/**
	 * Never reset between runs, so on a retry the recipients sent earlier are counted again;
	 * cleanupMailer only compares it with zero, so the repeat counting does not change the
	 * outcome.
	 */
	private int recipientsNotified = 0;
	/**
	 * Stays -1 until prepareMailer sets it to 0 for an anonymous package or to the sender's user
	 * id; addRecentUsed acts only when it is above zero.
	 */
	private int senderId = -1;  

	/**
	 * Returns the package passed to the constructor until the first run, and the reloaded copy
	 * with recipients after prepareMailer replaces it.
	 */
	public PackageVO getSubmittedMonitor() 
	{
		return submittedPackage;
	}

	public int getPackageMailerAttempts()
	{
		return packageMailerAttempts;
	}

	public long getStartTime() 
	{
		return startTime;
	}
	public String getFormattedStartTime() 
	{
		return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(startTime));
	}

	public long getEndTime() 
	{
		return endTime;
	}
	
	public String getFormattedEndTime() 
	{
		return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(endTime));
	}

	/**
	 * True after a run in which at least one recipient failed; the caller uses it to decide
	 * whether to call run again.
	 */
	public boolean shouldRetry() 
	{
		return shouldRetry;
	}
	
	public PackageMailerWorker(PackageVO submittedPackage)
	{
		this.submittedPackage = submittedPackage;
	}
	
	@Override
	public void run() 
	{
		// Also used as the event time when a denial is reported in denySecureMailSend.
		startTime = System.currentTimeMillis();
		logStartMessage();
		
		try 
		{
			// Both flags are cleared so each run reports only its own recipient failures.
			packageMailerAttempts++;
			shouldRetry = false;
			hasError = false;
			
			// Sender lookup and the package reload happen once; later attempts reuse the loaded
			// package, so recipients marked sent on an earlier attempt keep their sentOn and are
			// skipped.
			if (packageMailerAttempts == 1)
				prepareMailer();

			// A denial by a before trigger ends the run here; cleanupMailer is skipped and, with
			// hasError still false, the stop log reports success.
			if (processBeforeTriggers())
				return;
			
			processPackageMailer();
			
			// Runs only when processPackageMailer returns normally; an exception that escapes
			// skips it, so the stored send status is left as it was.
			cleanupMailer();
		} 
		catch (Throwable e) 
		{
			// Catches Throwable so that an error while loading, running triggers or updating
			// records is logged and marked as an error instead of leaving the worker's thread; the
			// finally block still logs the stop.
			String message = null;

			if (StringUtilities.isEmpty(submittedPackage.getCreatedBy()))
				message = MessageFormat.format(PackageMailerRuntimeMessages
						.getSystemString("error.packageMailerExceptionAnonymous"), 
						submittedPackage.getFromAddress(), e.getMessage());
			else
				message = MessageFormat.format(PackageMailerRuntimeMessages
						.getSystemString("error.packageMailerException"), 
						submittedPackage.getCreatedBy(), e.getMessage());
			
			LOGGER.error(message, e);
			
			hasError = true;
		}
		finally 
		{
			logStopMessage();
		}
	}

	private void logStartMessage() 
	{
		// The message is only built when INFO is enabled, which avoids the lookup and formatting
		// otherwise.
		if (!LOGGER.isInfoEnabled())
			return;
		
		String message = null;

		if (StringUtilities.isEmpty(submittedPackage.getCreatedBy()))
			message = MessageFormat.format(PackageMailerRuntimeMessages
					.getSystemString("info.packageMailerStartedForAnonymous"), 
					submittedPackage.getFromAddress());
		else
			message = MessageFormat.format(PackageMailerRuntimeMessages
					.getSystemString("info.packageMailerStarted"), 
					submittedPackage.getCreatedBy());

		LOGGER.info(message);
	}
	
	private void logRecipientSentMessage(String emailAddress) 
	{
		if (!LOGGER.isDebugEnabled())
			return;

		String message = null;

		if (StringUtilities.isEmpty(submittedPackage.getCreatedBy()))
			message = MessageFormat.format(PackageMailerRuntimeMessages
					.getSystemString("info.packageMailerRecipientNotifiedAnonymous"), 
					submittedPackage.getFromAddress(),
					emailAddress);
		else
			message = MessageFormat.format(PackageMailerRuntimeMessages
					.getSystemString("info.packageMailerRecipientNotified"), 
					submittedPackage.getCreatedBy(),
					emailAddress);

		LOGGER.debug(message);
	}

	private void logStopMessage() 
	{
		// Set here in the finally path, so the end time is recorded for successful, denied and
		// failed runs alike.
		endTime = System.currentTimeMillis();
		
		String from = submittedPackage.getCreatedBy();
		boolean anonymous = false;

		// Packages without a creating user are logged by their from address and use the anonymous
		// message variants.
		if (StringUtilities.isEmpty(from))
		{
			from = submittedPackage.getFromAddress();
			anonymous = true;
		}
		
		String message = null;
		long totalTime = endTime - startTime;
		
		if (!hasError)
		{
			if (LOGGER.isDebugEnabled())
			{
				if (anonymous) 
					message = PackageMailerRuntimeMessages
						.getSystemString("info.packageMailerSuccessAnonymous");
				else
					message = PackageMailerRuntimeMessages
						.getSystemString("info.packageMailerSuccess");

				message = MessageFormat.format(message, from, totalTime);
				
				LOGGER.debug(message);
			}
		}
		else
		{
			// Three outcomes: recipient failures with attempts left (will retry), recipient
			// failures on the last attempt (stopped, no retry), or an error caught in run without
			// shouldRetry (stopped).
			if (shouldRetry)
			{
				// For example, with MAX_ATTEMPTS at 3 a failing third attempt takes this branch,
				// while failing first and second attempts log the will-retry message.
				if (packageMailerAttempts >= MAX_ATTEMPTS)
				{
					if (anonymous)
						message = PackageMailerRuntimeMessages
							.getSystemString("info.packageMailerStoppedNoRetryAnonymous");
					else
						message = PackageMailerRuntimeMessages
							.getSystemString("info.packageMailerStoppedNoRetry");
					
					message = MessageFormat.format(message, from, totalTime);

					LOGGER.error(message);
				}
				else
				{
					if (anonymous)
						message = PackageMailerRuntimeMessages
							.getSystemString("info.packageMailerWillRetryAnonymous");
					else
						message = PackageMailerRuntimeMessages
							.getSystemString("info.packageMailerWillRetry");

					// Only fills the message text; this class does not wait or schedule the next
					// attempt itself.
					int timeToWait = 60;
					
					message = MessageFormat.format(message, from, timeToWait, 
							packageMailerAttempts, totalTime);
					
					LOGGER.error(message);
				}
			}
			else
			{
				if (anonymous)
					message = PackageMailerRuntimeMessages
						.getSystemString("info.packageMailerStoppedAnonymous");
				else
					message = PackageMailerRuntimeMessages
						.getSystemString("info.packageMailerStopped");

				message = MessageFormat.format(message, from, totalTime);
				
				LOGGER.error(message);
			}
		}
	}

	private boolean processBeforeTriggers() 
			throws DAOException, 
				   EvaluationException, 
				   ExecutionException 
	{
		// The flag is set and stored below, so a retried run does not fire the before-send event a
		// second time.
		if (submittedPackage.isRanBeforeTriggers())
			return false;
		
		BeforeSecureMailSendEvent event = new BeforeSecureMailSendEvent(
			GHTTPSService.getInstance(), submittedPackage, sender);
		
		BeforeTriggerResponse response = TriggerExecutor.getInstance()
			.processBeforeEvent(event);
		
		// On denial the package status fields are set on the in-memory package before it is passed
		// to updateForBeforeTriggers.
		if (response.isDenied())
			denySecureMailSend(event.getId(), response);

		PackageDAO packageDAO = DAOFactory.getInstance(FactoryType.RDBMS)
			.getPackageDAO();
		
		// Marked before the return value is decided, so a denied package is also recorded as
		// having run its triggers.
		submittedPackage.setRanBeforeTriggers(true);
		packageDAO.updateForBeforeTriggers(submittedPackage);
		
		// True means the send was denied and run must stop without mailing anyone.
		return response.isDenied();
	}

	private void denySecureMailSend(long eventId, 
			BeforeTriggerResponse response) 
			throws ExecutionException 
	{
		// The job id is turned into a string first so MessageFormat does not apply number grouping
		// to it.
		String loggedMessage = MessageFormat.format(PackageMailerRuntimeMessages.getSystemString(
			"info.packageDenied.logMessage"), String.valueOf(response.getJobId()), response.getReason());
		
		TriggerUtilities.writeToLog(loggedMessage, Message.Severity.INFO, eventId, response.getTriggerId());
		GHTTPSEventUtilities.fireGhttpsPackageSubmitFailedEvent(GHTTPSService.getInstance(), 
			startTime, submittedPackage, loggedMessage);
		
		submittedPackage.setDenialReason(response.getReason());
		submittedPackage.setStatus(PackageStatus.DENIED);
		submittedPackage.setSendStatus(PackageSendStatus.DENIED_SENDING);
	}

	private void processPackageMailer() throws DAOException 
	{
		// Only CERTIFIED_DELIVERY takes the registered-user path; every other protection level
		// goes through processAnonymous.
		if (submittedPackage.getProtectionLevel() == ProtectionLevel.CERTIFIED_DELIVERY)
			processCertifiedDelivery();
		else
			processAnonymous();
	}

	private void processCertifiedDelivery() throws DAOException 
	{
		// Keys are the exact address strings, so addresses that differ only in letter case form
		// separate groups and each receives its own email; HashMap gives no fixed order for
		// sending the groups.
		Map<String, List<PackageRecipientVO>> emailGroups = 
				new HashMap<String, List<PackageRecipientVO>>();

		for (PackageRecipientVO recipient : submittedPackage.getRecipients())
		{
			// A user id of 0 marks a recipient with no account, who is sent an invite with a
			// registration link rather than a link to the package.
			if (recipient.getUserId() == 0)
			{
				if (recipient.getSentOn() == null)
				{
					try 
					{
						// Recipient has not received the notification yet.
						sendInviteEmail(recipient);
						addRecentUsed(recipient.getEmailAddress());
						recipientEmailSuccess(recipient);
						logRecipientSentMessage(recipient.getEmailAddress());
					} 
					catch (Throwable e) 
					{
						recipientEmailFailed(recipient, e);
					}
				}
				else
					// They successfully received this notification in the past.
					// Either the package send attempt is retrying or there are 
					// multiple different but the same email addressed recipients.
					
					// Count the recipient.
					recipientsNotified++;
				
			}
			else
			{
				// This is a registered user. Group the users by email address
				// so that each address is sent only one email.
				
				String key = recipient.getEmailAddress();
				
				// Check if we already have a group.
				if (emailGroups.containsKey(key))
				{
					// We're good. Just add this to the group.
					List<PackageRecipientVO> group = emailGroups.get(key);
					group.add(recipient);
				}
				else
				{
					// This is a new group. We have the first item.
					List<PackageRecipientVO> group = new ArrayList<PackageRecipientVO>();
					group.add(recipient);
					emailGroups.put(key, group);
				}
			}
		}
		
		// Example: recipients A and B with user ids 5 and 7 both at one address get one email,
		// both are marked sent and recipientsNotified rises by 2.
		for (String emailAddress : emailGroups.keySet()) 
		{
			List<PackageRecipientVO> group = emailGroups.get(emailAddress);
			
			// Only the first member's sentOn decides whether the whole group is mailed, since the
			// members of a group are marked sent together.
			if (group.get(0).getSentOn() == null)
			{
				// Recipient has not received the notification yet.
				try 
				{
					// Local value that shadows the field, so each group's success events carry the
					// time its own send began.
					long startTime = System.currentTimeMillis();

					// The email is sent once using the first member's user id; that user's domain
					// supplies the link.
					sendUserEmail(emailAddress, group.get(0).getUserId(), 
							group.get(0).getRecipientId());
					
					addRecentUsed(emailAddress);
					
					String notifyMessage = PackageMailerRuntimeMessages
						.getSystemString("info.recipientNotified");

					// Each member gets its own success event and record update; a failure here
					// marks only that member failed, after the email itself has gone out.
					for (PackageRecipientVO recipient : group) 
					{
						try 
						{
							GHTTPSEventUtilities.fireGhttpsRecipientEmailSuccessfulEvent(
								GHTTPSService.getInstance(), startTime, 
								submittedPackage, recipient, notifyMessage);
							
							recipientEmailSuccess(recipient);
						}
						catch (Throwable e) 
						{
							recipientEmailFailed(recipient, e);
						}
					}
					
					logRecipientSentMessage(emailAddress);
				} 
				catch (Throwable e)
				{
					// The single send serves the whole group, so a failure before or during it
					// marks every member failed.
					for (PackageRecipientVO recipient : group) 
						recipientEmailFailed(recipient, e);
				}
			}
			else
				// They successfully received this notification in the past.
				// Either the package send attempt is retrying or there are 
				// multiple different but the same email addressed recipients.
				
				// Count all from the group.
				recipientsNotified = recipientsNotified + group.size();
		}
	}

	private void processAnonymous() throws DAOException 
	{
		for (PackageRecipientVO recipient : submittedPackage.getRecipients())
		{
			if (recipient.getSentOn() == null)
			{
				// The attempt count is raised only on this path; certified-delivery recipients do
				// not have it changed here.
				recipient.setSendAttempts(recipient.getSendAttempts() + 1);

				try 
				{
					sendAnonymousEmail(recipient);
					addRecentUsed(recipient.getEmailAddress());
					recipientEmailSuccess(recipient);
					logRecipientSentMessage(recipient.getEmailAddress());
				} 
				catch (Throwable e)
				{
					// Handle an anonymous package email exception so that one exception
					// doesn't cause a stop in the processing of the remaining recipients
					// on the package.
					recipientEmailFailed(recipient, e);
				}
			}
			else
				// They successfully received this notification in the past.
				// The package send attempt must be retrying.
				
				// Count the recipient.
				recipientsNotified++;
		}
	}

	private void recipientEmailSuccess(PackageRecipientVO recipient) throws DAOException 
	{
		// sentOn set here is what makes later passes and retries skip this recipient.
		recipient.setSentOn(new Timestamp(System.currentTimeMillis()));
		recipient.setStatus(PackageRecipientStatus.SENT);
		updateRecipientRecord(recipient);
		// Counted only after the record update returns; if the update throws, the caller's catch
		// sends the recipient to recipientEmailFailed.
		recipientsNotified++;
	}

	private void recipientEmailFailed(PackageRecipientVO recipient, 
			Throwable e) throws DAOException 
	{
		// This recipient's handling failed. So set the package level
		// hasError and shouldRetry flags so the package is retried or
		// marked as failed once the remaining recipients are processed.
		
		hasError = true;
		shouldRetry = true;

		String message = null;

		if (StringUtilities.isEmpty(submittedPackage.getCreatedBy()))
			message = MessageFormat.format(PackageMailerRuntimeMessages
					.getSystemString("error.packageMailerRecipientExceptionAnonymous"), 
					submittedPackage.getFromAddress(), 
					recipient.getEmailAddress(), e.getMessage());
		else
			message = MessageFormat.format(PackageMailerRuntimeMessages
					.getSystemString("error.packageMailerRecipientException"), 
					submittedPackage.getCreatedBy(), 
					recipient.getEmailAddress(), e.getMessage());
		
		LOGGER.error(message, e);
		
		String notifyMessage = MessageFormat.format(PackageMailerRuntimeMessages
			.getSystemString("error.recipientEmailException"), e.getMessage());
		// If the event or the record update below throws, the DAOException leaves the recipient
		// loop and reaches the catch in run, so later recipients in that run are not processed.
		GHTTPSEventUtilities.fireGhttpsRecipientEmailFailedEvent(GHTTPSService.getInstance(), 
			System.currentTimeMillis(), submittedPackage, recipient, notifyMessage);
		
		// Set the failed status on this recipient. Will retry at the package level.
		recipient.setStatus(PackageRecipientStatus.FAILED);
		updateRecipientRecord(recipient);
	}

	private void addRecentUsed(String emailAddress) throws DAOException 
	{
		// Anonymous packages (senderId 0) and a worker not yet prepared (senderId -1) record no
		// recent contact.
		if (senderId > 0)
		{
			DAOFactory factory = DAOFactory.getInstance(FactoryType.RDBMS);
			
			RecentContactVO rc = new RecentContactVO();
			rc.setEmail(emailAddress);
			rc.setUserId(senderId);
			factory.getRecentContactDAO().update(rc);
		}
	}

	private void sendAnonymousEmail(PackageRecipientVO recipient) throws MessagingException, 
			DecodingException, UnsupportedEncodingException, IOException 
	{
		long startTime = System.currentTimeMillis();
		PackageEmailVariable emailVariable = new PackageEmailVariable(submittedPackage, 
				fromAddress, 
				recipient.getInternetAddress(), 
				recipient.getRecipientId());
		
		// URL packages never carry the password; the choice is between the with-files email, the
		// request-files email and the plain link email.
		if (submittedPackage.getProtectionLevel().equals(ProtectionLevel.URL))
		{
			// REQUEST_FILES is checked only when the package has no files; a URL package with
			// files always gets the with-files email.
			if (submittedPackage.getFileCount() > 0)
				new PackageWithUrlWithFilesEmail(emailVariable).send();
			else
			{
				AbstractEmail email = null;

				if (submittedPackage.getPackageType() == PackageType.REQUEST_FILES)
					email = new RequestFilesEmail(emailVariable);
				else
					email = new PackageWithUrlWithoutFilesEmail(emailVariable);

				email.send();
			}
		}
		else 
		{
			// The password goes inside the main email only when all three hold: option EMAIL,
			// separate password email turned off, and email password notification allowed.
			if (submittedPackage.getPasswordNotificationOption() == PasswordNotificationOptions.EMAIL &&
				!SecureMailSettings.getInstance().isSendPasswordInSeparateEmail() &&
				SecureMailSettings.getInstance().isEmailPasswordNotificationAllowed())
			{
				emailVariable.setPassword(submittedPackage.getPassword());
				
				if (submittedPackage.getFileCount() > 0)
					new PackageWithPasswordWithFilesEmail(emailVariable).send();
				else
					new PackageWithPasswordWithoutFilesEmail(emailVariable).send();
			}
			else
			{
				if (submittedPackage.getFileCount() > 0)
					new PackageWithoutPasswordWithFilesEmail(emailVariable).send();
				else
					new PackageWithoutPasswordWithoutFilesEmail(emailVariable).send();

				// Example: option EMAIL with separate emails turned on gives the main email
				// without the password and then a second email carrying it; this check does not
				// consult isEmailPasswordNotificationAllowed.
				if (SecureMailSettings.getInstance().isSendPasswordInSeparateEmail() && 
						submittedPackage.getPasswordNotificationOption() == PasswordNotificationOptions.EMAIL)
				{
					emailVariable.setPassword(submittedPackage.getPassword());
					
					PackagePasswordEmail passwordEmail = new PackagePasswordEmail(emailVariable);
					passwordEmail.send();
				}
			}
		}
		
		// Reached only when every send above returned, so the success event is never fired for a
		// recipient whose email threw.
		String notifyMessage = PackageMailerRuntimeMessages
			.getSystemString("info.recipientNotified");

		GHTTPSEventUtilities.fireGhttpsRecipientEmailSuccessfulEvent(GHTTPSService.getInstance(), 
			startTime, submittedPackage, recipient, notifyMessage);
	}


	private void sendInviteEmail(PackageRecipientVO recipient) 
			throws MessagingException, DecodingException, DAOException, IOException 
	{
		long startTime = System.currentTimeMillis();
		// A random UUID token ties the registration link to this recipient's address, inviting
		// user and recipient id.
		RegistrationTokenVO rt = new RegistrationTokenVO();
		rt.setToken(UUID.randomUUID().toString());
		rt.setEmailAddress(recipient.getEmailAddress());
		rt.setInvitedBy(submittedPackage.getCreatedBy());
		rt.setRecipientId(recipient.getRecipientId());
		
		DAOFactory factory = DAOFactory.getInstance(FactoryType.RDBMS);

		// The token is stored before the email is sent, so a send failure leaves a stored token
		// and a retry inserts a new one.
		factory.getRegistrationTokenDAO().insert(rt);

		String pathToFile = "/register";
		
		// The registration link is built on the package's own domain site URL with the token and
		// the register path.
		String link = new Site(rt.getToken(), pathToFile, null, 
			submittedPackage.getDomain().getSiteUrl()).getUrl();
		
		PackageEmailVariable emailVariable = new PackageEmailVariable(submittedPackage, 
						fromAddress, recipient.getInternetAddress(), link, true);
		
		AbstractEmail email = null;

		if (submittedPackage.getPackageType() == PackageType.REQUEST_FILES)
			email = new RequestFilesEmail(emailVariable);
		else
			email = new CertifiedDeliveryEmail(emailVariable);

		email.send();

		String notifyMessage = PackageMailerRuntimeMessages
			.getSystemString("info.recipientNotified");

		GHTTPSEventUtilities.fireGhttpsRecipientEmailSuccessfulEvent(GHTTPSService
			.getInstance(), startTime, submittedPackage, recipient, notifyMessage);

	}
	
	private void sendUserEmail(String recipientEmail, int recipientUserId, 
				String recipientUuid) 
			throws MessagingException, DecodingException, IOException, DAOException  
	{
		// Looked up with a system session to get the recipient user's domain, whose site URL may
		// differ from the package's domain.
		WebUserVO webUser = WebUserAPI.getDetails(new SystemSession(), recipientUserId, false, false, false, false);
		InternetAddress recipient = new InternetAddress(recipientEmail);

		String link = webUser.getDomain().getSiteUrl() + "?p=" + submittedPackage.getId();

		PackageEmailVariable emailVariable = new PackageEmailVariable(submittedPackage, 
				fromAddress, recipient, link, false);
		
		AbstractEmail email = null;

		if (submittedPackage.getPackageType() == PackageType.REQUEST_FILES)
			email = new RequestFilesEmail(emailVariable);
		else
			email = new CertifiedDeliveryEmail(emailVariable);

		email.send();
	}

	private void updateRecipientRecord(PackageRecipientVO recipient)	throws DAOException 
	{
		SecureMailAPI.updateRecipient(recipient);
	}

	private void prepareMailer() throws DAOException, PackageMailerException 
	{
		DAOFactory factory = DAOFactory.getInstance(FactoryType.RDBMS);
		WebUserDAO webUserDAO = factory.getWebUserDAO();

		// An empty createdBy marks an anonymous package: no sender is looked up and addRecentUsed
		// is disabled.
		if (StringUtilities.isEmpty(submittedPackage.getCreatedBy()))
			senderId = 0;
		else
		{
			sender = webUserDAO.findWebUser(submittedPackage.getCreatedBy());
			senderId = sender.getId();
		}

		/*
		 * Load the package again, including its recipients.
		 */
		this.submittedPackage = SecureMailAPI.getPackageDetails(
				submittedPackage.getId(), true); 

		// The sender's address is used only when it matches the package's from address ignoring
		// case; otherwise a new address is built from the package's from address with no display
		// name.
		if(sender != null)
			fromAddress = sender.getEmailAddress();
		
		// Fall back to the package's from address when there is no sender
		// address or it doesn't match the package's from address.
		if(fromAddress == null || !fromAddress.getAddress().equalsIgnoreCase(submittedPackage.getFromAddress()))
			fromAddress = new EmailAddress(null, submittedPackage.getFromAddress());
				
		// Written only when the status differs, so a package already in SENDING is not updated
		// again.
		if (!submittedPackage.getSendStatus().equals(PackageSendStatus.SENDING))
		{
			// Change package sending status
			submittedPackage.setSendStatus(PackageSendStatus.SENDING);
			SecureMailAPI.updatePackageSendStatus(submittedPackage.getId(), 
					submittedPackage.getSendStatus().getCode(), 
					submittedPackage.getSentOn());
		}
	}

	private void cleanupMailer() throws DAOException 
	{
		// No error means every recipient was sent in this or an earlier attempt, so the package
		// gets ALL_EMAILS_SENT and a new sentOn.
		if (!hasError)
		{
			//If success, set status to ALL_SENT
			submittedPackage.setSendStatus(PackageSendStatus.ALL_EMAILS_SENT);
			submittedPackage.setSentOn(new Timestamp(System.currentTimeMillis()));
			
			SecureMailAPI.updatePackageSendStatus(submittedPackage.getId(), 
					submittedPackage.getSendStatus().getCode(), 
					submittedPackage.getSentOn());
		}
		else
		{
			// With failures and attempts left nothing is written, so the package stays in SENDING
			// while the caller retries.
			if (shouldRetry && packageMailerAttempts < MAX_ATTEMPTS)
			{
				// No change. Will retry. Status is still sending.
			}
			else
			{
				// No more retries of this worker. Set SOME_SENT or FAILED.
				if (recipientsNotified > 0)
				{
					// Any notified recipient makes a partial success; with none the status is
					// FAILED and sentOn keeps its earlier value.
					submittedPackage.setSendStatus(PackageSendStatus.SOME_EMAILS_SENT);
					submittedPackage.setSentOn(new Timestamp(System.currentTimeMillis()));
				}
				else
					submittedPackage.setSendStatus(PackageSendStatus.FAILED);

				SecureMailAPI.updatePackageSendStatus(submittedPackage.getId(), 
						submittedPackage.getSendStatus().getCode(), 
						submittedPackage.getSentOn());
			}
		}
	}
}
