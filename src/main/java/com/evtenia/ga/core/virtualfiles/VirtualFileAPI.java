/*
 * Exposes the virtual-file queries as public static calls. Each one passes straight through to the
 * matching protected method of VirtualFileController in the same package, which opens and closes
 * the database connection. A DAOException from below reaches the caller unchanged.
 */
package com.evtenia.ga.core.virtualfiles;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.virtualfile.VirtualFileAccessVO;

import java.util.List;

/**
 * 
 * This class defines the Virtual FileAPI.<br>
 * 
 */
public class VirtualFileAPI {

	public static VirtualFileVO getVirtualFiles(WebUserVO vo) throws DAOException {
		return VirtualFileController.getVirtualFiles(vo);
	}

	public static List<VirtualFileAccessVO> getAllWebUserVirtualFiles() throws DAOException {
		return VirtualFileController.getAllWebUserVirtualFiles();
	}

	public static List<VirtualFileAccessVO> getAllGroupVirtualFiles() throws DAOException {
		return VirtualFileController.getAllGroupVirtualFiles();
	}
}
