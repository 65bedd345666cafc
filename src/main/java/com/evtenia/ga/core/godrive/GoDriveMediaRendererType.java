package com.evtenia.ga.core.godrive;

/**
 * How the web client shows a GoDrive file in its media viewer.
 */
public enum GoDriveMediaRendererType {
	NONE,
	IMAGE,
	PDF
}
