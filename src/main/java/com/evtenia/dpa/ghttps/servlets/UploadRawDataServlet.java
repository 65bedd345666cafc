/*
 * Stores the raw body of an HTTP POST as a new file in the session's current working directory. A
 * request first passes the login and secure-folder checks, then the working directory is checked.
 * A timestamped .dat name is built and passed through autoRename, and write or overwrite
 * permission is checked. The body is then copied through a monitored, throttled output stream that
 * carries the folder's encryption info. Each outcome sends a status code with a localized message,
 * and every exit after the login check, apart from the secure-folder refusal, fires an upload
 * event.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.StreamAPI;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UploadRawDataServlet extends HttpServlet {

	private static final long serialVersionUID = 8771195879879597139L;

    /**
     * One formatter is shared by all requests served by this servlet, so use of it must stay
     * synchronized.
     */
    private static final SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat("yyyyMMdd.HHmmss.SSS");

	@Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		
		// Taken before any check so that every event fired below reports time measured from the
		// start of the request.
		long startTime = System.currentTimeMillis();
        Locale locale = SystemInfo.getAdminInterfaceLocale();

        if (!GHTTPSServletUtilities.isAuthenticated(req)) {
            GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(GHTTPSService.getInstance(), req, startTime, com.evtenia.dpa.services.Command.UPLOAD.getCode());
            GHTTPSServletUtilities.sendResponse(resp, 530, GDXMessages.getNotLoggedInMessage(locale));
            return;
        }

        // Unlike the login failure above, this refusal sends 550 without firing any event.
        if (!GHTTPSServletUtilities.isSecureFoldersAllowed(req)) {
            GHTTPSServletUtilities.sendResponse(resp, 550, GDXMessages.getPermissionDeniedError(locale));
            return;
        }

        WebUserSession webUserSession = GHTTPSEventUtilities.getGhttpsWebUserSession(req);

		com.evtenia.dpa.services.filesystem.ServiceFileSystem serviceFileSystem = GHTTPSServletUtilities.getFileSystem(req);
		// Starts as null so that the catch below can still fire its event when getWorkingDirectory
		// itself throws.
		com.evtenia.dpa.services.filesystem.ServiceFile seriviceFileCurrDir = null;
		// Read outside the try so that both error messages can name the path even when resolving
		// the directory fails.
		String currDirPath = serviceFileSystem.getCurrDir();
		try{
			seriviceFileCurrDir = serviceFileSystem.getWorkingDirectory();
			if (!seriviceFileCurrDir.exists() || !seriviceFileCurrDir.isDirectory()){
                GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), webUserSession, startTime, seriviceFileCurrDir, "Directory not found");
				GHTTPSServletUtilities.sendResponse(resp, 562, GDXMessages.getInvalidDirError(locale, currDirPath));
				return;
			}
		}catch(Throwable t){
            GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), webUserSession, startTime, seriviceFileCurrDir, t.getMessage());
			GHTTPSServletUtilities.sendResponse(resp, 560, GDXMessages.getInvalidPathError(locale, currDirPath));
			return;
		}
		Date date = new Date();
		// Crea il nome del file: yyyyMMdd.HHmmss.SSS.dat
		String fileName;
		// SimpleDateFormat is not thread-safe, and concurrent requests share FILE_NAME_FORMAT, so
		// formatting is guarded by locking on it.
		synchronized (FILE_NAME_FORMAT) {
			fileName = FILE_NAME_FORMAT.format(date);
		}
		
		com.evtenia.dpa.services.filesystem.ServiceFile serviceFile = null;
		ServletInputStream stream = null;
		
		try {
            serviceFile = serviceFileSystem.getFile(fileName + ".dat");
            // The file returned by autoRename replaces the requested one, so the existence and
            // permission checks below apply to that result.
            serviceFile = com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities.autoRename(serviceFile);
			
			boolean fileExists = serviceFile.exists();
			// Only one of this check and the next one can apply: write permission is checked when
			// the file is new, and overwrite permission when it exists.
			if (!fileExists && !serviceFile.getServiceFileInfo().isWriteAllowed()) {
                GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), webUserSession, startTime, seriviceFileCurrDir, "Write permission denied");
				GHTTPSServletUtilities.sendResponse(resp, 550, GDXMessages.getPermissionDeniedError(locale));
				return;
			}

			if (fileExists && !serviceFile.getServiceFileInfo().isOverwriteAllowed()) {
                GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), webUserSession, startTime, seriviceFileCurrDir, "Overwrite permission denied");
				GHTTPSServletUtilities.sendResponse(resp, 550, GDXMessages.getPermissionDeniedError(locale));
				return;
			}

            // Captured before the upload so that the success message can report the client-visible
            // path.
            String clientVirtualPath = serviceFile.getServiceFileInfo().getVirtualPath();
            GHTTPSEventUtilities.fireGhttpsBeforeUploadEvent(GHTTPSService.getInstance(), req, serviceFile);
            OutputStreamOptions outputStreamOptions = new OutputStreamOptions();
            outputStreamOptions.setMonitored(true);
            outputStreamOptions.setThrottled(true);
            outputStreamOptions.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(serviceFile));
			serviceFile.setTransferInfo(new ServiceTransferInfo(serviceFile.getName(), 1, webUserSession.getUserId()));
            // The output stream is obtained only after the permission checks, the before-upload
            // event and setting the transfer info.
            OutputStream out = StreamAPI.getOutputStream(serviceFile, webUserSession, outputStreamOptions, GlobalContentScanService.SECURE_FOLDERS);
            // The finally block closes both streams even when copy throws, and the exception still
            // reaches the catch blocks below.
            try {
            	stream = req.getInputStream();
            	FileUtilities.copy(stream, out, false);
            } finally {
                IOUtils.closeQuietly(stream);
                com.evtenia.commons.io.IOUtils.closeQuietlyExceptICAP(out);
            }

            GHTTPSEventUtilities.fireGhttpsUploadSuccessfulEvent(GHTTPSService.getInstance(), webUserSession ,startTime, serviceFile, "File uploaded successfully");
            GHTTPSServletUtilities.sendResponse(resp, HttpServletResponse.SC_OK, GDXMessages.getUploadRawDataMessage(locale, clientVirtualPath));
		} catch (IOException e) {
            GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), webUserSession, startTime, serviceFile, e.getMessage());
            GHTTPSServletUtilities.sendResponse(resp, 580, GDXMessages.getIOError(locale, e));
		} catch (FileSystemException e) {
            GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), webUserSession, startTime, serviceFile, e.getMessage());
            GHTTPSServletUtilities.sendResponse(resp, 580, GDXMessages.getIOError(locale, e));
		}
	}
}
