/*
 * Answers a GET or POST with a checksum of one file in the session's service file system. The
 * request first passes the login and encrypted-folder checks. The file, algorithm and length
 * parameters are then validated in that order, and each rejection ends the request with its own
 * numeric status and a localized GDXMessages text. A calculator chosen by algorithm and the file's
 * encryption info from EncryptedFolderCache go to ChecksumUtils. The resulting string is written
 * as the UTF-8 body after a 200 status. Most outcomes also fire a GHTTPSEventUtilities event
 * stamped with the request start time.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.checksum.AbstractChecksumCalculator;
import com.evtenia.dpa.services.filesystem.checksum.CRC32ChecksumCalculator;
import com.evtenia.dpa.services.filesystem.checksum.ChecksumAlgorithm;
import com.evtenia.dpa.services.filesystem.checksum.ChecksumUtils;
import com.evtenia.dpa.services.filesystem.checksum.MD5ChecksumCalculator;
import com.evtenia.dpa.services.filesystem.checksum.SHA1ChecksumCalculator;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HashServlet extends HttpServlet{
	private static final long serialVersionUID = 2285202012490545843L;
	private static Logger LOGGER = LoggerFactory.getLogger(HashServlet.class);
	
	public HashServlet(){
		super();
	}
	
	@Override
	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException
	{
		// Captured once at entry so every event fired for this request carries the same start
		// time.
		long requestTimeMillis = System.currentTimeMillis();
		String message = null;
		// Messages use the admin interface locale, not anything taken from the request.
		Locale locale = SystemInfo.getAdminInterfaceLocale();
	
		//1. Check if a session is running
		if(!GHTTPSServletUtilities.isAuthenticated(request)){
			// No file is known yet, so the event is tagged only with the CHECKSUM command code.
			GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(
					GHTTPSService.getInstance(), 
					request, 
					requestTimeMillis,
					com.evtenia.dpa.services.Command.CHECKSUM.getCode()
			);
			//User not logged in
			GHTTPSServletUtilities.sendResponse(
					response, 
					530, 
					GDXMessages.getNotLoggedInMessage(locale)
			);
			return;
		}
		//1bis. Check if encrypted folders are allowed
		if(!GHTTPSServletUtilities.isSecureFoldersAllowed(request)) {
			// Unlike the other rejections in this method, this one fires no event.
			GHTTPSServletUtilities.sendResponse(
					response,
					550,
					GDXMessages.getPermissionDeniedError(locale)
			);
			return;
		}
		
		//2. Input fetch and validation
		//--2.1 File
		String fileInParam = request.getParameter("file");
		//---file
		if(fileInParam == null){
			GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(
					GHTTPSService.getInstance(), 
					request, 
					requestTimeMillis, 
					null, 
					"File parameter is missing"
			);
			//file was not specified
			GHTTPSServletUtilities.sendResponse(
				response, 
				511, 
				GDXMessages.getParameterRequiredError(locale, "file")
			);
			return;
		}
		// Only an all-whitespace value is rejected; a value such as " a.txt " passes and is looked
		// up with its spaces kept.
		if(fileInParam.trim().length() == 0){
			GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(
					GHTTPSService.getInstance(), 
					request, 
					requestTimeMillis, 
					null, 
					"File parameter is blank"
			);
			//file is empty string
			GHTTPSServletUtilities.sendResponse(
				response, 
				512, 
				GDXMessages.getInvalidParameterValueError(locale, "file", fileInParam)
			);
			return;
		}
		//---get file system instance
		ServiceFileSystem fs = GHTTPSServletUtilities.getFileSystem(request);
		ServiceFile file = null;
		// Any Throwable while resolving the path, runtime errors included, is answered as an
		// invalid path (560); file is still null here, so the event carries no file.
		try {
			//get the file
			file = fs.getFile(fileInParam,false); 
		} catch (Throwable e) {
			GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(
					GHTTPSService.getInstance(), 
					request, 
					requestTimeMillis, 
					file, 
					e.getMessage()
			);
			e.printStackTrace();
			//invalid path
			GHTTPSServletUtilities.sendResponse(
				response, 
				560, 
				GDXMessages.getInvalidPathError(locale, fileInParam)
			);
			return;
		}
		//virtual path
		String virtualPath = file.getServiceFileInfo().getVirtualPath();
		//check for checksum allowed flag
		if(!file.getServiceFileInfo().isChecksumAllowed()) {
			GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(
					GHTTPSService.getInstance(), 
					request, 
					requestTimeMillis, 
					file, 
					"Permission denied"
			);
			//checksum permission denied
			GHTTPSServletUtilities.sendResponse(
					response,
					550,
					GDXMessages.getPermissionDeniedError(locale)
			);
			return;
		}
		
		try {
			// Missing paths and directories are both answered with 561.
			if (!file.exists() || !file.isFile()){
				GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(
						GHTTPSService.getInstance(), 
						request, 
						requestTimeMillis, 
						file, 
						"File does not exist"
				);
				//must be a file
				GHTTPSServletUtilities.sendResponse(
					response, 
					561, 
					GDXMessages.getInvalidObjectError(locale, virtualPath)
				);
				return;
			}
		}catch(FileSystemException e1){
			GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(
					GHTTPSService.getInstance(), 
					request, 
					requestTimeMillis, 
					file, 
					e1.getMessage()
			);
			LOGGER.error(e1.getMessage(),e1);
			GHTTPSServletUtilities.sendResponse(
				response, 
				580, 
				GDXMessages.getIOError(locale, e1)
			);
			return;
		}

		//--2.2 Algorithm
		ChecksumAlgorithm algorithm = ChecksumAlgorithm.SHA1;
		String algorithmInParam = request.getParameter("algorithm");
		if(algorithmInParam != null){
			try {
				algorithm = ChecksumAlgorithm.parse(algorithmInParam);
			}catch(IllegalArgumentException e){
				message = GDXMessages.getInvalidParameterValueError(locale, "algorithm", algorithmInParam);
				GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(
						GHTTPSService.getInstance(), 
						request, 
						requestTimeMillis, 
						file, 
						message
				);
				//algorithm is unknown
				GHTTPSServletUtilities.sendResponse(
					response, 
					512, 
					message
				);
				return;
			}
		}
		//--2.3 Length
		long length = -1;
		String lengthInParam = request.getParameter("length");
		if(lengthInParam != null){
			try {
				length = Long.parseLong(lengthInParam);
			} catch (Throwable e) {
				message = GDXMessages.getInvalidParameterValueError(locale, "length", lengthInParam);
				GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(
						GHTTPSService.getInstance(), 
						request, 
						requestTimeMillis, 
						file, 
						message
				);
				//a valid length must be specified
				GHTTPSServletUtilities.sendResponse(
					response, 
					512, 
					message
				);
				return;			}
		}
		
		//3. Do checksum
		String chk = null;
		try {
			AbstractChecksumCalculator checksumCalculator = null;
			// A new calculator is built for each request, so no calculator state is shared between
			// requests.
			switch(algorithm){
			case SHA1:
				checksumCalculator = new SHA1ChecksumCalculator();
				break;
			case MD5:
				checksumCalculator = new MD5ChecksumCalculator();
				break;
			case CRC32:
				checksumCalculator = new CRC32ChecksumCalculator();
				break;
			}
			
			//encryption support
			EncryptionInfo encryption = EncryptedFolderCache.getInstance().getEncryptionInfo(file);
			
			// Any length from 0 up uses the bounded overload, e.g. length=1024 passes 1024. A
			// negative value such as -7 falls through to the whole-file call, just as an absent
			// parameter does.
			if(length > -1)
				chk = ChecksumUtils.getChecksum(file, encryption, checksumCalculator, length);
			else
				chk = ChecksumUtils.getChecksum(file, encryption, checksumCalculator);
		} catch (FileSystemException e) {
			GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(
					GHTTPSService.getInstance(), 
					request, 
					requestTimeMillis, 
					file, 
					e.getMessage()
			);
			//Input/Output error
			GHTTPSServletUtilities.sendResponse(
				response, 
				590, 
				GDXMessages.getChecksumError(locale, virtualPath)
			);
			return;
		} catch (IOException e) {
			GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(
					GHTTPSService.getInstance(), 
					request, 
					requestTimeMillis, 
					file, 
					e.getMessage()
			);
			//Input/Output error
			GHTTPSServletUtilities.sendResponse(
				response, 
				590, 
				GDXMessages.getChecksumError(locale, virtualPath)
			);
			return;
		} catch (NoSuchAlgorithmException e) {
			GHTTPSEventUtilities.fireGhttpsChecksumFailedEvent(
					GHTTPSService.getInstance(), 
					request, 
					requestTimeMillis, 
					file, 
					e.getMessage()
			);
			//checksum algorithm not available
			GHTTPSServletUtilities.sendResponse(
				response, 
				590, 
				GDXMessages.getChecksumError(locale, virtualPath)
			);
			return;
		}
		// The status and message go out before the body, and the body holds only the checksum
		// text.
		GHTTPSServletUtilities.sendResponse(
			response, 
			200, 
			GDXMessages.getChecksumMessage(locale, virtualPath)
		);
		
		//4. Write data to client
		OutputStreamWriter writer = null;
		// There is no catch here, so an IOException from writing propagates out of doGet. Errors
		// while closing are swallowed.
		try {
			writer = new OutputStreamWriter(response.getOutputStream(),"UTF-8");
			writer.write(chk);
		}finally{
			try {
				if(writer != null) writer.close();
			} catch (Throwable e) {}
		}
		// Reached only after the body was written, so a failed write fires no success event.
		GHTTPSEventUtilities.fireGhttpsChecksumSuccessfulEvent(
				GHTTPSService.getInstance(), 
				request, 
				requestTimeMillis, 
				file, 
				algorithm + " checksum calculated: " + chk
		);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is handled the same way as GET.
		doGet(request, response);
	}
}
