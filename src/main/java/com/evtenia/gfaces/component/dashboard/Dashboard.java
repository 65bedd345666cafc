package com.evtenia.gfaces.component.dashboard;

import org.primefaces.model.DashboardModel;

/**
 * The dashboard component: the PrimeFaces dashboard (layout, drag and drop, reorder events) over
 * a model whose columns hold widget objects. PrimeFaces is given the widget ids of that model.
 */
public class Dashboard extends org.primefaces.component.dashboard.Dashboard {

	private DefaultDashboardModel widgetModel = null;

	public void setModel(DefaultDashboardModel model) {
		this.widgetModel = model;
	}

	/**
	 * @return the layout of the widget model as PrimeFaces' model of widget ids
	 */
	@Override
	public DashboardModel getModel() {
		// Without a widget model, PrimeFaces' own model is used unchanged.
		if (widgetModel == null) {
			return super.getModel();
		}
		// A new id model is built on every call, so changes PrimeFaces makes to it never reach the
		// widget model.
		org.primefaces.model.DefaultDashboardModel model = new org.primefaces.model.DefaultDashboardModel();
		for (DashboardColumn column : widgetModel.getColumns()) {
			org.primefaces.model.DefaultDashboardColumn ids = new org.primefaces.model.DefaultDashboardColumn();
			ids.setStyle(column.getStyle());
			// Ids are taken in the column's order, which is the order the widgets appear in.
			for (String widgetId : column.getWidgetIds()) {
				ids.addWidget(widgetId);
			}
			model.addColumn(ids);
		}
		return model;
	}
}
