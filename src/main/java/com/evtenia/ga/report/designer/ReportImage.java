package com.evtenia.ga.report.designer;

import net.sf.jasperreports.renderers.SimpleDataRenderer;

/**
 * An image that reports show, loaded once with its renderer.
 */
public class ReportImage {

	private String imageName = null;
	private String fileName = null;
	private String filePath = null;
	/**
	 * Stays null until setRenderer is called, so callers must check getRenderer for null before
	 * drawing the image.
	 */
	private SimpleDataRenderer renderer = null;

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Returns the renderer, null when the image could not be loaded.
	 * 
	 * @return the value of the property
	 */
	public SimpleDataRenderer getRenderer() {
		return this.renderer;
	}

	public void setRenderer(SimpleDataRenderer renderer) {
		this.renderer = renderer;
	}
}
