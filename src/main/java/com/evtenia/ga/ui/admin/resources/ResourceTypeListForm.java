package com.evtenia.ga.ui.admin.resources;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.ResourcePreferences;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceTypeVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

/**
 *
 * This class has been created to support the resource list JSF page
 * only. It represents the backing bean for the page.
 * 
 */
public class ResourceTypeListForm implements Serializable {

	private static final long  serialVersionUID = -2639352236142548938L;

	/**
	 * The list of resource types.
	 */
	private List<ResourceTypeVO> resourceTypes = null;
	/**
	 * The selected resource type.
	 */
	private String selectedResourceType = null;

	/**
	 * The resource preferences.
	 */
	private ResourcePreferences preferences = null;

	/**
	 * Constructor
	 */
	public ResourceTypeListForm() {
		// The preferences object is kept so that a later type change is written back to the same
		// user's resource preferences.
		preferences = AdminClientUIUtilities.getUserPreferences()
		    .getResourcePreferences();
		// A saved type is only a starting selection; loadResourceTypes clears it when it no longer
		// matches any listed type.
		String resourceTypeElement = preferences.getResourceTypeElement();
		if (resourceTypeElement != null)
			selectedResourceType = resourceTypeElement;
	}

	/**
	 * Returns all the resource types that this user may use.
	 * 
	 * @return All the resource types that this user may use.
	 */
	public synchronized List<ResourceTypeVO> getResourceTypes() {
		// Loaded lazily on first access and then cached for the life of the bean; a failed load
		// leaves it null, so the next call retries.
		if (resourceTypes == null)
			loadResourceTypes();
		return resourceTypes;
	}

	/**
	 * @return Returns the selected resource type.
	 */
	public String getSelectedResourceType() {
		return selectedResourceType;
	}

	/**
	 * Sets the selected resource type.
	 * 
	 * @param selectedResourceType
	 *          The selected resource type.
	 */
	public void setSelectedResourceType(String selectedResourceType) {
		this.selectedResourceType = selectedResourceType;
	}

	/**
	 * Called when the user selects a new resource type.
	 * 
	 * @return The next page to display.
	 */
	public String resourceTypeChanged() {
		FacesContext context = FacesContext.getCurrentInstance();
		Map parameterMap = context.getExternalContext().getRequestParameterMap();
		String resourceType = (String) parameterMap.get("resourceType");
		selectedResourceType = resourceType;
		// The choice is stored in the preferences so the constructor restores it the next time
		// this bean is created.
		preferences.setResourceTypeElement(resourceType);
		ResourceListForm resourceListForm = (ResourceListForm) UIUtilities
		    .getRequest().getAttribute("resourceListForm");
		// The list form is updated only when it is already in the request; otherwise it reads the
		// selection itself when created.
		if (resourceListForm != null) {
			resourceListForm.setSelectedResourceType(resourceType);
			resourceListForm.refreshResources();
		}
		return "listResources";
	}

	/**
	 * This method calls the API for loading all the available resource types for
	 * this particular user and user interface.
	 */
	private void loadResourceTypes() {
		try {
			// Get all the available types
			resourceTypes = ResourceAPI.getResourceTypes(AdminClientUIUtilities
			    .isAgentMode());
			// Localize the resource types
			boolean found = false;
			ResourceTypeVO pgpKeyRingType = null;
			List<DomainVO> selectedDomains = null;
			// One pass does three jobs: finds the key ring type, checks whether the saved
			// selection still exists, and localizes every type.
			for (Iterator i = resourceTypes.iterator(); i.hasNext();) {
				ResourceTypeVO resourceType = (ResourceTypeVO) i.next();
				if (resourceType.getCode().equalsIgnoreCase("pgpKeyRing")) {
					pgpKeyRingType = resourceType;
					selectedDomains = AdminClientUIUtilities.getSelectedDomains();
					// With no selected domains the key ring type is always removed; it stays only
					// when at least one selected domain allows file based keys.
					if (selectedDomains != null && selectedDomains.size() > 0) {
						// Keep the key ring type if any selected domain allows file based keys
						boolean allowed = false;
						for (DomainVO domain : selectedDomains) {
							if (domain.isFileBasedKeysAllowed()) {
								allowed = true;
								break;
							}
						}
						if (allowed)
							pgpKeyRingType = null;
					}
				}
				// The match ignores case, so a saved "PGPKEYRING" still matches the code
				// "pgpKeyRing".
				if (!found && resourceType != pgpKeyRingType)
					if (!StringUtilities.isEmpty(selectedResourceType) &&
					    resourceType.getCode().equalsIgnoreCase(selectedResourceType))
						found = true;
				this.updateWithLocalizedText(resourceType);
			}
			// Removal waits until after the loop, because removing during iteration would break
			// the iterator.
			if (pgpKeyRingType != null)
				resourceTypes.remove(pgpKeyRingType);
			// A saved selection that is no longer listed, including the removed key ring type, is
			// cleared so the list page does not filter on it.
			if (!found) {
				selectedResourceType = null;
				ResourceListForm resourceListForm = (ResourceListForm) UIUtilities
				    .getRequest().getAttribute("resourceListForm");
				if (resourceListForm != null) {
					resourceListForm.setSelectedResourceType(selectedResourceType);
					resourceListForm.refreshResources();
				}
			}
		} catch (DAOException e) {
			// On failure the error is shown and resourceTypes may stay null, so getResourceTypes
			// can return null.
			UIUtilities.addError(e);
			e.printStackTrace();
		}
	}

	/**
	 * This method sets the label and description of this particular resource
	 * type, if available in the resource bundle.
	 * 
	 * @param vo
	 *          The resource type linked to this button.
	 */
	private void updateWithLocalizedText(ResourceTypeVO vo) {
		ResourceBundle resourceTypesBundle = getResourceTypesBundle();
		try {
			// A missing bundle key is ignored, so the type keeps the name and description it
			// already had.
			vo.setName(resourceTypesBundle.getString("label.resourceType" + "."
			    + vo.getCode()));
		} catch (MissingResourceException e) {
		}
		try {
			vo.setDescription(resourceTypesBundle.getString("description.resourceType"
			    + "." + vo.getCode()));
		} catch (MissingResourceException e) {
		}
	}

	/**
	 * @return ResourceBundle
	 */
	private ResourceBundle getResourceTypesBundle() {
		ResourceBundle bundle = ResourceBundle
		    .getBundle(
		        "com.evtenia.ga.ui.admin.resources.ResourceTypes", 
		        AdminClientUIUtilities.getCurrentLanguage());
		return bundle;
	}
}
