/*
 * Wraps one trigger for the reorder page, keeping the priority it had when loaded and the priority
 * it has in the edited list. Priorities run from 1 to totalTriggers, and the rendered flags hide
 * moves that would pass either end. The moved and changed checks compare the current priority
 * against the original.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.dpa.dao.TriggerVO;

public class ReorderTriggerUI extends TriggerUI
{

	private static final long serialVersionUID = -2937842532139639783L;
	
	private int totalTriggers = -1;
	private int currentPriority = -1;
	private int originalPriority = -1;
	
	public ReorderTriggerUI(TriggerVO trigger, int totalTriggers)
	{
		super(trigger);
		
		this.totalTriggers = totalTriggers;
		originalPriority = trigger.getPriority();
		currentPriority = originalPriority;
	}
	
	/**
	 * The move-to-first and move-up actions are hidden for the trigger at position 1.
	 */
	public boolean isReorderFirstActionRendered()
	{
		boolean result = false;
		if (currentPriority != 1) result = true;
		return result;
	}
	
	public boolean isReorderUpActionRendered()
	{
		boolean result = false;
		if (currentPriority != 1) result = true;
		return result;
	}
	
	/**
	 * The move-down and move-to-last actions are hidden for the trigger at position totalTriggers.
	 */
	public boolean isReorderDownActionRendered()
	{
		boolean result = false;
		if (currentPriority != totalTriggers) result = true;
		return result;
	}
	
	public boolean isReorderLastActionRendered()
	{
		boolean result = false;
		if (currentPriority != totalTriggers) result = true;
		return result;
	}
	
	public int getOriginalPriority()
	{
		return originalPriority;
	}

	public void setCurrentPriority(int value)
	{
		currentPriority = value;
	}
	
	public int getCurrentPriority()
	{
		return currentPriority;
	}
	
	/**
	 * A smaller number runs earlier, so moving up lowers it: going from 3 to 1 counts as upward.
	 */
	public boolean isPriorityMovedUpward()
	{
		return (currentPriority < originalPriority);
	}
	
	public boolean isPriorityMovedDownward()
	{
		return (currentPriority > originalPriority);
	}
	
	public boolean isPriorityChanged()
	{
		return (originalPriority != currentPriority);
	}
	
}
