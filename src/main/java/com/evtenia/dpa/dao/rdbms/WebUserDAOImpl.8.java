package com.evtenia.dpa.dao.rdbms;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GoDriveAccessType;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.virtualfiles.VirtualFileWorker;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.mail.internet.InternetAddress;

/**
 * The Class WebUserDAOImpl is the database-backed concrete implementation of the
 * {@link WebUserDAO} interface. It handles database operations for
 * {@link WebUserVO} records, including binding virtual file mappings, managing
 * GoDrive license activations, and looking up dormant users.
 */
@Deprecated

public class WebUserDAOImpl implements WebUserDAO
{

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.evtenia.dpa.dao.WebUserDAO#getWebUsersByEmails(javax.mail.internet.InternetAddress
    * [])
    */
   @Override
   public Map<String, List<WebUserVO>> getWebUsersByEmails(final InternetAddress[] recipients) throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      try
      {
         final Map<String, List<WebUserVO>> webUsers = new HashMap<>();

         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select user_id, user_name, domain_id from dpa_web_user where lower(user_email)=lower(?)");
         for (final InternetAddress ma : recipients)
         {
            preparedStatement.setString(1, ma.getAddress());

            final ResultSet resultSet = preparedStatement.executeQuery();

            // Recipients with no matching user get no key at all, rather than an empty list. An
            // empty recipients array yields an empty map.
            if (resultSet.next())
            {
               final List<WebUserVO> users = new ArrayList<>(25);
               do
               {
                  int pval = 0;
                  final WebUserVO webUserVO = new WebUserVO();
                  webUserVO.setId(resultSet.getInt(++pval));
                  webUserVO.setName(resultSet.getString(++pval));
                  webUserVO.setDomain(DomainWorker.getDomain(resultSet.getInt(++pval)));
                  // The email is set from the recipient rather than read back from the row, so it
                  // keeps the caller's casing.
                  webUserVO.setEmail(ma.getAddress());
                  users.add(webUserVO);
               } while (resultSet.next());

               // If two recipients share the same address text, the later put replaces the earlier
               // list.
               webUsers.put(ma.getAddress(), users);
            }
         }

         return webUsers;
      }
      catch (final SQLException sqle)
      {
         throw new DAOException(sqle);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.evtenia.dpa.dao.WebUserDAO#getEmailForWebUser(int)
    */
   @Override
   public String getEmailForWebUser(final int userId) throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select user_email from dpa_web_user where user_id=?");
         preparedStatement.setInt(1, userId);
         final ResultSet resultSet = preparedStatement.executeQuery();
         if (resultSet.next())
            return resultSet.getString(1);
         // A missing user raises NoDataFoundException instead of returning null. It is not an
         // SQLException, so it passes through the catch unwrapped.
         throw new NoDataFoundException("No Record(s) Found");
      }
      catch (final SQLException sqle)
      {
         throw new DAOException(sqle);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }

   @Override
   public int insertVirtualFile(final WebUserVO wuvo, final VirtualFileVO vvo) throws DAOException
   {
      Connection connection = null;
      try
      {
         connection = RDBMSDataSource.getConnection();

         // With a null user no parent is looked up, so vvo keeps whatever parent id it already had
         // before the insert.
         if (wuvo != null)
         {
         final VirtualFileVO vf = VirtualFileWorker.getVirtualFiles(connection, wuvo, false);
         vvo.setParentId(vf.getId());
         }
         insertVirtualFiles(connection, wuvo, vvo);
      }
      catch (final Exception e)
      {
         throw new DAOException(e);
      }
      finally
      {
         RDBMSDataSource.closeConnection(connection);
      }
      // The id is read after insertVirtualFiles runs, which is expected to set it on vvo.
      return vvo.getId();
   }

   @Override
   public void bindVirtualFiles(final WebUserVO webUser, final List<VirtualFileVO> virtualFiles) throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("update dpa_virtual_file set vf_parent_id=?, vf_alias=? where vf_id=?");

         for (final VirtualFileVO vfvo : virtualFiles)
         {
            // Every file is reparented to the same home directory and keeps its own alias. The
            // update and the user link happen one file at a time. If a later file fails, the files
            // already handled stay changed as far as this method is concerned.
            preparedStatement.setInt(1, webUser.getHomeDirectory().getId());
            preparedStatement.setString(2, vfvo.getAlias());
            preparedStatement.setInt(3, vfvo.getId());
            preparedStatement.executeUpdate();

            // Link vf to user
            this.insertVirtualFileUser(connection, webUser.getId(), vfvo);
         }
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }

   @Override
   public List<VirtualFileVO> getVirtualFilesById(final int[] ids) throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      final List<VirtualFileVO> vfs = new ArrayList<>();
      try
      {
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select vf_id, vf_alias, vf_path from dpa_virtual_file where vf_id=?");
         // Ids with no row are skipped silently, so the result can be shorter than ids and does
         // not line up with it by position. Duplicate ids produce duplicate entries.
         for (final int id : ids)
         {
            preparedStatement.setInt(1, id);
            final ResultSet resultSet = preparedStatement.executeQuery();
            if (resultSet.next())
            {
               int pval = 0;
               final VirtualFileVO vvo = new VirtualFileVO();
               vvo.setId(resultSet.getInt(++pval));
               vvo.setAlias(resultSet.getString(++pval));
               vvo.setPath(resultSet.getString(++pval));
               vfs.add(vvo);
            }
         }
         return vfs;
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.evtenia.dpa.dao.WebUserDAO#getEncryptionInfoMap()
    */
   @Override
   public Map<Integer, EncryptionInfo> getEncryptionInfoMap() throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      // The map is a synchronized TreeMap, so it is ordered by user id and can be shared across
      // threads. Users whose uek is null are left out.
      final Map<Integer, EncryptionInfo> euKeys = Collections.synchronizedMap(new TreeMap<Integer, EncryptionInfo>());
      try
      {
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select user_id, uek, uek_iv from dpa_web_user");
         final ResultSet resultSet = preparedStatement.executeQuery();
         while (resultSet.next())
         {
            int pval = 0;
            final int userId = resultSet.getInt(++pval);
            final String key = resultSet.getString(++pval);
            final String key_iv = resultSet.getString(++pval);
            // Only the key is checked here; a null uek_iv is still passed to
            // StandardEncryptionInfo.
            if (key != null)
            {
               final StandardEncryptionInfo euKey = new StandardEncryptionInfo(key, key_iv, true);
               euKeys.put(userId, euKey);
            }
         }
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
      return euKeys;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.evtenia.dpa.dao.WebUserDAO#getGoDriveActiveUserCount()
    */
   @Override
   public int getGoDriveActiveUserCount() throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select count(*) from dpa_web_user where gd_lic_activation is not null");

         final ResultSet resultSet = preparedStatement.executeQuery();

         if (resultSet.next())
            return resultSet.getInt(1);
         // count(*) always returns one row, so this branch only guards against an unexpected
         // driver result. The DAOException thrown here is Throwable, so the catch below wraps it a
         // second time.
         throw new DAOException("Unexpected empty result set");
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.evtenia.dpa.dao.WebUserDAO#updateGoDriveLicenseActivation(int,
    * java.sql.Timestamp)
    */
   @Override
   public void updateGoDriveLicenseActivation(final int userId, final Timestamp activationTime) throws DAOException
   {
      Connection connection = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         // This overload owns the connection it opens and closes it. There is no catch, so a
         // failure to get the connection propagates as thrown. An update failure arrives already
         // wrapped by the two-argument overload.
         this.updateGoDriveLicenseActivation(connection, userId, activationTime);
      }
      finally
      {
         RDBMSDataSource.closeConnection(connection);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.evtenia.dpa.dao.WebUserDAO#updateGoDriveLicenseActivation(java.sql
    * .Connection, int, java.sql.Timestamp)
    */
   @Override
   public void updateGoDriveLicenseActivation(final Connection connection, final int userId, final Timestamp activationTime) throws DAOException
   {
      // The caller owns the connection: only the statement is closed here. That lets the update
      // take part in the caller's work on the same connection.
      PreparedStatement preparedStatement = null;
      try
      {
         preparedStatement = connection.prepareStatement("update dpa_web_user set gd_lic_activation=? where user_id=?");
         // Passing null for activationTime clears the activation, which the counting and reset
         // methods treat as inactive.
         preparedStatement.setTimestamp(1, activationTime);
         preparedStatement.setInt(2, userId);
         preparedStatement.executeUpdate();
      }
      catch (final Throwable t)
      {
         throw new DAOException(t.getMessage(), t);
      }
      finally
      {
         RDBMSDataSource.closeStatement(preparedStatement);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * com.evtenia.dpa.dao.WebUserDAO#resetActiveGoDriveUsersOverLicense(
    * int)
    */
   @Override
   public void resetActiveGoDriveUsersOverLicense(final int skipCount) throws DAOException
   {
      Connection connection = null;
      PreparedStatement ps = null;
      PreparedStatement ups = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         // Only users with a non-null gd_lic_activation are counted as active, which matches
         // getGoDriveActiveUserCount.
         ps = connection.prepareStatement("select user_id from dpa_web_user where gd_lic_activation is not null order by gd_lic_activation asc");
         ups = connection.prepareStatement("update dpa_web_user set gd_lic_activation = null where user_id = ?");
         ResultSet rs = ps.executeQuery();

         int skipped = 0;
         while (rs.next())
         {
            // The select orders by activation time ascending, so the first skipCount activations
            // keep their license and every later one is cleared. A skipCount of zero or less
            // clears all activations.
            if (skipped < skipCount)
            {
               skipped += 1;
               continue;
            }

            // Each row is cleared through a second statement on the same connection while the
            // select's result set is still open. The driver must allow both at once for this loop
            // to see every row.
            ups.setInt(1, rs.getInt(1));
            ups.executeUpdate();
         }
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.closeStatement(ps);
         RDBMSDataSource.closeStatement(ups);
         RDBMSDataSource.closeConnection(connection);
      }

   }

   /**
    * Gets the web user encryption info.
    * 
    * @param userIds
    *           the user ids for whom the EU key needs to be loaded
    * @return the web user encryption info
    * @throws DAOException
    */
   @Override
   public Map<Integer, EncryptionInfo> getWebUserEncryptionInfo(final int[] userIds) throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      final Map<Integer, EncryptionInfo> euKeys = new HashMap<>(userIds.length);
      try
      {
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select uek, uek_iv from dpa_web_user where user_id=?");
         for (final int userId : userIds)
         {
            // Users with id 101 are never queried, so they never get an entry in the returned map
            // even if a row exists for them. Callers must expect some requested ids to be absent.
            if (userId != 101)
            {
               preparedStatement.setInt(1, userId);
               final ResultSet resultSet = preparedStatement.executeQuery();

               if (resultSet.next())
               {
                  int pval = 0;
                  final String key = resultSet.getString(++pval);
                  final String key_iv = resultSet.getString(++pval);
                  // Unlike getEncryptionInfoMap, a null uek is not filtered out here; whatever the
                  // columns hold, including null, is passed to StandardEncryptionInfo.
                  final StandardEncryptionInfo euKey = new StandardEncryptionInfo(key, key_iv, true);
                  euKeys.put(userId, euKey);
               }
               resultSet.close();
            }
         }
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
      return euKeys;
   }

   /**
    * Gets the names of enabled users who have not logged in since the cutoff
    * (or, having never logged in, were created before it).
    * 
    * @throws DAOException
    *            the dAO exception
    */
   @Override
   public List<String> getDormantUsers(final Timestamp cutoffTimestamp) throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         // Enabled users count as dormant if their last login is before the cutoff. Users who
         // never logged in count if they were created before it. The same cutoff is bound to both
         // placeholders.
         preparedStatement = connection.prepareStatement("select user_name from dpa_web_user where enabled='1' and " + "(last_login_date < ? or (last_login_date is null and created_on < ?))");
         preparedStatement.setTimestamp(1, cutoffTimestamp);
         preparedStatement.setTimestamp(2, cutoffTimestamp);
         final ResultSet resultSet = preparedStatement.executeQuery();

         final List<String> dormantUsers = new ArrayList<>();

         while (resultSet.next())
         {
            dormantUsers.add(resultSet.getString(1));
         }

         return dormantUsers;
      }
      catch (final NoDataFoundException nfe)
      {
         throw nfe;
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }

   /*
    * (non-Javadoc)
    * @see com.evtenia.dpa.dao.WebUserDAO#getUsersDisabledAfterOverriddedNumDays(int)
    */
   @Override
   public List<WebUserVO> getUsersDisabledAfterOverriddedNumDays(final int inactiveDays) throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         preparedStatement = connection.prepareStatement("select user_id, user_name, user_fname, user_lname, user_desc, " + "user_email, user_org, user_phone, enabled, expires_on, login_method, approved, go_drive_permission, " + "gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, " + "secure_form_permission, gd_link_permission from dpa_web_user "
               + " where enabled='1' and (inactive_days = 0 or inactive_days > ?)");
         preparedStatement.setInt(1, inactiveDays);

         final ResultSet resultSet = preparedStatement.executeQuery();
         final List<WebUserVO> disabledUsers = new ArrayList<>();
         while (resultSet.next())
         {
            // The column order must match the select list exactly, because pval advances once per
            // column. Inserting a column in the query without shifting these reads mislabels every
            // later field.
            int pval = 0;
            final WebUserVO webUserVO = new WebUserVO();
            webUserVO.setId(resultSet.getInt(++pval));
            webUserVO.setName(resultSet.getString(++pval));
            // Text columns go through getSpaceAsEmptyString, while ids, quotas and timestamps are
            // read raw. For these getInt returns 0 when the column is SQL NULL.
            webUserVO.setFirstName(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++pval)));
            webUserVO.setLastName(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++pval)));
            webUserVO.setDescription(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++pval)));
            webUserVO.setEmail(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++pval)));
            webUserVO.setOrganization(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++pval)));
            webUserVO.setPhone(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++pval)));
            webUserVO.setEnabled(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++pval)));
            webUserVO.setAccountExpiresOn(resultSet.getTimestamp(++pval));
            webUserVO.setLoginMethod(resultSet.getInt(++pval));
            webUserVO.setApproved(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++pval)));
            webUserVO.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++pval)));
            webUserVO.setGoDriveAccessType(GoDriveAccessType.parse(resultSet.getString(++pval)));
            webUserVO.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++pval)));
            webUserVO.setUserGoDriveDiskQuotaOption(DiskQuotaOption.parse(resultSet.getString(++pval)));
            webUserVO.setUserGoDriveDiskSpace(resultSet.getInt(++pval));
            webUserVO.setUserGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(resultSet.getString(++pval)));
            webUserVO.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++pval)));
            webUserVO.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(resultSet.getString(++pval)));
            disabledUsers.add(webUserVO);
         }
         return disabledUsers;
      }
      catch (final NoDataFoundException nfe)
      {
         throw nfe;
      }
      catch (final Throwable t)
      {
         throw new DAOException(t);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }

   /**
    * Returns the number of Web user which has AS2 values set
    * @param webUserVO : Web user value object
    * @return count of web user.
    * @throws DAOException
    */
   @Override
   public int getWebUsersWithAS2Count(final WebUserVO webUserVO) throws DAOException
   {
      Connection connection = null;
      PreparedStatement preparedStatement = null;
      try
      {
         connection = RDBMSDataSource.getConnection();
         // The user's own row is excluded, so the count covers only other users. A single blank
         // space also counts as an unset as2_id, alongside null.
         preparedStatement = connection.prepareStatement("select count(user_name) from dpa_web_user where as2_id is not null and as2_id <> ' ' and user_id != ?");

         int index = 1;
         preparedStatement.setInt(index++, webUserVO.getId());

         final ResultSet resultSet = preparedStatement.executeQuery();
         if (resultSet.next())
            return resultSet.getInt(1);
         // A count query always returns a row, so this zero is only a fallback.
         return 0;
      }
      catch (final SQLException sqle)
      {
         throw new DAOException(sqle);
      }
      finally
      {
         RDBMSDataSource.close(connection, preparedStatement);
      }
   }
}
