/*
 * Backs the page that edits one trigger: its event type, service scope, ordered list of conditions
 * and a single action. The constructor turns a TriggerVO into editable form state, and the page's
 * getters, setters and Ajax listeners change that state. Conditions and the action stay in the
 * form and are written back into the VO only during a save. saveTrigger runs validate,
 * prepareTriggerVO, an expression syntax check and TriggerAPI.save in that order, and the first
 * failing stage ends the save after posting messages through UIUtilities. The delete and move
 * methods act on the condition recorded by the last conditionRowClicked call.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.ActionVO;
import com.evtenia.dpa.dao.AttributeDAO;
import com.evtenia.dpa.dao.AttributeVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.defs.WebUserDataDefinition;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.j2ee.forms.ConfigurationMode;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.triggers.Condition;
import com.evtenia.dpa.services.triggers.TriggerMessages;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.dpa.services.triggers.action.Action;
import com.evtenia.dpa.services.triggers.action.ActionFactory;
import com.evtenia.dpa.services.triggers.action.ActionType;
import com.evtenia.dpa.services.triggers.action.ActionXMLEncoder;
import com.evtenia.dpa.services.triggers.action.CallLocalProjectAction;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.triggers.TriggerAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.SelectItemsUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.ga.ui.core.util.UIFormatter;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also serves as a SaveHandler, so navigation away from the page can save first through
 * saveRedirect and track unsaved edits with changesMade.
 */
public class TriggerForm implements SaveHandler, Serializable
{
	private static final long serialVersionUID = 6014147021789662132L;

	private static final Logger LOGGER = LoggerFactory.getLogger(TriggerForm.class);
	
	/**
	 * Only the "selected" option keeps the VO's service value; any other option makes saveTrigger
	 * reset the service to 0.
	 */
	private static final String SERVICES_SELECTED  = "selected";
	private static final String SERVICES_ANY = "any";
	
	/**
	 * Name and expression pairs added as variables to the default call-local-project action that
	 * before-event trigger types receive.
	 */
	private static final String PACKAGE_VARIABLE_NAME = "package";
	private static final String PACKAGE_VARIABLE_VALUE = "${event.package}";
	
	private static final String GODRIVE_UPLOAD_VARIABLE_NAME = "file";
	private static final String GODRIVE_UPLOAD_VARIABLE_VALUE = "${event.file}";	
	
	private static final String AS2_FILE_LIST_VARIABLE_NAME = "fileList";
	private static final String AS2_FILE_LIST_VARIABLE_VALUE = "${event.as2.fileList}";	
	
	/**
	 * Paired with AS2_FILE_LIST_VARIABLE_NAME, so the AS4 receipt variable is also named
	 * "fileList".
	 */
	private static final String AS4_FILE_LIST_VARIABLE_VALUE = "${event.as4.fileList}";	
	
	private static final String AS4_BODY_XML_VARIABLE_NAME = "bodyXML";
	private static final String AS4_BODY_XML_VARIABLE_VALUE = "${event.as4.bodyXml}";	
	
	private static final String AS4_MESSAGE_CHANNEL_VARIABLE_NAME = "messageChannel";
	private static final String AS4_MESSAGE_CHANNEL_VARIABLE_VALUE = "${event.as4.messageChannel}";
	
	private TriggerVO triggerVO = null;
	private List<SelectItem> eventTypes = null;
	private List<SelectItem> attributes = null;
	private List<SelectItem> actionTypes = null;
	/**
	 * Holds "selected" or "any"; the constructor sets it from whether the VO's service is above 0.
	 */
	private String serviceOption = null;
	private ActionType actionType = null;
	/**
	 * Starts as the VO's event type but can be changed through the setter; loadAttributes and
	 * changeActionType read the VO's event type instead.
	 */
	private int selectedEventTypeId = 0;
	private Action action = null;
	private ConfigurationMode mode = null;
	private ManagePasswordModel passwordModel = null;
	
	private int selectedTab = 0;
	
	/**
	 * Set by conditionRowClicked and read by deleteCondition and the two move methods.
	 */
	private Condition selectedCondition = null;
	private List<Condition> conditions = null;
	/**
	 * Only ever set to true here; nothing in this class clears it.
	 */
	private boolean changesMade = false;
	private String navigateTo = null;
	
	/**
	 * One-element list holding the trigger's own domain, used to limit the user and group
	 * autocomplete searches.
	 */
	List<DomainVO> domains = null;
	
	private List<SelectItem> availableJobQueues = null;
	
	public TriggerForm(TriggerVO triggerVO)
	{
		this(triggerVO, null);
	}
	
	public TriggerForm(TriggerVO triggerVO, ConfigurationMode mode)
	{
		selectedTab = 0;
		this.mode = mode;
		this.triggerVO = triggerVO;
		selectedEventTypeId = triggerVO.getEventTypeID();
		
		// A default action is built first for before-event types, and an action stored on the VO
		// replaces it further down. For example, a new BEFORE_GODRIVE_UPLOAD trigger with no
		// stored action starts with a call-local-project action whose "file" variable is
		// "${event.file}".
		if(isBeforeEvent())
		{
			actionType = ActionType.CALL_LOCAL_PROJECT;
			action = createDefaultBeforeEventAction(selectedEventTypeId);
		}
		else
		{
			actionType = ActionType.NONE;
		}
		
		if(triggerVO.getService() > 0)
		{
			serviceOption = SERVICES_SELECTED;
		}
		else
		{
			serviceOption = SERVICES_ANY;
		}
		loadAttributes();
		conditions = TriggerUtilities.getConditions(triggerVO.getConditions(), 
				AdminClientUIUtilities.getCurrentLanguage());
		
		ActionVO actionVO = triggerVO.getAction();
		if(actionVO!=null)
		{
			// The domain id is copied onto the ActionVO before compile, so the compiled action
			// belongs to the trigger's domain.
			actionVO.setDomainId(triggerVO.getDomain().getId());
			actionType = ActionType.parse(actionVO.getType());
			action = ActionFactory.getInstance().compile(actionVO, true);
			action.loadPopupVariables(selectedEventTypeId);
		}
		domains = new ArrayList<DomainVO>(1);
		domains.add(triggerVO.getDomain());
		passwordModel = new ManagePasswordModel(triggerVO.getPassword())	;
	}
	/**
	 * Uses the factory for the trigger's domain and casts the result. It loads the popup variables
	 * before adding the defaults and sets the mode attribute to "interactive".
	 */
	private Action createDefaultBeforeEventAction(int eventTypeId) 
	{
		CallLocalProjectAction current = (CallLocalProjectAction)ActionFactory.getInstance().createAction(ActionType.CALL_LOCAL_PROJECT, triggerVO.getDomain().getId());
		current.loadPopupVariables(eventTypeId);
		addDefaultVariables(current, eventTypeId);
		current.setModeAttribute("interactive");
		return current;
	}
	/**
	 * Has one branch per before-event type, the same five codes isBeforeEvent checks. Any other
	 * event type adds no variables.
	 */
	private void addDefaultVariables(CallLocalProjectAction current, int eventTypeId) 
	{
		if(eventTypeId==EventType.BEFORE_SECURE_MAIL_SEND.getCode())
		{
			current.addVariable(PACKAGE_VARIABLE_NAME, PACKAGE_VARIABLE_VALUE);
		}
		else if(eventTypeId==EventType.BEFORE_GODRIVE_UPLOAD.getCode())
		{
			current.addVariable(GODRIVE_UPLOAD_VARIABLE_NAME, GODRIVE_UPLOAD_VARIABLE_VALUE);
		}	
		else if(eventTypeId==EventType.BEFORE_AS2_MDN_SEND.getCode())
		{
			current.addVariable(AS2_FILE_LIST_VARIABLE_NAME, AS2_FILE_LIST_VARIABLE_VALUE);
		}	
		else if(eventTypeId==EventType.BEFORE_AS4_RECEIPT_SEND.getCode())
		{
			// The receipt case adds two variables, the file list and the body XML, while each
			// other case adds one.
			current.addVariable(AS2_FILE_LIST_VARIABLE_NAME, AS4_FILE_LIST_VARIABLE_VALUE);
			current.addVariable(AS4_BODY_XML_VARIABLE_NAME, AS4_BODY_XML_VARIABLE_VALUE);
		}		
		else if(eventTypeId==EventType.BEFORE_AS4_PULL_RECEIVE.getCode())
		{
			current.addVariable(AS4_MESSAGE_CHANNEL_VARIABLE_NAME, AS4_MESSAGE_CHANNEL_VARIABLE_VALUE);
		}			
	}
	public TriggerVO getTriggerVO()
	{
		return triggerVO;
	}

	public void setTriggerVO(TriggerVO triggerVO)
	{
		this.triggerVO = triggerVO;
	}

	public List<Condition> getConditions()
	{
		return conditions;
	}
	
	public void setConditions(List<Condition> conditions)
	{
		this.conditions = conditions;
	}

	/**
	 * Built once, in the language that was current on the first call, and reused after that.
	 */
	public List<SelectItem> getEventTypes()
	{
		if(eventTypes == null)
		{
			eventTypes = ServiceUtilities.getEventTypes(true, 
					AdminClientUIUtilities.getCurrentLanguage());
		}
		return eventTypes;
	}	
		
	/**
	 * Not cached, so the list is rebuilt in the current language on each call.
	 */
	public List<SelectItem> getAllServices()
	{
		return ServicePermission.getWebClientPermissions(
				AdminClientUIUtilities.getCurrentLanguage());
	}
	
	public List<SelectItem> getAttributes()
	{
		return attributes;
	}
	
	public List<SelectItem> getActionTypes()
	{
		if(actionTypes == null)
		{
			actionTypes = TriggerUtilities.getActionTypes();
		}
		return actionTypes;
	}
	
	public int getActionType()
	{
		return actionType.getCode();
	}

	public String getActionTypeLabel()
	{
		return actionType.getLabel();
	}	
	
	/**
	 * The int is narrowed to short before parsing, so values outside the short range wrap around,
	 * for example 65537 becomes 1.
	 */
	public void setActionType(int actionType)
	{
		this.actionType = ActionType.parse((short)actionType);
	}
	
	public void setServiceOption(String serviceOption)
	{
		this.serviceOption = serviceOption;
	}
	
	/**
	 * The null branch is reached only after the setter stores null. It treats a service of exactly
	 * 0 as "any" and any other value as "selected".
	 */
	public String getServiceOption()
	{
		if(serviceOption == null)
		{
			if(triggerVO.getService() == 0)
			{
				serviceOption = SERVICES_ANY;	
			}
			else
			{
				serviceOption = SERVICES_SELECTED;
			}
		}
		return serviceOption;
	}
	
	public void setSelectedEventTypeId(int selectedEventTypeId)
	{
		this.selectedEventTypeId = selectedEventTypeId;
	}
		
	public int getSelectedEventTypeId()
	{
		return selectedEventTypeId;
	}
	
	public String getEventTypeLabel()
	{
		return EventType.parse(selectedEventTypeId).getLabel();	
	}	
	
	public String getStatusLabel()
	{
		// Only status 'A' counts as active; every other character shows as inactive.
		if(triggerVO.getStatus()=='A')
		{
			return getBundleString("status.active");
		}
		else
		{
			return getBundleString("status.inactive");
		}
	}	

	public String getStopProcessingLabel()
	{
		if(triggerVO.isStopProcessing())
		{
			return getBundleString("label.yes");
		}
		else
		{
			return getBundleString("label.no");
		}
	}		
	
	public boolean isServicesDisabled()
	{
		// Also true while serviceOption is null, because equals is called on the constant.
		return !SERVICES_SELECTED.equals(serviceOption);
	}	
	
	/**
	 * The exact negation of isBeforeEvent, so before-event triggers never show the service
	 * selector.
	 */
	public boolean isShowServices()
	{
		return selectedEventTypeId !=  EventType.BEFORE_SECURE_MAIL_SEND.getCode() &&
			   selectedEventTypeId !=  EventType.BEFORE_GODRIVE_UPLOAD.getCode() &&
			   selectedEventTypeId !=  EventType.BEFORE_AS2_MDN_SEND.getCode() &&
			   selectedEventTypeId !=  EventType.BEFORE_AS4_PULL_RECEIVE.getCode() &&
			   selectedEventTypeId !=  EventType.BEFORE_AS4_RECEIPT_SEND.getCode();
	}	

	public boolean isNoAction()
	{
		return ActionType.NONE ==  actionType;
	}
	
	public boolean isBeforeEvent()
	{
		return selectedEventTypeId == EventType.BEFORE_SECURE_MAIL_SEND.getCode() ||
				selectedEventTypeId == EventType.BEFORE_GODRIVE_UPLOAD.getCode()||
				selectedEventTypeId == EventType.BEFORE_AS2_MDN_SEND.getCode() ||
				selectedEventTypeId == EventType.BEFORE_AS4_PULL_RECEIVE.getCode()||
				selectedEventTypeId == EventType.BEFORE_AS4_RECEIPT_SEND.getCode();				
	}
	
	public boolean isCallLocalProjectAction()
	{
		return ActionType.CALL_LOCAL_PROJECT == actionType;
	}

	public boolean isCallRemoteProjectAction()
	{
		return ActionType.CALL_REMOTE_PROJECT == actionType;
	}

	public boolean isEmailAction()
	{
		return ActionType.EMAIL ==  actionType;
	}

	public boolean isDeleteAction()
	{
		return ActionType.DELETE ==  actionType;
	}
	
	public boolean isMoveAction()
	{
		return ActionType.MOVE ==  actionType;
	}	
	
	public boolean isExecAction()
	{
		return ActionType.EXECUTE ==  actionType;
	}	
	
	public boolean isRenameAction()
	{
		return ActionType.RENAME ==  actionType;
	}
	
	public boolean isCopyAction()
	{
		return ActionType.COPY ==  actionType;
	}	
	
	/**
	 * Replaces the current action with a fresh one of the chosen type, dropping any settings made
	 * on the old one. Choosing NONE leaves the previous action object in place.
	 */
	public void changeActionType(AjaxBehaviorEvent event)
	{
		if(actionType !=  ActionType.NONE)
		{
			action = ActionFactory.getInstance().createAction(
					actionType, triggerVO.getDomain().getId());
			action.loadPopupVariables(triggerVO.getEventTypeID());
		}
	}	

	public Action getAction()
	{
		return action;
	}
	
	public void setAction(Action action)
	{
		this.action = action;
	}	

	public String cancel()
	{
		return "listTriggers";
	}
	
	/**
	 * A null outcome keeps the user on the page so the messages posted by saveTrigger are shown.
	 * On success it goes to navigateTo if one is set, otherwise to the trigger list.
	 */
	public String saveAndFinish()
	{
		if(saveTrigger())
		{
			if(!StringUtilities.isEmpty(navigateTo))
			{
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			}
			return "listTriggers";
		}
		return null;
	}
	
	/**
	 * The success flag is dropped; the outcome reaches the user only through the posted messages.
	 */
	public void save()
	{
		saveTrigger();
	}
	
	private boolean saveTrigger()
	{	
		/*
		 * Clear all services if "any" is selected.
		 */
		if(!SERVICES_SELECTED.equals(serviceOption))
		{
			// This runs before validation, so even a save that fails validation leaves the VO's
			// service reset to 0.
			triggerVO.setService(0);
		}
		
		try
		{
			validate();
		}
		catch(ValidationException e)
		{
			UIUtilities.addMessages(e.getMessages());
			return false;
		}		
		
		/*
		 * Prepare the TriggerVO for saving
		 */
		try
		{
			// Runs after validate because validate copies the password from the password model
			// into the VO.
			prepareTriggerVO();
		}
		catch(EncodingException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			return false;
		}
		
		/* Validate the expression
		 * Syntax check on expression.
		 */
		try
		{
			// The expression is built from the VO after prepareTriggerVO has written the
			// conditions into it.
			TriggerUtilities.getExpression(triggerVO).validate();
		}
		catch(ExpressionException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addMessage(
				new Message(Message.Severity.ERROR, e.getMessage()));
			return false;
		}						
		
		
		/*
		 * Now we can save the trigger.
		 */
		try
		{
			int triggerId = 0;
			// An id of 0 or below marks a trigger not yet stored. createdBy is set only here, and
			// the returned id is kept on the VO so a later save on the same form takes the update
			// branch.
			if(triggerVO.getId() <= 0)
			{
				triggerVO.setCreatedBy(AdminClientUIUtilities.getCurrentUser());
				try
				{
					triggerId = TriggerAPI.save(
						AdminClientUIUtilities.getAdminUserSession(), 
						triggerVO);
				}catch(DataIntegrityException e)
				{
					UIUtilities.addError(getBundleString("error.exists"));
					LOGGER.error(e.getMessage(), e);
					return false;
				}
				triggerVO.setId(triggerId);
				UIUtilities.addInfo(MessageFormat.format(
						getBundleString("info.triggerSaved"), triggerVO.getName()));
			}
			else
			{
				try
				{
					TriggerAPI.save(
						AdminClientUIUtilities.getAdminUserSession(), 
						triggerVO);
				}catch(DataIntegrityException e)
				{
					UIUtilities.addError(getBundleString("error.exists"));
					LOGGER.error(e.getMessage(), e);
					return false;					
				}
				UIUtilities.addInfo(MessageFormat.format(
						getBundleString("info.triggerUpdated"), triggerVO.getName()));
			}
		}
		catch(DAOException | ValidationException e)
		{
			UIUtilities.addError(e);
			// Both exception types are shown to the user, but only DAO failures are logged.
			if(e instanceof DAOException)
			{
				LOGGER.error(e.getMessage(), e);
			}
			return false;
		}
		return true;
	}	
	
	private void prepareTriggerVO() throws EncodingException
	{
		triggerVO.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
		
		// A raw list, because the VO takes the conditions' value objects rather than Condition
		// instances.
		List list = new ArrayList<>(conditions.size());
		for(Condition condition : conditions)
		{
			list.add(condition.getVo());
		}	
		triggerVO.setConditions(list);
				
		ActionVO actionVO = new ActionVO();
		actionVO.setType(actionType.getCode());
		ActionXMLEncoder encoder = new ActionXMLEncoder();
		// The action is stored as encoded XML bytes together with its type code.
		byte[] xml = encoder.encode(action);
		actionVO.setXml(xml);
		triggerVO.setAction(actionVO);
		
		// Checked after the new ActionVO has been set on the VO. Any action type other than
		// call-local-project has its project, run user and password cleared.
		if(!triggerVO.isCallLocalProjectAction())
		{
			triggerVO.setProject("");
			triggerVO.setRunUser("");
			triggerVO.setPassword("");
		}
	}
	
	public void projectChoosen(SelectEvent event)
	{
		// The selected object is expected to be the project name as a String.
		String project = (String)event.getObject();
		triggerVO.setProject(project);		
	}
	
	/**
	 * Collects every problem found rather than stopping at the first, then throws a single
	 * ValidationException carrying all the messages.
	 */
	private void validate() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();		

		// Always need a valid domain
		String error = DomainWorker.validateDomainExists(triggerVO.getDomain());
		if(error!=null)
		{
			messages.add(new Message(Message.Severity.ERROR, error));
		}		
		
		if(StringUtilities.isEmpty(triggerVO.getName()))
		{
			messages.add(
				TriggerMessages.getAttributeValueRequiredError("Name"));			
		}
		
		int count = 0, index = 0;
		for(Condition condition : conditions)
		{
			index++;
			// True for every condition except the last. With three conditions, the first two get
			// true and the third gets false, and a single condition always gets false.
			boolean moreConditionsExist = conditions.size()>1 &&
					index<conditions.size();
			try
			{
				condition.validate(moreConditionsExist);
			}
			catch(ValidationException e)
			{
				messages.addAll(e.getMessages());
			}
		}

		// With no action chosen, a required-field error is recorded and no action validation runs.
		if(actionType == ActionType.NONE)
		{
			messages.add(
				TriggerMessages.getAttributeValueRequiredError("Action Type"));	
		}
		else
		{
			try
			{
				if(action instanceof CallLocalProjectAction)
				{
					// The password is copied in before the project action validates the VO and
					// copied again afterwards. Any change that validation makes to the VO's
					// password is therefore replaced by the model's value.
					triggerVO.setPassword(this.passwordModel.getPassword());
					((CallLocalProjectAction)action).validate(triggerVO);
					triggerVO.setPassword(this.passwordModel.getPassword());
				}
				else
				{
					action.validate();
				}
			}catch(ValidationException e)
			{
				messages.addAll(e.getMessages());
			}
		}
		
		if(messages.size() > 0)
		{
			throw new ValidationException(messages);
		}
	}
	
	public boolean isAddMode()
	{
		// A null mode, as set by the one-argument constructor, counts as editing.
		return ((mode==ConfigurationMode.ADD || 
				 mode==ConfigurationMode.COPY));
	}
	public ManagePasswordModel getPasswordModel() 
	{
		return passwordModel;
	}
	public void setPasswordModel(ManagePasswordModel passwordModel) 
	{
		this.passwordModel = passwordModel;
	}	
	public String getPageHeading()
	{
		if(mode != ConfigurationMode.ADD && mode != ConfigurationMode.COPY)
		{
			return getBundleString("pageHeadingEditTrigger");
		}
		else
		{
			return getBundleString("pageHeadingAddTrigger");
		}
	}
	
	public String getHelpTopicId()
	{
		// The single quotes are part of the returned string.
		return "'trigger_Add'";
	}

	public int getSelectedTab()
	{
		return selectedTab;
	}

	public void setSelectedTab(int selectedTab)
	{
		this.selectedTab = selectedTab;
	}
	
	/**
	 * Each select item uses the attribute id, as a string, for its value and the attribute name
	 * for its label. If the DAO fails, an error is shown and attributes is left as it was, which
	 * is null when this runs from the constructor.
	 */
	private void loadAttributes()
	{		
		int eventId = triggerVO.getEventTypeID();		
		AttributeDAO attributeDAO = 
			RDBMSDAOFactory.getInstance().getAttributeDAO();
		try
		{
			List<AttributeVO> attributesLst = 
				attributeDAO.getAttributesForConditions(eventId);
			attributes = new ArrayList<SelectItem>(attributesLst.size());
			for(AttributeVO attribute : attributesLst)
			{				
				String value = String.valueOf(attribute.getId());
				String label = attribute.getName();
				SelectItem si = new SelectItem(value, label);
				attributes.add(si);
			}
		}catch(DAOException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	public void conditionRowClicked(ActionEvent event)
	{
		// Must run before delete or move, since those methods act on the row it records.
		selectedCondition = (Condition)TableUtilities.getSelectedRowObject(event);
	}
	
	public int getConditionCount()
	{
		return conditions.size();
	}
	
	public void addCondition()
	{
		conditions.add(new Condition());
	}
	
	public void deleteCondition()
	{
		conditions.remove(selectedCondition);
	}
	
	/**
	 * Returns early when the row is already first or is not in the list (index -1). For example,
	 * the row at index 2 is removed and inserted again at index 1.
	 */
	public void conditionMoveUp()
	{
		int currentIndex = conditions.indexOf(selectedCondition);
		if(currentIndex <= 0)
		{
			return;
		}
		conditions.remove(currentIndex);
		conditions.add(currentIndex-1, selectedCondition);
	}
	
	public void conditionMoveDown()
	{
		int currentIndex = conditions.indexOf(selectedCondition);
		// Returns early when the row is not in the list or is already last. With three rows, the
		// row at index 1 moves to index 2.
		if(currentIndex < 0 || currentIndex >= conditions.size()-1)
		{
			return;
		}
		conditions.remove(currentIndex);
		conditions.add(currentIndex+1, selectedCondition);
	}
	
	/**
	 * Returns at most 15 users in ascending order of lowercase user name, limited to the trigger's
	 * domain. It returns null when nothing matches or when the DAO fails, and logs only the
	 * failure.
	 */
	public List<WebUserVO> completeWebUsers(String query)
	{
		WebUserDAO webUserDAO = RDBMSDAOFactory.getInstance().getWebUserDAO();
		try
		{
			return webUserDAO.search(
				query,
				0,
				false,
				0,
				15,
				"asc", 
				WebUserDataDefinition.getInstance().COLUMN_USER_NAME_LC, domains);
		}
		catch(NoDataFoundException e)
		{
			
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Returns at most 15 groups from the trigger's domain, and null when nothing matches or when
	 * the DAO fails.
	 */
	public List<WebGroupVO> completeWebGroups(String query)
	{
		WebGroupDAO webGroupDAO = RDBMSDAOFactory.getInstance().getWebGroupDAO();
		try
		{
			return webGroupDAO.getGroups(
					query,
					15,
					domains,
					false);
		}
		catch(NoDataFoundException e)
		{
			
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}	
	
	/**
	 * Looks up the bundle in the current UI language on each call; a missing key throws
	 * MissingResourceException.
	 */
	public static String getBundleString(String key)
	{
		return ResourceBundle.getBundle(
			"com.evtenia.ga.ui.admin.triggers.Trigger",
			AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}	
	
	public String getFormattedCreatedOn()
	{
		// Empty when there is no timestamp. The value is formatted with the locale from the DPA
		// settings rather than the UI language.
		String sCreatedOn = "";
		if((triggerVO.getCreatedOn()) != null)
		{
			sCreatedOn = UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(),
					triggerVO.getCreatedOn());
		}
		return sCreatedOn;
	}
	
	public String getFormattedModifiedOn()
	{
		String sModifiedOn = "";
		if((triggerVO.getModifiedOn()) != null)
		{
			sModifiedOn = UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(),
					triggerVO.getModifiedOn());
		}
		return sModifiedOn;
	}	
	
	/**
	 * Cached once loaded; a DAOException passes to the caller and leaves the cache null, so the
	 * next call tries again.
	 */
	public List<SelectItem> getAvailableJobQueues() throws DAOException
	{
		if(availableJobQueues == null)
		{
			availableJobQueues = 
				SelectItemsUtilities.getAvailableJobQueues(false);
		}
		return availableJobQueues;
	}
	
	@Override
	public boolean isChangesMade() 
	{
		return changesMade;
	}
	@Override
	public void changesMade() 
	{
		changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) 
	{
		this.navigateTo = navigateTo;
	}

	/**
	 * Returns null whatever setNavigateTo stored; saveAndFinish reads the field directly.
	 */
	@Override
	public String getNavigateTo() 
	{
		return null;
	}
	/**
	 * On success the pending messages are moved to the session so they survive the redirect; on
	 * failure the edit form is re-rendered. The client learns the result through the "continueNav"
	 * callback parameter, and the outcome is always "editTrigger".
	 */
	@Override
	public String saveRedirect()
	{
		boolean saved = this.saveTrigger();
		if(saved)
		{
			SaveHandlerUtilities.addMessagesToSession();
		}
		else
		{
			UIUtilities.update("EditTriggerForm");
		}
		UIUtilities.addCallbackParam("continueNav", saved);
		return "editTrigger";
	}
}
