package com.evtenia.commons.io;

// SKELETON
public class IcapUploadException extends java.io.IOException {
	public IcapUploadException() { super(); }
	public IcapUploadException(String m) { super(m); }
	public IcapUploadException(String m, Throwable t) { super(m, t); }
	public IcapUploadException(Throwable t) { super(t); }
}
