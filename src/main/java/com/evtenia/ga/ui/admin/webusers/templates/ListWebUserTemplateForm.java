package com.evtenia.ga.ui.admin.webusers.templates;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserTemplateDAO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.loginmethods.LDAPServerSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSingleSignOnSettings;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.admin.webusers.AddWebUserForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.annotation.PostConstruct;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean for the web user template list; it keeps the row the admin picked between requests
 * and hands a fresh form to the next page via request attributes.
 */
public class ListWebUserTemplateForm extends AbstractDomainSelector implements Serializable
{
	private static final long serialVersionUID = 4407531488808748021L;
	private static Logger LOGGER = LoggerFactory.getLogger(ListWebUserTemplateForm.class);
	
	private List<SelectItem> webUserTemplates = null;
	private WebUserTemplateDataModel templates = null;
	private WebUserTemplateVO selectedTemplate = null;

	/**
	 * Creates a new instance of ListWebUserTemplateForm
	 */
	public ListWebUserTemplateForm()
	{
	}

	@PostConstruct
	public void init()
	{
		loadWebUserTemplates();
	}

	/**
	 * Replaces the table model with templates of the domains this bean covers; if the DAO fails
	 * the error is shown and the table is built from an empty list, so the page still renders.
	 */
	private void loadWebUserTemplates()
	{
		List<WebUserTemplateVO> templates = new ArrayList<WebUserTemplateVO>();

		WebUserTemplateDAO webUserTemplateDAO = DAOFactory.getInstance(
				DAOFactory.FactoryType.RDBMS).getWebUserTemplateDAO();

		try
		{
			templates = webUserTemplateDAO.getWebUserTemplates(domains);
		}
		catch (DAOException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}

		this.templates = new WebUserTemplateDataModel(templates);
	}

	/**
	 * @return the webUserTemplates
	 */
	public synchronized List<SelectItem> getWebUserTemplates()
	{
		// webUserTemplates is never assigned here, so this reloads the table model each time and
		// still returns null.
		if (webUserTemplates == null)
			loadWebUserTemplates();

		return webUserTemplates;
	}

	/**
	 * action handler from displayWebUserTemplates The action handler for
	 * displayWebUserTemplates is addWebUser navigation rule is addWebUser
	 * Before going to navigation rule page this method loads request
	 * attributes for next page
	 * 
	 * @return String
	 */

	public String addWebUser()
	{
		AddWebUserForm addWebUserForm = new AddWebUserForm();
		// Assumes a row was clicked first; with no selected template this throws a
		// NullPointerException.
		addWebUserForm.applyTemplate(selectedTemplate.getTemplateId());

		addWebUserForm.setReturnPage("listWebUserTemplates");
		UIUtilities.getRequest().setAttribute("addWebUserForm", addWebUserForm);
		resetSelections();

		return "addWebUser";
	}

	/**
	 * action handler for addWebUserTemplate The action handler for
	 * addWebUserTemplate is addWebUserTemplate navigation rule is
	 * addWebUserTemplate Before going to navigation rule page this method
	 * loads request attributes for next page
	 * 
	 * @return String
	 */
	public String addWebUserTemplate()
	{
		// Resolves which domain the new template belongs to before the domain is looked up below.
		prepareSelectedDomain();

		AddWebUserTemplateForm addWebUserTemplateForm = 
				new AddWebUserTemplateForm(DomainAPI.getDomain(selectedDomain));
		
		UIUtilities.getRequest().setAttribute("addWebUserTemplateForm", addWebUserTemplateForm);
		resetSelections();

		return "addWebUserTemplate";
	}

	/**
	 * action handler from editWebUserTemplate The action handler for
	 * editWebUserTemplate is editWebUserTemplate navigation rule is
	 * editWebUserTemplate Before going to full navigation rule page this
	 * method loads request attributes for next page
	 * 
	 * @return String
	 */

	public String editWebUserTemplate()
	{

		// The new instance is replaced by the loaded details; only the loaded object reaches the
		// edit form.
		WebUserTemplateVO webUserTemplateVO = new WebUserTemplateVO();

		try
		{
			// get complete template details

			webUserTemplateVO = WebUserAPI.getTemplateDetails(selectedTemplate,
					true, true);

			EditWebUserTemplateForm editWebUserTemplateForm =
					new EditWebUserTemplateForm(webUserTemplateVO);

			UIUtilities.getRequest().setAttribute("editWebUserTemplateForm",
					editWebUserTemplateForm);
			resetSelections();

			return "editWebUserTemplate";
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}
	}

	/**
	 * action handler from copyWebUserTemplate The action handler for
	 * copyWebUserTemplate is copyWebUserTemplate navigation rule is
	 * addWebUserTemplate Before going to navigation rule page this method
	 * loads request attributes for next page
	 * 
	 * @return String
	 */
	public String copyWebUserTemplate()
	{
		WebUserTemplateVO webUserTemplateVO = new WebUserTemplateVO();

		try
		{
			// get complete template details

			webUserTemplateVO = WebUserAPI.getTemplateDetails(selectedTemplate, true, true);

			// A domain chosen for the copy overrides the source template's domain; 0 means none
			// was picked, so the copy keeps the original domain.
			prepareSelectedDomain();
			
			if (selectedDomain != 0) {
				webUserTemplateVO.setDomain(DomainAPI.getDomain(selectedDomain));
			}
			
			AddWebUserTemplateForm addWebUserTemplateForm = new AddWebUserTemplateForm(webUserTemplateVO);

			UIUtilities.getRequest().setAttribute("addWebUserTemplateForm", addWebUserTemplateForm);
			resetSelections();

			return "addWebUserTemplate";
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}
	}

	/**
	 * action handler from viewWebUserTemplate The action handler for
	 * viewWebUserTemplate is viewWebUserTemplate navigation rule is
	 * viewWebUserTemplate Before going to full navigation rule page this
	 * method loads request attributes for next page
	 * 
	 * @return String
	 */
	public String viewWebUserTemplate()
	{
		try
		{
			WebUserTemplateVO webUserTemplateVO = new WebUserTemplateVO();
			// get complete template details
			webUserTemplateVO = WebUserAPI.getTemplateDetails(selectedTemplate,
					true, true);
			ViewWebUserTemplateForm viewWebUserTemplateForm = new ViewWebUserTemplateForm();
			viewWebUserTemplateForm.setWebUserTemplateVO(webUserTemplateVO);

			UIUtilities.getRequest().setAttribute("viewWebUserTemplateForm",
					viewWebUserTemplateForm);
			resetSelections();
			return "viewWebUserTemplate";
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}
	}

	/**
	 * action handler for deleting the selected template, unless it is
	 * still used by a login method or a registration rule, or it is the
	 * last template
	 * 
	 * @return String
	 */

	@SuppressWarnings("unchecked")
	public String deleteWebUserTemplate()
	{
		// Delete rights are checked against the selected template before any usage checks, so an
		// unauthorized admin learns nothing about where it is used.
		if (!AdminClientUIUtilities.doesUserHaveWebUserTemplateAction(
			IAMAction.WEBUSERTEMPLATES_DELETE, selectedTemplate))
		{
			UIUtilities.addError(CommonAdminMessages.getUIString(
					"error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}

		int templateId = selectedTemplate.getTemplateId();
		String templateName = selectedTemplate.getName();

		try
		{
			/* get all ldap servers defined */
			List<LoginMethodVO> ldapLoginMethods = 
					LoginMethodAPI.getLDAPManagedLoginMethods(LoginMethodUserType.WEB, true);

			/* check to see if this template is being used in an login method */
			LDAPServerSettings ldapServerSettings = null;

			// A template blocks deletion only when an LDAP login method names it explicitly; a
			// method that falls back to the default template does not count even if the ids match.
			for (LoginMethodVO loginMethodVO : ldapLoginMethods) {
				ldapServerSettings = new LDAPServerSettings(loginMethodVO.getLoginMethodSetting());

				/* check whether this template is being used */
				if (ldapServerSettings.getTemplateId() == templateId
						&& !ldapServerSettings.isUsingDefaultTemplate()) {

					String msgLoginMethod = getBundle().getString(
							"error.noDeleteLoginMethod");

					String msg = MessageFormat.format(msgLoginMethod,
							templateName);

					// Template being used. cannot delete;
					UIUtilities.addError(msg);
					return null;
				}
			}

			List<LoginMethodVO> samlLoginMethods = 
					LoginMethodAPI.getSAMLManagedLoginMethods(LoginMethodUserType.WEB, true);

			// One settings object is reused for every SAML method; load() refills it for each
			// method before the id is compared.
			GHTTPSSingleSignOnSettings gHTTPSSingleSignOnSettings = 
					new GHTTPSSingleSignOnSettings();
			
			for (LoginMethodVO loginMethodVO : samlLoginMethods) {
				gHTTPSSingleSignOnSettings.load(
					loginMethodVO.getLoginMethodSetting(), null, loginMethodVO.getName());

				/* check whether this template is being used */
				if (gHTTPSSingleSignOnSettings.getTemplateId() == templateId
						&& !gHTTPSSingleSignOnSettings.isUsingDefaultTemplate()) {

					String msgLoginMethod = getBundle().getString(
							"error.noDeleteSAMLLoginMethod");

					String msg = MessageFormat.format(msgLoginMethod,
							templateName);

					// Template being used. cannot delete;
					UIUtilities.addError(msg);
					return null;
				}
			}

			/* check to see if registration rules contain this template */
			DAOFactory rdbmsDAOFactory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);

			// Templates still referenced by a registration rule cannot be deleted.
			if (rdbmsDAOFactory.getRegistrationRuleDAO().containsTemplate(templateId)) {

				String msg = getBundleString("error.noDeleteRegistration");
				msg = MessageFormat.format(msg, selectedTemplate.getName());
				UIUtilities.addError(msg);
				return null;
			}

			// Counts rows in the domains shown, so the template that remains is the last one in
			// this view.
			if (getTemplates().getRowCount() == 1) {
				UIUtilities.addError(getBundleString("error.deleteLastTemplate"));
				return null;
			}
			
			WebUserAPI.deleteTemplate(AdminClientUIUtilities
					.getAdminUserSession(), selectedTemplate);

			String msgTemplateDeleted = getBundle().getString(
				"info.templateDeleted");

			msgTemplateDeleted = MessageFormat.format(msgTemplateDeleted,
					selectedTemplate.getName());

			Message msg = new Message(Message.Severity.INFO, msgTemplateDeleted);

			UIUtilities.addMessage(msg);

			String msgLogTemplateDeleted = getBundle().getString(
				"log.info.templateDeleted");

			msgLogTemplateDeleted = MessageFormat.format(msgLogTemplateDeleted,
					AdminClientUIUtilities.getCurrentUser(),
					selectedTemplate.getName());

			LOGGER.info(msgLogTemplateDeleted);

			// Dropping the model makes getTemplates() reload, so the deleted row disappears on the
			// next render.
			templates = null; // need to reload webuser templates first time
								// someone accesses it again
			resetSelections();
			return null;
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}
	}

	/**
	 * rowClick event handler to get the selected row object
	 * 
	 * @param event
	 */
	public void rowClicked(ActionEvent event)
	{
		// Remembers the clicked row; every action handler reads selectedTemplate and clears it
		// once done.
		selectedTemplate = (WebUserTemplateVO) TableUtilities
				.getSelectedRowObject(event);
	}

	/**
	 * @return the templates
	 */
	public WebUserTemplateDataModel getTemplates()
	{
		if (templates == null)
			loadWebUserTemplates();
		return templates;
	}

	/**
	 * @param templates the templates to set
	 */
	public void setTemplates(WebUserTemplateDataModel templates)
	{
		this.templates = templates;
	}

	/**
	 * @return the selectedTemplate
	 */
	public WebUserTemplateVO getSelectedTemplate()
	{
		return selectedTemplate;
	}
	
	/**
	 * @param selectedTemplate the selectedTemplate to set
	 */
	public void setSelectedTemplate(WebUserTemplateVO selectedTemplate)
	{
		this.selectedTemplate = selectedTemplate;
	}

	/**
	 * action handler to show template change history.
	 * 
	 * @return the navigation rule of the change history page
	 */
	public String showChanges()
	{
		WebUserTemplateChangeHistoryForm changeForm = new WebUserTemplateChangeHistoryForm(selectedTemplate);

		UIUtilities.getRequest().setAttribute("webUserTemplateChangeHistoryForm", changeForm);
		resetSelections();

		return changeForm.getNavigationRule();
	}

	/**
	 * Called after each action so a stale selection is not carried into the next request.
	 */
	private void resetSelections()
	{
		selectedTemplate = null;
	}

	@Override
	protected String switchDomains()
	{
		String domainSwitchNr = null;

		WebUserTemplateVO webUserTemplateVO = new WebUserTemplateVO();
		
		try
		{
			// get complete template details
			webUserTemplateVO = WebUserAPI.getTemplateDetails(selectedTemplate, false, true);
			
			/* get instance to target domain */ 
			DomainVO domainVO = DomainAPI.getDomain(selectedDomain);
			
			/* check whether domain supports file based keys */
			if (!domainVO.isFileBasedKeysAllowed() && webUserTemplateVO.isFileBasedKeysConfigured()) {
				
				String error = getBundleString("error.fileBasedKeysNotAllowed");
				error = MessageFormat.format(error, domainVO.getName());
				
				UIUtilities.addError(error);
				return null;
			}

			webUserTemplateVO.setDomain(domainVO);

			EditWebUserTemplateForm editWebUserTemplateForm = 
				new EditWebUserTemplateForm(webUserTemplateVO);
			
			// Marks the form as changed so the new domain counts as a pending edit.
			editWebUserTemplateForm.changesMade();
			
			/* set warning about removing groups and resources */
			UIUtilities.addWarn(getBundleString("warn.groupsRemoved"));
			
			UIUtilities.getRequest().setAttribute("editWebUserTemplateForm", editWebUserTemplateForm);
			resetSelections();

			domainSwitchNr = "editWebUserTemplate";
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		return domainSwitchNr;
	}
	
	/**
	 * When one domain is allowed
	 */
	public boolean isAddTemplateSingleDomainAllowed()
	{
		// Single and multi domain variants decide which add control shows: one domain means a
		// direct add, several need a domain choice.
		return isAddAllowed() && getDomainsForAdd().size() == 1;
	}
	
	/**
	 * When more than one domain is allowed
	 */
	public boolean isAddTemplateMultiDomainAllowed()
	{
		return isAddAllowed() && getDomainsForAdd().size() > 1;
	}

	public boolean isEditTemplateAllowed(WebUserTemplateVO webUserTemplateVO)
	{
		boolean allowed = false;

		if (webUserTemplateVO != null)
		{
			allowed = AdminClientUIUtilities.doesUserHaveWebUserTemplateAction(
				IAMAction.WEBUSERTEMPLATES_EDIT, webUserTemplateVO);
		}

		return allowed;
	}

	public boolean isViewTemplateAllowed(WebUserTemplateVO webUserTemplateVO)
	{
		boolean allowed = false;

		if (webUserTemplateVO != null)
		{
			allowed = AdminClientUIUtilities.doesUserHaveWebUserTemplateAction(
				IAMAction.WEBUSERTEMPLATES_VIEW, webUserTemplateVO);
		}

		return allowed;
	}

	public boolean isChangeHistoryAllowed(WebUserTemplateVO webUserTemplateVO)
	{
		boolean allowed = false;

		if (webUserTemplateVO != null)
		{
			allowed = isViewTemplateAllowed(webUserTemplateVO);
		}

		return allowed;
	}

	public boolean isCopyTemplateSingleDomainAllowed(WebUserTemplateVO webUserTemplateVO)
	{
		boolean allowed = false;

		if (webUserTemplateVO != null)
		{
			allowed = isViewTemplateAllowed(webUserTemplateVO) && getDomainsForAdd().size() == 1;
		}

		return allowed;
	}
	
	public boolean isCopyTemplateMultiDomainAllowed(WebUserTemplateVO webUserTemplateVO)
	{
		boolean allowed = false;

		if (webUserTemplateVO != null)
		{
			allowed = isViewTemplateAllowed(webUserTemplateVO) && getDomainsForAdd().size() > 1;
		}

		return allowed;
	}

	public boolean isDeleteTemplateAllowed(WebUserTemplateVO webUserTemplateVO)
	{
		boolean allowed = false;

		if (webUserTemplateVO != null)
		{
			allowed = AdminClientUIUtilities.doesUserHaveWebUserTemplateAction(
				IAMAction.WEBUSERTEMPLATES_DELETE, webUserTemplateVO);
		}

		return allowed;
	}

	public boolean isSwitchDomainAllowed(WebUserTemplateVO webUserTemplateVO)
	{
		boolean allowed = false;

		if (webUserTemplateVO != null)
		{
			// Switching needs edit rights and at least one other domain to move to.
			allowed = AdminClientUIUtilities.doesUserHaveWebUserTemplateAction(
				IAMAction.WEBUSERTEMPLATES_EDIT, webUserTemplateVO)
				&& getDomainsForSwitch(webUserTemplateVO.getDomain())
						.size() > 0;
		}

		return allowed;
	}

	public boolean isAddWebUserAllowed(WebUserTemplateVO webUserTemplateVO)
	{
		boolean allowed = false;

		if (webUserTemplateVO != null)
		{
			allowed = AdminClientUIUtilities.doesUserHaveActionInDomain(
				IAMAction.WEBUSERS_CREATE, webUserTemplateVO.getDomain());
		}

		return allowed;
	}

	/**
	 * The row's action menu shows when any one of its actions is allowed.
	 */
	public boolean isMoreActionsRendered(WebUserTemplateVO webUserTemplateVO)
	{
		boolean allowed = false;

		if (webUserTemplateVO != null)
		{
			allowed = isViewTemplateAllowed(webUserTemplateVO)
					|| isChangeHistoryAllowed(webUserTemplateVO)
					|| isEditTemplateAllowed(webUserTemplateVO)
					|| isCopyTemplateSingleDomainAllowed(webUserTemplateVO)
					|| isCopyTemplateMultiDomainAllowed(webUserTemplateVO)
					|| isDeleteTemplateAllowed(webUserTemplateVO)
					|| isSwitchDomainAllowed(webUserTemplateVO)
					|| isAddWebUserAllowed(webUserTemplateVO);
		}

		return allowed;
	}

	@Override
	protected DomainVO getSelectedObjectDomain()
	{
		DomainVO rtr = null;
		
		if (selectedTemplate != null) {
			rtr = selectedTemplate.getDomain();
		}
		
		return rtr;
	}
	
	@Override
	protected String performAddAction() {
		return addWebUserTemplate();
	}
	
	@Override
	protected String performCopyAction() {
		return copyWebUserTemplate();
	}

	private static String getBundleString(String key)
	{
		return getBundle().getString(key);
	}
	
	/**
	 * Looked up on each call so messages follow the admin's current language.
	 */
	private static ResourceBundle getBundle()
	{
		ResourceBundle bundle = ResourceBundle.getBundle(
		    "com.evtenia.ga.ui.admin.webusers.templates.WebUserTemplateMessages",
		    AdminClientUIUtilities.getCurrentLanguage());

		return bundle;
	}

	@Override
	protected IAMAction getAddAction() {
		return IAMAction.WEBUSERTEMPLATES_CREATE;
	}
}
