package com.evtenia.ga.projects.tasks.ftp;


// SKELETON-PJ
public class FTPImpl implements FTPInterface
{
	public FTPImpl(Object p0, Object p1) {  }
}
