/*
 * Lists the stored file types, raising DAOException on store errors.
 */
package com.evtenia.dpa.dao;

import java.util.List;

public interface FTPTypeDAO
{
	public List<FTPTypeVO> getFileTypes() throws DAOException;
}
