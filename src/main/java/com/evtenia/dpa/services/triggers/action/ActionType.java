package com.evtenia.dpa.services.triggers.action;

/**
 * List of the types of built-in actions.
 */
public enum ActionType 
{
	/**
	 * The codes are persisted (see ActionFactory.compile), so existing values must not be
	 * renumbered. NONE uses -1 so that it stays outside the stored range.
	 */
	NONE((short) -1, "None"),
	CALL_REMOTE_PROJECT((short) 0, "Call Remote Project"),
	EMAIL((short) 1, "Send Email"),
	DELETE((short) 2, "Delete File"),
	MOVE((short) 3, "Move File"),
	EXECUTE((short)4,"Execute Native Command"),
	RENAME((short)5,"Rename File"),
	CALL_LOCAL_PROJECT((short)6,"Call Project"),
	COPY((short)7,"Copy File");

	/**
	 * Code of the action type.
	 */
	private short code = 0;
	
	/**
	 * Label for this action type.
	 */
	private String label = null;
	
	/**
	 * Creates an instance of this enum type.
	 * @param code Code for the enum type.
	 * @param label Label for the enum type.
	 */
	private ActionType(short code, String label)
	{
		this.code = code;
		this.label = label;
	}
	
	/**
	 * @return Code for the enum type.
	 */
	public short getCode()
	{
		return code;
	}
	
	/**
	 * @return Gets the label for this type of action.
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * Parses a code into the corresponding enum type.
	 * @param code Code for the type.
	 * @return Enum value of the type.
	 */
	public static ActionType parse(short code)
	{
		ActionType[] values = ActionType.values();
		
		for(ActionType type : values)
		{
			if(type.getCode() == code)
				return type;
		}
		
		// An unknown code throws instead of falling back to NONE.
		throw new IllegalArgumentException("Invalid code for type ActionType: " + code);
	}
}
