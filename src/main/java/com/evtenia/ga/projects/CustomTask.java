/*
 * Abstract base for custom tasks. It keeps its parent's project cast to ProjectV1 and fixes its
 * feature to BASE_TASK and its agent support to false.
 */
package com.evtenia.ga.projects;

import com.evtenia.commons.license.ProductFeature;

public abstract class CustomTask extends Task
{
  private static final long serialVersionUID = -1132799031598510012L;
  protected ProjectV1 project = null;

  public CustomTask(TaskContainer parent)
  {
    super(parent);
    this.project = (ProjectV1)parent.getProject();
  }

  public final ProductFeature getProductFeature()
  {
    return ProductFeature.BASE_TASK;
  }

  public final boolean isAgentComponent()
  {
    return false;
  }
}
