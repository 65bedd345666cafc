/*
 * Stores, deletes and lists comments on a file in one table, using a connection the caller
 * supplies. Every statement builds its SQL from the same column list, and both the insert binding
 * and the row reader depend on that list's order. Each method closes its statement in a finally
 * block and rewraps any failure as a DAOException.
 */
package com.evtenia.ga.data.db.godrive;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GoDriveCommentDAOImpl {

    private static final String COMMENT_TABLE = "dpa_gd_comment";
    /**
     * The column order here fixes both the insert placeholder positions and the index each column
     * is read from in loadCommentFields, so reordering it means changing both.
     */
    private static final String COMMENT_TABLE_FIELDS = "comment_id, gdi_id, comment_text, parent_comment_id, created_by, created_on, modified_by, modified_on";

    protected static void insertComment(Connection connection, GoDriveCommentVO comment)
            throws DAOException {
        PreparedStatement pstmt = null;

        try {
            int paramsCounter;
            // The id comes from the sequence keyed by the table name and is written into the
            // caller's object before the insert runs, so the object keeps that id even if the
            // insert then fails.
            comment.setId(RDBMSDataSource.getNextIntForSequence(COMMENT_TABLE));
            pstmt = connection.prepareStatement("insert into " + COMMENT_TABLE + "(" + COMMENT_TABLE_FIELDS +
                    ") values(?, ?, ?, ?, ?, ?, ?, ?)");
            // The counter advances before each bind, so parameters run from 1 to 8 in column-list
            // order.
            paramsCounter = 0;
            pstmt.setInt(++paramsCounter, comment.getId());
            pstmt.setInt(++paramsCounter, comment.getFileId());
            pstmt.setString(++paramsCounter, comment.getCommentText());
            pstmt.setInt(++paramsCounter, comment.getParentCommentId());
            pstmt.setInt(++paramsCounter, comment.getCreatedBy());
            pstmt.setTimestamp(++paramsCounter, comment.getCreatedOn());
            pstmt.setInt(++paramsCounter, comment.getModifiedBy());
            pstmt.setTimestamp(++paramsCounter, comment.getModifiedOn());

            pstmt.executeUpdate();
        } catch (Throwable ex) {
            throw new DAOException(ex);
        } finally {
            RDBMSDataSource.closeStatement(pstmt);
        }
    }

    protected static void deleteComment(Connection connection, int commentId)
            throws DAOException {
        PreparedStatement pstmt = null;

        try {
            // Only the row with this id is removed; rows whose parent_comment_id refers to it are
            // not touched here.
            pstmt = connection.prepareStatement("delete from " + COMMENT_TABLE + " where comment_id=?");
            pstmt.setInt(1, commentId);
            pstmt.executeUpdate();
        } catch (Throwable ex) {
            throw new DAOException(ex.getMessage(), ex);
        } finally {
            RDBMSDataSource.closeStatement(pstmt);
        }
    }

    protected static List<GoDriveCommentVO> getFileComments(Connection connection, int fileId)
            throws DAOException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // There is no ORDER BY, so the database decides the order of the rows; a file with no
            // comments yields an empty list.
            pstmt = connection.prepareStatement("select " + COMMENT_TABLE_FIELDS + " from " + COMMENT_TABLE +
                    " where gdi_id=?");
            pstmt.setInt(1, fileId);

            rs = pstmt.executeQuery();
            List<GoDriveCommentVO> comments = new ArrayList<>();
            GoDriveCommentVO comment;

            while (rs.next()) {
                comment = new GoDriveCommentVO();
                loadCommentFields(rs, comment);
                comments.add(comment);
            }
            return comments;
        } catch (Throwable ex) {
            throw new DAOException(ex);
        } finally {
            RDBMSDataSource.closeStatement(pstmt);
        }
    }

    /**
     * Reads columns 1 to 8 by position to match COMMENT_TABLE_FIELDS; getInt returns 0 for a SQL
     * NULL, so a NULL parent_comment_id reads back as 0.
     */
    private static void loadCommentFields(ResultSet rs, GoDriveCommentVO comment)
            throws SQLException {
        int paramsCounter = 0;

        comment.setId(rs.getInt(++paramsCounter));
        comment.setFileId(rs.getInt(++paramsCounter));
        comment.setCommentText(rs.getString(++paramsCounter));
        comment.setParentCommentId(rs.getInt(++paramsCounter));
        comment.setCreatedBy(rs.getInt(++paramsCounter));
        comment.setCreatedOn(rs.getTimestamp(++paramsCounter));
        comment.setModifiedBy(rs.getInt(++paramsCounter));
        comment.setModifiedOn(rs.getTimestamp(++paramsCounter));
    }
}
