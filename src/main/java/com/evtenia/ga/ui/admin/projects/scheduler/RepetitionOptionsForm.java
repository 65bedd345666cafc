/*
 * Holds the repetition settings edited for a scheduled job: a rule type plus either duration and
 * delay values with their time units, or a variable condition. The no-argument constructor gives
 * defaults for a new job. The string constructor parses a stored rule and copies the fields its
 * concrete rule class carries. The two boolean helpers let the page decide whether repetition is
 * active and whether the condition fields are shown.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.dpa.scheduler.BasicRepetitionRule;
import com.evtenia.dpa.scheduler.ConditionalRepetitionRule;
import com.evtenia.dpa.scheduler.OnFailureRepetitionRule;
import com.evtenia.dpa.scheduler.OnSuccessRepetitionRule;
import com.evtenia.dpa.scheduler.RepetitionRule;
import com.evtenia.dpa.scheduler.RepetitionRuleType;
import com.evtenia.dpa.scheduler.RepetitionRuleUtilities;
import com.evtenia.dpa.scheduler.TimeUnit;

import java.io.Serializable;
import java.text.ParseException;

public class RepetitionOptionsForm implements Serializable
{
	private static final long serialVersionUID = 7756198560081251885L;
	
	private RepetitionRuleType repetitionRuleType = null;
	private int duration = 0;
	private TimeUnit durationUnits = null;
	private int delay = 0;
	private TimeUnit delayUnits = null;
	private String variableName = null;
	private String condition = null;
	private String variableValue = null;

	public RepetitionOptionsForm()
	{
		// Defaults are type R0, a duration of 2 hours and a delay of 20 minutes, so the duration
		// and delay fields start filled if another type is chosen.
		this.repetitionRuleType = RepetitionRuleType.R0;
		this.duration = 2;
		this.durationUnits = TimeUnit.HOURS;
		this.delay = 20;
		this.delayUnits = TimeUnit.MINUTES;
	}
	
	public RepetitionOptionsForm(String repetitionRule) throws ParseException
	{
		// With a null rule every field keeps its Java default, including a null rule type.
		if (repetitionRule != null)
		{
			// Throws ParseException for a string the parser rejects, and the constructor passes it
			// on to its caller.
			RepetitionRule rule = RepetitionRuleUtilities.parseRepetitionRule(repetitionRule);	
			if (rule instanceof BasicRepetitionRule)
			{
				BasicRepetitionRule basic = (BasicRepetitionRule)rule;
				this.repetitionRuleType = RepetitionRuleType.R1;
				this.duration = basic.getDuration();
				this.durationUnits = basic.getDurationUnits();
				this.delay = basic.getDelay();
				this.delayUnits = basic.getDelayUnits();
			}
			
			// These checks are separate ifs, so a rule that is an instance of more than one
			// checked class gets its type from the last matching check.
			if (rule instanceof OnFailureRepetitionRule)
				this.repetitionRuleType = RepetitionRuleType.R2;
			
			if (rule instanceof OnSuccessRepetitionRule)
				this.repetitionRuleType = RepetitionRuleType.R3;
			
			if (rule instanceof ConditionalRepetitionRule)
			{
				ConditionalRepetitionRule conditional = (ConditionalRepetitionRule)rule;
				this.repetitionRuleType = RepetitionRuleType.R4;
				this.variableName = conditional.getVariableName();
				// The operator is stored as its code string, since the form's condition field is a
				// String.
				this.condition = conditional.getOperator().getCode();
				this.variableValue = conditional.getVariableValue();
			}
		}
	}

	public RepetitionRuleType getRepetitionRuleType()
	{
		return repetitionRuleType;
	}

	public void setRepetitionRuleType(RepetitionRuleType repetitionRuleType)
	{
		this.repetitionRuleType = repetitionRuleType;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public TimeUnit getDurationUnits()
	{
		return durationUnits;
	}

	public void setDurationUnits(TimeUnit durationUnits)
	{
		this.durationUnits = durationUnits;
	}

	public int getDelay()
	{
		return delay;
	}

	public void setDelay(int delay)
	{
		this.delay = delay;
	}

	public TimeUnit getDelayUnits()
	{
		return delayUnits;
	}

	public void setDelayUnits(TimeUnit delayUnits)
	{
		this.delayUnits = delayUnits;
	}
	
	public String getVariableName()
	{
		return variableName;
	}

	public void setVariableName(String variableName)
	{
		this.variableName = variableName;
	}

	public String getCondition()
	{
		return condition;
	}

	public void setCondition(String condition)
	{
		this.condition = condition;
	}

	public String getVariableValue()
	{
		return variableValue;
	}

	public void setVariableValue(String variableValue)
	{
		this.variableValue = variableValue;
	}

	public boolean isRepetitionEnabled()
	{
		// True for every type except R0, including when the type is null.
		return this.repetitionRuleType != RepetitionRuleType.R0;
	}
	
	public boolean isRenderCondition()
	{
		return this.repetitionRuleType == RepetitionRuleType.R4;
	}
}
