/*
 * Stores and reads key vault records in the vault table and maps each row to a KeyVaultVO. Insert
 * and update keep a lowercased copy of the name, computed by the database's lower(), which both
 * list queries sort on so ordering ignores case. On insert and update, SQL errors that
 * RDBMSDataSource.isDataIntegrityException recognises become DataIntegrityException and the rest
 * become DAOException; reads and delete always wrap in DAOException. Each method uses the caller's
 * connection and closes only its own statement.
 */
package com.evtenia.ga.data.db.kms;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.kms.KeyVaultType;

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
public class KeyVaultDAOImpl {
	
	private final static String TABLE_NAME = "dpa_kms_vault";
	/**
	 * This order must match the positional reads in resultSetToVO; vault_name_lc is stored but
	 * never selected.
	 */
	private final static String SELECT_COLUMNS = "vault_id, "+
												"vault_name, "+
												"description, "+
												"vault_type, "+
												"created_by, "+
												"created_on, "+
												"modified_by, "+
												"modified_on";
	
	protected static void insertKeyVault(Connection conn, KeyVaultVO vo) throws DAOException {
		PreparedStatement pStmt=null;
		
		try {
    		// The name is bound twice, once as entered and once through lower() into
    		// vault_name_lc; both timestamps come from the database clock, so any created-on or
    		// modified-on values on the VO are not written.
    		pStmt = conn.prepareStatement("insert into "+TABLE_NAME+" (vault_id, vault_name, vault_name_lc, description, vault_type, created_by, created_on, modified_by, modified_on)" +
    							" values (?,?,lower(?),?,?,?,current_timestamp,?,current_timestamp)");
    		int c=0;
    		pStmt.setString(++c, vo.getId());
    		pStmt.setString(++c, vo.getName());
    		pStmt.setString(++c, vo.getName());
    		pStmt.setString(++c, vo.getDescription());
    		pStmt.setString(++c, vo.getType().getCode());
    		pStmt.setString(++c, vo.getCreatedBy());
    		pStmt.setString(++c, vo.getModifiedBy());
    		pStmt.executeUpdate();
		}
		catch (SQLException e) {
			if (RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e.getMessage(), e);
			else
				throw new DAOException(e.getMessage(), e);
		}
    	finally {
    		RDBMSDataSource.closeStatement(pStmt);
    	}
	}



	protected static void updateKeyVault(Connection conn, KeyVaultVO vo) throws DAOException {
		PreparedStatement pStmt=null;

		try {
    		// Only the name, its lowercased copy, description and modifier change; vault type and
    		// creation fields stay as inserted. An unknown id updates zero rows without error.
    		pStmt = conn.prepareStatement("update "+TABLE_NAME+" set vault_name=?, vault_name_lc=lower(?), " +
							"description=?, modified_by=?, modified_on=current_timestamp " +
							"where vault_id=?");
    		int c=0;
    		pStmt.setString(++c, vo.getName());
    		pStmt.setString(++c, vo.getName());
    		pStmt.setString(++c, vo.getDescription());
    		pStmt.setString(++c, vo.getModifiedBy());
    		pStmt.setString(++c, vo.getId());

    		pStmt.executeUpdate();
		}
		catch (SQLException e) {
			if (RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e.getMessage(), e);
			else
				throw new DAOException(e.getMessage(), e);
		}
    	finally {
    		RDBMSDataSource.closeStatement(pStmt);
    	}
	}
	
	
	
	/**
	 * Returns vaults of the given type plus any whose id is listed. For ids ["a", "b"] the query
	 * becomes "where vault_type = ? or ( vault_id = ? or vault_id = ? )", with the type code bound
	 * first and the ids after it; an empty list leaves only the type test.
	 */
	protected static List<KeyVaultVO> getKeyVaults(Connection conn, KeyVaultType keyVaultType, List<String> keyVaultIds) throws DAOException {
		PreparedStatement pStmt=null;
		try {
    		String query = "select "+ SELECT_COLUMNS+" from "+TABLE_NAME+" where vault_type = ?";
    		if (keyVaultIds.size()>0){
    			query+=" or (";
    			for (int i=0;i<keyVaultIds.size();i++) {
    				if (i!=0)
    					query+= " or ";
    				query+=" vault_id = ? ";
    			}
    			query+=")";
    		}
    		query+=" order by vault_name_lc asc";

    		pStmt = conn.prepareStatement(query);

    		int c=0;
    		pStmt.setString(++c, keyVaultType.getCode());
    		for (String keyVaultId: keyVaultIds)
    			pStmt.setString(++c, keyVaultId);

    		ResultSet rs=pStmt.executeQuery();
    		
    		List<KeyVaultVO> vos = new ArrayList<KeyVaultVO>();
    		while (rs.next())
    			vos.add(resultSetToVO(rs));
    		
    		return vos;

		}
		catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
    	finally {
    		RDBMSDataSource.closeStatement(pStmt);
    	}
	}

	
	
	
	
	/**
	 * Each given type adds an or-joined vault_type test; with no types there is no where clause
	 * and every vault is returned, ordered by lowercased name.
	 */
	protected static List<KeyVaultVO> getKeyVaults(Connection conn, KeyVaultType... keyVaultType) throws DAOException {
		PreparedStatement pStmt=null;
		try {
    		String query = "select "+ SELECT_COLUMNS+" from "+TABLE_NAME;
    		if (keyVaultType.length>0){
    			query+=" where ";
    			for (int i=0;i<keyVaultType.length;i++) {
    				if (i!=0)
    					query+= " or ";
    				query+=" vault_type = ? ";
    			}
    		}
    		query+=" order by vault_name_lc asc";
    		pStmt = conn.prepareStatement(query);

    		int c=0;
    		if (keyVaultType.length>0)
    			for(KeyVaultType type: keyVaultType)
    				pStmt.setString(++c, type.getCode());
    		ResultSet rs=pStmt.executeQuery();

    		List<KeyVaultVO> vos = new ArrayList<KeyVaultVO>();
    		while (rs.next())
    			vos.add(resultSetToVO(rs));

    		return vos;

		}
		catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}
    	finally {
    		RDBMSDataSource.closeStatement(pStmt);
    	}
	}
	
	
	
	/**
	 * Columns are read by position 1 to 8, matching SELECT_COLUMNS, and the stored type code is
	 * turned back into a KeyVaultType.
	 */
	private static KeyVaultVO resultSetToVO(ResultSet rs) throws SQLException {
		int c=0;
		KeyVaultVO vo = new KeyVaultVO();
		vo.setId(rs.getString(++c));
		vo.setName(rs.getString(++c));
		vo.setDescription(rs.getString(++c));
		vo.setType(KeyVaultType.parse(rs.getString(++c)));
		vo.setCreatedBy(rs.getString(++c));
		vo.setCreatedOn(rs.getTimestamp(++c));
		vo.setModifiedBy(rs.getString(++c));
		vo.setModifiedOn(rs.getTimestamp(++c));
		return vo;
	}


	
	
	/**
	 * Deletes only the vault row; KeyVaultDAO.deleteKeyVault removes the vault's domain links
	 * before calling this.
	 */
	protected static void deleteKeyVault(Connection conn, String keyVaultId) throws DAOException {
		PreparedStatement pStmt=null;
		try {
    		pStmt = conn.prepareStatement("delete from "+ TABLE_NAME+" where vault_id = ?");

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
	


}
