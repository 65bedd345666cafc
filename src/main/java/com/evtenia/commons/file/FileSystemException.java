package com.evtenia.commons.file;

// SKELETON
public class FileSystemException extends Exception {
	public FileSystemException() { super(); }
	public FileSystemException(String m) { super(m); }
	public FileSystemException(String m, Throwable t) { super(m, t); }
	public FileSystemException(Throwable t) { super(t); }
}
