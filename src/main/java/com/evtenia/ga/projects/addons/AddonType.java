package com.evtenia.ga.projects.addons;

/**
 * The kinds of add-ons, stored by code: cloud connectors, SMS providers and EDI (X12, EDIFACT)
 * document definitions.
 */
public enum AddonType
{
	/**
	 * The codes are stored with add-ons. Changing or reusing one would read stored add-ons as
	 * another type.
	 */
	CLOUD_CONNECTOR(1, "label.addonType.cloudConnector"),
	SMS(2, "label.addonType.sms"),
	X12(3, "label.addonType.x12"),
	EDIFACT(4, "label.addonType.edifact");

	private final int code;
	private final String labelKey;

	private AddonType(int code, String labelKey)
	{
		this.code = code;
		this.labelKey = labelKey;
	}

	public int getCode()
	{
		return this.code;
	}

	/**
	 * The bundle key of the type's display name.
	 */
	public String getLabelKey()
	{
		return this.labelKey;
	}

	/**
	 * The type of a stored code. Add-ons stored before types existed have code 0 and are cloud
	 * connectors.
	 */
	public static AddonType parse(int code)
	{
		if (code == 0)
			return CLOUD_CONNECTOR;
		for (AddonType t : values())
		{
			if (t.code == code)
				return t;
		}
		// An unknown nonzero code throws rather than falling back to a default.
		throw new IllegalArgumentException("Invalid add-on type: " + code);
	}

	public static AddonType parse(Integer code)
	{
		// A null code counts as 0, so it parses as CLOUD_CONNECTOR.
		return parse(code == null ? 0 : code.intValue());
	}
}
