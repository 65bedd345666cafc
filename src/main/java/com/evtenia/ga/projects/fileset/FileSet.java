package com.evtenia.ga.projects.fileset;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectMessages;
import com.evtenia.ga.projects.ProjectUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A &lt;fileset dir="..."&gt;: the files of a folder (and, when recursive, of its sub folders)
 * that pass its wildcard filters. Each found file keeps the folder as its base directory, so
 * that tasks can rebuild the relative paths.
 */
public abstract class FileSet extends ProjectComponent
{
	private static final long serialVersionUID = -1212245939669466565L;

	public static final String TAG_NAME = "fileset";
	public static final String ATTR_DIR = "dir";
	public static final String ATTR_RECURSIVE = "recursive";

	private String dirAttribute = null;
	private String recursiveAttribute = null;
	private List<WildcardFilter> filters = new ArrayList<WildcardFilter>();

	private transient BaseFile dir = null;
	private transient boolean recursive = false;

	public FileSet(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "File Set";
	}

	@Override
	public String getComponentHeaderAttribute()
	{
		return this.dirAttribute;
	}

	public String getDirAttribute()
	{
		return this.dirAttribute;
	}

	public void setDirAttribute(String dirAttribute)
	{
		this.dirAttribute = dirAttribute;
	}

	public String getRecursiveAttribute()
	{
		return this.recursiveAttribute;
	}

	public void setRecursiveAttribute(String recursiveAttribute)
	{
		this.recursiveAttribute = recursiveAttribute;
	}

	public WildcardFilter createWildcardFilterElement()
	{
		WildcardFilter f = new WildcardFilter(this);
		this.filters.add(f);
		return f;
	}

	public void removeWildcardFilterElement(WildcardFilter f)
	{
		this.filters.remove(f);
	}

	public List<WildcardFilter> getWildcardFilterElements()
	{
		return this.filters;
	}

	/**
	 * The folder named by dir, resolved for this run.
	 */
	protected abstract BaseFile resolveDir(String dir) throws ExecutionException;

	@Override
	public void validateAttributes() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		ProjectUtilities.validateFile(this, TAG_NAME, ATTR_DIR, this.dirAttribute, true, messages);
		ProjectUtilities.validateBoolean(this, TAG_NAME, ATTR_RECURSIVE, this.recursiveAttribute, false, messages);
		if (!messages.isEmpty())
			throw new ValidationException(messages);
	}

	/**
	 * Resolves the folder and the filters for this run. The folder must exist.
	 */
	public void internalValidate() throws ExecutionException
	{
		String d = ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_DIR, this.dirAttribute, false);
		this.dir = resolveDir(d);
		this.recursive = this.recursiveAttribute != null
				&& ProjectUtilities.internalValidateBoolean(this, TAG_NAME, ATTR_RECURSIVE, this.recursiveAttribute);
		try
		{
			if (!this.dir.isDirectory())
				throw new ExecutionException(ProjectMessages.getFileNotFoundError(getDisplayString(), this.dir));
		}
		catch (FileSystemException e)
		{
			throw ProjectUtilities.getExecutionException(this, e);
		}
		for (WildcardFilter f : this.filters)
			f.internalValidate();
	}

	/**
	 * The matching files, in the order the folder lists them (sub folders' files after their
	 * folder's when recursive). The element type is the caller's: local file sets give local
	 * files.
	 */
	@SuppressWarnings("unchecked")
	public <T extends BaseFile> FileList<T> getFileList() throws ExecutionException
	{
		if (this.dir == null)
			internalValidate();
		FileList<BaseFile> list = new FileList<BaseFile>(10);
		try
		{
			collect(this.dir, list);
		}
		catch (FileSystemException e)
		{
			throw ProjectUtilities.getExecutionException(this, e);
		}
		return (FileList<T>) (FileList<?>) list;
	}

	private void collect(BaseFile folder, FileList<BaseFile> list) throws FileSystemException
	{
		BaseFile[] files = folder.listFiles();
		if (files == null)
			return;
		for (BaseFile f : files)
		{
			if (f.isDirectory())
			{
				if (this.recursive)
					collect(f, list);
				continue;
			}
			if (accept(f.getName()))
			{
				f.setBaseDir(this.dir);
				list.add(f);
			}
		}
	}

	private boolean accept(String name)
	{
		for (WildcardFilter f : this.filters)
		{
			if (!f.accept(name))
				return false;
		}
		return true;
	}
}
