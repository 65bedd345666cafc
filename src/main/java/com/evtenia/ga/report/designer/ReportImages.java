package com.evtenia.ga.report.designer;

import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;

import java.nio.file.Files;
import java.nio.file.Paths;

import net.sf.jasperreports.renderers.SimpleDataRenderer;

/**
 * Repository of images used to output the report.
 */
public class ReportImages {

	//report image for the GoAnywhere logo
	public static final ReportImage GOANYWHERE_LOGO = loadImage("GoAnywhereLogo", "logo.svg");
	
	//report image for indicating active status
	public static final ReportImage ACTIVE = loadImage("ActiveIcon", "active.svg");
	
	//report image for indicating canceled status
	public static final ReportImage CANCELED = loadImage("CanceledIcon", "cancel.svg");
	
	//report image for indicating failed status
	public static final ReportImage FAILED = loadImage("FailedIcon", "error.svg");
	
	//report image for indicating successful status
	public static final ReportImage SUCCESSFUL = loadImage("SuccessfulIcon", "success.svg");
	
	//report image for indicating warning status
	public static final ReportImage WARNING = loadImage("WarningIcon", "warning.svg");
	
	
	/**
	 * Load an image as a binary stream.
	 * 
	 * @param imageName the name of the image
	 * @param fileName the name of the file
	 * @return the report image
	 */
	private static ReportImage loadImage(String imageName, String fileName) {
		ReportImage reportImage = new ReportImage();
		reportImage.setImageName(imageName);
		reportImage.setFileName(fileName);
		try {
			// The file is resolved relative to the adminroot/images/reports directory.
			ServiceFile imageFile = ServiceFileSystemUtilities.resolveFile("adminroot/images/reports/" + fileName, null);
			reportImage.setFilePath(imageFile.getAbsolutePath());
			// The image bytes are read once when the class is initialized and kept in the
			// renderer.
			reportImage.setRenderer(SimpleDataRenderer.getInstance(Files.readAllBytes(Paths.get(imageFile.getAbsolutePath()))));
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return reportImage;
	}
}
