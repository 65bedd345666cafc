/*
 * Text property shown as a multi-line field, with a row count that defaults to 1. Its copy keeps
 * the row count, value and length limit.
 */
package com.evtenia.ga.core.secureform.property;

public class SFTextAreaProperty extends SFTextProperty
{
  /**
   * Contains the number of rows that the textarea will have 
   */
  private int rows = 1;
  
  @Override
  public SFPropertyType getPropertyType()
  {
    return SFPropertyType.TEXTAREA;
  }

  public int getRows()
  {
    return rows;
  }

  public void setRows(int rows)
  {
    this.rows = rows;
  }
  
  @Override
  protected SFTextAreaProperty getCopy()
  {
    SFTextAreaProperty newCopy = new SFTextAreaProperty();
    newCopy.setValue(getValue());
    newCopy.setMaxLength(getMaxLength());
    newCopy.setRows(this.rows);
    return newCopy;
  }
}
