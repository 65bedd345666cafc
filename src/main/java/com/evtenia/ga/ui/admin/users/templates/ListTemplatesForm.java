/*
 * Backs the admin user template list page. The list of template summaries is loaded lazily into a
 * data model, and rowClicked records one selected row. Each row action reads the full template for
 * that selection and places a new form in a request attribute for the next page. It then clears
 * the selection and returns a navigation outcome. Delete refuses when an LDAP or SAML admin login
 * method points at the template without using the default template, or when only one template is
 * listed. The IAM methods decide which actions the page offers.
 */
package com.evtenia.ga.ui.admin.users.templates;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.loginmethods.LDAPServerSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.services.admin.AdminSingleSignOnSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.user.template.TemplateInfoVO;
import com.evtenia.ga.data.db.user.template.TemplateVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.users.AddUserForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListTemplatesForm
implements Serializable, BaseNavigationForm
{
	private static final long serialVersionUID = 3285650346531529013L;


	/** For logging purposes. */
	private static Logger LOGGER = LoggerFactory.getLogger(ListTemplatesForm.class);
	
	/**
	 * Cached data model; null means getTemplates reloads it on the next call, which delete uses to
	 * refresh the list.
	 */
	private TemplateInfoDataModel templates = null;
	
	/**
	 * Row chosen through rowClicked; the actions read its id and then clear it. With no row
	 * selected, delete reports unauthorized, while addUser, edit, copy and view end in the generic
	 * error handler.
	 */
	private TemplateInfoVO selectedTemplate = null;

	
	/**
	 * Constructor
	 */
	public ListTemplatesForm()
	{
	}
	
	
	public String addUser()
	{
		try
		{
			// Loads the full template and hands it to a new AddUserForm along with this form,
			// exposed to the next page as request attribute "addUserForm".
			TemplateVO template = UserAPI.getTemplate(AdminClientUIUtilities.getAdminUserSession(), this.selectedTemplate.getId());
			AddUserForm form = new AddUserForm(template, this);
			UIUtilities.getRequest().setAttribute("addUserForm", form);
			resetSelections();
			return "addUser";
		}
        catch (Exception e)
        {
        	LOGGER.error("Error preparing to add user with template", e);
			AdminClientActions.handleUnexpectedError();
        	return null;
        }
	}
	
	/**
	 * Edit the selected template
	 * @return Navigation rule.
	 */
	public String edit()
	{
		try
        {
			TemplateVO template = com.evtenia.ga.core.user.UserAPI.getTemplate(AdminClientUIUtilities.getAdminUserSession(), this.selectedTemplate.getId());

			ConfigureTemplateForm form = new ConfigureTemplateForm(template);
			// Stored under "configureTemplateForm", the same attribute name that copy uses.
			UIUtilities.getRequest().setAttribute("configureTemplateForm", form);
			resetSelections();
			return "configureTemplate";
        }
        catch (Exception e)
        {
        	LOGGER.error("Error preparing to edit Admin User Template", e);
			AdminClientActions.handleUnexpectedError();
			return null;
        }
	}
	
	public String copy()
	{
		try
		{
			TemplateVO template = UserAPI.getTemplate(AdminClientUIUtilities.getAdminUserSession(), this.selectedTemplate.getId());
			// Id 0 makes ConfigureTemplateForm show the add heading and check the create
			// permission on save, so the copy is handled as a new template; e.g. "Admins" opens as
			// "Copy of Admins".
			template.setId(0);
			template.setName("Copy of " + template.getName());

			ConfigureTemplateForm form = new ConfigureTemplateForm(template);
			// Flags the copy as unsaved straight away, since so far it exists only in the form.
			form.changesMade();
			UIUtilities.getRequest().setAttribute("configureTemplateForm", form);
			resetSelections();
			return "configureTemplate";
		}
		catch (Exception e)
		{
			LOGGER.error("Error preparing to edit Admin User Template", e);
			AdminClientActions.handleUnexpectedError();
			return null;
		}
	}
	
	
	public String view()
	{
		try
        {
			TemplateVO template = com.evtenia.ga.core.user.UserAPI.getTemplate(AdminClientUIUtilities.getAdminUserSession(), this.selectedTemplate.getId());

			ViewTemplateForm form = new ViewTemplateForm(template);
			UIUtilities.getRequest().setAttribute("viewTemplateForm", form);
			resetSelections();
			return "viewTemplate";
        }
        catch (Exception e)
        {
        	LOGGER.error("Error preparing to view Admin User Template", e);
			AdminClientActions.handleUnexpectedError();
			return null;
        }
	}
	
	/**
	 * Delete the selected template
	 * @return Navigation rule.
	 */
	public String delete()
	{
		// This also refuses when only one template is listed, because isDeleteUserTemplateAllowed
		// requires more than one row.
		if(!isDeleteUserTemplateAllowed(this.selectedTemplate))
		{
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}

		int templateId = this.selectedTemplate.getId();
		String templateName = this.selectedTemplate.getName();

		try
		{
			//
			// First check LDAP login methods
			//
			{
				// An LDAP admin login method blocks deletion when its settings name this template
				// id and it does not use the default template; the first match stops with an error
				// naming the template.
				List<LoginMethodVO> loginMethods = LoginMethodAPI.getLDAPManagedLoginMethods(LoginMethodUserType.ADMIN, true);

				for(LoginMethodVO loginMethod : loginMethods)
				{
					LDAPServerSettings config = new LDAPServerSettings(loginMethod.getLoginMethodSetting());
					if(config.getTemplateId() == templateId && !config.isUsingDefaultTemplate())
					{
						UIUtilities.addError(MessageFormat.format(getBundle().getString("error.noDeleteLoginMethod"), templateName));
						return null;
					}
				}
			}
			
			// 
			// Next check SAML login methods
			//
			{
				// SAML admin login methods are checked by the same rule, each loaded from its own
				// settings and name.
				List<LoginMethodVO> loginMethods = LoginMethodAPI.getSAMLManagedLoginMethods(LoginMethodUserType.ADMIN, true);
				AdminSingleSignOnSettings config = new AdminSingleSignOnSettings();
				for(LoginMethodVO loginMethod : loginMethods)
				{
					config.load(loginMethod.getLoginMethodSetting(), null, loginMethod.getName());
					if(config.getTemplateId() == templateId && !config.isUsingDefaultTemplate())
					{
						UIUtilities.addError(MessageFormat.format(getBundle().getString("error.noDeleteSAMLLoginMethod"), templateName));
						return null;
					}
				}
			}
			
			// Repeats the last-template rule against the same cached model.
			if(this.getTemplates().getRowCount() == 1)
			{
				UIUtilities.addError(getBundleString("error.deleteLastTemplate"));
				return null;
			}

			UserAPI.deleteTemplate(AdminClientUIUtilities.getAdminUserSession(), templateId);
			
			String message = MessageFormat.format(getBundle().getString("info.templateDeleted"), templateName);
			UIUtilities.addMessage(new Message(Message.Severity.INFO,message));
			
			// Clearing the model makes the next getTemplates call reload, so the deleted row
			// disappears; the null outcome keeps the user on the list page.
			this.templates = null;
			resetSelections();
			return null;
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(e);
			return null;
		}
	}

	
	/**
	 * View change history.
	 * @return Navigation rule.
	 */
	public String changeHistory()
	{
		// The history form is built from the selected summary's id, and the outcome comes from
		// that form's getNavigationRule.
		TemplateChangeHistoryForm form = new TemplateChangeHistoryForm(this.selectedTemplate);
		UIUtilities.getRequest().setAttribute(TemplateChangeHistoryForm.FORM_ID, form);
		this.resetSelections();
		return form.getNavigationRule();
	}
	
	/**
	 * @param event
	 */
	public void rowClicked(ActionEvent event)
	{
		// Stores the table row object behind the clicked row as the selection that the actions
		// then read.
		this.selectedTemplate = (TemplateInfoVO) TableUtilities.getSelectedRowObject(event);
	}
	
	
	/**
	 * @return Returns the templates.
	 */
	public TemplateInfoDataModel getTemplates()
	{
		if(this.templates == null)
			loadTemplates();
		return this.templates;
	}

	/**
	 * Load the templates
	 */
	private void loadTemplates()
	{
		// On DAOException the error is shown and the model wraps an empty list, so the page still
		// renders; no retry happens until templates is cleared.
		List<TemplateInfoVO> templateList = new ArrayList<>();
		
		try
        {
	        templateList = UserAPI.getTemplates(AdminClientUIUtilities.getAdminUserSession());
        }
        catch (DAOException e)
        {
        	UIUtilities.addError(e);
	        LOGGER.error(e.getMessage(),e);
        }

		this.templates = new TemplateInfoDataModel(templateList);
	}

	/**
	 * Set the templates
	 * @param templates The templates to set.
	 */
	public void setTemplates(TemplateInfoDataModel templates)
	{
		this.templates = templates;
	}


	/**
	 * @return Returns the selectedTemplate.
	 */
	public TemplateInfoVO getSelectedTemplate()
	{
		return this.selectedTemplate;
	}
	
	/**
	 * @param selectedTemplate The selectedTemplate to set.
	 */
	public void setSelectedTemplate(TemplateInfoVO selectedTemplate)
	{
		this.selectedTemplate = selectedTemplate;
	}
	

	private void resetSelections()
	{
		this.selectedTemplate = null;
	}
	
	private static String getBundleString(String key)
	{
		return getBundle().getString(key);
	}
	
	private static ResourceBundle getBundle()
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.users.templates.ListTemplates", AdminClientUIUtilities.getCurrentLanguage());
	}
	
	@Override
	public String getNavigationRule()
	{
		return "listTemplates";
	}
	
	
	//------- IAM controls -------
	
	public boolean isMoreActionsRendered(TemplateInfoVO template)
	{
		if(template != null)
		{
			// The more-actions control shows when at least one row action, or adding a user, is
			// allowed.
			return isEditUserTemplateAllowed(template) || isViewUserTemplateAllowed(template) || isCopyUserTemplateAllowed(template) || isDeleteUserTemplateAllowed(template) || isChangeHistoryAllowed(template) || isAddUserAllowed();
		}
		else
			return false;
	}

	/**
	 * Determine if adding an Admin User Template is allowed.
	 * @return true if allowed, otherwise false.
	 */
	public boolean isAddUserTemplateAllowed()
	{
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.USERTEMPLATES_CREATE);
	}
	
	/**
	 * Determine if a Admin User Template view is allowed.
	 * @param role
	 * @return true if allowed, otherwise false.
	 */
	public boolean isViewUserTemplateAllowed(TemplateInfoVO role)
	{
		if(role != null)
		{
			return AdminClientUIUtilities.doesUserHaveUserTemplateAction(IAMAction.USERTEMPLATES_VIEW, role);
		}
		else
			return false;
	}

	/**
	 * Determine if a Admin User Template edit is allowed.
	 * @param role
	 * @return true if allowed, otherwise false.
	 */
	public boolean isEditUserTemplateAllowed(TemplateInfoVO role)
	{
		if(role != null)
		{
			return AdminClientUIUtilities.doesUserHaveUserTemplateAction(IAMAction.USERTEMPLATES_EDIT, role);
		}
		else
			return false;
	}

	
	/**
	 * Determine if a Admin User Template copying is allowed.
	 * @param role
	 * @return true if allowed, otherwise false.
	 */
	public boolean isCopyUserTemplateAllowed(TemplateInfoVO role)
	{
		if(role != null)
		{
			// Copying needs view on this template plus the general create action, since the copy
			// opens as a new template whose save checks create.
			return isViewUserTemplateAllowed(role) && isAddUserTemplateAllowed();
		}
		else
			return false;
	}

	
	/**
	 * Determine if a Admin User Template deletion is allowed.
	 * @param t
	 * @return true if allowed, otherwise false.
	 */
	public boolean isDeleteUserTemplateAllowed(TemplateInfoVO t)
	{
		// Evaluating this loads the templates model if it is not loaded yet; a single listed
		// template can never be deleted.
		if(t != null && getTemplates().getRowCount() > 1)
		{
			return AdminClientUIUtilities.doesUserHaveUserTemplateAction(IAMAction.USERTEMPLATES_DELETE, t);
		}
		else
			return false;
	}

	
	
	/**
	 * Determine if a Admin User Template change history view is allowed.
	 * @param t
	 * @return true if allowed, otherwise false.
	 */
	public boolean isChangeHistoryAllowed(TemplateInfoVO t)
	{
		if(t != null)
		{
			// Change history follows the view permission for the template.
			return isViewUserTemplateAllowed(t);
		}
		else
			return false;
	}

	
	/**
	 * Determine if a Admin User add is allowed.
	 * @return true if allowed, otherwise false.
	 */
	public boolean isAddUserAllowed()
	{
		// Depends only on the general user-create action, not on any template.
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.USERS_CREATE);
	}

	
}
