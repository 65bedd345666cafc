/*
 * Where a task goes relative to a target task: before it, after it, or inside it.
 */
package com.evtenia.ga.ui.admin.projects.designer;

public enum TaskLocation
{
  BEFORE, AFTER, INTO;
}
