/*
 * Maps task kinds to the one-letter codes stored in task_type. parse matches case-insensitively
 * and throws IllegalArgumentException for null or unknown codes, and toString returns the code.
 */
package com.evtenia.ga.data.db.project;

public enum TaskType
{
  GENERAL("G"),
  REPORT("R");

  private String code = null;

  TaskType(String code)
  {
    this.code = code;
  }

  public String getCode()
  {
    return code;
  }

  public static TaskType parse(String code)
  {
    for(TaskType type: TaskType.values())
    {
      if(type.getCode().equalsIgnoreCase(code))
        return type;
    }

    throw new IllegalArgumentException("Invalid Task Type: "+ code);
  }

  public String toString()
  {
    return getCode();
  }
}
