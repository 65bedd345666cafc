package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.commons.expressions.OperatorType;
import com.evtenia.commons.expressions.OtherOperatorType;
import com.evtenia.ga.projects.Variable;

import java.util.List;

/**
 * Interface for managed beans backing the expressionEditor facelet component. Defines the methods required in the session
 * scoped bean.
 */
public interface ExpressionWizardForm {
  /** The name of the form this interface represents */
  static final String FORM_NAME = "expressionWizardForm";

  /**
   * Returns the list of variables to be used to build a list of variables
   *
   * @return The list of variables
   */
  public List<Variable> getVariables();

  /**
   * Returns the list of functions to be used to build a list of all functions.
   *
   * @return The list of functions
   */
  public List<FunctionInterface> getFunctions();

  /**
   * Returns the list of inline operator types
   *
   * @return A list of operators
   */
  public List<OperatorType> getOperators();

  /**
   * Returns the list of other operator types
   *
   * @return A list of other operators
   */
  public List<OtherOperatorType> getOtherOperators();

  /**
   * @return Get the VariableDataModel
   */
  public VariableDataModel getVariablesModel();

  /**
   * Returns the help id used by the variable part of the expression editor.
   */
  public String getVarWebHelpId();

}
