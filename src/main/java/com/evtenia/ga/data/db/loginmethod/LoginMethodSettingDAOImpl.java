/*
 * Stores, reads, removes and length-checks the name/value settings attached to a login method in
 * dpa_login_method_setting, keyed by method_id. There is no update method, so changing a method's
 * settings means calling deleteLoginMethodSettings and then insertLoginMethodSetting. Empty values
 * are written as a space by getEmptyStringAsSpace and turned back into empty strings by
 * getSpaceAsEmptyString on read, so the two conversions must stay paired. validateSettings only
 * inspects the VO and does not touch the database.
 */
package com.evtenia.ga.data.db.loginmethod;

import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class LoginMethodSettingDAOImpl {
    /**
     * Maximum length, in characters, of a setting value; a 512-character value passes validation
     * and a 513-character value fails.
     */
    private static int SETTING_LENGTH = 512;

    /**
     * Inserts one row per setting for methodId. Values are trimmed, and an empty value is stored
     * through getEmptyStringAsSpace. A null value is stored like an empty one.
     */
    protected static void insertLoginMethodSetting(Connection conn, int methodId, List<LoginMethodSettingVO> list)
	    throws DAOException {

	PreparedStatement stmt = null;

	try {
	    stmt = conn.prepareStatement("insert into dpa_login_method_setting"
		    + "(method_id, setting_name, setting_value) "
		    + "values(?, ?, ?)");

	    for (LoginMethodSettingVO loginMethodSettingVO : list) {
		stmt.setInt(1, methodId);
		stmt.setString(2, loginMethodSettingVO.getAttributeName());

		String value = loginMethodSettingVO.getAttributeValue();
		stmt.setString(3, RDBMSUtilities
			.getEmptyStringAsSpace(value == null ? "" : value.trim()));
		// Runs one executeUpdate per setting, so an empty list inserts nothing. A failure part-way
		// through leaves the earlier rows written unless the caller's transaction rolls back.
		stmt.executeUpdate();
	    }
	} catch (SQLException ex) {
	    throw new DAOException(ex);
	} finally {
	    RDBMSDataSource.closeStatement(stmt);
	}
    }

    /**
     * Returns the settings of one method in the order the database yields them, or an empty list
     * when the method has none.
     */
    protected static List<LoginMethodSettingVO> getLoginMethodSettings(Connection conn,
	    int methodId) throws DAOException {

	PreparedStatement stmt = null;
	try {
	    stmt = conn
		    .prepareStatement("select setting_name, setting_value "
			    + "from dpa_login_method_setting where method_id=?");
	    stmt.setInt(1, methodId);
	    ResultSet rset = stmt.executeQuery();
	    List<LoginMethodSettingVO> list = new ArrayList<LoginMethodSettingVO>();
	    while (rset.next()) {
		int index = 0;
		LoginMethodSettingVO loginMethodSettingVO = new LoginMethodSettingVO();
		loginMethodSettingVO.setAttributeName(rset.getString(++index));
		// Reverses the space that insertLoginMethodSetting stores for empty values.
		loginMethodSettingVO.setAttributeValue(RDBMSUtilities
			.getSpaceAsEmptyString(rset.getString(++index)));
		list.add(loginMethodSettingVO);
	    }
	    return list;
	} catch (SQLException ex) {
	    throw new DAOException(ex);
	} finally {
	    RDBMSDataSource.closeStatement(stmt);
	}
    }

    /**
     * Removes all settings for the method; deleting zero rows is not treated as an error.
     */
    protected static void deleteLoginMethodSettings(Connection conn, int methodId)
	    throws DAOException {

	PreparedStatement stmt = null;
	try {
	    stmt = conn.prepareStatement("delete from dpa_login_method_setting where method_id=?");
	    stmt.setInt(1, methodId);
	    stmt.executeUpdate();
	} catch (SQLException ex) {
	    throw new DAOException(ex);
	} finally {
	    RDBMSDataSource.closeStatement(stmt);
	}
    }

    /**
     * Throws BasicValidationException for the first value longer than SETTING_LENGTH, with a
     * localized message naming that setting; null values pass. The length is measured on the
     * untrimmed value.
     */
    protected static void validateSettings(LoginMethodVO loginMethodVO, Locale locale) throws BasicValidationException {
	
	Iterator<LoginMethodSettingVO> itr = loginMethodVO.getLoginMethodSetting().iterator();
	LoginMethodSettingVO setting = null;
	while (itr.hasNext()) {
	    setting = itr.next();
	    if (setting.getAttributeValue() != null && setting.getAttributeValue().length() > SETTING_LENGTH) {
		String message = MessageFormat.format(getBundleString("error.setting.length", locale),
			new Object[] { setting.getAttributeName() });
		throw new BasicValidationException(message);
	    }
	}

    }
    
    /**
     * Looks up key in the LoginMethodDAO bundle for the given locale; a missing bundle or key
     * raises ResourceBundle's MissingResourceException.
     */
    private static String getBundleString(String key, Locale locale){
	    return ResourceBundle.getBundle("com.evtenia.dpa.j2ee.security.LoginMethodDAO", locale).getString(key); 
    }
}
