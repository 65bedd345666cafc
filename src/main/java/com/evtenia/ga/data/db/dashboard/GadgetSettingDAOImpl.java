/*
 * Static JDBC helpers for the dpa_gadget_setting table, which holds a gadget's settings as name
 * and value rows. getSettings gathers every row for a gadget id into a name-to-value map, which
 * has the same shape that GadgetSettingsVO subclasses load and produce. insertSetting and
 * updateSetting each write one setting, and deleteSettings removes them all. Each method uses a
 * caller-supplied Connection and closes only its own statement in finally. Errors are wrapped in
 * DAOException.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Settings for a particular gadget.
 * 
 */
public class GadgetSettingDAOImpl {

    private static final String GADGET_SETTING_TABLE = "dpa_gadget_setting";
    private static final String GADGET_SETTING_TABLE_FIELDS = "gadget_id, gadget_type, setting_name, setting_value";

    private static final String INSERT_SQL = "insert into " + GADGET_SETTING_TABLE + "(" + GADGET_SETTING_TABLE_FIELDS
            + ") values(?, ?, ?, ?)";
    /**
     * Removes every setting row for the id, whatever its gadget_type.
     */
    private static final String DELETE_SQL = "delete from " + GADGET_SETTING_TABLE + " where gadget_id=?";
    /**
     * The lookup filters on gadget_id alone, unlike the update, which also matches type and name.
     */
    private static final String GET_SQL = "select setting_name,setting_value from " + GADGET_SETTING_TABLE + " where gadget_id=?";
    /**
     * When no row matches the id, type and name, the update changes nothing and raises no error,
     * because the affected row count is not checked, so a new setting name has to go through
     * insertSetting.
     */
    private static final String UPDATE_SQL = "update " + GADGET_SETTING_TABLE + " set setting_value=?"
            + " where gadget_id = ? and gadget_type = ? and setting_name = ?";

    protected static void insertSetting(final Connection lCon, final int gadgetId, final String gadgetType,
            final String name, final String value) throws DAOException {
        PreparedStatement ps = null;

        try {
            ps = lCon.prepareStatement(INSERT_SQL);
            int i = 0;
            ps.setInt(++i, gadgetId);
            ps.setString(++i, gadgetType);
            ps.setString(++i, name);
            ps.setString(++i, value);
            ps.executeUpdate();
        } catch (final Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    protected static void updateSetting(final Connection lCon, final int gadgetId, final String gadgetType,
            final String name, final String value) throws DAOException {
        PreparedStatement ps = null;

        try {
            ps = lCon.prepareStatement(UPDATE_SQL);
            int i = 0;
            // The value is bound first because its SET placeholder comes before the three WHERE
            // placeholders.
            ps.setString(++i, value);
            ps.setInt(++i, gadgetId);
            ps.setString(++i, gadgetType);
            ps.setString(++i, name);
            ps.executeUpdate();
        } catch (final Throwable t) {
            throw new DAOException(t);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    protected static void deleteSettings(final Connection lCon, final int gadgetId)
            throws DAOException {
        PreparedStatement ps = null;

        try {
            ps = lCon.prepareStatement(DELETE_SQL);
            ps.setInt(1, gadgetId);
            ps.executeUpdate();
        } catch (final Throwable t) {
            throw new DAOException(t.getMessage(), t);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

	protected static Map<String, String> getSettings(final Connection lCon,
			final int gadgetId) throws DAOException {
		// Two rows with the same setting_name, for example under different gadget_type values,
		// collapse into one key; the later row wins, and without ORDER BY the row order is not
		// fixed.
		final Map<String, String> rc = new HashMap<String, String>(5);
		PreparedStatement ps = null;

		try {
			ps = lCon.prepareStatement(GET_SQL);
			int i = 0;
			ps.setInt(++i, gadgetId);
			final ResultSet rs = ps.executeQuery();
			// A gadget with no settings yields an empty map rather than an exception.
			while (rs.next()) {
				int j = 0;
				final String name = rs.getString(++j);
				final String value = rs.getString(++j);
				rc.put(name, value);
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}

		return rc;
	}
}
