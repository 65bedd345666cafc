package com.evtenia.ga.projects.tasks.ftp;


// SKELETON-PJ
public class SFTPImpl implements FTPInterface
{
	public SFTPImpl(Object p0, Object p1) {  }
}
