/*
 * Opens input and output streams on BaseFile objects for attachment transfer. Reads reuse the
 * InputStreamOptions given to the constructor, changing only their offset. Each write gets new
 * OutputStreamOptions that carry the append flag and the file's encryption info from
 * EncryptedFolderCache. File-system failures during a write surface as IOException.
 */
package com.evtenia.ga.ws;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOStreamFactory;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SFAttachmentIOStreamFactory implements IOStreamFactory
{
	private InputStreamOptions options = null;
	
	public SFAttachmentIOStreamFactory(final InputStreamOptions options)
	{
		this.options = options;
	}

	
	@Override
	public InputStream getInputStream(BaseFile file) throws IOException
	{
		return getInputStream(file, 0L);
	}

	public InputStream getInputStream(BaseFile file, long offset) throws IOException
	{
		// The offset is written into the constructor's shared options object, so it stays set for
		// later reads that use the same object. The no-offset overload resets it to 0.
		options.setOffset(offset);
		return getInputStream(file, options);
	}
	
	public InputStream getInputStream(BaseFile file, InputStreamOptions options) throws IOException
	{
		return file.getInputStream(options);
	}

	public OutputStream getOutputStream(BaseFile file, boolean append) throws IOException
	{
		OutputStreamOptions options = new OutputStreamOptions();
		options.setAppend(append);
		
		return getOutputStream(file, options);
	}
	
	public OutputStream getOutputStream(BaseFile file, OutputStreamOptions options) throws IOException
	{
		try
		{
			// Encryption info is looked up per file, so writes into an encrypted folder get that
			// folder's settings without the caller supplying them.
			options.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(file));
			return file.getOutputStream(options);
		}
		catch(FileSystemException e)
		{
			// A FileSystemException raised in the try is rethrown as IOException with the same
			// message and cause, to fit the IOStreamFactory signatures.
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public OutputStream getOutputStream(BaseFile file) throws IOException
	{
		return getOutputStream(file, false);
	}
}
