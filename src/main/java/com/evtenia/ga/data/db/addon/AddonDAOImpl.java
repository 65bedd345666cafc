/*
 * JDBC access to the dpa_addon table: searches with filters, sorting and paging, counts, lookups
 * by id, name or UUID, insert, update, status change and delete. Every query that returns rows
 * selects SELECT_COLUMNS and passes each row to resultSetToVO, which reads the columns by
 * position, so the column list and that method must change together. Each method prepares its
 * statement on the caller's connection, closes it in finally, and wraps SQLException in
 * DAOException. The connection itself is never closed here.
 */
package com.evtenia.ga.data.db.addon;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.addon.AddonSearchRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddonDAOImpl {

	private static final String TABLE_NAME = "dpa_addon";

	/**
	 * Order matters here: resultSetToVO reads these columns by position, and getSortColumn accepts
	 * only names from this list.
	 */
	private static final String SELECT_COLUMNS = "addon_id, addon_name, addon_desc, marketplace_addon, addon_data, addon_version, enabled, created_by, created_on, modified_by, modified_on, addon_uuid, addon_author_acct_id, addon_type";

	protected static List<AddonVO> getAddons(Connection conn,
			AddonSearchRequest searchRequest) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			// The filter list supplies both the clause text here and, through setFilterParameters
			// below, the values bound into it, so both calls must receive the same filters for the
			// placeholders to line up.
			String sql = "select "
					+ SELECT_COLUMNS
					+ " from "
					+ TABLE_NAME
					+ " "
					+ RDBMSUtilities.getFiltersClause(conn, false,
							searchRequest.getFilters());

			// The sort column cannot be bound as a parameter, so getSortColumn checks it against a
			// fixed list before it is joined into the SQL; an unknown column throws
			// IllegalArgumentException.
			sql += " order by " + getSortColumn(searchRequest.getSortColumn()) + " " + searchRequest.getSortOrder().getCode();

			pstmt = conn.prepareStatement(sql);
			RDBMSUtilities.setFilterParameters(0, pstmt,
					searchRequest.getFilters());

			ResultSet rs = pstmt.executeQuery();
			List<AddonVO> addons = new ArrayList<AddonVO>();

			int count =0;
			int sequence=0;
			// Paging happens while rows are read: with offset 20 and 10 items per page, rows 1 to
			// 20 are skipped, rows 21 to 30 are kept, and the loop then stops. Without paging,
			// every row is returned.
			while (rs.next()) {
				//if we have pagination, lets skip from offset
				if (searchRequest.isPaginated() && sequence < searchRequest.getOffset()) {
					++sequence;
					continue;
				}
				
				addons.add(resultSetToVO(rs));
				
				//get itemsPerPage and escape early
				if (searchRequest.isPaginated()) {
					++count;
					if (count >= searchRequest.getItemsPerPage()) break;
				}
			}
			
			return addons;
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}

	}

	protected static List<AddonVO> getEnabledAddons(Connection conn) throws DAOException {
		PreparedStatement pstmt = null;
		List<AddonVO> addons = new ArrayList<AddonVO>(20);
		try {
			// Returns only rows with enabled='1', ordered by lower-cased name so that case does
			// not affect the order.
			pstmt = conn.prepareStatement("select " + SELECT_COLUMNS + " from " + TABLE_NAME 
					+ " where enabled='1' order by " + AddonDAO.COLUMN_NAME_LC + " asc");

			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				addons.add(resultSetToVO(rs));
			}
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}

		return addons;
	}

	protected static int getAddonCount(Connection conn,
			AddonSearchRequest searchRequest) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			// Uses the same filter clause as getAddons but no sorting or paging, so it returns the
			// total number of matches for a search.
			pstmt = conn.prepareStatement("select count(*) from " + TABLE_NAME
					+ " " + RDBMSUtilities.getFiltersClause(conn, false, searchRequest.getFilters()));
			RDBMSUtilities.setFilterParameters(0, pstmt,
					searchRequest.getFilters());

			ResultSet rs = pstmt.executeQuery();

			// count(*) yields one row, so the zero return only covers an empty result set.
			if (!rs.next())
				return 0;

			return rs.getInt(1);
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}
	
	protected static int getAddonCount(Connection conn, int typeCode) throws DAOException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("select count(*) from " + TABLE_NAME
					+ " where addon_type=?");
			pstmt.setInt(1, typeCode);
			
			ResultSet rs = pstmt.executeQuery();

			if (!rs.next()) {
				return 0;
			}
			else {
				return rs.getInt(1);
			}
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	protected static void insertAddon(Connection conn, AddonVO addonVo)
			throws DAOException {
		PreparedStatement pstmt = null;
		try {
			// Both timestamps come from the database's current_timestamp, so any creation or
			// modification time held in the VO is not written.
			pstmt = conn.prepareStatement("insert into " + TABLE_NAME
					+ " (addon_id, addon_name, addon_desc, marketplace_addon, addon_data,"
					+ "addon_version, enabled, created_by, created_on, modified_by, modified_on, addon_uuid, addon_author_acct_id, addon_type) "
					+ "values(?,?,?,?,?,?,?,?,current_timestamp,?,current_timestamp,?,?,?)");

			int counter = 0;
			// The id is drawn from a sequence named after the table and copied into the VO only
			// after executeUpdate succeeds, so a failed insert leaves the VO's id unchanged.
			int addonId = RDBMSDataSource.getNextIntForSequence(TABLE_NAME); 
			pstmt.setInt(++counter, addonId);
			// The name must not be null, because it is trimmed before it is bound.
			pstmt.setString(++counter, addonVo.getName().trim());
			pstmt.setString(++counter, addonVo.getDescription());
			pstmt.setString(++counter, RDBMSUtilities.getBooleanAsString(addonVo.isMarketplace()));
			pstmt.setBytes(++counter, addonVo.getAddonData());
			pstmt.setString(++counter, addonVo.getVersion());
			pstmt.setString(++counter, RDBMSUtilities.getBooleanAsString(addonVo.isEnabled()));

			pstmt.setString(++counter, addonVo.getCreatedBy());
			pstmt.setString(++counter, addonVo.getModifiedBy());
			pstmt.setString(++counter, addonVo.getAddonUUID());
			pstmt.setString(++counter, addonVo.getAuthorId());
			pstmt.setInt(++counter, addonVo.getAddonTypeCode());
			pstmt.executeUpdate();

			addonVo.setId(addonId);
		} catch (SQLException sqle) {
			// Integrity violations, as classified by RDBMSDataSource, are rethrown as
			// DataIntegrityException, so callers can tell them apart from other SQL failures.
			if (RDBMSDataSource.isDataIntegrityException(sqle))
				throw new DataIntegrityException(sqle.getMessage(), sqle);

			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	protected static void updateAddon(Connection conn, AddonVO addon)
			throws DAOException {
		PreparedStatement pstmt = null;
		try {
			// Only name, description, data, version and modifier change; the enabled and
			// marketplace flags, the UUID, the author and the type keep their stored values. An id
			// with no row changes nothing and raises no error.
			pstmt = conn.prepareStatement("update "
					+ TABLE_NAME
					+ " set addon_name=?, addon_desc=?, addon_data=?, addon_version=?, modified_by=?, modified_on=current_timestamp"
					+ " where addon_id=?");
			int counter = 0;
			pstmt.setString(++counter, addon.getName().trim());
			pstmt.setString(++counter, addon.getDescription());
			pstmt.setBytes(++counter, addon.getAddonData());
			pstmt.setString(++counter, addon.getVersion());

			pstmt.setString(++counter, addon.getModifiedBy());
			pstmt.setInt(++counter, addon.getId());

			pstmt.executeUpdate();
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	protected static AddonVO getDetails(Connection conn, int addonId)
			throws DAOException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("select " + SELECT_COLUMNS
					+ " from " + TABLE_NAME + " where addon_id=?");

			pstmt.setInt(1, addonId);

			ResultSet rs = pstmt.executeQuery();
			// A missing id raises NoDataFoundException instead of returning null.
			if (!rs.next())
				throw new NoDataFoundException("Addon not found");

			return resultSetToVO(rs);
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	protected static AddonVO getDetails(Connection conn, String addonName)
			throws DAOException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("select " + SELECT_COLUMNS
					+ " from " + TABLE_NAME + " where " + AddonDAO.COLUMN_NAME_LC + "=?");

			// The argument is lower-cased to match the lower(addon_name) expression; if several
			// rows match, only the first one returned is used.
			pstmt.setString(1,addonName.toLowerCase()); 

			ResultSet rs = pstmt.executeQuery();
			if (!rs.next())
				throw new NoDataFoundException("Addon not found");

			return resultSetToVO(rs);
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Reuses one statement for each add-on and adds up the rows affected, so ids with no row add
	 * zero. If one update fails part way through, the earlier ones stay applied unless the
	 * caller's transaction rolls them back.
	 */
	protected static int setStatus(Connection conn, List<AddonVO> addons)
			throws DAOException {

		PreparedStatement pstmt = null;
		try {
			pstmt = conn
					.prepareStatement("update "
							+ TABLE_NAME
							+ " set enabled=?, modified_by=?, modified_on=current_timestamp where addon_id = ?");

			int count = 0;
			for (Iterator<AddonVO> it = addons.iterator(); it.hasNext();) {
				AddonVO addon = it.next();

				int counter = 0;
				pstmt.setString(++counter, RDBMSUtilities
						.getBooleanAsString(addon.isEnabled()));

				pstmt.setString(++counter, addon.getModifiedBy());
				pstmt.setInt(++counter, addon.getId());
				count += pstmt.executeUpdate();
			}

			return count;
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Works like setStatus: one statement per id, with the deleted row counts summed into the
	 * result.
	 */
	protected static int delete(Connection conn, List<AddonVO> addons)
			throws DAOException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("delete from " + TABLE_NAME
					+ " where addon_id=?");

			int count = 0;
			for (Iterator<AddonVO> it = addons.iterator(); it.hasNext();) {
				AddonVO addon = it.next();

				pstmt.setInt(1, addon.getId());
				count += pstmt.executeUpdate();
			}

			return count;
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Accepts lower(addon_name) or any name in SELECT_COLUMNS, ignoring case and surrounding
	 * spaces, and returns the canonical spelling; for example, " Addon_Version " returns
	 * addon_version. A null or unknown name throws IllegalArgumentException.
	 */
	private static String getSortColumn(String column) {
		if (column != null) {
			String requested = column.trim();
			if (requested.equalsIgnoreCase(AddonDAO.COLUMN_NAME_LC)) {
				return AddonDAO.COLUMN_NAME_LC;
			}
			for (String name : SELECT_COLUMNS.split(",")) {
				if (name.trim().equalsIgnoreCase(requested)) {
					return name.trim();
				}
			}
		}
		throw new IllegalArgumentException("Invalid sort column: " + column);
	}

	/**
	 * Reads columns 1 to 14 in SELECT_COLUMNS order. Any failure, runtime errors included, is
	 * wrapped in DAOException.
	 */
	private static AddonVO resultSetToVO(ResultSet rs)
			throws DAOException {
		AddonVO vo = new AddonVO();

		int column = 0;
		try {
			vo.setId(rs.getInt(++column));
			vo.setName(rs.getString(++column));
			vo.setDescription(rs.getString(++column));
			vo.setMarketplace(RDBMSUtilities.getStringAsBoolean(rs
					.getString(++column)));
			vo.setAddonData(rs.getBytes(++column));
			vo.setVersion(rs.getString(++column));
			vo.setEnabled(RDBMSUtilities
					.getStringAsBoolean(rs.getString(++column)));
			vo.setCreatedBy(rs.getString(++column));
			vo.setCreatedOn(rs.getTimestamp(++column));
			vo.setModifiedBy(rs.getString(++column));
			vo.setModifiedOn(rs.getTimestamp(++column));
			vo.setAddonUUID(rs.getString(++column));
			vo.setAuthorId(rs.getString(++column));
			vo.setAddonTypeCode(rs.getInt(++column));
			
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		}

		return vo;
	}

	/**
	 * A missing UUID raises NoDataFoundException; if several rows match, only the first one
	 * returned is used.
	 */
	protected static AddonVO getAddonByUUID(Connection conn, String addonUUID)
			throws DAOException {
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("select " + SELECT_COLUMNS
					+ " from " + TABLE_NAME + " where addon_uuid=?");
			pstmt.setString(1, addonUUID);

			ResultSet rs = pstmt.executeQuery();
			if (!rs.next()) {
				throw new NoDataFoundException("Addon not found");
			}
			else {
				return resultSetToVO(rs);
			}
		} catch (SQLException sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}
	
	/**
	 * Returns only marketplace add-ons of the given type, with no ORDER BY clause, and an empty
	 * list when none match.
	 */
	protected static List<AddonVO> getMarketplaceAddonsByType(Connection conn, int typeCode)throws DAOException{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			List<AddonVO> addonVos = new ArrayList<AddonVO>();
			String sql = "select " + SELECT_COLUMNS
					+ " From " + TABLE_NAME + " where addon_type=? and marketplace_addon='1'";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, typeCode);
			
			rs = pstmt.executeQuery();
			while(rs.next()){
				addonVos.add(resultSetToVO(rs));
			}

			return addonVos;
		}catch(SQLException sqle){
			throw new DAOException(sqle.getMessage(),sqle);
		} finally {
			RDBMSDataSource.closeStatement(pstmt);
		}
	}

}
