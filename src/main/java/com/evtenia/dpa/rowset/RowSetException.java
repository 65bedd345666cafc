package com.evtenia.dpa.rowset;

/**
 * A row set could not be read: no current row, a column index or name that does not exist, or a
 * value that cannot be converted to the requested type.
 */
public class RowSetException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * There is no cause; the message alone has to explain the failure.
	 */
	public RowSetException(String message)
	{
		super(message);
	}
}
