/*
 * Provides static JDBC access to SSH key records in a single table: insert, update, delete,
 * lookups by id, name, fingerprint or vault, and paged search with counts. Every method works on a
 * caller-supplied Connection and closes only its own PreparedStatement, so the connection and any
 * transaction stay with the caller. Each query that returns whole rows selects SELECT_COLUMNS and
 * hands rows to resultSetToVO, which reads them by position. Each search pairs a where-clause
 * builder with a binder that must set parameters in the same order. Names are stored twice, as
 * entered and lowercased, and the lowercased copy drives case-insensitive lookups and name
 * sorting.
 */
package com.evtenia.ga.data.db.kms.ssh;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SSHKeyDAOImpl
{
	/**
	 * Concatenated into every statement; it is a constant, so it is never bound as a parameter.
	 */
	private static final String TABLE_NAME = "dpa_kms_ssh_key";
	/**
	 * Order matters: resultSetToVO reads these 17 columns by position. key_obj and key_name_lc are
	 * not selected, so key bytes come only through getBytes.
	 */
	private static final String SELECT_COLUMNS = "key_id, vault_id, key_name, key_type, description, comments, key_size, algorithm, format, key_passphrase, fingerprint, created_by, created_on, modified_by, modified_on , private_key_format, encryption_alg";

	/**
	 * Returns true only when the count for objectId is zero. If no row comes back at all, the
	 * result stays false.
	 */
	protected static boolean isKeyUnique(Connection connection, String objectId) throws DAOException
	{
		boolean isUnique = false;
		PreparedStatement ps = null;
		
		try
		{
			ps = connection.prepareStatement("select count(*) from "+TABLE_NAME+" where key_id = ?");
			ps.setString(1, objectId);

			ResultSet rs = ps.executeQuery();
			// A count(*) without grouping yields exactly one row, so rs.next() normally succeeds
			// and the count decides the result.
			if(rs.next() && (rs.getInt(1) == 0))
				isUnique = true;
		}
		catch(SQLException sqle)
		{
			throw new DAOException(sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}

		return isUnique;
	}

	/**
	 * Writes one row, storing keyObject in key_obj. The database sets created_on and modified_on
	 * through current_timestamp, so 19 columns take only 17 bound parameters.
	 */
	protected static void insert(Connection connection, SSHKeyVO keyVO, byte[] keyObject) throws DAOException
	{
		PreparedStatement ps = null;
		
		try
		{
			ps = connection.prepareStatement("insert into "+TABLE_NAME+"(key_id, vault_id, key_name, key_name_lc, "
			          +" key_type, description, comments, key_size, algorithm, format,key_passphrase, fingerprint, key_obj, "
			          +" created_by, created_on, modified_by, modified_on, private_key_format, encryption_alg) "
					  +" values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, current_timestamp, ?, current_timestamp, ?, ?)");

			// The counter must advance in exactly the order of the column list above. Adding or
			// moving a column means shifting every later set call.
			int column = 0;
			ps.setString(++column, keyVO.getKeyId());
			ps.setString(++column, keyVO.getVaultId());
			// The name is trimmed, and its lowercased copy feeds key_name_lc for find and sorting.
			// A null name throws NullPointerException, which the Throwable handler wraps in
			// DAOException.
			ps.setString(++column, keyVO.getName().trim());
			ps.setString(++column, keyVO.getName().trim().toLowerCase());
			
			ps.setString(++column, keyVO.getKeyType().getCode());
			ps.setString(++column, keyVO.getDescription());

			// Comments longer than 256 characters are cut. For example, a 300-character comment is
			// stored as its first 256 characters.
			String comments = keyVO.getComments();
			if(comments != null && comments.length() > 256)
				comments = comments.substring(0, 256);
			
			ps.setString(++column, comments);
			ps.setInt(++column, keyVO.getSize());

			ps.setString(++column, keyVO.getAsymmetricAlgorithmCode());
			if (keyVO.getPublicKeyFormatCode() != null ) {
				ps.setString(++column, keyVO.getPublicKeyFormatCode());
			} else {
				ps.setString(++column, null );
			}
			// The passphrase passes through getEmptyStringAsSpace; resultSetToVO applies
			// getSpaceAsEmptyString when reading it back.
			ps.setString(++column, RDBMSUtilities.getEmptyStringAsSpace(keyVO.getEncryptedPassphrase()));
			// The fingerprint is stored uppercased. The fingerprint findKeys also uppercases its
			// argument, so lookups match whatever case the caller uses.
			ps.setString(++column, keyVO.getFingerprint().toUpperCase());
			
			ps.setBytes(++column, keyObject);

			// The creator is written lowercased to both created_by and modified_by, so a new row
			// starts with the creator as its last modifier.
			ps.setString(++column, keyVO.getCreatedBy().toLowerCase());
			ps.setString(++column, keyVO.getCreatedBy().toLowerCase());
			
			SSHPrivateKeyFormat privKeyFormat = keyVO.getPrivateKeyFormat();
			if (privKeyFormat != null ) {
				ps.setString(++column, privKeyFormat.getCode());
			} else {
				ps.setString(++column, null );
			} 
			ps.setString(++column, keyVO.getPrivateKeyEncryptionAlgorithmCode());
			
			ps.executeUpdate();
		}
		catch(SQLException sqle)
		{
			// Exceptions that RDBMSDataSource classifies as data-integrity violations become
			// DataIntegrityException. All other SQL errors become DAOException.
			if(RDBMSDataSource.isDataIntegrityException(sqle))
				throw new DataIntegrityException(sqle);
			
			throw new DAOException(sqle);
		}
		catch(Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Changes only the name, its lowercased copy, the description, the passphrase and the
	 * modifier, and stamps modified_on. Key material, type, fingerprint and sizes stay as
	 * inserted. modifiedBy is stored as given, not lowercased. If the id does not exist, zero rows
	 * change and no error is raised.
	 */
	protected static void update(Connection connection, SSHKeyVO keyVO) throws DAOException
	{
		PreparedStatement ps = null;

		try
		{
			ps = connection.prepareStatement("update "+TABLE_NAME+" set key_name = ?, key_name_lc = ?, description = ?,"
				+" key_passphrase = ?, modified_by = ?, modified_on = current_timestamp where key_id = ?");

			int column = 0;
			ps.setString(++column, keyVO.getName().trim());
			ps.setString(++column, keyVO.getName().trim().toLowerCase());
			ps.setString(++column, keyVO.getDescription());
			ps.setString(++column, RDBMSUtilities.getEmptyStringAsSpace(keyVO.getEncryptedPassphrase()));
			ps.setString(++column, keyVO.getModifiedBy());
			ps.setString(++column, keyVO.getKeyId());
			
			ps.executeUpdate();
		}
		catch(SQLException sqle)
		{
			if(RDBMSDataSource.isDataIntegrityException(sqle))
			{
				throw new DataIntegrityException(sqle);
			}
			throw new DAOException(sqle);
		}
		catch(Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Reuses one prepared statement, rebinding it for each key. The method returns the total
	 * number of rows removed: ids with no row add 0, and an empty list returns 0. Any failure,
	 * including SQL errors, is wrapped with its message.
	 */
	protected static int delete(Connection connection, List<SSHKeyVO> keys) throws DAOException
	{
		PreparedStatement ps = null;
		int totalRecords = 0;
		
		try
		{
			ps = connection.prepareStatement("delete from "+ TABLE_NAME+ " where key_id=?");
			
			for(SSHKeyVO kVO : keys)
			{
				ps.setString(1, kVO.getKeyId());
				totalRecords += ps.executeUpdate();
			}
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		
		return totalRecords;
	}

	/**
	 * Returns the stored key_obj bytes, or null if that column is null. A missing id throws
	 * NoDataFoundException.
	 */
	protected static byte[] getBytes(Connection connection, String objectId) throws DAOException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try
		{
			ps = connection.prepareStatement("select key_obj from "+TABLE_NAME+" where key_id = ?");
			ps.setString(1, objectId);
			
			rs = ps.executeQuery();
			if(!rs.next())
			{
				throw new NoDataFoundException("SSH key not found for ID: "+objectId);
			}
			
			return rs.getBytes(1);
		}
		catch(SQLException sqle)
		{
			throw new DAOException(sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Loads the metadata row for one id through resultSetToVO, without the key bytes. A missing id
	 * throws NoDataFoundException.
	 */
	protected static SSHKeyVO getDetails(Connection connection, String objectId) throws DAOException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try
		{
			ps = connection.prepareStatement("select "+SELECT_COLUMNS+" from "+TABLE_NAME+" where key_id = ?");
			ps.setString(1, objectId);
			
			rs = ps.executeQuery();
			if(!rs.next())
			{
				throw new NoDataFoundException("SSH key not found for ID: "+objectId);
			}
			
			return resultSetToVO(rs);
		}
		catch(SQLException sqle)
		{
			throw new DAOException(sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Matches on the lowercased name within one vault and type, so the lookup ignores case. If
	 * several rows match, only the first returned is mapped.
	 */
	protected static SSHKeyVO find(Connection connection, String vaultId, String keyName, KeyVaultKeyType keyType) throws DAOException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try
		{
			ps = connection.prepareStatement("select "+SELECT_COLUMNS+" from "+TABLE_NAME+" where vault_id = ? and key_name_lc = ? and key_type = ?");

			int column = 0;
			ps.setString(++column, vaultId);
			ps.setString(++column, keyName.toLowerCase());
			ps.setString(++column, keyType.getCode());
			
			rs = ps.executeQuery();
			if(!rs.next())
				throw new NoDataFoundException("SSH key not found for Name: "+keyName+" and type: "+keyType);
			
			return resultSetToVO(rs);
		}
		catch(SQLException sqle)
		{
			throw new DAOException(sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Builds one equality test per id joined by OR. For example, two ids give "where key_id = ? or
	 * key_id = ? order by key_name_lc". Ids without a row are simply absent from the list.
	 */
	protected static List<SSHKeyVO> getKeys(Connection connection, List<String> ids) throws DAOException
	{
		List<SSHKeyVO> keyList = new ArrayList<SSHKeyVO>(25);
		PreparedStatement ps = null;
		
		try
		{
			StringBuilder query = new StringBuilder("select "+SELECT_COLUMNS+" from "+TABLE_NAME+" where ");
			for(int i = 0; i < ids.size();i++)
			{
				if(i != 0)
					query.append(" or ");
				
				query.append(" key_id = ? ");
			}
			query.append(" order by key_name_lc");
			ps = connection.prepareStatement(query.toString());
			
			int column = 0;
			// The ids are bound in list order, which matches the placeholders generated above.
			for(String id : ids)
				ps.setString(++column, id);
			
			ResultSet rs = ps.executeQuery();
			while(rs.next())
				keyList.add(resultSetToVO(rs));
		}
		catch(SQLException sqle)
		{
			throw new DAOException(sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		
		return(keyList);
	}

	/**
	 * Returns those keys among ids whose name equals excludeName, ignoring case. The parentheses
	 * keep the name test applied to every OR term, not just the last one.
	 */
	protected static List<SSHKeyVO> getKeysSameName(Connection connection, List<String> ids, String excludeName) throws DAOException
	{
		List<SSHKeyVO> keyList = new ArrayList<SSHKeyVO>(25);
		PreparedStatement ps = null;

		try
		{
			StringBuilder query = new StringBuilder("select "+SELECT_COLUMNS+" from "+TABLE_NAME
					+" where (");
			
			for(int i = 0; i < ids.size();i++)
			{
				if(i != 0)
					query.append(" or ");
				
				query.append(" key_id = ? ");
			}
			query.append(") and key_name_lc = ? ");

			ps = connection.prepareStatement(query.toString());
			
			int column = 0;
			for(String id : ids)
				ps.setString(++column, id);
			
			// The name goes in the slot after all id placeholders, at position ids.size() + 1.
			ps.setString(++column, excludeName.toLowerCase());
			
			ResultSet rs = ps.executeQuery();
			while(rs.next())
				keyList.add(resultSetToVO(rs));
		}
		catch(SQLException sqle)
		{
			throw new DAOException(sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		
		return(keyList);
	}

	/**
	 * Builds optional conditions, and the bind section below repeats the same null and empty
	 * checks so parameter positions line up. The algorithm is bound as its code. A non-empty
	 * keyName becomes a substring match, for example "Prod" binds "%prod%" against key_name_lc.
	 */
	protected static List<SSHKeyVO> findKeys(Connection connection, String vaultId, KeyVaultKeyType type,
			AsymmetricKeyType algorithm, String keyName) throws DAOException
	{
		List<SSHKeyVO> keys = new ArrayList<SSHKeyVO>(25);
		PreparedStatement ps = null;

		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("select ").append(SELECT_COLUMNS).append(" from ").append(TABLE_NAME).append(" where vault_id = ?").append(" and key_type = ?");
			
			if(algorithm != null)
				sb.append(" and algorithm = ?");

			if(!StringUtilities.isEmpty(keyName))
				sb.append(" and key_name_lc like ?");

			sb.append(" order by key_name_lc");
			
			ps = connection.prepareStatement(sb.toString());
			
			int column = 0;
			ps.setString(++column, vaultId);
			ps.setString(++column, type.getCode());
			
			if(algorithm != null)
				ps.setString(++column, algorithm.getCode());
			
			if(!StringUtilities.isEmpty(keyName))
				ps.setString(++column, "%"+keyName.toLowerCase()+"%");
			
			ResultSet rs = ps.executeQuery();
			while(rs.next())
				keys.add(resultSetToVO(rs));
		}
		catch(SQLException sqle)
		{
			throw new DAOException(sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		
		return(keys);
	}

	/**
	 * Looks up keys by type and uppercased fingerprint. An empty result throws
	 * NoDataFoundException.
	 */
	protected static List<SSHKeyVO> findKeys(Connection connection, KeyVaultKeyType type, String fingerprint) throws DAOException
	{
		List<SSHKeyVO> keyList = new ArrayList<SSHKeyVO>(10);
		PreparedStatement ps = null;

		try
		{
			ps = connection.prepareStatement("select "+SELECT_COLUMNS+" from "+TABLE_NAME+" where key_type = ? and fingerprint = ?");
			
			ps.setString(1, type.getCode());
			ps.setString(2, fingerprint.toUpperCase());

			ResultSet rs = ps.executeQuery();
			
			if(!rs.next())
				throw new NoDataFoundException("No keys found for fingerprint: "+fingerprint);
			
			// A do-while loop is used because the first rs.next() has already moved onto the first
			// row, and a plain while would skip it.
			do
			{
				keyList.add(resultSetToVO(rs));
			}
			while(rs.next());
		}
		catch(SQLException sqle)
		{
			throw new DAOException(sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		
		return(keyList);
	}

	/**
	 * Returns 0 if the query yields no row.
	 */
	protected static int getKeyCount(Connection connection, String vaultId) throws DAOException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int count = 0;
		
		try
		{
			ps = connection.prepareStatement("select count(*) from "+TABLE_NAME+" where vault_id = ?");
			ps.setString(1, vaultId);
			
			rs = ps.executeQuery();
			
			if(rs.next())
				count = rs.getInt(1);
		}
		catch(SQLException sqle)
		{
			throw new DAOException(sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		
		return(count);
	}

	/**
	 * Pages in Java rather than SQL. The loop skips the first startIndex rows, then collects rows
	 * until numRecords are taken. For example, startIndex 20 and numRecords 10 return rows 21 to
	 * 30. The limit is checked after each add, so at least one row comes back whenever any row
	 * lies past startIndex.
	 */
	protected static List<SSHKeyVO> search(Connection connection, String vaultId, List<BaseFilter> filters,
			int startIndex, int numRecords, String sortOrder, String sortField) throws DAOException
	{
		List<SSHKeyVO> keyList = new ArrayList<SSHKeyVO>(25);
		PreparedStatement ps = null;
		
		try
		{
			// The sort order and field cannot be bound as parameters, so both are validated before
			// being concatenated into the SQL.
			RDBMSUtilities.validateSortOrder(sortOrder);
			
			StringBuffer query = new StringBuffer("select "+SELECT_COLUMNS+" from "+TABLE_NAME);
			
			query.append(buildSearchWhereClause(connection, vaultId, filters));
			
			if(!StringUtilities.isEmpty(sortField))
			{
				validateSortField(sortField);
				query.append(" order by "+sortField+" "+sortOrder);
			}
			
			ps = connection.prepareStatement(query.toString());
			// The binder must run after prepareStatement and set values in the same order that
			// buildSearchWhereClause emitted placeholders.
			setSearchWhereClause(ps, vaultId, filters);
			
			ResultSet rs = ps.executeQuery();
			
			if(rs.next())
			{
				int start = 0;
				int record = 0;
				do
				{
					if(start < startIndex)
					{
						start++;
						continue;
					}
					
					keyList.add(resultSetToVO(rs));
					record++;
					
					if(record >= numRecords)
						break;
				}
				while(rs.next());
			}
		}
		catch(SQLException sqle)
		{
			throw new DAOException(sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		
		return(keyList);
	}
	
	/**
	 * Uses the same where builder and binder as the filtered search, so the count agrees with the
	 * rows that search pages through.
	 */
	protected static int searchCount(Connection connection, String vaultId, List<BaseFilter> filters) throws DAOException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int count = 0;
		
		try
		{
			StringBuilder query = new StringBuilder();
			
			query.append("select count(*) from ").append(TABLE_NAME);
			query.append(buildSearchWhereClause(connection, vaultId, filters));
			
			ps = connection.prepareStatement(query.toString());
			setSearchWhereClause(ps, vaultId, filters);
			
			rs = ps.executeQuery();
			if(rs.next())
				count = rs.getInt(1);
		}
		catch(SQLException sqle)
		{
			throw new DAOException(sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		
		return(count);
	}
	
	/**
	 * Pages through keys of one type in one vault, leaving out excludeKeyIds, with the same
	 * skip-then-take loop as the filtered search.
	 */
	protected static List<SSHKeyVO> search(Connection connection, KeyVaultVO vault, List<String> excludeKeyIds, KeyVaultKeyType keyType, 
										   int startIndex, int numRecords, String sortOrder, String sortField) throws DAOException
	{
		List<SSHKeyVO> keyList = new ArrayList<SSHKeyVO>(25);
		PreparedStatement ps = null;
		
		try
		{
			RDBMSUtilities.validateSortOrder(sortOrder);
			
			StringBuffer query = new StringBuffer("select "+SELECT_COLUMNS+" from "+TABLE_NAME);
			query.append(buildSearchWhereClause(connection, vault, excludeKeyIds, keyType));
			
			if(!StringUtilities.isEmpty(sortField))
			{
				validateSortField(sortField);
				query.append(" order by "+sortField+" "+sortOrder);
			}
			
			ps = connection.prepareStatement(query.toString());
			setSearchWhereClause(ps, vault, excludeKeyIds, keyType);
			
			ResultSet rs = ps.executeQuery();
			
			if(rs.next())
			{
				int start = 0;
				int record = 0;
				do
				{
					if(start < startIndex)
					{
						start++;
						continue;
					}
					
					keyList.add(resultSetToVO(rs));
					record++;
					
					if(record >= numRecords)
						break;
				}
				while(rs.next());
			}
		}
		catch(SQLException sqle)
		{
			throw new DAOException(sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		
		return(keyList);
	}
	
	/**
	 * Counts with the same where clause and bindings as the exclusion search.
	 */
	protected static int searchCount(Connection connection, KeyVaultVO vault, List<String> excludeKeyIds, KeyVaultKeyType keyType) throws DAOException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		int count = 0;
		
		try
		{
			StringBuilder query = new StringBuilder();
			
			query.append("select count(*) from ").append(TABLE_NAME);
			query.append(buildSearchWhereClause(connection, vault, excludeKeyIds, keyType));
			
			ps = connection.prepareStatement(query.toString());
			setSearchWhereClause(ps, vault, excludeKeyIds, keyType);
			
			rs = ps.executeQuery();
			
			if(rs.next())
			{
				count = rs.getInt(1);
			}
		}
		catch(SQLException sqle)
		{
			throw new DAOException(sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
		
		return(count);
	}
	
	/**
	 * Accepts only identifier-like text: a letter or underscore first, then letters, digits,
	 * underscores or dots. For example, "key_name_lc" passes, while "key_name; drop" is rejected.
	 */
	private static void validateSortField(String sortField) throws DAOException
	{
		if(!sortField.trim().matches("[A-Za-z_][A-Za-z0-9_.]*"))
			throw new DAOException(new IllegalArgumentException("Invalid sort field: "+sortField));
	}
	
	/**
	 * The vault condition always comes first and takes parameter 1. The true flag tells
	 * getFiltersClause that a where clause already exists.
	 */
	private static String buildSearchWhereClause(Connection connection, String vaultId, List<BaseFilter> filters)
	{
		StringBuffer whereClause = new StringBuffer();
		
		boolean isWhereAdded = true; // Because we specify a clause with vault ID
		
		whereClause.append(" where vault_id = ? ");
		
		String clause = RDBMSUtilities.getFiltersClause(connection, isWhereAdded, filters);
		if(!StringUtilities.isEmpty(clause))
			whereClause.append(clause);
		
		return(whereClause.toString());
	}
	
	/**
	 * Passes the last used index, 1, so setFilterParameters continues binding after the vault id.
	 */
	private static void setSearchWhereClause(PreparedStatement ps, String vaultId, List<BaseFilter> filters) throws SQLException
	{
		int column = 0;
		ps.setString(++column, vaultId);
		RDBMSUtilities.setFilterParameters(column, ps, filters);
	}
	
	/**
	 * Emits the key type, then the vault id, then an optional not-in list with one placeholder per
	 * excluded id. For example, three ids give "not in (?,?,?)". A null or empty list adds no
	 * condition.
	 */
	private static String buildSearchWhereClause(Connection connection, KeyVaultVO vault, List<String> excludeKeyIds, KeyVaultKeyType keyType)
	{
		StringBuffer whereClause = new StringBuffer();
		
		whereClause.append(" where key_type = ? ");
		
		whereClause.append(" and vault_id = ? ");
		
		if((excludeKeyIds != null) && (excludeKeyIds.size() > 0))
		{
			whereClause.append(" and key_id not in (");
			
			for(int i = 0; i < excludeKeyIds.size(); i++)
			{
				if(i != 0)
					whereClause.append(",");
				
				whereClause.append("?");
			}
			
			whereClause.append(")");
		}
		
		return(whereClause.toString());
	}
	
	/**
	 * Binds in the builder's order: type code, vault id, then each excluded id, under the same
	 * null and empty check.
	 */
	private static void setSearchWhereClause(PreparedStatement ps, KeyVaultVO vault, List<String> excludeKeyIds, KeyVaultKeyType keyType) throws SQLException
	{
		int column = 0;
		
		ps.setString(++column, keyType.getCode());
		ps.setString(++column, vault.getId());
		
		if((excludeKeyIds != null) && (excludeKeyIds.size() > 0))
		{
			for(String excludeKeyId : excludeKeyIds)
				ps.setString(++column, excludeKeyId);
		}
	}

	/**
	 * Reads columns strictly in SELECT_COLUMNS order through a running index. Any change to that
	 * constant must be mirrored here.
	 */
	private static SSHKeyVO resultSetToVO(ResultSet rs) throws SQLException
	{
		SSHKeyVO keyVO = new SSHKeyVO();

		int column = 0;
		keyVO.setKeyId(rs.getString(++column));
		keyVO.setVaultId(rs.getString(++column));
		keyVO.setName(rs.getString(++column));
		keyVO.setKeyType(KeyVaultKeyType.parse(rs.getString(++column)));
		keyVO.setDescription(rs.getString(++column));
		keyVO.setComments(rs.getString(++column));
		keyVO.setSize(rs.getInt(++column));
		keyVO.setAsymmetricAlgorithmCode(rs.getString(++column));
		keyVO.setPublicKeyFormatCode(rs.getString(++column));
		// Reverses the space substitution applied to the passphrase on insert and update.
		keyVO.setEncryptedPassphrase(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++column)));
		keyVO.setFingerprint(rs.getString(++column));
		keyVO.setCreatedBy(rs.getString(++column));
		keyVO.setCreatedOn(rs.getTimestamp(++column));
		keyVO.setModifiedBy(rs.getString(++column));
		keyVO.setModifiedOn(rs.getTimestamp(++column));
		keyVO.setPrivateKeyFormat(SSHPrivateKeyFormat.parse(rs.getString(++column)));
		keyVO.setPrivateKeyEncryptionAlgorithmCode(rs.getString(++column));
		return(keyVO);
	}
}
