package com.evtenia.ga.ui.admin.resources;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Backing bean for the read only page showing one resource's name, type, domain and creation and
 * change details.
 */
public class ViewResourceInfoForm implements Serializable {

	private static final long serialVersionUID = 2386632505106910580L;

	private ResourceVO resourceVO = null;
	
	/**
	 * Constructor
	 * 
	 * @param resourceVO The resourceVO bean that represents the selected resource.
	 */
	public ViewResourceInfoForm(ResourceVO resourceVO) {
		this.resourceVO = resourceVO;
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
		// The title uses the type label from the shared types bundle and falls back to a default
		// title when the type has no entry.
		try {
			ResourceBundle resourceTypesBundle = getResourceTypesBundle();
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
			// Same lookup as the title, so a missing type label gives the default heading.
			ResourceBundle resourceTypesBundle = getResourceTypesBundle();
			label = resourceTypesBundle.getString("label.resource" +
					"." + resourceType);
			
		} catch (MissingResourceException e) {
			return getBundle().getString("defaultPageHeading");
		}
		return MessageFormat.format(getBundle().getString("pageHeading"), label);
	}
	
	/**
	 * @return Returns the resourceVO.
	 */
	public ResourceVO getResourceVO() {
		return resourceVO;
	}

	/**
	 * @param resourceVO The resourceVO to set.
	 */
	public void setResourceVO(ResourceVO resourceVO) {
		this.resourceVO = resourceVO;
	}
	
	/**
	 * @return CreatedBy
	 */
	public String getCreatedBy() {
		return resourceVO.getCreatedBy();
	}
	
	/**
	 * @return CreatedOn
	 */
	public String getCreatedOn() {
		// Formatted with the system timestamp format from the current settings.
		return DPASettings.getCurrentSettings().getTimestampFormat()
		    .format(resourceVO.getCreatedOn());
	}
	
	/**
	 * @return Description
	 */
	public String getDescription() {
		return resourceVO.getDescription();
	}
	
	/**
	 * @return Domain
	 */
	public String getDomain() {
		// Requires the resource to have a domain; a null domain throws here.
		return resourceVO.getDomain().getName();
	}

	/**
	 * @return Id
	 */
	public int getId() {
		return resourceVO.getId();
	}

	/**
	 * @return ModifiedBy
	 */
	public String getModifiedBy() {
		return resourceVO.getModifiedBy();
	}

	/**
	 * @return ModifiedOn
	 */
	public String getModifiedOn() {
		// Uses the same format as getCreatedOn so both times show alike.
		return DPASettings.getCurrentSettings().getTimestampFormat()
		    .format(resourceVO.getModifiedOn());
	}

	/**
	 * @return Name
	 */
	public String getName() {
		return resourceVO.getName();
	}
	
	/**
	 * @return The resource type.
	 */
	public String getType() {
		return resourceVO.getType();
	}
	
	/**
	 * Returns the resource bundle containing the labels for this bean.
	 * 
	 * @return The resource bundle containing the labels for this bean.
	 */
	private ResourceBundle getBundle() {
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.resources.ViewResourceInfo", 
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
