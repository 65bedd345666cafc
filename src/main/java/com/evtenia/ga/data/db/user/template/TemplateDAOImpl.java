/*
 * Reads and writes template rows in the dpa_template table through JDBC on a connection supplied
 * by the caller. It returns them as either a short info object or a full object. Read methods
 * build the SQL from fixed column lists, and two private mappers read columns by position, so each
 * list and its mapper must keep the same order. Insert, update and delete each run a single
 * statement. Links to groups, roles and domains are kept in separate tables by sibling classes.
 * Each method closes its statement in a finally block, but it never commits or closes the
 * connection.
 */
package com.evtenia.ga.data.db.user.template;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.auth.AdminUserAuthType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class TemplateDAOImpl {

    /**
     * The name of the main template table, used in every statement in this class.
     */
    private static final String TABLE = "dpa_template";

    /**
     * These columns, in this order, are read by position in mapTemplateInfo, so any change here
     * needs a matching change there.
     */
    private static final String QUERY_INFO_FIELDS = "template_id, template_name, template_desc, created_by, created_on, " +
            "modified_by, modified_on";
    /**
     * These columns, in this order, are read by position in mapTemplate: id first, then the file
     * settings, the audit fields, and the two-factor and auth type columns last.
     */
    private static final String QUERY_ALL_FIELDS =
            "template_id, template_name, template_desc, home_dir, restrict_to_home, file_permissions, login_method," +
            " created_by, created_on, modified_by, modified_on, two_factor_type, auth_type";

    /**
     * Returns the info view of every template, sorted by the lower-cased name column, so names
     * that differ only in case sort together. An empty table gives an empty list.
     */
    protected static List<TemplateInfoVO> getTemplates(Connection conn) throws DAOException {
        List<TemplateInfoVO> templates = new ArrayList<TemplateInfoVO>(25);
        Statement statement = null;

        try {
            statement = conn.createStatement();
            // A plain Statement is enough here because the query takes no parameters. Closing the
            // statement in finally also closes this ResultSet, as JDBC requires.
            ResultSet rs = statement.executeQuery("select " + QUERY_INFO_FIELDS + " " + "from " + TABLE +
                    " order by template_name_lc");

            while (rs.next()) templates.add(mapTemplateInfo(rs));
        } catch (SQLException sqle) {
            throw new DAOException(sqle);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }

        return templates;
    } // end getTemplates()

    /**
     * Returns the total number of template rows. The count stays 0 if the driver returns no row.
     */
    protected static int getTemplateCount(Connection conn) throws DAOException {
        PreparedStatement statement = null;

        try {
            statement = conn.prepareStatement("select count(*) from " + TABLE);
            int recordCount = 0;
            ResultSet rs = statement.executeQuery();

            if (rs.next()) recordCount = rs.getInt(1);

            return recordCount;
        } catch (SQLException sqle) {
            throw new DAOException(sqle);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    } // end getTemplateCount()

    /**
     * Finds templates whose login_method equals the given value. With includeAny set, it also
     * returns those stored with 0. Rows are returned in database order, because this query has no
     * order by clause.
     */
    protected static List<TemplateInfoVO> getTemplatesByLoginMethod(Connection conn, int loginMethod, boolean includeAny)
            throws DAOException {
        PreparedStatement statement = null;
        List<TemplateInfoVO> templates = new ArrayList<TemplateInfoVO>(25);

        try {
            StringBuffer where = new StringBuffer(100);
            where.append("select ").append(QUERY_INFO_FIELDS).append(" from ").append(TABLE).append(
                    " where login_method=?");

            // login method 0 matches templates usable with any login method
            if (includeAny) where.append(" or login_method=0");

            // The query has one placeholder, whether or not the extra condition was added, so only
            // index 1 is bound.
            statement = conn.prepareStatement(where.toString());
            statement.setInt(1, loginMethod);

            ResultSet rs = statement.executeQuery();
            while (rs.next()) templates.add(mapTemplateInfo(rs));
        } catch (SQLException sqle) {
            throw new DAOException(sqle);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }

        return templates;
    } // end getTemplatesByLoginMethod()

    /**
     * Loads the info view of one template by id. If no row matches, it throws NoDataFoundException
     * instead of returning null. TemplateDAO calls it once for each id it finds in a link table.
     */
    protected static TemplateInfoVO getInfo(Connection conn, int templateId) throws DAOException {
        PreparedStatement statement = null;
        TemplateInfoVO template = null;

        try {
            statement = conn.prepareStatement("select " + QUERY_INFO_FIELDS + " from " + TABLE + " where template_id=?");
            statement.setInt(1, templateId);

            ResultSet rs = statement.executeQuery();
            if (rs.next()) {
                template = mapTemplateInfo(rs);
            } else {
                throw new NoDataFoundException("No Record(s) Found");
            } // end if
        } catch (SQLException sqle) {
            throw new DAOException(sqle);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }

        return template;
    } // end getInfo()

    /**
     * Loads every column for one template. It throws NoDataFoundException when the id does not
     * exist. The group, role and domain lists are not filled here, because TemplateDAO.getDetails
     * adds them afterwards.
     */
    protected static TemplateVO getDetails(Connection conn, int templateId) throws DAOException {
        PreparedStatement statement = null;
        TemplateVO template = null;

        try {
            statement = conn.prepareStatement("select " + QUERY_ALL_FIELDS + " from " + TABLE + " where template_id=?");
            statement.setInt(1, templateId);

            ResultSet rs = statement.executeQuery();
            if (rs.next()) {
                template = mapTemplate(rs);
            } else {
                throw new NoDataFoundException("No Record(s) Found");
            } // end if
        } catch (SQLException sqle) {
            throw new DAOException(sqle);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }

        return template;
    } // end getDetails()

    /**
     * Inserts a new template and returns its new id. The id is taken from the table's sequence
     * before the insert, then written in as template_id.
     */
    protected static int insert(Connection conn, TemplateVO template, String createdBy) throws DAOException {
        PreparedStatement statement = null;
        // The -1 is only an initial value. If a SQLException occurs, the method throws rather than
        // returns.
        int sequenceId = -1;

        try {
            StringBuffer insert = new StringBuffer(500);
            // There are twelve placeholders. The name is bound twice, stored as given and
            // lower-cased for sorting. The creator is bound twice, lower-cased, as both created_by
            // and modified_by. Both timestamps come from the database clock.
            insert.append("insert into ").append(TABLE).append(
                    " (template_id, template_name, template_name_lc, template_desc," +
                    " home_dir, restrict_to_home, file_permissions, login_method," + " created_by, created_on," +
                    " modified_by, modified_on," + " two_factor_type, auth_type) " +
                    "values(?, ?, lower(?), ?, ?, ?, ?, ?, lower(?), current_timestamp, lower(?), current_timestamp, " +
                    "?, ?)");

            statement = conn.prepareStatement(insert.toString());
            // The running index has to follow the placeholder order in the SQL above. After the
            // last setter it reaches 12.
            int i = 0;
            sequenceId = RDBMSDataSource.getNextIntForSequence(TABLE);

            statement.setInt(++i, sequenceId);
            statement.setString(++i, template.getName());
            statement.setString(++i, template.getName());
            statement.setString(++i, template.getDescription());

            statement.setString(++i, template.getHomeDirectory());
            statement.setString(++i, RDBMSUtilities.getBooleanAsString(template.isRestrictedToHomeDir()));
            statement.setInt(++i, template.getFilePermissions());
            statement.setInt(++i, template.getLoginMethod());

            statement.setString(++i, createdBy);
            statement.setString(++i, createdBy);

            // The two-factor value passes through getEmptyStringAsSpace here, and mapTemplate
            // reverses it with getSpaceAsEmptyString, so the value read back matches the one
            // written.
            statement.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(template.getTwoFactorAuthType()));
            // Only the code of the auth type is stored. mapTemplate turns it back into the type
            // with AdminUserAuthType.parse.
            statement.setString(++i, template.getAuthType().getCode());

            statement.executeUpdate();
        } catch (SQLException sqle) {
            // Failures that RDBMSDataSource classes as integrity errors are rethrown as
            // DataIntegrityException, so callers can tell them apart from other database errors.
            if (RDBMSDataSource.isDataIntegrityException(sqle)) {
                throw new DataIntegrityException(sqle);
            } else {
                throw new DAOException(sqle);
            } // end if ... else
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }

        return sequenceId;
    } // end insert()

    /**
     * Rewrites every editable column of the template whose id is in the object. Creation fields
     * are left unchanged. If no row has that id, no row changes and no error is raised.
     */
    protected static void update(Connection conn, TemplateVO template, String modifiedBy) throws DAOException {
        PreparedStatement statement = null;

        try {
            StringBuffer update = new StringBuffer(500);
            // There are eleven placeholders, with the template id last in the where clause. The
            // modifier name is lower-cased, and modified_on comes from the database clock.
            update.append("update ").append(TABLE).append(" set template_name=?, ").append(
                    "template_name_lc=lower(?), template_desc=?, ").append("home_dir=?, restrict_to_home=?, ").append(
                    "file_permissions=?, login_method=?, ").append("modified_by=lower(?), modified_on=current_timestamp,")
                            .append(" two_factor_type=?, auth_type=? ")
                            .append("where template_id=?");

            statement = conn.prepareStatement(update.toString());
            int i = 0;

            statement.setString(++i, template.getName());
            statement.setString(++i, template.getName());
            statement.setString(++i, template.getDescription());

            statement.setString(++i, template.getHomeDirectory());
            statement.setString(++i, RDBMSUtilities.getBooleanAsString(template.isRestrictedToHomeDir()));
            statement.setInt(++i, template.getFilePermissions());
            statement.setInt(++i, template.getLoginMethod());

            statement.setString(++i, modifiedBy);

            statement.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(template.getTwoFactorAuthType()));
            statement.setString(++i, template.getAuthType().getCode());

            statement.setInt(++i, template.getId());

            statement.executeUpdate();
        } catch (SQLException sqle) {
            if (RDBMSDataSource.isDataIntegrityException(sqle)) {
                throw new DataIntegrityException(sqle);
            } else {
                throw new DAOException(sqle);
            } // end if ... else
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }
    } // end update()

    /**
     * Deletes each template id in turn with one reused prepared statement and returns the total
     * number of rows removed. For example, ids {3, 3, 7} where both exist count 1 + 0 + 1 = 2. An
     * empty array returns 0 and runs nothing.
     */
    protected static int delete(Connection conn, int[] recordsToDelete) throws DAOException {
        PreparedStatement statement = null;
        int recordCount = 0;

        try {
            statement = conn.prepareStatement("delete from " + TABLE + " where template_id=?");

            for (int templateId : recordsToDelete) {
                statement.setInt(1, templateId);
                recordCount += statement.executeUpdate();
            } // end for
        } catch (Throwable t) {
            // Any exception or error from the loop is wrapped, keeping its message, so rows
            // already deleted stay deleted for whatever the caller does with the connection.
            throw new DAOException(t.getMessage(), t);
        } finally {
            RDBMSDataSource.closeStatement(statement);
        }

        return recordCount;
    } // end delete();

    /**
     * Reads the seven info columns in the order of QUERY_INFO_FIELDS.
     */
    private static TemplateInfoVO mapTemplateInfo(ResultSet rs) throws SQLException {
        int i = 0;
        TemplateInfoVO vo = new TemplateInfoVO();

        vo.setId(rs.getInt(++i));
        vo.setName(rs.getString(++i));
        vo.setDescription(rs.getString(++i));
        vo.setCreatedBy(rs.getString(++i));
        vo.setCreatedOn(rs.getTimestamp(++i));
        vo.setModifiedBy(rs.getString(++i));
        vo.setModifiedOn(rs.getTimestamp(++i));

        return vo;
    } // end mapTemplateInfo()

    /**
     * Reads the thirteen columns in the order of QUERY_ALL_FIELDS. The restrict flag is stored as
     * a string and turned back into a boolean here.
     */
    private static TemplateVO mapTemplate(ResultSet rs) throws SQLException {
        int i = 0;
        TemplateVO vo = new TemplateVO();

        vo.setId(rs.getInt(++i));
        vo.setName(rs.getString(++i));
        vo.setDescription(rs.getString(++i));

        vo.setHomeDirectory(rs.getString(++i));
        vo.setRestrictedToHomeDir(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
        vo.setFilePermissions(rs.getInt(++i));
        vo.setLoginMethod(rs.getInt(++i));

        vo.setCreatedBy(rs.getString(++i));
        vo.setCreatedOn(rs.getTimestamp(++i));
        vo.setModifiedBy(rs.getString(++i));
        vo.setModifiedOn(rs.getTimestamp(++i));

        vo.setTwoFactorAuthType(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
        vo.setAuthType(AdminUserAuthType.parse(rs.getString(++i)));

        return vo;
    } // end mapTemplate()

} // end class TemplateDAOImpl
