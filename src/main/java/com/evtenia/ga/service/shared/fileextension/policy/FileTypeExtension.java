package com.evtenia.ga.service.shared.fileextension.policy;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The extension lists are one comma-and-space separated string, for example "log, txt, csv";
 * callers must split and trim them before comparing.
 */
public enum FileTypeExtension {
	IMAGE("image", "jpg, jpeg, jpe, jfif, bmp, gif, png, tif, tiff, ico"),
	LOG("log", "log, txt, csv, dat, rtf, out, trace"),
	/**
	 * DISCLAIMER and WC_WEB_HELP carry the same list, so changing one does not change the other.
	 */
	DISCLAIMER("disclaimer", "txt, xhtml, htm, html, pdf, doc, docx, rtf, odt"),
	WC_WEB_HELP("wcwebhelp", "txt, xhtml, htm, html, pdf, doc, docx, rtf, odt");
	
	private String fileType = null;
	private String allowedExtensions = null;

	private static final Logger LOGGER = LoggerFactory.getLogger(FileTypeExtension.class);
	/**
	 * Keyed by fileType, not by constant name, so parse("wcwebhelp") works but
	 * parse("WC_WEB_HELP") throws.
	 */
	private static final Map<String, FileTypeExtension> fileTypeMap = new HashMap<String, FileTypeExtension>(values().length);
	static {
		try
		{
			Stream.of(values()).forEach(type -> {
				fileTypeMap.put(type.getFileType(), type);
			});
		}
		catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/*****************************************************************
	 * Create a file extension with the specified file type and allowed extensions.
	 * 
	 * @param fileType the file type
	 * @param allowedExtensions the allowed extensions separated by a comma
	 */
	private FileTypeExtension(String fileType, String allowedExtensions)
	{
		this.fileType = fileType;
		this.allowedExtensions = allowedExtensions;
	}
	
	/***************************************************************
	 * Get the file type.
	 * 
	 * @return the file type
	 */
	public String getFileType() { return fileType; }

	/**************************************************************
	 * Get the allowed extensions separated by a comma.
	 * 
	 * @return the allowed extensions separated by a comma
	 */
	public String getAllowedExtensions() { return allowedExtensions; }
	
	/**************************************************************
	 * Parse the specified file type to obtain an enum.
	 * 
	 * @param ftype the file type
	 * @return the parsed {@code FileTypeExtension}
	 */
	public static FileTypeExtension parse(String ftype)
	{
		// An unknown or null type throws IllegalArgumentException instead of returning null.
		FileTypeExtension fileType = fileTypeMap.get(ftype);
		if (fileType == null)
			throw new IllegalArgumentException("Invalid file type: "+ftype);
		return fileType;
	}
}
