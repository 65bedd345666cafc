/*
 * Reads and writes administrator user records in a relational database through JDBC: the dpa_user
 * table and the tables that link users to keys, certificate fingerprints, roles, groups, domains
 * and stored preference XML. Every method is static, takes a Connection from its caller and runs
 * one statement or a short fixed sequence of them, leaving transaction control and the connection
 * itself to the caller. The full-row lookups share SELECT_COLUMNS and resultSetToVO, which reads
 * columns by position, so the column list and the reader must change together. SQLException is
 * wrapped in DAOException, some writes map constraint violations to more specific integrity
 * exceptions, and many lookups report an empty result with NoDataFoundException rather than null
 * or an empty list.
 */
package com.evtenia.ga.data.db.user;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.username.UserType;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state. Every method works only through the Connection passed in, and none of them
 * commits, rolls back or closes it, so the caller owns the transaction boundaries and the
 * connection's lifetime.
 */
public class UserDAOImpl {
	/**
	 * The column order here is the contract with resultSetToVO, which reads these 25 columns by
	 * position, so adding, removing or reordering a name means changing the reader in step. The
	 * trailing space lets callers append "from ..." directly. Callers that prefix "dpa_user."
	 * qualify only the first name, user_id, which is the one column the joined key and fingerprint
	 * tables also carry.
	 */
	private static final String SELECT_COLUMNS = "user_id, user_name, user_desc, user_email, enabled, home_dir, restrict_to_home, file_permissions, "
			+ "sys_user, last_login_date, created_by, created_on, modified_by, modified_on, login_method, "
			+ "user_pass_alg, pwd_changed_on, pwd_exp_sent_on, two_factor_type, totp_secret, user_phone, sms_country_name, mobile_phone, auth_type, san_dn_validations ";

	/**
	 * Message for every NoDataFoundException thrown here when a query that must find something
	 * returns no rows.
	 */
	private static final String NO_RECORDS_FOUND = "No Record(s) Found";

	/**
	 * Loads full user rows without key, password or fingerprint, sorted by sys_user descending and
	 * then by lowercase name. With includeSysUser false, only rows whose sys_user is '0' are read.
	 * An empty result raises NoDataFoundException instead of returning an empty list.
	 */
	protected static List<UserVO> getUsers(
			Connection conn,
			boolean includeSysUser) 
			throws DAOException
	{
		List<UserVO> users = null;

		Statement stmt = null;
		ResultSet rs = null;
		
		try
		{
			stmt = conn.createStatement();
			String sql = null;
			
			if(includeSysUser)
			{
				sql = "select " + SELECT_COLUMNS + "from dpa_user order by sys_user desc, user_name_lc";
			}
			else
			{
				sql = "select " + SELECT_COLUMNS + "from dpa_user where sys_user='0' order by sys_user desc, user_name_lc";
			}
			
			rs = stmt.executeQuery(sql);
		
			users = new ArrayList<UserVO>(25);
			// The first rs.next() both tests for emptiness and positions the cursor on row one,
			// which is why the loop below is a do-while that reads before it advances.
			if(rs.next() == false)
			{
				throw new NoDataFoundException(NO_RECORDS_FOUND);
			}
		
			do
			{
				// Both flags are false because this query selects only SELECT_COLUMNS, with no
				// secret_key, user_pass or fingerprint columns after them.
				UserVO user = resultSetToVO(rs, false, false);
				users.add(user);
			}
			while(rs.next());
			
			return users;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			// Under JDBC rules, closing the statement also closes its ResultSet, so rs needs no
			// separate close.
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Returns a light record for each user with the given login method: id, name, description,
	 * enabled flag, email and the two password-expiry timestamps. includeSysLoginMethod widens the
	 * match to login method 0 as well. emailRequired drops users whose email is null or empty.
	 * NoDataFoundException is raised only when the query itself matches nobody, so a non-empty
	 * match can still return an empty list once emailRequired filters out every row.
	 */
	protected static List<UserVO> getUsersByLoginMethod(
			Connection conn,
			int loginMethodId,
			boolean includeSysLoginMethod,
			boolean emailRequired)
		throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			String sql = "select user_email, user_id, user_name, user_desc, enabled, pwd_changed_on, pwd_exp_sent_on " 
					+ "from dpa_user "
					+ "where login_method=?";
			
			if(includeSysLoginMethod)
			{
				// The OR is appended after the bound condition, so it needs no second parameter.
				// For example, loginMethodId 3 with this flag set selects rows with login_method 3
				// or 0.
				sql += " or login_method=0";
			}
			
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, loginMethodId);
			rs = stmt.executeQuery();
			
			if(rs.next() == false)
			{
				throw new NoDataFoundException(NO_RECORDS_FOUND);
			}
			
			List<UserVO> users = new ArrayList<UserVO>(25);
			
			do
			{
				int i = 0;
				// Email is the first selected column so it can be checked before any object is
				// built.
				String email = rs.getString(++i);
				if(emailRequired && (StringUtilities.isEmpty(email)))
				{
					// In a do-while, continue jumps to the while(rs.next()) test, so a skipped row
					// still advances the cursor instead of repeating the same row.
					continue;
				}
				
				UserVO user = new UserVO();
				user.setId(rs.getInt(++i));
				user.setName(rs.getString(++i));
				user.setDescription(rs.getString(++i));
				user.setEnabled(rs.getBoolean(++i));
				user.setEmail(email);
				user.setPasswordChangedOn(rs.getTimestamp(++i));
				user.setPwdExpSentOn(rs.getTimestamp(++i));
				
				users.add(user);
			}
			while(rs.next());
			
			return users;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Pages through the users of one login method, reading only id, name, description and enabled.
	 * The query has no limit or offset, so rows before startRowIndex are skipped on the client,
	 * and endRowIndex caps how many rows are added to the list. No matching rows at all raises
	 * NoDataFoundException. A startRowIndex past the last row returns an empty list.
	 */
	protected static List<UserVO> getUsersByLoginMethod(
			Connection conn,
			int loginMethodId,
			int startRowIndex,
			int endRowIndex) 
		throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			String sql = "select user_id, user_name, user_desc, enabled from dpa_user where login_method=?";
		
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, loginMethodId);
			rs = stmt.executeQuery();
			
			if(rs.next() == false)
			{
				throw new NoDataFoundException(NO_RECORDS_FOUND);
			}
			
			// -1 means no limit, so the capacity must not be negative
			List<UserVO> users = new ArrayList<UserVO>(Math.max(endRowIndex, 0));
			
			// currentRowIndex counts only skipped rows and stops growing once it reaches
			// startRowIndex. rowCount counts only the rows added.
			int currentRowIndex = 0;
			int rowCount = 0;
			do
			{
				if(currentRowIndex < startRowIndex)
				{
					currentRowIndex++;
					continue;
				}
				
				int i = 0;
				
				UserVO user = new UserVO();
				user.setId(rs.getInt(++i));
				user.setName(rs.getString(++i));
				user.setDescription(rs.getString(++i));
				user.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				
				users.add(user);
				
				// Example: startRowIndex 2 and endRowIndex 3 over rows r0..r5 skips r0 and r1,
				// adds r2, r3 and r4, then breaks when rowCount reaches 3. With endRowIndex -1 the
				// test 1 >= -1 is always true, so the inner check is what lets the loop run to the
				// last row. endRowIndex 0 still yields one row, because the check runs after the
				// add.
				if(++rowCount >= endRowIndex)
				{
					if(endRowIndex != -1)
					{
						break;
					}
				}
			}
			while(rs.next());
			
			return users;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Lists users mapped directly to the domain through dpa_user_domain, with id, name and
	 * description. Group-based mappings are not considered, and a domain with no mapped users
	 * gives an empty list rather than an exception.
	 */
	protected static List<UserVO> getUsersByDomain(
			Connection conn,
			int domainID) 
		throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			String sql = "select users.user_id, users.user_name, users.user_desc from dpa_user users where users.user_id in(" +
					"select domains.user_id from dpa_user_domain domains where domains.domain_id=?)";
		
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, domainID);
			rs = stmt.executeQuery();

			List<UserVO> users = new ArrayList<UserVO>();
			
			while(rs.next())
			{
				int i = 0;
				
				UserVO user = new UserVO();
				user.setId(rs.getInt(++i));
				user.setName(rs.getString(++i));
				user.setDescription(rs.getString(++i));
				
				users.add(user);
			}
			
			return users;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Counts users whose enabled column is '1'. The zero start value is returned only if no row
	 * comes back.
	 */
	protected static int getEnabledUserCount(
			Connection conn) 
		throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			String sql = "select count(*) from dpa_user where enabled='1'";
		
			stmt = conn.prepareStatement(sql);
			int userCount = 0;
			ResultSet rs = stmt.executeQuery();
			if(rs.next())
			{
				userCount = rs.getInt(1);
			}
			
			return userCount;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**	
	 * Returns a list of users. The list is consolidated from domain users and user domains.
	 * Domain users includes users that have been directly mapped to the domain and users who are 
	 * part of a group that is indirectly mapped to the domain.
	 * 
	 * @param conn
	 * @param domainID
	 * @return
	 * @throws DAOException
	 */
	protected static List<UserVO> getConsolidatedUsersByDomain(
			Connection conn,
			int domainID)
		throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			// The left joins produce one row per matching user-domain link and per group, so a
			// user reached both directly and through two groups would appear three times without
			// distinct. Both placeholders take the same domain id.
			String sql = "select distinct u.user_id, u.user_name, u.user_desc from dpa_user u " +
					"left join dpa_user_domain ud " +
					"on ud.user_id=u.user_id " +
					"left join dpa_user_group ug " +
					"on ug.user_id=u.user_id " +
					"left join dpa_group_domain gd " +
					"on gd.group_id=ug.group_id " +
					"where ud.domain_id=? or gd.domain_id=?";
			
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, domainID);
			stmt.setInt(2, domainID);
			
			rs = stmt.executeQuery();
			
			List<UserVO> users = new ArrayList<UserVO>();
			while(rs.next())
			{
				int i = 0;
				
				UserVO user = new UserVO();
				user.setId(rs.getInt(++i));
				user.setName(rs.getString(++i));
				user.setDescription(rs.getString(++i));
				users.add(user);
			}
			
			return users;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Returns the id and name of users directly linked to any of the given domains. The IN
	 * subquery is opened in the literal and closed by the ")" appended at prepare time, after the
	 * WHERE text built by RDBMSUtilities.getDomainWhereClause.
	 */
	protected static List<UserVO> getUsersByDomains(Connection conn,
			List<DomainVO> domains)
			throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			String sql = "select users.user_id, users.user_name from dpa_user users where users.user_id in" + 
								"(select domains.user_id from dpa_user_domain domains " + 
								RDBMSUtilities.getDomainWhereClause(domains, false, true, "domains");

			stmt = conn.prepareStatement(sql + ")");
			
			// The domain placeholders are the only ones in the statement, so addDomainParameters
			// binds them with no other parameter set before them.
			RDBMSUtilities.addDomainParameters(0, stmt, domains);
			
			rs = stmt.executeQuery();
			
			List<UserVO> users = new ArrayList<UserVO>();
			
			UserVO user = null;
			
			while(rs.next())
			{
				int i = 0;
				
				user = new UserVO();
				user.setId(rs.getInt(++i));
				user.setName(rs.getString(++i));
				
				users.add(user);
			}
			
			return users;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Loads one user with every field resultSetToVO can fill, including the secret key, stored
	 * password and certificate fingerprint. The inner join on dpa_user_key means a user without a
	 * key row is reported as not found. The left outer join on dpa_user_fp leaves the fingerprint
	 * null when none is stored.
	 */
	protected static UserVO getDetails(Connection conn,
			int id)
			throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			// The extra columns follow SELECT_COLUMNS in the order resultSetToVO expects:
			// secret_key at position 26, then user_pass at 27 and fingerprint at 28.
			stmt = conn.prepareStatement("select dpa_user." + SELECT_COLUMNS + ", secret_key, user_pass, fingerprint from dpa_user inner join dpa_user_key on dpa_user.user_id=dpa_user_key.user_id left outer join dpa_user_fp " +
					"on dpa_user.user_id=dpa_user_fp.user_id where dpa_user.user_id=?");
			stmt.setInt(1, id);
			
			rs = stmt.executeQuery();
			
			if(rs.next() == false)
			{
				throw new NoDataFoundException(NO_RECORDS_FOUND);
			}
			
			// includePass depends on includeSecretKey also being set, because the password is read
			// from the column after the secret key.
			return resultSetToVO(rs, true, true);
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Returns the stored user_pass for a user name matched regardless of case. The argument is
	 * lowered in SQL and compared with user_name_lc, which insert and update fill with
	 * lower(user_name). No matching user raises NoDataFoundException.
	 */
	protected static String getPasswordHashByUserName(Connection conn,
			String userName)
			throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			stmt = conn.prepareStatement("select user_pass from dpa_user where user_name_lc = lower(?)");
			stmt.setString(1, userName);
			
			rs = stmt.executeQuery();
			
			if(rs.next() == false)
			{
				throw new NoDataFoundException(NO_RECORDS_FOUND);
			}
			
			// A SQL NULL in user_pass comes back as null.
			return rs.getString(1);
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Finds a user by exact name, regardless of case, with the secret key but without password or
	 * fingerprint. The comma join is an inner join on user_id, so, as in getDetails, a user
	 * lacking a dpa_user_key row is not found.
	 */
	protected static UserVO findUser(Connection conn,
			String userName)
			throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			stmt = conn.prepareStatement("select dpa_user." + SELECT_COLUMNS + ", secret_key from dpa_user, dpa_user_key where user_name_lc=lower(?) and dpa_user.user_id=dpa_user_key.user_id");
			stmt.setString(1, userName);
			
			rs = stmt.executeQuery();
			
			if(rs.next() == false)
			{
				throw new NoDataFoundException(NO_RECORDS_FOUND);
			}

			return resultSetToVO(rs, false, true);
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Looks up the login name as an alias in dpa_username, limited to the admin user type, so a
	 * user can be found under any alias mapped to it and not only its user_name. The subquery is
	 * compared with "=", so it must yield at most one user_id. Two matching aliases make the
	 * database raise an error, which surfaces as DAOException, and no alias gives
	 * NoDataFoundException.
	 */
	protected static UserVO findUserForLogin(Connection conn,
			String userName)
		throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			stmt = conn.prepareStatement("select dpa_user." + SELECT_COLUMNS + ", secret_key from dpa_user, dpa_user_key where dpa_user.user_id=(select user_id from dpa_username" +
					" where alias_lc=lower(?) and user_type=?) and dpa_user.user_id=dpa_user_key.user_id");
			stmt.setString(1, userName);
			stmt.setString(2, UserType.ADMIN_USER.getCode());
			
			rs = stmt.executeQuery();
			
			if(rs.next() == false)
			{
				throw new NoDataFoundException(NO_RECORDS_FOUND);
			}

			return resultSetToVO(rs, false, true);
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Matches both name and stored password in one query. The password argument is compared for
	 * equality with user_pass as stored, so it matches only when given in that stored form. A
	 * wrong password and an unknown name both surface as the same NoDataFoundException.
	 */
	protected static UserVO findUser(Connection conn,
			String userName,
			String password)
			throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			stmt = conn.prepareStatement("select dpa_user." + SELECT_COLUMNS + ", secret_key from dpa_user, dpa_user_key where user_name_lc=lower(?) and user_pass=? and dpa_user.user_id=dpa_user_key.user_id");
			stmt.setString(1, userName);
			stmt.setString(2, password);
			
			rs = stmt.executeQuery();
			
			if(rs.next() == false)
			{
				throw new NoDataFoundException(NO_RECORDS_FOUND);
			}

			return resultSetToVO(rs, false, true);
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Builds a UserVO from the current row by column position, never by name, starting at 1 and
	 * advancing i once per column. The first 25 reads follow SELECT_COLUMNS. The flags then take
	 * optional trailing columns in a fixed order: secret key first, then password and fingerprint.
	 */
	private static UserVO resultSetToVO(ResultSet rs,
			boolean includePass,
			boolean includeSecretKey)
			throws SQLException
	{
		UserVO user = new UserVO();
		
		int i = 0;
		
		user.setId(rs.getInt(++i));
		user.setName(rs.getString(++i));
		user.setDescription(rs.getString(++i));
		user.setEmail(rs.getString(++i));
		// enabled, restrict_to_home and sys_user hold flag strings that getStringAsBoolean
		// converts. insert and update write them back through getBooleanAsString.
		user.setEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		user.setHomeDirectory(rs.getString(++i));
		user.setRestrictedToHomeDir(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		user.setFilePermissions(rs.getInt(++i));
		user.setSystemUser(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		user.setLastLoginDate(rs.getTimestamp(++i));
		user.setCreatedBy(rs.getString(++i));
		user.setCreatedOn(rs.getTimestamp(++i));
		user.setModifiedBy(rs.getString(++i));
		user.setModifiedOn(rs.getTimestamp(++i));
		user.setLoginMethod(rs.getInt(++i));
		// The stored integer code for the hash algorithm becomes a PasswordHashAlgorithm through
		// parse. insert, update and the password methods store the same type's getCode().
		user.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt(++i)));
		user.setPasswordChangedOn(rs.getTimestamp(++i));
		user.setPwdExpSentOn(rs.getTimestamp(++i));
		// These five text columns pass through getSpaceAsEmptyString, the read-side partner of the
		// getEmptyStringAsSpace conversion applied when insert, update, updateMobilePhone and
		// updateTwoFactorTOTPSecret write them.
		user.setTwoFactorAuthType(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		user.setEncryptedTOTPSecret(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		user.setPhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		user.setSmsCountryName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		user.setMobilePhone(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		user.setAuthType(AdminUserAuthType.parse(rs.getString(++i)));
		user.setUserSanDnValidationCode(rs.getInt(++i));
		if(includeSecretKey)
		{
			user.setEncryptedSecretKey(rs.getString(++i));
		}
		
		if(includePass)
		{
			user.setPassword(rs.getString(++i));
			user.setPasswordIsEncrypted(true);
			user.setFingerprint(rs.getString(++i));
		}
		
		return user;
	}
	
	/**
	 * Finds a user through a certificate fingerprint. The userName argument is compared with
	 * dpa_user_fp.fingerprint after upper(), which matches how insertFingerprint stores it, so
	 * letter case in the argument does not matter.
	 */
	protected static UserVO findUserByFingerprint(Connection conn,
			String userName)
			throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			stmt = conn.prepareStatement("select dpa_user." + SELECT_COLUMNS + ", secret_key " +
					"from dpa_user, dpa_user_fp, dpa_user_key " +
					"where fingerprint=upper(?) " +
					"and dpa_user.user_id=dpa_user_fp.user_id " +
					"and dpa_user.user_id=dpa_user_key.user_id");
			stmt.setString(1, userName);
			
			rs = stmt.executeQuery();
			
			if(rs.next() == false)
			{
				throw new NoDataFoundException(NO_RECORDS_FOUND);
			}

			return resultSetToVO(rs, false, true);
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Stores one fingerprint for a user, uppercased in SQL so that findUserByFingerprint can match
	 * it regardless of input case. A constraint violation, as judged by
	 * RDBMSDataSource.isDataIntegrityException, becomes
	 * CertificateFingerprintDataIntegrityException, which callers can tell apart from other
	 * database failures.
	 */
	protected static void insertFingerprint(
			Connection conn,
			int id,
			String fp)
		throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("insert into dpa_user_fp (user_id, fingerprint) values (?, upper(?))");
			
			stmt.setInt(1, id);
			stmt.setString(2, fp);
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			if(RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new CertificateFingerprintDataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e.getMessage(), e);
			}
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Removes every fingerprint row for the user. A user with none is not an error; the delete
	 * simply affects zero rows.
	 */
	protected static void deleteFingerprint(
			Connection conn,
			int id)
		throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("delete from dpa_user_fp where user_id=?");
			
			stmt.setInt(1, id);
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Returns user names that start with the given text, compared in lowercase against
	 * user_name_lc. For example, "Ad" becomes the pattern "ad%". A percent sign or underscore in
	 * the argument acts as a LIKE wildcard. A null argument throws NullPointerException from
	 * toLowerCase, which the SQLException handler does not catch.
	 */
	protected static List<String> searchUserNames(
			Connection conn,
			String substring)
			throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			stmt = conn.prepareStatement("select user_name from dpa_user where user_name_lc like ?");
			stmt.setString(1, substring.toLowerCase() + "%");
			
			rs = stmt.executeQuery();
			
			List<String> userNames = new ArrayList<String>();
			
			String userName = "";
			while(rs.next())
			{
				int i = 0;
				userName = rs.getString(++i);
				
				userNames.add(userName);
			}
			
			return userNames;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Writes the last login time carried in the UserVO, not the database clock, so the caller sets
	 * it before calling. The handler catches Throwable, so every failure, including a null user,
	 * is wrapped as DAOException.
	 */
	protected static void updateLastLoginDate(
			Connection conn,
			UserVO user)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("update dpa_user set last_login_date=? where user_id=?");
			
			stmt.setTimestamp(1, user.getLastLoginDate());
			stmt.setInt(2, user.getId());
			
			stmt.executeUpdate();
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Clears the enabled flag for one user and stamps modified_by with the database's current
	 * time. An unknown id updates nothing and raises no error.
	 */
	protected static void disableUser(
			Connection conn,
			int id,
			String modifiedBy)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("update dpa_user set enabled = '0', " +
					"modified_by = ?, modified_on = current_timestamp where user_id=?");
			stmt.setString(1, modifiedBy);
			stmt.setInt(2, id);
			
			stmt.executeUpdate();
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Disables every enabled user whose own login method is loginMethod and who belongs to no
	 * group of that same login method, and returns how many were disabled. One query collects the
	 * ids first, then each id is updated separately with one reused statement.
	 */
	protected static int disableUsers(
			Connection conn,
			int loginMethod,
			String modifiedBy)
			throws DAOException
	{
		int counter = 0;
		
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		
		try
		{
			// The inner select left-joins users to their groups and adds 1 for each group whose
			// login_method_id equals loginMethod. A user with no groups gets one row with null
			// group data, which the case turns into 0. For example, checked for method 5, a user
			// in groups with login methods 2 and 5 sums to 1 and stays enabled, while a user with
			// no groups sums to 0 and is disabled.
			String disableListSQL = "select a.user_id from dpa_user a inner join (select d.user_id, sum(case when f.login_method_id = ? then " +
					"1 else 0 end) as login_method_group_count from dpa_user d left outer join dpa_user_group e on d.user_id = e.user_id " +
					"left outer join dpa_group f on e.group_id = f.group_id where d.login_method = ? and d.enabled != '0' group by d.user_id) " +
					"b on a.user_id=b.user_id where b.login_method_group_count = 0";
			
			stmt1 = conn.prepareStatement(disableListSQL);
			stmt1.setInt(1, loginMethod);
			stmt1.setInt(2, loginMethod);
			
			ResultSet rs = stmt1.executeQuery();
			
			List<Integer> disableList = new ArrayList<Integer>(5);
			
			if(rs.next())
			{
				do
				{
					int fieldCount = 0;
					disableList.add(rs.getInt(++fieldCount));
				}
				while(rs.next());
			}		
			
			stmt2 = conn.prepareStatement("update dpa_user set enabled = '0', " +
					"modified_by = ?, modified_on = current_timestamp where user_id=?");
			for(int i = 0; i < disableList.size(); i++)
			{
				stmt2.setString(1, modifiedBy);
				stmt2.setInt(2, disableList.get(i));
				stmt2.executeUpdate();
				// counter counts the update statements run, one per collected id, not the rows
				// they changed.
				counter++;
			}
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt1);
			RDBMSDataSource.closeStatement(stmt2);
		}
		
		return counter;
	}
	
	/**
	 * Sets the email and records who changed it and when. The three-argument overload below sets
	 * only the email.
	 */
	protected static void updateEmail(
			Connection conn,
			int id,
			String email,
			String modifiedBy)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("update dpa_user set user_email = ?, " +
					"modified_by = ?, modified_on = current_timestamp where user_id=?");
			stmt.setString(1, email);
			stmt.setString(2, modifiedBy);
			stmt.setInt(3, id);
			
			stmt.executeUpdate();
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Changes only user_email, leaving modified_by and modified_on as they were.
	 */
	protected static void updateEmail(
			Connection conn,
			int id,
			String email)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("update dpa_user set user_email = ? where user_id=?");
			stmt.setString(1, email);
			stmt.setInt(2, id);
			
			stmt.executeUpdate();
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Stores the SMS country and mobile number, turning empty strings into the space form that
	 * resultSetToVO turns back into empty strings on read.
	 */
	protected static void updateMobilePhone(
			Connection conn,
			int id,
			String countryName,
			String mobilePhone)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("update dpa_user set sms_country_name=?, mobile_phone=? where user_id=?");
			stmt.setString(1, RDBMSUtilities.getEmptyStringAsSpace(countryName));
			stmt.setString(2, RDBMSUtilities.getEmptyStringAsSpace(mobilePhone));
			stmt.setInt(3, id);
			
			stmt.executeUpdate();
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Unlinks one group from one user. Removing a link that does not exist affects no rows and
	 * raises nothing.
	 */
	protected static void removeGroupFromUser(
			Connection conn,
			int userID,
			int groupID)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("delete from dpa_user_group where user_id = ? and group_id = ?");
			stmt.setInt(1, userID);
			stmt.setInt(2, groupID);
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	/**
	 * Creates a user row and returns its new id, which is taken from the dpa_user sequence before
	 * the insert runs. Only dpa_user is written here. findUser, findUserForLogin and getDetails
	 * join dpa_user_key, so the key row they need is added separately by insertUserKey with the
	 * returned id.
	 */
	protected static int insert(Connection conn,
			UserVO user)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			// The 21 placeholders, three of them wrapped in lower(), are bound in the order below.
			// created_on, modified_on and pwd_changed_on all take the database's current time, so
			// a new user starts with a fresh password date.
			stmt = conn.prepareStatement("insert into dpa_user(" +
					"user_id, user_name, user_name_lc, user_desc, user_pass, user_email, enabled, " +
					"home_dir, restrict_to_home, file_permissions, sys_user, created_by, created_on, " +
					"modified_by, modified_on, login_method, user_pass_alg, pwd_changed_on, two_factor_type, user_phone, sms_country_name, mobile_phone, auth_type, san_dn_validations) values(?, ?, lower(?), ?, ?, ?, ?, ?, ?, ?, ?, lower(?), current_timestamp, " +
					"lower(?), current_timestamp, ?, ?, current_timestamp, ?, ?, ?, ?, ?, ?)");
			
			int i = 0;
 			int nextID = RDBMSDataSource.getNextIntForSequence("dpa_user");
			stmt.setInt(++i, nextID);
			stmt.setString(++i, user.getName());
			// The name is bound twice: once as user_name and once through lower() into
			// user_name_lc, the column every name lookup compares against.
			stmt.setString(++i, user.getName());
			stmt.setString(++i, user.getDescription());
			stmt.setString(++i, user.getPassword());
			stmt.setString(++i, user.getEmail());
			stmt.setString(++i, RDBMSUtilities.getBooleanAsString(user.isEnabled()));
			
			stmt.setString(++i, user.getHomeDirectory());
			stmt.setString(++i, RDBMSUtilities.getBooleanAsString(user.isRestrictedToHomeDir()));
			stmt.setInt(++i, user.getFilePermissions());
			stmt.setString(++i, RDBMSUtilities.getBooleanAsString(user.isSystemUser()));
			stmt.setString(++i, user.getCreatedBy());
			
			// created_by is reused for modified_by, so a new row names the same person as creator
			// and modifier, both lowercased.
			stmt.setString(++i, user.getCreatedBy());
			stmt.setInt(++i, user.getLoginMethod());
			stmt.setInt(++i, user.getPasswordHashAlgorithm().getCode());
			stmt.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(user.getTwoFactorAuthType()));
			stmt.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(user.getPhone()));
			stmt.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(user.getSmsCountryName()));
			stmt.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(user.getMobilePhone()));
			stmt.setString(++i, user.getAuthType().getCode());
			stmt.setInt(++i, user.getUserSanDnValidationCode());
			stmt.executeUpdate();
			
			return nextID;
		}
		catch(SQLException e)
		{
			// Constraint violations, as RDBMSDataSource classifies them, become
			// UserNameDataIntegrityException. All other SQL errors become plain DAOException.
			if(RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new UserNameDataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e);
			}
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Deletes dpa_user rows one id at a time and returns the total number of rows removed. Unknown
	 * ids add 0, and an empty array returns 0. Linked rows in the role, group, domain, key,
	 * fingerprint and preference tables are not touched here.
	 */
	protected static int delete(Connection conn,
			int[] idArray)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("delete from dpa_user where user_id=?");
			
			int i = 0;
			int count = 0;
			
			for(i = 0; i < idArray.length; i++)
			{
				int id = idArray[i];
				stmt.setInt(1, id);
				count += stmt.executeUpdate();
			}
			
			return count;
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Rewrites the editable user columns. With updatePass set, the stored password and its
	 * algorithm code are written too. sys_user, created_by, created_on and pwd_changed_on are
	 * never changed here, while modified_on always takes the database time.
	 */
	protected static void update(Connection conn,
			UserVO user,
			boolean updatePass)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			// The SQL text and the binding sequence below must grow together. user_pass sits right
			// after user_desc and user_pass_alg right before the WHERE, matching where the two
			// conditional setters run.
			String sql = "update dpa_user set user_name=?, user_name_lc=lower(?), user_desc=?, ";
			
			if(updatePass)
			{
				sql += "user_pass=?, ";
			}

			sql += " user_email=?, enabled=?, home_dir=?, restrict_to_home=?, file_permissions=?, " +
					"modified_by=lower(?), modified_on=current_timestamp, login_method=?, two_factor_type=?, user_phone=?, sms_country_name=?, mobile_phone=?, auth_type=?, san_dn_validations=? ";
			
			if(updatePass)
			{
				sql += ", user_pass_alg=? ";
			}
			
			sql += "where user_id=?";
			
			stmt = conn.prepareStatement(sql);
			
			int i = 0;
			stmt.setString(++i, user.getName());
			stmt.setString(++i, user.getName());
			stmt.setString(++i, user.getDescription());
			
			if(updatePass)
			{
				stmt.setString(++i, user.getPassword());
			}
			
			stmt.setString(++i, user.getEmail());
			stmt.setString(++i, RDBMSUtilities.getBooleanAsString(user.isEnabled()));
			stmt.setString(++i, user.getHomeDirectory());
			stmt.setString(++i, RDBMSUtilities.getBooleanAsString(user.isRestrictedToHomeDir()));
			stmt.setInt(++i, user.getFilePermissions());
			stmt.setString(++i, user.getModifiedBy());
			stmt.setInt(++i, user.getLoginMethod());
			stmt.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(user.getTwoFactorAuthType()));
			stmt.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(user.getPhone()));
			stmt.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(user.getSmsCountryName()));
			stmt.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(user.getMobilePhone()));
			stmt.setString(++i, user.getAuthType().getCode());
			stmt.setInt(++i, user.getUserSanDnValidationCode());
			
			if(updatePass)
			{
				stmt.setInt(++i, user.getPasswordHashAlgorithm().getCode());
			}
			
			// Placeholder count: without updatePass the id is placeholder 17, with it placeholder
			// 19.
			stmt.setInt(++i, user.getId());
			
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			// Uses the same mapping as insert: a constraint violation becomes
			// UserNameDataIntegrityException.
			if(RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new UserNameDataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e);
			}
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Replaces the stored password and algorithm without any check, stamping modified_by,
	 * modified_on and pwd_changed_on. The new password is stored exactly as passed.
	 */
	protected static void changePassword(Connection conn,
			UserVO user,
			String newPass,
			PasswordHashAlgorithm algorithm)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("update dpa_user set user_pass=?, modified_by=lower(?), modified_on=current_timestamp, user_pass_alg=?, pwd_changed_on=current_timestamp where user_id=?");
			
			stmt.setString(1, newPass);
			stmt.setString(2, user.getModifiedBy());
			stmt.setInt(3, algorithm.getCode());
			stmt.setInt(4, user.getId());
			
			stmt.executeUpdate();
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Changes the password only if the stored value still equals user.getPassword(), as a
	 * compare-and-set inside one UPDATE. Returns true only when exactly one row changed; a
	 * mismatched old password or an unknown id gives false rather than an exception. The algorithm
	 * code comes from the user's current PasswordHashAlgorithm, not from a parameter.
	 */
	protected static boolean changePassword(
			Connection conn,
			UserVO user,
			String newPassword)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("update dpa_user set user_pass=?, modified_by=lower(?), modified_on=current_timestamp, user_pass_alg=?, pwd_changed_on=current_timestamp where user_id=? and user_pass=?");
			
			stmt.setString(1, newPassword);
			stmt.setString(2, user.getModifiedBy());
			stmt.setInt(3, user.getPasswordHashAlgorithm().getCode());

			stmt.setInt(4, user.getId());
			stmt.setString(5, user.getPassword());
			
			return (stmt.executeUpdate() == 1);
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Runs the same statement as the four-argument changePassword, overwriting the password
	 * without checking the old one.
	 */
	protected static void resetPassword(
			Connection conn,
			UserVO user,
			String newPass,
			PasswordHashAlgorithm algorithm)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("update dpa_user set user_pass=?, modified_by=lower(?), modified_on=current_timestamp, user_pass_alg=?, pwd_changed_on=current_timestamp where user_id=?");
			
			stmt.setString(1, newPass);
			stmt.setString(2, user.getModifiedBy());
			stmt.setInt(3, algorithm.getCode());
			stmt.setInt(4, user.getId());
			
			stmt.executeUpdate();
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Replaces only the stored password and its algorithm code, leaving modified_by, modified_on
	 * and pwd_changed_on as they were, so the recorded password age does not change.
	 */
	protected static void updatePasswordHash(
			Connection conn,
			int userID,
			String newPassword,
			PasswordHashAlgorithm algorithm)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("update dpa_user set user_pass=?, user_pass_alg=? where user_id=?");
			
			stmt.setString(1, newPassword);
			stmt.setInt(2, algorithm.getCode());
			stmt.setInt(3, userID);
			
			stmt.executeUpdate();
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Returns the roles assigned directly to the user, sorted by name; roles inherited through
	 * groups come from getConsolidatedRoles. Unless includeSystemRoleTypes is set, only role types
	 * 0 and 1 are kept.
	 */
	protected static List<RoleVO> getRoles(
			Connection conn,
			UserVO user,
			boolean includeSystemRoleTypes)
			throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			String sql = "select a.role_id, b.role_name, b.role_desc from dpa_user_role a, dpa_role b where a.user_id=? and a.role_id=b.role_id ";
			
			if(includeSystemRoleTypes == false)
			{
				sql += " and role_type in (0, 1) ";
			}
			
			sql += "order by b.role_name";
			
			stmt = conn.prepareStatement(sql);
			
			stmt.setInt(1, user.getId());
			
			rs = stmt.executeQuery();
			
			List<RoleVO> roles = new ArrayList<RoleVO>();
			
			while(rs.next())
			{
				RoleVO role = new RoleVO();
				role.setId(rs.getInt(1));
				role.setName(rs.getString(2));
				role.setDescription(rs.getString(3));
				
				roles.add(role);
			}
			
			return roles;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Returns the user's groups with their login method and LDAP group DN, ordered by lowercase
	 * group name. A user with no groups gives an empty list.
	 */
	protected static List<GroupVO> getGroups(
			Connection conn,
			UserVO user)
			throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			String sql = "select a.group_id, b.group_name, b.group_desc, b.login_method_id, b.ldap_group_dn " +
					"from dpa_user_group a, dpa_group b where a.user_id=? and a.group_id=b.group_id order by b.group_name_lc";
			
			stmt = conn.prepareStatement(sql);
			
			stmt.setInt(1, user.getId());
			
			rs = stmt.executeQuery();
			
			List<GroupVO> groups = new ArrayList<GroupVO>();
			
			while(rs.next())
			{
				GroupVO group = new GroupVO();
				group.setId(rs.getInt(1));
				group.setName(rs.getString(2));
				group.setDescription(rs.getString(3));
				group.setLoginMethodID(rs.getInt(4));
				group.setLdapGroupDN(rs.getString(5));
				
				groups.add(group);
			}
			
			return groups;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Adds a direct role link. Any SQL failure, constraint violations included, surfaces as a
	 * plain DAOException, since no integrity mapping is done here.
	 */
	protected static void insertUserRole(
			Connection conn,
			int userID,
			int roleID)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("insert into dpa_user_role(user_id, role_id) values(?, ?)");
			stmt.setInt(1, userID);
			stmt.setInt(2, roleID);
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Links a user to a group with the same statement as insertUserGroup.
	 */
	protected static void addGroupToUser(
			Connection conn,
			int userID,
			int groupID)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("insert into dpa_user_group(user_id, group_id) values(?, ?)");
			stmt.setInt(1, userID);
			stmt.setInt(2, groupID);
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Same effect as addGroupToUser.
	 */
	protected static void insertUserGroup(
			Connection conn,
			int userID,
			int groupID)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("insert into dpa_user_group(user_id, group_id) values(?, ?)");
			stmt.setInt(1, userID);
			stmt.setInt(2, groupID);
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Removes only the user's direct roles of types 0 and 1, mirroring the default filter in
	 * getRoles. The subquery lists roles of every other type, and links to those are kept. A link
	 * whose role_id is absent from dpa_role is not in that list, so it is deleted too.
	 */
	protected static void deleteUserRoles(
			Connection conn,
			int userID)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("delete from dpa_user_role where user_id=?" +
					" and role_id not in (select role_id from dpa_role where role_type not in (0, 1))");
			stmt.setInt(1, userID);
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Removes all of the user's group links, with no type-based exception like the one
	 * deleteUserRoles has.
	 */
	protected static void deleteUserGroups(
			Connection conn,
			int userID)
		throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("delete from dpa_user_group where user_id=?");
			stmt.setInt(1, userID);
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Merges the user's direct roles with roles granted through any of the user's groups. UNION
	 * removes duplicates, so a role held both ways appears once. "order by 2" sorts the combined
	 * rows by the second select column, role_name. When includeAllRoleTypes is false, the type
	 * filter is appended to both halves.
	 */
	protected static List<RoleVO> getConsolidatedRoles(
			Connection conn,
			UserVO user,
			boolean includeAllRoleTypes)
		throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			String sql = "select a.role_id, b.role_name, b.role_desc from dpa_user_role a, dpa_role b where a.user_id=? and a.role_id=b.role_id ";
			
			if(includeAllRoleTypes == false)
			{
				sql += " and role_type in (0, 1) ";
			}
			
			sql += " union select c.role_id, d.role_name, d.role_desc " +
					"from dpa_user a, dpa_user_group b, dpa_group_role c, dpa_role d " +
					"where a.user_id=? and a.user_id=b.user_id " +
					"and b.group_id=c.group_id and c.role_id=d.role_id";
			
			if(includeAllRoleTypes == false)
			{
				sql += " and role_type in (0, 1) ";
			}
			
			sql += " order by 2";
			
			stmt = conn.prepareStatement(sql);
			// Both halves filter on the same user id, so it is bound twice.
			stmt.setInt(1, user.getId());
			stmt.setInt(2, user.getId());
			
			rs = stmt.executeQuery();
			
			List<RoleVO> roles = new ArrayList<RoleVO>();
			
			while(rs.next())
			{
				RoleVO role = new RoleVO();
				role.setId(rs.getInt(1));
				role.setName(rs.getString(2));
				role.setDescription(rs.getString(3));
				
				roles.add(role);
			}
			
			return roles;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Returns the stored preferences decoded as a UTF-8 string, or null when the user has no
	 * preferences row or the stored bytes are null. Every failure is wrapped as DAOException
	 * because the handler catches Throwable.
	 */
	protected static String getUserPeferencesXML(
			Connection conn,
			UserVO user)
			throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{	
			stmt = conn.prepareStatement("select prefs_obj from dpa_user_prefs where user_id=?");
			stmt.setInt(1, user.getId());
			
			rs = stmt.executeQuery();
			
			if(rs.next())
			{
				byte[] prefsBytes = rs.getBytes(1);
				if(prefsBytes == null)
				{
					return null;
				}
				
				return new String(prefsBytes, "UTF-8");
			}
			else
			{
				return null;
			}
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Overwrites the preferences bytes with the UTF-8 encoding of XML and returns the number of
	 * rows changed. The result is 0 when the user has no dpa_user_prefs row yet;
	 * insertUserPreferencesXML is the method that creates that row. A null XML throws
	 * NullPointerException, which neither handler catches.
	 */
	protected static int updateUserPreferencesXML(
			Connection conn,
			int userID,
			String XML)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("update dpa_user_prefs set prefs_obj=? where user_id=?");
			
			int i = 0;
			byte[] xmlBytes = XML.getBytes("UTF-8");
			stmt.setBytes(++i, xmlBytes);
			stmt.setInt(++i, userID);
			
			return stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			if(RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new DataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e);
			}
		}
		catch(UnsupportedEncodingException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Creates the preferences row from bytes the caller has already encoded. getUserPeferencesXML
	 * decodes them as UTF-8, so bytes in another encoding would not read back intact. A constraint
	 * violation becomes DataIntegrityException.
	 */
	protected static void insertUserPreferencesXML(
			Connection conn,
			int userID,
			byte[] xml)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("insert into dpa_user_prefs(user_id, prefs_obj) values(?, ?)");
			
			int i = 0;
			stmt.setInt(++i, userID);
			stmt.setBytes(++i, xml);
			
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			if(RDBMSDataSource.isDataIntegrityException(e))
			{
				throw new DataIntegrityException(e);
			}
			else
			{
				throw new DAOException(e);
			}
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Returns enabled users who hold roleID directly or through a group, have a non-empty email
	 * and, unless domainID is -1, belong to that domain. UNION removes duplicates for users who
	 * hold the role both ways. NoDataFoundException is thrown only when the role query itself
	 * returns nothing, so the list can still come back empty after filtering.
	 */
	protected static List<UserVO> getNotifiableManagers(
			Connection conn,
			int roleID,
			int domainID)
			throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<UserVO> users = null;
		
		try
		{
			String sql = "select dpa_user.user_id, user_name, user_email " +
							"from dpa_user inner join dpa_user_role on dpa_user.user_id = dpa_user_role.user_id " +
							"where role_id=? and user_email is not null and enabled='1' ";
			
			sql += "union " +
					"select dpa_user.user_id, user_name, user_email " +
					"from dpa_user inner join dpa_user_group on dpa_user.user_id = dpa_user_group.user_id " +
					"inner join dpa_group_role on dpa_user_group.group_id = dpa_group_role.group_id " +
					"where role_id=? and user_email is not null and enabled='1'";
			
			stmt = conn.prepareStatement(sql);
			
			stmt.setInt(1, roleID);
			stmt.setInt(2, roleID);
			
			rs = stmt.executeQuery();

			if(rs.next() == false)
			{
				throw new NoDataFoundException(NO_RECORDS_FOUND);
			}
			
			users = new ArrayList<UserVO>(25);
			do
			{
				int i = 0;
				
				UserVO user = new UserVO();
				user.setId(rs.getInt(++i));
				user.setName(rs.getString(++i));
				user.setEmail(rs.getString(++i));
				
				// The SQL already excludes null emails; this check also drops empty strings.
				if(StringUtilities.isEmpty(user.getEmail()) == false)
				{
					boolean memberOfDomain = true;
					if(domainID != -1)
					{
						// Runs a second query on the same connection for each candidate while rs
						// is still open, one round trip per row.
						memberOfDomain = isUserMemberOfDomain(conn, user.getId(), domainID);
					}
					
					if(memberOfDomain)
					{
						users.add(user);
					}
				}
			}
			while(rs.next());
			
			return users;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Returns true when the user is linked to the domain directly or through any of the user's
	 * groups. The placeholders run user, domain, domain, user to match the two halves of the
	 * union.
	 */
	private static boolean isUserMemberOfDomain(
			Connection conn,
			int userID,
			int domainID)
			throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			String sql = "select domain_id from dpa_user_domain where user_id=? and domain_id=? " +
						 "union select domain_id from dpa_group_domain where domain_id=? and group_id in " +
						 "(select a.group_id from dpa_group a inner join dpa_user_group b on a.group_id=b.group_id where b.user_id=?)";
					
			stmt = conn.prepareStatement(sql);
				
			int i = 0;
			stmt.setInt(++i, userID);
			stmt.setInt(++i, domainID);
			stmt.setInt(++i, domainID);
			stmt.setInt(++i, userID);
				
			rs = stmt.executeQuery();
			
			if(rs.next() == false)
			{
				return false;
			}
			
			return true;
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Returns the names of enabled users who hold the role directly or through a group. UNION
	 * removes duplicates across the two halves, so each name appears once.
	 */
	protected static List<String> getUsersByRole(
			Connection conn,
			int roleID)
			throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			String sql = "select user_name " +
			"from dpa_user inner join dpa_user_role on dpa_user.user_id = dpa_user_role.user_id " +
			"where role_id=? and enabled='1' union " +
			"select distinct user_name " +
			"from dpa_user inner join dpa_user_group on dpa_user.user_id = dpa_user_group.user_id " +
			"inner join dpa_group_role on dpa_user_group.group_id = dpa_group_role.group_id " +
			"where role_id=? and enabled='1'";
		
			stmt = conn.prepareStatement(sql);
		
			stmt.setInt(1, roleID);
			stmt.setInt(2, roleID);
	
			rs = stmt.executeQuery();

			List<String> users = new ArrayList<String>();
			
			while(rs.next())
			{
				int i = 0;
				users.add(rs.getString(++i));
			}
			
			return users;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Returns the names of enabled users whose last login is before cutoffDate, plus those who
	 * never logged in and were created before it. A user who never logged in but was created after
	 * the cutoff is left out, as is anyone whose last login is on or after the cutoff.
	 */
	protected static List<String> getDormantUsers(
			Connection conn,
			Timestamp cutoffDate)
			throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			stmt = conn.prepareStatement("select user_name from dpa_user where enabled='1'" +
							" and (last_login_date < ? or (last_login_date is null and created_on < ?))");
			stmt.setTimestamp(1, cutoffDate);
			stmt.setTimestamp(2, cutoffDate);
		
			rs = stmt.executeQuery();
		
			List<String> users = new ArrayList<String>();
			
			while(rs.next())
			{
				users.add(rs.getString(1));
			}
			
			return users;
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
		
	}

	/**
	 * Removes all of the user's direct domain links; access to domains through groups is
	 * unaffected.
	 */
	protected static void deleteUserDomains(
			Connection conn,
			int userID)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("delete from dpa_user_domain where user_id=?");
			
			int i = 0;
			stmt.setInt(++i, userID);
			
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * domain_id is the first placeholder and user_id the second, the reverse of this method's
	 * parameter order.
	 */
	protected static void insertUserDomain(
			Connection conn,
			int userID,
			int domainID)
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("insert into dpa_user_domain(domain_id, user_id) values(?,?)");
			stmt.setInt(1, domainID);
			stmt.setInt(2, userID);
			stmt.executeUpdate();
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Returns when the password was last set, or null if the column is empty. An unknown user
	 * raises NoDataFoundException.
	 */
	protected static Timestamp getPasswordChangedOn(
			Connection conn,
			int userID) 
			throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("select pwd_changed_on from dpa_user where user_id=?");
			stmt.setInt(1, userID);
			
			ResultSet rs = stmt.executeQuery();
			if(rs.next() == false)
			{
				throw new NoDataFoundException(NO_RECORDS_FOUND);
			}
			
			return rs.getTimestamp(1);
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Stamps pwd_exp_sent_on with the database's current time, not a value from the UserVO.
	 */
	protected static void updatePwdExpSentOn(
			Connection conn,
			UserVO user)
		throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("update dpa_user set pwd_exp_sent_on=current_timestamp where user_id=?");
			
			stmt.setInt(1, user.getId());
			
			stmt.executeUpdate();
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Writes the encrypted TOTP secret held in the UserVO, storing an empty one in the space form
	 * that resultSetToVO maps back to an empty string.
	 */
	protected static void updateTwoFactorTOTPSecret(
			Connection conn,
			UserVO user)
		throws DAOException
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = conn.prepareStatement("update dpa_user set totp_secret=? where user_id=?");
			
			stmt.setString(1, RDBMSUtilities.getEmptyStringAsSpace(user.getEncryptedTOTPSecret()));
			stmt.setInt(2, user.getId());
			
			stmt.executeUpdate();
		}
		catch(Throwable t)
		{
			throw new DAOException(t.getMessage(), t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Resolves a login alias of the admin user type the same way as findUserForLogin, but reads
	 * only id, name, stored password, algorithm and password date, by column label rather than
	 * position. It does not join dpa_user_key, so a user without a key row is still found here.
	 */
	protected static UserVO getUserCredentials(
			Connection conn,
			String loginUserName)
		throws DAOException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			stmt = conn.prepareStatement("select user_id, user_name, user_pass, user_pass_alg, pwd_changed_on from dpa_user " +
					" where user_id=(select user_id from dpa_username where alias_lc=lower(?) and user_type=?)");
			stmt.setString(1, loginUserName);
			stmt.setString(2, UserType.ADMIN_USER.getCode());
		
			rs = stmt.executeQuery();
			
			if(rs.next() == false)
			{
				throw new NoDataFoundException(NO_RECORDS_FOUND);
			}
			
			UserVO user = new UserVO();
			
			user.setId(rs.getInt("user_id"));
			user.setName(rs.getString("user_name"));
			user.setPassword(rs.getString("user_pass"));
			user.setPasswordHashAlgorithm(PasswordHashAlgorithm.parse(rs.getInt("user_pass_alg")));
			user.setPasswordChangedOn(rs.getTimestamp("pwd_changed_on"));
			
			return user;
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Returns enabled users whose two_factor_type is null or not among the given types, with id,
	 * name, login method and the raw two_factor_type. An empty list adds no filter and returns
	 * every enabled user.
	 */
	protected static List<UserVO> getNonTwoFactorAuthUsers(
			Connection conn,
			List<String> twoFactorExcludedAuthTypes) 
		throws DAOException
	{
		List<UserVO> users = new ArrayList<UserVO>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			String sql = "select user_id, user_name, login_method, two_factor_type from dpa_user where enabled = '1'";
			
			if(twoFactorExcludedAuthTypes.isEmpty() == false)
			{
				// The null test is needed because NOT IN never matches a null column. For example,
				// two types produce " and (two_factor_type is null or two_factor_type not in
				// (?,?))".
				sql += " and (two_factor_type is null or two_factor_type not in (";
				boolean first = true;
				for(int i = 0; i < twoFactorExcludedAuthTypes.size(); i++)
				{
					if(first)
					{
						first = false;
					}
					else
					{
						sql += ",";
					}
					sql += "?";
				}
				sql += "))";
			}
			
			stmt = conn.prepareStatement(sql);
			
			int i = 0;
			
			if(twoFactorExcludedAuthTypes.isEmpty() == false)
			{
				for(String twoFactorExcludedAuthType : twoFactorExcludedAuthTypes)
				{
					// Parameters are bound in list order, the same order in which the placeholders
					// were emitted.
					stmt.setString(++i, twoFactorExcludedAuthType);
				}
			}
			
			rs = stmt.executeQuery();
			
			while(rs.next())
			{
				// i is reused from binding and reset here for reading columns.
				i = 0;
				UserVO user = new UserVO();
				user.setId(rs.getInt(++i));
				user.setName(rs.getString(++i));
				user.setLoginMethod(rs.getInt(++i));
				user.setTwoFactorAuthType(rs.getString(++i));
				users.add(user);
			}
		}
		catch(SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
		
		return users;
	}
	
	/**
	 * Stores the secret key row that findUser, findUserForLogin, findUserByFingerprint and
	 * getDetails require through their inner joins. The row is keyed by the id that insert
	 * returns. try-with-resources closes the statement, and a constraint violation is not mapped
	 * to a special exception.
	 */
	protected static void insertUserKey(
			Connection conn,
			int userId,
			String secretKey)
			throws DAOException
	{
		String sql = "insert into dpa_user_key (user_id, secret_key) values (?, ?)";
		try
		{
			try(PreparedStatement stmt = conn.prepareStatement(sql))
			{
				stmt.setInt(1, userId);
				stmt.setString(2, secretKey);
				stmt.executeUpdate();
			}
		}
		catch(SQLException e)
		{
			throw new DAOException(e);
		}
	}
}
