/*
 * Public static entry points for opening an output stream on a BaseFile for a web user session
 * with a content scan service. Both overloads forward their arguments unchanged to StreamDelegate,
 * whose methods are protected. The second overload also passes an alias string.
 */
package com.evtenia.ga.core.filesystem;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;

import java.io.IOException;
import java.io.OutputStream;

public class StreamAPI {

	
	public static OutputStream getOutputStream(BaseFile f,WebUserSession session,
			OutputStreamOptions options,
			GlobalContentScanService contentScanService) throws IOException{
		return StreamDelegate.getOutputStream(f,session, options,contentScanService);
	}
	
	public static OutputStream getOutputStream(BaseFile f,WebUserSession session,
			OutputStreamOptions options,
			GlobalContentScanService contentScanService,
			String alias) throws IOException{
		return StreamDelegate.getOutputStream(f,session, options,contentScanService,alias);
	}
}
