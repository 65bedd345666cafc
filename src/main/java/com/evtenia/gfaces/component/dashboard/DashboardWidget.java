package com.evtenia.gfaces.component.dashboard;

import java.io.Serializable;

/**
 * A widget shown in a dashboard column.
 */
public abstract class DashboardWidget implements Serializable {
	/**
	 * Subclasses are held by serializable columns and models, so their fields must serialize as
	 * well.
	 */
	private static final long serialVersionUID = 1L;
}
