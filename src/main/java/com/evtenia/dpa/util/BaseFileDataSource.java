/*
 * Exposes a BaseFile as an activation DataSource, opening its streams through the supplied
 * IOStreamFactory. Each stream handed out is recorded in streams so that close can release all of
 * them at once. A failure closing one stream is ignored, and the rest are still closed.
 */
package com.evtenia.dpa.util;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.io.IOStreamFactory;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataSource;
import javax.activation.FileTypeMap;

public class BaseFileDataSource implements DataSource
{
	private BaseFile file = null;
	private IOStreamFactory streamFactory = null;
	public List<Closeable> streams = null;

	public BaseFileDataSource(BaseFile file, IOStreamFactory streamFactory)
	{
		this.file = file;
		this.streamFactory = streamFactory;
		this.streams = new ArrayList<Closeable>();
	}

	@Override
	public String getContentType() {
		// The MIME type comes only from the file name, looked up in the default FileTypeMap, so
		// report.pdf gets whatever type that map holds for the pdf extension.
		return FileTypeMap.getDefaultFileTypeMap().getContentType(file.getName());
	}

	@Override
	public InputStream getInputStream() throws IOException {
		InputStream stream = streamFactory.getInputStream(file);
		streams.add(stream);
		return stream;
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		OutputStream stream = streamFactory.getOutputStream(file);
		streams.add(stream);
		return stream;
	}

	public void close() {
		for(Closeable closeable: streams) {
			if(closeable != null) {
				try {
					closeable.close();
				} catch(IOException ioe) {
					//no-op as we don't really care at this point
				}
			}
		}
	}
}
