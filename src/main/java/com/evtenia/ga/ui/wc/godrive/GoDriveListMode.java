/*
 * Lists the ways GoDrive items can be displayed. Each mode has a one-letter code and the thumbnail
 * size it targets, and parse looks a mode up by its code.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.ga.core.godrive.GoDriveThumbnailSize;

public enum GoDriveListMode
{
	DETAILS("D", GoDriveThumbnailSize.SIZE_32), SMALL_ICON("S", GoDriveThumbnailSize.SIZE_200), LARGE_ICON("L", GoDriveThumbnailSize.SIZE_500);

	private String code = null;

	private GoDriveThumbnailSize targetSize = null;

	private GoDriveListMode(String code, GoDriveThumbnailSize targetSize)
	{
		this.code = code;
		this.targetSize = targetSize;
	}

	public String getCode()
	{
		return code;
	}

	public GoDriveThumbnailSize getTargetSize()
	{
		return targetSize;
	}

	/**
	 * Matches codes without regard to case, so "l" yields LARGE_ICON. A null or unknown code
	 * matches nothing and raises IllegalArgumentException.
	 */
	public static GoDriveListMode parse(String code)
	{
		GoDriveListMode[] values = GoDriveListMode.values();
		for (GoDriveListMode mode : values)
		{
			if (mode.getCode().equalsIgnoreCase(code))
				return mode;
		}
		throw new IllegalArgumentException("Invalid GoDrive list mode: " + code);
	}
}
