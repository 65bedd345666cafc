package com.evtenia.ga.core.secureform.property;

/**
 * Defines the main functionality in order to allow or not the render of some action or property.
 */
public abstract class SFRenderChecker
{
  public abstract boolean render();

}
