/*
 * Public static entry points for registration rules. Each call passes the caller's connection and
 * its arguments unchanged to AgentRegistrationDAOImpl.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class AgentRegistrationDAO {
	public static List<AgentRegRuleVO> getRules(Connection connection) throws DAOException {
		return AgentRegistrationDAOImpl.getRules(connection);
	}

	/**
	 * Throws NoDataFoundException when no rule has the given code.
	 */
	public static AgentRegRuleVO getRule(Connection connection, String registrationCode) throws DAOException {
		return AgentRegistrationDAOImpl.getRule(connection, registrationCode);
	}

	public static void deleteRules(Connection connection) throws DAOException {
		AgentRegistrationDAOImpl.deleteRules(connection);
	}

	public static void insertRule(Connection connection, AgentRegRuleVO rule) throws DAOException {
		AgentRegistrationDAOImpl.insertRule(connection, rule);
	}
}
