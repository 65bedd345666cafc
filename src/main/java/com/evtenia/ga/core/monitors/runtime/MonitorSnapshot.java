/*
 * Holds the file entries of one monitor snapshot as an XML bean, keeping its MonitorFile list and
 * its XML children in step when files are set, added or removed.
 */
package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

public class MonitorSnapshot extends AbstractXMLBean {
	
	public static final String TAG_NAME = "snapshot";
	protected List<MonitorFile> files = null;

	public MonitorSnapshot() {
		super();
		this.files = new ArrayList<MonitorFile>(0);
	}
	
	public void setFiles(List<MonitorFile> files) {
		for (MonitorFile f : files) {
			addChild(f);
		}
		
		this.files = files;
	}
	
	public List<MonitorFile> getFiles() {
		return this.files;
	}
	
	public void addFile(MonitorFile f) {
		addChild(f);
		this.files.add(f);
	}
	
	public void removeFile(MonitorFile f) {
		removeChild(f);
		this.files.remove(f);
	}
	
	public String getTagName() {
		return TAG_NAME;
	}
	
	/**
	 * Creates a plain entry and appends it to the list without addChild, unlike addFile; the V2
	 * and V3 snapshots override this to create their own entry types.
	 */
	public MonitorFile createFElement() {
		if (this.files == null) {
			this.files = new ArrayList<MonitorFile>(1);
		}
		MonitorFile f = new MonitorFile();
		this.files.add(f);
		
		return f;
	}	
}
