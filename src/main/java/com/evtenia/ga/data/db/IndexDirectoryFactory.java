/*
 * Opens a Lucene FSDirectory for a folder; when the property is unset the default name auto is
 * parsed.
 */
package com.evtenia.ga.data.db;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.MMapDirectory;
import org.apache.lucene.store.NIOFSDirectory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chooses the Lucene directory type from the com.evtenia.lucene.fsDirectory system property.
 */
public class IndexDirectoryFactory {
	private static final Logger LOGGER = LoggerFactory.getLogger(IndexDirectoryFactory.class);
	
	public static FSDirectory open(File location) throws IOException {
		String indexDirType = System.getProperty("com.evtenia.lucene.fsDirectory",
				IndexDirectoryType.AUTO.getName());
		// AUTO is preset so an unknown value such as "ram" only logs a warning and still opens a
		// directory.
		IndexDirectoryType type = IndexDirectoryType.AUTO;
		try {
			type = IndexDirectoryType.parse(indexDirType);
		} catch (IllegalArgumentException e) {
			LOGGER.warn("Unknown index directory type '" + indexDirType +
					"'. Using type 'auto'.");
		}
		
		FSDirectory indexLoc = null;
		switch (type) {
		case AUTO:
			// FSDirectory.open lets Lucene pick the implementation suited to the platform; the
			// other cases force one.
			indexLoc = FSDirectory.open(location);
			break;
		case MMAP:
			indexLoc = new MMapDirectory(location);
			break;
		case NIO:
			indexLoc = new NIOFSDirectory(location);
			break;
		case SIMPLE:
			indexLoc = new SimpleFSDirectory(location);
			break;
		}
		
		return indexLoc;
	}
}
