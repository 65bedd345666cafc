package com.evtenia.ga.core.icap;

/**
 * How a scan request is sent: whether the body starts with a preview (and its size), and whether
 * the server must offer RESPMOD.
 */
public class ICAPOptions {

	/**
	 * By default no preview is sent, and previewSize applies only once previewEnabled is set.
	 */
	private boolean previewEnabled = false;
	private int previewSize = 0;
	/**
	 * Starts true, so a server is expected to offer RESPMOD unless this is turned off.
	 */
	private boolean supportsRespmod = true;

	public boolean isPreviewEnabled() {
		return previewEnabled;
	}

	public void setPreviewEnabled(boolean previewEnabled) {
		this.previewEnabled = previewEnabled;
	}

	/**
	 * Bytes of the body sent as the preview; 0 sends only the headers first, so the server can
	 * answer before any content is sent.
	 */
	public int getPreviewSize() {
		return previewSize;
	}

	public void setPreviewSize(int previewSize) {
		this.previewSize = previewSize;
	}

	public boolean isSupportsRespmod() {
		return supportsRespmod;
	}

	public void setSupportsRespmod(boolean supportsRespmod) {
		this.supportsRespmod = supportsRespmod;
	}
}
