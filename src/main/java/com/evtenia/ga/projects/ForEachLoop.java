package com.evtenia.ga.projects;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.rowset.RowSet;
import com.evtenia.dpa.rowset.RowSetException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Runs its body once for each item of the collection held by itemsVariable (a file list, a list,
 * an array or the rows of a row set, each row as the list of its column values), putting the item
 * into currentItemVariable.
 */
public class ForEachLoop extends Loop
{
	private static final long serialVersionUID = 2236934036566006432L;

	public static final String TAG_NAME = "forEachLoop";
	public static final String ATTR_ITEMS_VARIABLE = "itemsVariable";
	public static final String ATTR_CURRENT_ITEM_VARIABLE = "currentItemVariable";

	private String itemsVariableAttribute = null;
	private String currentItemVariableAttribute = null;

	public ForEachLoop(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "For-Each Loop";
	}

	public String getItemsVariableAttribute()
	{
		return this.itemsVariableAttribute;
	}

	public void setItemsVariableAttribute(String itemsVariableAttribute)
	{
		this.itemsVariableAttribute = itemsVariableAttribute;
	}

	public String getCurrentItemVariableAttribute()
	{
		return this.currentItemVariableAttribute;
	}

	public void setCurrentItemVariableAttribute(String currentItemVariableAttribute)
	{
		this.currentItemVariableAttribute = currentItemVariableAttribute;
	}

	protected void validateLoopAttributes(List<Message> messages)
	{
		// itemsVariable must refer to an existing variable. currentItemVariable is a name the loop
		// creates.
		ProjectUtilities.validatePropertyReference(this, TAG_NAME, ATTR_ITEMS_VARIABLE, this.itemsVariableAttribute, true, messages);
		ProjectUtilities.validateIdentifier(this, this, TAG_NAME, ATTR_CURRENT_ITEM_VARIABLE, this.currentItemVariableAttribute,
				true, messages);
	}

	protected void loop() throws ExecutionException
	{
		// A null or unsupported value (a primitive array such as int[] is not an Object[]) reaches
		// the error branch below.
		Object items = getProject().resolveVariableReference(this.itemsVariableAttribute);
		// The item variable's name is expanded once, so every iteration writes to the same
		// variable.
		String itemName = getProject().expandVariables(this.currentItemVariableAttribute);
		Iterator<?> it = null;
		// Collection is tested before Iterable because every Collection is also an Iterable.
		if (items instanceof Collection)
			it = ((Collection<?>) items).iterator();
		else if (items instanceof Iterable)
			it = ((Iterable<?>) items).iterator();
		else if (items instanceof Object[])
			it = Arrays.asList((Object[]) items).iterator();
		else if (items instanceof RowSet)
			it = rows((RowSet) items).iterator();
		else
			throw new ExecutionException(ProjectMessages.getInvalidAttributeValueErrorString(getDisplayString(), TAG_NAME,
					ATTR_ITEMS_VARIABLE, this.itemsVariableAttribute));
		// The iteration number passed to runIteration is 1-based: three items give 1, 2 and 3.
		int index = 1;
		while (it.hasNext())
		{
			// Each item replaces the previous one. An empty collection runs the body never and
			// leaves the variable as it was.
			getProject().createOrReplaceVariable(itemName, it.next());
			// runIteration returning false stops the loop before the next item is set.
			if (!runIteration(Integer.valueOf(index++)))
				break;
		}
	}

	/**
	 * The rows of the row set from its cursor on, each as the list of its column values as the
	 * database gave them.
	 */
	private static List<List<Object>> rows(RowSet rowSet) throws ExecutionException
	{
		List<List<Object>> rows = new ArrayList<List<Object>>();
		try
		{
			// Read once. Columns are numbered from 1, so three columns give a row list of size 3.
			int count = rowSet.getMetaData().getColumnCount();
			while (rowSet.next())
			{
				List<Object> row = new ArrayList<Object>(count);
				for (int i = 1; i <= count; i++)
					row.add(rowSet.getObject(i));
				rows.add(row);
			}
		}
		catch (RowSetException e)
		{
			// The row set error becomes an ExecutionException that keeps its message and cause.
			throw new ExecutionException(e.getMessage(), e);
		}
		return rows;
	}
}
