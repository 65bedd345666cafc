/*
 * Static JDBC helpers that insert, read, rename and delete rows of dpa_gadget by gadget id, using
 * a Connection the caller supplies. Each method prepares one statement, binds its parameters in
 * column order with a running index, and closes the statement in finally. The connection is never
 * closed or committed here, so transaction boundaries belong to the caller. Failures come back
 * wrapped in DAOException. Rows read back are mapped onto GadgetVO by loadGadgetFields.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * Gadget persistence helper.
 *
 */
public class GadgetDAOImpl {

	private static final String GADGET_TABLE = "dpa_gadget";
	private static final String GADGET_TABLE_FIELDS = "gadget_id, gadget_name, gadget_type, created_by, created_on, modified_by, modified_on";

	/**
	 * The placeholders follow GADGET_TABLE_FIELDS order, and the database lowercases both user
	 * columns, so "Admin" is stored as "admin".
	 */
	private static final String INSERT_SQL = "insert into " + GADGET_TABLE + "(" + GADGET_TABLE_FIELDS + ") values(?, ?, ?, lower(?), ?, lower(?), ?)";
	private static final String DELETE_SQL = "delete from " + GADGET_TABLE + " where gadget_id=?";
	private static final String GET_SQL = "select " + GADGET_TABLE_FIELDS + " from " + GADGET_TABLE + " where gadget_id=?";
	/**
	 * Only the name and modifier change; modified_on comes from the database clock, so a
	 * modifiedOn value set on the VO is ignored here, and the type and creation columns are never
	 * touched.
	 */
	private static final String UPDATE_SQL = "update " + GADGET_TABLE + " set gadget_name=?, modified_by=lower(?), modified_on=current_timestamp" + " where gadget_id=?";

    protected static void insertGadget(final Connection lCon, final GadgetVO vo) throws DAOException {
		PreparedStatement ps = null;

		try {
			// The new id comes from a sequence keyed by the table name and is written into the VO
			// before the insert runs, so the caller can read it afterwards; the VO already holds
			// the id even when the insert then fails.
			vo.setGadgetId(RDBMSDataSource.getNextIntForSequence(GADGET_TABLE));

			ps = lCon.prepareStatement(INSERT_SQL);
			int i = 0;
			ps.setInt(++i, vo.getGadgetId());
			ps.setString(++i, vo.getName());
			ps.setString(++i, vo.getType().getCode());
			ps.setString(++i, vo.getCreatedBy());
			ps.setTimestamp(++i, vo.getCreatedOn());
			ps.setString(++i, vo.getModifiedBy());
			ps.setTimestamp(++i, vo.getModifiedOn());
			ps.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

    protected static void deleteGadget(final Connection lCon, final int gadgetId)
			throws DAOException {
		PreparedStatement ps = null;

		try {
			ps = lCon.prepareStatement(DELETE_SQL);
			ps.setInt(1, gadgetId);
			ps.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

    protected static GadgetVO getGadget(final Connection lCon, final int gadgetId)
			throws DAOException {
		PreparedStatement ps = null;
		
		try {
			ps = lCon.prepareStatement(GET_SQL);
			int i = 0;
			ps.setInt(++i, gadgetId);
			ResultSet rs = ps.executeQuery();
			// Only the first matching row is used; when no row has the id, NoDataFoundException is
			// thrown instead of returning null.
			if (rs.next())
				return loadGadgetFields(rs, new GadgetVO());
			else
				throw new NoDataFoundException();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

    protected static void updateGadget(final Connection lCon, final GadgetVO vo)
			throws DAOException {
		PreparedStatement ps = null;

		try {
			ps = lCon.prepareStatement(UPDATE_SQL);
			int i = 0;
			ps.setString(++i, vo.getName());
			ps.setString(++i, vo.getModifiedBy());
			ps.setInt(++i, vo.getGadgetId());
			ps.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Columns are read by position in GADGET_TABLE_FIELDS order, so changing that constant means
	 * changing these reads to match.
	 */
	private static GadgetVO loadGadgetFields(final ResultSet rs,
			final GadgetVO vo) throws SQLException {
		int i = 0;
		vo.setGadgetId(rs.getInt(++i));
		vo.setName(rs.getString(++i));
		vo.setType(GadgetType.parse(rs.getString(++i)));
		vo.setCreatedBy(rs.getString(++i));
		vo.setCreatedOn(rs.getTimestamp(++i));
		vo.setModifiedBy(rs.getString(++i));
		vo.setModifiedOn(rs.getTimestamp(++i));
		return vo;
	}
}
