/*
 * Adapts a WebUserVO to the GoFastUser interface and creates the user's GoFastFileSystemImpl once,
 * in the constructor. A FileSystemException from that creation escapes the constructor, and
 * getName reads the name from the value object on each call.
 */
package com.evtenia.ga.core.services.gofast;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.gofast.server.UserSession;
import com.evtenia.gofast.server.impl.GoFastFileSystem;
import com.evtenia.gofast.server.impl.GoFastUser;

public class GoFastUserImpl implements GoFastUser
{
	private WebUserVO webUserVO = null;
	private GoFastFileSystem fileSystem = null;

	public GoFastUserImpl(WebUserVO webUserVO, UserSession userSession) throws FileSystemException
	{
		this.webUserVO = webUserVO;
		this.fileSystem = new GoFastFileSystemImpl(webUserVO, userSession);
	}

	public String getName()
	{
		return webUserVO.getName();
	}

	public GoFastFileSystem getFileSystem()
	{
		return fileSystem;
	}

}
