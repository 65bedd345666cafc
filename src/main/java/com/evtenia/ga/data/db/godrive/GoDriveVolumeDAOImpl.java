/*
 * Reads and updates the volume record on a Connection from the caller. getVolume maps the first
 * row of an unfiltered select into a GoDriveVolumeVO and uses KB as the allocation unit when the
 * stored unit is empty. update writes back the editable columns for one volume_id, and the
 * database sets the modified timestamp itself. Statements are closed in finally and failures are
 * wrapped in DAOException.
 */
package com.evtenia.ga.data.db.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.data.db.DiskQuotaUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class GoDriveVolumeDAOImpl {
	private final static String VOLUME_TABLE="dpa_gd_volume";
	private final static String VOLUME_TABLE_FIELDS="volume_id, volume_path, limit_space, allocated_space, allocated_space_unit, created_by, created_on, modified_by, modified_on";
	/**
	 * Has no where clause or order by; getVolume uses only the first row returned.
	 */
	private final static String GET_SQL="select "+VOLUME_TABLE_FIELDS+" from "+VOLUME_TABLE;
	
	protected static GoDriveVolumeVO getVolume(Connection conn) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps=conn.prepareStatement(GET_SQL);
			ResultSet rs=ps.executeQuery();
			// An empty table throws NoDataFoundException instead of returning null.
			if (!rs.next())
				throw new NoDataFoundException("No GoDrive volume found");
			GoDriveVolumeVO volume=new GoDriveVolumeVO();
			int pos=0;
            volume.setId(rs.getInt(++pos));
            volume.setPath(rs.getString(++pos));
            volume.setLimitSpace(RDBMSUtilities.getStringAsBoolean(rs.getString(++pos)));
            volume.setAllocatedSpace(rs.getInt(++pos));
            // KB is kept when the stored unit text is null or empty as judged by
            // StringUtilities.isEmpty. Any other text goes through DiskQuotaUnit.parse, and update
            // writes the unit back with getCode.
            DiskQuotaUnit allocatedUnit=DiskQuotaUnit.KB;
            String csUnit=rs.getString(++pos);
            if (!StringUtilities.isEmpty(csUnit))
            	allocatedUnit=DiskQuotaUnit.parse(csUnit);
            volume.setAllocatedSpaceUnit(allocatedUnit);
            volume.setCreatedBy(rs.getString(++pos));
            volume.setCreatedOn(rs.getTimestamp(++pos));
            volume.setModifiedBy(rs.getString(++pos));
            volume.setModifiedOn(rs.getTimestamp(++pos));
           	return volume;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * The database lowercases modified_by and sets modified_on to current_timestamp, so the
	 * object's modifiedOn is not used and the created fields are never changed. A null allocation
	 * unit fails at getCode and surfaces as a DAOException. If no row has the id, nothing changes.
	 */
	protected static void update(Connection conn,GoDriveVolumeVO volume) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps=conn.prepareStatement("update "+VOLUME_TABLE+" set volume_path = ?, "+
					"limit_space = ?, allocated_space = ?, "+
					"allocated_space_unit = ?, modified_by=lower(?), "+
					"modified_on=current_timestamp where volume_id"+
					" = ?");
			int pos=0;
            ps.setString(++pos,volume.getPath());
            ps.setString(++pos,RDBMSUtilities.getBooleanAsString(volume.isLimitSpace()));
            ps.setInt(++pos,volume.getAllocatedSpace());
            ps.setString(++pos,volume.getAllocatedSpaceUnit().getCode());
            ps.setString(++pos,volume.getModifiedBy());
            ps.setInt(++pos, volume.getId());
           	ps.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	
}
