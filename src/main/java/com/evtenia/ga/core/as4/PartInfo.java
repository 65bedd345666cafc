package com.evtenia.ga.core.as4;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One payload of a user message (eb:PartInfo): a reference ("cid:..." for an attachment, none for
 * the SOAP body) and its part properties, such as MimeType and CompressionType.
 */
public class PartInfo {

	private final String href;
	private final Map<String, String> properties;

	public PartInfo(String href, Map<String, String> properties) {
		this.href = href;
		// The given map is copied, so later changes by the caller don't affect this part. Null
		// gives no properties.
		this.properties = properties == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(properties);
	}

	/**
	 * "cid:&lt;content id&gt;" for an attachment; null for the SOAP body payload.
	 */
	public String getHref() {
		return href;
	}

	/**
	 * The content id the href names, without "cid:"; null when it names none.
	 */
	public String getContentId() {
		// "cid:part1" gives "part1". The prefix check is case-sensitive.
		return href != null && href.startsWith("cid:") ? href.substring(4) : null;
	}

	public Map<String, String> getProperties() {
		return Collections.unmodifiableMap(properties);
	}

	public boolean isCompressed() {
		// Only a CompressionType of "application/gzip", in any case, counts. A missing property
		// means uncompressed.
		return "application/gzip".equalsIgnoreCase(properties.get("CompressionType"));
	}
}
