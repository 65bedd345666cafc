package com.evtenia.gfaces.component.dashboard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A dashboard column that keeps its widgets in the order they were added.
 */
public class DefaultDashboardColumn implements DashboardColumn, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Insertion order is kept. Adding an id that is already present replaces its widget but keeps
	 * its first position.
	 */
	private final Map<String, DashboardWidget> widgets = new LinkedHashMap<String, DashboardWidget>();
	private String style;

	@Override
	public void addWidget(String widgetId, DashboardWidget widget) {
		widgets.put(widgetId, widget);
	}

	@Override
	public List<DashboardWidget> getWidgets() {
		// Copies are returned, so callers cannot change the column through them.
		return new ArrayList<DashboardWidget>(widgets.values());
	}

	@Override
	public List<String> getWidgetIds() {
		return new ArrayList<String>(widgets.keySet());
	}

	@Override
	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}
}
