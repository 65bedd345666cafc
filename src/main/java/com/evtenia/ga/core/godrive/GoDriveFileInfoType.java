package com.evtenia.ga.core.godrive;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the media type (content type, renderer, icon) of a file from the extension of its name.
 */
public final class GoDriveFileInfoType {

	private static final GoDriveFileInfoType INSTANCE = new GoDriveFileInfoType();

	private final Map<String, GoDriveMediaType> byExtension = new HashMap<String, GoDriveMediaType>();

	private GoDriveFileInfoType() {
		for (GoDriveMediaType type : GoDriveMediaType.values()) {
			if (type != GoDriveMediaType.NONE) {
				// Keys are lower-cased with Locale.ROOT so lookups do not depend on the default
				// locale. If two types share an extension, the later one in declaration order
				// wins.
				byExtension.put(type.getExtension().toLowerCase(Locale.ROOT), type);
			}
		}
	}

	public static GoDriveFileInfoType getInstance() {
		return INSTANCE;
	}

	/**
	 * The media type of the file name's extension, ignoring case; NONE for a name without an
	 * extension or with an unknown one.
	 */
	public GoDriveMediaType getInfo(String fileName) {
		if (fileName == null) {
			return GoDriveMediaType.NONE;
		}
		int dot = fileName.lastIndexOf('.');
		// "notes." gives NONE, ".profile" gives the extension "profile", and "a.tar.gz" gives
		// "gz".
		if (dot < 0 || dot == fileName.length() - 1) {
			return GoDriveMediaType.NONE;
		}
		GoDriveMediaType type = byExtension.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
		return type == null ? GoDriveMediaType.NONE : type;
	}
}
