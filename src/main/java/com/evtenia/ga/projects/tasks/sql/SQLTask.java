package com.evtenia.ga.projects.tasks.sql;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.rowset.ResultSetRowSet;
import com.evtenia.ga.projects.ExecutionEvent;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.ResourceOverrideInfo;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.resources.DatabaseResource;
import com.evtenia.projects.context.ProjectContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs SQL statements on a database, one &lt;query&gt; after the other, on one connection. The
 * connection comes from a database resource (resourceId) or the task's own attributes (driver,
 * url, user, password). Rows of a query go to a row set variable; the number of rows changed by
 * other statements can go to a variable too. Variable references in a statement are bound as
 * statement parameters. With autoCommit false, all queries form one transaction that is rolled
 * back when one fails.
 */
public class SQLTask extends Task
{
	private static final long serialVersionUID = -8180337018866011961L;

	public static final String TAG_NAME = "sql";
	public static final String FRIENDLY_NAME = "SQL";
	public static final String ATTR_RESOURCE_ID = "resourceId";
	public static final String ATTR_URL = "url";
	public static final String ATTR_USER = "user";
	public static final String ATTR_PASSWORD = "password";
	public static final String ATTR_AUTO_COMMIT = "autoCommit";
	public static final String ATTR_QUERY_TIMEOUT = "queryTimeout";

	/** A variable reference in a statement: ${name}. */
	private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^{}]+)\\}");

	private String resourceIdAttribute = null;
	private String driverAttribute = null;
	private String urlAttribute = null;
	private String userAttribute = null;
	private String passwordAttribute = null;
	private String passwordIsEncryptedAttribute = null;
	private String autoCommitAttribute = null;
	private String queryTimeoutAttribute = null;

	public SQLTask(TaskContainer parent)
	{
		super(parent);
		this.label = getFriendlyName();
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return FRIENDLY_NAME;
	}

	public String getResourceType()
	{
		return DatabaseResource.TYPE;
	}

	@Override
	public ProductFeature getProductFeature()
	{
		return ProductFeature.DATABASE_TASK;
	}

	@Override
	public boolean isAgentComponent()
	{
		return true;
	}

	public String getResourceIdAttribute()
	{
		return resourceIdAttribute;
	}

	public void setResourceIdAttribute(String value)
	{
		this.resourceIdAttribute = value;
	}

	public String getDriverAttribute()
	{
		return driverAttribute;
	}

	public void setDriverAttribute(String value)
	{
		this.driverAttribute = value;
	}

	public String getUrlAttribute()
	{
		return urlAttribute;
	}

	public void setUrlAttribute(String value)
	{
		this.urlAttribute = value;
	}

	public String getUserAttribute()
	{
		return userAttribute;
	}

	public void setUserAttribute(String value)
	{
		this.userAttribute = value;
	}

	public String getPasswordAttribute()
	{
		return passwordAttribute;
	}

	public void setPasswordAttribute(String value)
	{
		this.passwordAttribute = value;
	}

	public String getPasswordIsEncryptedAttribute()
	{
		return passwordIsEncryptedAttribute;
	}

	public void setPasswordIsEncryptedAttribute(String value)
	{
		this.passwordIsEncryptedAttribute = value;
	}

	public String getAutoCommitAttribute()
	{
		return autoCommitAttribute;
	}

	public void setAutoCommitAttribute(String value)
	{
		this.autoCommitAttribute = value;
	}

	public String getQueryTimeoutAttribute()
	{
		return queryTimeoutAttribute;
	}

	public void setQueryTimeoutAttribute(String value)
	{
		this.queryTimeoutAttribute = value;
	}

	public QueryElement createQueryElement()
	{
		return new QueryElement(this);
	}

	public List<QueryElement> getQueries()
	{
		List<QueryElement> list = new ArrayList<QueryElement>();
		for (ProjectComponentInterface child : getChildren())
		{
			if (child instanceof QueryElement)
			{
				list.add((QueryElement) child);
			}
		}
		return list;
	}

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		try
		{
			super.validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		// A URL is required only without a resource. With a resourceId it is expected to come from
		// the resource.
		if (resourceIdAttribute == null)
		{
			ProjectUtilities.validateString(this, TAG_NAME, ATTR_URL, urlAttribute, true, false, messages);
		}
		ProjectUtilities.validateBoolean(this, TAG_NAME, ATTR_AUTO_COMMIT, autoCommitAttribute, false, messages);
		// The timeout must not be below 0. 0, or no value, leaves queries without a limit.
		ProjectUtilities.validateIntTooLow(this, TAG_NAME, ATTR_QUERY_TIMEOUT, queryTimeoutAttribute, false, 0, messages);
		if (!messages.isEmpty())
		{
			throw new ValidationException(messages);
		}
	}

	/**
	 * Collects the messages of the task and of every query before throwing, so all problems are
	 * reported together.
	 */
	@Override
	public void validate() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		try
		{
			validateAttributes();
		}
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		for (QueryElement query : getQueries())
		{
			try
			{
				query.validateAttributes();
			}
			catch (ValidationException e)
			{
				messages.addAll(e.getMessages());
			}
		}
		if (!messages.isEmpty())
		{
			throw new ValidationException(messages);
		}
	}

	public void execute() throws ExecutionException
	{
		if (!shouldRun())
		{
			return;
		}
		fireExecutionStarted(new ExecutionEvent(this));
		if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
		{
			fireInfo(this, ProjectMessages.getTaskStartedMessage(this));
		}
		String resourceName = null;
		if (resourceIdAttribute != null)
		{
			resourceName = ProjectUtilities.loadResource(this, ATTR_RESOURCE_ID, ATTR_RESOURCE_ID, resourceIdAttribute, getResourceType());
		}
		String url = ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_URL, urlAttribute, false);
		String user = userAttribute == null ? null : project.expandVariables(userAttribute);
		// The license quantity is checked before any connection is opened.
		ProjectContext.getInstance().getProjectUtilities().validateTaskForLicenseQuantity(this, getResourceType(), resourceName,
			new ResourceOverrideInfo(url, null, user));
		String password = passwordAttribute == null ? null : ProjectUtilities.internalValidatePassword(this, TAG_NAME, ATTR_PASSWORD,
			passwordAttribute, isTrue(passwordIsEncryptedAttribute), true);
		// autoCommit defaults to true when the attribute is absent.
		boolean autoCommit = autoCommitAttribute == null || ProjectUtilities.internalValidateBoolean(this, TAG_NAME, ATTR_AUTO_COMMIT,
			autoCommitAttribute);
		int queryTimeout = queryTimeoutAttribute == null ? 0 : ProjectUtilities.internalValidateIntTooLow(this, TAG_NAME,
			ATTR_QUERY_TIMEOUT, queryTimeoutAttribute, 0);

		// The driver class is loaded explicitly only when one is named. Otherwise DriverManager
		// has to find a driver for the URL by itself.
		if (driverAttribute != null)
		{
			String driver = project.expandVariables(driverAttribute);
			try
			{
				Class.forName(driver);
			}
			catch (ClassNotFoundException e)
			{
				throw new ExecutionException("The database driver " + driver + " is not installed", e);
			}
		}

		Properties properties = new Properties();
		// User and password are passed only when set, so a URL that carries its own credentials
		// still works.
		if (user != null)
		{
			properties.setProperty("user", user);
		}
		if (password != null)
		{
			properties.setProperty("password", password);
		}
		Connection connection = null;
		try
		{
			if (logLevel.compareTo(LogLevel.VERBOSE) >= 0)
			{
				fireInfo(this, "Connecting to " + url);
			}
			connection = DriverManager.getConnection(url, properties);
			connection.setAutoCommit(autoCommit);
			for (QueryElement query : getQueries())
			{
				// Hold and cancel are honoured between queries. An exception raised here goes
				// through the rollback below.
				checkForHoldAndCancel();
				runQuery(connection, query, queryTimeout);
			}
			// With autoCommit off, nothing is committed until every query has succeeded.
			if (!autoCommit)
			{
				connection.commit();
			}
		}
		catch (SQLException e)
		{
			// Rolls back only with autoCommit off. With it on, queries that already ran stay
			// committed.
			rollback(connection, autoCommit);
			throw ProjectUtilities.getExecutionException(this, e);
		}
		catch (ExecutionException | RuntimeException e)
		{
			rollback(connection, autoCommit);
			throw e;
		}
		finally
		{
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (SQLException e)
				{
					// A failed close is only a warning, so it does not replace an exception
					// already being thrown.
					fireWarning(this, e.getMessage());
				}
			}
		}
		// The finished message and event are only sent on success.
		if (logLevel.compareTo(LogLevel.NORMAL) >= 0)
		{
			fireInfo(this, ProjectMessages.getTaskFinishedMessage(this));
		}
		fireExecutionFinished(new ExecutionEvent(this));
	}

	private void rollback(Connection connection, boolean autoCommit)
	{
		if (connection != null && !autoCommit)
		{
			try
			{
				connection.rollback();
			}
			catch (SQLException e)
			{
				fireWarning(this, "Rollback failed: " + e.getMessage());
			}
		}
	}

	private void runQuery(Connection connection, QueryElement query, int queryTimeout) throws SQLException, ExecutionException
	{
		String statement = query.getStatementElement();
		// Checked again here, because execution may run without validation.
		if (statement == null || statement.trim().isEmpty())
		{
			throw new ExecutionException(getDisplayString() + ": a query needs a statement");
		}
		List<Object> parameters = new ArrayList<Object>();
		// The statement sent to the database holds "?" markers, never the values themselves.
		String sql = bindReferences(statement, parameters);
		if (logLevel.compareTo(LogLevel.VERBOSE) >= 0)
		{
			fireInfo(this, "Running: " + sql.trim());
		}
		try (PreparedStatement ps = connection.prepareStatement(sql))
		{
			if (queryTimeout > 0)
			{
				// 0 is not set, leaving the driver's default of no limit.
				ps.setQueryTimeout(queryTimeout);
			}
			for (int i = 0; i < parameters.size(); i++)
			{
				// JDBC parameters are numbered from 1. Values keep the type their variable has.
				ps.setObject(i + 1, parameters.get(i));
			}
			// Only the first result of the statement is read.
			boolean hasResultSet = ps.execute();
			if (hasResultSet)
			{
				try (ResultSet rs = ps.getResultSet())
				{
					// Without an outputVariable the rows are not kept.
					if (query.getOutputVariableAttribute() != null)
					{
						ResultSetRowSet rowSet = new ResultSetRowSet(rs);
						project.createOrReplaceVariable(project.expandVariables(query.getOutputVariableAttribute()), rowSet);
					}
				}
			}
			else
			{
				int count = ps.getUpdateCount();
				if (logLevel.compareTo(LogLevel.VERBOSE) >= 0)
				{
					fireInfo(this, count + " row(s) affected");
				}
				if (query.getRowsAffectedVariableAttribute() != null)
				{
					// The count is stored as a string.
					project.createOrReplaceVariable(project.expandVariables(query.getRowsAffectedVariableAttribute()), Integer.toString(count));
				}
			}
		}
	}

	/**
	 * Replaces each ${...} reference in the statement by a parameter marker and adds the value of
	 * the reference to the parameters.
	 */
	private String bindReferences(String statement, List<Object> parameters) throws ExecutionException
	{
		StringBuffer sb = new StringBuffer();
		Matcher m = REFERENCE.matcher(statement);
		while (m.find())
		{
			Object value;
			try
			{
				// The whole "${name}" is expanded, so the value keeps its object type instead of
				// being turned into text.
				value = project.expandVariablesObject(m.group());
			}
			catch (RuntimeException e)
			{
				throw new ExecutionException(getDisplayString() + ": " + e.getMessage(), e);
			}
			parameters.add(value);
			// "?" holds no "$" or "\", so appendReplacement takes it literally. For example, "a =
			// ${x} and b = ${y}" becomes "a = ? and b = ?", with the values of x and y in that
			// order.
			m.appendReplacement(sb, "?");
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
