/*
 * Lucene settings shared by every writer config: 4.7 compatibility, create-or-append opening, and
 * a 32 MB RAM buffer before flushing.
 */
package com.evtenia.ga.data.db;

import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.util.Version;

public class LuceneConstants {
	public static final Version LUCENE_VERSION = Version.LUCENE_47;
	public static final IndexWriterConfig.OpenMode INDEX_OPEN_MODE =
			IndexWriterConfig.OpenMode.CREATE_OR_APPEND;
	public static final double RAM_BUFFER_SIZE = 32.0;
}
