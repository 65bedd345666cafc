/*
 * Imports a list of trigger definitions, held in a TriggerVOListCodec, as a command-center
 * command. validate must run before execute. For each trigger it resolves the domain, checks
 * create rights and checks the conditions, expression, DAO-level data and compiled action. It also
 * checks condition attribute ids against the event type, then requires edit rights when replacing,
 * or rejects a name clash when not. validate also changes the value objects (domain, project,
 * user, password, action XML), and execute saves them as left. execute stops at the first failed
 * save.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.TriggerVOCodec;
import com.evtenia.dpa.commandcenter.codec.TriggerVOListCodec;
import com.evtenia.dpa.dao.ActionVO;
import com.evtenia.dpa.dao.AttributeDAO;
import com.evtenia.dpa.dao.AttributeVO;
import com.evtenia.dpa.dao.ConditionVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerDAO;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.triggers.Condition;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.dpa.services.triggers.action.Action;
import com.evtenia.dpa.services.triggers.action.ActionFactory;
import com.evtenia.dpa.services.triggers.action.ActionXMLEncoder;
import com.evtenia.dpa.services.triggers.action.CallLocalProjectAction;
import com.evtenia.ga.core.triggers.TriggerAPI;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also an XML bean with tag "command", whose Element accessors map the command's elements.
 */
public  class ImportTriggerAction extends AbstractXMLBean implements BaseActionInterface {

	protected static Logger LOGGER=LoggerFactory.getLogger(ImportTriggerAction.class);
	private static final String TAG_NAME = "command";
	/**
	 * When false, validate rejects a trigger whose name and event type already exist. When true,
	 * execute overwrites the existing one.
	 */
	private boolean replaceTrigger;
	protected TriggerVOListCodec triggers;
	/**
	 * Overwritten for each trigger in validate, so after validation it holds the last domain
	 * resolved.
	 */
	private DomainVO domainVO=null;
	private String domain=null;
	
	public ImportTriggerAction() {
		super();
		replaceTrigger=false;
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.BaseActionInterface#execute(com.evtenia.commons.security.DefaultPrincipal, com.evtenia.dpa.services.UserSession)
	 */
	@Override
	public String execute(DefaultPrincipal principal, UserSession ctx)
			throws DAOException, ExecutionException {
		TriggerDAO dao=RDBMSDAOFactory.getInstance().getTriggerDAO();
		TriggerVO old;
		String msg=null;
		int n_replace=0,n_added=0;
		// The codec list must already be filled by decoding and validate; a null triggers field
		// fails here.
		List<TriggerVOCodec> list=triggers.getWrappedObject();
		
		/*
		 * Trigger sono compilati e salvati
		 */
		for(int i=0;i<list.size();i++) {
			TriggerVO vo=list.get(i).getWrappedObject();
			vo.setCreatedBy(principal.getName());
			vo.setModifiedBy(principal.getName());
			old=null;
			
			// NoDataFoundException means no match, leaving old null so the trigger is treated as
			// new.
			try {old=dao.findTriggerByName(vo.getName(),vo.getEventTypeID(),false);} catch (NoDataFoundException e) {}
			
			//Se non c'e' un trigger dello stesso nome si salva
			if(old==null) {
				try {
					TriggerAPI.save(ctx, vo);
					n_added++;
					msg=MessageFormat.format(getBundleString("info.triggerAdded"),vo.getName());
				}catch(Throwable t) {
					String s=MessageFormat.format(getBundleString("log.error.triggerAdded"),vo.getName(),principal,t.getMessage());
					LOGGER.error(s);
					s=MessageFormat.format(getBundleString("error.triggerAdded"),vo.getName(),t.getMessage());
					// When a later trigger fails, the message reports how many earlier triggers
					// were already saved. For example, a third trigger failing after one add and
					// one replace yields counts 1 and 1.
					if(i>0) {
						s=MessageFormat.format(getBundleString("log.error.triggersAddedOrReplaced"),n_added,n_replace,vo.getName(),principal,t.getMessage());
						LOGGER.error(s,t);
						s=MessageFormat.format(getBundleString("error.triggersAddedOrReplaced"),n_added,n_replace,vo.getName(),t.getMessage());
					}
					
					// The first failure ends the loop, so the triggers after it are not attempted.
					throw new ExecutionException(s,t);
				}
			}
			else {
				//...altrimenti si riusa la vecchia istanza impostandola del medesimo id
				if(replaceTrigger) {
					try {
						// Reusing the old id makes the save overwrite the existing record. Its
						// priority and original creator are kept, while modifiedBy stays the
						// importing principal.
						vo.setId(old.getId());
						vo.setPriority(old.getPriority());
						vo.setCreatedBy(old.getCreatedBy());
						TriggerAPI.save(ctx, vo);
						n_replace++;
						msg=MessageFormat.format(getBundleString("info.triggerReplaced"),vo.getName());
					}catch(Throwable t) {
						String s=MessageFormat.format(getBundleString("log.error.triggerReplaced"),vo.getName(),principal,t.getMessage());
						LOGGER.error(s);
						s=MessageFormat.format(getBundleString("error.triggerReplaced"), vo.getName(), t.getMessage());
						if(i>0) {
							s=MessageFormat.format(getBundleString("log.error.triggersAddedOrReplaced"),n_added,n_replace,vo.getName(),principal,t.getMessage());
							LOGGER.error(s,t);
							s=MessageFormat.format(getBundleString("error.triggersAddedOrReplaced"),n_added,n_replace,vo.getName(),t.getMessage());
						}
						
						throw new ExecutionException(s,t);
					}
				}
			}
		}
		
		// With two or more triggers the summary counts replace the last single-trigger message.
		// With one trigger the per-trigger message stands. An empty list, or a single skipped
		// trigger, returns null.
		if(triggers.getWrappedObject().size()>1)
			msg=MessageFormat.format(getBundleString("info.triggersAddedOrReplaced"), n_added,n_replace);
		
		return msg;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.BaseActionInterface#validate(com.evtenia.commons.security.DefaultPrincipal, com.evtenia.dpa.services.UserSession)
	 */
	@Override
	public void validate(DefaultPrincipal principal, UserSession ctx)
			throws CommandValidationException,
			CommandAuthorizationException {
		String s;
		TriggerVO old;
		boolean showCax;
		
		for(TriggerVOCodec codec:triggers.getWrappedObject()) {
			TriggerVO vo=codec.getWrappedObject();
			// Message is built before the lookup because validateDomain takes it as its error
			// text.
			s=MessageFormat.format(getBundleString("error.domainAccessDenied"),codec.getNameElement(),domain);
			domainVO=CommandCenterUtilities.validateDomain(principal, domain, s);
			vo.setDomain(domainVO);
		
			// Create rights in the domain are required even when the import replaces existing
			// triggers.
			if(!com.evtenia.dpa.iam.security.AuthorizationAPI.isActionAllowedInDomain(com.evtenia.dpa.iam.config.IAMAction.TRIGGERS_CREATE,
					domainVO,
					new AuthorizationContext(principal.getId())))
				throw new CommandAuthorizationException();
		
			//Si valida la condizione
			int i=0;
			for(ConditionVO cvo:vo.getConditions()) {
				i++;
				// Flag is true for every condition except the last when there are several. For
				// example, three conditions give true, true, false; a single condition gives
				// false.
				if(vo.getConditions().size()>1 && i<vo.getConditions().size())
					showCax=true;
				else
					showCax=false;
				try {
					new Condition(cvo,DPASettings.getCurrentSettings().getSystemLogLocale()).validate(showCax);
				}catch(ValidationException t) {
					// Only the first message's summary is passed on to the caller.
					s=t.getMessages().get(0).getSummary();
					throw new CommandValidationException(s,t);
				}
			}
		
			//Si valida l'espressione
			try {
				TriggerUtilities.getExpression(vo).validate();
			} catch (ExpressionException e2) {
				throw new CommandValidationException(e2.getMessage(),e2);
			}
			
			//Si validano i dati del trigger
			RDBMSDAOFactory fa=RDBMSDAOFactory.getInstance();
			TriggerDAO dao=fa.getTriggerDAO();
			try {
				dao.validate(vo,false);
				
				//si compila l'Action
				ActionVO avo=vo.getAction();
				// The compiled action takes its domain id from the domain set on the trigger
				// above.
				avo.setDomainId(vo.getDomain().getId());
				Action action=ActionFactory.getInstance().compile(avo,true);
				action.validate();
				
				if(action instanceof CallLocalProjectAction) {
					CallLocalProjectAction a=(CallLocalProjectAction)action;
					vo.setProject(a.getProjectAttribute());
					vo.setRunUser(a.getUserAttribute());
					
					// The password attribute is decrypted only when its encrypted flag parses as
					// true. The resulting value is what the trigger value object holds.
					if(Boolean.parseBoolean(a.getPasswordIsEncryptedAttribute())) {
						try {
							vo.setPassword(EncryptionTool.decryptPassword(a.getPasswordAttribute()));
						}catch(CryptoException t) {
							List<Message> l=new ArrayList<Message>(1);
							s=getBundleString("error.decrypt.password");
							l.add(new Message(s));
							throw new com.evtenia.dpa.ValidationException(l);
						}
					}
					else vo.setPassword(a.getPasswordAttribute());
					// Project, user and password are cleared from the action and the action is
					// re-encoded. The stored action XML then lacks them, and they live on the
					// trigger value object instead.
					a.setUserAttribute(null);
					a.setPasswordAttribute(null);
					a.setProjectAttribute(null);
					a.setPasswordIsEncryptedAttribute(null);
					
					ActionXMLEncoder encoder=new ActionXMLEncoder();
					try {
						avo.setXml(encoder.encode(a));
					}catch(EncodingException t) {
						List<Message> l=new ArrayList<Message>(1);
						l.add(new Message(t.getMessage()));
						throw new com.evtenia.dpa.ValidationException(l);
					}
				}
				
				// Triggers on this event must call a local project and must not use "batch" mode.
				if(vo.getEventTypeID()==EventType.BEFORE_SECURE_MAIL_SEND.getCode()) {
					if(!(action instanceof CallLocalProjectAction)) {
						List<Message> l=new ArrayList<Message>(1);
						s=MessageFormat.format(getBundleString("error.invalidActionTypeForEvent"),vo.getName(),action.getLabel(),vo.getEventTypeID());
						l.add(new Message(s));
						throw new com.evtenia.dpa.ValidationException(l);
					}
					
					if(((CallLocalProjectAction)action).getModeAttribute().equals("batch")) {
						List<Message> l=new ArrayList<Message>(1);
						s=MessageFormat.format(getBundleString("error.invalidModeForEvent"),vo.getName(),vo.getEventTypeID());
						l.add(new Message(s));
						throw new com.evtenia.dpa.ValidationException(l);
					}
				}
			}catch(ValidationException e) {
				// Both the DAO check and the action checks report through this catch, surfacing
				// the first message only.
				s=e.getMessages().get(0).getSummary();
				throw new CommandValidationException(s,e);
			}
		
			//specifiche per l'evento
			AttributeDAO attributeDAO = fa.getAttributeDAO();
			try {
				// Every condition's attribute id must be among those the event type offers. If the
				// DAO reports no data, the check is skipped entirely.
				List<AttributeVO> l = attributeDAO.getAttributesForConditions(vo.getEventTypeID());
				for(ConditionVO cvo:vo.getConditions()) {
					boolean found=false;
					for(AttributeVO avo:l) {
						if(cvo.getAttributeId()==avo.getId()) {
							found=true;
							break;
						}
					}
					if(!found) {
						s=MessageFormat.format(getBundleString("error.invalidAttributeId"),vo.getName(),cvo.getAttributeId(),vo.getEventTypeID());
						// Thrown inside the try, but it is not caught by the catches below, so it
						// reaches the caller.
						throw new CommandValidationException(s);
					}
				}
			}catch(NoDataFoundException t) {
				
			}catch(DAOException e) {
				throw new CommandValidationException(e.getMessage(),e);
			}
		
			if(replaceTrigger) {
				/*CHECK AUTORIZZAZIONE SUL REPLACE*/
				if(vo!=null) {
					// Replacing needs edit rights on the trigger itself, in addition to the create
					// rights checked earlier.
					if(!AuthorizationAPI.isTriggerActionAllowed(IAMAction.TRIGGERS_EDIT,
							new AuthorizationContext(principal.getId()),vo)) {
						s=MessageFormat.format(getBundleString("error.unauthorizedReplace"), vo.getName());
						throw new CommandAuthorizationException(s);
					}
				}
			}
		
			if(!replaceTrigger) {
				//si controlla che(in caso di trigger replace=false) non esista gia' un altro trigger con lo stesso nome
				old=null;
				try {
					// Same lookup as in execute: a hit means the import would clash with an
					// existing trigger.
					old=dao.findTriggerByName(vo.getName(),vo.getEventTypeID(),false);
				}catch(NoDataFoundException t) {
					
				}catch(DAOException e) {
					throw new CommandValidationException(e.getMessage(),e);
				}
			
				if(old!=null) {
					s=MessageFormat.format(getBundleString("error.triggerNotReplaced"),old.getName());
					throw new CommandValidationException(s);
				}
			}
		}
		
	}

	/**
	 * @return the replaceTrigger flag as a string
	 */
	public String getReplaceTriggerElement() {
		// String form of the flag, "true" or "false", used as the XML element value.
		return String.valueOf(replaceTrigger);
	}

	/**
	 * @param v the replaceTrigger flag to set
	 */
	public void setReplaceTriggerElement(boolean v) {
		this.replaceTrigger=v;
	}
	
	/**
	 * Lazily creates the codec and returns the same instance on later calls. Unlike setTriggers,
	 * it does not call addChild.
	 */
	public TriggerVOListCodec createTriggersElement() {
		if(this.triggers==null)
			triggers=new TriggerVOListCodec();
		return this.triggers;
	}

	/**
	 * @return the domain
	 */
	public String getDomainElement() {
		return domain;
	}

	/**
	 * @param domain the domain to set
	 */
	public void setDomainElement(String domain) {
		this.domain = domain;
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.commons.xmlbeans.AbstractXMLBean#getTagName()
	 */
	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	/**
	 * @return the triggers
	 */
	public TriggerVOListCodec getTriggers() {
		return triggers;
	}

	/**
	 * @param triggers the triggers to set
	 */
	public void setTriggers(TriggerVOListCodec triggers) {
		this.triggers = triggers;
		addChild(triggers);
	}

	/**
	 * @return the replaceTrigger
	 */
	public boolean isReplaceTrigger() {
		return replaceTrigger;
	}

	/**
	 * @param replaceTrigger the replaceTrigger to set
	 */
	public void setReplaceTrigger(boolean replaceTrigger) {
		this.replaceTrigger = replaceTrigger;
	}
	
	protected static String getBundleString(String key) {
		// The bundle is looked up on every call, using the system log locale from the current
		// settings.
		ResourceBundle bundle=ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ImportTriggerActionMessages",DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.BaseActionInterface#getResponseProperties()
	 */
	@Override
	public Map<String, String> getResponseProperties() {
		// A new empty map each call: this command adds no response properties.
		return new HashMap<String,String>();
	}

}
