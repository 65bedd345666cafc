/*
 * Reads and writes name/value rows of the dpa_setting table over JDBC. Each public call takes its
 * own connection from RDBMSDataSource and releases it in a finally block, and any failure is
 * rethrown as a DAOException. getSettings returns all rows or only those whose names match a LIKE
 * pattern, and the map variants turn that list into a map through SettingsAPI. update works as an
 * upsert: it tries an UPDATE for each item and calls insert when no row matched. Values pass
 * through getEmptyStringAsSpace on write and getSpaceAsEmptyString on read.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.ga.core.settings.SettingsAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * SettingDAOImpl is an implementation of SettingDAO interface using JDBC.
 * 
 * <p />
 *
 * @see SettingDAO
 *
 */
@Deprecated
public class SettingDAOImpl implements SettingDAO {

    /**
     * Starts null and is assigned only inside getInstance, so the object is created on the first
     * call.
     */
    private static SettingDAOImpl instance = null;

    /**
     *
     * Without allowing someone from creating instance of this class outside of
     * this class, we mark the constructor as private.
     *
     */
    private SettingDAOImpl() {
    }

    /**
     *
     * Returns an instance of class using singleton design pattern.
     *
     * @return SettingDAO
     *
     */
    public static synchronized SettingDAO getInstance() {

        // getInstance is synchronized, so the check and the assignment run under the class lock,
        // and every caller after the first gets the same object.
        if (instance == null) {
            synchronized (SettingDAOImpl.class) {
                if (instance == null) {
                    instance = new SettingDAOImpl();
                }
            }
        }
        return instance;
    }

    /**
     *
     * @see SettingDAO#getSettings()
     *
     */
    @Override
    public List<SettingVO> getSettings() throws DAOException {
        // A null pattern adds no where clause, so every row of dpa_setting is returned.
        return (getSettings(null));
    }

    /**
     *
     * @see SettingDAO#getSettings(String)
     *
     */
    @Override
    public List<SettingVO> getSettings(String settingNamePattern)
            throws DAOException {

        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = RDBMSDataSource.getConnection();

            String query = "select setting_name, setting_value from dpa_setting";
            // The pattern is a SQL LIKE pattern, so "mail.%" matches every name starting with
            // "mail.". The same null test is repeated when binding, which keeps the placeholder
            // count in step with the query text.
            if (settingNamePattern != null)
                query += " where setting_name like ?";

            pstmt = conn.prepareStatement(query);
            if (settingNamePattern != null)
                pstmt.setString(1, settingNamePattern);
            ResultSet results = pstmt.executeQuery();

            // 30 is only an initial capacity; the list grows when more rows come back.
            List<SettingVO> list = new ArrayList<SettingVO>(30);
            SettingVO vo = null;
            while (results.next()) {
                vo = new SettingVO();
                vo.setName(results.getString(1));
                // Read-side counterpart of the getEmptyStringAsSpace conversion used in update and
                // insert.
                vo.setValue(RDBMSUtilities.getSpaceAsEmptyString(results.getString(2)));
                list.add(vo);
            }

            return (list);

        } catch (Throwable e) {
            // Catching Throwable means runtime errors are wrapped too, with the original kept as
            // the cause.
            throw (new DAOException(e.getMessage(), e));
        } finally {
            // Runs on both success and failure, so the connection and statement are released on
            // every path.
            RDBMSDataSource.close(conn, pstmt);
        }
    }

    /**
     *
     * @see SettingDAO#getSettingsAsMap()
     *
     */
    @Override
    public Map<String, String> getSettingsAsMap() throws DAOException {
        return (SettingsAPI.getSettingsAsMap(getSettings()));
    }

    /**
     * 
     * @see SettingDAO#getSettingsAsMap(String)
     * 
     */
    @Override
	public Map<String, String> getSettingsAsMap(String settingNamePattern)
			throws DAOException {
    	return (SettingsAPI.getSettingsAsMap(getSettings(settingNamePattern)));
	}

	/**
     *
     * @see SettingDAO#update(List)
     *
     */
    @Override
    public void update(List<SettingVO> list) throws DAOException {

        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = RDBMSDataSource.getConnection();
            // One statement is prepared once and reused for every item, with its parameters
            // rebound on each pass.
            pstmt = conn.prepareStatement("update dpa_setting set setting_value=? where setting_name=?");

            SettingVO vo = null;
            int result = 0;

            for (Iterator<SettingVO> i = list.iterator(); i.hasNext(); ) {
                vo = i.next();

                pstmt.setString(1, RDBMSUtilities.getEmptyStringAsSpace(vo.getValue()));
                pstmt.setString(2, vo.getName());
                // executeUpdate returns the number of rows matched. If no row has that name, the
                // result is 0 and the item is inserted instead. For example, a new name "x" gives
                // 0 and goes to insert.
                result = pstmt.executeUpdate();
                // insert takes a second connection while this one is still open. A DAOException
                // from insert is caught below and wrapped again.
                if (result < 1)
                    insert(vo);
            }
        } catch (Throwable e) {
            throw (new DAOException(e.getMessage(), e));
        } finally {
            RDBMSDataSource.close(conn, pstmt);
        }
    }

    /**
     *
     * @see SettingDAO#update(SettingVO)
     * @see #update(List)
     *
     */
    @Override
    public void update(SettingVO vo) throws DAOException {
        // Wrapping the item in a list sends it through the same update-or-insert path as the batch
        // form.
        List<SettingVO> list = new ArrayList<SettingVO>(1);
        list.add(vo);
        update(list);
    }

    /**
     *
     * Insert new setting record.
     *
     * @param	vo		Value object to insert.
     * @exception	DAOException
     *
     * @see	#update
     *
     */
    private void insert(SettingVO vo) throws DAOException {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            conn = RDBMSDataSource.getConnection();
            pstmt = conn.prepareStatement("insert into dpa_setting(setting_name, setting_value) values(?, ?)");

            pstmt.setString(1, vo.getName());
            // The value is stored with the same conversion as in update, so both paths write
            // identical forms.
            pstmt.setString(2, RDBMSUtilities.getEmptyStringAsSpace(vo.getValue()));
            pstmt.executeUpdate();
        } catch (Throwable e) {
            throw (new DAOException(e.getMessage(), e));
        } finally {
            RDBMSDataSource.close(conn, pstmt);
        }
    }
}
