package com.evtenia.ga.projects;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;

import java.util.List;

/**
 * Runs its body as long as its condition is true, checking before each iteration.
 */
public class WhileLoop extends Loop
{
	private static final long serialVersionUID = 7093963545282394616L;

	public static final String TAG_NAME = "whileLoop";
	public static final String ATTR_CONDITION = "condition";

	private String conditionAttribute = null;

	public WhileLoop(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "While Loop";
	}

	public String getConditionAttribute()
	{
		return this.conditionAttribute;
	}

	public void setConditionAttribute(String conditionAttribute)
	{
		this.conditionAttribute = conditionAttribute;
	}

	protected void validateLoopAttributes(List<Message> messages)
	{
		ProjectUtilities.validateCondition(this, TAG_NAME, ATTR_CONDITION, this.conditionAttribute, true, messages);
	}

	/**
	 * True makes loop() test the condition before the first iteration, so the body may run zero
	 * times.
	 */
	protected boolean checkFirst()
	{
		return true;
	}

	protected void loop() throws ExecutionException
	{
		// Iterations are numbered from 1. When runIteration returns false, the loop ends without
		// testing the condition again.
		int index = 1;
		if (checkFirst() && !evaluateCondition(ATTR_CONDITION, this.conditionAttribute))
			return;
		do
		{
			if (!runIteration(Integer.valueOf(index++)))
				break;
		}
		while (evaluateCondition(ATTR_CONDITION, this.conditionAttribute));
	}
}
