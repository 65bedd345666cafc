/*
 * Imports a SecureForm project from XML in two phases. validate decodes the form, optionally
 * without web users or groups, resolves the target domain, and looks up an existing form of the
 * same name. It then enforces create permission, plus edit permission or a no-duplicate rule
 * depending on the replace flag. execute uses the decoded form, domain and lookup result stored by
 * validate to either overwrite the existing form's identity or insert under a new id.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.secureform.SFComponentFactory;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormXMLDecoder;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.secureform.SecureFormProjectVariableVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Handles the import of SecureForm projects.
 */

public class ImportSecureFormAction extends AbstractXMLBean implements BaseActionInterface{

	public static final String RESP_PROPERTY_SEVERITY ="severityLevel";  
	private static final String TAG_NAME ="command";

	/**
	 * Protected so that a subclass can fill it from another source before calling validate.
	 */
	protected String secureFormXML =null;
	private SecureFormVO secureForm = null;
	private DomainVO domainVO =null;
	private String domain =null;
	private boolean replaceSecureForm=false;
	/**
	 * Set by validate; null when no form of that name exists. execute uses it to choose between
	 * replacing and inserting.
	 */
	private SecureFormVO existingForm = null;
	private boolean ignoreWebUsers=false;
	private boolean ignoreWebGroups=false;
	/**
	 * Reported by getResponseProperties; nothing in this class changes it from 'I'.
	 */
	private char severity ='I';
	
	public ImportSecureFormAction(){
		super();
	}

	public void validate(DefaultPrincipal principal,UserSession us)
	throws CommandValidationException,CommandAuthorizationException{

		try{
			// The ignore flags are applied during decoding, and messages use the system log
			// locale.
			secureForm = SecureFormXMLDecoder.decode(secureFormXML,ignoreWebUsers,ignoreWebGroups,
					DPASettings.getCurrentSettings().getSystemLogLocale());
			domainVO =CommandCenterUtilities.validateDomain(principal,domain, 
					MessageFormat.format(getBundleString("error.domainAccessDenied"),domain));
			
			try{
				// The name is searched across every domain returned by getDomains, so a form with
				// the same name in another domain still counts as existing. A miss is treated as
				// no existing form.
				existingForm = SecureFormAPI.find(secureForm.getName(),DomainAPI.getDomains(),us.getLocale());
			}catch(NoDataFoundException e){
				existingForm =null;
			}
			// Create permission in the target domain is required even when replacing.
			if(!AuthorizationAPI.isActionAllowedInDomain(IAMAction.SECUREFORMS_CREATE,
					domainVO,new AuthorizationContext(principal.getId())))
				throw new CommandAuthorizationException();
			//check for the overwrite and modify securityinfo
			if(replaceSecureForm){
				// Edit permission is checked against the stored form. With the replace flag set
				// but no existing form, validation passes and execute inserts.
				if(existingForm!=null){
					if(!AuthorizationAPI.isSecureFormsActionAllowed(IAMAction.SECUREFORMS_EDIT, 
							new AuthorizationContext(principal.getId()),existingForm)){
						String msg =MessageFormat.format(getBundleString("error.unauthorizedReplaceForm"),secureForm.getName());
						throw new CommandAuthorizationException(msg);
					}
				}
			}else if(existingForm!=null){	
				// Without the replace flag, an existing form of the same name rejects the import.
				String msg =MessageFormat.format(getBundleString("error.formAlreadyExists"),secureForm.getName());	
				throw new CommandValidationException(msg);	
			}

		}catch(NoDataFoundException e){
			// Only the message is kept for a NoDataFoundException from decoding or domain
			// resolution.
			throw new CommandValidationException(e.getMessage());
		}
		catch(CommandValidationException e){
			throw e;
		}catch(CommandAuthorizationException e){
			throw e;
		}catch(Exception e){
			throw new CommandValidationException(e);
		}
	}
	
	public String execute(DefaultPrincipal principal,UserSession us) throws Throwable{
		
		String msg ="";
		// The branch follows existingForm, not the replace flag; validate already rejected the
		// case of an existing form without the flag.
		if(existingForm!=null){
			replaceForm(us,secureForm);
			msg =MessageFormat.format(getBundleString("info.secureform.replaced"), secureForm.getName());
		}else{
			insertNewForm(us,secureForm);
			msg =MessageFormat.format(getBundleString("info.secureform.added"), secureForm.getName());
		}
		return msg;
	}
	
	private void replaceForm(UserSession us, SecureFormVO sf) throws CommandValidationException{
		//Keep the IDs of the existing form
		sf.setId(existingForm.getId());
		// The component sequence is carried over along with the id, so the form keeps the existing
		// form's identity.
		sf.setComponentSequence(existingForm.getComponentSequence());
		// The lists are cleared again here in addition to the flags passed at decode time.
		if (ignoreWebUsers)
			sf.setWebUsers(new ArrayList<>());
		if (ignoreWebGroups)
			sf.setWebGroups(new ArrayList<>());
		
		//Domain already validated for current domainid that user has access to, override current domain.
		sf.setDomain(domainVO);
		
		//Check to make sure public URL is available
		if (SecureFormAPI.isPublicURLInUse(sf.getPublicURL(), sf.getId())){
			// The check excludes the form's own id, so a replacement can keep its current public
			// URL.
			String msg =MessageFormat.format(getBundleString("error.invalidURI"), sf.getPublicURL(), sf.getName());
			throw new CommandValidationException(msg);
		}
		try{
			// Components are renumbered before the project variables are pointed at the form and
			// before saving; insertNewForm uses the same order.
			SFComponentFactory.updateComponentAsNew(sf);
			SFComponentFactory.updateFormComponentIds(sf);

			//Project Variables must be assigned to this form
			for( SecureFormProjectVariableVO spv : sf.getProjectVariables() ){
				spv.setSecureFormId(sf.getId() );
			}
			// The two flags differ from insertNewForm, which passes true for both.
			SecureFormAPI.saveForm(sf,false,false,us);
		}catch(BasicValidationException e){
			// A BasicValidationException contributes only its message, while a DAOException is
			// wrapped whole.
			throw new CommandValidationException(e.getMessage());
		}catch(DAOException e){
			throw new CommandValidationException(e);
		}
	}
	
	private void insertNewForm(UserSession us, SecureFormVO sf) throws CommandValidationException{
		if (ignoreWebUsers)
			sf.setWebUsers(new ArrayList<>());
		if(ignoreWebGroups)
			sf.setWebGroups(new ArrayList<>());
		
		//Domain already validated for current domainid that user has access to, override current domain.
		sf.setDomain(domainVO);
		
		//Check to make sure public URL is available
		if (SecureFormAPI.isPublicURLInUse(sf.getPublicURL(), sf.getId())){
			String msg =MessageFormat.format(getBundleString("error.invalidURI"), sf.getPublicURL(), sf.getName());
			throw new CommandValidationException(msg);
		}
		try{
			// The new id is assigned before components and project variables are updated, so both
			// refer to it.
			int id=SecureFormAPI.getNextFormId();
			sf.setId(id);
			
			SFComponentFactory.updateComponentAsNew(sf);
			SFComponentFactory.updateFormComponentIds(sf);
			
			for( SecureFormProjectVariableVO spVar : sf.getProjectVariables() ){
				spVar.setSecureFormId(sf.getId());
			}
			
			SecureFormAPI.saveForm(sf,true,true,us);
		}catch(BasicValidationException e){
			throw new CommandValidationException(e.getMessage());
		}catch(DAOException e){
			throw new CommandValidationException(e);
		}
	}
	

	

	
	/**
	 * Single entry, severityLevel, holding the one-character severity.
	 */
	public Map<String,String> getResponseProperties(){
		Map<String,String> m =new HashMap<String, String>(1);
		m.put(RESP_PROPERTY_SEVERITY, String.valueOf(severity));
		return m;
	}
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	/**
	 * The *Element accessors serve element binding; the plain accessors further down read and
	 * write the same fields.
	 */
	public String getSecureFormXMLElement(){
		return secureFormXML;
	}
	
	public void setSecureFormXMLElement(String s){
		secureFormXML =s;
	}
	public String getDomainElement(){
		return domain;
	}
	
	public void setDomainElement(String s){
		domain =s;
	}
	
	public boolean getReplaceSecureFormElement(){
		return replaceSecureForm;
	}
	
	public void setReplaceSecureFormElement(boolean s){
		replaceSecureForm =s;
	}
	
	public boolean getIgnoreWebUsersElement(){
		return ignoreWebUsers;
	}
	
	public void setIgnoreWebUsersElement(boolean s){
		ignoreWebUsers =s;
	}
	
	public boolean getIgnoreWebGroupsElement(){
		return ignoreWebGroups;
	}
	
	public void setIgnoreWebGroupsElement(boolean s){
		ignoreWebGroups =s;
	}
	
	public String getSecureFormXML(){
		return secureFormXML;
	}
	
	public void setSecureFormXML(String s){
		secureFormXML =s;
	}
	
	public boolean getReplaceSecureForm(){
		return replaceSecureForm;
	}
	
	public void setReplaceSecureForm(boolean s){
		replaceSecureForm =s;
	}
	
	public boolean getIgnoreWebUsers(){
		return ignoreWebUsers;
	}
	
	public void setIgnoreWebUsers(boolean s){
		ignoreWebUsers =s;
	}
	
	public boolean getIgnoreWebGroups(){
		return ignoreWebGroups;
	}
	
	public void setIgnoreWebGroups(boolean s){
		ignoreWebGroups =s;
	}
	
	public SecureFormVO getSecureForm(){
		return secureForm;
	}
	
	public void setSecureForm(SecureFormVO s){
		secureForm =s;
	}
		
	/**
	 * The bundle is looked up on every call in the system log locale, and an unknown key throws
	 * MissingResourceException.
	 */
	protected static String getBundleString(final String s){
	  ResourceBundle rb =ResourceBundle.getBundle(
		  "com.evtenia.dpa.commandcenter.action.ImportSecureFormActionMessages",DPASettings.getCurrentSettings().getSystemLogLocale());
	  return rb.getString(s);
	}	
}
