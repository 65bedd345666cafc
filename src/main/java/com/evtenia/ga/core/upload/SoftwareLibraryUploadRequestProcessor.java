/*
 * Creates upload items for the software library import page. Parts without a file name become
 * in-memory items, and file parts are written to a file of the same base name in the software
 * worker's temporary directory.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.software.SoftwareWorker;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class SoftwareLibraryUploadRequestProcessor extends UploadRequestProcessor {

	public SoftwareLibraryUploadRequestProcessor() {
		super();
	}
	

	public FileItem createFileItem(String fieldName, String contentType, boolean isFormField, String fileName) throws FileUploadException {
		FileItem fileItem = null;

		try	{
			// Only non-empty names reach toFileName, so its null-free precondition holds.
			fileItem = 
				(StringUtilities.isEmpty(fileName)) ? 
					new UploadMemoryItem(fieldName, contentType, isFormField, fileName) :
						new UploadDiskItem(fieldName, contentType, isFormField, fileName, 
							SoftwareWorker.getTemporaryDirectory().resolve(toFileName(fileName)));
		} 
		catch(Throwable e)
		{
			// Any failure, including an invalid file name, is wrapped as a FileUploadException.
			throw new FileUploadException(e.getMessage(),e);
		}
		
		return fileItem;
	}

	/**
	 * No per-item validation is done for library imports.
	 */
	public void validateFileItem(FileItem item) throws FileUploadException {}

	/**
	 * Keeps the text after the last '/' or '\', so "libs/tool.jar" gives "tool.jar". Unlike the
	 * form and mail variants, an empty base name is always rejected.
	 */
	private static String toFileName(String name) throws FileUploadException {
		String baseName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (baseName.isEmpty() || baseName.equals(".") || baseName.equals(".."))
			throw new FileUploadException("Invalid file name: " + name);
		return baseName;
	}
	
	@Override
	protected String[] getValidURIs() {
		return new String[]{"/admin/software/LibraryImport.xhtml"};
	}
}
