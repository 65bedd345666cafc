package com.evtenia.ga.projects.tasks.edi.x12;

/**
 * X12 authorization information qualifiers (ISA01); the descriptions are in the bundle under "description.authInfo.&lt;code&gt;".
 */
public enum X12AuthInfoQualifier
{
	NO_AUTH("00"),
	UCS("01"),
	EDX("02"),
	ADDITIONAL_DATA("03"),
	RAIL("04"),
	DEPARTMENT_OF_DEFENSE("05"),
	FEDERAL_GOVERNMENT("06"),
	TRUCK("07"),
	OCEAN("08");

	/**
	 * The two-character code is what goes into ISA01 and into the bundle key.
	 */
	private final String code;

	private X12AuthInfoQualifier(String code)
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
