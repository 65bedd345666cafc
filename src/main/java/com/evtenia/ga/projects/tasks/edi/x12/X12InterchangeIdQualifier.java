package com.evtenia.ga.projects.tasks.edi.x12;

/**
 * X12 interchange ID qualifiers (ISA05 and ISA07); the descriptions are in the bundle under "description.partnerQualifier.&lt;code&gt;".
 */
public enum X12InterchangeIdQualifier
{
	/**
	 * The codes are not contiguous and mix digits and letters, so look a qualifier up by its code,
	 * never by ordinal.
	 */
	DUNS("01"),
	SCAC("02"),
	FMC("03"),
	IATA("04"),
	GLOBAL_LOCATION_NUMBER("07"),
	UCC_EDI("08"),
	X121("09"),
	DEPARTMENT_OF_DEFENSE("10"),
	DEA("11"),
	PHONE("12"),
	UCS("13"),
	DUNS_PLUS_SUFFIX("14"),
	PETROLEUM_ACCOUNTANTS_CANADA("15"),
	DUNS_FOUR_CHARACTER_SUFFIX("16"),
	ABA("17"),
	AIAG("18"),
	EDI_COUNCIL_AUSTRALIA("19"),
	HEALTH_INDUSTRY_NUMBER("20"),
	INTEGRATED_DELIVERY_NETWORK("21"),
	CARRIER_IDENTIFICATION("27"),
	FISCAL_INTERMEDIARY("28"),
	MEDICARE_PROVIDER("29"),
	FEDERAL_TAX_ID("30"),
	JURISDICTION_ID("31"),
	FEDERAL_EMPLOYER_ID("32"),
	NAIC("33"),
	MEDICAID("34"),
	ASSOCIATION_MEXICANA("AM"),
	NATIONAL_RETAIL_MERCHANTS("NR"),
	SAFER_USER_ID("SA"),
	STANDARD_ADDRESS_NUMBER("SN"),
	MUTUALLY_DEFINED("ZZ");

	private final String code;

	private X12InterchangeIdQualifier(String code)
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
