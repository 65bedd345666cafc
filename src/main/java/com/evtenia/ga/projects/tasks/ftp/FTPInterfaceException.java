package com.evtenia.ga.projects.tasks.ftp;


// SKELETON-PJ
public class FTPInterfaceException extends Exception
{
	public FTPInterfaceException(Object p0) { super(String.valueOf(p0)); }
	public FTPInterfaceException(Object p0, Object p1) { super(String.valueOf(p0)); }
}
