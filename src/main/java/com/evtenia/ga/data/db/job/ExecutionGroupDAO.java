/*
 * Static front for execution group rows: insert and purgeRecords each pass the caller's connection
 * and arguments straight to ExecutionGroupDAOImpl and return its result.
 */
package com.evtenia.ga.data.db.job;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.sql.Timestamp;

public class ExecutionGroupDAO 
{

public static void insert(Connection con,ExecutionGroupVO vo) throws DAOException
{
	ExecutionGroupDAOImpl.insert(con,vo);
}

public static int purgeRecords(Connection con,Timestamp ts) throws DAOException
{
	return(ExecutionGroupDAOImpl.purgeRecords(con, ts));
}

}
