/*
 * Wraps an FTP server session. setWrappedSession must run first, because it stores the
 * FtpIoSession and assigns a new random tracking id, and kill closes that stored session at once.
 */
package com.evtenia.dpa.services;

import java.util.UUID;

import org.apache.ftpserver.impl.FtpIoSession;

public class GFTPActiveSession extends ActiveSession 
{
	private static final long serialVersionUID = 5978707559043180254L;
	
	private FtpIoSession ftpSession = null;
	
	@Override
	public void setWrappedSession(Object session) 
	{
		ftpSession = (FtpIoSession)session;
		
		super.setWrappedSession(session);
		super.setTrackingId(UUID.randomUUID().toString());
	}

	@Override
	public void kill() 
	{
		ftpSession.closeNow();
	}	
}
