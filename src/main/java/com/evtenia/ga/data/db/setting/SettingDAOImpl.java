package com.evtenia.ga.data.db.setting;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Table for key value (String, String)
 * 
 */
public class SettingDAOImpl {
	/**
	 * Get list of all settings.
	 * 
	 * @param connection
	 *            Connection Instance
	 * @return list with all settings.
	 * @throws DAOException
	 *             Exception during the process.
	 */
	protected static List<SettingVO> getSettings(Connection connection, String filter) throws DAOException {
		PreparedStatement ps = null;
		try {
			String sql = "select setting_name, setting_value from dpa_setting";
			if(filter != null) {
				// The filter is a SQL like pattern and both sides are lowered, so "SAAS.%" and
				// "saas.%" match the same rows. A null filter returns every row.
				sql += " where lower(setting_name) like lower(?)";
			}
			ps = connection.prepareStatement(sql);
			if(filter != null) {
				ps.setString(1, filter);
			}
			ResultSet rs = ps.executeQuery();
			List<SettingVO> settings = new ArrayList<SettingVO>(30);
			while (rs.next()) {
				SettingVO o = new SettingVO();
				o.setName(rs.getString(1));
				// Stored values use a single space for empty text; this turns it back into an
				// empty string for callers.
				o.setValue(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(2)));
				settings.add(o);
			}
			return settings;
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Get the setting for specific name.
	 * 
	 * @param connection
	 *            Connection Instance
	 * @param name
	 *            Setting name.
	 * @return Setting value.
	 * @throws DAOException
	 *             Exception during the process.
	 */
	protected static String getSetting(Connection connection, String name) throws DAOException {
		PreparedStatement ps = null;
		try {
			// Case-insensitive match; if more than one row matches, only the first row returned is
			// used.
			ps = connection.prepareStatement("select setting_name, setting_value from dpa_setting where lower(setting_name) = lower(?)");
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				// A missing setting returns an empty string, not null, so callers cannot tell it
				// apart from an empty value.
				return "";
			} else {
				return RDBMSUtilities.getSpaceAsEmptyString(rs.getString(2));
			}
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Update the list of settings.
	 * 
	 * @param connection
	 *            Connection Instance.
	 * @param settingList
	 *            List of Settings Instances.
	 * @throws DAOException
	 *             Exception during process.
	 */
	protected static void update(Connection connection, List<SettingVO> settingList) throws DAOException {
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement("update dpa_setting set setting_value=? where setting_name=?");
			for (SettingVO setting : settingList) {
				// Empty values are written as a space, the inverse of the read conversion in
				// getSettings.
				ps.setString(1, RDBMSUtilities.getEmptyStringAsSpace(setting.getValue()));
				ps.setString(2, setting.getName());				
				// Update-then-insert upsert: a name with no row gets inserted. Unlike the reads,
				// this match is case-sensitive.
				if(ps.executeUpdate() < 1) {
					insert(connection, setting);
				}
			}
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	private static void insert(Connection connection, SettingVO setting) throws DAOException {
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement("insert into dpa_setting(setting_name, setting_value) values(?, ?)");
			ps.setString(1, setting.getName());
			ps.setString(2, RDBMSUtilities.getEmptyStringAsSpace(setting.getValue()));				
			ps.executeUpdate();
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Delete settings by name.
	 * 
	 * @param connection
	 *            Connection Instance.
	 * @param name
	 *            Setting name, or a pattern when like is true.
	 * @param like
	 *            Whether the name is matched with "like".
	 * @throws DAOException
	 *             Exception during process.
	 */
	protected static void delete(Connection connection, String name, boolean like) throws DAOException {
		PreparedStatement ps = null;
		try {
			// Unlike the reads, this match is case-sensitive. With like set, name is a SQL
			// pattern, so "saas.%" removes every matching row.
			String sql = "delete from dpa_setting where setting_name ";
			if(like){
				sql += "like ?";
			}else{
				sql += "=?";
			}
			ps = connection.prepareStatement(sql);
			ps.setString(1, name);
			ps.executeUpdate();
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
}
