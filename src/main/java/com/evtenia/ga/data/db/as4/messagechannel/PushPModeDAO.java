/*
 * Static facade for push processing modes: each method forwards its arguments unchanged to the
 * same-named method of PushPModeDAOImpl and returns its result. The connection and its
 * transaction, along with any DAOException, stay with the caller.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.as4.UserMessage;

import java.sql.Connection;
import java.util.List;

import org.primefaces.model.TreeNode;

public class PushPModeDAO {

	/**
	 * Takes PrimeFaces TreeNode objects, and PushPModeDAOImpl decides how they become rows.
	 */
	public static void insertPModes(Connection con, int userId, List<TreeNode> nodeList)
			throws DAOException {
		PushPModeDAOImpl.insertPModes(con, userId, nodeList);
	}

	public static List<PushProcessingModeVO> getPushPModes(Connection con,
			int userId) throws DAOException {
		return PushPModeDAOImpl.getPushPModes(con, userId);
	}

	/**
	 * Looks up the pmode that matches a user message for the given user; the matching rule is in
	 * PushPModeDAOImpl.
	 */
	public static PushProcessingModeVO findMatch(Connection con, UserMessage message,
			int userId) throws DAOException {
		return PushPModeDAOImpl.findMatch(con, message, userId);
	}

	public static PushProcessingModeVO findByName(Connection con, String name,
			int userId) throws DAOException {
		return PushPModeDAOImpl.findByName(con, name, userId);
	}

	public static void deletePModes(Connection con, int userId)
			throws DAOException {
		PushPModeDAOImpl.deletePModes(con, userId);
	}

}
