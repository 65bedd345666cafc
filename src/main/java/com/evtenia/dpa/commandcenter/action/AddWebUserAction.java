/*
 * Defines a command-center command that creates one web user from a named template. The
 * constructor builds the command definition that lists its parameters, and the property setters
 * fill the matching fields. validate checks those fields and builds the new user in webUserVo: it
 * checks template access, authorization, login-method and password rules, the file system and that
 * the name is not taken. execute then saves that prepared object, creates its home and
 * virtual-file directories and, if asked, emails the new account details. execute works only from
 * webUserVo, so validate must succeed on the same instance first.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.dao.rdbms.WebUserDAOImpl;
import com.evtenia.dpa.email.mailers.WebUserNewAccountEmail;
import com.evtenia.dpa.email.mailers.WebUserNewAccountPasswordEmail;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.security.WebUserValidationException;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddWebUserAction extends AbstractXMLBean implements ExternalActionInterface
{
    /**
     * Name under which the command is published in the definition built by the constructor.
     */
    private static String COMMAND_NAME = "addWebUser";
	/**
	 * Returned by getTagName.
	 */
	private static final String TAG_NAME = "command";
	private static Logger LOGGER = LoggerFactory.getLogger(AddWebUserAction.class);

	/**
	 * Each field holds the command parameter of the same name; only webUserTemplate and userName
	 * are declared required in the definition.
	 */
	private String webUserTemplate;
	private String userName;
	private String userPassword;
	private String userPasswordAlgorithm;
	private String firstName;
	private String lastName;
	private String description;
	private String organization;
	private String email;
	private String phone;
	private String httpsFingerprint;
	private String as2Fingerprint;
	private String as4Fingerprint;
	private String ftpesFingerprint;
	private String ftpsFingerprint;
	private String gofastFingerprint;
	private String pesitFingerprint;
	private String homeDirectory;
	private String authenticationAlias;

	/**
	 * Built by validate and consumed by execute; it stays null until validate gets past the
	 * template and user-name checks.
	 */
	private WebUserVO webUserVo = null;
	private CommandDefinition commandDefinition;
	
	/**
	 * Builds the parameter list in a fixed order; the boolean marks a required parameter, and
	 * every description is read from the message bundle at construction time, so a missing bundle
	 * key makes the constructor throw.
	 */
	public AddWebUserAction()
	{
		List<CommandParameter> parameters = new ArrayList<CommandParameter>();
		parameters.add(new CommandParameter("webUserTemplate", true, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.webusertemplate")));
		parameters.add(new CommandParameter("userName", true, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.username")));
		parameters.add(new CommandParameter("userPassword", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.userpassword")));
		parameters.add(new CommandParameter("userPasswordAlgorithm", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.userpasswordalgorithm")));
		parameters.add(new CommandParameter("firstName", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.firstname")));
		parameters.add(new CommandParameter("lastName", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.lastname")));
		parameters.add(new CommandParameter("description", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.description")));
		parameters.add(new CommandParameter("organization", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.organization")));
		parameters.add(new CommandParameter("email", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.email")));
		parameters.add(new CommandParameter("phone", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.phone")));
		parameters.add(new CommandParameter("httpsFingerprint", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.httpsfingerprint")));
		parameters.add(new CommandParameter("as2Fingerprint", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.as2fingerprint")));
		parameters.add(new CommandParameter("as4Fingerprint", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.as4fingerprint")));
		parameters.add(new CommandParameter("ftpesFingerprint", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.ftpesfingerprint")));
		parameters.add(new CommandParameter("ftpsFingerprint", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.ftpsfingerprint")));
		parameters.add(new CommandParameter("gofastFingerprint", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.gofastfingerprint")));
		parameters.add(new CommandParameter("pesitFingerprint", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.pesitfingerprint")));
		parameters.add(new CommandParameter("homeDirectory", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.homedirectory")));
		parameters.add(new CommandParameter("authenticationAlias", false, CommandParameterType.STRING, 
				getBundleString("description.addwebuser.authenticationalias")));

		// Built once here and handed out unchanged by getCommandDefinition.
		commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.addwebuser"), parameters);
	}
	

	/**
	 * Every Element-suffixed getter and setter reads or writes the same field as its unsuffixed
	 * twin, so a value set through either form is seen by both.
	 */
	public String getWebUserTemplateElement()
    {
    	return webUserTemplate;
    }

	public void setWebUserTemplateElement(String webUserTemplate)
    {
    	this.webUserTemplate = webUserTemplate;
    }

	public String getWebUserTemplate()
    {
    	return webUserTemplate;
    }

	public void setWebUserTemplate(String webUserTemplate)
    {
    	this.webUserTemplate = webUserTemplate;
    }

	public String getUserNameElement()
    {
    	return userName;
    }

	public void setUserNameElement(String userName)
    {
    	this.userName = userName;
    }

	public String getUserName()
    {
    	return userName;
    }

	public void setUserName(String userName)
    {
    	this.userName = userName;
    }

	public String getUserPasswordElement()
    {
    	return userPassword;
    }

	public void setUserPasswordElement(String userPassword)
    {
    	this.userPassword = userPassword;
    }

	public String getUserPassword()
    {
    	return userPassword;
    }

	public void setUserPassword(String userPassword)
    {
    	this.userPassword = userPassword;
    }

	public String getUserPasswordAlgorithmElement()
    {
    	return userPasswordAlgorithm;
    }

	public void setUserPasswordAlgorithmElement(String userPasswordAlgorithm)
    {
    	this.userPasswordAlgorithm = userPasswordAlgorithm;
    }

	public String getUserPasswordAlgorithm()
    {
    	return userPasswordAlgorithm;
    }

	public void setUserPasswordAlgorithm(String userPasswordAlgorithm)
    {
    	this.userPasswordAlgorithm = userPasswordAlgorithm;
    }

	public String getFirstNameElement()
    {
    	return firstName;
    }

	public void setFirstNameElement(String firstName)
    {
    	this.firstName = firstName;
    }

	public String getFirstName()
    {
    	return firstName;
    }

	public void setFirstName(String firstName)
    {
    	this.firstName = firstName;
    }

	public String getLastNameElement()
    {
    	return lastName;
    }

	public void setLastNameElement(String lastName)
    {
    	this.lastName = lastName;
    }

	public String getLastName()
    {
    	return lastName;
    }

	public void setLastName(String lastName)
    {
    	this.lastName = lastName;
    }

	public String getDescriptionElement()
    {
    	return description;
    }

	public void setDescriptionElement(String description)
    {
    	this.description = description;
    }

	public String getDescription()
    {
    	return description;
    }

	public void setDescription(String description)
    {
    	this.description = description;
    }

	public String getOrganizationElement()
    {
    	return organization;
    }

	public void setOrganizationElement(String organization)
    {
    	this.organization = organization;
    }

	public String getOrganization()
    {
    	return organization;
    }

	public void setOrganization(String organization)
    {
    	this.organization = organization;
    }

	public String getEmailElement()
    {
    	return email;
    }

	public void setEmailElement(String email)
    {
    	this.email = email;
    }

	public String getEmail()
    {
    	return email;
    }

	public void setEmail(String email)
    {
    	this.email = email;
    }

	public String getPhoneElement()
    {
    	return phone;
    }

	public void setPhoneElement(String phone)
    {
    	this.phone = phone;
    }

	public String getPhone()
    {
    	return phone;
    }

	public void setPhone(String phone)
    {
    	this.phone = phone;
    }

	public String getHttpsFingerprintElement()
    {
    	return httpsFingerprint;
    }

	public void setHttpsFingerprintElement(String httpsFingerprint)
    {
    	this.httpsFingerprint = httpsFingerprint;
    }

	public String getHttpsFingerprint()
    {
    	return httpsFingerprint;
    }

	public void setHttpsFingerprint(String httpsFingerprint)
    {
    	this.httpsFingerprint = httpsFingerprint;
    }

	public String getFtpsFingerprint()
    {
    	return ftpsFingerprint;
    }

	public void setFtpsFingerprint(String ftpsFingerprint)
    {
    	this.ftpsFingerprint = ftpsFingerprint;
    }

	public String getFtpsFingerprintElement()
    {
    	return ftpsFingerprint;
    }

	public void setFtpsFingerprintElement(String ftpsFingerprint)
    {
    	this.ftpsFingerprint = ftpsFingerprint;
    }

	public String getFtpesFingerprintElement()
    {
    	return ftpesFingerprint;
    }

	public void setFtpesFingerprintElement(String ftpesFingerprint)
    {
    	this.ftpesFingerprint = ftpesFingerprint;
    }

	public String getFtpesFingerprint()
    {
    	return ftpesFingerprint;
    }

	public void setFtpesFingerprint(String ftpesFingerprint)
    {
    	this.ftpesFingerprint = ftpesFingerprint;
    }

	public String getAs2FingerprintElement()
    {
    	return as2Fingerprint;
    }

	public void setAs2FingerprintElement(String as2Fingerprint)
    {
    	this.as2Fingerprint = as2Fingerprint;
    }

	public String getAs2Fingerprint()
    {
    	return as2Fingerprint;
    }

	public void setAs4Fingerprint(String as4Fingerprint)
	{
		this.as4Fingerprint = as4Fingerprint;
	}

	public String getAs4FingerprintElement()
	{
		return as4Fingerprint;
	}

	public void setAs4FingerprintElement(String as4Fingerprint)
	{
		this.as4Fingerprint = as4Fingerprint;
	}

	public String getAs4Fingerprint()
	{
		return as4Fingerprint;
	}

	public void setAs2Fingerprint(String as2Fingerprint)
    {
    	this.as2Fingerprint = as2Fingerprint;
    }

	public String getGofastFingerprint()
    {
    	return gofastFingerprint;
    }

	public void setGofastFingerprint(String gofastFingerprint)
    {
    	this.gofastFingerprint = gofastFingerprint;
    }

	public String getPesitFingerprint()
    {
    	return pesitFingerprint;
    }

	public void setPesitFingerprint(String pesitFingerprint)
    {
    	this.pesitFingerprint = pesitFingerprint;
    }

	public String getGofastFingerprintElement()
    {
    	return gofastFingerprint;
    }

	public void setGofastFingerprintElement(String gofastFingerprint)
    {
    	this.gofastFingerprint = gofastFingerprint;
    }

	public String getPesitFingerprintElement()
    {
    	return pesitFingerprint;
    }

	public void setPesitFingerprintElement(String pesitFingerprint)
    {
    	this.pesitFingerprint = pesitFingerprint;
    }

	public String getHomeDirectoryElement()
    {
    	return homeDirectory;
    }

	public void setHomeDirectoryElement(String homeDirectory)
    {
    	this.homeDirectory = homeDirectory;
    }

	public String getHomeDirectory()
    {
    	return homeDirectory;
    }

	public void setHomeDirectory(String homeDirectory)
    {
    	this.homeDirectory = homeDirectory;
    }

	public String getAuthenticationAlias()
    {
    	return authenticationAlias;
    }

	public void setAuthenticationAlias(String authenticationAlias)
    {
    	this.authenticationAlias = authenticationAlias;
    }

	public String getAuthenticationAliasElement()
    {
    	return authenticationAlias;
    }

	public void setAuthenticationAliasElement(String authenticationAlias)
    {
    	this.authenticationAlias = authenticationAlias;
    }

    
    /**
     * Every check runs in order and the first failure throws, so the caller gets one error at a
     * time; on success webUserVo is fully prepared for execute.
     */
    @Override
    public void validate(DefaultPrincipal caller, UserSession session) throws CommandValidationException, CommandAuthorizationException
    {
    	if (StringUtilities.isEmpty(webUserTemplate))
    	{
    		String errMsg = getBundleString("error.webUserTemplateRequired");
    		throw new CommandValidationException(errMsg);
    	}
    	
    	if (StringUtilities.isEmpty(userName))
    	{
    		String errMsg = getBundleString("error.userNameRequired");
    		throw new CommandValidationException(errMsg);
    	}
    	
    	// Both sides are trimmed and compared ignoring case, so userName " Alice" with
    	// authenticationAlias "alice " is rejected.
    	if (userName.trim().equalsIgnoreCase(StringUtilities.safeTrim(authenticationAlias)))
    	{
    		String errMsg = getBundleString("error.aliasSameAsName");
    		throw new CommandValidationException(errMsg);
    	}
   	
    	// Starts from default values, and only non-empty parameters override them, so an empty
    	// parameter keeps the default; only email is trimmed before it is stored.
    	webUserVo = WebUserCreationUtilities.getDefaultWebUser();	
    	
			if (!StringUtilities.isEmpty(firstName))
	    		webUserVo.setFirstName(firstName);

	    	if (!StringUtilities.isEmpty(lastName))
	    		webUserVo.setLastName(lastName);

	    	if (!StringUtilities.isEmpty(description))
	    		webUserVo.setDescription(description);

	    	if (!StringUtilities.isEmpty(organization))
	    		webUserVo.setOrganization(organization);

	    	if (!StringUtilities.isEmpty(phone))
	    		webUserVo.setPhone(phone);

	    	// userName was already checked as non-empty above, so this always sets the name.
	    	if (!StringUtilities.isEmpty(userName))
	    		webUserVo.setName(userName);
	    	
	    	if (!StringUtilities.isEmpty(email))
	    		webUserVo.setEmail(email.trim());

	    	if (!StringUtilities.isEmpty(authenticationAlias))
	    		webUserVo.setAuthenticationAlias(authenticationAlias);
	    
	    	try
	    	{
	    		// The profile is checked before the template is looked up, so profile errors are
	    		// reported even when the template name is also wrong.
	    		WebUserValidationUtils.validateProfile(webUserVo, SystemInfo.getAdminInterfaceLocale());
		    }
		    catch (WebUserValidationException exc)	
		    {
		    	throw new CommandValidationException(exc.getMessage(), exc);
		    }
		    
	    	WebUserTemplateVO webUserTemplateVo;

	    	try
			{
				// The lookup uses the trimmed template name, while the not-found message shows the
				// value as given.
				webUserTemplateVo = WebUserAPI.findTemplate(webUserTemplate.trim());
			} 
			catch (DAOException exc)
			{
				String errMsg = MessageFormat.format(getBundleString("error.webUserTemplateNotFound"), webUserTemplate);
	    		throw new CommandValidationException(errMsg, exc);
			}
	    	
            try
            {

                // Access is judged against the domain that owns the template; a DAO failure here
                // is logged and reported as an unknown error that names the user.
                if (!DomainAPI.isAccessToDomainAllowed(caller.getId(), webUserTemplateVo.getDomain().getId()))
                {
                        String errMsg = MessageFormat.format(getBundleString("error.noTemplateAccess"), webUserTemplateVo.getName());
                        throw new CommandValidationException(errMsg);
                }
            }
            catch (DAOException exc)
            {
            	LOGGER.error(exc.getMessage());
            	String errMsg = MessageFormat.format(getBundleString("error.unknown"), getUserName(), exc.getMessage());
        		throw new CommandValidationException(errMsg, exc);
            }
            
            // A denied create action raises CommandAuthorizationException rather than a validation
            // error, so callers can tell the two apart.
            if (!AuthorizationAPI.isActionAllowedInDomain(IAMAction.WEBUSERS_CREATE, webUserTemplateVo.getDomain(), 
            		new AuthorizationContext(caller.getId())))
            {
            	throw new CommandAuthorizationException();
            }
	    	
	    	String loginMethodName = null;
	    	try
	    	{
	    		
		    	// The template is applied before the login-method branch, so any field assigned
		    	// below overrides what the template applied.
		    	WebUserCreationUtilities.applyTemplateSettings(webUserVo, webUserTemplateVo);

		    	boolean internalLogin = false;
		    	boolean passwordRequired=false;
		    	
				// 0 means the template uses the default login method
				int loginMethod = webUserTemplateVo.getLoginMethod();
				if (loginMethod == 0)
				{
					// Swaps the 0 placeholder for the configured default method id before the
					// method details are read.
					loginMethod = LoginSettings.getInstance().getWebUserDefaultLoginMethodId();
				}
		    	
		    	// Stored here and set on the user only after the try block succeeds.
		    	loginMethodName = LoginMethodAPI.getDetails(loginMethod).getName();
		    	if (LoginMethodAPI.getDetails(loginMethod).getType() == LoginMethodType.INTERNAL)
		    	{
		    		
		    		internalLogin = true;
		    		
	    			// The three outcomes are: internal login with a generated password rejects any
	    			// given password, internal login without generation requires one, and
	    			// non-internal login rejects any password.
	    			if (!webUserTemplateVo.isGeneratePassword())
	    				passwordRequired = true;
		    	}
		    	
		    	if (internalLogin)
		    	{
		    		// These password options are copied from the template only for internal login;
		    		// the else branch clears them.
		    		webUserVo.setForcePasswordChange(webUserTemplateVo.isForcePasswordChange());
		    		webUserVo.setPasswordExpirationInterval(webUserTemplateVo.getPasswordExpirationInterval());
		    		webUserVo.setEmailPassword(webUserTemplateVo.isEmailPassword());
		    		webUserVo.setDisplayPassword(webUserTemplateVo.isDisplayPassword());
		    		
		    		if (webUserTemplateVo.isGeneratePassword())
		    		{
		    			if (!StringUtilities.isEmpty(userPassword))
		    			{
		    				throw new CommandValidationException(getBundleString("error.passwordNotAccepted"));
		    			}
		    			else
		    			{
		    				// The integer flag is set to 1 to generate a password and 0 otherwise.
		    				webUserVo.setGeneratePassword(1);
		    			}
		    		}
		    		else
		    			webUserVo.setGeneratePassword(0);
		    		
		    		if (!StringUtilities.isEmpty(userPassword))
		    		{
		    			// a password given with a hash algorithm is already hashed, so the policy is not checked
		    			if (StringUtilities.isEmpty(userPasswordAlgorithm))
		    			{
		    				try
		    				{
		    					WebUserValidationUtils.validatePassword(userPassword, false, SystemInfo.getAdminInterfaceLocale());
		    				}
		    				catch (WebUserValidationException exc)
		    				{
		    					String errMsg = MessageFormat.format(getBundleString("error.passwordPolicy"), webUserVo.getName());
		    					throw new CommandValidationException(errMsg, exc);
		    				}
		    			}
		    			
	    				// A given password always turns generation off; this path is reached only
	    				// when the template does not generate, since the generate case threw
	    				// above.
	    				webUserVo.setPassword(userPassword);
	    				webUserVo.setGeneratePassword(0);

		    			if (!StringUtilities.isEmpty(userPasswordAlgorithm))
		    			{
		    				try
				            {
			    				// An unknown algorithm name surfaces as IllegalArgumentException,
			    				// whose message becomes the validation error; the password was
			    				// already stored, but validation still fails.
			    				PasswordHashAlgorithm algorithm = PasswordHashAlgorithm.parse(userPasswordAlgorithm);
			    				webUserVo.setPasswordHashAlgorithm(algorithm);
				            }
				            catch (IllegalArgumentException exc)
				            {
				            	throw new CommandValidationException(exc.getMessage());
				            }
		    			}
	    			}
	    			else
	    			{
	    				if (passwordRequired)
	    				{
	    					String errMsg = MessageFormat.format(getBundleString("error.passwordValueRequired"), webUserTemplateVo.getName());
	    					throw new CommandValidationException(errMsg);
	    				}
	    			}
	    		}
	    		else
	    		{
	    			// A non-internal method takes no password here, so any value is refused
	    			// instead of ignored.
	    			if (!StringUtilities.isEmpty(userPassword))
	    			{
	    				throw new CommandValidationException(getBundleString("error.passwordNotNeeded"));
	    			}
	    			else
	    			{
	    				// Clears every password option the template may have set, and the
	    				// expiration interval is set to -1, so execute sends no password emails
	    				// for this user.
	    				webUserVo.setEmailPassword(false);
	    				webUserVo.setDisplayPassword(false);
	                    webUserVo.setPasswordExpirationInterval(-1);
                        webUserVo.setForcePasswordChange(false);
                        webUserVo.setGeneratePassword(0);
	    			}
	    		}
	    		
	        	// Each helper gets the raw parameter, which may be null or empty; what it does
	        	// with such values is left to the helper.
	        	WebUserCreationUtilities.setHttpsFingerPrint(webUserVo, httpsFingerprint);
	        	WebUserCreationUtilities.setAs2FingerPrint(webUserVo, as2Fingerprint);
	        	WebUserCreationUtilities.setAs4FingerPrint(webUserVo, as4Fingerprint);
	        	WebUserCreationUtilities.setFtpesFingerPrint(webUserVo, ftpesFingerprint);
	        	WebUserCreationUtilities.setFtpsFingerPrint(webUserVo, ftpsFingerprint);
	        	WebUserCreationUtilities.setGoFastFingerPrint(webUserVo, gofastFingerprint);
	        	WebUserCreationUtilities.setPesitFingerPrint(webUserVo, pesitFingerprint);
	        	
	        	// Final cross-check of the assembled user against its template, done after all
	        	// fingerprints are set.
	        	WebUserValidationUtils.addWebUserValidate(webUserVo, webUserTemplateVo, SystemInfo.getAdminInterfaceLocale());
	    	}
	    	catch (Throwable exc)	
	        {
	        	throw new CommandValidationException(exc.getMessage(), exc);
	        }
	        
	        // Users created by this command are always enabled and approved, whatever the template
	        // says.
	        webUserVo.setEnabled(true);
	        webUserVo.setApproved(true);
			webUserVo.setLoginMethodName(loginMethodName);
			
	        // Only a non-empty path overrides the home directory, and it is trimmed first.
	        if (!StringUtilities.isEmpty(homeDirectory))
	            webUserVo.getHomeDirectory().setPath(homeDirectory.trim());
	        
	        try
	        {
	        	// The file system is checked against the caller, so the same user may pass for one
	        	// caller and fail for another.
	        	WebUserCreationUtilities.validateWebUserFileSystem(webUserVo, caller);
	        }
	        catch (WebUserCreationException exc)
	        {
	        	throw new CommandValidationException(exc.getMessage(), exc);
	        }
	        
	        try
	        {
	            // Only the summary of the first validation message is reported, even if the DAO
	            // returns several.
	            WebUserDAOImpl.getInstance().validate(webUserVo, false);
	        }
	        catch (ValidationException exc)
	        {
	            String errMsg = exc.getMessages().get(0).getSummary();
	        	throw new CommandValidationException(errMsg, exc);
	        }
	        
	        WebUserDAO webUserDao = RDBMSDAOFactory.getInstance().getWebUserDAO();
	        WebUserVO webUserVoTemp = null;

	        try
            {
	            // NoDataFoundException means the name is free and leaves webUserVoTemp null; any
	            // other DAO error is logged and reported as an unknown error.
	            webUserVoTemp = webUserDao.findWebUser(webUserVo.getName(), false);
	        }
	        catch (NoDataFoundException exc)
	        {
	            // no user with this name exists yet
	        }
            catch (DAOException exc)
            {
            	LOGGER.error(exc.getMessage());
            	String errMsg = MessageFormat.format(getBundleString("error.unknown"), getUserName(), exc.getMessage());
            	throw new CommandValidationException(errMsg, exc);
            }
	        
	        // The duplicate-name check runs last, so a taken name is reported only after every
	        // other rule has passed.
	        if (webUserVoTemp == null)
	        	return;
	        
        	// Reached only when a user with this name already exists.
        	String errMsg = MessageFormat.format(getBundleString("error.userAlreadyExists"), getUserName());
        	throw new CommandValidationException(errMsg);
        
    }
    
    /**
     * Saves the user prepared by validate, then builds its directories. The user record is saved
     * before any directory is created, so a directory failure raises ExecutionException after the
     * save has happened.
     */
    @Override
    public String execute(DefaultPrincipal caller, UserSession session) throws ExecutionException
	{
		String returnMessage = "";
		
		try
		{
			// The template's file system is expanded before the save, and group files are added
			// after it, because the group lookup takes the saved user.
			List<VirtualFileVO> vFileList = WebUserCreationUtilities.expandWebUserFileSystem(webUserVo, caller); 
			
			RDBMSDAOFactory factory = RDBMSDAOFactory.getInstance();
			webUserVo.setCreatedBy(caller.getName());
			WebUserAPI.save(session, webUserVo);
			
			
			List<VirtualFileVO> files = factory.getWebGroupDAO().getGroupVirtualFilesForCreation(webUserVo);
			vFileList.addAll(files);
			
			ServiceFile fHome = WebUserCreationUtilities.resolveHomeDirectory(webUserVo, caller);
			
			List<Message>msgs = new ArrayList<Message>();
			// Problems are collected in msgs rather than thrown; the first ERROR message aborts
			// with its summary, and messages of other severities are ignored.
			WebUserCreationUtilities.createHomeDirectory(webUserVo, fHome, true, msgs);
			if (msgs.size() > 0)
			{
				for(Message msg : msgs)
				{
					if (msg.getSeverity().equals(Message.Severity.ERROR))
						throw new WebUserCreationException(msg.getSummary());
				}
			}
			
			// A fresh list keeps messages from the home-directory step out of this check.
			msgs = new ArrayList<Message>();
			WebUserCreationUtilities.createWebUserDirectoriesFromFiles(webUserVo, fHome, vFileList, caller, msgs);
			if (msgs.size() > 0)
			{
				for(Message msg : msgs)
				{
					if (msg.getSeverity().equals(Message.Severity.ERROR))
						throw new WebUserCreationException(msg.getSummary());
				}
			}

			// The success text is built before any email is sent, so a failed notification does
			// not change what the command returns.
			returnMessage = MessageFormat.format(getBundleString("info.webUserAdded"), getUserName()); 
			
			// For non-internal login validate cleared this flag, so only internal-login users can
			// get these emails.
			if (webUserVo.isEmailPassword())
			{
				// a failed notification is logged but does not fail the command
				try
				{
					// The account email uses the site URL of the user's domain; if it throws, the
					// password email is not attempted.
					Site site = new Site(webUserVo.getDomain().getSiteUrl());
					WebUserNewAccountEmail mailer = new WebUserNewAccountEmail(webUserVo, site);
					mailer.send();
					String msgInfo = MessageFormat.format(getBundleString("info.emailWebUserAccountInfo"), webUserVo.getName());
					LOGGER.info(msgInfo);

					WebUserNewAccountPasswordEmail passwordMailer = new WebUserNewAccountPasswordEmail(
							webUserVo);
					passwordMailer.send();
					msgInfo = MessageFormat.format(getBundleString("info.emailWebUserPasswordInfo"), webUserVo.getName());
					LOGGER.info(msgInfo);
				}
				catch (Throwable exc)
				{
					LOGGER.error(exc.getMessage(), exc);
					String error = MessageFormat.format(getBundleString("error.emailNotification"), webUserVo.getName(), exc.getMessage());
					LOGGER.error(error);
				}
			}
				
			return returnMessage;
		}
		catch (Exception exc)
		{
			LOGGER.error(exc.getMessage(), exc);
			throw new ExecutionException(exc.getMessage(), exc);
		}
	}

	
	/**
	 * Returns the definition built in the constructor, so its descriptions use the locale that was
	 * current at construction.
	 */
	@Override
	public CommandDefinition getCommandDefinition()
	{
		return commandDefinition;
	}
	
	/**
	 * The tag is the same for every command of this kind.
	 */
	@Override
    public String getTagName()
    {
    	return TAG_NAME;
    }

	/**
	 * The bundle is resolved on every call with the current system log locale, so messages follow
	 * the log locale, not the caller's; a missing key raises MissingResourceException.
	 */
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.AddWebUserActionMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

	/**
	 * The command returns no extra response properties, and each call gets a new empty map.
	 */
	@Override
	public Map<String, String> getResponseProperties()
	{
		return new HashMap<String,String>();
	}
}
