package com.evtenia.ga.data.db.setting;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Table for key value (String, bytes)
 * 
 */
public class SettingObjectDAO {
	/**
	 * Get list of all settings.
	 * 
	 * @param connection
	 *            Connection Instance
	 * @return list with all settings.
	 * @throws DAOException
	 *             Exception during the process.
	 */
	public static List<SettingObjectVO> getSettingObjects(Connection connection, String filter) throws DAOException{
		// A null filter returns every row; otherwise it is a case-sensitive SQL like pattern.
		return SettingObjectDAOImpl.getSettingObjects(connection, filter);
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
	public static SettingObjectVO getSettingObject(Connection connection, String name) throws DAOException{
		// Throws NoDataFoundException when no row has this exact name.
		return SettingObjectDAOImpl.getSettingObject(connection, name);
	}

	/**
	 * Save the list of settings.
	 * 
	 * @param connection
	 *            Connection Instance.
	 * @param voList
	 *            List of SettingObjectVO instances.
	 * @throws DAOException
	 *             Exception during process.
	 */
	public static void save(Connection connection, List<SettingObjectVO> voList) throws DAOException{
		// Each entry is updated, or inserted when no row with that name exists.
		SettingObjectDAOImpl.save(connection, voList);
	}

	/**
	 * Save a single setting.
	 * 
	 * @param connection
	 *            Connection Instance.
	 * @param vo
	 *            Instance of SettingObjectVO.
	 * @throws DAOException
	 *             Exception during process.
	 */
	public static void save(Connection connection, SettingObjectVO vo) throws DAOException{
		// Wraps the single value so the same upsert path is used.
		List<SettingObjectVO> voList = new ArrayList<SettingObjectVO>(1);
		voList.add(vo);
		SettingObjectDAOImpl.save(connection, voList);
	}

	/**
	 * Delete objects filter by name.
	 * 
	 * @param connection
	 *            Connection Instance
	 * @return Number of deleted objects.
	 * @throws DAOException
	 *             Exception during the process.
	 */
	public static int delete(Connection connection, String filter) throws DAOException{
		// The filter is a like pattern, so "%" removes every row.
		return SettingObjectDAOImpl.delete(connection, filter);
	}
}
