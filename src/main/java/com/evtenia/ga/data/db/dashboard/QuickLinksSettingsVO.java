/*
 * Holds the names of the quick links the gadget shows, by default eight QuickLinkType names, and
 * stores them joined as CSV under "links".
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.ga.ui.admin.dashboard.QuickLinkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickLinksSettingsVO extends GadgetSettingsVO {

	private static final String LINKS_PARAM_KEY = "links";
	private List<String> links = null;

	public QuickLinksSettingsVO() {
		// Default links to show:
		this.links = new ArrayList<String>();
		this.links.add(QuickLinkType.RESOURCES.getName());
		this.links.add(QuickLinkType.PROJECTS.getName());
		this.links.add(QuickLinkType.SCHEDULER.getName());
		this.links.add(QuickLinkType.TRIGGERS.getName());
		this.links.add(QuickLinkType.ADMIN_USERS.getName());
		this.links.add(QuickLinkType.WEB_USERS.getName());
		this.links.add(QuickLinkType.AUDIT_LOGS.getName());
		this.links.add(QuickLinkType.REPORTS.getName());
	}

	public void loadSettings(Map<String, String> settingMap) {
		if (settingMap.containsKey(LINKS_PARAM_KEY)) {
			// A stored value replaces the whole list, so links left out of the CSV are dropped
			// rather than merged with the defaults.
			this.links = CollectionsUtilities
					.csvToList(settingMap.get(LINKS_PARAM_KEY));
		}
	}

	public Map<String, String> getSettingMap() {
		Map<String, String> rc = new HashMap<String, String>(1);
		rc.put(LINKS_PARAM_KEY, CollectionsUtilities.listToCSV(this.links));
		return rc;
	}

	/**
	 * Returns the live list, so adding to or removing from it changes what getSettingMap will
	 * write.
	 */
	public List<String> getLinks() {
		return this.links;
	}

	public void setLinks(List<String> links) {
		this.links = links;
	}
}
