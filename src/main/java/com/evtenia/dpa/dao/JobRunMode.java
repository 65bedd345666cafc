package com.evtenia.dpa.dao;

public enum JobRunMode
{
	/**
	 * Unknown run mode
	 */
	UNKNOWN('U'),

	/**
	 * Batch run
	 */
	BATCH('B'),

	/**
	 * Job run manually using an interactive user interface.
	 */
	INTERACTIVE('I'),

	/**
	 * Run in debug mode
	 */
	DEBUG('D');

	private char code;

	private JobRunMode(char code)
	{
		this.code = code;
	}

	public char getCode()
	{
		return code;
	}
	
	/**
	 * Accepts exactly one character, 'U', 'B', 'I' or 'D', and is case-sensitive; anything else,
	 * including null, throws IllegalArgumentException rather than returning UNKNOWN.
	 */
	public static JobRunMode parse(String code)
	{
		if (code != null && code.length() == 1)
		{
			JobRunMode[] types = JobRunMode.values();
			for( JobRunMode type: types )
			{
				if( type.getCode() == code.charAt( 0 ))
				{
					return type;
				}
			}
		}

		throw new IllegalArgumentException( "Invalid code for type JobRunMode: " + code );
	}

}
