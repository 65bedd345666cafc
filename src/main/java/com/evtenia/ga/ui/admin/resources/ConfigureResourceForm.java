/*
 * Backs the page that adds or edits one resource. The constructor binds the ResourceVO's resource
 * object to the VO's domain and the current principal, runs the resource's creation hook in add
 * mode, and then loads the tab panels, warnings and bean descriptor that drive the page. The
 * rendering checks look up properties in those tab panels and evaluate tab and property conditions
 * against the current property values. Testing and saving both validate first, and saving also
 * checks create, manage or edit permissions before it inserts or updates. A VO id of 0 means add
 * mode, and callerId sets both the column layout and where save-and-exit returns.
 */
package com.evtenia.ga.ui.admin.resources;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.beans.BeanDescriptor;
import com.evtenia.dpa.beans.Condition;
import com.evtenia.dpa.beans.WarningDescriptor;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.ResourceProperty;
import com.evtenia.dpa.j2ee.ResourceTab;
import com.evtenia.dpa.j2ee.ResourceTabPanel;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.core.resource.ResourceBeanInfoResponse;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.resources.CloudConnectorResource;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.projects.resources.ResourceTester;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.projects.context.DomainContext;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Through SaveHandler it exposes the unsaved-changes flag, a navigation target and saveRedirect,
 * alongside the page's own save-and-exit outcome.
 */
public class ConfigureResourceForm implements Serializable, SaveHandler {

	private static final long serialVersionUID = -4186693943221500186L;
	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureResourceForm.class);
	private ResourceVO resourceVO = null;
	private Resource resource = null;
	/**
	 * Filled by loadBeanInfo and read by validation, findProperty, the condition checks and
	 * getFirstPropertyId; it stays null if loading failed before it was assigned.
	 */
	private List<ResourceTabPanel> tabPanels = null;
	/**
	 * In agent mode only warnings marked visible from the agent are kept; otherwise every warning
	 * is kept.
	 */
	private List<WarningDescriptor> warnings = null;
	private BeanDescriptor beanDescriptor = null;
	/**
	 * Outcome name of the page that opened this form. saveExit returns to it, and three particular
	 * values switch the layout away from the two-column list-resources form.
	 */
	private String callerId = "listResources";
	private ResourceTester resourceTester = null;
	private int tabIndex = 0;
	/**
	 * Set by changesMade() and cleared only after a successful insert or update.
	 */
	private boolean changesMade = false;
	/**
	 * When non-empty, saveExit navigates here instead of to callerId.
	 */
	private String navigateTo = null;

	public ConfigureResourceForm() {
	}

	/**
	 * @param resourceVO
	 * @param addMode
	 * @throws com.evtenia.dpa.dao.DAOException
	 */
	public ConfigureResourceForm(ResourceVO resourceVO, boolean addMode) throws DAOException {
		this.resourceVO = resourceVO;
		this.resource = resourceVO.getResourceObject();
		// The domain context and principal are set on the resource before onCreate and
		// loadBeanInfo run against it.
		DomainContext domainCtx = DomainAPI.createContext(resourceVO.getDomain());
		resource.setDomainContext(domainCtx);
		resource.setUserPrincipal(AdminClientUIUtilities.getCurrentPrincipal());
		if (addMode) {
			// The creation hook runs only in add mode and is told whether the console is in agent
			// mode.
			resource.onCreate(AdminClientUIUtilities.isAgentMode());
		}
		// loadBeanInfo reports failures as page errors instead of throwing, so construction can
		// finish with tabPanels still null.
		loadBeanInfo();
	}

	/**
	 * Return the Page Title
	 * 
	 * @return String
	 */
	public String getPageTitle() {
		// If the ResourceTypes bundle has no label for this type, the generic pageTitle is
		// returned. Otherwise the label is substituted as {0} into titleAddResource when the id is
		// 0, or into titleEditResource when it is not.
		String resourceType = resourceVO.getType();
		String resourceLabel = null;
		try {
			resourceLabel = getResourceTypesBundle().getString("label.resource." + resourceType);
		} catch (MissingResourceException e) {
			return getBundle().getString("pageTitle");
		}
		String message = null;
		if (resourceVO.getId() == 0) {
			message = getBundle().getString("titleAddResource");
		} else {
			message = getBundle().getString("titleEditResource");
		}
		String title = MessageFormat.format(message, resourceLabel);
		return title;
	}

	/**
	 * Return the Page Heading
	 * 
	 * @return String
	 */
	public String getPageHeading() {
		// Uses the same lookup and fallback as getPageTitle, but with the heading keys.
		String resourceType = resourceVO.getType();
		String resourceLabel = null;
		try {
			resourceLabel = getResourceTypesBundle().getString("label.resource." + resourceType);
		} catch (MissingResourceException e) {
			return getBundle().getString("pageHeading");
		}
		String message = null;
		if (resourceVO.getId() == 0) {
			message = getBundle().getString("headingAddResource");
		} else {
			message = getBundle().getString("headingEditResource");
		}
		String title = MessageFormat.format(message, resourceLabel);
		return title;
	}

	/**
	 * @return String
	 */
	public String getHelpTopicId() {
		if (beanDescriptor == null) {
			return null;
		}
		return beanDescriptor.getHelpTopicId();
	}

	/**
	 * @return int
	 */
	public int getColumns() {
		// One column when the form is opened from a project, monitor or trigger page. Any other
		// caller gets two columns, and the first column carries the resourceList class.
		if (!isAddFromListResources()) {
			return 1;
		}
		return 2;
	}

	/**
	 * @return String
	 */
	public String getColumnClasses() {
		if (!isAddFromListResources()) {
			return "tdTop";
		}
		return "resourceList, tdTop";
	}

	/**
	 * @return boolean
	 */
	public boolean isAddMode() {
		// A VO id of 0 means the resource has not been stored yet; isEditMode is its exact
		// opposite.
		return resourceVO.getId() == 0;
	}

	/**
	 * @return boolean
	 */
	public boolean isEditMode() {
		return resourceVO.getId() != 0;
	}

	/**
	 * @return boolean
	 */
	public boolean isRecoveryAllowed() {
		return SettingsAPI.getAdminSecuritySettings().isViewResourcePasswords();
	}

	/**
	 * @return BeanDescriptor
	 */
	public BeanDescriptor getBeanDescriptor() {
		return beanDescriptor;
	}

	/**
	 * @return List
	 */
	public List<ResourceTabPanel> getTabPanels() {
		return tabPanels;
	}

	/**
	 * Gets the first property id
	 * 
	 * @return firstPropertyId
	 */
	public String getFirstPropertyId() {
		// Requires loadBeanInfo to have produced at least one panel whose tab list is not empty;
		// getSecondPropertyId has the same requirement.
		ResourceTabPanel panel = tabPanels.get(0);
		ResourceTab tab = panel.getTabs().get(0);
		return tab.getFirstPropertyId();
	}

	/**
	 * Gets the second property id
	 * 
	 * @return secondPropertyId
	 */
	public String getSecondPropertyId() {
		ResourceTabPanel panel = tabPanels.get(0);
		ResourceTab tab = panel.getTabs().get(0);
		return tab.getSecondPropertyId();
	}

	/**
	 * @return String
	 */
	public String getCallerId() {
		return callerId;
	}

	/**
	 * @param string
	 */
	public void setCallerId(String string) {
		callerId = string;
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean isAddFromListResources() {
		// callerId must not be null. The three embedding caller ids match case-insensitively, and
		// any other value, including the default listResources, counts as coming from the resource
		// list.
		if (callerId.equalsIgnoreCase("configureProject") || callerId.equalsIgnoreCase("configureMonitor") || callerId.equalsIgnoreCase("editTrigger")) {
			return false;
		}
		return true;
	}

	/**
	 * @return ResourceTester
	 */
	public ResourceTester getResourceTester() {
		if (resourceTester == null) {
			// Created lazily on first use with the agent console session, so a form that is never
			// tested never builds one.
			resourceTester = new ResourceTester(true, AdminClientUIUtilities.getAgentConsole(), false);
		}
		return resourceTester;
	}

	/**
	 * @param resourceTester
	 */
	public void setResourceTester(ResourceTester resourceTester) {
		this.resourceTester = resourceTester;
	}

	/**
	 * load bean info - resource descriptor
	 */
	private void loadBeanInfo() {
		try {
			// Tab panels, warnings and bean descriptor all come from one response, loaded for the
			// current UI language.
			ResourceBeanInfoResponse resourceBeanInfoResponse = ResourceAPI.loadBeanInfo(resource, AdminClientUIUtilities.getCurrentLanguage());
			boolean agentMode = AdminClientUIUtilities.isAgentMode();
			tabPanels = resourceBeanInfoResponse.getTabPanels();
			List<WarningDescriptor> unfilteredWarnings = resourceBeanInfoResponse.getWarnings();
			// A warning passes if it is visible from the agent or the console is not in agent
			// mode.
			warnings = unfilteredWarnings.stream().filter(w -> w.isVisibleFromAgent() || !agentMode).collect(Collectors.toList());
			beanDescriptor = resourceBeanInfoResponse.getBeanDescriptor();
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t != null) {
				UIUtilities.addError(t);
			} else {
				UIUtilities.addError(e);
			}
			LOGGER.error(e.getMessage(), e);
		} catch (Throwable e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * @param tabPanel
	 * @return the tabs visible in the current mode
	 */
	public List<ResourceTab> getTabs(ResourceTabPanel tabPanel) {
		// Keeps the panel's tab order and drops the tabs that are hidden in the current agent or
		// non-agent mode.
		List<ResourceTab> tabs = new ArrayList<>(tabPanel.getTabCount());
		for (ResourceTab tab : tabPanel.getTabs()) {
			if (tab.isVisible(AdminClientUIUtilities.isAgentMode())) {
				tabs.add(tab);
			}
		}
		return tabs;
	}

	/**
	 * Tests the resource
	 */
	public void test() {
		// validate returns true on error, so the test runs only when validation found no error.
		// Its messages are already on the page.
		if (validate()) {
			return;
		}
		getResourceTester().test(resource, resourceVO.getId());
	}

	/**
	 * validate resource properties
	 * 
	 * @return true if validation found an error
	 */
	public boolean validate() {
		boolean error = false;
		try {
			// A ValidationException may carry only warnings. In that case its messages are still
			// shown, but error stays false and callers carry on.
			ResourceAPI.validateProperties(resource, tabPanels, isEditMode());
		} catch (ValidationException e) {
			UIUtilities.addMessages(e.getMessages());
			error = e.containsError();
		}
		return error;
	}

	private boolean saveResource() {
		// Adding needs RESOURCES_CREATE in the resource's domain. Editing needs RESOURCES_MANAGE
		// in that domain and also RESOURCES_EDIT on this resource. Lacking any required action
		// stops the save before validation runs.
		if ((isAddMode() && !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_CREATE, getResourceDomain()))
				|| (isEditMode() && (!AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_MANAGE, getResourceDomain())
						|| !AdminClientUIUtilities.doesUserHaveResourceAction(IAMAction.RESOURCES_EDIT, resourceVO)))) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return false;
		}
		// Validation errors abort the save; warnings alone let it continue.
		if (validate()) {
			return false;
		}
		try {
			// The branch uses the same id-of-0 test as isAddMode, and each success message is
			// formatted with the resource name.
			if (resourceVO.getId() == 0) {
				insertResource();
				UIUtilities.addInfo(MessageFormat.format(getBundle().getString("info.resourceAdded"), resource.getResourceName()));
			} else {
				updateResource();
				UIUtilities.addInfo(MessageFormat.format(getBundle().getString("info.resourceUpdated"), resource.getResourceName()));
			}
			// The unsaved-changes flag is cleared only once the store succeeded.
			changesMade = false;
			return true;
		} catch (IllegalArgumentException e) {
			UIUtilities.addError(e);
			e.printStackTrace();
		} catch (DataIntegrityException ex) {
			UIUtilities.addError(MessageFormat.format(getBundle().getString("error.dataIntegrityException"), resource.getResourceName()));
			ex.printStackTrace();
		} catch (DAOException e) {
			UIUtilities.addError(e);
			e.printStackTrace();
		} catch (BasicValidationException e) {
			UIUtilities.addError(e);
		}
		return false;
	}

	/**
	 * Save and exit
	 * 
	 * @return
	 */
	public String saveExit() {
		// On success a non-empty navigateTo takes priority. Otherwise messages are kept through
		// the flash scope only when returning to the resource list, and callerId is the outcome.
		if (saveResource()) {
			if (!StringUtilities.isEmpty(navigateTo))
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(isAddFromListResources());
			return callerId;
		}
		// After a failed save the form stays on the configure page so the errors are shown.
		return "configureResource";
	}

	@Override
	public String saveRedirect() {
		// The outcome is configureResource in both cases. The continueNav callback parameter tells
		// the client whether to move on; on success the messages go to the session, and on failure
		// only resourceForm is re-rendered.
		boolean continueNav = saveResource();
		if (continueNav) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update("resourceForm");
		}
		UIUtilities.addCallbackParam("continueNav", continueNav);
		return "configureResource";
	}

	/**
	 * @return tab index
	 */
	public int getTabIndex() {
		return tabIndex;
	}

	/**
	 * 
	 * @param tabIndex
	 */
	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	/**
	 * Linear search over every panel, tab and property for an exact, case-sensitive name match.
	 * Returns the first match, or null if nothing matches.
	 */
	private ResourceProperty findProperty(String name) {
		for (ResourceTabPanel tabPanel : tabPanels) {
			for (ResourceTab tab : tabPanel.getTabs()) {
				for (ResourceProperty property : tab.getProperties()) {
					if (name.equals(property.getName())) {
						return property;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Tab disabling occurs for the following conditions:
	 * 
	 * tab has a condition property tab condition action is disable and property
	 * value equals condition value OR tab condition action is enable and property
	 * value does not equal condition value
	 * 
	 * @param tab
	 * @return
	 */
	public boolean disableTab(ResourceTab tab) {
		boolean disable = false;
		Condition condition = tab.getTabDescriptor().getCondition();
		if (condition != null) {
			// A property that is not found, or has no value, matches no condition value.
			ResourceProperty property = findProperty(condition.getProperty());
			String value = property == null ? null : property.getValue();
			// Example: for a condition on property p with value X, action disable turns the tab
			// off only while p equals X, and action enable turns it off whenever p is missing,
			// unset or not X. Actions are compared ignoring case, and any other action leaves the
			// tab enabled.
			if (condition.getAction().equalsIgnoreCase("disable")) {
				disable = value != null && value.equals(condition.getValue());
			} else if (condition.getAction().equalsIgnoreCase("enable")) {
				disable = value == null || !value.equals(condition.getValue());
			}
		}
		return disable;
	}

	/**
	 * Determine if this property in use as a condition source
	 * 
	 * @return
	 */
	public boolean isConditionalSource(ResourceProperty prop) {
		// Returns true at the first tab condition or property condition that names this property;
		// names are compared exactly.
		String name = prop.getName();
		for (ResourceTabPanel tabPanel : tabPanels) {
			for (ResourceTab tab : tabPanel.getTabs()) {
				// Look for a tab condtion and if it uses this property reference
				Condition condition = tab.getTabDescriptor().getCondition();
				if (condition != null && condition.getProperty().equals(name)) {
					return true;
				}
				// Now look a tab properties for a condition and if it uses this property
				// reference
				for (ResourceProperty property : tab.getProperties()) {
					condition = property.getPropertyDescriptor().getCondition();
					if (condition != null && condition.getProperty().equals(name)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Determines if current property label column will be rendered
	 * 
	 * @param property
	 * @return
	 */
	public boolean isFieldLabelColumnRendered(ResourceProperty property) {
		// A null property renders. domainName is hidden in a single-domain environment, and after
		// that agent visibility, the conditionVariable field type and the property's own condition
		// decide, in that order.
		boolean render = true;
		if (property != null) {
			// Special case for domain name
			if (property.getName() != null && property.getName().equalsIgnoreCase("domainName") && !DomainAPI.isMultiDomainEnvironment()) {
				render = false;
				// Resource property visible from agent
			} else if (!property.isVisibleFromAgent(AdminClientUIUtilities.isAgentMode())) {
				render = false;
				// This is a conditionVariable - do not render
			} else if (property.getFieldType().equalsIgnoreCase("conditionVariable")) {
				render = false;
			} else {
				render = isRendered(property);
			}
		}
		return render;
	}

	/**
	 * Determines if component will be rendered
	 * 
	 * @param property
	 * @return
	 */
	public boolean isFieldComponentColumnRendered(ResourceProperty property) {
		// Hides in more cases than the label column: a fieldSet property, or one disabled in the
		// active FIPS or BC-FIPS mode, keeps its label column but loses its component.
		boolean render = true;
		if (property != null) {
			// Special case for domain name
			if (property.getName() != null && property.getName().equalsIgnoreCase("domainName") && !DomainAPI.isMultiDomainEnvironment()) {
				render = false;
				// This is a conditionVariable - do not render
			} else if (property.getFieldType().equalsIgnoreCase("conditionVariable")) {
				render = false;
				// This is a label - do not render
			} else if (property.getFieldType().equalsIgnoreCase("fieldSet")) {
				render = false;
				// Resource property visible from agent
			} else if (!property.isVisibleFromAgent(AdminClientUIUtilities.isAgentMode())) {
				render = false;
			} else if (property.isDisabledInFIPS() && SystemInfo.isFipsMode()) {
				render = false;
			} else if (property.isDisabledInBCFIPS() && SystemInfo.isBCFipsMode()) {
				render = false;
			} else {
				render = isRendered(property);
			}
		}
		return render;
	}

	/**
	 * @param property
	 * @return
	 */
	private boolean isRendered(ResourceProperty property) {
		boolean render = true;
		// The condition's source property must exist in the tab panels. A render condition shows
		// the property only while the source value equals the condition value ignoring case, so
		// value yes against source YES renders. A hide condition hides it while they are equal,
		// and other actions leave it shown.
		Condition condition = property.getPropertyDescriptor().getCondition();
		// Does property have a condition
		if (condition != null) {
			ResourceProperty condProperty = findProperty(condition.getProperty());
			// Special case for rendering
			if (condition.getAction().equalsIgnoreCase("render")) {
				if (!condition.getValue().equalsIgnoreCase(condProperty.getValue())) {
					render = false;
				}
				// Hiding only
			} else if (condition.getAction().equalsIgnoreCase("hide")) {
				if (condition.getValue().equalsIgnoreCase(condProperty.getValue())) {
					render = false;
				}
			}
		}
		return render;
	}

	/**
	 * Determines if the test button is rendered
	 */
	public boolean isTestButtonRendered() {
		return resource.isTestResourceAllowed();
	}

	/**
	 * Insert the resource
	 * 
	 * @throws DAOException, BasicValidationException
	 */
	private void insertResource() throws DAOException, BasicValidationException {
		// Name and description are copied from the resource object into the VO, and the current
		// user's name is recorded as creator before the insert.
		UserVO userVO = AdminClientUIUtilities.getCurrentUserVO();
		resourceVO.setName(resource.getResourceName());
		resourceVO.setDescription(resource.getResourceDescription());
		resourceVO.setCreatedBy(userVO.getName());
		resourceVO.setResourceObject(resource);
		// Cloud connector resources also copy their connector UUID into the VO's addon UUID.
		if (resource instanceof CloudConnectorResource) {
			CloudConnectorResource ccRes = (CloudConnectorResource) resource;
			resourceVO.setAddonUUID(ccRes.getConnectorUUID());
		}
		// In agent mode the new resource is tied to the current agent and agent group, but only
		// when an agent console session exists.
		if (AdminClientUIUtilities.isAgentMode()) {
			AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();
			if (agentConsole != null) {
				resourceVO.setAgentId(agentConsole.getAgentId());
				resourceVO.setAgentGroupId(agentConsole.getAgentGroupId());
			}
		}

		ResourceAPI.insert(AdminClientUIUtilities.getAdminUserSession(), resourceVO);
	}

	/**
	 * Update the resource
	 * 
	 * @throws DAOException
	 */
	private void updateResource() throws DAOException {
		// Only name, description, modifier and the resource object are refreshed before the
		// update.
		resourceVO.setName(resource.getResourceName());
		resourceVO.setDescription(resource.getResourceDescription());
		resourceVO.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
		resourceVO.setResourceObject(resource);
		ResourceAPI.update(AdminClientUIUtilities.getAdminUserSession(), resourceVO);
	}

	/**
	 * Prepare an X509 Certificate Browser
	 */
	public void prepareX509CertificateBrowser() {
		try {
			DialogUtils.showX509CertificateChooser();
		} catch (Exception e) {
			// The exception is caught and logged by message only; nothing is added to the page.
			LOGGER.error("Error preparing X509 Certificate Browser");
		}
	}

	/**
	 * Prepare an X509 Private Key Browser
	 */
	public void prepareX509PrivateKeyBrowser() {
		try {
			DialogUtils.showX509PrivateKeyChooser();
		} catch (Exception e) {
			LOGGER.error("Error preparing X509 Private Key Browser");
		}
	}

	/**
	 * Prepare JDBC Url Browser
	 */
	public void prepareJDBCUrlBrowser() {
		DialogUtils.showJDBCUrlDialog();
	}

	public boolean isJdbcWizardAllowed() {
		// Checked against this resource's domain rather than against the domains selected in the
		// session.
		return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.JDBCWIZARD_USE, getResourceDomain());
	}

	private ResourceBundle getBundle() {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.resources.ConfigureResource", AdminClientUIUtilities.getCurrentLanguage());
	}

	private ResourceBundle getResourceTypesBundle() {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.resources.ResourceTypes", AdminClientUIUtilities.getCurrentLanguage());
	}

	/**
	 * @return the number of selected domains
	 */
	public int getSelectedDomainSize() {
		// Counts the domains selected in the admin session, regardless of this resource's domain.
		return AdminClientUIUtilities.getSelectedDomains().size();
	}

	public DomainVO getResourceDomain() {
		return resourceVO.getDomain();
	}

	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		return null;
	}

	public List<WarningDescriptor> getWarnings() {
		// Holds the warnings filtered during loadBeanInfo, or null if loading failed before they
		// were assigned.
		return warnings;
	}
}
