/*
 * Stores and reads secure-mail package rows in the dpa_package table through JDBC, using a
 * connection the caller passes in and never closes. insert gives each new package a random UUID id
 * and retries with fresh ids when the database reports a data-integrity error; update,
 * updatePackageSendStatus and getDetails act on one row by that id. The two report queries are
 * limited to the caller's security domains. The column lists and the two positional row mappers
 * must stay in the same order. Passwords are AES-encrypted on write and decrypted on read, and
 * negative counts are stored as SQL NULL and read back as -1.
 */
package com.evtenia.ga.data.db.securemail;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PasswordGeneration;
import com.evtenia.dpa.packages.PasswordNotificationOptions;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Has only static methods with no shared mutable state, so each call stands alone on the given
 * connection.
 */
public class PackageDAOImpl
{
 private final static String TABLE = "dpa_package";

 /**
  * The 28 columns read by resultSetAToVO, in the exact order that mapper reads them by position.
  */
 private final static String COLUMNS_A	= "package_id, package_status, send_status, from_address, to_address_abbr, subject, protection_level, password_generation, package_password, send_password, max_downloads, expires_after_days, expires_on, send_copy, notify_when_read, package_size, files_purged, created_by, created_on, modified_on, sent_on, inactivated_on, enc_key, reply_allowed, parent_package_id, domain_id, cc_address_abbr, bcc_address_abbr";
 /**
  * The 32 columns read by resultSetAllToVO; adding or reordering a column here needs the same
  * change in that mapper.
  */
 private final static String ALL_COLUMNS	= "package_id, package_status, send_status, from_address, to_address_abbr, subject, protection_level, password_generation, package_password, send_password, max_downloads, expires_after_days, expires_on, send_copy, notify_when_read, package_size, files_purged, created_by, created_on, modified_on, sent_on, inactivated_on, enc_key, reply_allowed, parent_package_id, ran_before_triggers, denial_reason, domain_id, template_name, package_type, cc_address_abbr, bcc_address_abbr";

 /**
  * Returns packages with a non-zero size, largest first, stopping after p_maxRowCount rows; 0
  * means no limit.
  */
 protected static List<PackageVO> getTopPackagesBySize(Connection p_connection, int p_maxRowCount, List<DomainVO> p_securityDomains)
	 throws DAOException
 	{
	 int __idx = 0;

	 String __sql =
		 "select " + COLUMNS_A + " from " + TABLE +
			 " where package_size > 0 " +
			 RDBMSUtilities.getDomainWhereClause(p_securityDomains, true, true);

	 // Appended straight after the domain clause with no leading space of its own.
	 __sql+= "order by package_size desc";

	 try(PreparedStatement __stmt = p_connection.prepareStatement(__sql))
		 {
		 // Binds the domain values from index 0 onward, because the query has no other
		 // placeholders before them.
		 RDBMSUtilities.addDomainParameters(__idx,__stmt,p_securityDomains);

		 ResultSet __rs = __stmt.executeQuery();

		 List<PackageVO> __packages = new ArrayList<>(p_maxRowCount);

		 int	__c = 0;
		 while (__rs.next())
			 {
			 __packages.add(resultSetAToVO(__rs));
			 // The short-circuit skips the counter when the limit is 0, so every row is read; with
			 // a limit of 3, the loop breaks after the third add.
			 if (p_maxRowCount != 0 && ++__c >= p_maxRowCount)
				 break;
			 }

		 return(__packages);

		 }
	 catch(SQLException p_e)
	 	{
		 throw(new DAOException(p_e));
		}
	 catch(CryptoException p_e)
		{
	  	throw(new DAOException(p_e));
	 	}
 }

	/**
	 * Sums package_size per creator, largest total first, for rows in the caller's domains with a
	 * non-blank creator; returns at most p_maxRowCount entries.
	 */
	protected static List<SecureMailSizeVO> getSecureMailSizeByUser(Connection p_connection,
		int p_maxRowCount, List<DomainVO> p_securityDomains)
		throws DAOException
		{
		// The capacity comes from the limit, so a negative limit fails here, before the query
		// runs.
		List<SecureMailSizeVO>	__list = new ArrayList<>(p_maxRowCount);
		int	__idx = 0;

		String __sql =
			"select created_by, sum(package_size) package_size_sum" +
				" from " + TABLE +
				" where created_by is not null" +
				" and created_by <> ' '"  +
				RDBMSUtilities.getDomainWhereClause(p_securityDomains, true, true);

		// The having clause drops creators whose packages total zero bytes.
		__sql+= "group by created_by having sum(package_size) > 0 ";

		__sql+= "order by package_size_sum desc";

		try (
			 PreparedStatement   __stmt = p_connection.prepareStatement(__sql);
			 )
			{
			RDBMSUtilities.addDomainParameters(__idx,__stmt,p_securityDomains);

			ResultSet __rs = __stmt.executeQuery();
			int	__nRowCount = 0;
			while (__rs.next())
				{
				// Resets the position for each row: column 1 is created_by and column 2 is the
				// sum.
				__idx = 0;
				SecureMailSizeVO	__vo = new SecureMailSizeVO();

				String		__sUserName = __rs.getString(++__idx);
				long			__nCount = __rs.getLong(++__idx);

				__vo.setUserName(__sUserName);
				__vo.setSize(__nCount);

				__list.add(__vo);

				++__nRowCount;
				// The counter is at least 1 when tested, so a limit of 0 never matches and every
				// row is returned.
				if (__nRowCount == p_maxRowCount)
					break;
				}

			return(__list);
			}
		catch (SQLException p_e)
			{
			throw(new DAOException(p_e.getMessage(), p_e));
			}
	}

 /**
  * Inserts a new package row and returns its generated id, which is also set on p_vo. modified_on
  * comes from the database clock, and created_by is stored lower-cased.
  */
 protected static String insert(Connection p_connection, PackageVO p_vo)
	 throws DAOException
	 {
	 try
		 {
			String __sql = "insert into "+TABLE+" (package_id, package_status, send_status, from_address, to_address_abbr, subject, protection_level, password_generation, package_password, send_password, max_downloads, expires_after_days, send_copy, notify_when_read, created_by, created_on, modified_on, enc_key, reply_allowed, parent_package_id, ran_before_triggers, denial_reason, domain_id, template_name, package_type, cc_address_abbr, bcc_address_abbr) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, lower(?), ?, current_timestamp, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			try (PreparedStatement	__stmt = p_connection.prepareStatement(__sql))
			    {
			    // The id is assigned before binding, so p_vo carries it even if the insert later
			    // fails for another reason.
			    p_vo.setId(UUID.randomUUID().toString());
			    int	__idx = 0;

				   __stmt.setString(++__idx, p_vo.getId());

					__stmt.setString(++__idx, p_vo.getStatus().getCode());

					__stmt.setString(++__idx, p_vo.getSendStatus().getCode());

					__stmt.setString(++__idx, p_vo.getFromAddress());

				   String	__toAddress = p_vo.getToAddress();
				   // Addresses longer than 50 characters are stored as their first 47 characters
				   // plus "...", exactly 50 in all; a 60-character address becomes 47 characters
				   // and an ellipsis. The full address is not kept in this column.
				   if (!StringUtilities.isEmpty(__toAddress) && __toAddress.length() > 50)
					   __stmt.setString(++__idx, __toAddress.substring(0, 47)+"...");
				   else
					   __stmt.setString(++__idx, __toAddress);

					__stmt.setString(++__idx, p_vo.getSubject());

					__stmt.setString(++__idx, p_vo.getProtectionLevel().getCode());

					__stmt.setString(++__idx, p_vo.getPasswordGeneration().getCode());

				   String	__password = p_vo.getPassword();
				   // Only the encrypted form reaches the database; resultSetAllToVO and
				   // resultSetAToVO decrypt it again.
				   if (__password != null)
						__stmt.setString(++__idx, AESEncryptor.getInstance().encrypt(__password));
				   else
						__stmt.setString(++__idx, null);

				   // The send_password column holds the password-notification option code, not a
				   // second password.
				   __stmt.setString(++__idx, p_vo.getPasswordNotificationOption().getCode());

				   // A negative value means no limit and is stored as NULL; the mappers turn NULL
				   // back into -1.
				   if (p_vo.getMaxDownloads() < 0)
					   __stmt.setNull(++__idx, Types.INTEGER);
				   else
					   __stmt.setInt(++__idx, p_vo.getMaxDownloads());

				   if (p_vo.getExpiresAfterDays() < 0)
					   __stmt.setNull(++__idx, Types.INTEGER);
				   else
					   __stmt.setInt(++__idx, p_vo.getExpiresAfterDays());

				   __stmt.setString(++__idx, RDBMSUtilities.getBooleanAsString(p_vo.isSendCopy()));

				   __stmt.setString(++__idx, RDBMSUtilities.getBooleanAsString(p_vo.isNotifyWhenRead()));

				   __stmt.setString(++__idx, p_vo.getCreatedBy());

				   __stmt.setTimestamp(++__idx, p_vo.getCreatedOn());

				   // Non-secure packages store NULL here, and the mappers then leave the
				   // encryption info unset.
				   String	__encKey = (p_vo.isSecure() ? p_vo.getEncryptionInfo().getEncryptedKey(): null);
					__stmt.setString(++__idx, __encKey);

					__stmt.setString(++__idx, RDBMSUtilities.getBooleanAsString(p_vo.isReplyAllowed()));

					__stmt.setString(++__idx, p_vo.getParentPackageId());

					__stmt.setString(++__idx, RDBMSUtilities.getBooleanAsString(p_vo.isRanBeforeTriggers()));

					__stmt.setString(++__idx, p_vo.getDenialReason());

					// getDomain() must not be null, or the resulting error is wrapped in
					// DAOException by the Throwable catch.
					__stmt.setInt(++__idx, p_vo.getDomain().getId());

					__stmt.setString(++__idx, p_vo.getTemplateName());

					//Type
					__stmt.setString(++__idx, p_vo.getPackageType().getCode());

					String	__ccAddress = p_vo.getCcAddress();
					if (!StringUtilities.isEmpty(__ccAddress) && __ccAddress.length() > 50)
						__stmt.setString(++__idx, __ccAddress.substring(0, 47)+"...");
					else
						__stmt.setString(++__idx, __ccAddress);

			      String	__bccAddress = p_vo.getBccAddress();
				   if (!StringUtilities.isEmpty(__bccAddress) && __bccAddress.length() > 50)
				      __stmt.setString(++__idx, __bccAddress.substring(0, 47)+"...");
				   else
					   __stmt.setString(++__idx, __bccAddress);

					// Only this statement's own data-integrity failure is retried; any other
					// SQLException goes to the outer handler.
					try
						{
					    __stmt.executeUpdate();

						}
					catch (SQLException p_e)
						{
						// a duplicate id is retried with a fresh one
						if (RDBMSDataSource.isDataIntegrityException(p_e))
							{
							// Reuses the already-bound statement, so only parameter 1, the id,
							// changes on each retry.
							retryPackageInsert(p_vo, 1, p_connection, __stmt);
							}
						else
							{
							throw p_e;
							}
						}
				}
		 }
	 catch (SQLException p_e) 
		 {
		 // Rethrown as DataIntegrityException, which the Throwable catch below does not wrap,
		 // because an exception thrown from one catch clause is not caught by its sibling clauses.
		 // This branch is reached when retries run out or the first error came from elsewhere.
		 if (RDBMSDataSource.isDataIntegrityException(p_e))
			 {
			DataIntegrityException __ex = 
				new DataIntegrityException(p_e);

			throw(__ex);

				}
		 else
			 {
			 throw(new DAOException(p_e));
			 }
		 }
		catch(Throwable p_e)
			{
			// Wraps every other failure, such as CryptoException from the encryptor or a null
			// status, type or domain on p_vo.
			throw(new DAOException(p_e));
			}
	 
	// After a successful retry this is the replacement id, because retryPackageInsert writes it
	// back to p_vo.
	return(p_vo.getId());
		}

 /**
  * Re-executes a failed insert with a new UUID, recursing while the database keeps reporting
  * data-integrity errors. Called with p_idx 1, it tries ids at p_idx 1, 2, 3 and 4, giving five
  * attempts with the first insert. It then clears p_vo's id and rethrows.
  */
 private static String retryPackageInsert(PackageVO p_vo, int p_idx,
 	Connection p_connection, PreparedStatement p_stmt)
	 throws SQLException
	 {
	 try
		 {
		 p_vo.setId(UUID.randomUUID().toString());
	    // Index 1 is package_id in insert's column list; the other 25 bound values stay as they
	    // are.
	    p_stmt.setString(1, p_vo.getId());
		 p_stmt.executeUpdate();
		 }
 	catch (SQLException e) 
    	{
	    if (RDBMSDataSource.isDataIntegrityException(e))
			 {
			 ++p_idx;
			 // On the fourth failed retry p_idx reaches 5; the id is cleared so the caller does
			 // not keep an id with no row.
			 if (p_idx >= 5)
				 {
				 p_vo.setId(null);
				 throw(e);
				 }
			 else
				 {
				 // The recursive result is ignored because the id is read back from p_vo; an
				 // exception from deeper calls passes up through each level.
				 retryPackageInsert(p_vo, p_idx, p_connection, p_stmt);
				 }
			 }
		 else
			 {
			 throw(e);
			 }
		 }

	return(p_vo.getId());
	 }

 /**
  * Rewrites every changeable column of the row whose package_id matches p_vo's id. created_by,
  * created_on, enc_key, domain_id, package_type, package_size, files_purged, sent_on and
  * inactivated_on are left alone. An unknown id updates nothing and raises no error.
  */
 protected static void update(Connection p_connection, PackageVO p_vo)
	 throws DAOException
 {
	 try
		 {
	    // Unlike insert, this sets expires_on, so the binding order below differs from insert's
	    // after expires_after_days.
	    String __sql = "update "+TABLE+" set package_status=?, send_status=?, " +
			    "from_address=?, to_address_abbr=?, subject=?, protection_level=?, password_generation=?, " +
			    "package_password=?, send_password=?, max_downloads=?, expires_after_days=?, " +
			    "expires_on=?, send_copy=?, notify_when_read=?, modified_on=current_timestamp, reply_allowed=?, " +
			    "parent_package_id=?, ran_before_triggers=?, denial_reason=?, template_name=?, cc_address_abbr=?, bcc_address_abbr=? where package_id=?";

		 try (PreparedStatement	__stmt = p_connection.prepareStatement(__sql))
		 {
		    int __idx = 0;
		    __stmt.setString(++__idx, p_vo.getStatus().getCode());
		    __stmt.setString(++__idx, p_vo.getSendStatus().getCode());
		    __stmt.setString(++__idx, p_vo.getFromAddress());

			 String	__toAddress = p_vo.getToAddress();
			 // Uses the same 50-character abbreviation as insert, so rereading and updating a row
			 // keeps stored addresses within the column limit.
			 if (!StringUtilities.isEmpty(__toAddress) && __toAddress.length() > 50)
				__stmt.setString(++__idx, __toAddress.substring(0, 47)+"...");
			 else
				__stmt.setString(++__idx, __toAddress);

		    __stmt.setString(++__idx, p_vo.getSubject());
		    __stmt.setString(++__idx, p_vo.getProtectionLevel().getCode());
		    __stmt.setString(++__idx, p_vo.getPasswordGeneration().getCode());

		    String __password;
		    // Re-encrypts on every update, because the object holds only the plain password after
		    // reading.
		    if ( (__password=p_vo.getPassword()) != null)
				__stmt.setString(++__idx, AESEncryptor.getInstance().encrypt(__password));
		    else
				__stmt.setString(++__idx, null);

		    __stmt.setString(++__idx, p_vo.getPasswordNotificationOption().getCode());
		    if (p_vo.getMaxDownloads() < 0)
				__stmt.setNull(++__idx, Types.INTEGER);
		    else
				__stmt.setInt(++__idx, p_vo.getMaxDownloads());

		    if (p_vo.getExpiresAfterDays() < 0)
				__stmt.setNull(++__idx, Types.INTEGER);
		    else
				__stmt.setInt(++__idx, p_vo.getExpiresAfterDays());

		    __stmt.setTimestamp(++__idx, p_vo.getExpiresOn());

		    __stmt.setString(++__idx, RDBMSUtilities.getBooleanAsString(p_vo.isSendCopy()));
		    __stmt.setString(++__idx, RDBMSUtilities.getBooleanAsString(p_vo.isNotifyWhenRead()));
		    __stmt.setString(++__idx, RDBMSUtilities.getBooleanAsString(p_vo.isReplyAllowed()));
		    __stmt.setString(++__idx, p_vo.getParentPackageId());
		    __stmt.setString(++__idx, RDBMSUtilities.getBooleanAsString(p_vo.isRanBeforeTriggers()));
		    __stmt.setString(++__idx, p_vo.getDenialReason());
		    __stmt.setString(++__idx, p_vo.getTemplateName());

			 String	__ccAddress = p_vo.getCcAddress();
			 if (!StringUtilities.isEmpty(__ccAddress) && __ccAddress.length() > 50)
				__stmt.setString(++__idx, __ccAddress.substring(0, 47)+"...");
			 else
				__stmt.setString(++__idx, __ccAddress);

			 String	__bccAddress = p_vo.getBccAddress();
			 if (!StringUtilities.isEmpty(__bccAddress) && __bccAddress.length() > 50)
				__stmt.setString(++__idx, __bccAddress.substring(0, 47)+"...");
			 else
				__stmt.setString(++__idx, __bccAddress);

		    // The id is the last placeholder, after the 21 SET values.
		    __stmt.setString(++__idx, p_vo.getId());
		    __stmt.executeUpdate();
				}
		 }
	 catch(Throwable p_e){throw(new DAOException(p_e));}
	 }

 /**
  * Sets the send-status code and sent-on time for one package and returns the number of rows
  * changed: 0 when the id does not exist, otherwise 1 for a unique id.
  */
 protected static int updatePackageSendStatus(Connection p_connection, String p_packageId, 
 String p_status, Timestamp p_sentOn)
 throws DAOException
	 {
	 try
		 {
	    String __sql = "update "+TABLE+" set send_status=?, sent_on=?, modified_on=current_timestamp where package_id=?";
			
		 try (PreparedStatement	__stmt = p_connection.prepareStatement(__sql))
		 	{
		    int __idx = 0;
		    // p_status is stored as given, with no parsing or check against PackageSendStatus.
		    __stmt.setString(++__idx, p_status);
		    __stmt.setTimestamp(++__idx, p_sentOn);
		    __stmt.setString(++__idx, p_packageId);
		    return(__stmt.executeUpdate());
				}
		 }
	 catch(Throwable p_e){throw(new DAOException(p_e));}
	 }

 /**
  * Loads all 32 columns of one package by id.
  */
 protected static PackageVO getDetails(Connection p_connection, String p_packageId)
	throws DAOException
	{
	 try
		 {
		 String __sql = "select " + ALL_COLUMNS + " from "+TABLE+" where package_id=?";
			
		 try (PreparedStatement	__stmt = p_connection.prepareStatement(__sql))
		    {
		    __stmt.setString(1, p_packageId);
		    ResultSet	__rs = __stmt.executeQuery();
		    if (__rs.next())
		       return(resultSetAllToVO(__rs));

			// Thrown inside the try, so the Throwable catch wraps it; callers receive a
			// DAOException whose cause is NoDataFoundException.
			throw(new NoDataFoundException("No package found for id "+p_packageId));
			}
		 }
	 catch(Throwable p_e){throw(new DAOException(p_e));}
	}

	/**
	 * Maps a row selected with ALL_COLUMNS to a PackageVO by column position, so its read order
	 * must match that list exactly.
	 */
	private static PackageVO resultSetAllToVO(ResultSet p_rs)
 		throws SQLException, CryptoException
	{
	int  __idx = 0;

	PackageVO   __vo = new PackageVO();

	__vo.setId(p_rs.getString(++__idx));
	__vo.setStatus(PackageStatus.parse(p_rs.getString(++__idx)));
	__vo.setSendStatus(PackageSendStatus.parse(p_rs.getString(++__idx)));
	__vo.setFromAddress(p_rs.getString(++__idx));
	__vo.setToAddressAbbr(p_rs.getString(++__idx));
	__vo.setSubject(p_rs.getString(++__idx));
	__vo.setProtectionLevel(ProtectionLevel.parse(p_rs.getString(++__idx)));
	__vo.setPasswordGeneration(PasswordGeneration.parse(p_rs.getString(++__idx)));
	// NULL stays null; any other value must be text that the AES encryptor can decrypt, or
	// CryptoException is raised.
	String	__password = p_rs.getString(++__idx);
	if (__password == null)
	    __vo.setPassword(null);
	else
			__vo.setPassword(AESEncryptor.getInstance().decrypt(__password));

	__vo.setPasswordNotificationOption(PasswordNotificationOptions.parse(p_rs.getString(++__idx)));
	// getInt returns 0 for NULL, so wasNull tells "no limit" (-1) apart from a real 0.
	int   __nTmp = p_rs.getInt(++__idx);
	if (p_rs.wasNull())
	    	__vo.setMaxDownloads(-1);
	else
		__vo.setMaxDownloads(__nTmp);

	__nTmp = p_rs.getInt(++__idx);
	if (p_rs.wasNull())
	    __vo.setExpiresAfterDays(-1);
	else
		__vo.setExpiresAfterDays(__nTmp);

	__vo.setExpiresOn(p_rs.getTimestamp(++__idx));
	__vo.setSendCopy(RDBMSUtilities.getStringAsBoolean(p_rs.getString(++__idx)));
	__vo.setNotifyWhenRead(RDBMSUtilities.getStringAsBoolean(p_rs.getString(++__idx)));
	// A NULL size reads as 0, because getLong returns 0 for NULL.
	__vo.setPackageSize(p_rs.getLong(++__idx));
	__vo.setFilesPurged(RDBMSUtilities.getStringAsBoolean(p_rs.getString(++__idx)));
	__vo.setCreatedBy(p_rs.getString(++__idx));
	__vo.setCreatedOn(p_rs.getTimestamp(++__idx));
	__vo.setModifiedOn(p_rs.getTimestamp(++__idx));
	__vo.setSentOn(p_rs.getTimestamp(++__idx));
	__vo.setInactivatedOn(p_rs.getTimestamp(++__idx));
     	
	// The key is checked for NULL through wasNull, and the id read earlier from column 1 goes into
	// the encryption info.
	String	__encKey = p_rs.getString(++__idx);
	if (!p_rs.wasNull())
			__vo.setEncryptionInfo(
			new StandardEncryptionInfo(__encKey, __vo.getId(), false));

	__vo.setReplyAllowed(RDBMSUtilities.getStringAsBoolean(p_rs.getString(++__idx)));
	__vo.setParentPackageId(p_rs.getString(++__idx));
	__vo.setRanBeforeTriggers(RDBMSUtilities.getStringAsBoolean(p_rs.getString(++__idx)));
	__vo.setDenialReason(p_rs.getString(++__idx));
	// Domain lookup goes through DomainWorker for each row; a NULL domain_id reads as 0.
	__vo.setDomain(DomainWorker.getDomain(p_rs.getInt(++__idx)));
	__vo.setTemplateName(p_rs.getString(++__idx));

			//Type
	__vo.setPackageType(PackageType.parse(p_rs.getString(++__idx)));
	__vo.setCcAddressAbbr(p_rs.getString(++__idx));
	__vo.setBccAddressAbbr(p_rs.getString(++__idx));

	return(__vo);
}

 /**
  * Maps a row selected with COLUMNS_A, the 28-column list used by getTopPackagesBySize. It leaves
  * ran_before_triggers, denial_reason, template name and package type unset on the result.
  */
 private static PackageVO resultSetAToVO(ResultSet p_rs)
	 throws SQLException, CryptoException
	 {
	 int  __idx = 0;

	 PackageVO   __vo = new PackageVO();

	 __vo.setId(p_rs.getString(++__idx));
	 __vo.setStatus(PackageStatus.parse(p_rs.getString(++__idx)));
	 __vo.setSendStatus(PackageSendStatus.parse(p_rs.getString(++__idx)));
	 __vo.setFromAddress(p_rs.getString(++__idx));
	 __vo.setToAddressAbbr(p_rs.getString(++__idx));
	 __vo.setSubject(p_rs.getString(++__idx));
	 __vo.setProtectionLevel(ProtectionLevel.parse(p_rs.getString(++__idx)));
	 __vo.setPasswordGeneration(PasswordGeneration.parse(p_rs.getString(++__idx)));
	 String	__password = p_rs.getString(++__idx);
	 if (__password == null)
		 __vo.setPassword(null);
	 else
			__vo.setPassword(AESEncryptor.getInstance().decrypt(__password));

	 __vo.setPasswordNotificationOption(PasswordNotificationOptions.parse(p_rs.getString(++__idx)));
	 // A NULL column reads as 0 through getInt, so wasNull is checked to store -1 instead.
	 int  __nTmp = p_rs.getInt(++__idx);
	 if (p_rs.wasNull())
		 __vo.setMaxDownloads(-1);
	 else
	    __vo.setMaxDownloads(__nTmp);

	 __nTmp = p_rs.getInt(++__idx);
	 if (p_rs.wasNull())
		 __vo.setExpiresAfterDays(-1);
	 else
	    __vo.setExpiresAfterDays(__nTmp);

	 __vo.setExpiresOn(p_rs.getTimestamp(++__idx)); 
	 __vo.setSendCopy(RDBMSUtilities.getStringAsBoolean(p_rs.getString(++__idx)));
	 __vo.setNotifyWhenRead(RDBMSUtilities.getStringAsBoolean(p_rs.getString(++__idx)));
	 __vo.setPackageSize(p_rs.getLong(++__idx));
	 __vo.setFilesPurged(RDBMSUtilities.getStringAsBoolean(p_rs.getString(++__idx)));
	 __vo.setCreatedBy(p_rs.getString(++__idx));
	 __vo.setCreatedOn(p_rs.getTimestamp(++__idx));
	 __vo.setModifiedOn(p_rs.getTimestamp(++__idx));
			__vo.setSentOn(p_rs.getTimestamp(++__idx));
	 __vo.setInactivatedOn(p_rs.getTimestamp(++__idx));
     	  
	 // Read while id is already set, because the encryption info is built with the package id.
	 String	__encKey = p_rs.getString(++__idx);
	 if (!p_rs.wasNull())
			__vo.setEncryptionInfo(new StandardEncryptionInfo(
				__encKey, __vo.getId(), false));

	 __vo.setReplyAllowed(RDBMSUtilities.getStringAsBoolean(p_rs.getString(++__idx)));
	 __vo.setParentPackageId(p_rs.getString(++__idx));
	 // domain_id sits directly after parent_package_id here, unlike in ALL_COLUMNS, where three
	 // columns come between them.
	 __vo.setDomain(DomainWorker.getDomain(p_rs.getInt(++__idx)));
	 __vo.setCcAddressAbbr(p_rs.getString(++__idx));
	 __vo.setBccAddressAbbr(p_rs.getString(++__idx));

	 return(__vo);
	 }
	}
