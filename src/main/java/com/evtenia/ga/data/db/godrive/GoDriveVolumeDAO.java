/*
 * Thin public entry point that passes volume reads to GoDriveVolumeDAOImpl and writes only volumes
 * that already have a non-zero id.
 */
package com.evtenia.ga.data.db.godrive;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;

public class GoDriveVolumeDAO {

	public static GoDriveVolumeVO getVolume(Connection conn) throws DAOException {
		return GoDriveVolumeDAOImpl.getVolume(conn);
	}
	
	/**
	 * With id 0 nothing is written and no error is raised; this class has no insert path.
	 */
	public static void save(Connection conn,GoDriveVolumeVO volume) throws DAOException {
		if (volume.getId()!=0)
			GoDriveVolumeDAOImpl.update(conn,volume);
	}

}
