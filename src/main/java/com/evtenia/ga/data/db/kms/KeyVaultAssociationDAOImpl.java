/*
 * Reads and writes rows of the vault-to-domain link table, where each row pairs a string vault id
 * with an integer domain id. Every method works on a connection the caller supplies, binds
 * parameters by position with a counter that starts at zero and is pre-incremented, and closes
 * only its own statement in finally, so commit and connection lifetime stay with the caller.
 * SQLException is always rethrown wrapped in DAOException. Lookups run in both directions: from
 * one vault to its domain ids, and from one or several domains to vault ids.
 */
package com.evtenia.ga.data.db.kms;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO Impl for KeyVault related DB Operations
 * 
 * @see KeyVaultVO
 */
public class KeyVaultAssociationDAOImpl {
	
	private static final String TABLE_NAME = "dpa_kms_vault_domain";
	
	
	/**
	 * Adds one link row; the single row is queued with addBatch and sent as a batch of one.
	 */
	protected static void insertVaultDomainAssociation(Connection conn, String keyVaultId, int domainId) throws DAOException {
		PreparedStatement pStmt=null;
		
		try {
    		pStmt = conn.prepareStatement("insert into "+TABLE_NAME + " " +
    							"(vault_id, domain_id)"+
    							" values(?,?)");
    		int c=0;
    		pStmt.setString(++c, keyVaultId);
    		pStmt.setInt(++c, domainId);
    		pStmt.addBatch();
    		pStmt.executeBatch();
		}
		catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
    	finally {
    		RDBMSDataSource.closeStatement(pStmt);
    	}
	}

	

	/**
	 * Removes every link of the vault; when no row matches, executeUpdate reports zero and the
	 * method still returns normally.
	 */
	protected static void deleteVaultDomainAssociations(Connection conn, String keyVaultId) throws DAOException {
		String query="";
		PreparedStatement pStmt=null;
		
		query = "delete from "+TABLE_NAME+" where vault_id = ?";
		
		try {
    		pStmt = conn.prepareStatement(query);
    		int c=0;
    		pStmt.setString(++c, keyVaultId);
    		pStmt.executeUpdate();
		}
		catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
    	finally {
    		RDBMSDataSource.closeStatement(pStmt);
    	}
	}
	
	

	protected static void deleteDomainVaultAssociations(Connection conn, int domainId) throws DAOException {
		String query="";
		PreparedStatement pStmt=null;
		
		query = "delete from "+TABLE_NAME+" where domain_id = ?";
		
		try {
    		pStmt = conn.prepareStatement(query);
    		int c=0;
    		pStmt.setInt(++c, domainId);
    		pStmt.executeUpdate();
		}
		catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
    	finally {
    		RDBMSDataSource.closeStatement(pStmt);
    	}
	}
	
	
	
	protected static List<Integer> getDomainIdsForKeyVault(Connection conn, String vaultId) throws DAOException {
		String query = "";
		PreparedStatement pStmt=null;
		ResultSet rs=null;
		
		query = "select domain_id from "+TABLE_NAME+" where vault_id=?";
		
		try {
    		pStmt = conn.prepareStatement(query);
    		int c=0;
    		pStmt.setString(++c, vaultId);
    		
    		rs=pStmt.executeQuery();
    		
    		// Ids are added in the order the database returns them; with no order by clause that
    		// order is unspecified.
    		List<Integer>domainIds=new ArrayList<Integer>();
			while (rs.next()) {
    			domainIds.add(rs.getInt(1));
    		}
			
			return domainIds;
		}
		catch (SQLException e) {
			throw new DAOException(e);
    	}
    	finally {
    		RDBMSDataSource.closeStatement(pStmt);
    	}
	}
	
	
	
	protected static List<String> getKeyVaultIdsForDomain(Connection conn, Integer domainId) throws DAOException {
		String query = "";
		PreparedStatement pStmt=null;
		ResultSet rs=null;
		
		query = "select vault_id from "+TABLE_NAME+" where domain_id=?";
		
		try {
    		pStmt = conn.prepareStatement(query);
    		int c=0;
    		// Unboxing means a null domainId throws NullPointerException before any query runs.
    		pStmt.setInt(++c, domainId.intValue());
    		
    		rs=pStmt.executeQuery();
    		
    		List<String>vaultIds=new ArrayList<String>();
			while (rs.next()) {
    			vaultIds.add(rs.getString(1));
    		}
			
			return vaultIds;
		}
		catch (SQLException e) {
			throw new DAOException(e);
    	}
    	finally {
    		RDBMSDataSource.closeStatement(pStmt);
    	}
	}
	
	
	
	protected static List<String> getKeyVaultIdsForDomains(Connection conn, List<Integer> domainIds) throws DAOException {
		String query = "";
		PreparedStatement pStmt=null;
		ResultSet rs=null;
		
		// The distinct keyword keeps a vault linked to several of the given domains from appearing
		// more than once.
		query = "select distinct vault_id from "+TABLE_NAME+" where ";
		// One placeholder per list element, joined by " or ". For [3, 7] the query ends "where
		// domain_id = ?  or  domain_id = ? ", and the loop below binds 3 then 7 in list order, so
		// the two loops must stay in step.
		for(int i=0;i<domainIds.size();i++) {
			if (i!=0)
				query+= " or ";
			query+=" domain_id = ? ";
		}
		
		try {
    		pStmt = conn.prepareStatement(query);
    		int c=0;
    		for(Integer domainId: domainIds)
    			pStmt.setInt(++c, domainId.intValue());
    		
    		rs=pStmt.executeQuery();
    		
    		List<String>vaultIds=new ArrayList<String>();
			while (rs.next()) {
    			vaultIds.add(rs.getString(1));
    		}
			
			return vaultIds;
		}
		catch (SQLException e) {
			throw new DAOException(e);
    	}
    	finally {
    		RDBMSDataSource.closeStatement(pStmt);
    	}
	}

}
