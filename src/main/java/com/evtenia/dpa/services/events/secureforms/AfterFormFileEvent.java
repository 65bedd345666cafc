/*
 * Base for secure-form events that carry a file. The constructor first passes the shared event
 * data to AfterSecureFormEvent. When a file is given, it then records the file, its path and name,
 * the size supplied by the caller, and the path of its parent folder. When file is null, every
 * file field stays null and fileSize stays 0, even if a size was passed in.
 */
package com.evtenia.dpa.services.events.secureforms;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.services.WebUserSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AfterFormFileEvent extends AfterSecureFormEvent {
	
	private static final long serialVersionUID = -6798286181680857130L;
	private static Logger LOGGER=LoggerFactory.getLogger(AfterFormFileEvent.class);
	
	protected String physicalPath=null;
	
	protected String physicalFolder=null;
	
	protected String virtualFolder=null;
	
	protected BaseFile file=null;
	
	protected String fileName=null;
	
	protected long fileSize=0;
		
	public AfterFormFileEvent(Object source,WebUserSession session,int id,char severity,long time,
							  String remarks,BaseFile file,long fileSize,String payloadId) {
		super(source,session,id,severity,time,remarks,payloadId);
		if(file!=null) {
			this.file=file;		
			physicalPath=file.getPath();
			fileName=file.getName();
			try {
				// The size is stored before getParentFile is called, so a FileSystemException
				// thrown there still leaves the size set; only physicalFolder stays null, and the
				// error is logged rather than rethrown.
				this.fileSize=fileSize;				
				BaseFile parent=file.getParentFile();		
				if(parent!=null) {
					physicalFolder=parent.getPath();
				}
			}
			catch(FileSystemException fse) {
				LOGGER.error(fse.getMessage(),fse);
			}
		}
	}
	
	public BaseFile getFile() {
		return file;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getPhysicalPath() {
		return physicalPath;
	}

	public String getPhysicalFolder() {
		return physicalFolder;
	}

	public String getFileName() {
		return fileName;
	}	
}
