package com.evtenia.ga.projects;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;

import java.util.List;

/**
 * Runs its body for each index from beginIndex to endIndex, stepping by step (1 by default; a
 * negative step counts down).
 */
public class ForLoop extends Loop
{
	private static final long serialVersionUID = -1931693826806958163L;

	public static final String TAG_NAME = "forLoop";
	public static final String ATTR_BEGIN_INDEX = "beginIndex";
	public static final String ATTR_END_INDEX = "endIndex";
	public static final String ATTR_STEP = "step";

	private String beginIndexAttribute = null;
	private String endIndexAttribute = null;
	private String stepAttribute = null;

	public ForLoop(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "For Loop";
	}

	public String getBeginIndexAttribute()
	{
		return this.beginIndexAttribute;
	}

	public void setBeginIndexAttribute(String beginIndexAttribute)
	{
		this.beginIndexAttribute = beginIndexAttribute;
	}

	public String getEndIndexAttribute()
	{
		return this.endIndexAttribute;
	}

	public void setEndIndexAttribute(String endIndexAttribute)
	{
		this.endIndexAttribute = endIndexAttribute;
	}

	public String getStepAttribute()
	{
		return this.stepAttribute;
	}

	public void setStepAttribute(String stepAttribute)
	{
		this.stepAttribute = stepAttribute;
	}

	protected void validateLoopAttributes(List<Message> messages)
	{
		// Begin and end are required integers. The step may be left out.
		ProjectUtilities.validateInt(this, TAG_NAME, ATTR_BEGIN_INDEX, this.beginIndexAttribute, true, messages);
		ProjectUtilities.validateInt(this, TAG_NAME, ATTR_END_INDEX, this.endIndexAttribute, true, messages);
		ProjectUtilities.validateInt(this, TAG_NAME, ATTR_STEP, this.stepAttribute, false, messages);
	}

	protected void loop() throws ExecutionException
	{
		int begin = expandInt(ATTR_BEGIN_INDEX, this.beginIndexAttribute);
		int end = expandInt(ATTR_END_INDEX, this.endIndexAttribute);
		// A missing step defaults to 1, which is why expandInt is not called for it.
		int step = this.stepAttribute == null ? 1 : expandInt(ATTR_STEP, this.stepAttribute);
		// A step of 0 would never reach the end, so the loop rejects it before the first
		// iteration. The error quotes the raw attribute text.
		if (step == 0)
			throw new ExecutionException(ProjectMessages.getInvalidAttributeValueErrorString(getDisplayString(), TAG_NAME,
					ATTR_STEP, this.stepAttribute));
		// Both bounds are inclusive. Begin 1, end 5, step 2 gives 1, 3, 5. Begin 5, end 1, step -2
		// gives 5, 3, 1. Begin 5, end 1, step 1 gives no iteration.
		for (int i = begin; step > 0 ? i <= end : i >= end; i += step)
		{
			// The index passed is the loop value itself, not a count of iterations.
			if (!runIteration(Integer.valueOf(i)))
				break;
		}
	}
}
