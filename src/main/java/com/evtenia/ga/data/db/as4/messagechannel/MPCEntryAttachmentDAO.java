package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

/**
 * Data Access Object for the attachment file paths of AS4 Message Channel entries.
 *
 */
public class MPCEntryAttachmentDAO
{
	/**
	 * Stores one row per file, each holding its absolute path; an empty list inserts nothing.
	 */
	public static void insertAttachments(Connection conn, int currentEntryId, List<BaseFile> tempDirFiles) throws DAOException
	{
		MPCEntryAttachmentDAOImpl.insertAttachments(conn, currentEntryId, tempDirFiles);
	}
	
	public static List<String> loadAttachments(Connection conn, int entryId) throws DAOException
	{
		return MPCEntryAttachmentDAOImpl.loadAttachments(conn, entryId);
	}
}
