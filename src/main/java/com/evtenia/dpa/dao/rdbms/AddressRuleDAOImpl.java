package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.AddressRuleDAO;
import com.evtenia.dpa.dao.AddressRuleVO;
import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * AddressRuleDAO on the dpa_sm_address_rule table; rule_order keeps the rules' order.
 */
public class AddressRuleDAOImpl implements AddressRuleDAO
{
	/**
	 * The instance is built on the first getInstance call, and class initialization makes that
	 * thread safe.
	 */
	private static class AddressRuleDAOImplHolder
	{
		public final static AddressRuleDAOImpl INSTANCE = new AddressRuleDAOImpl();
	}

	private AddressRuleDAOImpl()
	{
	}

	public final static AddressRuleDAOImpl getInstance()
	{
		return AddressRuleDAOImplHolder.INSTANCE;
	}

	@Override
	public List<AddressRuleVO> getAddressRules() throws DAOException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			// Rules come back in the order they were saved, since update numbers rule_order from 1
			// in list order.
			stmt = conn.prepareStatement("select rule_from_pattern, rule_to_pattern, rule_permission, sys_rule"
					+ " from dpa_sm_address_rule order by rule_order asc");
			ResultSet rs = stmt.executeQuery();
			List<AddressRuleVO> list = new ArrayList<AddressRuleVO>();
			while (rs.next())
			{
				// The index advances once per column, so the setters must stay in the select
				// list's order.
				int i = 0;
				AddressRuleVO vo = new AddressRuleVO();
				// Reverses the empty-as-space mapping update applies when writing the patterns.
				vo.setFromPattern(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				vo.setToPattern(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
				vo.setPermission(rs.getString(++i));
				vo.setSystemRule(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				list.add(vo);
			}
			return list;
		}
		catch (Throwable e)
		{
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.close(conn, stmt);
		}
	}

	@Override
	public synchronized int update(List<AddressRuleVO> rules) throws DAOException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			// The delete and the inserts share one transaction, so a failure keeps the old rules.
			conn = RDBMSDataSource.getConnection(false);
			stmt = conn.prepareStatement("delete from dpa_sm_address_rule");
			stmt.executeUpdate();
			RDBMSDataSource.closeStatement(stmt);

			// The column order here puts the to pattern before the from pattern, unlike the
			// select; the binds below follow this order.
			stmt = conn.prepareStatement("insert into dpa_sm_address_rule(rule_order, rule_to_pattern,"
					+ " rule_from_pattern, rule_permission, sys_rule) values(?, ?, ?, ?, ?)");
			int count = 0;
			for (AddressRuleVO vo : rules)
			{
				int i = 0;
				// rule_order runs 1, 2, 3 in list order; count ends as the number of rows
				// inserted.
				stmt.setInt(++i, ++count);
				stmt.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(vo.getToPattern()));
				stmt.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(vo.getFromPattern()));
				stmt.setString(++i, vo.getPermission());
				stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isSystemRule()));
				stmt.executeUpdate();
			}
			RDBMSDataSource.commit(conn);
			return count;
		}
		catch (SQLException e)
		{
			RDBMSDataSource.rollback(conn);
			// Rolled back first, then a violated constraint such as a duplicate key is reported
			// apart from other failures.
			if (RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			throw new DAOException(e);
		}
		catch (Throwable e)
		{
			RDBMSDataSource.rollback(conn);
			throw new DAOException(e);
		}
		finally
		{
			RDBMSDataSource.close(conn, stmt);
		}
	}
}
