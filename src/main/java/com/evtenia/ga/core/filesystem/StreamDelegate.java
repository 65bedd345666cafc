/*
 * Forwards output-stream requests to the stream service that SharedServiceFactory returns, looking
 * it up again on every call. The methods are protected static, so code outside this package and
 * its subclasses reaches them through StreamAPI. The two overloads differ only in the extra alias
 * argument, which is passed through untouched.
 */
package com.evtenia.ga.core.filesystem;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.ga.service.shared.SharedServiceFactory;

import java.io.IOException;
import java.io.OutputStream;

public class StreamDelegate {
	
	protected static OutputStream getOutputStream(BaseFile f,WebUserSession session,OutputStreamOptions options,GlobalContentScanService contentScanService) throws IOException{
		return SharedServiceFactory.getStreamService().getOutputStream(f, session, options,contentScanService);
	}
	
	protected static OutputStream getOutputStream(BaseFile f,WebUserSession session,OutputStreamOptions options,GlobalContentScanService contentScanService,String alias) throws IOException{
		return SharedServiceFactory.getStreamService().getOutputStream(f, session, options,contentScanService,alias);
	}

}
