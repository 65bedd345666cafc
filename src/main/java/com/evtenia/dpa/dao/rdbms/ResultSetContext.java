/*
 * Carries a connection, statement and result set together, or a DAOException recorded in place of
 * a result, so another party can read the rows and release the resources later.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class ResultSetContext
{
	private Connection connection;
	private Statement stmt;
	private ResultSet rs;
	private DAOException exception;
	
	public ResultSetContext(){
		super();
		
		connection = null;
		stmt = null;
		rs = null;
		exception = null;
	}
	
	/**
	 * A recorded exception takes precedence and is thrown instead of returning the result set.
	 */
	public ResultSet getRs() throws DAOException{	
		if(exception != null)
			throw exception;
		
		return rs;
	}
	public void setRs(ResultSet aRs){
		rs = aRs;
	}
	
	public void setConnection(Connection aConn){
		connection = aConn;
	}
	public void setStmt(Statement aStmt){
		stmt = aStmt;
	}
	public void setException(DAOException ex){
		exception = ex;
	}
	
	public void close(){
		if(stmt != null)
			RDBMSDataSource.closeStatement(stmt);
		
		if(connection != null)
			RDBMSDataSource.closeConnection(connection);
	}
}
