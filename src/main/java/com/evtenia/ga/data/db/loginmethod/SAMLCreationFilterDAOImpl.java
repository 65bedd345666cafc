/*
 * JDBC access to dpa_login_method_saml_filter rows keyed by method_id: loading them into a
 * SAMLCreationFilterSettings, inserting one row, and deleting all rows of a method. Each method
 * prepares its own statement, wraps SQLException in DAOException and closes the statement in
 * finally. Pattern and filter types are stored as code strings and parsed back on read.
 */
package com.evtenia.ga.data.db.loginmethod;

import com.evtenia.commons.PatternType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.saml.SAMLCreationFilterSettings;
import com.evtenia.ga.core.saml.SAMLCreationFilterVO;
import com.evtenia.ga.core.saml.SAMLFilterType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SAMLCreationFilterDAOImpl {
    protected static SAMLCreationFilterSettings getSAMLFilters(Connection connection, int methodId) throws DAOException {
        PreparedStatement statement = null;
        ResultSet rs = null;
        // This object, built with false, is returned only when at least one row was read.
        SAMLCreationFilterSettings cfg = new SAMLCreationFilterSettings(false);
        try {
            statement = connection.prepareStatement("select pattern_type, attribute_pattern, attribute_name, filter_type " +
                    "from dpa_login_method_saml_filter where method_id=?");
            statement.setInt(1, methodId);
            rs = statement.executeQuery();
            int cnt = 0;
            while (rs.next()) {
                SAMLCreationFilterVO vo = new SAMLCreationFilterVO();
                int index = 0;
                // The four reads follow the select's column order: pattern_type,
                // attribute_pattern, attribute_name, filter_type.
                vo.setPatternType(PatternType.parseByCode(rs.getString(++index)));
                vo.setPattern(rs.getString(++index));
                vo.setName(rs.getString(++index));
                vo.setFilterType(SAMLFilterType.parse(rs.getString(++index)));
                cfg.addFilter(vo);
                cnt++;
            }
            // With zero rows the result comes from the no-arg constructor, so an empty result and
            // a filled one are built by different constructors.
            return cnt != 0 ? cfg : new SAMLCreationFilterSettings();
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    }

    protected static void insert(Connection connection, int methodId, SAMLCreationFilterVO vo) throws DAOException {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement("insert into dpa_login_method_saml_filter(method_id, pattern_type, attribute_pattern, attribute_name, filter_type) values(?, ?, ?, ?, ?)");
            int index = 0;
            statement.setInt(++index, methodId);
            // Both types are stored through getCode(); a null pattern or filter type throws
            // NullPointerException before the insert runs.
            statement.setString(++index, vo.getPatternType().getCode());
            statement.setString(++index, vo.getPattern());
            statement.setString(++index, vo.getName());
            statement.setString(++index, vo.getFilterType().getCode());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    }

    protected static void deleteAllFilters(Connection connection, int methodId) throws DAOException {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement("delete from dpa_login_method_saml_filter where method_id=?");
            int index = 0;
            // Removes every filter row of the method; affecting zero rows is not treated as an
            // error.
            statement.setInt(++index, methodId);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    }
}
