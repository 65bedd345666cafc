package com.evtenia.ga.projects.tasks.as;

/**
 * The Content-Transfer-Encoding used for the payload parts of an outgoing AS message.
 */
public enum ContentTransferEncoding
{
	BINARY("binary"),
	BASE64("base64"),
	EIGHT_BIT("8bit"),
	SEVEN_BIT("7bit");

	private final String value;

	private ContentTransferEncoding(String value)
	{
		this.value = value;
	}

	/**
	 * The header value, for example "binary".
	 */
	public String getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		// toString gives the header value, so BASE64 prints as "base64" and EIGHT_BIT as "8bit".
		return value;
	}
}
