/*
 * Shows the user's chosen quick links to admin pages and lets the user edit that choice in a
 * two-list picker. loadLinks runs on view load and on refresh. It turns the link names saved in
 * the settings into QuickLink entries and enables each one only when the current user holds one of
 * its permissions. It also builds the picker, with unchosen types in the source list and chosen
 * ones in the target list. validateSettings reads the target list back into the settings, so it
 * needs loadLinks to have built linkModel first.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.QuickLinksSettingsVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.AdminPageURL;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.primefaces.model.DualListModel;

public class QuickLinksGadget extends GadgetUI {

	private static final String PREVIEW_IMAGE_NAME = "links.png";

	/**
	 * Holds the chosen link names in order; loadLinks reads them and validateSettings replaces
	 * them.
	 */
	private QuickLinksSettingsVO settings = new QuickLinksSettingsVO();

	private List<QuickLink> links = null;

	/**
	 * The source list holds the unchosen types and the target list the chosen ones, each item
	 * valued by its type name.
	 */
	protected DualListModel<SelectItem> linkModel = null;

	/**
	 * Constructor
	 */
	public QuickLinksGadget() {
		super();
	}

	/**
	 * Constructor
	 */
	public QuickLinksGadget(Boolean manageDashboard, DashboardUI ui) {
		super(manageDashboard.booleanValue(), ui);
	}

	@Override
	public String getGadgetCode() {
		return GadgetType.QUICK_LINKS.getCode();
	}

	@Override
	public void setSettingsMap(Map<String, String> settings) {
		this.settings.loadSettings(settings);
	}

	@Override
	public Map<String, String> getSettingsMap() {
		return this.settings.getSettingMap();
	}
	
	@Override
	public void loadGadgetView() {
		this.loadLinks();
	}
	
	@Override
	public void refresh() {
		this.loadLinks();
	}
	
	@Override
	public boolean validateSettings() {
		boolean isValid = true;

		// An empty selection fails and leaves the saved links untouched, so the settings change
		// only when at least one link is chosen.
		if (this.linkModel.getTarget().size() < 1) {
			isValid = false;		
			UIUtilities.addError(getBundleString("links.required"), true);
		}
		else {
			List<String> targetList = new ArrayList<String>(this.linkModel.getTarget().size());
			for (SelectItem item : this.linkModel.getTarget()) {
				// Item values are type names, the same strings loadLinks looks up, so a saved
				// selection reloads in this order.
				targetList.add(String.valueOf(item.getValue()));
			}
			this.settings.setLinks(targetList);
		}

		return isValid;
	}	

	@Override
	public boolean isAuthorized() {
		return true;
	}

	@Override
	public String getTitle() {
		return getBundleString("gadget.title");
	}

	@Override
	public String getPreviewImage() {
		return QuickLinksGadget.PREVIEW_IMAGE_NAME;
	}

	@Override
	public boolean isEditEnabled() {
		return true;
	}

	@Override
	public boolean isRefreshEnabled() {
		return false;
	}

	@Override
	public boolean isGoToLinkEnabled() {
		return false;
	}

	@Override
	public String getGoToLinkUrl() {
		return null;
	}

	public List<QuickLink> getLinks() {
		return links;
	}

	public void setLinks(List<QuickLink> links) {
		this.links = links;
	}

	public DualListModel<SelectItem> getLinkModel() {
		return linkModel;
	}

	public void setLinkModel(DualListModel<SelectItem> linkModel) {
		this.linkModel = linkModel;
	}

	/**
	 * Rebuilds both the displayed links and the picker from scratch on every call, so permission
	 * changes show up on refresh.
	 */
	private void loadLinks() {
		// Only the language part of the current locale is passed on, for example "de" for a German
		// locale.
		final String languageCode = AdminClientUIUtilities.getCurrentLanguage().getLanguage();

		// Populate the selected list or initialize a new one, if needed
		List<String> selected = this.settings.getLinks();
		// With no saved links the panel is empty and the picker offers every type as available.
		if (selected == null) {
			selected = new ArrayList<String>(); 
		}
		
		// Build list of all the possible links
		Map<String, QuickLinkType> allMap = new HashMap<String, QuickLinkType>();
		List<QuickLinkType> all = new ArrayList<QuickLinkType>();
		for (QuickLinkType type : QuickLinkType.values()) {
			allMap.put(type.getName(), type);
			all.add(type);
		}
		
		// Find out which of the available links has been selected by the user
		List<QuickLinkType> userSelection = new ArrayList<QuickLinkType>(selected.size());
		for (String link : selected) {
			// Names that match no type are skipped, so names no type declares never add links; the
			// resulting order follows the saved list.
			QuickLinkType linkName = allMap.get(link);
			if (linkName != null) {
				userSelection.add(linkName);
			}
		}
		
		// Create the list of the HTML links to be shown on the panel
		this.links = new ArrayList<QuickLink>();
		for (QuickLinkType type : userSelection) {
			QuickLink link = new QuickLink();
			link.setEnabledIcon(type.getEnabledIcon());
			link.setDisabledIcon(type.getDisabledIcon());
			link.setTitle(type.getDisplayLabel(languageCode));

			if (QuickLinkType.AUDIT_LOGS.equals(type)) {
				// The outcome for the audit logs quick link is determined at runtime.
				link.setOutcome(AdminPageURL.getAuditLogURL());
			}
			else {
				link.setOutcome(type.getOutcome());
			}

			boolean hasActionOrRole = false;
			IAMObject[] roles = type.getRoles();
			// Each type declares either roles or actions, so only the non-empty kind is checked,
			// and one match is enough; a link the user holds no permission for is still added,
			// just without setEnabled(true).
			if (roles.length > 0) {
				for (IAMObject role : roles) {
					if (AdminClientUIUtilities.doesUserHaveAccess(role)) {
						hasActionOrRole = true;
						break;
					}
				}
			}
			else {
				IAMAction[] actions = type.getActions();
				for (IAMAction action : actions) {
					if (AdminClientUIUtilities.doesUserHaveAction(action)) {
						hasActionOrRole = true;
						break;
					}
				}
			}
			
			if (hasActionOrRole) {
				link.setEnabled(true);
			}

			// Add to the list of Links for the panel
			this.links.add(link);
		}
		
		// List of the unselected Links
		List<QuickLinkType> available = CollectionsUtilities.subtract(all, userSelection);

		// Used by the DualList control to present the list of available Links
		this.linkModel = new DualListModel<SelectItem>(
				getSelectItems(available, languageCode),
				getSelectItems(userSelection, languageCode));		
	}

	/**
	 * Keeps the order of the given types, so the picker lists them in declaration order or in
	 * saved order.
	 */
	private List<SelectItem> getSelectItems(List<QuickLinkType> linkNames, String languageCode) {
		List<SelectItem> selectItems = new ArrayList<SelectItem>(linkNames.size());

		for (QuickLinkType name : linkNames) {
			selectItems.add(name.getSelectItem(languageCode));
		}

		return selectItems;
	}

	public QuickLinksSettingsVO getSettings() {
		return settings;
	}

	public void setSettings(QuickLinksSettingsVO settings) {
		this.settings = settings;
	}	

	/**
	 * This method simplifies retrieving the localized text from the resource
	 * properties file.
	 * 
	 * @param key Key of the desired text
	 * @return Requested text
	 */
	protected static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.QuickLinksGadget", AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}	
}
