package com.evtenia.ga.projects.tasks.edi.x12;

/**
 * X12 security information qualifiers (ISA03); the descriptions are in the bundle under "description.securityInfo.&lt;code&gt;".
 */
public enum X12SecurityInfoQualifier
{
	NO_SECURITY("00"),
	PASSWORD("01");

	/**
	 * The code goes into ISA03 and into the bundle key.
	 */
	private final String code;

	private X12SecurityInfoQualifier(String code)
	{
		this.code = code;
	}

	/**
	 * The code written in the interchange header.
	 */
	public String getCode()
	{
		return code;
	}
}
