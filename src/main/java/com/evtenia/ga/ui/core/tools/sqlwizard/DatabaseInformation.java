/*
 * Mutable bean holding what the SQL wizard learns about a database: name separator, schema term,
 * left and right identifier quotes, version, name, function lists and table types. Each property
 * has a plain getter and setter with no checks. SQLWizardAPI.getDatabaseInformation returns one of
 * these, and the same object is passed back as dbInfo to getTables, getColumns and the statement
 * builders, which read quoting and naming details from it.
 */
package com.evtenia.ga.ui.core.tools.sqlwizard;

import java.util.List;

/**
 * Encapsulates in a java bean some information about the database.
 */
public class DatabaseInformation
{

	/**
	 * Separator and quotes are stored exactly as given; an empty or null value is kept as is.
	 */
	private String separator;
	private String schemaTerm;
	private String ltQuote;
	private String rtQuote;
	private String dbVersion;
	private String dbName;
	private List<NamedList<String>> functions;
	private List<TableType> tableTypes;

	/**
	 * Every field starts null, so a caller reading a property that was never set gets null.
	 */
	public DatabaseInformation()
	{
		separator = null;
		schemaTerm = null;
		ltQuote = null;
		rtQuote = null;
		dbVersion = null;
		dbName = null;
		functions = null;
		tableTypes = null;
	}

	public void setSeparator(String separator) 
    {
        this.separator = separator;
    }
    public String getSeparator() 
    {
        return separator;
    }
    
    public void setSchemaTerm(String schemaTerm) 
    {
        this.schemaTerm = schemaTerm;
    }
    public String getSchemaTerm() 
    {
        return schemaTerm;
    }
    
    public void setLtQuote(String ltQuote) 
    {
        this.ltQuote = ltQuote;
    }
    public String getLtQuote() 
    {
        return ltQuote;
    }
    
    public void setRtQuote(String rtQuote) 
    {
        this.rtQuote = rtQuote;
    }
    public String getRtQuote() 
    {
        return rtQuote;
    }

    public void setDbVersion(String dbVersion)
    {
        this.dbVersion = dbVersion;
    }
    public String getDbVersion() 
    {
        return dbVersion;
    }

    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }
    public String getDbName() 
    {
        return dbName;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through the
     * getter.
     */
    public void setTableTypes(List<TableType> tableTypes) 
    {
        this.tableTypes = tableTypes;
    }
    
    public List<TableType> getTableTypes() 
    {
        return tableTypes;
    }

    public void setFunctions(List<NamedList<String>> functions) 
    {
        this.functions = functions;
    }
    
    public List<NamedList<String>> getFunctions() 
    {
        return functions;
    }


}
