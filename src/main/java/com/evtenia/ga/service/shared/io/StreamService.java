/*
 * Declares how callers obtain an OutputStream for writing a BaseFile, given the user session,
 * stream options and content scan service. The second form also takes a GoDrive file key, which
 * may be null.
 */
package com.evtenia.ga.service.shared.io;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamService {
	
	OutputStream getOutputStream(BaseFile file, WebUserSession session, OutputStreamOptions options, GlobalContentScanService contentScan) throws IOException;
	
	OutputStream getOutputStream(BaseFile file, WebUserSession session, OutputStreamOptions options, GlobalContentScanService contentScan, String goDriveFileKey) throws IOException;
	
}
