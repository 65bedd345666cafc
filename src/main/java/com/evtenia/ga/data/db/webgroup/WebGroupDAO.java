/*
 * Static facade that hands each web-group query, along with the caller's open Connection, straight
 * to WebGroupDAOImpl. It can reach those protected methods only because both classes share this
 * package.
 */
package com.evtenia.ga.data.db.webgroup;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.BasicVO;

import java.sql.Connection;
import java.util.List;

public class WebGroupDAO {

	public static List<WebUserVO> getWebUsers(Connection db, String name) throws DAOException {
		return WebGroupDAOImpl.getWebUsers(db, name);
	}

	public static int getWebGroupCount(Connection db) throws DAOException {
		return WebGroupDAOImpl.getWebGroupCount(db);
	}

	public static List<BasicVO> getBasicGroups(Connection db) throws DAOException {
		return WebGroupDAOImpl.getBasicGroups(db);
	}

}
