/*
 * Reads and writes revision rows through static JDBC calls that each take a Connection from the
 * caller, so transactions and connection lifetime stay with the caller. Each method prepares one
 * statement and binds parameters with a running position counter that must follow the column order
 * of REVISION_TABLE_FIELDS. loadRevisionFields reads rows back in that same order, so the field
 * list, the binds and the reads must change together. Each method closes its statement in finally
 * and wraps failures in DAOException.
 */
package com.evtenia.ga.data.db.godrive;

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

public class GoDriveRevisionDAOImpl {
	private final static String REVISION_TABLE = "dpa_gd_revision";
	/**
	 * This column order sets the bind order in insertRevision and the read order in
	 * loadRevisionFields.
	 */
	private final static String REVISION_TABLE_FIELDS = "rev_id, gdi_id, rev_num, created_by, created_on, volume_id, relative_path, file_size, purged";
	
	/**
	 * Filter for getFileRevisions: PURGED and ACTIVE add a purged=? condition, and BOTH leaves it
	 * off.
	 */
	public enum PurgedStatus {
		PURGED, ACTIVE, BOTH
	}

	/**
	 * Takes the next value of a sequence keyed by the table name as the new rev_id, stores it in
	 * rev before the insert runs, and returns it. Because of that order, the caller's object
	 * already holds the id even when the insert then fails. Any Throwable, including a failure to
	 * get the id, becomes a DAOException.
	 */
	public static int insertRevision(Connection conn,GoDriveRevisionVO rev) throws DAOException {
		PreparedStatement ps=null;
		try {
			int id=RDBMSDataSource.getNextIntForSequence(REVISION_TABLE);
			rev.setId(id);
			ps=conn.prepareStatement("insert into "+REVISION_TABLE+"("+REVISION_TABLE_FIELDS+") values(?, ?, ?, ?, ?, ?, ?, ?, ?)");
			int pos=0;
            ps.setInt(++pos, rev.getId());
            ps.setInt(++pos, rev.getFileId());
            ps.setInt(++pos, rev.getRevNum());
            ps.setInt(++pos, rev.getCreatedBy());
            ps.setTimestamp(++pos,rev.getCreatedOn());
            ps.setInt(++pos, rev.getVolumeId());
            ps.setString(++pos,rev.getRelativePath());
            ps.setLong(++pos, rev.getFileSize());
            // The purged flag is stored as a string from RDBMSUtilities, the same conversion used
            // for filtering and for reading it back.
            ps.setString(++pos,RDBMSUtilities.getBooleanAsString(rev.isPurged()));
           	ps.executeUpdate();
           	return id;
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
    }
	
	/**
	 * Changes only file_size for the given rev_id; if no row matches, nothing changes and no error
	 * is raised.
	 */
	public static void updateRevisionFileSize(Connection conn,int revId,long size) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps=conn.prepareStatement("update "+REVISION_TABLE+" set file_size=? where rev_id=?");
			int pos=0;
            ps.setLong(++pos, size);
            ps.setInt(++pos, revId);
           	ps.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
    }
	
	/**
	 * Builds the query text from flag and reverse, then binds values in the order the placeholders
	 * were added: fileId first, then the purged value only when flag is not BOTH. Example: flag
	 * ACTIVE with reverse true gives "... where gdi_id=? and purged=? order by rev_num desc", with
	 * purged bound as the string for false. Returns an empty list when no rows match.
	 */
	protected static List<GoDriveRevisionVO> getFileRevisions(Connection conn,int fileId,PurgedStatus flag,boolean reverse) throws DAOException {
		PreparedStatement ps=null;
		boolean fPurged=false;
		try {
			String sql="select "+REVISION_TABLE_FIELDS+" from "+REVISION_TABLE+" where gdi_id=? ";
			if (flag!=PurgedStatus.BOTH)
				sql+=" and purged=?";
			sql+=" order by rev_num";
			if (reverse)
				sql+=" desc";
			ps=conn.prepareStatement(sql);
			int pos=0;
            ps.setInt(++pos, fileId);
            if (flag!=PurgedStatus.BOTH) {
            	// Only PURGED maps to true; ACTIVE maps to false.
            	fPurged=flag==PurgedStatus.PURGED;
            	ps.setString(++pos,RDBMSUtilities.getBooleanAsString(fPurged));
            }
            ResultSet rs=ps.executeQuery();
            List<GoDriveRevisionVO> list=new ArrayList<GoDriveRevisionVO>();
            while (rs.next()) {
            	GoDriveRevisionVO rev=new GoDriveRevisionVO();
            	loadRevisionFields(rs,rev);
            	list.add(rev);
            }
               	
           	return list;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
    }
	
	/**
	 * Throws NoDataFoundException when no row has revId; only the first row is read.
	 */
	public static GoDriveRevisionVO getRevision(Connection conn,int revId) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps=conn.prepareStatement("select "+REVISION_TABLE_FIELDS+" from "+REVISION_TABLE+" where rev_id = ?");
			int pos=0;
            ps.setInt(++pos, revId);
            ResultSet rs=ps.executeQuery();
            if (!rs.next())
            	throw new NoDataFoundException("No revision found");
           	GoDriveRevisionVO rev=new GoDriveRevisionVO();
           	loadRevisionFields(rs,rev);
           	return rev;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
    }
	
	/**
	 * Marks the row purged without deleting it, so getFileRevisions still returns it for PURGED or
	 * BOTH.
	 */
	protected static void purgeFileRevision(Connection conn,int revId) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps=conn.prepareStatement("update "+REVISION_TABLE+" set purged=? where "+
					"rev_id=?");
			int pos=0;
            ps.setString(++pos,RDBMSUtilities.getBooleanAsString(true));
            ps.setInt(++pos, revId);
           	ps.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
    }
	
	/**
	 * Removes the row itself, unlike purgeFileRevision, which only flags it.
	 */
	protected static void deleteRevision(Connection conn,int revId) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps=conn.prepareStatement("delete from "+REVISION_TABLE+" where rev_id=?");
			int pos=0;
            ps.setInt(++pos, revId);
           	ps.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
    }
	
	/**
	 * Reads columns by position in REVISION_TABLE_FIELDS order, and the caller must already have
	 * moved rs onto a row. currentRevision is not read and keeps its default.
	 */
	private static void loadRevisionFields(ResultSet rs,GoDriveRevisionVO rev) throws SQLException {
		int pos=0;
        rev.setId(rs.getInt(++pos));
        rev.setFileId(rs.getInt(++pos));
        rev.setRevNum(rs.getInt(++pos));
        rev.setCreatedBy(rs.getInt(++pos));
        rev.setCreatedOn(rs.getTimestamp(++pos));
        rev.setVolumeId(rs.getInt(++pos));
        rev.setRelativePath(rs.getString(++pos));
        rev.setFileSize(rs.getLong(++pos));
        rev.setPurged(RDBMSUtilities.getStringAsBoolean(rs.getString(++pos)));
	}
}
