/*
 * Persists agent registration rules in one table, and every read maps rows through
 * resultSetToAgentRegRuleVO. The registration code goes through getEmptyStringAsSpace before it is
 * written and in getRule lookups, and through getSpaceAsEmptyString when it is read back, so
 * stored values and lookups use the same form. deleteRules removes every row with no filter, and
 * insertRule adds one row on the caller's connection.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AgentRegistrationDAOImpl {
	private static final String AGENT_REG_RULE_TABLE = "dpa_agent_reg_rule";
	private static final String SELECT_COLUMNS = "rule_id, reg_code, template_id, require_approval, name_pattern, notify_managers";

	protected static List<AgentRegRuleVO> getRules(Connection connection) throws DAOException {
		PreparedStatement pStatement = null;

		try {
			// There is no ORDER BY, so rules come back in whatever order the database returns
			// them; callers can sort them with the VO's compareTo.
			String sql = "select " + SELECT_COLUMNS + " from " + AGENT_REG_RULE_TABLE;

			pStatement = connection.prepareStatement(sql);
			ResultSet rSet = pStatement.executeQuery();
			List<AgentRegRuleVO> rules = new ArrayList<AgentRegRuleVO>();

			while(rSet.next()) {
				rules.add(resultSetToAgentRegRuleVO(rSet));
			}

			return rules;
		}
		catch(SQLException exc) {
			throw new DAOException(exc.getMessage(), exc);
		}
		finally {
			RDBMSDataSource.closeStatement(pStatement);
		}
	}

	protected static AgentRegRuleVO getRule(Connection connection, String registrationCode) throws DAOException {
		AgentRegRuleVO rule = null;
		PreparedStatement pStatement = null;

		try {
			String sql = "select " + SELECT_COLUMNS + " from " + AGENT_REG_RULE_TABLE + " where reg_code=?";

			pStatement = connection.prepareStatement(sql);
			// insertRule trims the code before storing it, while this lookup does not trim.
			pStatement.setString(1, RDBMSUtilities.getEmptyStringAsSpace(registrationCode));

			ResultSet rSet = pStatement.executeQuery();

			if (rSet.next()) {
				rule = resultSetToAgentRegRuleVO(rSet);
			}
			else {
				// Only SQLException is caught in this method, so this exception reaches the caller
				// unchanged.
				throw new NoDataFoundException("No Registration Rule Found");
			}
		}
		catch(SQLException exc) {
			throw new DAOException(exc.getMessage(), exc);
		}
		finally {
			RDBMSDataSource.closeStatement(pStatement);
		}

		return rule;
	}

	protected static void deleteRules(Connection connection) throws DAOException {
		PreparedStatement pStatement = null;

		try {
			String sql = "delete from " + AGENT_REG_RULE_TABLE;

			pStatement = connection.prepareStatement(sql);
			pStatement.executeUpdate();
		}
		catch(SQLException exc) {
			throw new DAOException(exc.getMessage(), exc);
		}
		finally {
			RDBMSDataSource.closeStatement(pStatement);
		}
	}

	protected static void insertRule(Connection connection, AgentRegRuleVO rule) throws DAOException {
		PreparedStatement pstmt = null;

		try {
			// There is no column list, so the six values bind by the table's own column order:
			// rule id, code, template, approval, pattern, notify.
			String sql =  "insert into " + AGENT_REG_RULE_TABLE + " values(?, ?, ?, ?, ?, ?)";

			pstmt = connection.prepareStatement(sql);

			int index = 0;

			pstmt.setInt(++index, rule.getRuleId());
			// The registration code must not be null, because trim is called on it directly.
			pstmt.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(rule.getRegistrationCode().trim()));
			pstmt.setInt(++index, rule.getAgentTemplateId());
			pstmt.setString(++index, RDBMSUtilities.getBooleanAsString(rule.isRequireApproval()));
			pstmt.setString(++index, rule.getNamePattern());
			pstmt.setString(++index, RDBMSUtilities.getBooleanAsString(rule.isNotifyManagers()));

			pstmt.executeUpdate();
		}
		catch(SQLException e)
		{
		    // Errors that RDBMSDataSource classifies as integrity violations become
		    // DataIntegrityException, so callers can tell them apart; all other errors become
		    // DAOException.
		    if (RDBMSDataSource.isDataIntegrityException(e)) {
		        throw new DataIntegrityException(e);
		    }
		    else {
	            throw new DAOException(e.getMessage(), e);
		    }
		}
		finally {
		    RDBMSDataSource.closeStatement(pstmt);
		}
	}

	/**
	 * Reads by position, so the column order in SELECT_COLUMNS must match the order of these
	 * setters.
	 */
	private static AgentRegRuleVO resultSetToAgentRegRuleVO(ResultSet rs) throws SQLException {
		AgentRegRuleVO rule = new AgentRegRuleVO();
		int index = 0;

		rule.setRuleId(rs.getInt(++index));
		rule.setRegistrationCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index)));
		rule.setAgentTemplateId(rs.getInt(++index));
		rule.setRequireApproval(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));
		rule.setNamePattern(rs.getString(++index));
		rule.setNotifyManagers(RDBMSUtilities.getStringAsBoolean(rs.getString(++index)));

		return rule;
	}
}
