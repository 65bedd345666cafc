package com.evtenia.ga.projects.tasks.ftp;


// SKELETON-PJ
public class RemoteFile
{
	public RemoteFile(Object p0, Object p1) {  }
	public RemoteFile(Object p0, Object p1, Object p2) {  }
	public RemoteFile(Object p0, Object p1, Object p2, Object p3) {  }
}
