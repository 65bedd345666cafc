package com.evtenia.ga.projects;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOStreamFactory;
import com.evtenia.ga.projects.addons.ExecutionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens file streams for a running project through its execution context, so that folder
 * encryption and file locks apply.
 */
public class ProjectIOStreamFactory implements IOStreamFactory
{
	private ExecutionContext context = null;

	public ProjectIOStreamFactory(ExecutionContext context)
	{
		this.context = context;
	}

	public InputStream getInputStream(BaseFile file) throws IOException
	{
		// Offset 0 reads from the start of the file.
		return getInputStream(file, 0L);
	}

	public InputStream getInputStream(BaseFile file, long offset) throws IOException
	{
		InputStreamOptions options = new InputStreamOptions();
		options.setOffset(offset);
		return getInputStream(file, options);
	}

	public InputStream getInputStream(BaseFile file, InputStreamOptions options) throws IOException
	{
		// Every overload ends in the context's getInputStream or getOutputStream, so the context
		// handles each stream this factory opens; a null context fails only at the first call.
		return this.context.getInputStream(file, options);
	}

	public OutputStream getOutputStream(BaseFile file) throws IOException
	{
		// Opens without append; what happens to existing content is up to the context.
		return getOutputStream(file, false);
	}

	public OutputStream getOutputStream(BaseFile file, boolean append) throws IOException
	{
		OutputStreamOptions options = new OutputStreamOptions();
		options.setAppend(append);
		return getOutputStream(file, options);
	}

	public OutputStream getOutputStream(BaseFile file, OutputStreamOptions options) throws IOException
	{
		return this.context.getOutputStream(file, options);
	}
}
