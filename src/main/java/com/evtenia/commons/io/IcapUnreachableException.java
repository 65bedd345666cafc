package com.evtenia.commons.io;

// SKELETON
public class IcapUnreachableException extends java.io.IOException {
	public IcapUnreachableException() { super(); }
	public IcapUnreachableException(String m) { super(m); }
	public IcapUnreachableException(String m, Throwable t) { super(m, t); }
	public IcapUnreachableException(Throwable t) { super(t); }
}
