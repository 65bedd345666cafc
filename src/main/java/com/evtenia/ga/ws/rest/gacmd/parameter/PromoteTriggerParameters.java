/*
 * Adds to PromoteParameters one nullable flag, replaceTrigger, whose null value stays distinct
 * from false.
 */
package com.evtenia.ga.ws.rest.gacmd.parameter;

public class PromoteTriggerParameters extends PromoteParameters
{
	private Boolean replaceTrigger = null;
	
	public PromoteTriggerParameters()
	{
	}

	public Boolean getReplaceTrigger()
	{
		return replaceTrigger;
	}

	public void setReplaceTrigger(Boolean replaceTrigger)
	{
		this.replaceTrigger = replaceTrigger;
	}
}
