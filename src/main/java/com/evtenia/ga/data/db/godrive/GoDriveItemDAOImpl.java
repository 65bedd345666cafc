/*
 * Stores shared-drive items in two tables. The item table has one row per item. The item-user
 * table has one row per user who can see that item, holding that user's parent folder, role, share
 * state, subscription and stored key values. Every method is static and takes a Connection owned
 * by the caller, opening and closing only its own statement and never committing, so several calls
 * can share one caller transaction. Full reads run SELECT_JOIN_SQL and then loadItemFields
 * followed by loadItemUserFields, which read columns by position. The field lists, the insert bind
 * order and the two loaders must therefore change together. Creating an item takes insertItem
 * first, for its sequence id, then insertItemUser for each user who should see it.
 */
package com.evtenia.ga.data.db.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.GoDriveEncryptionInfo;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.godrive.GoDriveItemType;
import com.evtenia.ga.core.godrive.email.EmailNotificationInfo;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own. Failures are wrapped in DAOException, and the statement is closed in
 * a finally block in every method.
 */
public class GoDriveItemDAOImpl {

  private static final String ITEM_TABLE = "dpa_gd_item";

  private static final String ITEM_USER_TABLE = "dpa_gdi_user";

  /**
   * Column order here fixes every item column's position. insertItem binds in this order and
   * loadItemFields reads in this order, so the 24 names, the 24 placeholders in insertItem and
   * both methods must be edited together.
   */
  private static final String ITEM_TABLE_FIELDS = "gdi_id, gdi_type, "
      + "gdi_name, created_by, created_on, modified_by, modified_on, "
      + "stubbed, shared, trashed, trashed_on, trashed_by, " 
      + "current_volume_id, current_relative_path, current_file_size, current_rev_id, current_rev_num, "
      + "locked, locked_by, locked_on, locked_read, "
      + "has_comments, expires_on, linked";

  /**
   * Twelve item-user columns. In SELECT_JOIN_SQL they follow the 24 item columns, so
   * loadItemUserFields reads positions 25 to 36 there, and 1 to 12 when a query selects only this
   * list.
   */
  private static final String ITEM_USER_TABLE_FIELDS = "gdiu_id, item_id, user_id, parent_item_id, "
      + "share_item_id, role_id, share_pending, shared_name, shared_on, shared_by, dek, dek_iv";
  
  /**
   * An inner join, so an item without any item-user row never appears, and an item visible to
   * several users yields one row per user. Callers append their own where clause to this text.
   */
  private static final String SELECT_JOIN_SQL = "select a."+ ITEM_TABLE_FIELDS + ", b." + ITEM_USER_TABLE_FIELDS + " from " 
      + ITEM_TABLE + " a inner join "
      + ITEM_USER_TABLE + " b on a.gdi_id=b.item_id";
  
  /**
   * Draws the id from the sequence named after the item table, stores it on vo and returns the
   * same value. Every column is written, including has_comments and linked. Int columns such as
   * trashed_by and locked_by go through setInt, so this insert never stores SQL NULL in them.
   */
  protected static int insertItem(Connection conn, GoDriveItemVO vo)
      throws DAOException {
    PreparedStatement stmt = null;
    try {
      int index = 0;
      int itemId = RDBMSDataSource
          .getNextIntForSequence(ITEM_TABLE);
      // Set before the insert runs, so if the statement fails, vo still carries an id for which no
      // row exists.
      vo.setItemId(itemId);
      stmt = conn
          .prepareStatement("insert into "
              + ITEM_TABLE
              + "("
              + ITEM_TABLE_FIELDS
              + ") "
              + "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
      // Each bind advances index by one, so position n here must be the nth name in
      // ITEM_TABLE_FIELDS.
      stmt.setInt(++index, vo.getItemId());
      stmt.setString(++index, vo.getItemType().getCode());
      stmt.setString(++index, vo.getItemName());
      stmt.setInt(++index, vo.getCreatedBy());
      stmt.setTimestamp(++index, vo.getCreatedOn());
      
      stmt.setInt(++index, vo.getModifiedBy());
      stmt.setTimestamp(++index, vo.getModifiedOn());
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(vo.isStubbed()));
      
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(vo.isShared()));
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(vo.isTrashed()));
      stmt.setTimestamp(++index, vo.getTrashedOn());
      stmt.setInt(++index, vo.getTrashedBy());
      
      stmt.setInt(++index, vo.getCurrentVolumeId());
      stmt.setString(++index, vo.getCurrentRelativePath());
      stmt.setLong(++index, vo.getCurrentFileSize());
      
      stmt.setInt(++index, vo.getCurrentRevId());
      stmt.setInt(++index, vo.getCurrentRevNumber());
      
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(vo.isLocked()));
      stmt.setInt(++index, vo.getLockedBy());
      stmt.setTimestamp(++index, vo.getLockedOn());
      
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(vo.isLockRead()));
      
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(vo.hasComments()));
      stmt.setTimestamp(++index, vo.getExpiresOn());
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(vo.isLinked()));
      stmt.executeUpdate();
      return itemId;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Overwrites every item column except gdi_id, has_comments and linked, which
   * updateItemHasComments and updateItemLinkStatus change on their own. Every argument is written,
   * so a caller must pass the current value of any field it does not mean to change.
   */
  protected static void updateItem(Connection conn, int itemId, 
      GoDriveItemType type, String name, int createdBy, Timestamp createdOn,
      int modifiedBy, Timestamp modifiedOn, boolean stubbed, boolean shared, boolean trashed,
      Timestamp trashedOn, int trashedBy, int volumeId, 
      String relativePath, long fileSize, int revId, int revNumber, boolean locked,
      int lockedBy, Timestamp lockedOn, boolean lockRead, Timestamp expiresOn) throws DAOException {
    PreparedStatement stmt = null;
    try {
      int index=0;
      stmt = conn.prepareStatement("update " + ITEM_TABLE + " set "
          + "gdi_type = ?, gdi_name = ?, created_by = ?, created_on = ?, modified_by = ?, "
          + "modified_on = ?, stubbed = ?,shared = ?, trashed = ?,"
          + "trashed_on = ?, trashed_by = ?, current_volume_id = ?, current_relative_path = ?, "
          + "current_file_size = ?, current_rev_id = ?, current_rev_num = ?, locked = ?, locked_by = ?, locked_on = ?,"
          + " locked_read = ?, expires_on = ? where gdi_id = ?");

      stmt.setString(++index, type.getCode());
      stmt.setString(++index, name);
      stmt.setInt(++index, createdBy);
      stmt.setTimestamp(++index, createdOn);
      stmt.setInt(++index, modifiedBy);
      
      stmt.setTimestamp(++index, modifiedOn);
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(stubbed));
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(shared));
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(trashed));
      stmt.setTimestamp(++index, trashedOn);
      stmt.setInt(++index, trashedBy);
      
      stmt.setInt(++index, volumeId);
      stmt.setString(++index, relativePath);
      stmt.setLong(++index, fileSize);
      stmt.setInt(++index, revId);
      stmt.setInt(++index, revNumber);
      
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(locked));
      stmt.setInt(++index, lockedBy);
      stmt.setTimestamp(++index, lockedOn);
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(lockRead));
      stmt.setTimestamp(++index, expiresOn);
      // itemId is bound last because the where clause follows all 21 set columns.
      stmt.setInt(++index, itemId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Removes only the item row. Rows in the item-user table with this item_id are left in place and
   * are deleted one at a time by deleteUserItem or removeUserFromItem.
   */
  protected static void deleteItem(Connection conn, int itemId)
      throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("delete from " + ITEM_TABLE + " where gdi_id=?");
      int index = 0;
      stmt.setInt(++index, itemId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t.getMessage(), t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Lists the user's rows whose item is still a stub, the opposite of the stubbed='0' filter used
   * by the listing and snapshot queries. activateFile is the method here that clears the flag.
   */
  public static List<GoDriveItemVO> getStubbedItems(Connection conn, int userId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(SELECT_JOIN_SQL + " where user_id=? and stubbed='1'");
      int index = 0;
      stmt.setInt(++index, userId);
      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> stubbedItems = new ArrayList<>();
      while (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        stubbedItems.add(vo);
      }
      return stubbedItems;
    } catch (Throwable th) {
      throw new DAOException(th);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Reads the item-level shared flag. An id with no row gives false rather than an error.
   */
  protected static boolean isItemShared(Connection conn, int itemId) throws DAOException {
    PreparedStatement stmt = null;
    boolean hasShare = false;
    try {
      stmt = conn.prepareStatement("select shared from "+ITEM_TABLE + " where gdi_id=?");
      int index = 0;
      stmt.setInt(++index, itemId);
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        hasShare = RDBMSUtilities.getStringAsBoolean(rs.getString(1));
      }
      return hasShare;
    } catch (Throwable th) {
      throw new DAOException(th);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Takes every item-user column from vo, using vo's own encryption info as the item key and
   * keyInfo as the receiving user's key info. vo must carry an item user, because the shared name
   * is read from it.
   */
  protected static void insertItemUser(Connection conn, GoDriveItemVO vo, int userId, EncryptionInfo keyInfo)
      throws DAOException {

    insertItemUser(conn, userId, vo.getItemType(), vo.getItemId(), vo.getParentItemId(), 
        vo.getShareItemId(), vo.getItemUser().getSharedName(),vo.getRoleId(), vo.isSharePending(), 
        vo.getSharedOn(), vo.getSharedBy(), vo.getEncryptionInfo(), keyInfo);
  }

  /**
   * Adds one visibility row for userId, with its row id drawn from the sequence named after the
   * item-user table. Workspaces store no key, so dek and dek_iv are written as NULL. Any other
   * type needs info, and the stored strings are those given by a GoDriveEncryptionInfo built from
   * userInfo and the item's key and uuid.
   */
  protected static void insertItemUser(Connection conn, int userId, GoDriveItemType itemType,  int itemId, int parentItemId, 
      int shareItemId, String sharedName, int roleId, boolean sharePending, 
      Timestamp sharedOn, int sharedBy, EncryptionInfo info, EncryptionInfo userInfo) throws DAOException {
    PreparedStatement stmt = null;
    try {
      // The sequence value is consumed even when the insert below fails.
      int uniqueId = RDBMSDataSource.getNextIntForSequence(ITEM_USER_TABLE);
      stmt = conn.prepareStatement("insert into " + ITEM_USER_TABLE + "(" + ITEM_USER_TABLE_FIELDS + ") "
          + "values(?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
      int i = 0;
      stmt.setInt(++i, uniqueId);
      stmt.setInt(++i, itemId);
      stmt.setInt(++i, userId);
      stmt.setInt(++i, parentItemId);
      stmt.setInt(++i, shareItemId);
      stmt.setInt(++i, roleId);
      stmt.setString(++i, RDBMSUtilities.getBooleanAsString(sharePending));
      stmt.setString(++i, sharedName);
      stmt.setTimestamp(++i, sharedOn);
      stmt.setInt(++i, sharedBy);
      if (itemType == GoDriveItemType.WORKSPACE) {
         stmt.setString(++i, null);
         stmt.setString(++i, null);
      } else if(info == null) {
        // This DAOException is thrown inside the try, so the Throwable handler below wraps it in a
        // second DAOException before it reaches the caller.
        throw new DAOException("Missing key information for GoDriveItemType" + itemType);
      } else {
        // Built per user, so each user's row holds its own form of the same item key.
        // loadItemUserFields later pairs these two strings with that user's cached key info.
        EncryptionInfo itemUserInfo = new GoDriveEncryptionInfo(userInfo, info.getKey(), info.getUuid());
        stmt.setString(++i, itemUserInfo.getEncryptedKey());
        stmt.setString(++i, itemUserInfo.getEncryptedUuid());
      }
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Deletes one item-user row by its own id, not by item or user; the item row is untouched.
   */
  protected static void deleteUserItem(Connection conn, int uniqueId)
      throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("delete from " + ITEM_USER_TABLE
          + " where gdiu_id=?");
      int index = 0;
      stmt.setInt(++index, uniqueId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t.getMessage(), t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * The root is the row whose parent_item_id is -1. Only the first match is returned, and no match
   * throws NoDataFoundException. The catch covers SQLException alone, unlike the Throwable catch
   * used by most methods here.
   */
  protected static GoDriveItemVO getRootFolder(Connection conn, int userId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(SELECT_JOIN_SQL + " where user_id=? and parent_item_id=-1");
      int index = 0;
      stmt.setInt(++index, userId);
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        return vo;
      }
      throw new NoDataFoundException("No workspace found");
    } catch (SQLException se) {
      throw new DAOException(se);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Reads the 24 item columns from position 1 in ITEM_TABLE_FIELDS order and returns the last
   * position read, 24. Callers pass that to loadItemUserFields as its starting offset. Numeric
   * columns holding SQL NULL come back as 0, because getInt and getLong return 0 for NULL.
   */
  private static int loadItemFields(ResultSet rs, GoDriveItemVO vo) throws SQLException {
    int index = 0;
    vo.setItemId(rs.getInt(++index));
    // parse turns the stored code back into the enum that insertItem wrote with getCode.
    vo.setItemType(GoDriveItemType.parse(rs.getString(++index)));
    vo.setItemName(rs.getString(++index));
    vo.setCreatedBy(rs.getInt(++index));
    vo.setCreatedOn(rs.getTimestamp(++index));
    
    vo.setModifiedBy(rs.getInt(++index));
    vo.setModifiedOn(rs.getTimestamp(++index));
    // Flag columns are text, so each goes through getStringAsBoolean. The '1' and '0' literals in
    // the queries here must match what getBooleanAsString writes.
    vo.setStubbed(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));
    
    vo.setShared(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));
    vo.setTrashed(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));
    vo.setTrashedOn(rs.getTimestamp(++index));
    vo.setTrashedBy(rs.getInt(++index));
    vo.setCurrentVolumeId(rs.getInt(++index));
    
    vo.setCurrentRelativePath(rs.getString(++index));
    vo.setCurrentFileSize(rs.getLong(++index));
    
    vo.setCurrentRevId(rs.getInt(++index));
    vo.setCurrentRevNumber(rs.getInt(++index));
    vo.setLocked(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));
    
    vo.setLockedBy(rs.getInt(++index));
    vo.setLockedOn(rs.getTimestamp(++index));
    vo.setLockRead(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));
    
    vo.setHasComments(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));
    vo.setExpiresOn(rs.getTimestamp(++index));
    vo.setLinked(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));     
    return index;
  }
  
  /**
   * Reads the 12 item-user columns starting after position idx: 24 in joined results, 0 when only
   * ITEM_USER_TABLE_FIELDS is selected. After the plain columns it fetches the key info cached for
   * the row's user and wraps dek and dek_iv with it. A CryptoException becomes a DAOException.
   */
  private static GoDriveItemUserVO loadItemUserFields(ResultSet rs, int idx) throws SQLException, DAOException {
    GoDriveItemUserVO vo = new GoDriveItemUserVO();
    int index = idx;
    vo.setUniqueId(rs.getInt(++index));
    vo.setItemId(rs.getInt(++index));
    vo.setUserId(rs.getInt(++index));
    
    vo.setParentItemId(rs.getInt(++index));
    vo.setShareItemId(rs.getInt(++index));
    vo.setRoleId(rs.getInt(++index));
    
    vo.setSharePending(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));
    vo.setSharedName(rs.getString(++index));
    vo.setSharedOn(rs.getTimestamp(++index));
    
    vo.setSharedBy(rs.getInt(++index));
    
    // Needs the user id read above, so the two key columns must stay last in
    // ITEM_USER_TABLE_FIELDS.
    EncryptionInfo info = WebUserEncryptionInfoCache.getInstance().getEncryptionInfo(vo.getUserId());
    try {
      // Java evaluates arguments left to right, so the first getString reads dek and the second
      // reads dek_iv.
      EncryptionInfo encryptionInfo =
          new GoDriveEncryptionInfo(info, rs.getString(++index), rs.getString(++index));
      vo.setEncryptionInfo(encryptionInfo);
    } catch (CryptoException e) {
      throw new DAOException(e.getMessage(), e);
    }
      
    return vo;
  }
  
  /**
   * Direct children of one folder for one user, limited to accepted, non-stub rows. This form has
   * no trashed filter, so trashed children are included.
   */
  protected static List<GoDriveItemVO> getWorkspaceChildren(Connection conn,
      int parentItemId, int userId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement( (SELECT_JOIN_SQL + " where parent_item_id=? and user_id=? and share_pending='0' and stubbed='0'"));
      int index = 0;
      stmt.setInt(++index, parentItemId);
      stmt.setInt(++index, userId);
      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> itemList = new ArrayList<>();
      while (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        itemList.add(vo);
      }
      return itemList;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
  /**
   * Loads every accepted, untrashed, non-stub row of the user in one query and groups the rows by
   * the parent id each VO reports. A caller can then walk the whole tree without a query per
   * folder. For rows a and b under parent 5 and c under parent 9, the result is {5=[a,b], 9=[c]}.
   */
  protected static Map<Integer, List<GoDriveItemVO>> getRemoteSnapshot(
      Connection conn, int userId) throws DAOException {
    Map<Integer, List<GoDriveItemVO>> map = new HashMap<>(100);
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement((SELECT_JOIN_SQL + " where user_id=? and trashed='0' and share_pending='0' and stubbed='0'"));
      int index = 0;
      stmt.setInt(++index, userId);
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        // The first child of a parent creates that parent's list; later children are appended to
        // it in result-set order.
        if (map.containsKey(vo.getParentItemId())) {
          map.get(vo.getParentItemId()).add(vo);
        } else {
          List<GoDriveItemVO> children = new ArrayList<>(50);
          children.add(vo);
          map.put(vo.getParentItemId(), children);
        }
      }
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
    // Returned after the finally block, so the statement is already closed when the caller gets
    // the map.
    return map;
  }
  
  /**
   * Same listing, with the trashed and stubbed flags chosen by the caller and an optional role
   * filter. With three roles the text gains " and role_id in (?,?,?)" and their ids are bound at
   * positions 5 to 7, after the four fixed parameters. A null or empty list adds no filter. The
   * placeholder loop and the binding loop must walk the same list in the same order.
   */
  protected static List<GoDriveItemVO> getWorkspaceChildren(Connection conn,
      int parentItemId, int userId, boolean trashed, boolean stubbed, List<GoDriveRoleVO> rolesToList) throws DAOException {
    PreparedStatement stmt = null;
    try {
      String sql = SELECT_JOIN_SQL + " where parent_item_id=? and user_id=? and trashed=? and share_pending='0' and stubbed=?";
      if(rolesToList!= null && rolesToList.size() > 0) {
        sql = (sql += " and role_id in (");
        for(int i = 0; i < rolesToList.size(); i++) {
          if(i> 0) {
            sql += ",";
          }
          sql += "?";
        }
        sql+= ")";
      }
      stmt = conn.prepareStatement(sql);
      int index = 0;
      stmt.setInt(++index, parentItemId);
      stmt.setInt(++index, userId);
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(trashed));
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(stubbed));
      if(rolesToList!= null && rolesToList.size() > 0) {
        for(int i = 0; i < rolesToList.size(); i++) {
          stmt.setInt(++index, rolesToList.get(i).getId());
        }
      }
      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> itemList = new ArrayList<>();
      while (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        itemList.add(vo);
      }
      return itemList;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Every user's row for one item under one parent id, limited to accepted, untrashed, non-stub
   * rows. Different users can hold the same item under the same parent id, so the list can contain
   * several VOs for one item.
   */
  protected static List<GoDriveItemVO> getItems(Connection conn,
      int itemId, int parentItemId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement( (SELECT_JOIN_SQL + " where parent_item_id=? and item_id=? and trashed='0' and share_pending='0' and stubbed='0'"));
      int index = 0;
      stmt.setInt(++index, parentItemId);
      stmt.setInt(++index, itemId);
      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> itemList = new ArrayList<>();
      while (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        itemList.add(vo);
      }
      return itemList;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Name clash test within one folder of one user. name is compared in lower case with both
   * gdi_name and the per-user shared_name, over accepted, untrashed rows; stubbed rows count as
   * well. An excludeItemId of 0 adds no exclusion; any other value leaves that item out, so a
   * rename can check the new name without matching the item itself. For name "Report.PDF" both
   * placeholders get "report.pdf".
   */
  protected static boolean itemExistsByNameForUser(Connection conn,
      int parentItemId,  int userId, int excludeItemId, String name) throws DAOException {
    PreparedStatement stmt = null;
    try {
      String sql = "select count(a.gdi_id) from " + ITEM_TABLE 
          + " a inner join "
          + ITEM_USER_TABLE + " b on a.gdi_id=b.item_id"
          + " where parent_item_id=? and user_id=? and trashed='0' and share_pending='0' and (lower(gdi_name) = ? or lower(shared_name) = ?)";
      if(excludeItemId != 0) {
        sql = (sql += " and a.gdi_id != ?");
       }
      stmt = conn
          .prepareStatement(sql);
      int index = 0;
      stmt.setInt(++index, parentItemId);
      stmt.setInt(++index, userId);
      stmt.setString(++index, name.toLowerCase());
      stmt.setString(++index, name.toLowerCase());
      if(excludeItemId != 0) {
        stmt.setInt(++index, excludeItemId);
      }
      ResultSet rs = stmt.executeQuery();
      // A count query always returns exactly one row, so next() is called without checking its
      // result.
      rs.next();
      return rs.getInt(1) > 0;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }  

  /**
   * Counts what searchItemsByNameForUser pages through, with the same filters. name is wrapped as
   * "%name%" in lower case, so "Tax" matches "my taxes". Parent -1 is bound to leave out the root
   * row. The NoDataFoundException below is caught by the Throwable handler, so it reaches the
   * caller as a DAOException.
   */
  protected static int searchItemsByNameForUserCount(Connection conn, int userId, String name) throws DAOException {
    PreparedStatement stmt = null;
    try {
      String sql = "select count(a.gdi_id) from " + ITEM_TABLE 
          + " a inner join "
          + ITEM_USER_TABLE + " b on a.gdi_id=b.item_id"
          + " where user_id=? and trashed='0' and stubbed='0' and share_pending='0' and (lower(gdi_name) like ? or lower(shared_name) like ?) and parent_item_id != ?";
      stmt = conn
          .prepareStatement(sql);
      int index = 0;
      stmt.setInt(++index, userId);
      String mname = "%"+name.toLowerCase()+"%";
      stmt.setString(++index, mname);
      stmt.setString(++index, mname);
      stmt.setInt(++index, -1);
      ResultSet rs = stmt.executeQuery();
      if(rs.next()){
        return rs.getInt(1);
      }
      throw new NoDataFoundException("No Data Found!");
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  } 

  /**
   * Paging runs in Java, not SQL: the whole sorted result is read, the first offset rows are
   * skipped by counting, and the next amount rows are mapped. With offset 20 and amount 10, rows
   * 21 to 30 are returned. An amount of 0 or less still returns one row, because the check follows
   * the add. Pages only line up across calls when sortBy orders rows uniquely.
   */
  protected static List<GoDriveItemVO> searchItemsByNameForUser(Connection conn,
      int userId, String name, int offset, int amount, String sortBy, boolean desc) throws DAOException {
    PreparedStatement stmt = null;
    try {
        // the sort column is concatenated into the SQL, so only plain column names are accepted
        if (sortBy != null && !sortBy.matches("[\\w.]+(\\s*,\\s*[\\w.]+)*")) {
          throw new DAOException("Invalid sort column: " + sortBy);
        }
        String sql = SELECT_JOIN_SQL + " where user_id=? and trashed='0' and stubbed='0' and share_pending='0' and (lower(gdi_name) like ? or lower(shared_name) like ?) and parent_item_id != ?";
        // The direction word is appended after the whole sortBy text, so for "gdi_name,
        // created_on" only created_on gets the chosen direction.
        sql = (sql += " order by " + sortBy);
        if (desc){
          sql +=  " desc";
        } else { 
          sql += " asc";
        }
      stmt = conn.prepareStatement(sql);
      int index = 0;
      stmt.setInt(++index, userId);
      String mname = "%"+name.toLowerCase()+"%";
      stmt.setString(++index, mname);
      stmt.setString(++index, mname);
      stmt.setInt(++index, -1);
      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> itemList = new ArrayList<>();
      int counter=0;
      int itemCounter=0;
      while (rs.next()) {
        // Skipped rows are never mapped, so loadItemUserFields and its key lookup run only for
        // rows that are returned.
        if(++counter <= offset) {
          continue;
        }
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        itemList.add(vo);
        ++itemCounter;
        if(itemCounter >= amount) {
          break;
        }
      }
      return itemList;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }  

  /**
   * Like itemExistsByNameForUser, but only workspace-type rows count and nothing is excluded, so a
   * file with the same name is not a clash here.
   */
  protected static boolean folderExistsByNameForUser(Connection conn,
      int parentItemId, int userId, String name) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement("select count(a.gdi_id) from " + ITEM_TABLE 
              + " a inner join "
              + ITEM_USER_TABLE + " b on a.gdi_id=b.item_id"
              + " where parent_item_id=? and user_id=? and gdi_type=? and trashed='0' and share_pending='0' and"
              + " (lower(gdi_name) = ? or lower(shared_name) = ?)");
      int i = 0;
      stmt.setInt(++i, parentItemId);
      stmt.setInt(++i, userId);
      stmt.setString(++i, GoDriveItemType.WORKSPACE.getCode());
      stmt.setString(++i, name.toLowerCase());
      stmt.setString(++i, name.toLowerCase());
      ResultSet rs = stmt.executeQuery();
      rs.next();
      return (rs.getInt(1) > 0);
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Changes gdi_name only and stamps modified_on from the database clock. A user's shared_name is
   * a separate column, changed by updateSharedName.
   */
  protected static void updateItemName(Connection conn, int itemId, String name)
      throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update " + ITEM_TABLE
          + " set gdi_name = ?, modified_on = current_timestamp where gdi_id=?");
      int i = 0;
      stmt.setString(++i, name);
      stmt.setInt(++i, itemId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * A null date clears the expiry with a typed SQL NULL. Otherwise the Date's milliseconds are
   * carried over into a Timestamp. getPurgeableExpiredFiles selects on this column.
   */
  protected static void updateItemExpiration(Connection conn, int itemId, Date expiresOn)
      throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update " + ITEM_TABLE
          + " set expires_on = ?, modified_on = current_timestamp where gdi_id=?");
      int i = 0;
      if(expiresOn == null) {
        stmt.setNull(++i, Types.TIMESTAMP);
      } else {
        stmt.setTimestamp(++i, new Timestamp(expiresOn.getTime()));
      }
      stmt.setInt(++i, itemId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Every user row of one item, joined with the item. A null sharePending or trashed means that
   * flag is not filtered. Each non-null flag adds one clause and one parameter, in the same order
   * as the text; for sharePending FALSE and trashed null the query ends in " and share_pending=?",
   * bound to the false string.
   */
  protected static List<GoDriveItemVO> getItemUsers(Connection conn, int itemId, Boolean sharePending, Boolean trashed) throws DAOException {
    PreparedStatement stmt = null;
    try {
      String sql = SELECT_JOIN_SQL + " where a.gdi_id=?";
      if(sharePending != null) {
        sql+=" and share_pending=?";
      }
      if(trashed != null) {
        sql+=" and trashed=?";
      }
      stmt = conn.prepareStatement(sql);
      int index =0;
      stmt.setInt(++index, itemId);
      if(sharePending != null) {
        stmt.setString(++index, RDBMSUtilities.getBooleanAsString(sharePending));
      }
      if(trashed != null) {
        stmt.setString(++index, RDBMSUtilities.getBooleanAsString(trashed));
      }
      
      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> itemuserList = new ArrayList<>();
      while(rs.next()){
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        itemuserList.add(vo);
      }
      return itemuserList;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Marks the item trashed at the given epoch milliseconds and clears every lock field in the same
   * update, so a later restore does not bring back an old lock. Only the item row changes and each
   * user's row keeps its parent, so restoreTrashedItem needs nothing but the id.
   */
  protected static void trashItem(Connection conn, int itemId, long trashedOn, int trashedBy)
      throws DAOException {
    String sql = "update " + ITEM_TABLE + " set trashed='1', "
        + "trashed_on=?, trashed_by=?,locked = ?, locked_read = ?, locked_by = ?,"
        + " locked_on=?, modified_on = current_timestamp where gdi_id=?";
    PreparedStatement ps = null;
    try {
      ps = conn.prepareStatement(sql);
      int index = 0;
      ps.setTimestamp(++index, new Timestamp(trashedOn));
      ps.setInt(++index, trashedBy);
      ps.setString(++index, RDBMSUtilities.getBooleanAsString(false)); // set locked to false
      ps.setString(++index, RDBMSUtilities.getBooleanAsString(false)); // set lockRead to false
      ps.setInt(++index, 0); // clear locked_by
      // locked_on is cleared by passing null through setTimestamp.
      ps.setTimestamp(++index, null);
      ps.setInt(++index, itemId);
      ps.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * Clears the three trash columns and stamps modified_on. The lock fields stay as trashItem left
   * them, so the restored item is unlocked.
   */
  protected static void restoreTrashedItem(Connection conn, int itemId) throws DAOException {
    String sql = "update " + ITEM_TABLE + " set trashed='0', trashed_on=null, trashed_by=null,"
        + " modified_on = current_timestamp where gdi_id=?";
    PreparedStatement ps = null;
    try {
      ps = conn.prepareStatement(sql);
      int index = 0;
      ps.setInt(++index, itemId);
      ps.execute();
    } catch (Throwable th) {
      throw new DAOException(th);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * A positive share_item_id on this row means it sits inside a shared folder. The value 0, which
   * resetShareItemId writes, and a missing row both give false.
   */
  protected static boolean isItemInSharedFolder(Connection conn, int uniqueId) throws DAOException {
    boolean isInSharedFolder = false;
    PreparedStatement ps = null;
    try {
      ps = conn.prepareStatement("select share_item_id from " + ITEM_USER_TABLE
          + " where gdiu_id = ?");
      int index = 0;
      ps.setInt(++index, uniqueId);
      ResultSet rs = ps.executeQuery();
      if (rs.next() && rs.getInt(1) > 0) {
        isInSharedFolder = true;
      }
    } catch (Throwable th) {
      throw new DAOException(th);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
    return isInSharedFolder;
  }

  /**
   * Selects item columns only, so the returned VO has no item user and no key info. loadItemFields
   * works here without the join because it reads positions 1 to 24.
   */
  protected static GoDriveItemVO getItem(Connection conn, int itemId) throws DAOException {
    PreparedStatement ps = null;
    try {
      ps = conn.prepareStatement("select " + ITEM_TABLE_FIELDS 
          + " from " + ITEM_TABLE 
          + " where gdi_id = ?");
      int index = 0;
      ps.setInt(++index, itemId);
      ResultSet rs = ps.executeQuery();
      if(rs.next()){
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        return vo;
      }
      throw new NoDataFoundException("No item found");
    } catch (SQLException se) {
      throw new DAOException(se);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }

  /**
   * The item as one user sees it, together with that user's row. No row throws
   * NoDataFoundException.
   */
  protected static GoDriveItemVO getItemByUser(Connection conn, int itemId, int userId)
      throws DAOException {
    PreparedStatement ps = null;
    try {
      ps = conn.prepareStatement(SELECT_JOIN_SQL + " where a.gdi_id = ? and b.user_id = ?");
      int index = 0;
      ps.setInt(++index, itemId);
      ps.setInt(++index, userId);
      ResultSet rs = ps.executeQuery();
      if(rs.next()){
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        return vo;
      }
      throw new NoDataFoundException("No items found");
    } catch (SQLException se) {
      throw new DAOException(se);
    } finally {
      RDBMSDataSource.closeStatement(ps);
    }
  }
  
  /**
   * The user's accepted, untrashed workspace rows at every depth, root included, since no parent
   * filter is applied. Stubbed rows are not filtered out.
   */
  protected static List<GoDriveItemVO> getUserWorkspaces(Connection conn, int userId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement( (SELECT_JOIN_SQL +  " where user_id=? and trashed='0' and gdi_type=? and share_pending='0'"));
      int index = 0;
      stmt.setInt(++index, userId);
      stmt.setString(++index, GoDriveItemType.WORKSPACE.getCode());
      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> itemList = new ArrayList<>();
      while (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        itemList.add(vo);
      }
      return itemList;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Items of one type trashed at or before trashedBefore, with item columns only. The cap is
   * applied while reading: amount 50 stops after the fiftieth row, and amount 0 or less stops
   * after the first. There is no order by, so the database decides which rows fill the cap.
   */
  protected static List<GoDriveItemVO> getPurgeableTrashedItems(Connection conn, Timestamp trashedBefore, int amount, GoDriveItemType type) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("select "+ITEM_TABLE_FIELDS+" from " + ITEM_TABLE + " where trashed = '1' and trashed_on <= ? and gdi_type=?");
      int index = 0;
      stmt.setTimestamp(++index, trashedBefore);
      stmt.setString(++index, type.getCode());
      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> itemList = new ArrayList<>();
      int counter = 0;
      while (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        itemList.add(vo);
        if(++counter >= amount) {
          break;
        }
      }
      return itemList;
    } catch (SQLException se) {
      throw new DAOException(se);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Shares offered to the user and not yet accepted. acceptSharedItem turns such rows into ones
   * that the share_pending='0' queries return.
   */
  protected static List<GoDriveItemVO> getPendingSharedItems(Connection conn, int userId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement( (SELECT_JOIN_SQL + " where user_id=? and share_pending = ?"));
      int index =0;
      stmt.setInt(++index, userId);
      stmt.setString(++index, "1");

      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> pendingItems = new ArrayList<>();
      while (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        pendingItems.add(vo);
      }
      return pendingItems;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Counts on the item-user table alone, so no item-level filter such as trashed applies. With no
   * row returned the count stays 0.
   */
  protected static int getPendingSharedCount(Connection conn, int userId) throws DAOException {
    PreparedStatement stmt = null;
    int pendingItemCount = 0;
    try {
      stmt = conn
          .prepareStatement("select count(*) from "+ ITEM_USER_TABLE +" where user_id=? and share_pending = '1'");
      int index =0;
      stmt.setInt(++index, userId);
      ResultSet rs = stmt.executeQuery();
      if(rs.next()) {
        pendingItemCount = rs.getInt(1);
      }
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
    return pendingItemCount;
  }

  /**
   * Pending offers of one item made by one sharer, with one row per invited user. shared_by is
   * read from the item-user table and gdi_id from the item table of the join.
   */
  protected static List<GoDriveItemVO> getPendingSharedItems(Connection conn, int itemId, int sharedBy) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement( (SELECT_JOIN_SQL + " where shared_by=? and share_pending = ? and gdi_id = ?"));
      int index =0;
      stmt.setInt(++index, sharedBy);
      stmt.setString(++index, "1");
      stmt.setInt(++index, itemId);

      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> pendingItems = new ArrayList<>();
      while (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        pendingItems.add(vo);
      }
      return pendingItems;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
  /**
   * The user's rows whose item carries shared='1'. Pending and trashed rows are not filtered out.
   */
  protected static List<GoDriveItemVO> getSharedItems(Connection conn, int userId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement( (SELECT_JOIN_SQL + " where user_id=? and shared = ?"));
      int index =0;
      stmt.setInt(++index, userId);
      stmt.setString(++index, "1");

      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> sharedItems = new ArrayList<>();
      while (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        sharedItems.add(vo);
      }
      return sharedItems;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
  /**
   * Counterpart of getSharedItems for shared='0', likewise with no other filter.
   */
  protected static List<GoDriveItemVO> getUnsharedItems(Connection conn, int userId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement( (SELECT_JOIN_SQL + " where a.shared"+"='0' "
              +"and b.user_id=?"));
      int index =0;
      stmt.setInt(++index, userId);

      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> sharedItems = new ArrayList<>();
      while (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        sharedItems.add(vo);
      }
      return sharedItems;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * The user's rows whose share_item_id points at the given shared item, ordered by gdi_type so
   * rows of one type come together.
   */
  protected static List<GoDriveItemVO> getItemsBySharedReference(Connection conn, int sharedItemId, int userId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement( (SELECT_JOIN_SQL + " where user_id=? and share_item_id = ? order by gdi_type"));
      int index =0;
      stmt.setInt(++index, userId);
      stmt.setInt(++index, sharedItemId);

      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> sharedItems = new ArrayList<>();
      while (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        sharedItems.add(vo);
      }
      return sharedItems;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
  /**
   * Sets share_pending to '0' on the user's row for the item. If no row matches, nothing changes
   * and no error is raised.
   */
  protected static void acceptSharedItem(Connection conn, int itemId, int userId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement("update " + ITEM_USER_TABLE + " set share_pending='0'"
              + " where item_id=? and user_id=?");
      int index =0;
      stmt.setInt(++index, itemId);
      stmt.setInt(++index, userId);

      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Same delete by row id as deleteUserItem.
   */
  protected static void removeUserFromItem(Connection conn, int uniqueId)
      throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("delete from " + ITEM_USER_TABLE
          + " where gdiu_id=?");
      int index = 0;
      stmt.setInt(++index, uniqueId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t.getMessage(), t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
  /**
   * Case-insensitive lookup of a file by name in one folder of one user, matching either gdi_name
   * or the user's shared_name. Trashed rows are skipped, the first match is returned, and no match
   * throws NoDataFoundException.
   */
  protected static GoDriveItemVO findFile(Connection conn, int userId, int parentItemId, String fileName) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement(SELECT_JOIN_SQL + " where parent_item_id=? and (lower(gdi_name)=? or lower(shared_name)=?) and trashed='0' and gdi_type=? and user_id=?");
      int index = 0;      
      stmt.setInt(++index, parentItemId);
      stmt.setString(++index, fileName.toLowerCase());
      stmt.setString(++index, fileName.toLowerCase());
      stmt.setString(++index, GoDriveItemType.FILE.getCode());
      stmt.setInt(++index, userId);
      ResultSet rs = stmt.executeQuery();
      if(rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        return vo;
      }
      throw new NoDataFoundException("No Record(s) Found");
    } catch (SQLException se) {
      throw new DAOException(se);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
  /**
   * Same lookup as findFile for the workspace type. folderPath is compared whole as one name, not
   * split on separators.
   */
  protected static GoDriveItemVO getFolder(Connection conn, int parentItemId, String folderPath, int userId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement(SELECT_JOIN_SQL + " where parent_item_id=? and (lower(gdi_name)=? or lower(shared_name)=?) and trashed='0' and gdi_type=? and user_id=?");
      int index = 0;  
      stmt.setInt(++index, parentItemId);
      stmt.setString(++index, folderPath.toLowerCase());
      stmt.setString(++index, folderPath.toLowerCase());
      stmt.setString(++index, GoDriveItemType.WORKSPACE.getCode());
      stmt.setInt(++index, userId);
      ResultSet rs = stmt.executeQuery();
      if(rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        return vo;
      }
      throw new NoDataFoundException("No Record(s) Found");
    } catch (SQLException se) {
      throw new DAOException(se);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Re-parents every item-user row of the item whose parent is oldParentItemId, and sets
   * share_item_id on those rows to sharedItemId in the same statement. Rows of the item under any
   * other parent keep their place. A wrong old parent moves nothing and raises no error.
   */
  protected static void moveItem(Connection conn, int itemId, int oldParentItemId, int newParentItemId, int sharedItemId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update " + ITEM_USER_TABLE
          + " set parent_item_id=?,share_item_id=? where item_id=? and parent_item_id = ?");
      int index = 0;
      stmt.setInt(++index, newParentItemId);
      stmt.setInt(++index, sharedItemId);
      stmt.setInt(++index, itemId);
      stmt.setInt(++index, oldParentItemId);
      stmt.executeUpdate();

    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Points the item at its stored content and current revision, clears the stub flag and stamps
   * modified_on. After this the item shows up in queries that need stubbed='0' and drops out of
   * getStubbedItems.
   */
  protected static void activateFile(Connection conn, int itemId, int volumeId, 
      String relativePath, long fileSize, int revNum, int revId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update " + ITEM_TABLE
          + " set current_volume_id=?, current_relative_path=?, current_file_size=?,"
          + " current_rev_num=?, current_rev_id=?, stubbed=?, modified_on = current_timestamp where gdi_id=?");
      int index = 0;
      stmt.setInt(++index, volumeId);
      stmt.setString(++index, relativePath);
      stmt.setLong(++index, fileSize);
      
      stmt.setInt(++index, revNum);
      stmt.setInt(++index, revId);
      stmt.setString(++index, RDBMSUtilities.getBooleanAsString(false));// no longer stub
      stmt.setInt(++index, itemId);
      stmt.executeUpdate();
      
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Accepted rows only, read without the join, so loadItemUserFields starts at offset 0. Each row
   * still triggers the per-user key lookup.
   */
  protected static List<GoDriveItemUserVO> getItemUsersForItem(final Connection conn, int itemId)
      throws DAOException {
    
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("Select "+ITEM_USER_TABLE_FIELDS+" from "
            + ITEM_USER_TABLE + " "
            + " WHERE item_id = ?"
            + " and share_pending = '0'");
      int i = 0;
      stmt.setInt(++i, itemId);
      
      final ResultSet res = stmt.executeQuery();
      final List<GoDriveItemUserVO> items = new ArrayList<>();
      while(res.next()){
        items.add(loadItemUserFields(res, 0));
      }
      return items;
      
    } catch(final Throwable t){
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
    
  }

  /**
   * Returns the first matching row. NoDataFoundException is caught first and rethrown, so the
   * Throwable handler does not wrap it in a DAOException.
   */
  protected static GoDriveItemUserVO getItemUser(final Connection conn,
      final int itemId, final int userId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("Select "+ITEM_USER_TABLE_FIELDS+""
          + " from "+ITEM_USER_TABLE+" "
          + " WHERE item_id = ?"
          + " and user_id = ?");
      int i = 0;
      stmt.setInt(++i, itemId);  
      stmt.setInt(++i, userId);  
      final ResultSet res = stmt.executeQuery();
      final GoDriveItemUserVO itemuser = new GoDriveItemUserVO();
      if(res.next()){
        return  loadItemUserFields(res, 0);
      }
      throw new NoDataFoundException("No Record(s) Found");
    } catch(final NoDataFoundException e){
      throw e;
    } catch(final Throwable t){
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
    
  }

  /**
   * With acceptedOnly false, users with pending offers are included as well.
   */
  protected static List<Integer> getUserIdListForItem(Connection conn,
      int itemId, boolean acceptedOnly) throws DAOException {
    PreparedStatement stmt = null;
    try {
      String sql = "select user_id from " + ITEM_USER_TABLE
            + "  WHERE item_id = ?";
      if(acceptedOnly) {
        sql += " and share_pending = '0'";
      }
      stmt = conn.prepareStatement(sql);
      int index = 0;
      stmt.setInt(++index, itemId);
      ResultSet rs = stmt.executeQuery();
      List<Integer> userIdList = new ArrayList<>();
      while (rs.next()) {
        userIdList.add(rs.getInt(1));
      }
      return userIdList;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Ids of every item the user has a row for, including pending ones. The item table is not
   * joined, so no trash filter applies.
   */
  protected static List<Integer> getItemIdListForUser(Connection conn, int userId)
      throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("select item_id from " + ITEM_USER_TABLE
          + "  WHERE user_id = ?");
      int index = 0;
      stmt.setInt(++index, userId);
      ResultSet rs = stmt.executeQuery();
      List<Integer> itemIdList = new ArrayList<>();
      while (rs.next()) {
        itemIdList.add(rs.getInt(1));
      }
      return itemIdList;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }

  }
  
  /**
   * Counts every row of the item, pending ones included, unlike getUserIdListForItem with
   * acceptedOnly true. With no row returned the result stays 0.
   */
  protected static int getUserCountForItem(final Connection conn, int itemId)
      throws DAOException{
    PreparedStatement stmt = null;
    int counter = 0;
    try {
      stmt = conn.prepareStatement("select count(user_id) from "
          + ITEM_USER_TABLE
          + "  WHERE item_id = ?");
      int i = 0;
      stmt.setInt(++i, itemId);
      
      final ResultSet res = stmt.executeQuery();
      if(res.next()) {
        counter = res.getInt(1);
      }
    } catch (final Throwable t){
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
    return counter;
  }

  /**
   * The lock time comes from the application clock, while updateItemLock stamps modified_on from
   * the database clock.
   */
  protected static void lockItem(Connection conn, int itemId, int userId, boolean lockRead) throws DAOException {
    updateItemLock(conn, itemId, true, lockRead, userId, new Timestamp(System.currentTimeMillis()));
  }
  
  /**
   * Writes false to both lock flags, 0 to locked_by and null to locked_on in one update.
   */
  protected static void unlockItem(Connection conn, int itemId) throws DAOException {
    updateItemLock(conn, itemId, false, false, 0, null);
  }

  private static void updateItemLock(Connection conn, int itemId, boolean lock, 
      boolean lockRead, int lockedBy, Timestamp lockedOn) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update " + ITEM_TABLE + " set locked = ?, "
          + "locked_read = ?, locked_by = ?, locked_on=?, modified_on = current_timestamp where gdi_id = ?");
      int i = 0;
      stmt.setString(++i, RDBMSUtilities.getBooleanAsString(lock));
      stmt.setString(++i, RDBMSUtilities.getBooleanAsString(lockRead));
      stmt.setInt(++i, lockedBy);
      stmt.setTimestamp(++i, lockedOn);
      stmt.setInt(++i, itemId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t.getMessage(), t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Sets gdi_name to NULL while marking the item shared. The name queries here also match
   * shared_name, and getUserWorkspacesAsMap falls back to shared_name when gdi_name is null.
   */
  protected static void updateItemAsShared(Connection conn, int itemId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update " + ITEM_TABLE + " set "
          + "gdi_name= ?, shared = ?, modified_on = current_timestamp where gdi_id = ?");
      int i = 0;
      stmt.setString(++i, null);
      stmt.setString(++i, RDBMSUtilities.getBooleanAsString(true));
      stmt.setInt(++i, itemId);
      stmt.executeUpdate();
      
    } catch (Throwable t) {
      throw new DAOException(t.getMessage(), t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Takes the name to store, since updateItemAsShared left gdi_name NULL.
   */
  protected static void updateItemAsNotShared(Connection conn, int itemId, String name) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update " + ITEM_TABLE + " set "
          + "gdi_name= ?, shared = ?, modified_on = current_timestamp where gdi_id = ?");
      int i = 0;
      stmt.setString(++i, name);
      stmt.setString(++i, RDBMSUtilities.getBooleanAsString(false));
      stmt.setInt(++i, itemId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t.getMessage(), t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
  /**
   * Writes 0 into share_item_id for every row, across all users, that pointed at the shared item.
   * isItemInSharedFolder then reports false for those rows.
   */
  protected static void resetShareItemId(Connection conn, int sharedItemId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update " + ITEM_USER_TABLE + " set share_item_id = ? where share_item_id = ?");
      int i = 0;
      stmt.setInt(++i, 0);
      stmt.setInt(++i, sharedItemId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t.getMessage(), t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * This per-user name is matched, alongside gdi_name, by the name lookups in this class.
   */
  protected static void updateSharedName(Connection conn, int uniqueId, String name) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update " + ITEM_USER_TABLE + " set shared_name = ? where gdiu_id = ?");
      int i = 0;
      stmt.setString(++i, name);
      stmt.setInt(++i, uniqueId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t.getMessage(), t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Clears the share metadata on one row and sets subscription to -1. getSubscribers only picks
   * rows whose subscription is above 0, so this row stops being a notification target.
   */
  protected static void updateItemUserAsNotShared(Connection conn, int uniqueId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update " + ITEM_USER_TABLE + " set "
          + "shared_name = ?, shared_on = ?, shared_by=?, subscription=? where gdiu_id = ?");
      int i = 0;
      stmt.setString(++i, null);
      stmt.setTimestamp(++i, null);
      stmt.setInt(++i, 0);
      stmt.setInt(++i, -1);
      stmt.setInt(++i, uniqueId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t.getMessage(), t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Any value above 0 makes getSubscribers include this row.
   */
  public static void updateSubscription(Connection conn, int uniqueId, int subscription) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update " + ITEM_USER_TABLE + " set subscription = ? where gdiu_id = ?");
      int i = 0;
      stmt.setInt(++i, subscription);
      stmt.setInt(++i, uniqueId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t.getMessage(), t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
  /**
   * An unknown row id throws NoDataFoundException; SQL NULL in the column reads as 0.
   */
  public static int getSubscription(Connection conn, int uniqueId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("select subscription from " + ITEM_USER_TABLE + " where gdiu_id = ?");
      int i = 0;
      stmt.setInt(++i, uniqueId);
      ResultSet rs = stmt.executeQuery();
      if(rs.next()) {
        return rs.getInt(1);
      }
      throw new NoDataFoundException("No user record found");
    } catch (SQLException e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
  /**
   * Notification targets for one item: rows with subscription above 0. The reported name is the
   * row's shared_name when not empty, otherwise gdi_name. getUserWorkspacesAsMap uses the opposite
   * order of preference.
   */
  public static List<EmailNotificationInfo> getSubscribers(Connection conn, int itemId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("select b.shared_name,a.gdi_name, b.user_id, b.subscription "
          + "from " + ITEM_TABLE + " a "
          + "inner join "
          + ITEM_USER_TABLE + " b on a.gdi_id=b.item_id "
          + "where a.gdi_id=? and subscription > 0");
      int i = 0;
      stmt.setInt(++i, itemId);
      ResultSet rs = stmt.executeQuery();
      List<EmailNotificationInfo> subscribers = new ArrayList<>();
      while(rs.next()) {
        // The counter is reset for each row because i was first used as the parameter index.
        i = 0;
        EmailNotificationInfo info = new EmailNotificationInfo();
        info.setSubscribedItemId(itemId);
        String name = rs.getString(++i);
        String itemName = rs.getString(++i);
        if(!StringUtilities.isEmpty(name)) {
          info.setSubscribedItemName(name);
        } else {
          info.setSubscribedItemName(itemName);
        }
        info.setRecipientId(rs.getInt(++i));
        info.setSubscription(rs.getInt(++i));
        subscribers.add(info);
      }
      return subscribers;
    } catch (SQLException e) {
      throw new DAOException(e);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
  protected static void updateUserItemShareId(Connection conn, int uniqueId, int shareItemId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update " + ITEM_USER_TABLE + " set share_item_id = ? where gdiu_id = ?");
      int i = 0;
      stmt.setInt(++i, shareItemId);
      stmt.setInt(++i, uniqueId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t.getMessage(), t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Counts the user's rows except the root, whose parent is -1. Pending rows count too.
   */
  protected static int getItemCount(Connection conn, int userId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("select count(item_id) from " 
          + ITEM_USER_TABLE + " where user_id=? and parent_item_id != ?");
      int i = 0;
      stmt.setInt(++i, userId);
      stmt.setInt(++i, -1);
      ResultSet rs = stmt.executeQuery();
      // A count query always returns one row, so next() is not checked.
      rs.next();
      return rs.getInt(1);
    } catch (Throwable t) {
      throw new DAOException(t.getMessage(), t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Sums current_file_size over the user's accepted rows with gdi_type 'F', optionally limited to
   * the listed roles with the same placeholder building as getWorkspaceChildren. A sum over no
   * rows is SQL NULL, which getLong reads as 0, so a user with no files gets 0. Trashed rows are
   * not excluded.
   */
  protected static long getUserDiskUsage(Connection conn, int userId, List<GoDriveRoleVO> rolesToList) throws DAOException {
    PreparedStatement stmt = null;
    try {
      String sql = "select sum(current_file_size)"
          +" from "
          +ITEM_USER_TABLE
          +" inner join "+ITEM_TABLE
          +" on item_id=gdi_id"
          +" where user_id=?"
          + " and share_pending='0'"
          + " and gdi_type='F'"
          + " and current_file_size is not null";
      if(rolesToList!= null && rolesToList.size() > 0) {
        sql = (sql += " and role_id in (");
        for(int i = 0; i < rolesToList.size(); i++) {
          if(i> 0) {
            sql += ",";
          }
          sql += "?";
        }
        sql+= ")";
      }
      stmt = conn.prepareStatement(sql);
      int i = 0;
      stmt.setInt(++i, userId);
      if(rolesToList!= null && rolesToList.size() > 0) {
        for(int x = 0; x < rolesToList.size(); x++) {
          stmt.setInt(++i, rolesToList.get(x).getId());
        }
      }
      ResultSet rs = stmt.executeQuery();
      if(!rs.next()) {
        return 0;
      }
      return rs.getLong(1);
    } catch (SQLException sqlE) {
      throw new DAOException(sqlE.getMessage(), sqlE);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
  /**
   * Volume usage is the sum of two separate totals, thumbnails and revision files for the volume.
   * Each total is 0 when its sum is NULL or no row returns.
   */
  protected static long getVolumeDiskUsage(Connection conn, int volumeId) throws DAOException {
    long usage = 0;
    long thumbSize = getTotalThumbnailSize(conn, volumeId);
    long revisionSize = getTotalRevisionSize(conn, volumeId);
    
    usage = thumbSize + revisionSize; 
    return usage;
  }

  /**
   * Thumbnail and revision totals count the rows of the given volume only.
   */
  private static long getTotalThumbnailSize(Connection conn, int volumeId) throws DAOException {
    PreparedStatement stmt = null;
    long usage = 0;
    try {
      stmt = conn.prepareStatement("select sum(thumb_size) table_sum from dpa_gdi_thumb where volume_id=?");
      stmt.setInt(1, volumeId);
      ResultSet rs = stmt.executeQuery();
      if(rs.next()) {
        usage = rs.getLong(1);
      }
    } catch(SQLException sqlE) {
      throw new DAOException(sqlE.getMessage(), sqlE);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
    return usage;
  }

  /**
   * Only revisions whose purged flag is false are counted.
   */
  private static long getTotalRevisionSize(Connection conn, int volumeId) throws DAOException {
    PreparedStatement stmt = null;
    long usage = 0;
    try {
      stmt = conn.prepareStatement("select sum(file_size) table_sum from dpa_gd_revision where purged=? and volume_id=?");
      int i = 0;
      stmt.setString(++i, RDBMSUtilities.getBooleanAsString(false));
      stmt.setInt(++i, volumeId);
      ResultSet rs = stmt.executeQuery();
      if(rs.next()) {
        usage = rs.getLong(1);
      }
    } catch(SQLException sqlE) {
      throw new DAOException(sqlE.getMessage(), sqlE);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
    return usage;
  }

  /**
   * Lighter form of getUserWorkspaces, keyed by item id and holding only id, parent and one name.
   * The name is gdi_name when present, otherwise shared_name, which is the case after
   * updateItemAsShared. Several rows with the same item id would leave only the last one in the
   * map.
   */
  protected static Map<Integer, GoDriveFolderMapVO> getUserWorkspacesAsMap(Connection conn, int userId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement("select a.gdi_id, a.gdi_name,"
              +" b.shared_name,b.parent_item_id"
              +" from "+ITEM_TABLE+" a"
              +" inner join "+ITEM_USER_TABLE+" b"
              +" on a.gdi_id=b.item_id"
              +" where user_id=? and trashed='0' and gdi_type=? and share_pending='0'");
      int index =0;
      stmt.setInt(++index, userId);
      stmt.setString(++index, GoDriveItemType.WORKSPACE.getCode());
      ResultSet rs = stmt.executeQuery();
      Map<Integer, GoDriveFolderMapVO> workspaceList = new HashMap<>();
      String itemName = null;
      String sharedName = null;
      while (rs.next()) {
        index= 0;
        int itemId = rs.getInt(++index);
        itemName = rs.getString(++index);
        sharedName = rs.getString(++index);
        int parentId = rs.getInt(++index);
        GoDriveFolderMapVO vo = new GoDriveFolderMapVO();
        vo.setItemId(itemId);
        vo.setParentItemId(parentId);
        vo.setName(itemName != null ? itemName:sharedName);
        workspaceList.put(itemId, vo);
      }
      return workspaceList;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
  protected static void updateRole(Connection conn, int uniqueId, int roleId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update " + ITEM_USER_TABLE + " set role_id = ? where gdiu_id = ?");
      int i = 0;
      stmt.setInt(++i, roleId);
      stmt.setInt(++i, uniqueId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t.getMessage(), t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Returns the role of the first matching row. No row throws NoDataFoundException.
   */
  protected static int getRoleId(final Connection conn, final int itemId,
      final int userId) throws DAOException {
    PreparedStatement stmt = null;
    int roleId = 0;
    int i = 0;
    try {
      stmt = conn.prepareStatement("select role_id"
          +" from "+ITEM_USER_TABLE
          +" where item_id = ? and "
          +"user_id = ?");
      stmt.setInt(++i, itemId);
      stmt.setInt(++i, userId);
      ResultSet rs = stmt.executeQuery();
      if(rs.next()) {
        roleId = rs.getInt(1);
      } else {
        throw new NoDataFoundException();
      }
    } catch(final SQLException t){
      throw new DAOException(t.getMessage(), t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
    return roleId;
  }    

  /**
   * Writes only when the stored flag disagrees with the count, and mirrors the write on item so
   * the caller's VO stays current. Count 3 with hasComments false writes true; count 0 with true
   * writes false. Count 5 with true, or any negative count, changes nothing.
   */
  protected static void updateCommentExists(Connection conn, int totalCommentCount, GoDriveItemVO item) throws DAOException {
    if(totalCommentCount == 0 && item.hasComments()) {
      updateItemHasComments(conn, item.getItemId(), false);
      item.setHasComments(false);
    } else if(totalCommentCount > 0 && !item.hasComments()) {
      updateItemHasComments(conn, item.getItemId(), true);
      item.setHasComments(true);
    }
  }
  
  protected static void updateItemHasComments(Connection conn, int itemId, boolean hasComments) throws DAOException {
    PreparedStatement stmt = null;
    try {
      String sql = "update " + ITEM_TABLE +" set "
          + "has_comments=?"
          +" where gdi_id = ?";
      int i = 0;
      stmt = conn.prepareStatement(sql);
      stmt.setString(++i, RDBMSUtilities.getBooleanAsString(hasComments));
      stmt.setInt(++i, itemId);
      stmt.execute();
    } catch (SQLException se){
      throw new DAOException(se.getMessage(), se);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
  /**
   * Ranks users by summed file size within the domains in domainList, largest first, and keeps
   * only sums above 0. A limit of 0 or less returns every row; limit 10 stops after the tenth. The
   * domain clause text and its parameters both come from RDBMSUtilities and start from offset 0,
   * since the query has no other placeholders.
   */
  protected static List<GoDriveDiskUsageVO> getDiskUsageByUser(final Connection conn, int limit, final List<DomainVO> domainList) throws DAOException {
    PreparedStatement stmt = null;
    List<GoDriveDiskUsageVO> diskUsageList = new ArrayList<>();
    try {
      stmt = conn.prepareStatement("select "+ITEM_USER_TABLE+".user_id, sum(current_file_size) disk_usage"
          +" from "
          +ITEM_USER_TABLE
          +" inner join "+ITEM_TABLE
          +" on item_id=gdi_id"
          +" inner join dpa_web_user"
          +" on "+ITEM_USER_TABLE+".user_id = dpa_web_user.user_id"
          +" where share_pending='0'"
          +" and gdi_type='F'"
          +" and current_file_size is not null"
          + RDBMSUtilities.getDomainWhereClause(domainList, true, true)
          +" group by "+ITEM_USER_TABLE+".user_id having sum(current_file_size) > 0"
          +" order by disk_usage desc");
      RDBMSUtilities.addDomainParameters(0, stmt, domainList);
      ResultSet rs = stmt.executeQuery();
      int counter = 0;
      while(rs.next()) {
        int i = 0;
        GoDriveDiskUsageVO usageVO = new GoDriveDiskUsageVO();
        int userId = rs.getInt(++i);
        long diskUsage = rs.getLong(++i);
        usageVO.setUserId(userId);
        usageVO.setDiskUsage(diskUsage);
        diskUsageList.add(usageVO);
        counter++;
        if(limit > 0 && counter == limit) {
          break;
        }
      }
    } catch(SQLException sqlE) {
      throw new DAOException(sqlE.getMessage(), sqlE);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
    
    return diskUsageList;
  }

  /**
   * Rows inside one shared folder that the user both holds and has locked. userId is bound twice,
   * once for user_id and once for locked_by.
   */
  public static List<GoDriveItemVO> getLockedItemsWithinSharedFolder(Connection conn, int userId,
      int sharedItemId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn
          .prepareStatement( (SELECT_JOIN_SQL + " where user_id=? and locked_by=? and share_item_id=? and share_pending='0' and stubbed='0'"));
      int index = 0;
      stmt.setInt(++index, userId);
      stmt.setInt(++index, userId);
      stmt.setInt(++index, sharedItemId);
      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> itemList = new ArrayList<>();
      while (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        vo.setItemUser(loadItemUserFields(rs, index));
        itemList.add(vo);
      }
      return itemList;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }

  /**
   * Moves one item-user row, chosen by itemToMove's item-user id, to the user and parent set on
   * itemToMove. It also replaces the stored key with info's values, or with NULLs when info is
   * null. For a locked item, locked_by on the item row then takes whatever value itemToMove
   * carries. Both updates run on the caller's connection with no commit between them.
   */
  public static void changeItemOwner(Connection conn, GoDriveItemVO itemToMove, EncryptionInfo info) throws DAOException {
    PreparedStatement stmt = null;
    PreparedStatement stmtLock = null;
    try {
      stmt = conn.prepareStatement("update "+ ITEM_USER_TABLE
          +" set user_id=?,"
          +" parent_item_id=?, "
          +"dek=?, "
          +"dek_iv=? "
          +"where gdiu_id"
          +"=?");
      int i = 0;
      stmt.setInt(++i, itemToMove.getUserId());
      stmt.setInt(++i, itemToMove.getParentItemId());
      if(info == null) {
        stmt.setString(++i, null);
        stmt.setString(++i, null);
      } else {
        stmt.setString(++i, info.getEncryptedKey());
        stmt.setString(++i, info.getEncryptedUuid());
      }
      stmt.setInt(++i, itemToMove.getItemUserId());
      stmt.executeUpdate();
      
      if(itemToMove.isLocked() || itemToMove.isLockRead()) {
        stmtLock = conn.prepareStatement("update "+ ITEM_TABLE
            +" set "
            +"locked_by=?"
            +" where gdi_id"
            +"=?");
        int j = 0;
        stmtLock.setInt(++j, itemToMove.getLockedBy());
        stmtLock.setInt(++j, itemToMove.getItemId());
        stmtLock.executeUpdate();
      }
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
      // The lock statement is created only for locked items, so it is closed under the same test.
      if(itemToMove.isLocked() || itemToMove.isLockRead()) {
        RDBMSDataSource.closeStatement(stmtLock);
      }
    }    
  }
  
  /**
   * Clears shared_on and shared_by on one row. getSharedWithUserIds and updateSharedBy only act on
   * rows with shared_on set, so this row drops out of both.
   */
  public static void makeOriginalOwner(Connection conn, final int uniqueId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update "
          + ITEM_USER_TABLE + " set "
          +"shared_on=?, "
          +"shared_by=? "
          +"where gdiu_id"
          +"=?");
      int i = 0;
      stmt.setTimestamp(++i, null);
      stmt.setNull(++i, Types.INTEGER);
      stmt.setInt(++i, uniqueId);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }    
  }

  /**
   * Users holding the item in one role through an accepted share, meaning rows with shared_on set.
   */
  protected static List<Integer> getSharedWithUserIds(Connection conn, GoDriveRoleVO role, int itemId)
      throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement( ("Select user_id from "+ITEM_USER_TABLE
          +" where role_id=? and "
          + "item_id=? "
          +"and shared_on"
          +" is not null and share_pending='0'"));
      int index = 0;
      stmt.setInt(++index, role.getId());
      stmt.setInt(++index, itemId);
      ResultSet rs = stmt.executeQuery();
      List<Integer> itemList = new ArrayList<>(10);
      while (rs.next()) {
        itemList.add(rs.getInt(1));
      }
      return itemList;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }    
  }

  /**
   * Unlike getSharedWithUserIds this does not require shared_on, so the count can be larger than
   * that list.
   */
  protected static int getSharedWithUserIdsCount(Connection conn, GoDriveRoleVO role, int itemId)
      throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement( ("select count(*) from "+ITEM_USER_TABLE
          +" where role_id=? and "
          + "item_id=? and "
          +"share_pending='0'"));
      int index = 0;
      stmt.setInt(++index, role.getId());
      stmt.setInt(++index, itemId);
      int count = 0;
      ResultSet rs = stmt.executeQuery();
      if(rs.next()) {
        count = rs.getInt(1);
      }
      return count;
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }    
  }    

  /**
   * Rewrites shared_by from previousSharedBy to sharedBy on every row of the item that carries
   * shared_on. Pending rows are included, and rows with NULL shared_on are left as they are.
   */
  protected static void updateSharedBy(Connection conn, int itemId, int sharedBy, int previousSharedBy)
      throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update "+ITEM_USER_TABLE
          +" set shared_by=? "
          +"where item_id=? and "
          +"shared_by=? and "
          + "shared_on is not null");
      int i = 0;
      stmt.setInt(++i, sharedBy);
      stmt.setInt(++i, itemId);
      stmt.setInt(++i, previousSharedBy);
      stmt.executeUpdate();
    } catch (Throwable t) {
      throw new DAOException(t);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }    
  }

  /**
   * File items whose expires_on is at or before expiredBefore. Rows with no expiry never match,
   * since a comparison with NULL is not true. The cap works as in getPurgeableTrashedItems, and
   * trashed items are not filtered out.
   */
  protected static List<GoDriveItemVO> getPurgeableExpiredFiles(Connection conn, Timestamp expiredBefore, int amount) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("select "+ITEM_TABLE_FIELDS+" from " + ITEM_TABLE + " where expires_on <= ? and gdi_type=?");
      int index = 0;
      stmt.setTimestamp(++index, expiredBefore);
      stmt.setString(++index, GoDriveItemType.FILE.getCode());
      ResultSet rs = stmt.executeQuery();
      List<GoDriveItemVO> itemList = new ArrayList<>();
      int counter = 0;
      while (rs.next()) {
        GoDriveItemVO vo = new GoDriveItemVO();
        index = loadItemFields(rs, vo);
        itemList.add(vo);
        if(++counter >= amount) {
          break;
        }
      }
      return itemList;
    } catch (SQLException se) {
      throw new DAOException(se);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
  /**
   * Writes only the linked flag and, unlike most item updates here, does not stamp modified_on.
   */
  protected static void updateItemLinkStatus(Connection conn, boolean linked, int itemId) throws DAOException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement("update " + ITEM_TABLE + " set linked=? where gdi_id=?");
      stmt.setString(1, RDBMSUtilities.getBooleanAsString(linked));
      stmt.setInt(2, itemId);
      stmt.executeUpdate();
      
    } catch (SQLException se) {
      throw new DAOException(se);
    } finally {
      RDBMSDataSource.closeStatement(stmt);
    }
  }
  
}
