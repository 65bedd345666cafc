package com.evtenia.ga.ui.admin.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.agent.AgentTemplateVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.annotation.PostConstruct;
import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean for listing agent templates in the admin area.
 */
public class ListAgentTemplatesForm extends AbstractDomainSelector implements Serializable
	{
	/** The serial version ID */
	private static final long serialVersionUID = -5416480666846055495L;
	
	/** The Logger */
	private static Logger LOGGER = LoggerFactory.getLogger(ListAgentTemplatesForm.class);
	
	/**
	 * Starts null and is built lazily by getTemplates(); setting it back to null forces a reload
	 * from the selected domains on the next read.
	 */
	private AgentTemplateDataModel templates = null; //The data model for the agent templates list
	private AgentTemplateVO selectedTemplate = null; //The currently selected template
	
	@PostConstruct
	public void init()
		{
		//Load the agent templates
		loadAgentTemplates();
		}
	
	/**
	 * Re-loads the agent template list.
	 */
	private void loadAgentTemplates()
		{
		// Starts as an empty list so a failed lookup still builds an empty data model instead of
		// leaving the table with a null model.
		List list = new ArrayList();
		try
			{
			//Get the list of agent templates in the selected domains
			list = AgentAPI.getTemplates(AdminClientUIUtilities.getSelectedDomains());
			}
		catch(DAOException e)
			{
			//Log and display the message
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			}
		
		//Create the data model
		this.templates = new AgentTemplateDataModel(list);
		}
	
	/**
	 * Action outcome to view the details of the currently selected agent template.
	 * @return
	 */
	public String viewTemplate()
		{
		// Placeholder only; the fetched template replaces it before any use, and a lookup failure
		// returns null from the catch.
		AgentTemplateVO template = new AgentTemplateVO();
		try
			{
			//Get the template by ID
			template = AgentAPI.getTemplate(this.selectedTemplate.getId(), true);
			
			//Ensure the user has view rights on this template
			if(!isViewTemplateAllowed(template))
				{
				// Rights are checked on the freshly loaded template rather than the clicked row,
				// so the decision uses the stored domain and permissions.
				UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", 
						AdminClientUIUtilities.getCurrentLanguage()));
				return null;
				}
			
			//Create the viewer
			ViewAgentTemplateForm form = new ViewAgentTemplateForm(template);
			
			//Set the viewer as a session attribute
			UIUtilities.getSession().setAttribute("viewAgentTemplateForm", form);
			
			//Reset the selections
			resetSelections();
			
			//Go to the view template area
			return "viewAgentTemplate";
			}
		catch(DAOException e)
			{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
			}
		}
	
	/**
	 * Action outcome to configure a new agent template.
	 */
	public String addTemplate()
		{
		//Prepare the currently selected domain
		prepareSelectedDomain();
		
		//Ensure the user has agent template creation rights in this domain
		if(!AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.AGENTTEMPLATES_CREATE, this.selectedDomain))
			{
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", 
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
			}
		
		//Create the template VO as a starting point
		AgentTemplateVO vo = new AgentTemplateVO();
		// A new template starts in the domain chosen by prepareSelectedDomain(), the same domain
		// whose create right was checked above.
		vo.setDomain(DomainAPI.getDomain(this.selectedDomain));
		
		// The default offline threshold is 60; the view form shows this value in seconds.
		vo.setOfflineThreshold(60);
		
		//Create the configure template form
		ConfigureAgentTemplateForm form = new ConfigureAgentTemplateForm(vo, true);
		
		//Set the template form as a session attribute
		UIUtilities.getSession().setAttribute("configureAgentTemplateForm", form);
		
		//Reset the selections
		resetSelections();
		
		//Go to the configure agent template area
		return "configureAgentTemplate";
		}
	
	/**
	 * Action outcome to edit the currently selected agent template.
	 */
	public String editTemplate()
		{
		// On a lookup failure the error is shown and control falls through to the final return
		// null, so the user stays on the list page.
		try
			{
			//Get the selected template
			AgentTemplateVO template = AgentAPI.getTemplate(selectedTemplate.getId(), true);
			
			//Ensure the user has edit rights on this template
			if(!isEditTemplateAllowed(template))
				{
				UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", 
						AdminClientUIUtilities.getCurrentLanguage()));
				return null;
				}
			
			//Create the configure template form
			ConfigureAgentTemplateForm form = new ConfigureAgentTemplateForm(template, false);
			
			//Set the template form as a session attribute
			UIUtilities.getSession().setAttribute("configureAgentTemplateForm", form);
			
			//Reset the selections
			resetSelections();
			
			//Go to the configure agent template area
			return "configureAgentTemplate";
			}
		catch(DAOException e)
			{
			//Log and display the message
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			}
		return null;
		}
	
	/**
	 * Action outcome to delete the currently selected agent template.
	 */
	public String deleteTemplate()
		{
		try
			{
			//Get the selected template
			AgentTemplateVO template = AgentAPI.getTemplate(this.selectedTemplate.getId(), true);
			
			//Ensure the user has delete rights on this template
			if(!isDeleteTemplateAllowed(template))
				{
				UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", 
						AdminClientUIUtilities.getCurrentLanguage()));
				return null;
				}
			
			//Delete the template
			AgentAPI.deleteTemplate(template);
			
			//Reset the selections
			resetSelections();
			
			//Add a message
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.templateDeleted"), template.getName()));
			
			//Invalidate the template data model
			this.templates = null;
			}
		catch(DAOException e)
			{
			//Log and display the message
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			}
		// Always stays on the list page, whether the delete succeeded, was refused or failed.
		return null;
		}
	
	/**
	 * Outcome to configure the permissions on the currently selected template
	 * @return
	 */
	public String editPermissions()
		{
		//Ensure the user has permissions configuration rights
		if(!isAgentPermissionsAllowed())
			{
			// Unlike view, edit and delete, this check uses the user's global permissions right
			// and not rights on the selected template.
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", 
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
			}
		
		//Create the configure permissions form
		ConfigureAgentPermissionsForm form = new ConfigureAgentPermissionsForm(AgentType.AGENT_TEMPLATE,
				this.selectedTemplate.getId(), this.selectedTemplate.getName(), this.selectedTemplate.getDescription(),
				this.selectedTemplate.getDomain());
		
		//Set the form as a request attribute
		UIUtilities.getRequest().setAttribute("configureAgentPermissionsForm", form);
		
		//Reset the selections
		resetSelections();
		
		//Go to the permissions page
		return "configureAgentPermissions";
		}
	
	/**
	 * Sets the currently selected agent template.
	 * @param event
	 */
	public void rowClicked(ActionEvent event)
		{
		// Records the row the user acted on; every action method that reads selectedTemplate
		// depends on this click happening first.
		this.selectedTemplate = (AgentTemplateVO)TableUtilities.getSelectedRowObject(event);
		}
	
	/**
	 * Resets the currently selected template.
	 */
	private void resetSelections()
		{
		// Cleared after each navigation so a later action cannot act on a stale row.
		this.selectedTemplate = null;
		}
	
	public AgentTemplateVO getSelectedTemplate() { return this.selectedTemplate; }
	
	public void setSelectedTemplate(AgentTemplateVO selectedTemplate) { this.selectedTemplate = selectedTemplate; }
	
	public AgentTemplateDataModel getTemplates()
		{
		// Lazy reload point: deleteTemplate() nulls the model, so the page rebuilds the list here
		// instead of showing the deleted row.
		if(this.templates == null)
			loadAgentTemplates();
		
		return this.templates;
		}
	
	public void setTemplates(AgentTemplateDataModel templates) { this.templates = templates; }
	
	/**
	 * Switches the currently selected agent template's domain.
	 * @return
	 */
	@Override
	protected String switchDomains()
		{
		//Ensure the template can be moved to the new domain and user has rights
		if(isSwitchDomainTemplateAllowed(this.selectedTemplate) && AdminClientUIUtilities.doesUserHaveActionInDomain(
				IAMAction.AGENTTEMPLATES_CREATE, this.selectedDomain))
			{
			// The getTemplate result replaces this placeholder before use; if the lookup throws,
			// the catch returns null and the placeholder is dropped.
			AgentTemplateVO template = new AgentTemplateVO();
			try
				{
				//Get the template
				template = AgentAPI.getTemplate(this.selectedTemplate.getId(), true);
				
				//Set the new domain
				template.setDomain(DomainAPI.getDomain(this.selectedDomain));
				
				//Clear out the groups since they are no longer valid as this is in a new domain
				template.setGroups(null);
				
				//Create the configure template form
				ConfigureAgentTemplateForm form = new ConfigureAgentTemplateForm(template, false);
				
				//Signify changes have been made
				form.changesMade();
				
				//Set the template form as a session attribute
				UIUtilities.getSession().setAttribute("configureAgentTemplateForm", form);
				
				//Add a warning about groups being cleared out
				UIUtilities.addWarn(getBundleString("warn.groupsRemoved"));
				
				//Go to the configure agent template page
				return "configureAgentTemplate";
				}
			catch(DAOException e)
				{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e);
				return null;
				}
			}
		// Reached when the template may not be switched or the user lacks create rights in the
		// target domain; both cases show the same unauthorized message.
		UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", 
				AdminClientUIUtilities.getCurrentLanguage()));
		return null;
		}

	/**
	 * Gets the domain the currently selected template exists in.
	 * @return
	 */
	@Override
	protected DomainVO getSelectedObjectDomain()
		{
		// Returns null when no row is selected.
		if(this.selectedTemplate != null)
			return this.selectedTemplate.getDomain();
		return null;
		}
	
	@Override
	public String performAddAction()
		{
		return addTemplate();
		}
	
	@Override
	public String performCopyAction()
		{
		// Copying is not offered for agent templates, so this always stays on the current page.
		return null;
		}
	
	public boolean isAddTemplateSingleDomainAllowed()
		{
		// Shows the single-domain add control only when exactly one domain allows adding; more
		// than one uses the multi-domain variant below.
		return isAddAllowed() && getDomainsForAdd().size() == 1;
		}
	
	public boolean isAddTemplateMultiDomainAllowed()
		{
		return isAddAllowed() && getDomainsForAdd().size() > 1;
		}
	
	/**
	 * Determines if the given agent template edit button is visible.
	 * @param vo
	 * @return
	 */
	public boolean isEditTemplateAllowed(AgentTemplateVO vo)
		{
		if(vo != null)
			return AdminClientUIUtilities.doesUserHaveAgentTemplateAction(IAMAction.AGENTTEMPLATES_EDIT, vo);
		return false;
		}
	
	/**
	 * Determines if the given agent template delete button is visible.
	 * @param vo
	 * @return
	 */
	public boolean isDeleteTemplateAllowed(AgentTemplateVO vo)
		{
		if(vo != null)
			return AdminClientUIUtilities.doesUserHaveAgentTemplateAction(IAMAction.AGENTTEMPLATES_DELETE, vo);
		return false;
		}
	
	/**
	 * Determines if the given agent template view button is visible.
	 * @param vo
	 * @return
	 */
	public boolean isViewTemplateAllowed(AgentTemplateVO vo)
		{
		if(vo != null)
			return AdminClientUIUtilities.doesUserHaveAgentTemplateAction(IAMAction.AGENTTEMPLATES_VIEW, vo);
		return false;
		}
	
	/**
	 * Determines if the given agent template switch domains display should be rendered.
	 * @param vo
	 * @return
	 */
	public boolean isSwitchDomainTemplateAllowed(AgentTemplateVO vo)
		{
		// Evaluates isEditTemplateAllowed first, so a null vo returns false before vo.getDomain()
		// is reached; with a non-null vo, the template must have at least one other domain to move
		// to.
		return isEditTemplateAllowed(vo) && getDomainsForSwitch(vo.getDomain()).size() > 0;
		}
	
	/**
	 * Determines if the agent template permissions button is visible.
	 * @return
	 */
	public boolean isAgentPermissionsAllowed()
		{
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.AGENTTEMPLATES_PERMISSIONS);
		}
	
	/**
	 * Determines if the given agent template more action button is rendered.
	 * @param vo
	 * @return
	 */
	public boolean isMoreActionsRendered(AgentTemplateVO vo)
		{
		// Renders the menu when at least one of its actions is permitted; a null row never shows
		// it.
		return vo != null ? (isEditTemplateAllowed(vo) || isDeleteTemplateAllowed(vo) || isViewTemplateAllowed(vo) || 
			isSwitchDomainTemplateAllowed(vo) || isAgentPermissionsAllowed()) : false;
		}
	
	/**
	 * Gets a string from the bundle for this class.
	 * @param key
	 * @return
	 */
	private static String getBundleString(String key)
		{
		return getBundle().getString(key);
		}
	
	/**
	 * Gets a resource bundle to obtain localized content.
	 * @return Resource Bundle
	 */
	private static ResourceBundle getBundle()
		{
		// The bundle is looked up again on every call using the current user's language.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.agent.ListAgentTemplates", 
				AdminClientUIUtilities.getCurrentLanguage());
		}

	/** 
	 * Gets the action required to add a new agent template.
	 * @return The action property
	 */
	@Override
	protected IAMAction getAddAction()
		{
		return IAMAction.AGENTTEMPLATES_CREATE;
		}

	}
