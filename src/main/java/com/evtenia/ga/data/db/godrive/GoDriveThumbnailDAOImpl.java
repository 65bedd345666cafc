/*
 * Stores and looks up thumbnail rows keyed by item id, revision number and target size, using
 * static JDBC calls on a Connection from the caller. The SQL strings are built once as constants
 * from THUMBNAIL_TABLE_FIELDS. insertThumbnail binds and loadThumbnailFields reads in that column
 * order, so the three must change together. Deleting removes every size for one item revision at
 * once, while getThumbnail picks a single size and getThumbnails returns all sizes. Statements are
 * closed in finally and failures are wrapped in DAOException.
 */
package com.evtenia.ga.data.db.godrive;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GoDriveThumbnailDAOImpl {
	private final static String THUMBNAIL_TABLE="dpa_gdi_thumb";
	/**
	 * This column order is shared by the INSERT_SQL binds and the loadThumbnailFields reads.
	 */
	private final static String THUMBNAIL_TABLE_FIELDS="gdi_id, rev_num, target_size, volume_id, relative_path, thumb_size, thumb_valid, use_source";
	private final static String INSERT_SQL="insert into "+THUMBNAIL_TABLE+"("+THUMBNAIL_TABLE_FIELDS+") values(?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * Has no target_size condition, so one call clears every size stored for that item revision.
	 */
	private final static String DELETE_SQL="delete from "+THUMBNAIL_TABLE+" where gdi_id=? and rev_num=?";
	private final static String GET_SQL="select "+THUMBNAIL_TABLE_FIELDS+" from "+THUMBNAIL_TABLE+" where "+
			"gdi_id=? and rev_num=? and target_size=?";
	
	/**
	 * Writes one row, and both flags go through the string conversion that loadThumbnailFields
	 * reverses.
	 */
	protected static void insertThumbnail(Connection conn,GoDriveThumbnailVO thumb) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps=conn.prepareStatement(INSERT_SQL);
			int pos=0;
            ps.setInt(++pos, thumb.getItemId());
            ps.setInt(++pos, thumb.getRevNum());
            ps.setInt(++pos, thumb.getTargetSize());
            ps.setInt(++pos, thumb.getVolumeId());
            ps.setString(++pos, thumb.getRelativePath());
            ps.setLong(++pos, thumb.getThumbSize());
            ps.setString(++pos, RDBMSUtilities.getBooleanAsString(thumb.isValid()));
            ps.setString(++pos, RDBMSUtilities.getBooleanAsString(thumb.isUseSource()));
           	ps.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * A revision with no thumbnails matches no rows and raises nothing; on failure the
	 * DAOException keeps the original message.
	 */
	protected static void deleteThumbnail(Connection conn,int itemId,int revNum) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps=conn.prepareStatement(DELETE_SQL);
			int pos=0;
            ps.setInt(++pos,itemId);
            ps.setInt(++pos, revNum);
           	ps.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(),t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Returns null instead of throwing when no thumbnail exists for that item, revision and size,
	 * so callers must check for null. Only the first matching row is read.
	 */
	protected static GoDriveThumbnailVO getThumbnail(Connection conn,int itemId,int revNum,int targetSize) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps=conn.prepareStatement(GET_SQL);
			int pos=0;
            ps.setInt(++pos,itemId);
            ps.setInt(++pos,revNum);
            ps.setInt(++pos,targetSize);
            ResultSet rs=ps.executeQuery();
            if (!rs.next())
            	return null;
            GoDriveThumbnailVO vo=new GoDriveThumbnailVO();
            loadThumbnailFields(rs,vo);
           	return vo;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Returns every stored size for the item revision, or an empty list when there are none. The
	 * query has no order by, so the list comes in whatever order the database gives.
	 */
	protected static List<GoDriveThumbnailVO> getThumbnails(Connection conn,int itemId,int revNum) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps=conn.prepareStatement("select "+THUMBNAIL_TABLE_FIELDS+" from "+THUMBNAIL_TABLE+" where "+
					"gdi_id=? and rev_num=?");
			int pos=0;
            ps.setInt(++pos,itemId);
            ps.setInt(++pos,revNum);
            ResultSet rs=ps.executeQuery();
            List<GoDriveThumbnailVO> list=new ArrayList<GoDriveThumbnailVO>();
            GoDriveThumbnailVO vo;
            while (rs.next()) {
            	vo=new GoDriveThumbnailVO();
            	loadThumbnailFields(rs,vo);
            	list.add(vo);
            }
            return list;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Expects rs to be on a row and reads columns by position in THUMBNAIL_TABLE_FIELDS order.
	 */
	private static void loadThumbnailFields(ResultSet rs,GoDriveThumbnailVO vo) throws SQLException {
		int pos=0;
        vo.setItemId(rs.getInt(++pos));
        vo.setRevNum(rs.getInt(++pos));
        vo.setTargetSize(rs.getInt(++pos));
        vo.setVolumeId(rs.getInt(++pos));
        vo.setRelativePath(rs.getString(++pos));
        vo.setThumbSize(rs.getLong(++pos));
        vo.setValid(RDBMSUtilities.getStringAsBoolean(rs.getString(++pos)));
        vo.setUseSource(RDBMSUtilities.getStringAsBoolean(rs.getString(++pos)));
	}
}
