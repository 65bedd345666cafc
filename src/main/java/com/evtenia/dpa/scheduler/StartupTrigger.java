package com.evtenia.dpa.scheduler;

import java.util.Calendar;

/**
 * Fires only when the server starts, so it has no fire times of its own. The definition is the
 * STARTUP code alone.
 */
public class StartupTrigger extends AbstractTrigger
{
	private static final long serialVersionUID = 1L;

	public StartupTrigger()
	{
		super();
	}

	@Override
	public Calendar getNextFireTime(Calendar last)
	{
		// The result is null whatever last is, so there is never a next fire time.
		return null;
	}

	@Override
	public String getDefinition()
	{
		// Exactly the three-character code, which parseTriggerDefinition demands for this kind.
		return TriggerType.STARTUP.getCode();
	}
}
