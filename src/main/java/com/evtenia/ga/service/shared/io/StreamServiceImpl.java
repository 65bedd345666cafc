/*
 * Hands out output streams for files, choosing on each call between the file's own stream and one
 * produced by the ICAP service. The choice depends on whether ICAP is enabled in the current
 * settings.
 */
package com.evtenia.ga.service.shared.io;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.ga.service.ServiceException;
import com.evtenia.ga.service.shared.SharedServiceFactory;

import java.io.IOException;
import java.io.OutputStream;

public class StreamServiceImpl implements StreamService {
	
	private StreamServiceImpl() { }
	
	/**
	 * The holder class defers creating the singleton until getInstance first runs, and JVM class
	 * initialization makes that creation happen once.
	 */
	private static class StreamServiceImplHolder { 
        private static final StreamServiceImpl INSTANCE = new StreamServiceImpl(); 
    }
 
    public static final StreamServiceImpl getInstance() { 
        return StreamServiceImplHolder.INSTANCE; 
    }

	@Override
	public OutputStream getOutputStream(BaseFile file, WebUserSession session, OutputStreamOptions options, GlobalContentScanService service) throws IOException {
		return getOutputStream(file, session, options, service, null);
	}

	@Override
	public OutputStream getOutputStream(BaseFile file, WebUserSession session, OutputStreamOptions options, GlobalContentScanService service, String goDriveFileKey) throws IOException {
		try {
			// Settings are read on every call, so enabling or disabling ICAP affects the next
			// stream. A ServiceException from the lookup is rethrown as IOException to fit the
			// interface.
			if(!SharedServiceFactory.getIcapService().getIcapSettings().isEnabled()) {
				return file.getOutputStream(options);
			}
		} catch (ServiceException e) {
			throw new IOException(e.getMessage(), e);
		}
		return SharedServiceFactory.getIcapService().getOutputStream(options, file, session, service, goDriveFileKey);
	}

	
	
}
