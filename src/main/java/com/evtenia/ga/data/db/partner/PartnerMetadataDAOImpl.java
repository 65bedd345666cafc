/*
 * Reads and writes rows of dpa_partner_metadata, each identified by partner id and key prefix and
 * holding one metadata text. The text is stored as UTF-8 bytes and decoded with the same charset
 * when read. On the way in, the prefix passes through RDBMSUtilities.getEmptyStringAsSpace, and on
 * the way out through getSpaceAsEmptyString, so lookups must convert their prefix the same way.
 * Every SQL or encoding failure is rethrown as DAOException.
 */
package com.evtenia.ga.data.db.partner;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PartnerMetadataDAOImpl {

	private static final String TABLE_NAME = "dpa_partner_metadata";

	/**
	 * The order here is the order resultSetToVo reads by position.
	 */
	private static final String ALL_COLUMNS = "partner_id, key_prefix, meta_data";

	protected static void insert(Connection connection, PartnerMetadataVO vo) throws DAOException {
		String sql = "insert into " + TABLE_NAME + " (" + ALL_COLUMNS + ") values " + "(" + "?,?,?" + ")";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			int colNo = 0;
			ps.setInt(++colNo, vo.getPartnerId());
			ps.setString(++colNo, RDBMSUtilities.getEmptyStringAsSpace(vo.getKeyPrefix()));
			// Every Java platform must support UTF-8, so the UnsupportedEncodingException branch
			// is only there to satisfy the checked exception.
			ps.setBytes(++colNo, vo.getMetadataDef().getBytes("UTF-8"));
			ps.executeUpdate();
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		} catch (UnsupportedEncodingException ue) {
			throw new DAOException(ue.getMessage(), ue);
		}
	}

	protected static void update(Connection connection, PartnerMetadataVO vo) throws DAOException {
		// Only meta_data changes; when no row has this partner id and prefix, zero rows are
		// updated and no error is raised or row inserted.
		String sql = "update " + TABLE_NAME + " set " + "meta_data=? " + "where partner_id=? and key_prefix=?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			int colNo = 0;
			ps.setBytes(++colNo, vo.getMetadataDef().getBytes("UTF-8"));
			ps.setInt(++colNo, vo.getPartnerId());
			ps.setString(++colNo, RDBMSUtilities.getEmptyStringAsSpace(vo.getKeyPrefix()));
			ps.executeUpdate();
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		} catch (UnsupportedEncodingException ue) {
			throw new DAOException(ue.getMessage(), ue);
		}
	}

	protected static List<PartnerMetadataVO> getMetadata(Connection connection, int partnerId) throws DAOException {
		String sql = "select " + ALL_COLUMNS + " from " + TABLE_NAME + " ";
		sql += " where partner_id=? ";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setInt(1, partnerId);
			ResultSet rs = ps.executeQuery();
			List<PartnerMetadataVO> list = new ArrayList<>();
			// A partner with no metadata gives an empty list.
			while (rs.next()) {
				list.add(PartnerMetadataDAOImpl.resultSetToVo(rs));
			}
			return list;
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		} catch (UnsupportedEncodingException ue) {
			throw new DAOException(ue.getMessage(), ue);
		}
	}

	protected static PartnerMetadataVO getMetadataByPrefix(Connection connection, int partnerId, String prefix) throws DAOException {
		String sql = "select " + ALL_COLUMNS + " from " + TABLE_NAME + " ";
		sql += " where partner_id=? and key_prefix=?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setInt(1, partnerId);
			// The prefix is converted the same way as on insert and update, so the where clause
			// matches the stored value.
			ps.setString(2, RDBMSUtilities.getEmptyStringAsSpace(prefix));
			ResultSet rs = ps.executeQuery();
			// Only the first matching row is returned; a missing row raises NoDataFoundException.
			if (!rs.next()) {
				throw new NoDataFoundException("No Record(s) Found");
			}
			return PartnerMetadataDAOImpl.resultSetToVo(rs);
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		} catch (UnsupportedEncodingException ue) {
			throw new DAOException(ue.getMessage(), ue);
		}
	}

	protected static List<PartnerMetadataVO> getAllMetadata(Connection connection) throws DAOException {
		// No where clause, so rows of every partner are returned together.
		String sql = "select " + ALL_COLUMNS + " from " + TABLE_NAME;
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();
			List<PartnerMetadataVO> list = new ArrayList<>();
			while (rs.next()) {
				list.add(PartnerMetadataDAOImpl.resultSetToVo(rs));
			}
			return list;
		} catch (SQLException se) {
			throw new DAOException(se.getMessage(), se);
		} catch (UnsupportedEncodingException ue) {
			throw new DAOException(ue.getMessage(), ue);
		}
	}

	private static PartnerMetadataVO resultSetToVo(ResultSet rs) throws SQLException, UnsupportedEncodingException {
		PartnerMetadataVO vo = new PartnerMetadataVO();
		int index = 0;
		vo.setPartnerId(rs.getInt(++index));
		vo.setKeyPrefix(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index)));
		// Decoded with the same charset used by insert and update, so the text read back matches
		// the text written.
		vo.setMetadataDef(new String(rs.getBytes(++index), "UTF-8"));
		return vo;
	}
}
