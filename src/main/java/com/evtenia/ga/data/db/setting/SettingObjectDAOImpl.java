/*
 * Stores and reads named byte arrays in the dpa_setting_obj table over a caller-supplied
 * Connection. Each method prepares its own statement and closes it in a finally block, and most
 * failures are rethrown as DAOException. save writes a list by trying an update for each element
 * and calling insert only when that update matched no row, so one call both replaces and adds.
 * getSettingObject reports a missing name with NoDataFoundException instead of returning an empty
 * object.
 */
package com.evtenia.ga.data.db.setting;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Table for key value (String, bytes)
 * 
 */
public class SettingObjectDAOImpl {
	/**
	 * Public so callers can refer to the table by name; it is concatenated into every SQL string
	 * here.
	 */
	public final static String TABLE = "dpa_setting_obj";
	private final static String ALL_COLUMNS = "setting_name, setting_obj";
	/**
	 * Get list of all settings.
	 * 
	 * @param connection
	 *            Connection Instance
	 * @return list with all settings.
	 * @throws DAOException
	 *             Exception during the process.
	 */
	protected static List<SettingObjectVO> getSettingObjects(Connection connection, String filter) throws DAOException {
		// Created before the try so it can be returned after the finally block has closed the
		// statement.
		List<SettingObjectVO> settings = new ArrayList<SettingObjectVO>(30);
		PreparedStatement ps = null;
		try {
			String sql = "select " + ALL_COLUMNS + " from " + TABLE; 
			if(filter != null) {
				// Plain LIKE on the stored name, with no lower() wrapping, so case sensitivity
				// depends on the database; a null filter returns every row.
				sql += " where setting_name like ?";
			}
			ps = connection.prepareStatement(sql);
			if(filter != null) {
				ps.setString(1, filter);
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				SettingObjectVO o = new SettingObjectVO();
				o.setName(rs.getString(1));
				o.setBytes(rs.getBytes(2));
				settings.add(o);
			}
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
		return settings;
	}

	/**
	 * Get the setting for specific name.
	 * 
	 * @param connection
	 *            Connection Instance
	 * @return Setting object.
	 * @throws DAOException
	 *             Exception during the process.
	 */
	protected static SettingObjectVO getSettingObject(Connection connection, String name) throws DAOException {
		SettingObjectVO vo = new SettingObjectVO();
		PreparedStatement ps = null;
		try {
			// Exact match on setting_name; at most the first matching row is read.
			String sql = "select " + ALL_COLUMNS + " from "	+ TABLE + " where setting_name = ?";
			ps = connection.prepareStatement(sql);
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				vo.setName(rs.getString(1));
				vo.setBytes(rs.getBytes(2));
			}else{
				throw new NoDataFoundException("Setting not found for setting name: " + name);
			}
		} catch (NoDataFoundException e) {
			throw e;
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
		return vo;
	}

	/**
	 * Save the list of settings.
	 * 
	 * @param connection
	 *            Connection Instance.
	 * @param settingList
	 *            List of SettingObjectVO instances.
	 * @throws DAOException
	 *             Exception during process.
	 */
	protected static void save(Connection connection, List<SettingObjectVO> settingList) throws DAOException {
		PreparedStatement ps = null;
		try {
			// Prepared once and reused for every element, with parameters reset on each pass; an
			// empty list issues no statement.
			ps = connection.prepareStatement("update " + TABLE + " set setting_obj=? where setting_name=?");
			for (SettingObjectVO setting : settingList) {
				ps.setBytes(1, setting.getBytes());
				ps.setString(2, setting.getName());				
				// Zero rows updated means the name is not stored yet, so the element is inserted
				// through a separate statement.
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
	
	protected static int delete(Connection connection, String filter) throws DAOException {
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement("delete from " + TABLE + " where setting_name like ?");
			ps.setString(1, filter);				
			// Returns the number of deleted rows, zero when nothing matches the pattern.
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Called only from save, after the update for this name matched no row.
	 */
	private static void insert(Connection connection, SettingObjectVO setting) throws DAOException {
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement("insert into " + TABLE + "(setting_name, setting_obj) values(?, ?)");
			ps.setString(1, setting.getName());
			ps.setBytes(2, setting.getBytes());				
			ps.executeUpdate();
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
}
