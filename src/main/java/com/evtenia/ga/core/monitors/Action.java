package com.evtenia.ga.core.monitors;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.ga.core.PopupVariable;
import com.evtenia.ga.core.monitors.runtime.MonitorRunnable;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.ui.core.datamodel.list.PopupVariableDataModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides base functionality for other java beans that need to process Action types
 */

public abstract class Action extends AbstractXMLBean {
	/**
	 * Matches references such as ${monitor.fileList}: a letter, then letters, digits, dots or
	 * underscores.
	 */
	public static final Pattern PROPERTY_PATTERN = Pattern.compile("\\$\\{[a-zA-Z][a-zA-Z0-9._]*\\}", Pattern.CASE_INSENSITIVE);
	
	/**
	 * The variables available for those action types where variables can be used.
	 */
	private List<PopupVariable> popupVariables = null;
	
	private PopupVariableDataModel popupVariablesDataModel = null;
	
	/**
	 * Create a new instance of Action bean.
	 */
	public Action()
	{
		this.popupVariables = new ArrayList<PopupVariable>();
	}

	/**
	 * This method runs at the agent. The implemented classes should perform whateven tasks need to be done.
	 * e.g. start a ps, batch job
	 * @param mrun MonitorRunnable
	 * @throws Exception exception
	 */
	public abstract void execute(MonitorRunnable mrun) throws Exception;
	
	/**
	 * This method can run at the server or at the client(UI) 
	 * The implemening classes should define the validations which should run at the client first.
	 * @param monitor monitor data
	 * @throws ValidationException validation exception
	 */
	public abstract void validate(MonitorVO monitor) throws ValidationException;
	
	/**
	 * The implementing classes should resolve any variables that aren't known at the client. 
	 * @param mrun MonitorRunnable
	 * @throws ExecutionException execution exception
	 */
	public abstract void internalValidate(MonitorRunnable mrun) throws ExecutionException;
	
	public void loadPopupVariables(MonitorVO monitor) {
		// Rebuilds the list each call, replacing any variables loaded before.
		this.popupVariables = new ArrayList<PopupVariable>();
		this.popupVariables.add(new MonitorVariable("monitor.fileList", "This variable contains a File List object with one or more files that can be used in projects."));
		// The agent name variable is offered only when the monitor is tied to an agent or agent
		// group.
		if ((monitor.getAgentGroupId() > 0) || (monitor.getAgentId() > 0)) {
			this.popupVariables.add(new MonitorVariable("monitor.agentName", "This variable contains the name of the Agent that ran the monitor."));
		}

		this.popupVariablesDataModel = new PopupVariableDataModel(this.popupVariables);
	}
	
	public String expandStringVariables(String origvalue, MonitorRunnable monrun) {
		// Replace any instances of $$ with $
		String vals[] = origvalue.split("\\$\\$", -1);
		StringBuffer newvalue = new StringBuffer(origvalue.length());
		for (int i=0; i<vals.length; i++) {
			if (i>0) {
				newvalue.append("$");
			}
			// Replace any variable references on each part
			// off of the $$ string.
			newvalue.append(replaceStringVariableReferences(vals[i], monrun));
		}
		return newvalue.toString();
	}
	
	public Object expandObjectVariables(String origvalue, MonitorRunnable monrun) {
		// The entire string is assumed to be a variable name, e.g., ${param}
		return replaceObjectVariableReferences(origvalue, monrun);
	}
	/**
	 * Returns the list of variables available in an action
	 * @return list PopupVariables listed in an Action.
	 * 
	 */
	public List<PopupVariable> getPopupVariables() {
		return this.popupVariables;
	}
	
	/**
	 * Method replaceStringVariableReference -  replaces variable references with string values
	 * @param value
	 * @return value with variable references replaced with values
	 */
	private String replaceStringVariableReferences(String value, MonitorRunnable monitor) {
		Matcher matcher = PROPERTY_PATTERN.matcher(value);
		StringBuffer newvalue = new StringBuffer();
		while (matcher.find()) {
			String variableName = value.substring(matcher.start()+2, matcher.end()-1);
			// Replace
			String replacementValue = null;
			// Reloaded on every match, so the lookup always sees the variables for the submitted
			// monitor.
			loadPopupVariables(monitor.getSubmittedMonitor());
			// An unknown name throws VariableNotFoundException, which ends the whole expansion.
			PopupVariable variable = getVariableByName(variableName);
			if(variable instanceof MonitorVariable)
				replacementValue = ((MonitorVariable)variable).getStringValue(monitor).toString();
			// Quote any backslash and dollar sign in the replacement
			replacementValue = replacementValue.replaceAll("\\\\", "\\\\\\\\");
			replacementValue = replacementValue.replaceAll("\\$", "\\\\\\$");
			matcher.appendReplacement(newvalue, replacementValue);
		}
		matcher.appendTail(newvalue);
		return newvalue.toString();
	}
	
	/**
	 * Method replaceObjectVariableReferences - replaces variable references with user submitted Object values.
	 * For example, if an Agent parameter has a popup, and the popup returns a fileList object, when this method
	 * executes MonitorVariable.getObjectValue will be called and the parameter will be set to an object, not a string.
	 * @param value
	 * @return value with variable references replaced with values
	 */
	private Object replaceObjectVariableReferences(String value, MonitorRunnable monitor) {
		String variableName = null;
		// The entire string is assumed to be a variable reference, e.g., ${file1}
		if (value.startsWith("${") && value.endsWith("}")) {
			variableName = value.substring(2, value.length()-1);
		} else {
			throw new RuntimeException("Invalid variable reference: " + value);
		}
		
		// Look up value for property and perform substitution
		Object replacementValue = null;
		loadPopupVariables(monitor.getSubmittedMonitor());
		PopupVariable variable = getVariableByName(variableName);
		if(variable instanceof MonitorVariable)
			replacementValue = ((MonitorVariable)variable).getObjectValue(monitor);
		return replacementValue;
	}
	
	/**
	 * Linear search by exact, case-sensitive name; the first match wins.
	 */
	public PopupVariable getVariableByName(String varName) throws VariableNotFoundException {
		Iterator<PopupVariable> it = popupVariables.iterator();
		while (it.hasNext()) {
			PopupVariable var = it.next();
			if (varName.equals(var.getName())) {
				return var;
			}
		}
		throw new VariableNotFoundException("Variable not found: "+ varName);
	}
	
	public PopupVariableDataModel getPopupVariablesDataModel() {
		return popupVariablesDataModel;
	}
}
