/*
 * Manages package recipients in dpa_package_recipient: listing them by package, fetching one by
 * recipient id, inserting a batch, updating one, and deleting all of a package's recipients. Reads
 * go through resultSetAllToVO, which maps columns by position in ALL_COLUMNS order.
 * insertRecipients gives each recipient a random UUID as its id. On an integrity violation, it
 * passes the same prepared statement to retryRecipientInsert, which tries again with new ids.
 */
package com.evtenia.ga.data.db.securemail;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.packages.PackageInboxStatus;
import com.evtenia.dpa.packages.PackageRecipientStatus;
import com.evtenia.ga.core.securemail.RecipientType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PackageRecipientDAOImpl {

    private static final String TABLE =  "dpa_package_recipient";

    /**
     * The insert binds all twelve columns in this order, and resultSetAllToVO reads them back by
     * the same positions. The list, the placeholders and both mappings must therefore change
     * together.
     */
    private static final String ALL_COLUMNS =  "recipient_id, " +
            "email_address, " +
            "recipient_name, " +
            "package_id, " +
            "status, " +
            "send_attempts, " +
            "sent_on, " +
            "read_notification_sent_on, " +
            "user_id, " +
            "inbox_status, " +
            "sms_phone, " +
            "recipient_type";

    protected static List<PackageRecipientVO> getRecipients(Connection con, String packageId) throws DAOException {

        // Rows come back in no set order because the query has no order by. An unknown package id
        // gives an empty list.
        try (PreparedStatement stmt = con.prepareStatement("select " + ALL_COLUMNS + " from " + TABLE + " where package_id=?")) {

            stmt.setString(1, packageId);
            ResultSet rs = stmt.executeQuery();

            List<PackageRecipientVO> list = new ArrayList<>();
            while (rs.next())
                list.add(resultSetAllToVO(rs));

            return list;

        } catch (SQLException e) {

            throw new DAOException(e);
        }
    }

    protected static void insertRecipients(Connection con, List<PackageRecipientVO> al) throws DAOException {

        try (PreparedStatement stmt = con.prepareStatement("insert into " + TABLE + " (" + ALL_COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {

            for (PackageRecipientVO vo : al) {

                int i = 0;
                // Any id already on the VO is replaced. The new id is written back into the
                // caller's object, so the caller sees the generated value.
                vo.setRecipientId(UUID.randomUUID().toString());
                stmt.setString(++i, vo.getRecipientId());
                stmt.setString(++i, vo.getEmailAddress());
                stmt.setString(++i, vo.getName());
                stmt.setString(++i, vo.getPackageId());
                // Status, inbox status and recipient type must be non-null here, since getCode is
                // called on each. A null one throws NullPointerException, which the SQLException
                // catch does not cover.
                stmt.setString(++i, vo.getStatus().getCode());
                stmt.setInt(++i, vo.getSendAttempts());
                stmt.setTimestamp(++i, vo.getSentOn());
                stmt.setTimestamp(++i, vo.getReadNotificationSentOn());
                stmt.setInt(++i, vo.getUserId());
                stmt.setString(++i, vo.getInboxStatus().getCode());
                stmt.setString(++i, vo.getSmsPhone());
                stmt.setString(++i, vo.getRecipientType().getCode());

                try {
                    stmt.executeUpdate();
                }
                catch(SQLException e) {

                    // Only an integrity violation leads to a retry with a new id. Any other SQL
                    // error ends the whole batch.
                    if(RDBMSDataSource.isDataIntegrityException(e))
                        retryRecipientInsert(vo, 1, con, stmt);
                    else
                        throw e;
                }
            }

        } catch (SQLException e) {

            throw new DAOException(e);
        }
    }

    protected static void clearRecipients(Connection con, String packageId) throws DAOException {

        // Deletes every recipient of the package. A package with none is not an error.
        try (PreparedStatement stmt = con.prepareStatement("delete from " + TABLE + " where package_id = ?")) {

            int i = 0;
            stmt.setString(++i, packageId);
            stmt.executeUpdate();

        } catch (SQLException e) {

            throw new DAOException(e);
        }
    }

    protected static int updateRecipient(Connection con, PackageRecipientVO vo) throws DAOException {

        // Email address, name, package id and read-notification time are not written here. Only
        // the listed columns change, on the row matched by recipient id.
        try(PreparedStatement stmt = con.prepareStatement("update " + TABLE + " set status=?, send_attempts=?, sent_on=?, user_id=?, inbox_status=?, sms_phone=?, recipient_type=? where recipient_id=?")) {

            int i = 0;
            stmt.setString(++i, vo.getStatus().getCode());
            stmt.setInt(++i, vo.getSendAttempts());
            stmt.setTimestamp(++i, vo.getSentOn());
            stmt.setInt(++i, vo.getUserId());
            stmt.setString(++i, vo.getInboxStatus().getCode());
            stmt.setString(++i, vo.getSmsPhone());
            stmt.setString(++i, vo.getRecipientType().getCode());
            stmt.setString(++i, vo.getRecipientId());

            // Returns the number of rows changed, which is 0 when no recipient has this id.
            return stmt.executeUpdate();

        } catch (SQLException e) {

            // The DataIntegrityException thrown here leaves the method as it is, because a catch
            // clause never handles an exception raised inside a sibling catch.
            if(RDBMSDataSource.isDataIntegrityException(e))
                throw new DataIntegrityException(e);
            else
                throw new DAOException(e);

        } catch (Throwable e) {

            throw new DAOException(e);
        }
    }

    protected static PackageRecipientVO getRecipient(Connection con, String recipientId) throws DAOException {

        try (PreparedStatement stmt = con.prepareStatement("select " + ALL_COLUMNS + " from " + TABLE + " where recipient_id=?")) {

            stmt.setString(1, recipientId);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next())
                throw new NoDataFoundException("No recipient found for id " + recipientId);

            return resultSetAllToVO(rs);

        } catch (SQLException e) {

            throw new DAOException(e);
        }
    }

    /**
     * Retries the insert with a fresh UUID, rebinding only parameter 1; the other eleven
     * parameters keep the values bound for this recipient. The caller passes i as 1, and i grows
     * with each failure. Failures at i = 1, 2 and 3 recurse. A failure at i = 4 makes ++i equal 5
     * and rethrows, so the first attempt is followed by four retries.
     */
    private static void retryRecipientInsert(PackageRecipientVO vo, int i, Connection con, PreparedStatement stmt) throws SQLException {

        try {

            vo.setRecipientId(UUID.randomUUID().toString());
            stmt.setString(1, vo.getRecipientId());
            stmt.executeUpdate();

        } catch (SQLException e) {

            // A non-integrity error is rethrown at once, without using the remaining tries.
            if(RDBMSDataSource.isDataIntegrityException(e) == false)
                throw e;

            if(++i < 5)
                retryRecipientInsert(vo, i, con, stmt);
            else
                throw e;
        }
    }

    private static PackageRecipientVO resultSetAllToVO(ResultSet rs) throws SQLException {
        int i = 0;
        PackageRecipientVO vo = new PackageRecipientVO();
        vo.setRecipientId(rs.getString(++i));
        vo.setEmailAddress(rs.getString(++i));
        vo.setName(rs.getString(++i));
        vo.setPackageId(rs.getString(++i));
        vo.setStatus(PackageRecipientStatus.parse(rs.getString(++i)));
        vo.setSendAttempts(rs.getInt(++i));
        vo.setSentOn(rs.getTimestamp(++i));
        vo.setReadNotificationSentOn(rs.getTimestamp(++i));
        vo.setUserId(rs.getInt(++i));
        vo.setInboxStatus(PackageInboxStatus.parse(rs.getString(++i)));
        vo.setSmsPhone(rs.getString(++i));
        vo.setRecipientType(RecipientType.parse(rs.getString(++i)));
        return vo;
    }
}
