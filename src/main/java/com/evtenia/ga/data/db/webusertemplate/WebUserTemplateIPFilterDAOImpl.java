package com.evtenia.ga.data.db.webusertemplate;

import com.evtenia.commons.CustomString;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the IP filter entry strings stored for a template.
 */
public class WebUserTemplateIPFilterDAOImpl {

	/**
	 * Returns a list of all IP Filter Entries for this Web User Template
	 */
	protected static List<CustomString> getIpFilterEntries(Connection c, int templateId) throws DAOException {

		PreparedStatement pStat = null;

		try {
			// No ORDER BY is given, so entries come back in whatever order the database returns
			// them.
			pStat = c.prepareStatement("select entry_def from dpa_web_user_template_ip_fltr where template_id=?");

			pStat.setInt(1, templateId);

			ResultSet rs = pStat.executeQuery();
			// Each entry_def is wrapped in a CustomString; a template with no entries gives an
			// empty list.
			List<CustomString> list = new ArrayList<CustomString>();

			while (rs.next()) {
				CustomString entry = new CustomString();
				entry.setValue(rs.getString(1));
				list.add(entry);
			}

			// return the list of assigned IP Filter Entries
			return (list);

		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {

			// close database objects
			RDBMSDataSource.closeStatement(pStat);
		}

	}

	
}
