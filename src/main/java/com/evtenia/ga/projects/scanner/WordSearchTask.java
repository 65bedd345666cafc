package com.evtenia.ga.projects.scanner;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.ProjectLocation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

/**
 * A ProjectScannerTask that searches a string in a project file
 * content<p>
 *
 */

public class WordSearchTask implements ProjectScannerTask
{
	/**
	 * Holds one entry per file where the search found at least one occurrence. The list is
	 * returned as is, so callers see later additions.
	 */
	private List<ProjectSearchResult> results = null;
	private BufferedSearch worker = null;

	/**
	 * Creates a new task
	 * @param word - the word to search
	 * @param caseSensitive - whether the search is case sensitive
	 * @throws PatternSyntaxException if the specified expression is not a valid
	 *            regular expression
	 */

	public WordSearchTask(String word,boolean caseSensitive)
		throws PatternSyntaxException
	{
		super();
		results=new ArrayList<ProjectSearchResult>();
		worker=new BufferedSearch();
		worker.setSearch(word);
		// File content is decoded as UTF-8 whatever the platform default is.
		worker.setEncoding("UTF-8");
		worker.setCaseSensitive(caseSensitive);
	}

	/**
	 * Executes the task
	 * @param vo - the projectVO where the file to search is
	 * @param location - the location of the file to search
	 * @throws ExecutionException if error occurs
	 */

	public void execute(ProjectVO vo,ProjectLocation location)
		throws ExecutionException
	{
		File f=location.getFile();
		int occurrences=0;
		try
		{
			// The path is resolved again with -1 as the first argument before searching, instead
			// of being used directly.
			occurrences=worker.execute(FileSystemUtilities.resolveLocalFile(
					-1,f.getPath()));
			// Files with no match add no entry, so every result holds a count of at least one.
			if (occurrences > 0)
				results.add(new ProjectSearchResult(vo,location,occurrences));
		}
		catch (FileSystemException e)
		{
			// The file system failure is kept as the cause, so the message and trace reach the
			// caller.
			throw new ExecutionException(e.getMessage(),e);
		}
	}

	/**
	 * @return the search results
	 */

	public List<ProjectSearchResult> getResults()
	{
		return results;
	}

}
