package com.evtenia.ga.projects.tasks.sql;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A &lt;query&gt; of the SQL task: its &lt;statement&gt; text, the variable the rows of a query
 * go to (outputVariable) and the variable the number of changed rows goes to
 * (rowsAffectedVariable). Variable references in the statement are sent to the database as
 * statement parameters, not as SQL text.
 */
public class QueryElement extends ProjectComponent
{
	private static final long serialVersionUID = 1447862231983020817L;

	public static final String TAG_NAME = "query";
	public static final String ATTR_OUTPUT_VARIABLE = "outputVariable";
	public static final String ATTR_ROWS_AFFECTED_VARIABLE = "rowsAffectedVariable";

	private String outputVariableAttribute = null;
	private String rowsAffectedVariableAttribute = null;
	private String statementElement = null;

	public QueryElement(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	@Override
	public String getFriendlyName()
	{
		return "Query";
	}

	@Override
	public boolean isAgentComponent()
	{
		return true;
	}

	public String getOutputVariableAttribute()
	{
		return outputVariableAttribute;
	}

	public void setOutputVariableAttribute(String value)
	{
		this.outputVariableAttribute = value;
	}

	public String getRowsAffectedVariableAttribute()
	{
		return rowsAffectedVariableAttribute;
	}

	public void setRowsAffectedVariableAttribute(String value)
	{
		this.rowsAffectedVariableAttribute = value;
	}

	/**
	 * The text of the statement, or null when the query has none.
	 */
	public String getStatementElement()
	{
		return statementElement;
	}

	public void setStatementElement(String value)
	{
		this.statementElement = value;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		// Both variables are optional. When given, each must be a valid identifier.
		ProjectUtilities.validateIdentifier(this, getParent(), TAG_NAME, ATTR_OUTPUT_VARIABLE, outputVariableAttribute, false, messages);
		ProjectUtilities.validateIdentifier(this, getParent(), TAG_NAME, ATTR_ROWS_AFFECTED_VARIABLE, rowsAffectedVariableAttribute, false,
			messages);
		String statement = getStatementElement();
		// A statement of only blanks counts as missing.
		if (statement == null || statement.trim().isEmpty())
		{
			// The message names the parent SQL task, because a query is reported as part of it.
			messages.add(new Message(Message.Severity.ERROR, getParent().getDisplayString() + ": a query needs a statement"));
		}
		if (!messages.isEmpty())
		{
			throw new ValidationException(messages);
		}
	}
}
