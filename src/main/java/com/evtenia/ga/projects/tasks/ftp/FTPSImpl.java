package com.evtenia.ga.projects.tasks.ftp;


// SKELETON-PJ
public class FTPSImpl extends FTPImpl
{
	public FTPSImpl(Object p0, Object p1) {  }
}
