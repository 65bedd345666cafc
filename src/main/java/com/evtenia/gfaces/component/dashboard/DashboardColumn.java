package com.evtenia.gfaces.component.dashboard;

import java.util.List;

/**
 * A column of a dashboard: its widgets, in order, with the ids the page knows them by.
 */
public interface DashboardColumn {
	void addWidget(String widgetId, DashboardWidget widget);

	List<DashboardWidget> getWidgets();

	/**
	 * The ids are in the same order as getWidgets, one per widget.
	 */
	List<String> getWidgetIds();

	String getStyle();
}
