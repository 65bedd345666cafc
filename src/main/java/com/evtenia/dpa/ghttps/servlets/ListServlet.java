/*
 * Lists one directory of the session's service file system for an authenticated request, as plain
 * text or as XML. doPost checks login and encrypted-folder access, then the listFormat value, then
 * resolves the dir parameter (or the working directory) and checks that it is an existing
 * directory. If the folder allows listing, its entries are read. A 200 status is then sent, and
 * one of the two writers streams the body as UTF-8. Each writer catches and logs its own
 * FileSystemException after the status has been sent.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.FileInfoCodec;
import com.evtenia.commons.FileListCodec;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceVirtualFile;
import com.evtenia.dpa.util.SystemInfo;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListServlet extends HttpServlet {

	private static final long serialVersionUID = 7887188760566578625L;
	/**
	 * Shared by every request thread; its only use locks on this instance.
	 */
	private static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final Logger LOGGER = LoggerFactory.getLogger(ListServlet.class);
	
	@Override
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException
	{
		Locale locale = SystemInfo.getAdminInterfaceLocale();
	
		//1. Check if a session is running
		if(!GHTTPSServletUtilities.isAuthenticated(request)){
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
			GHTTPSServletUtilities.sendResponse(
					response,
					550,
					GDXMessages.getPermissionDeniedError(locale)
			);
			return;
		}

		ServiceFileSystem fs = GHTTPSServletUtilities.getFileSystem(request);
		ServiceFile dir = null;
		ServiceFile[] contents = null;
		
		// The format is checked before the directory, so listFormat=json gets 580 even when dir is
		// also invalid.
		String format = request.getParameter("listFormat");
		if(format != null && !"plain".equalsIgnoreCase(format) && !"xml".equalsIgnoreCase(format)){
			GHTTPSServletUtilities.sendResponse(response, 580, "Invalid list format.");
			return;
		}
		
		//2. Input fetch and validation
		//--2.1 Dir
		String dirInParam = request.getParameter("dir");
		//---directory
		if(dirInParam == null){
			// Without a dir parameter the session's working directory is listed.
			dir = fs.getWorkingDirectory();
		}else{
			// Any Throwable from resolving the path gives 560, with the raw parameter in the
			// message.
			try{
				//get the directory
				dir = fs.getFile(dirInParam);
			} catch (Throwable e){
				LOGGER.error(e.getMessage(),e);
				//invalid path
				GHTTPSServletUtilities.sendResponse(response, 560, 
					GDXMessages.getInvalidPathError(locale, dirInParam));
				return;
			}
			
		}
		//virtual path
		String virtualPath = dir.getServiceFileInfo().getVirtualPath();
		try {
			// Missing paths and plain files both get 562.
			if (!dir.exists() || !dir.isDirectory()){
				//must be a directory
				GHTTPSServletUtilities.sendResponse(
						response, 
						562, 
						GDXMessages.getInvalidDirError(locale, virtualPath));
				return;
			}
			//check for list allowed flag
			boolean folderAllowed = dir.getServiceFileInfo().isListFolderAllowed();
			//if list is allowed proceed
			if(folderAllowed){
				contents = dir.listFiles();
				// A null result from listFiles is treated as a listing failure and answered with
				// 590.
				if(contents == null){
					//error listing directory contents
					GHTTPSServletUtilities.sendResponse(
						response, 
						590, 
						GDXMessages.getListError(locale, virtualPath)
					);
					return;
				}
			}
			GHTTPSServletUtilities.sendResponse(response, 200, 
					GDXMessages.getListMessage(locale, virtualPath)
			);
			
			// Matching ignores case, so "XML" selects the XML writer; null and "plain" both give
			// plain text.
			if(format == null)
				writePlainListToClient(contents,request, response);
			else if("plain".equalsIgnoreCase(format))
				writePlainListToClient(contents,request, response);
			else if("xml".equalsIgnoreCase(format))
				writeXmlListToClient(dir, contents,request, response);
			
			return;
		} catch (FileSystemException e1) {
			//Input/Output error
			GHTTPSServletUtilities.sendResponse(response, 580, 
					"Failed to list contents of \"" + virtualPath + "\"");
			return;
		}
	}
	
	@Override
	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException
	{
		doPost(request, response);
	}

	/**
	 * Writes one CRLF-terminated, tab-separated line per entry: time, type flag, length, name. For
	 * example, a 42-byte file a.txt yields "<yyyy-MM-dd HH:mm:ss>\tF\t42\ta.txt\r\n". A null array
	 * gives an empty body.
	 */
	private void writePlainListToClient(ServiceFile[] contents,HttpServletRequest request,HttpServletResponse response) throws IOException{
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(response.getOutputStream(), "UTF-8");
			if(contents != null){
				for(ServiceFile item : contents){
					//Last modified flag
					String lastModified;
					//SimpleDateFormat is not thread-safe
					synchronized (DATE_TIME_FORMAT) {
						// SimpleDateFormat formats in the JVM default time zone.
						lastModified = DATE_TIME_FORMAT.format(item.getLastModifiedMillis());
					}
					writer.write(lastModified);
					writer.write("\t");
					//D, F, U flag
					if (item.isDirectory())
						writer.write("D");
					else if (item.isFile())
						writer.write("F");
					else
						writer.write("U");
					writer.write("\t");
					//Length flag
					writer.write(String.valueOf(item.length()));
					writer.write("\t");
					//Name flag
					writer.write(item.getName());
					writer.write("\r\n");
				}
			}
		} catch(FileSystemException e1){
			//Contents listing failed
			LOGGER.error("Directory listing failed.");
			LOGGER.error(e1.getMessage(),e1);
			return;
		} finally {
			//close the output stream
			try {
				if(writer != null)
					writer.close();
			} catch (Throwable e) {}
		}
	}
	
	/**
	 * Builds a FileListCodec describing this_dir, with one FileInfoCodec per entry, then encodes
	 * it to XML. The whole document is built in memory before the response stream is opened.
	 */
	private void writeXmlListToClient(ServiceFile this_dir, ServiceFile[] contents,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		Writer writer = null;
		String xmlString;
		try {
			//contents to vector
			List<FileInfoCodec> vector = new ArrayList<FileInfoCodec>();
			if(contents != null){
				for(ServiceFile file : contents){
					FileInfoCodec fileInfo = new FileInfoCodec();
					fileInfo.setNameElement(file.getName());
					fileInfo.setLengthElement(file.length());
					fileInfo.setDirectoryElement(file.isDirectory());
					fileInfo.setLastModifiedElement(file.getLastModifiedMillis());		
					fileInfo.setFilePermissionsElement(file.getServiceFileInfo().getFilePermissions());
					fileInfo.setFolderPermissionsElement(file.getServiceFileInfo().getFolderPermissions());
					// The virtual flag is only set for ServiceVirtualFile entries and is otherwise
					// left untouched.
					if(file instanceof ServiceVirtualFile)
						fileInfo.setVirtualElement(true);
					vector.add(fileInfo);
				}
			}
			//file list bean
			FileListCodec list = new FileListCodec(vector);
			list.setNameElement(this_dir.getName());
			list.setFilePermissionsElement(this_dir.getServiceFileInfo().getFilePermissions());
			list.setFolderPermissionsElement(this_dir.getServiceFileInfo().getFolderPermissions());
			// The listed directory is always marked as a directory with length 0, whatever it
			// reports itself.
			list.setDirectoryElement(true);
			list.setLengthElement(0L);
			long lastModifiedMillis = this_dir.getLastModifiedMillis();
			list.setLastModifiedElement(lastModifiedMillis);		
			if(this_dir instanceof ServiceVirtualFile)
				list.setVirtualElement(true);

			//serialize bean
			StringWriter stringWriter = new StringWriter();
			// Because encoding goes to a StringWriter first, an EncodingException or
			// FileSystemException leaves the body empty; the writer was never opened.
			XMLBeanEncoder encoder = new XMLBeanEncoder(BeanConfig.getDefaultConfig());
			encoder.encode(list,stringWriter);
			xmlString = stringWriter.toString();

			writer = new OutputStreamWriter(response.getOutputStream(),"UTF-8");
			writer.write(xmlString);
		} catch(EncodingException e1){
			//Contents listing failed
			LOGGER.error("Directory listing failed.");
			LOGGER.error(e1.getMessage(),e1);
			return;
		} catch(FileSystemException e1){
			//Contents listing failed
			LOGGER.error("Directory listing failed.");
			LOGGER.error(e1.getMessage(),e1);
			return;
		} finally {
			//close the output stream
			try {
				if(writer != null)
					writer.close();
			} catch (Throwable e) {}
		}
	}
}
