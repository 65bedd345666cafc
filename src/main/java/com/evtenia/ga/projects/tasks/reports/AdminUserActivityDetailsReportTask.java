/*
 * Report task for the admin user activity details report, built on its parent's past-date range
 * handling. Raw attributes are checked in validateInputs and converted in expandInputs. They are
 * then narrowed to what the current user may see: components are filtered to the user's default
 * components and sorted by label, and actions are cut to add, delete and update unless the user
 * holds the all-components admin-log permission. setInputs copies the narrowed values to the
 * report definition, so expandInputs must run first.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.AdminUserActivityDetailsReport;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.ga.ui.core.util.Components;
import com.evtenia.projects.context.UserContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AdminUserActivityDetailsReportTask extends PastDateReportTask {
	private static final long serialVersionUID = -7697400983540488375L;
	
	public static final String ATTR_COMPONENTS = "components";
	public static final String ATTR_COMPONENT_NAME = "componentName";
	public static final String ATTR_ACTIONS = "actions";
	public static final String ATTR_USER = "user";
	public static final String ATTR_MAX_ROWS = "maxRows";
	
	private String componentsAttribute = null; 
	private String componentNameAttribute = null; 
	private String actionsAttribute = null; 
	private String userAttribute = null; 
	private String maxRowsAttribute = null;
	private String[] components = null;
	private String componentName = null;
	private String[] actions = null;
	private String user = null;
	private int maxRows = 0;
	
	public AdminUserActivityDetailsReportTask(TaskContainer parent) {
		super(parent);
		// The default covers all nine action codes listed here, joined as CSV, so an unset actions
		// attribute still passes the required check and selects these types.
		String[] codes = new String[] {
			AdminActionType.ADD.getCode(),AdminActionType.DELETE.getCode(),
			AdminActionType.UPDATE.getCode(),
			AdminActionType.LOGIN.getCode(),AdminActionType.LOGOUT.getCode(),
			AdminActionType.MFA_INITIATED.getCode(),
			AdminActionType.LOGIN_FAILED.getCode(),
			AdminActionType.GACMD_SUCCEED.getCode(),
			AdminActionType.GACMD_FAIL.getCode()
		};
		// An empty components string stands for no selection; validateSelectedComponents expands a
		// null or empty array to every ComponentType.
		componentsAttribute = "";
		actionsAttribute = StringUtilities.stringArrayToCSV(codes);
	}
	
	public String getComponentsAttribute() {
		return componentsAttribute;
	}
	
	public void setComponentsAttribute(String componentsAttribute) {
		this.componentsAttribute = componentsAttribute;
	}
	
	public String getComponentNameAttribute() {
		return componentNameAttribute;
	}
	
	public void setComponentNameAttribute(String componentNameAttribute) {
		this.componentNameAttribute = componentNameAttribute;
	}
	
	public String getActionsAttribute() {
		return actionsAttribute;
	}
	
	public void setActionsAttribute(String actionsAttribute) {
		this.actionsAttribute = actionsAttribute;
	}
	
	public String getUserAttribute() {
		return userAttribute;
	}	
	
	public void setUserAttribute(String userAttribute) {
		this.userAttribute = userAttribute;
	}
	
	public String getMaxRowsAttribute() {
		return maxRowsAttribute;
	}
	
	public void setMaxRowsAttribute(String maxRowsAttribute) {
		this.maxRowsAttribute = maxRowsAttribute;
	}

	@Override
	public Report getReport() {
		return Reports.ADMIN_USER_ACTIVITY_DETAILS;
	}

	@Override
	public void setInputs(ReportDefinition definition) {
		super.setInputs(definition);
		AdminUserActivityDetailsReport report = 
				(AdminUserActivityDetailsReport)definition;
		report.setComponents(components);
		report.setActions(actions);
		// Zero, the value while maxRows is unset, leaves the report's own row limit in place.
		if (maxRows > 0) report.setMaxRows(maxRows);
		// A missing component name or user reaches the report as an empty string rather than null.
		if (componentName == null)
			report.setComponentName("");
		else report.setComponentName(componentName);
		if (user == null)
			report.setUser("");
		else report.setUser(user);
	}

	@Override
	public String getVersion() {
		return "1.0";
	}
	
	@Override
	public void expandInputs() throws ExecutionException {
		super.expandInputs();
		// Components are optional here, while actions below are required.
		components = ProjectUtilities.internalValidateStringArray(this, getTagName(), 
				ATTR_COMPONENTS, componentsAttribute, false);
		if (componentNameAttribute != null)
			componentName = ProjectUtilities.internalValidateString(this, getTagName(), 
				ATTR_COMPONENT_NAME, componentNameAttribute, false);
		actions = ProjectUtilities.internalValidateStringArray(this, getTagName(), 
				ATTR_ACTIONS, actionsAttribute, true);
		if (userAttribute != null)
			user = ProjectUtilities.internalValidateString(this, getTagName(), 
				ATTR_USER, userAttribute, false);
		if (maxRowsAttribute != null)
			maxRows = ProjectUtilities.internalValidateIntTooLow(this, getTagName(), 
				ATTR_MAX_ROWS, maxRowsAttribute, 0);
		// Filtering runs after all parsing, components first and then actions; either step can
		// throw and stop the report.
		validateSelectedComponents();
		validateSelectedActions();
	}

	private void validateSelectedActions() throws ExecutionException {
		UserContext context = project.getUserContext();
		// Users allowed ADMINLOGS_ALLCOMPONENTS keep every requested action unchanged.
		if (AuthorizationAPI.isActionAllowed(IAMAction.ADMINLOGS_ALLCOMPONENTS, 
				new AuthorizationContext(context.getUserId()))) return;
		
		// Users without access to all components only see add/delete/update actions
		List<String> tmp = Arrays.asList(actions);
		List<String> tmp1 = new ArrayList<String>();
		AdminActionType type = null;
		// Example: actions LOGIN,UPDATE,ADD become UPDATE,ADD for a restricted user, in request
		// order; LOGIN alone leaves the list empty and the task fails.
		for (String action : tmp) {
			type = AdminActionType.parse(action);
			if (type == AdminActionType.ADD) tmp1.add(action);
			else if (type == AdminActionType.DELETE) tmp1.add(action);
			else if (type == AdminActionType.UPDATE) tmp1.add(action);
		}
		if (tmp1.isEmpty()) {
			String msg = ReportTaskMessages.getString("error.failedToCreate");
			throw new ExecutionException(msg);
		} else 
			actions = tmp1.toArray(new String[0]);
	}

	private void validateSelectedComponents() throws ExecutionException {
		UserContext context = project.getUserContext();
		// A null or empty selection expands to every ComponentType code before the permission
		// filter.
		if (components == null || components.length==0) {
			List<ComponentType> tmp = Arrays.asList(ComponentType.values());
			List<String> tmp1 = new ArrayList<String>();
			for (ComponentType item : tmp) tmp1.add(item.getCode());
			components = tmp1.toArray(new String[0]);
		}
		
		List<String> componentList = 
			Components.getDefaultComponents(context.getUserId());
		List<String> tmp = new ArrayList<String>(
				componentList.size());
		// A hash set gives quick membership tests; requested components outside the user's
		// defaults are dropped without a message.
		Set<String> tmp1 = new HashSet<String>(componentList); 
		for (String item : components) 
			if (tmp1.contains(item)) tmp.add(item);
		// If none of the requested components is one the user may see, the task fails with a
		// message naming this task.
		if (tmp.isEmpty()) {
			String msg = ReportTaskMessages.getString("error.authorizedComponents");
			msg = MessageFormat.format(msg, getDisplayString());
			throw new ExecutionException(msg);
		} else {
			// The kept components are ordered by their labels in the project's locale.
			components = Components.getComponentsSortedByLabel(
					tmp.toArray(new String[0]), project.getLocale());
		}
	}

	@Override
	public void validateInputs(List<Message> messages) {
		super.validateInputs(messages);
		ProjectUtilities.validateStringArray(this, getTagName(), ATTR_COMPONENTS,
				componentsAttribute, false, messages);
		ProjectUtilities.validateString(this, getTagName(), ATTR_COMPONENT_NAME,
				componentNameAttribute, false, false, messages);
		ProjectUtilities.validateStringArray(this, getTagName(), ATTR_ACTIONS, 
				actionsAttribute, true, messages);
		ProjectUtilities.validateString(this, getTagName(), ATTR_USER,
				userAttribute, false, false, messages);
		// maxRows is optional and is checked against a lower bound of 0.
		ProjectUtilities.validateIntTooLow(this, getTagName(), ATTR_MAX_ROWS,
				maxRowsAttribute, false, 0, messages);
	}
}
