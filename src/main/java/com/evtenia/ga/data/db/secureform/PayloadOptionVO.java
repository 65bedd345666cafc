/*
 * Mutable holder for one selected option of a payload component, filled by setters and read by
 * getters with no checks or derived values. insertOption stores it, with its sequence number
 * passed separately, and getPayloadSelectedOptions returns lists of it.
 */
package com.evtenia.ga.data.db.secureform;

public class PayloadOptionVO
{

  private String payloadId = null;
  private String componentId = null;
  private String variableName = null;
  private String optionLabel = null;
  private String optionValue = null;
  /**
   * Boxed Integer, so an unset variable id stays null rather than defaulting to 0.
   */
  private Integer variableId = null;

  public PayloadOptionVO()
  {

  }

  public String getPayloadId()
  {
    return payloadId;
  }

  public void setPayloadId(String payloadId)
  {
    this.payloadId = payloadId;
  }

  public String getComponentId()
  {
    return componentId;
  }

  public void setComponentId(String componentId)
  {
    this.componentId = componentId;
  }

  public String getVariableName()
  {
    return variableName;
  }

  public void setVariableName(String variableName)
  {
    this.variableName = variableName;
  }

  public String getOptionLabel()
  {
    return optionLabel;
  }

  public void setOptionLabel(String optionLabel)
  {
    this.optionLabel = optionLabel;
  }

  public String getOptionValue()
  {
    return optionValue;
  }

  public void setOptionValue(String optionValue)
  {
    this.optionValue = optionValue;
  }

  public Integer getVariableId()
  {
    return variableId;
  }

  public void setVariableId(Integer variableId)
  {
    this.variableId = variableId;
  }
}
