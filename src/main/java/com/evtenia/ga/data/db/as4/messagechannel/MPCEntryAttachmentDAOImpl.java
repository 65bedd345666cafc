/*
 * Saves and loads the file paths of attachments that belong to an AS4 message channel entry, one
 * table row per file. Inserts store each file's absolute path under the entry id; loading returns
 * those paths as strings for that id. The caller owns the Connection, and each statement is closed
 * in finally.
 */
package com.evtenia.ga.data.db.as4.messagechannel;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores and loads the attachment file paths of AS4 Message Channel entries.
 *
 */
public class MPCEntryAttachmentDAOImpl
{
	public static final String TABLE_NAME = "dpa_as4_mpc_attachments";
	private static final String ALL_COLUMNS = " entry_id, file_path ";
	
	
	protected static void insertAttachments(Connection conn, int currentEntryId, List<BaseFile> attachments) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			// The statement is prepared once and re-bound for every file, so each attachment
			// becomes its own row; an empty list inserts nothing.
			String sql = "insert into " + TABLE_NAME + " ( entry_id, file_path ) values (?, ?)";
			
			stmt = conn.prepareStatement(sql);
			for (BaseFile f : attachments)
			{
				int i = 0;
				stmt.setInt(++i, currentEntryId);
				// Stores the absolute path, so the value read back does not depend on the working
				// directory.
				stmt.setString(++i, f.getAbsolutePath());
				stmt.executeUpdate();
			}
		}
		catch (SQLException sqle)
		{
			throw new DAOException(sqle.getMessage(), sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	
	protected static List<String> loadAttachments(Connection conn, int entryId) throws DAOException
	{
		PreparedStatement stmt = null;
		try
		{
			String sql = "select file_path from " + TABLE_NAME + " where entry_id=?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, entryId);
			stmt.executeQuery();
			ResultSet rs = stmt.executeQuery();
			
			// An entry with no attachments yields an empty list, never null.
			List<String> attachmentPaths = new ArrayList<String>();
			while(rs.next())
			{
				attachmentPaths.add(rs.getString(1));
			}
			return attachmentPaths;
		}
		catch (SQLException sqle)
		{
			throw new DAOException(sqle.getMessage(), sqle);
		}
		finally
		{
			RDBMSDataSource.closeStatement(stmt);
		}
	}
}
