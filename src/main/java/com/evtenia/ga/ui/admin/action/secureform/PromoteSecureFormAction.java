/*
 * Promotes a list of Secure Forms to another server by sending each one, encoded as XML, through a
 * Command Center import command on one shared client. The constructor captures the target
 * connection, the import options and the domain. execute then loops over the forms, records each
 * failure as a UI error and a log entry, counts successes, and finally posts one summary message.
 * allSuccessful starts true and is only ever cleared, so the response is successful only if no
 * form got a non-zero status and nothing was thrown.
 */
package com.evtenia.ga.ui.admin.action.secureform;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandCenterClient;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportSecureFormAction;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormXMLEncoder;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

/**
 * Exports a Secure Form to a remote GoAnywhere server.
 */
public class PromoteSecureFormAction extends AbstractAdminClientSecureFormAction
{
	private String targetServer = null;
	private String targetServerUser = null;
	private String targetServerPassword = null;
	private boolean replaceSecureForm = false;
	private boolean ignoreWebUsers = false;
	private boolean ignoreWebGroups = false;
	private List<SecureFormVO> secureForms = null;
	/**
	 * Counts only replies whose status is "0" and whose severityLevel is "I"; a status-0 reply
	 * with any other severity is neither counted nor treated as a failure.
	 */
	private int successfulCount = 0;
	private boolean allSuccessful = false;
	private String targetDomain = null;
	
	public PromoteSecureFormAction(List<SecureFormVO> secureForms,
			String targetServer, String targetServerUser, String targetServerPassword, 
			boolean replaceSecureForm, boolean ignoreWebUsers,boolean ignoreWebGroups, 
			String targetDomain)
	{
		this.secureForms = secureForms;
		this.targetServer = targetServer;
		this.targetServerUser = targetServerUser;
		this.targetServerPassword = targetServerPassword;
		this.replaceSecureForm = replaceSecureForm;
		this.ignoreWebUsers = ignoreWebUsers;
		this.ignoreWebGroups = ignoreWebGroups;
		this.targetDomain = targetDomain;
		allSuccessful = true;
	}

	@Override
	protected AdminClientResponse execute() 
	{
		try 
		{
			// Promote the Secure Form
			if( secureForms != null ) 
			{
				// Use the import command of the Command Center on the target server
				SupportedCommand command = SupportedCommand.IMPORT_SECURE_FORM;
				// The client is configured once and reused for every form, and only its action is
				// replaced inside the loop, so all forms share the same URL, credentials and
				// command version.
				CommandCenterClient client = new CommandCenterClient();
				client.setURL(targetServer);
				client.setUser(targetServerUser);
				client.setPassword(targetServerPassword);
				client.setCommand(command.getCommand());
				client.setCommandVersion(command.getVersion());
				
				for( SecureFormVO vo : secureForms )
				{
					// Build the Secure Form XML using the Core API
					SecureFormVO secureFormVO = SecureFormAPI.getDetails(vo.getId(), true, false, AdminClientUIUtilities.getCurrentLanguage());
					// The list element is used only for its id: the full details are fetched again
					// and encoded, and the fetched object's name is the one used in error
					// messages.
					String secureFormXML = SecureFormXMLEncoder.encode(secureFormVO);
	
					// Build the import command
					ImportSecureFormAction action = new ImportSecureFormAction();
					action.setSecureFormXML(secureFormXML);
					action.setReplaceSecureForm(replaceSecureForm);
					action.setIgnoreWebUsers(ignoreWebUsers);
					action.setIgnoreWebGroups(ignoreWebGroups);
					action.setDomainElement(targetDomain);
					client.setAction(action);
	
					// Send the command and process the results
					Properties responseProps = client.sendAction();
					// Any status other than "0" is a failure for that form only; the loop carries
					// on with the next form instead of stopping.
					if( !responseProps.getProperty( "status" ).equals( "0" ) )
					{
						String remoteMessage = responseProps.getProperty( "message" );
						// The same message is built twice, once in the admin user's language for
						// the UI and once in the system log locale for the log.
						String message = MessageFormat.format( getBundleString("error.promoteFailed", AdminClientUIUtilities.getCurrentLanguage() ), secureFormVO.getName(), remoteMessage );
						UIUtilities.addError(message);
						message = MessageFormat.format( getBundleString("error.promoteFailed", DPASettings.getCurrentSettings().getSystemLogLocale() ), secureFormVO.getName(), remoteMessage );
						LOGGER.error(message);
						allSuccessful = false;
					}
					else if( responseProps.getProperty("severityLevel").equals("I")) 
					{
						successfulCount++;
					}
				}
	
				// No summary is shown when nothing succeeded, leaving only the errors above. With
				// one form the message names it; otherwise it gets successfulCount and the list
				// size, for example 2 and 3 when one of three forms failed.
				if( successfulCount > 0)
				{
					if( secureForms.size() == 1 )
					{
						String message = MessageFormat.format( getBundleString("info.promoteSuccessSingle", AdminClientUIUtilities.getCurrentLanguage() ), secureForms.get(0).getName() );
						UIUtilities.addInfo(message);
					}
					else 
					{
						String message = MessageFormat.format( getBundleString("info.promoteSuccessMultiple", AdminClientUIUtilities.getCurrentLanguage() ), Integer.valueOf(successfulCount), Integer.valueOf(secureForms.size()) );
						UIUtilities.addInfo(message);
					}
				}

				// Reached only when secureForms is non-null; with a null list the response is
				// returned without setting its success flag here.
				response.setSuccessful(allSuccessful);
			}
		}
		catch (Throwable e) 
		{
			// A throwable at any point, even mid-loop, ends the promotion, skips the summary and
			// marks the response unsuccessful.
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			response.setSuccessful(false);
		}
		return response;
	}
}
