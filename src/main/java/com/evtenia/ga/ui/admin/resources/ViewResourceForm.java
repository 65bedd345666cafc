package com.evtenia.ga.ui.admin.resources;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.beans.BeanDescriptor;
import com.evtenia.dpa.beans.BeanIntrospector;
import com.evtenia.dpa.beans.Condition;
import com.evtenia.dpa.beans.TabPanelDescriptor;
import com.evtenia.dpa.j2ee.ResourceProperty;
import com.evtenia.dpa.j2ee.ResourceTab;
import com.evtenia.dpa.j2ee.ResourceTabPanel;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean that shows one resource read only, builds its visible tab panels and, when admin
 * settings allow, reveals a stored password on request.
 */
public class ViewResourceForm implements Serializable {

	private static final long serialVersionUID = -4994769745966102307L;
	
	private final static Logger LOGGER = 
		LoggerFactory.getLogger(ViewResourceForm.class);

	private ResourceVO resourceVO = null;
	private Resource resource = null;
	private BeanDescriptor beanDescriptor = null;
	private List<ResourceTabPanel> tabPanels = null;
	private String requestedPassword = null;
	private boolean viewPasswords = false;

	private String encryptedAttributeName = null;

	
	/**
	 * Constructor.
	 * 
	 * @param resourceVO
	 *          The resourceVO bean that represents the selected resource.
	 */
	public ViewResourceForm(ResourceVO resourceVO) {
		this.resourceVO = resourceVO;
		// The domain name is copied onto the resource before loadBeanInfo so the domain property
		// shows a value.
		this.resource = this.resourceVO.getResourceObject();
		this.resource.setDomainName(this.resourceVO.getDomain().getName());
		loadBeanInfo();
		// The setting is read once here; later changes to it take effect only for a new form.
		this.viewPasswords = SettingsAPI.getAdminSecuritySettings()
				.isViewResourcePasswords();
	}
	
	
	/**
	 * @return The encrypted attribute name to be shown.
	 */
	public String getEncryptedAttributeName() {
		return this.encryptedAttributeName;
	}
	

	/**
	 * @param encryptedAttributeName The encrypted attribute name to be shown.
	 */
	public void setEncryptedAttributeName(String encryptedAttributeName) {
		this.encryptedAttributeName = encryptedAttributeName;
	}


	/**
	 * This method checks the resource type and returns the appropriate page
	 * title to be used in the h:head page title property.
	 * 
	 * @return The page title.
	 */
	public String getPageTitle() {
		String resourceType = resourceVO.getType();
		String label = null;
		try {
			ResourceBundle resourceTypesBundle = getResourceTypesBundle();
			// A type with no label in the types bundle falls back to the default title rather than
			// showing a raw key.
			label = resourceTypesBundle.getString("label.resource" +
					"." + resourceType);
			
		} catch (MissingResourceException e) {
			return getBundle().getString("defaultPageTitle");
		}
		return MessageFormat.format(getBundle().getString("pageTitle"), label);			
	}

	/**
	 * This method checks the resource type and returns the appropriate heading
	 * string to be used in the h:outputText page heading property.
	 * 
	 * @return The top heading text for this resource.
	 */
	public String getPageHeading() {
		String resourceType = resourceVO.getType();
		String label = null;
		try {
			ResourceBundle resourceTypesBundle = getResourceTypesBundle();
			label = resourceTypesBundle.getString("label.resource" +
					"." + resourceType);
			
		} catch (MissingResourceException e) {
			return getBundle().getString("defaultPageHeading");
		}
		return MessageFormat.format(getBundle().getString("pageHeading"), label);
	}

	/**
	 * Returns the bean descriptor for the edited resource.
	 * 
	 * @return The bean descriptor for the edited resource.
	 */
	public BeanDescriptor getBeanDescriptor() {
		return beanDescriptor;
	}

	/**
	 * Returns the list of tab panels to show for this resource.
	 * 
	 * @return The list of tab panels to show for this resource.
	 */
	public List<ResourceTabPanel> getTabPanels() {
		return tabPanels;
	}

	/**
	 * Returns the number of panels available for this resource.
	 * 
	 * @return The number of panels available for this resource.
	 */
	public int getTabPanelCount() {
		// Throws if loadBeanInfo failed before tabPanels was assigned, since tabPanels is then
		// null.
		return tabPanels.size();
	}
	
	/**
	 * Looks up the password of the property named by the encrypted attribute
	 * name and stores it, decrypted if needed, as the requested password.
	 */
	public void showPassword() {
		// The setting is checked again here, not only in the page, so a direct request cannot read
		// a password while viewing is off.
		if (!viewPasswords) {
			requestedPassword = null;
			UIUtilities.addError("Viewing resource passwords is not enabled");
			return;
		}
		if (encryptedAttributeName == null) {
			UIUtilities.addError("Invalid request was received");
			return;
		}
		Iterator i = tabPanels.iterator();
		while (i.hasNext()) {
			ResourceTabPanel tabPanel = (ResourceTabPanel) i.next();
			Iterator j = tabPanel.getTabs().iterator();
			while (j.hasNext()) {
				ResourceTab resourceTab = (ResourceTab) j.next();
				Iterator k = resourceTab.getProperties().iterator();
				while (k.hasNext()) {
					ResourceProperty resourceProperty = 
						(ResourceProperty) k.next();
					// The first property with that name in any panel or tab wins; later ones with
					// the same name are never checked.
					if (encryptedAttributeName.equals(resourceProperty.getName())) {
						ManagePasswordModel managePasswordModel = 
							resourceProperty.getModel();
						requestedPassword = managePasswordModel.getPassword();
						// Only values flagged as encrypted are decrypted; others are returned as
						// stored.
						if (managePasswordModel.isEncryptedFlag()) {
							try {
								requestedPassword = 
									EncryptionTool.decryptPassword(managePasswordModel
										.getPassword());
							} catch (CryptoException e) {
								UIUtilities.addError("Unable to decrypt password");
								// On decrypt failure the password is cleared so no encrypted text
								// reaches the page.
								requestedPassword = null;
							}
						}
						return;
					}
				}
			}
		}
		
		// Reached only when no property matched; requestedPassword keeps whatever it held before.
		UIUtilities.addError("Requested attribute '" + encryptedAttributeName 
				+ "' was not found in this resource");
	}
	
	/**
	 * Returns the password requested by the user, if any. Otherwise, it
	 * returns null.
	 * 
	 * @return The password requested by the user, if any. Otherwise, it
	 * returns null.
	 */
	public String getRequestedPassword() {
		return requestedPassword;
	}

	/**
	 * @return Returns true if this user is allowed to view the passwords.
	 */
	public boolean isViewPasswords() {
		return viewPasswords;
	}

	/**
	 * Loads the bean information for this resource.
	 */
	private void loadBeanInfo() {
		try {
			beanDescriptor = BeanIntrospector.getBeanDescriptor(resource.getClass(),
					Resource.class, AdminClientUIUtilities.getCurrentLanguage());
			List tabPanelsList = beanDescriptor.getTabPanels();
			tabPanels = new ArrayList<ResourceTabPanel>();
			Iterator i = tabPanelsList.iterator();
			while (i.hasNext()) {
				TabPanelDescriptor tabPanelDescriptor = (TabPanelDescriptor) i.next();
				// Hidden panels are skipped here, so they are absent from tabPanels and from every
				// property lookup.
				if (!tabPanelDescriptor.isVisible())
					continue;
				ResourceTabPanel resourceTabPanel = new ResourceTabPanel();
				resourceTabPanel.setTabPanelDescriptor(tabPanelDescriptor);
				resourceTabPanel.loadTabs(resource, AdminClientUIUtilities
						.getCurrentLanguage());
				tabPanels.add(resourceTabPanel);
			}
		} catch (IntrospectionException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			// For reflection failures the underlying cause is shown, since its message is the
			// useful one.
			Throwable targetException = e.getCause();
			if (targetException != null)
				UIUtilities.addError(targetException);
			else
				UIUtilities.addError(e);
		} catch (NoDataFoundException e) {
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns the resource property with the given name.
	 * 
	 * @param propertyName
	 *          The property to lookup.
	 * @return The resource property with the given name. Returns null if not
	 *         found.
	 */
	private ResourceProperty findProperty(String propertyName) {
		Iterator i = tabPanels.iterator();
		while (i.hasNext()) {
			ResourceTabPanel tabPanel = (ResourceTabPanel) i.next();
			Iterator j = tabPanel.getTabs().iterator();
			while (j.hasNext()) {
				ResourceTab resourceTab = (ResourceTab) j.next();
				Iterator k = resourceTab.getProperties().iterator();
				while (k.hasNext()) {
					ResourceProperty resourceProperty = 
						(ResourceProperty) k.next();
					// Returns null when nothing matches; callers that read its value must be given
					// an existing property name.
					if (propertyName.equals(resourceProperty.getName()))
						return resourceProperty;
				}
			}
		}
		return null;
	}

	/**
	 * Checks if this row (or viewNonEditableField) needs to be rendered.
	 * 
	 * @param resourceProperty
	 *          The resource property to be checked for rendering.
	 * @return Returns true if the row is rendered.
	 */
	public boolean isRowRendered(ResourceProperty resourceProperty) {
		boolean rendered = true;
		// A null property counts as rendered, so the row stays visible by default.
		if (resourceProperty == null)
			return true;
		
		// Check if this is the domain and the multi domain was disabled.
		// In this case never show the field.
		if ("domainName".equalsIgnoreCase(resourceProperty.getName()) &&
				!DomainAPI.isMultiDomainEnvironment())
			rendered = false;
		
		String fieldType = resourceProperty.getFieldType();
		// These field types are never shown as rows on this read only view.
		if (fieldType.equals("conditionVariable")) {
			rendered = false;
		} else if (fieldType.equals("outputText")) {
			rendered = false;
		}
		// A condition can also hide a row that the checks above would render, but never brings
		// back one they turned off.
		Condition condition = resourceProperty.getPropertyDescriptor()
				.getCondition();
		if (condition != null) {
			// "render" shows the row only when the other property equals the value, ignoring case;
			// "hide" is the reverse.
			if (condition.getAction().equalsIgnoreCase("render")) {
				ResourceProperty conditionProperty = 
					findProperty(condition.getProperty());
				if (!condition.getValue().equalsIgnoreCase(
						conditionProperty == null ? null : conditionProperty.getValue())) {
					rendered = false;
				}
			} else
			if (condition.getAction().equalsIgnoreCase("hide")) {
				ResourceProperty conditionProperty = 
					findProperty(condition.getProperty());
				if (condition.getValue().equalsIgnoreCase(
						conditionProperty == null ? null : conditionProperty.getValue())) {
					rendered = false;
				}
			}
		}
		return rendered;
	}
	
	/**
	 * @param resourceTab The tab to be checked.
	 * @return Returns true if this tab is disabled.
	 */
	public boolean disableTab(ResourceTab resourceTab) {
		boolean disabled = false;
		Condition condition = resourceTab.getTabDescriptor().getCondition();
		if (condition != null) {
			ResourceProperty conditionProperty = 
				findProperty(condition.getProperty());
			String conditionValue = conditionProperty == null ? null : conditionProperty.getValue();
			if (condition.getAction().equalsIgnoreCase("disable")) {
				// Unlike row conditions, tab conditions compare with case.
				disabled = conditionValue != null && conditionValue.equals(condition.getValue());
			} else
				if (condition.getAction().equalsIgnoreCase("enable")) {
					disabled = conditionValue == null || !conditionValue.equals(
						condition.getValue());
				}
		}
		return disabled;
	}
	
	/**
	 * Returns the resource bundle containing the labels for this bean.
	 * 
	 * @return The resource bundle containing the labels for this bean.
	 */
	private ResourceBundle getBundle() {
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.resources.ViewResource", 
		        AdminClientUIUtilities.getCurrentLanguage());
		return bundle;
	}
	
	/**
	 * Returns the resource bundle containing all the available GA resources.
	 * 
	 * @return The resource bundle containing all the available GA resources.
	 */
	private ResourceBundle getResourceTypesBundle() {
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.resources.ResourceTypes", 
		        AdminClientUIUtilities.getCurrentLanguage());
		return bundle;
	}	
}
