package com.evtenia.ga.core.services.gofast;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.nio.BaseFileOptionsSetting;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.gofast.common.file.GoFastFile;
import com.evtenia.gofast.server.UserSession;
import com.evtenia.gofast.server.impl.GoFastFileSystem;

import java.io.IOException;

/**
 * The GoFast view of a web user's service file system: each path resolves to the user's service
 * file, wrapped in a GoFastServerFileImpl that applies the user's permissions.
 */
public class GoFastFileSystemImpl implements GoFastFileSystem
{
	private ServiceFileSystem fileSystem = null;
	private UserSession userSession = null;
	/**
	 * One options object is shared by every file this file system hands out.
	 */
	private BaseFileOptionsSetting settings = new BaseFileOptionsSetting();

	public GoFastFileSystemImpl(WebUserVO webUserVO, UserSession userSession) throws FileSystemException
	{
		// The service file system is taken once, when the object is built; each getFile resolves
		// against it.
		this.fileSystem = webUserVO.getFileSystem();
		this.userSession = userSession;
	}

	@Override
	public GoFastFile getFile(String path) throws IOException
	{
		try {
			// Each call builds a new wrapper and does not reuse earlier ones.
			return new GoFastServerFileImpl(fileSystem.getFile(path), userSession, settings);
		} catch (FileSystemException e) {
			// GoFastFileSystem declares only IOException, so the service error is wrapped with its
			// message and cause.
			throw new IOException(e.getMessage(), e);
		}
	}
}
