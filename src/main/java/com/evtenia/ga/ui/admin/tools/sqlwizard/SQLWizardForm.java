/*
 * Backs a multi-step wizard page that builds SQL statements against a database resource the user
 * picks. The constructor reads request parameters for popup mode, a preselected resource name and
 * a domain id. preRenderView then builds the connection info once and, if a resource name was
 * passed, connects to it. The schema, table and column picklist models are built lazily in that
 * order, each from the selections in the one before, and picklist events clear the models after
 * the changed one and drop clause rows whose columns are no longer offered. The where, join and
 * order-by rows, the statement type and the option flags all feed getStatement, which hands them
 * to SQLWizardAPI for the preview, the test run or the SQL returned by the dialog.
 */
package com.evtenia.ga.ui.admin.tools.sqlwizard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.PermissionNotAllowedException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.list.ClauseDataModel;
import com.evtenia.ga.ui.core.datamodel.list.DataTablePicklistModel;
import com.evtenia.ga.ui.core.datamodel.list.PicklistSelectionEvent;
import com.evtenia.ga.ui.core.datamodel.list.PicklistSelectionListener;
import com.evtenia.ga.ui.core.tools.sqlwizard.Column;
import com.evtenia.ga.ui.core.tools.sqlwizard.ColumnComparator;
import com.evtenia.ga.ui.core.tools.sqlwizard.DatabaseInformation;
import com.evtenia.ga.ui.core.tools.sqlwizard.Join;
import com.evtenia.ga.ui.core.tools.sqlwizard.NamedList;
import com.evtenia.ga.ui.core.tools.sqlwizard.OrderBy;
import com.evtenia.ga.ui.core.tools.sqlwizard.Results;
import com.evtenia.ga.ui.core.tools.sqlwizard.SQLWizardAPI;
import com.evtenia.ga.ui.core.tools.sqlwizard.SQLWizardConnectionInfo;
import com.evtenia.ga.ui.core.tools.sqlwizard.Schema;
import com.evtenia.ga.ui.core.tools.sqlwizard.Table;
import com.evtenia.ga.ui.core.tools.sqlwizard.Where;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;
import javax.faces.model.SelectItemGroup;

import org.primefaces.event.FlowEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds all wizard state in fields. A null model or option-list field means the matching getter
 * rebuilds it on its next call, so the reset methods work by nulling fields rather than by
 * rebuilding them.
 */
public class SQLWizardForm implements PicklistSelectionListener
{
	private static final Logger LOGGER=LoggerFactory.getLogger(SQLWizardForm.class);
	/**
	 * Request parameter names read by the constructor; the mode value is compared to MODE_POPUP
	 * ignoring case, so "POPUP" also turns popup mode on.
	 */
	public static final String PARAM_RESOURCE_NAME="resourceName";
	public static final String PARAM_MODE="mode";
	public static final String MODE_POPUP="popup";

	/**
	 * Step ids that renderTab compares against to decide which wizard tabs to show for the current
	 * statement type.
	 */
	public static final String STEP_ID_SCHEMA="schema";
	public static final String STEP_ID_TABLE="table";
	public static final String STEP_ID_COLUMN="column";
	public static final String STEP_ID_COLUMN_HEADINGS="columnHeadings";
	public static final String STEP_ID_WHERE="where";
	public static final String STEP_ID_JOIN="join";
	public static final String STEP_ID_ORDER_BY="orderBy";
	public static final String STEP_ID_VALUES="values";

	/**
	 * Ids handed to each picklist model and read back from PicklistSelectionEvent, so
	 * picklistSelectionChanged can tell which list changed.
	 */
	private static final String PICKLIST_ID_SCHEMA="schema";
	private static final String PICKLIST_ID_TABLE="table";
	private static final String PICKLIST_ID_COLUMN="column";

	/**
	 * The value of this parameter must parse as an integer domain id, and it replaces the domains
	 * selected in the admin client.
	 */
	public static final String PARAM_DOMAIN="domain";


	private ResourceVO selectedResource=null;
	private SQLWizardConnectionInfo connectionInfo=null;
	private DatabaseInformation dbInfo=null;

	private DataTablePicklistModel<Schema> schemaDataModel=null;
	private DataTablePicklistModel<Table> tableDataModel=null;
	private DataTablePicklistModel<Column> columnDataModel=null;
	private ClauseDataModel<Where> whereDataModel=null;
	private ClauseDataModel<Join> joinDataModel=null;
	private ClauseDataModel<OrderBy> orderByDataModel=null;
	/**
	 * Passed to SQLWizardAPI.getStatement only for SELECT statements; resetWizard and
	 * resetConnection set it back to 0.
	 */
	private int headingType=0;
	private boolean quoteIdentifiers=false;
	private boolean qualified=false;
	/**
	 * Makes preRenderView do its setup only on the first call.
	 */
	private boolean preRenderInitialized=false;
	private List<SelectItem> availableWhereOperators=null;
	private List<SelectItem> availableJoinOperators=null;
	private List<SelectItem> availableJoinTypes=null;
	private List<SelectItem> availableValueTypes=null;
	private List<SelectItem> availableConjunctions=null;
	private List<SelectItem> availableWhereFunctions=null;
	private List<SelectItem> availableClauseAllColumns=null;
	private List<SelectItem> availableClauseSelectedColumns=null;
	private List<SelectItem> availableOrders=null;
	private List<ResourceVO> availableResources=null;
	private String previewQuery=null;
	private boolean connected=false;
	private boolean showTestResults=false;
	private List<Results> resultData=null;

	/**
	 * Starts empty, is set from the first result row by testQuery, and is set to null by
	 * backFromTest.
	 */
	private List<String> resultColumns=new ArrayList<String>();
	private boolean popup=false;
	private String resourceParam=null;
	private List<DomainVO> domains=null;
	private String schemaFilter=null;
	private String tableFilter=null;
	private String columnFilter=null;
	/**
	 * Created together with the column model and kept so that sortAlphaOrder and sortDBOrder can
	 * switch its order and re-sort. It stays null until getColumnDataModel has built a model.
	 */
	private ColumnComparator columnComparator=null;

	/**
	 * False only while a column picklist event is handled, so the selected-column options keep the
	 * user's order; picklistSelectionChanged sets it back to true afterwards.
	 */
	boolean sortSelectedColumns=true;

	/**
	 * Each label is both the value shown in the statement type list and the text that parse
	 * matches against.
	 */
	public enum StatementTypes
	{
		SELECT("Select"),
		INSERT("Insert"),
		UPDATE("Update"),
		DELETE("Delete");

		private String label=null;

		private StatementTypes(String label)
		{
			this.label=label;
		}

		public String getLabel()
		{
			return label;
		}

		/**
		 * Matches labels ignoring case, and any unmatched input falls back to SELECT. For example
		 * "update" gives UPDATE, while null or "Merge" gives SELECT, because equalsIgnoreCase
		 * returns false for both.
		 */
		public static StatementTypes parse(String type)
		{
			for(StatementTypes s : StatementTypes.values())
			{
				if(s.label.equalsIgnoreCase(type))
					return s;
			}
			return StatementTypes.SELECT;
		}
	}

	/**
	 * Built once by getStatementTypes; selectedStatementType holds the chosen label or null, and
	 * null counts as SELECT.
	 */
	private SelectItem[] statementTypes=null;
	private String selectedStatementType=null;

	/**
	 * Reads from the current FacesContext, so the bean can only be created while a JSF request is
	 * being handled.
	 */
	public SQLWizardForm()
	{
		popup=false;

		Map<String,String> paramMap=FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		if(paramMap.containsKey(PARAM_MODE)&&paramMap.get(PARAM_MODE).equalsIgnoreCase(MODE_POPUP))
			popup=true;

		if(paramMap.containsKey(PARAM_RESOURCE_NAME))
			resourceParam=paramMap.get(PARAM_RESOURCE_NAME);

		// A domain parameter limits the wizard to that single domain. Integer.valueOf throws
		// NumberFormatException if the value is not numeric.
		if(paramMap.containsKey(PARAM_DOMAIN))
		{
			domains=new ArrayList<DomainVO>(1);
			String s=paramMap.get(PARAM_DOMAIN);
			Integer id=Integer.valueOf(s);
			domains.add(DomainAPI.getDomain(id.intValue()));
		}
		else
			domains=AdminClientUIUtilities.getSelectedDomains();
	}

	/**
	 * Agent and agent group ids stay 0 unless the admin client is in agent mode. The flag is set
	 * before the resource lookup, so the early return for an empty resource name still counts as
	 * done. The resource name is matched ignoring case, the first match is connected, and when
	 * nothing matches the wizard stays unconnected.
	 */
	public void preRenderView()
	{
		if(!preRenderInitialized)
		{
			int agentId=0;
			int agentGroupId=0;
			if(AdminClientUIUtilities.isAgentMode())
			{
				AgentConsoleSession session=AdminClientUIUtilities.getAgentConsole();
				agentId=session.getAgentId();
				agentGroupId=session.getAgentGroupId();
			}
			connectionInfo=new SQLWizardConnectionInfo();
			connectionInfo.setUserSession(AdminClientUIUtilities.getAdminUserSession());
			connectionInfo.setDomains(domains);
			connectionInfo.setAgentId(agentId);
			connectionInfo.setAgentGroupId(agentGroupId);

			preRenderInitialized=true;

			if(StringUtilities.isEmpty(resourceParam))
				return;

			for(ResourceVO r : getAvailableResources())
			{
				if(r.getName().equalsIgnoreCase(resourceParam))
				{
					selectedResource=r;
					resetConnection();
					break;
				}
			}
		}
	}

	public boolean isPopup()
	{
		return popup;
	}

	public boolean isShowTestResults()
	{
		return showTestResults;
	}

	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * Looks only at the last value stored by getPreviewQuery and does not rebuild the query.
	 */
	public boolean isPreviewQueryRendered()
	{
		return(!StringUtilities.isEmpty(previewQuery));
	}

	public ResourceVO getSelectedResource()
	{
		return selectedResource;
	}

	public void setSelectedResource(ResourceVO selectedResource)
	{
		this.selectedResource=selectedResource;
	}

	public List<Results> getResultData()
	{
		return resultData;
	}

	public List<String> getResultColumns()
	{
		return resultColumns;
	}

	/**
	 * Schemas are fetched once per connection. On a failure the error is shown and the field stays
	 * null, so the next call tries again. Single selection is set on every call because the
	 * statement type can change after the model is built; only SELECT allows several schemas.
	 */
	public DataTablePicklistModel<Schema> getSchemaDataModel()
	{
		if(schemaDataModel==null)
		{
			try
			{
				List<Schema> l=SQLWizardAPI.getSchemas(connectionInfo);
				schemaDataModel=new DataTablePicklistModel<Schema>(l,new ArrayList<Schema>(),this,PICKLIST_ID_SCHEMA);
			}
			catch(PermissionNotAllowedException e)
			{
				UIUtilities.addError(e.getMessage(), popup);
			}
			catch(DAOException e)
			{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e.getMessage(), popup);
			}
		}

		if(schemaDataModel!=null)
			schemaDataModel.setSingleSelection(getCurrentStatementType()!=StatementTypes.SELECT);
		return schemaDataModel;
	}

	/**
	 * Lists the tables of the schemas in the schema model's target list, sorted, so the schema
	 * model must already exist. Like schemas, tables can be multi-selected only for SELECT.
	 */
	public DataTablePicklistModel<Table> getTableDataModel()
	{
		if(tableDataModel==null)
		{
			try
			{
				List<Table> tables=SQLWizardAPI.getTables(connectionInfo,schemaDataModel.getAvailableTarget(),dbInfo);
				tableDataModel=new DataTablePicklistModel<Table>(tables,new ArrayList<Table>(),this,PICKLIST_ID_TABLE);
				tableDataModel.sortAvailable();
			}
			catch(PermissionNotAllowedException e)
			{
				UIUtilities.addError(e.getMessage(), popup);
			}
			catch(DAOException e)
			{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e.getMessage(), popup);
			}
		}

		if(tableDataModel!=null)
			tableDataModel.setSingleSelection(getCurrentStatementType()!=StatementTypes.SELECT);
		return tableDataModel;
	}

	/**
	 * Waits for a table model to exist and then loads the columns of its target tables. Columns
	 * start in database position order, and the comparator is kept so the order can be switched
	 * later.
	 */
	public DataTablePicklistModel<Column> getColumnDataModel()
	{
		if(columnDataModel==null&&tableDataModel!=null)
		{
			try
			{
				List<Column> columns=SQLWizardAPI.getColumns(connectionInfo,tableDataModel.getAvailableTarget(),dbInfo);
				columnDataModel=new DataTablePicklistModel<Column>(columns,new ArrayList<Column>(),this,PICKLIST_ID_COLUMN);
				columnComparator=new ColumnComparator();
				columnComparator.setSortOrder(ColumnComparator.SORT_ORDER.POSITION);
				columnDataModel.setCustomComparator(columnComparator);
			}
			catch(PermissionNotAllowedException e)
			{
				UIUtilities.addError(e.getMessage(), popup);
			}
			catch(DAOException e)
			{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e.getMessage(), popup);
			}
		}
		return columnDataModel;
	}

	public DatabaseInformation getDbInfo()
	{
		return dbInfo;
	}

	public int getHeadingType()
	{
		return headingType;
	}

	/**
	 * Switching statement type discards clauses, column choices and options, since each type uses
	 * a different set of steps.
	 */
	public void statementTypeChangeListener()
	{
		resetWizard();
	}

	public boolean isRenderInsertValueTable()
	{
		return StatementTypes.INSERT==getCurrentStatementType();
	}

	public boolean isRenderUpdateValueTable()
	{
		return StatementTypes.UPDATE==getCurrentStatementType();
	}

	/**
	 * For INSERT, UPDATE and DELETE the table list locks once one table is chosen; for example
	 * UPDATE with one target table returns true, while SELECT always returns false.
	 * isSchemaDisabled applies the same rule to schemas.
	 */
	public boolean isTableDisabled()
	{
		if(getCurrentStatementType()!=StatementTypes.SELECT&&tableDataModel!=null&&tableDataModel.getAvailableTarget().size()>0)
		{
			return true;
		}
		return false;
	}

	public boolean isSchemaDisabled()
	{
		if(getCurrentStatementType()!=StatementTypes.SELECT&&schemaDataModel!=null&&schemaDataModel.getAvailableTarget().size()>0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Columns show for SELECT and UPDATE, Where for everything except INSERT, headings, joins and
	 * order-by only for SELECT, and values for INSERT and UPDATE. For example DELETE shows only
	 * Where among these. Any other id, including the schema and table ids, null or empty, returns
	 * false.
	 */
	public boolean renderTab(String stepId)
	{
		if(!StringUtilities.isEmpty(stepId))
		{
			if(STEP_ID_COLUMN.equals(stepId))
			{
				if(getCurrentStatementType()==StatementTypes.SELECT||getCurrentStatementType()==StatementTypes.UPDATE)
					return true;
				else
					return false;
			}

			if(STEP_ID_WHERE.equals(stepId))
			{
				if(getCurrentStatementType()!=StatementTypes.INSERT)
					return true;
				else
					return false;
			}

			if(STEP_ID_COLUMN_HEADINGS.equals(stepId)||STEP_ID_JOIN.equals(stepId)||STEP_ID_ORDER_BY.equals(stepId))
			{
				if(getCurrentStatementType()==StatementTypes.SELECT)
					return true;
				else
					return false;
			}

			if(STEP_ID_VALUES.equals(stepId))
			{
				if(getCurrentStatementType()==StatementTypes.INSERT||getCurrentStatementType()==StatementTypes.UPDATE)
					return true;
				else
					return false;
			}
		}

		return false;
	}

	public void setHeadingType(int headingType)
	{
		this.headingType=headingType;
	}

	public boolean isQualified()
	{
		return qualified;
	}

	public void setQualified(boolean qualified)
	{
		this.qualified=qualified;
	}

	public boolean isQuoteIdentifiers()
	{
		return quoteIdentifiers;
	}

	public void setQuoteIdentifiers(boolean quoteIdentifiers)
	{
		this.quoteIdentifiers=quoteIdentifiers;
	}

	public String getSchemaFilter()
	{
		return schemaFilter;
	}

	public void setSchemaFilter(String schemaFilter)
	{
		this.schemaFilter=schemaFilter;
	}

	public String getTableFilter()
	{
		return tableFilter;
	}

	public void setTableFilter(String tableFilter)
	{
		this.tableFilter=tableFilter;
	}

	public String getColumnFilter()
	{
		return columnFilter;
	}

	public void setColumnFilter(String columnFilter)
	{
		this.columnFilter=columnFilter;
	}

	public String getSelectedStatementType()
	{
		return selectedStatementType;
	}

	public void setSelectedStatementType(String selectedStatementType)
	{
		this.selectedStatementType=selectedStatementType;
	}

	/**
	 * Parses on every call, so an unset or unknown selection is handled as SELECT.
	 */
	private StatementTypes getCurrentStatementType()
	{
		return StatementTypes.parse(selectedStatementType);
	}

	public SelectItem[] getStatementTypes()
	{
		if(statementTypes==null)
		{
			statementTypes=new SelectItem[]
			{ new SelectItem(StatementTypes.SELECT.getLabel()),new SelectItem(StatementTypes.INSERT.getLabel()),new SelectItem(StatementTypes.UPDATE.getLabel()),
					new SelectItem(StatementTypes.DELETE.getLabel()) };
		}
		return statementTypes;
	}

	/**
	 * Returns the stored preview without rebuilding it, unlike getPreviewQuery.
	 */
	public String getPreviewQueryString()
	{
		return previewQuery;
	}

	/**
	 * Rebuilds the preview text on every call with preview set to true. On an error the message is
	 * shown and the previous preview is returned.
	 */
	public String getPreviewQuery()
	{
		try
		{
			previewQuery=getStatement(true);
		}
		catch(PermissionNotAllowedException e)
		{
			UIUtilities.addError(e.getMessage(), popup);
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage(), popup);
		}
		return previewQuery;
	}

	/**
	 * Clause models start with one blank row so the page always has a row to edit; the join and
	 * order-by getters do the same.
	 */
	public ClauseDataModel<Where> getWhereDataModel()
	{
		if(whereDataModel==null)
		{
			List<Where> l=new ArrayList<Where>(1);
			l.add(new Where());
			whereDataModel=new ClauseDataModel<Where>(l);
		}
		return whereDataModel;
	}

	/**
	 * Uses the field directly, so getWhereDataModel must have run first; addJoin and addOrderBy
	 * work the same way.
	 */
	public void addWhere()
	{
		whereDataModel.addRow(new Where());
	}

	public ClauseDataModel<Join> getJoinDataModel()
	{
		if(joinDataModel==null)
		{
			List<Join> l=new ArrayList<Join>(1);
			l.add(new Join());
			joinDataModel=new ClauseDataModel<Join>(l);
		}
		return joinDataModel;
	}

	public void addJoin()
	{
		joinDataModel.addRow(new Join());
	}

	public ClauseDataModel<OrderBy> getOrderByDataModel()
	{
		if(orderByDataModel==null)
		{
			List<OrderBy> l=new ArrayList<OrderBy>(1);
			l.add(new OrderBy());
			orderByDataModel=new ClauseDataModel<OrderBy>(l);
		}
		return orderByDataModel;
	}

	public void addOrderBy()
	{
		orderByDataModel.addRow(new OrderBy());
	}

	/**
	 * The agent ids are read on every call but are used only the first time, when the "database"
	 * resources for the chosen domains are loaded and kept. On a DAOException an empty list is
	 * returned and not stored, so the next call loads again.
	 */
	public List<ResourceVO> getAvailableResources()
	{
		int agentId=0;
		int agentGroupId=0;
		if(AdminClientUIUtilities.isAgentMode())
		{
			AgentConsoleSession session=AdminClientUIUtilities.getAgentConsole();
			agentId=session.getAgentId();
			agentGroupId=session.getAgentGroupId();
		}

		if(availableResources==null)
		{
			try
			{
				availableResources=ResourceAPI.getResources(AdminClientUIUtilities.getAdminUserSession(),"database",domains,agentId,agentGroupId);
			}
			catch(DAOException e)
			{
				LOGGER.error(e.getMessage(), e);
				return new ArrayList<ResourceVO>();
			}
		}

		return availableResources;
	}

	public List<SelectItem> getAvailableWhereOperators()
	{
		if(availableWhereOperators==null)
		{
			availableWhereOperators=new ArrayList<SelectItem>(14);
			availableWhereOperators.add(new SelectItem("="));
			availableWhereOperators.add(new SelectItem(">"));
			availableWhereOperators.add(new SelectItem(">="));
			availableWhereOperators.add(new SelectItem("<"));
			availableWhereOperators.add(new SelectItem("<="));
			availableWhereOperators.add(new SelectItem("<>"));
			availableWhereOperators.add(new SelectItem("BETWEEN"));
			availableWhereOperators.add(new SelectItem("CONTAINS"));
			availableWhereOperators.add(new SelectItem("NOT CONTAINS"));
			availableWhereOperators.add(new SelectItem("IN"));
			availableWhereOperators.add(new SelectItem("NOT IN"));
			availableWhereOperators.add(new SelectItem("IS NULL"));
			availableWhereOperators.add(new SelectItem("IS NOT NULL"));
		}
		return availableWhereOperators;
	}

	public List<SelectItem> getAvailableJoinOperators()
	{
		if(availableJoinOperators==null)
		{
			availableJoinOperators=new ArrayList<SelectItem>(6);
			availableJoinOperators.add(new SelectItem("="));
			availableJoinOperators.add(new SelectItem(">"));
			availableJoinOperators.add(new SelectItem(">="));
			availableJoinOperators.add(new SelectItem("<"));
			availableJoinOperators.add(new SelectItem("<="));
			availableJoinOperators.add(new SelectItem("<>"));
		}
		return availableJoinOperators;
	}

	public List<SelectItem> getAvailableJoinTypes()
	{
		if(availableJoinTypes==null)
		{
			availableJoinTypes=new ArrayList<SelectItem>(4);
			availableJoinTypes.add(new SelectItem("INNER JOIN"));
			availableJoinTypes.add(new SelectItem("LEFT OUTER JOIN"));
			availableJoinTypes.add(new SelectItem("RIGHT OUTER JOIN"));
		}
		return availableJoinTypes;
	}

	/**
	 * Item values are the codes "0" to "3" and the labels are what the user sees.
	 */
	public List<SelectItem> getAvailableValueTypes()
	{
		if(availableValueTypes==null)
		{
			availableValueTypes=new ArrayList<SelectItem>(5);
			availableValueTypes.add(new SelectItem("0","Constant"));
			availableValueTypes.add(new SelectItem("1","Column"));
			availableValueTypes.add(new SelectItem("2","Function"));
			availableValueTypes.add(new SelectItem("3","Parameter"));
		}
		return availableValueTypes;
	}

	/**
	 * The blank first entry lets a row have no conjunction.
	 */
	public List<SelectItem> getAvailableConjunctions()
	{
		if(availableConjunctions==null)
		{
			availableConjunctions=new ArrayList<SelectItem>(3);
			availableConjunctions.add(new SelectItem(""));
			availableConjunctions.add(new SelectItem("AND"));
			availableConjunctions.add(new SelectItem("OR"));
		}
		return availableConjunctions;
	}

	/**
	 * Builds a grouped option list once: a blank item, then a group header each time the table
	 * name changes, followed by that table's columns with the full name as value and the short
	 * name as label. For example, columns A.x, A.y and B.z give blank, group A, x, y, group B, z.
	 * The field is set before the early returns, so an empty list stays in place until a picklist
	 * event or a reset clears it.
	 */
	public List<SelectItem> getAvailableClauseAllColumns()
	{
		if(availableClauseAllColumns==null)
		{
			availableClauseAllColumns=new ArrayList<SelectItem>();

			if(tableDataModel==null)
				return availableClauseAllColumns;

			List<Table>selectedTables=tableDataModel.getAvailableTarget();

			if(selectedTables.size()<=0)
				return availableClauseAllColumns;

			List<Column> columns=null;
			try
			{
				columns=SQLWizardAPI.getColumns(connectionInfo,selectedTables,dbInfo);
			}
			catch(PermissionNotAllowedException e)
			{
				UIUtilities.addError(e.getMessage(), popup);
				return availableClauseAllColumns;
			}
			catch(DAOException e)
			{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e, popup);
				return availableClauseAllColumns;
			}

			Collections.sort(columns, new ColumnComparator());

			String currentTable=null;
			availableClauseAllColumns.add(new SelectItem(""));
			for(Column column : columns)
			{
				String table=column.getTable().getFullName();
				if(!table.equals(currentTable))
				{
					availableClauseAllColumns.add(new SelectItemGroup(table));
					currentTable=table;
				}
				availableClauseAllColumns.add(new SelectItem(column.getFullName(),column.getName()));
			}
		}
		return availableClauseAllColumns;
	}

	/**
	 * Grouped the same way as getAvailableClauseAllColumns, but only from columns in the column
	 * model's target list. Sorting is skipped while a column picklist event is handled, so the
	 * user's order is kept.
	 */
	public List<SelectItem> getAvailableClauseSelectedColumns()
	{
		if(availableClauseSelectedColumns==null)
		{
			availableClauseSelectedColumns=new ArrayList<SelectItem>();

			if(columnDataModel==null)
				return availableClauseSelectedColumns;

			List<Column> selectedColumns=columnDataModel.getAvailableTarget();

			if(selectedColumns.size()<=0)
				return availableClauseSelectedColumns;

			if(sortSelectedColumns)
				Collections.sort(selectedColumns,new ColumnComparator());

			String currentTable=null;
			availableClauseSelectedColumns.add(new SelectItem(""));
			for(Column column : selectedColumns)
			{
				String table=column.getTable().getFullName();
				if(!table.equals(currentTable))
				{
					availableClauseSelectedColumns.add(new SelectItemGroup(table));
					currentTable=table;
				}
				availableClauseSelectedColumns.add(new SelectItem(column.getFullName(),column.getName()));
			}
		}
		return availableClauseSelectedColumns;
	}

	/**
	 * Needs dbInfo, which resetConnection sets after a successful connection. Each named function
	 * list becomes a group header followed by its function names.
	 */
	public List<SelectItem> getAvailableWhereFunctions()
	{
		if(availableWhereFunctions==null)
		{
			availableWhereFunctions=new ArrayList<SelectItem>();
			availableWhereFunctions.add(new SelectItem(""));

			for(NamedList<String> l : dbInfo.getFunctions())
			{
				String group=l.getListName();
				availableWhereFunctions.add(new SelectItemGroup(group));
				for(String s : l)
				{
					availableWhereFunctions.add(new SelectItem(s));
				}
			}
		}
		return availableWhereFunctions;
	}

	public List<SelectItem> getAvailableOrders()
	{
		if(availableOrders==null)
		{
			availableOrders=new ArrayList<SelectItem>(3);
			availableOrders.add(new SelectItem(""));
			availableOrders.add(new SelectItem("ASCENDING"));
			availableOrders.add(new SelectItem("DESCENDING"));
		}
		return availableOrders;
	}

	/**
	 * Both sort actions need the column model and comparator from getColumnDataModel; they change
	 * the comparator's order and re-sort the available column list.
	 */
	public void sortAlphaOrder()
	{
		columnComparator.setSortOrder(ColumnComparator.SORT_ORDER.ALPHABETICAL);
		columnDataModel.sortAvailable();
	}

	public void sortDBOrder()
	{
		columnComparator.setSortOrder(ColumnComparator.SORT_ORDER.POSITION);
		columnDataModel.sortAvailable();
	}

	/**
	 * Filtering schemas does nothing before the schema model exists, while the table and column
	 * filters expect their models to be built.
	 */
	public void filterSchemas()
	{
		if(schemaDataModel!=null)
		{
			schemaDataModel.filter(schemaFilter);
		}
	}

	public void filterTables()
	{
		tableDataModel.filter(tableFilter);
	}

	public void filterColumns()
	{
		columnDataModel.filter(columnFilter);
	}

	/**
	 * A schema change clears the tables, columns and both column option lists. A table change
	 * clears the columns and the option lists. A column change clears only the selected-column
	 * options and turns sorting off. removeUnavailableColumns then rebuilds the option lists
	 * through their getters and drops clause rows that point at columns no longer offered.
	 */
	@Override
	public void picklistSelectionChanged(PicklistSelectionEvent event)
	{
		String source=event.getPicklistId();
		if(PICKLIST_ID_SCHEMA.equals(source))
		{
			tableDataModel=null;
			tableFilter=null;
			columnDataModel=null;
			columnFilter=null;
			availableClauseAllColumns=null;
			availableClauseSelectedColumns=null;
		}
		else if(PICKLIST_ID_TABLE.equals(source))
		{
			columnDataModel=null;
			columnFilter=null;
			availableClauseAllColumns=null;
			availableClauseSelectedColumns=null;
		}
		else if(PICKLIST_ID_COLUMN.equals(source))
		{
			//Keep the selected columns in their current order while removing unavailable columns
			availableClauseSelectedColumns=null;
			sortSelectedColumns=false;
		}

		// Sorting is turned back on after the pruning, so later rebuilds of the selected-column
		// options sort again.
		removeUnavailableColumns();
		sortSelectedColumns=true;
	}

	/**
	 * Calls getPreviewQuery, so checking the button also rebuilds and stores the preview. The test
	 * button is shown for any non-SELECT statement, or for SELECT when the preview is empty.
	 */
	public boolean isShowTestButton()
	{
		return StatementTypes.SELECT!=getCurrentStatementType()||StringUtilities.isEmpty(getPreviewQuery());
	}

	/**
	 * The column model is replaced with an empty model rather than nulled, so getColumnDataModel
	 * does not load columns again until a table event clears it. The schema model is rebuilt only
	 * when schemas were chosen, which clears that choice.
	 */
	private void resetWizard()
	{
		joinDataModel=null;
		orderByDataModel=null;
		whereDataModel=null;
		columnDataModel=new DataTablePicklistModel<Column>(new ArrayList<Column>(),new ArrayList<Column>(),this,PICKLIST_ID_COLUMN);
		tableDataModel=null;
		if(!schemaDataModel.getAvailableTarget().isEmpty())
		{
			schemaDataModel=null;
			getSchemaDataModel();
		}

		previewQuery=null;
		quoteIdentifiers=false;
		qualified=false;
		headingType=0;
		columnFilter=null;
		tableFilter=null;
		schemaFilter=null;
		availableClauseAllColumns=null;
		availableClauseSelectedColumns=null;
		sortSelectedColumns=true;
	}

	/**
	 * Clears the value of the row the where table is currently on, so a value entered for the old
	 * value type is not kept under the new one.
	 */
	public void whereTypeChanged(AjaxBehaviorEvent event)
	{
		whereDataModel.getRowData().setValue(null);
	}

	/**
	 * Where and join rows are checked against all columns of the chosen tables, and order-by rows
	 * only against the chosen columns. Rows to drop are collected first and removed after each
	 * loop rather than while the wrapped list is being iterated. Any list left empty gets one
	 * blank row again.
	 */
	private void removeUnavailableColumns()
	{
		List<SelectItem> selectedColumns=getAvailableClauseSelectedColumns();
		List<SelectItem> allColumns=getAvailableClauseAllColumns();

		if(whereDataModel!=null)
		{
			List<Where> wheres=whereDataModel.getWrappedData();
			List<Where> wheresToRemove=new ArrayList<Where>(10);
			for(Where where : wheres)
			{
				if(!doesColumnExist(where.getColumn(),allColumns))
					wheresToRemove.add(where);
			}
			for(Where where : wheresToRemove)
			{
				whereDataModel.removeRow(where);
			}
			if(whereDataModel.getRowCount()==0)
			{
				whereDataModel.addRow(new Where());
			}
		}

		if(joinDataModel!=null)
		{
			List<Join> joins=joinDataModel.getWrappedData();
			List<Join> joinsToRemove=new ArrayList<Join>(10);
			for(Join join : joins)
			{
				if(!doesColumnExist(join.getColumn1(),allColumns)||!doesColumnExist(join.getColumn2(),allColumns))
					joinsToRemove.add(join);
			}
			for(Join join : joinsToRemove)
			{
				joinDataModel.removeRow(join);
			}
			if(joinDataModel.getRowCount()==0)
			{
				joinDataModel.addRow(new Join());
			}
		}

		if(orderByDataModel!=null)
		{
			List<OrderBy> orderBys=orderByDataModel.getWrappedData();
			List<OrderBy> orderBysToRemove=new ArrayList<OrderBy>(10);
			for(OrderBy orderBy : orderBys)
			{
				if(!doesColumnExist(orderBy.getColumn(),selectedColumns))
					orderBysToRemove.add(orderBy);
			}
			for(OrderBy orderBy : orderBysToRemove)
			{
				orderByDataModel.removeRow(orderBy);
			}
			if(orderByDataModel.getRowCount()==0)
			{
				orderByDataModel.addRow(new OrderBy());
			}
		}
	}

	/**
	 * Compares each option's value with the column name ignoring case, so "Sales.Orders.Id"
	 * matches "sales.orders.id". A null column name never matches, because equalsIgnoreCase
	 * returns false for null.
	 */
	private boolean doesColumnExist(String column,List<SelectItem> options)
	{
		boolean exists=false;
		for(SelectItem option : options)
		{
			if(option.getValue().toString().equalsIgnoreCase(column))
			{
				exists=true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Runs the full, non-preview statement. With no rows it shows a message and leaves the results
	 * hidden; otherwise the column names come from the first row. Returning null keeps JSF on the
	 * same view.
	 */
	public String testQuery()
	{
		try
		{
			String query=getStatement(false);
			resultData=SQLWizardAPI.getTestResults(connectionInfo,query);

			if(resultData.size()<=0)
			{
				UIUtilities.addInfo(SQLWizardMessages.getUIString("text.noResults",AdminClientUIUtilities.getCurrentLanguage()));
				return null;
			}
			resultColumns=resultData.get(0).getColumnNames();
			showTestResults=true;
		}
		catch(PermissionNotAllowedException e)
		{
			UIUtilities.addError(e.getMessage(), popup);
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e, popup);
		}
		return null;
	}

	/**
	 * Clears the test results and returns to the wizard on the same view.
	 */
	public String backFromTest()
	{
		resultData=null;
		resultColumns=null;
		showTestResults=false;
		return null;
	}

	/**
	 * Returns the requested step unchanged, so every move between wizard steps is allowed.
	 */
	public String flowListener(FlowEvent event)
	{
		return event.getNewStep();
	}

	/**
	 * The statement is built before the connection is closed, and the SQL is passed to closeDialog
	 * as the dialog's result. If building fails, the connection stays open and the dialog stays
	 * open.
	 */
	public void select()
	{
		try
		{
			String sql=getStatement(false);
			disconnect();
			UIUtilities.closeDialog(sql);
		}
		catch(PermissionNotAllowedException e)
		{
			UIUtilities.addError(e.getMessage(), popup);
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e, popup);
		}
	}

	/**
	 * Closes the old resource's connection before connecting to the new one; if closing is
	 * refused, no reconnect is tried.
	 */
	public void resourceChanged()
	{
		try
		{
			SQLWizardAPI.closeConnection(connectionInfo);
			resetConnection();
		}
		catch(PermissionNotAllowedException e)
		{
			UIUtilities.addError(e.getMessage(), popup);
		}
	}

	public void disconnect()
	{
		try
		{
			SQLWizardAPI.closeConnection(connectionInfo);
			connected=false;
		}
		catch(PermissionNotAllowedException e)
		{
			UIUtilities.addError(e.getMessage(), popup);
		}
	}

	/**
	 * With no resource or an empty name, the connection id becomes 0 and the wizard is
	 * unconnected. Otherwise the connection is tested and dbInfo is loaded. A failed test returns
	 * before the models are cleared, so they keep their old contents. After a success or a reset
	 * to no resource, every model and option is nulled so the getters rebuild them for the new
	 * connection.
	 */
	private void resetConnection()
	{
		try
		{
			if(selectedResource!=null)
				connectionInfo.setResourceName(selectedResource.getName());

			if(selectedResource==null||StringUtilities.isEmpty(selectedResource.getName()))
			{
				connected=false;
				connectionInfo.setConnectionId(0L);
			}
			else
			{
				boolean success=SQLWizardAPI.testConnection(connectionInfo);
				if(!success)
				{
					UIUtilities.addError("Unable to connect to the resource: "+selectedResource.getName(), popup);
					connected=false;
					return;
				}
				dbInfo=SQLWizardAPI.getDatabaseInformation(connectionInfo);
				connected=true;
			}

			schemaDataModel=null;
			tableDataModel=null;
			columnDataModel=null;
			whereDataModel=null;
			joinDataModel=null;
			orderByDataModel=null;
			previewQuery=null;
			quoteIdentifiers=false;
			qualified=false;
			headingType=0;
		}
		catch(PermissionNotAllowedException e)
		{
			UIUtilities.addError(e.getMessage(), popup);
		}
		catch(Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e, popup);
		}
	}

	/**
	 * Returns an empty string when not connected. Each input stays null if its model was never
	 * built. allowedColumns, all columns of the chosen tables, is fetched again on every call.
	 */
	private String getStatement(boolean preview) throws DAOException,PermissionNotAllowedException
	{
		String statement="";

		if(connected)
		{
			List<Table> selectedTables=null;
			List<Column> allowedColumns=null;

			if(tableDataModel!=null)
			{
				selectedTables=tableDataModel.getAvailableTarget();
				allowedColumns=SQLWizardAPI.getColumns(connectionInfo,selectedTables,dbInfo);
			}

			List<Column> selectedColumns=null;
			List<Column> availableColumns=null;
			if(columnDataModel!=null)
			{
				selectedColumns=columnDataModel.getAvailableTarget();
				availableColumns=columnDataModel.getAvailableSource();
			}

			List<Where> wheres=null;
			if(whereDataModel!=null)
			{
				wheres=whereDataModel.getWrappedData();
			}
			List<Join> joins=null;
			if(joinDataModel!=null)
			{
				joins=joinDataModel.getWrappedData();
			}
			List<OrderBy> orderBys=null;
			if(orderByDataModel!=null)
			{
				orderBys=orderByDataModel.getWrappedData();
			}

			// INSERT receives the column model's source list instead of its target list. Any type
			// that is not INSERT, UPDATE or DELETE, including an unset one, builds a SELECT with
			// joins, ordering and the heading type.
			if(getCurrentStatementType()==StatementTypes.INSERT)
			{
				statement=SQLWizardAPI.getInsertStatement(selectedTables,availableColumns,quoteIdentifiers,qualified,dbInfo,preview);
			}
			else if(getCurrentStatementType()==StatementTypes.UPDATE)
			{
				statement=SQLWizardAPI.getUpdateStatement(selectedTables,selectedColumns,wheres,allowedColumns,quoteIdentifiers,qualified,dbInfo,preview);
			}
			else if(getCurrentStatementType()==StatementTypes.DELETE)
			{
				statement=SQLWizardAPI.getDeleteStatement(selectedTables,wheres,allowedColumns,quoteIdentifiers,qualified,dbInfo,preview);
			}
			else
			{
				statement=SQLWizardAPI.getStatement(selectedTables,selectedColumns,allowedColumns,wheres,joins,orderBys,quoteIdentifiers,qualified,dbInfo,headingType,preview);
			}
		}

		return statement;
	}
}
