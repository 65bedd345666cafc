/*
 * Imports a list of web groups described in a command's XML: validate checks each group, and
 * execute saves them and sets up their members' folders. Validation rejects a group if the
 * principal may not create groups in the command's single domain, if it has no home directory, if
 * its login method is unknown or if its name already exists. Unless the matching ignore flag is
 * set, it also rejects unknown or anonymous users and unknown secure forms. It stores the resolved
 * domain and login method ID on each group's VO, and execute uses that domain when filtering
 * forms. Execution saves each group with its stored users and forms, then creates each member's
 * sub-folders from the variable paths in the group's home-directory tree. Folder error messages
 * are counted in an instance field and reported in the returned summary.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.commons.xmlbeans.XMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.Message.Severity;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.WebGroupVOCodec;
import com.evtenia.dpa.commandcenter.codec.WebGroupVOListCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.VirtualFileVO.VirtualFileType;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.dao.rdbms.WebGroupDAOImpl;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.webgroups.WebGroupAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportWebGroupAction extends AbstractXMLBean implements BaseActionInterface{
    private static final String TAG_NAME = "command";
    protected static Logger LOGGER = LoggerFactory.getLogger(ImportWebGroupAction.class);
	/**
	 * Parsed group list; validate reads its children as WebGroupVOCodec while execute reads its
	 * wrapped WebGroupVO list, so both views must describe the same groups.
	 */
	protected WebGroupVOListCodec webGroupList = null;
	/**
	 * When true, validate skips the user checks and execute saves the group with an empty user
	 * list and creates no user folders.
	 */
	private boolean ignoreWebUsers = false;
    /**
     * When true, validate skips the form checks and execute saves the group with an empty form
     * list.
     */
    private boolean ignoreSecureForms = false;
    private Set<String> relativePaths = null;
    /**
     * Refilled for each group just before its users' folders are created; createWebUserFolders
     * reads it, so it must be filled before that call.
     */
    private List<String> relativePathsList = null;
    /**
     * Counts ERROR-severity folder messages across all groups; no method here resets it, so a
     * second execute on the same instance starts from the earlier total.
     */
    private int subFolderErrorMessageCount = 0;
    /**
     * Domain name given once for the command; validate applies this same domain to every group in
     * the list.
     */
    private String domain = null;
    
    public ImportWebGroupAction() {
        //defaults
        this.ignoreWebUsers = false;
        this.ignoreSecureForms = false;
    }
    
    /**
     * Returns the existing list or creates an empty one; unlike setWebGroupList, it does not
     * register the list as a child bean.
     */
    public WebGroupVOListCodec createWebGroupsElement(){
        if (this.webGroupList == null){
            this.webGroupList = new WebGroupVOListCodec();
        }
        return this.webGroupList;
    }

    /**
     * Checks the groups in list order and stops at the first failure by throwing. Besides
     * checking, it writes the resolved DomainVO and, when a login method name is given, the login
     * method ID onto each VO, and execute later saves them.
     */
    @Override
    public void validate(DefaultPrincipal principal, UserSession userSession)
            throws CommandValidationException, CommandAuthorizationException {
        //Check if the creator is allowed to import a WebGroup in the specified Domain

        for (Object obj: this.webGroupList.getChildren()){
            WebGroupVOCodec codec = (WebGroupVOCodec)obj;
            WebGroupVO vo = codec.getWrappedObject();
            //Validate Domain
            DomainVO domain = CommandCenterUtilities.validateDomain(principal,
                    this.domain,
                    java.text.MessageFormat.format(getBundleString("error.domainAccessDenied"),
                            codec.getNameElement(),
                            this.domain));
            //Add the fetched domain to the object
            vo.setDomain(domain);

            // Permission to create web user groups is checked per domain; a refusal throws without
            // any message text.
            if (!AuthorizationAPI.isActionAllowedInDomain(IAMAction.WEBUSERGROUPS_CREATE,
                    domain, new AuthorizationContext(principal.getId()))){
                //User can't create web groups in the specified Domain
                throw new CommandAuthorizationException();
            }

            try {
                //validateWebGroup
                WebGroupDAOImpl.getInstance().validate(vo, false);
            } catch (ValidationException e) {
                // Only the first message's summary is reported, even if the validator returned
                // several messages.
                String fileMessage = e.getMessages().get(0).getSummary();
                throw new CommandValidationException(fileMessage, e);
            }
            // Both checks throw on the first missing or disallowed entry; their boolean results
            // are not used here, so a DAOException inside them does not stop validation.
            if (!this.ignoreWebUsers) this.validateWebUsers(vo.getName(), vo.getUsers());
            if (!this.ignoreSecureForms) this.validateSecureForms(vo.getName(), vo.getForms());
            // A home directory is required because execute walks its tree to find the folder paths
            // to create for each user.
            if (vo.getHomeDirectory() == null) {
              String message = MessageFormat.format(getBundleString("error.homeDirectoryRequired"),
                  vo.getName());
              throw new CommandValidationException(message);
            }
            WebGroupDAO webGroupDAO = RDBMSDAOFactory.getInstance().getWebGroupDAO();
            //Load webgroup for validation by unique key
            WebGroupVO tmpVO = null;
            // A NoDataFoundException means the name is free; a group that is found is rejected
            // only after the login method has been resolved.
            try {
              tmpVO = webGroupDAO.findWebGroup(vo.getName());
            } catch (NoDataFoundException daoex){
              //Ok this is fine we can add the new WebGroup to the database
              
            } catch (DAOException e) {
              this.LOGGER.error(e.getMessage(), e);
              String message = MessageFormat.format(getBundleString("error.unexpectedErrorDuringValidation"),
                  vo.getName(), e.getMessage());
              throw new CommandValidationException(message, e);
            } 
            //validate Login Method
            if (codec.getLoginMethodNameElement()!=null){
                // -1 is only a starting value; the VO receives an ID only when the lookup
                // succeeds.
                int loginMethodIdInt = -1;
                try {
                    loginMethodIdInt = LoginMethodAPI.getLoginMethodId(codec.getLoginMethodNameElement());
                    vo.setLoginMethodID(loginMethodIdInt);
                } catch (NoDataFoundException e){
                    String fileMessage = MessageFormat.format(getBundleString("error.loginMethodNotFound"),
                        codec.getLoginMethodNameElement());
                    throw new CommandValidationException(fileMessage);
                } catch (DAOException e) {
                this.LOGGER.error(e.getMessage(), e);
                    String message = MessageFormat.format(getBundleString("error.unexpectedErrorDuringValidation"),
                        vo.getName(), e.getMessage());
                    throw new CommandValidationException(message, e);
                }
            }

            if (tmpVO != null) {
              String message = MessageFormat.format(getBundleString("error.webGroupAlreadyExists"),
                  vo.getName());
              throw new CommandValidationException(message);
            }
        }
    }

    /**
     * Processes groups in list order and stops at the first failure; groups saved before the
     * failure stay saved. It returns one summary line. With one group, the line names that group.
     * With more than one, it gives the group count. Example: 3 groups and 2 ERROR folder messages
     * give info.webGroupsAddwithErrors formatted with 3 and 2. An empty list returns an empty
     * string.
     */
    @Override
    public String execute(DefaultPrincipal principal, UserSession userSession)
            throws ExecutionException {
      RDBMSDAOFactory dppmFactory = RDBMSDAOFactory.getInstance();
    	String message = "";
    	int counter = 0;
      for (WebGroupVO vo : webGroupList.getWrappedObject()){
    	  vo.setCreatedBy(principal.getName());
    	  vo.setModifiedBy(principal.getName());
        try {
          //getting web user ids to set users
          List<WebUserVO> webUsers = new ArrayList<WebUserVO>();
          if (!this.ignoreWebUsers){
            WebUserDAO webUserDAO = dppmFactory.getWebUserDAO();
            for (WebUserVO userVo : vo.getUsers()){
              // Each listed name is replaced by the stored user; a failed lookup throws here and
              // aborts this group before it is saved.
              webUsers.add(webUserDAO.findWebUser(userVo.getName()));
            }
          }
          // With ignoreWebUsers true, this saves the group with no users, dropping any users
          // listed in the XML.
          vo.setUsers(webUsers);
                                 
          List<SecureFormVO> secureForms = new ArrayList<SecureFormVO>();
          if (!this.ignoreSecureForms){                        
            for (SecureFormVO secureFormVO : vo.getForms()){
              SecureFormVO result = SecureFormAPI.getFormByName(secureFormVO.getName());
              //Add only SecureForms into the created WebGroup if they are in the same Domain
              if (result.getDomain().getId() == vo.getDomain().getId()){
                secureForms.add(result);
              }
            }
          }
          vo.setForms(secureForms);
          vo.setSystemGroup(false);
          // The save happens before folder creation, so a later folder failure does not undo it.
          WebGroupAPI.save(userSession, vo);
          if (!this.ignoreWebUsers){
            this.relativePathsList = new ArrayList<String>();
            // Only directory paths that contain variables are collected, and the paths come from
            // this group's own home-directory tree.
            this.relativePaths = this.getRelativePaths(vo.getHomeDirectory()); 
            Iterator<String> it = this.relativePaths.iterator();
            while(it.hasNext()){
                this.relativePathsList.add(it.next());
            }

            int folderCreationFailed = 0;
            // Every user is tried even after a failure, and each failed user adds exactly 1,
            // whatever the cause.
            for (WebUserVO webUser : vo.getUsers()) {
              folderCreationFailed +=  this.createWebUserFolders(webUser,
                  vo.getName(), principal);
            }
            if(folderCreationFailed > 0) {
              String success = MessageFormat.format(getBundleString("error.folderCreation"),
                folderCreationFailed);
              // Caught just below and turned into an ExecutionException, so the group stays saved
              // but the groups after it are not processed.
              throw new Exception(success);
            }
          }
        } catch (Throwable t){
        	String logErrorMsg = MessageFormat.format(getBundleString("log.error.webGroupAdded"),
              vo.getName(), principal, t.getMessage());
        	// The failure text names the group that failed, whichever group it is; the groups
        	// before it stay saved.
        	message = MessageFormat.format(getBundleString("error.webGroupAdded"),
            	  vo.getName(), t.getMessage());
        	
        	this.LOGGER.error(logErrorMsg);
          throw new ExecutionException(message, t);
    	}
        // Overwritten on every pass, so for a single group it names that group; the error count
        // used here is the running total so far.
        message = MessageFormat.format(getBundleString("info.webGroupAdded"),vo.getName());
		  	if(this.subFolderErrorMessageCount>0)
		  	{
		  		message = MessageFormat.format(getBundleString("info.webGroupAddedwithErrors"),
		  					vo.getName(),this.subFolderErrorMessageCount);
		  	}
        counter ++; 
      }
      // With more than one group, the per-group message is replaced by a count. Example: 4 groups
      // and no folder errors give info.webGroupsAddedd formatted with 4.
      if (counter > 1)
      {
      	message = MessageFormat.format(getBundleString("info.webGroupsAddedd"),counter);
      	if(this.subFolderErrorMessageCount>0)
      	{
      		message = MessageFormat.format(getBundleString("info.webGroupsAddwithErrors"),counter,this.subFolderErrorMessageCount);
      	}
      }
      return message;
    }

    @Override
    public String getTagName() {
        return ImportWebGroupAction.TAG_NAME;
    }
    
    
    //Create Sub-Directories of the WebUser
    private int createWebUserFolders(WebUserVO webUser, String groupName, DefaultPrincipal principal) {
      // Returns 1 when resolving the home directory or creating the folders throws, and 0
      // otherwise. Messages reported during folder creation, even ERROR ones, do not count as a
      // failure here; logMessages logs and counts them instead.
      try {
        ServiceFile homeDir;
          homeDir = WebUserCreationUtilities.resolveHomeDirectory(webUser, principal);
        List<Message> messages = new ArrayList<Message>();
        WebUserCreationUtilities.createWebUserDirectoriesFromPaths(webUser,
            homeDir,
            this.relativePathsList,
            principal,
            messages);
        if(messages.size()>0)
        {
        	this.logMessages(webUser, groupName, messages);
        	
        }
      } catch (Throwable e) {
        String logErrorMsg = MessageFormat.format(getBundleString(
            "log.error.folderCreationFailed"), webUser.getName(),
          groupName, principal, e.getMessage());
        this.LOGGER.error(logErrorMsg);
        return 1;
      }
      return 0;
    }
    /**
     * Logs each message at its own severity: ERROR at error level and WARN at warn level, with any
     * other severity at info level. Only ERROR messages add to subFolderErrorMessageCount, which
     * execute reports in its summary.
     */
    private void logMessages(WebUserVO webUser, String groupName, List<Message> errorMessages)
    {
    	String message = getBundleString("subfolder.message");
    	Iterator<Message> msgIterator = errorMessages.iterator();
    	while(msgIterator.hasNext())
    	{
    		Message msg = msgIterator.next();
    		String logMsg = MessageFormat.format(message, webUser.getName(),groupName,msg.getSummary());
    		if(msg.getSeverity()==Severity.ERROR)
    		{
    			this.subFolderErrorMessageCount++;
    			this.LOGGER.error(logMsg);
    		}
    		else if(msg.getSeverity()==Severity.WARN)
    		{
    			this.LOGGER.warn(logMsg);
    		}
    		else
    		{
    			this.LOGGER.info(logMsg);
    		}
    	}
    }

  //Retrieve set of relative paths from the tree of files
    private Set<String> getRelativePaths(VirtualFileVO fileNode){
      // Walks the tree depth-first and keeps the path of every non-FILE node whose path contains
      // variables; a FILE node returns at once, so its children are never visited. The HashSet
      // merges duplicate paths from different branches and has no fixed order.
      Set<String> results = new HashSet<String>();
      if ((fileNode.getType().equals(VirtualFileType.FILE))) return results;
      //Example: Path={USERNAME}
      if (fileNode.getPath() != null){
        if (WebUserCreationUtilities.doesPathContainVariables(fileNode.getPath())){
          results.add(fileNode.getPath());
        }
      }
      if (fileNode.getChildren() != null){
        for (VirtualFileVO child : fileNode.getChildren()) {
          Set<String> tmpResults = this.getRelativePaths(child);
          if (tmpResults.size() > 0){
            results.addAll(tmpResults);
          }
        }
      }
      return results;
    }
    
    /**
     * Returns true only when every user exists and none is anonymous. A missing user throws a
     * message that names only the group, not the user. A DAOException is logged and returns false
     * without throwing.
     */
    public boolean validateWebUsers(String webGroup, List<WebUserVO> users) throws CommandValidationException{
        
        boolean result = false;
        DAOFactory rdbms = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
        WebUserDAO dao = rdbms.getWebUserDAO();
        try{
          for (WebUserVO user : users){
            WebUserVO webUser = new WebUserVO();
          webUser = dao.findWebUser(user.getName());
          if (webUser.isAnonymous()){
            String message = MessageFormat.format(getBundleString("error.addUserToGroupNotAllowed"),
                webUser.getName(), webGroup);
          throw new CommandValidationException(message);
          }
          }
            result = true;
        }catch(NoDataFoundException e){
            String message = MessageFormat.format(getBundleString("error.usersNotExist"),
                webGroup);
          throw new CommandValidationException(message);
        }catch(DAOException e){
          this.LOGGER.error(e.getMessage(), e);
        }
        return result;
    }
    
    
    /**
     * Looks up each form by name and returns true when all exist; the first missing form throws a
     * message naming only the group. A DAOException is logged and returns false.
     */
    public boolean validateSecureForms(String webGroup, List<SecureFormVO> forms) throws CommandValidationException{
        boolean result = false;
        try{
        for (SecureFormVO form : forms){
          SecureFormAPI.getFormByName(form.getName());
        }
            result = true;
        }
        catch(NoDataFoundException e){
            String message = MessageFormat.format(getBundleString("error.formNotExist"),
                webGroup);
          throw new CommandValidationException(message);
        }
        catch(DAOException e){
            this.LOGGER.error(e.getMessage(), e);
        }
        return result;
    }
    
    /**
     * Also registers the list as a child of this bean, which createWebGroupsElement does not do.
     */
    public void setWebGroupList(WebGroupVOListCodec webGroupList) {
        this.webGroupList = webGroupList;
        addChild(webGroupList);
    }
    

    public String getDomainElement() {
        return domain;
    }

    public void setDomainElement(String domain) {
        this.domain = domain;
    }

    public boolean isIgnoreWebUsers() {
        return ignoreWebUsers;
    }

    public void setIgnoreWebUsers(boolean ignoreWebUsers) {
        this.ignoreWebUsers = ignoreWebUsers;
    }

    /**
     * Gives the flag's String form; the matching setter takes a boolean.
     */
    public String getIgnoreWebUsersElement() {
        return String.valueOf(ignoreWebUsers) ;
    }

    public void setIgnoreWebUsersElement(boolean ignoreWebUsers) {
        this.ignoreWebUsers = ignoreWebUsers;
    }

    public boolean isIgnoreSecureForms() {
        return ignoreSecureForms;
    }

    public void setIgnoreSecureForms(boolean ignoreSecureForms) {
        this.ignoreSecureForms = ignoreSecureForms;
    }

    public String getIgnoreSecureFormsElement() {
        return String.valueOf(ignoreSecureForms);
    }

    public void setIgnoreSecureFormsElement(boolean ignoreSecureForms) {
        this.ignoreSecureForms = ignoreSecureForms;
    }
    
    /**
     * Loads the bundle on every call in the system log locale, so error texts returned to callers
     * and log lines share that locale; an unknown key makes ResourceBundle throw
     * MissingResourceException.
     */
    protected static String getBundleString(String key)
    {
    	Locale loc = DPASettings.getCurrentSettings().getSystemLogLocale();
    	ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ImportWebGroupActionMessages", loc);
    
        return bundle.getString(key);
    }

	/**
	 * Returns a new empty map on each call; this action adds no response properties.
	 */
	@Override
	public Map<String, String> getResponseProperties() {
		Map<String,String> prop = new HashMap<String, String>();
		return prop;
	}
}
