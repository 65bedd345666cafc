package com.evtenia.dpa.util;

import java.util.ArrayList;

/**
 * A list of files, such as the files a project task works on or produces.
 *
 * @param <T> the kind of file
 */
public class FileList<T> extends ArrayList<T>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Empty, with ArrayList's default capacity.
	 */
	public FileList()
	{
		super();
	}

	public FileList(int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * The number of files.
	 */
	public int getSize()
	{
		// The same as size(), exposed as a bean-style getter.
		return size();
	}
}
