package com.evtenia.ga.projects.tasks.as;

/**
 * How digest algorithm names are written in S/MIME micalg parameters and MDNs: RFC 3851 names
 * ("sha256") or RFC 5751 names ("sha-256"). The code is what settings store.
 */
public enum SignatureAlgorithmFormat
{
	rfc3851("1", "rfc3851"),
	rfc5751("2", "rfc5751");

	private final String code;
	private final String rfc;

	private SignatureAlgorithmFormat(String code, String rfc)
	{
		this.code = code;
		this.rfc = rfc;
	}

	public String getCode()
	{
		return code;
	}

	/**
	 * The RFC name, for example "rfc5751".
	 */
	public String getRfc()
	{
		return rfc;
	}

	/**
	 * Matches the code or the RFC name, ignoring case; null, empty or unknown values give null.
	 */
	public static SignatureAlgorithmFormat parse(String value)
	{
		// An empty or blank value is trimmed and matches nothing, so it gives null too.
		if (value == null)
		{
			return null;
		}
		String v = value.trim();
		for (SignatureAlgorithmFormat f : values())
		{
			// "1" and "rfc3851" both give rfc3851; "2" and "RFC5751" give rfc5751.
			if (f.code.equalsIgnoreCase(v) || f.rfc.equalsIgnoreCase(v))
			{
				return f;
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return rfc;
	}
}
