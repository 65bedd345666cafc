/*
 * Base for EDI task mapper configurations that replaces the empty expression-builder defaults with
 * project data. The project comes from the current session; its inbuilt variables plus
 * system.edi.value are sorted into the variable list, and the functions come from
 * ProjectFunctionFactory. The operator lists hold every OperatorType and OtherOperatorType
 * constant. The super constructor runs the layout hooks before the project and these lists are
 * set, so the hooks cannot see them.
 */
package com.evtenia.ga.ui.core.datamap;

import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.commons.expressions.OperatorType;
import com.evtenia.commons.expressions.OtherOperatorType;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.core.expressions.ProjectFunctionFactory;
import com.evtenia.ga.projects.InbuiltVariables;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.projects.VariableComparator;
import com.evtenia.ga.projects.map.MappedComponent;
import com.evtenia.ga.projects.map.MapperType;
import com.evtenia.ga.ui.admin.projects.designer.VariableDataModel;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class EDITaskMapConfiguration extends DataMapConfiguration
{
	/**
	 * Read from the session's current-project attribute in the constructor. getVariablesPopupName
	 * dereferences it, so it must not be null there.
	 */
	Project project = null;
	
	private List<Variable> variables = null;
	private VariableDataModel  variablesModel = null;
	private List<FunctionInterface> functions = null;
	private List<OperatorType> operators = null;
	private List<OtherOperatorType> otherOperators = null;
	
	public EDITaskMapConfiguration(MapperType type, MappedComponent comp, Locale locale)
	{
		super(type, comp, locale);
		this.project = (Project) UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_PROJECT.getAttributeKey());
		this.loadVariables();
		this.loadFunctions();
		this.loadOperators();
		this.loadOtherOperators();		
	} 
	
	@Override
	public String getVariablesPopupName()
	{
		// The version string is parsed as a number: "1.5" selects "varPopup", while "2.0" or
		// higher uses the base modal. A non-numeric version throws NumberFormatException.
		if (Double .parseDouble(this.project.getVersion()) < 2.0d) 
			return "varPopup";
		return super.getVariablesPopupName();
	}
	
	@Override
	public List<Variable> getVariables() {
		return variables;
	}
	
	@Override
	public List<FunctionInterface> getFunctions() {
		return functions;
	}
	
	@Override
	public List<OperatorType> getOperators() {
		return operators;
	}
	
	@Override
	public List<OtherOperatorType> getOtherOperators() {
		return otherOperators;
	}

	@Override
	public VariableDataModel getVariablesModel() {
		return variablesModel;
	}
	
	/**
	 * system.edi.value is appended to the list from getInbuiltVariables, the list is sorted in
	 * place with VariableComparator, and the model is built over that same list.
	 */
	private void loadVariables()
	{
		this.variables = InbuiltVariables.getInbuiltVariables(this.project);
		Variable v = new Variable(this.project);
		v.setNameAttribute("system.edi.value");
		v.setDescriptionAttribute(InbuiltVariables.getVariableDescription("system.edi.value"));
		this.variables.add(v);		
		Collections.sort(this.variables, new VariableComparator());
		this.variablesModel = new VariableDataModel(this.variables);
	}
	
	private void loadFunctions()
	{
		functions = ProjectFunctionFactory.getInstance().getFunctionList();
	}
	
	/**
	 * Copies every enum constant in declaration order into a new list for each instance;
	 * loadOtherOperators does the same for OtherOperatorType.
	 */
	private void loadOperators()
	{
		this.operators = new ArrayList<OperatorType>();
		for (OperatorType type : OperatorType.values())
			this.operators.add(type);
	}
	
	private void loadOtherOperators()
	{
		this.otherOperators = new ArrayList<OtherOperatorType>();
		for (OtherOperatorType type : OtherOperatorType.values())
			this.otherOperators.add(type);
	}
}
