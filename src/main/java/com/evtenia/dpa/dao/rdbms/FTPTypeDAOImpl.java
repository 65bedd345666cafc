package com.evtenia.dpa.dao.rdbms;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.FTPTypeDAO;
import com.evtenia.dpa.dao.FTPTypeVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * FTPTypeDAO on the dpa_ftp_type table.
 */
public class FTPTypeDAOImpl implements FTPTypeDAO
{
	/**
	 * The instance is built on the first getInstance call, and class initialization makes that
	 * thread safe.
	 */
	private static class FTPTypeDAOImplHolder
	{
		public final static FTPTypeDAOImpl INSTANCE = new FTPTypeDAOImpl();
	}

	private FTPTypeDAOImpl()
	{
	}

	public final static FTPTypeDAOImpl getInstance()
	{
		return FTPTypeDAOImplHolder.INSTANCE;
	}

	@Override
	public List<FTPTypeVO> getFileTypes() throws DAOException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			// The data type is returned as stored text, without parsing.
			stmt = conn.prepareStatement("select file_ext, data_type from dpa_ftp_type order by file_ext");
			ResultSet rs = stmt.executeQuery();
			List<FTPTypeVO> list = new ArrayList<FTPTypeVO>();
			while (rs.next())
			{
				FTPTypeVO vo = new FTPTypeVO();
				vo.setExtension(rs.getString(1));
				vo.setDataType(rs.getString(2));
				list.add(vo);
			}
			return list;
		}
		catch (SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.close(conn, stmt);
		}
	}
}
