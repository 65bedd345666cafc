package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * Asks for the next value of a named sequence; the cluster's coordinator answers, so that only one
 * node advances the sequences.
 */
public class GetSequenceIDMessage extends AbstractSystemMessage implements Serializable
{
	/**
	 * Fixed so that nodes with this class can exchange the serialized message.
	 */
	private static final long serialVersionUID = 1L;

	private final String sequenceName;

	/**
	 * No sequence named: the name stays null (subclasses that fix one pass it to the other
	 * constructor).
	 */
	public GetSequenceIDMessage()
	{
		this(null);
	}

	/**
	 * A null name is kept as given.
	 */
	public GetSequenceIDMessage(String sequenceName)
	{
		this.sequenceName = sequenceName;
	}

	public String getSequenceName()
	{
		return sequenceName;
	}
}
