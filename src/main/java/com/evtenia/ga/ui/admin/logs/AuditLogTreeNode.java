package com.evtenia.ga.ui.admin.logs;

import java.io.Serializable;

/**
 * One log page of the audit log tree: its label, icon style class and page URL.
 */
public class AuditLogTreeNode implements Serializable {
	private static final long serialVersionUID = 8327401564025738941L;

	private String label = null;
	private String iconClass = null;
	private String pageUrl = null;

	/**
	 * The values are fixed here; there are no setters.
	 */
	public AuditLogTreeNode(String label, String iconClass, String pageUrl) {
		this.label = label;
		this.iconClass = iconClass;
		this.pageUrl = pageUrl;
	}

	public String getLabel() {
		return label;
	}

	public String getPageUrl() {
		return pageUrl;
	}
}
