package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * Asks for the next value of a trading partner's counter (such as an EDI control number), named by
 * a prefix and a key.
 */
public class GetPartnerValueMessage extends AbstractSystemMessage implements Serializable
{
	/**
	 * Fixed so that nodes with this class can exchange the serialized message.
	 */
	private static final long serialVersionUID = 1L;

	private final int partnerId;
	private final String prefix;
	private final String key;

	/**
	 * The prefix and key together name the counter within the partner.
	 */
	public GetPartnerValueMessage(int partnerId, String prefix, String key)
	{
		this.partnerId = partnerId;
		this.prefix = prefix;
		this.key = key;
	}

	public int getPartnerId()
	{
		return partnerId;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public String getKey()
	{
		return key;
	}
}
