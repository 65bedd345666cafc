package com.evtenia.ga.core.project;

import com.evtenia.ga.data.db.project.CompletedJobsByProjectSortColumns;
import com.evtenia.ga.data.db.project.CompletedJobsByProjectVO;

import java.util.Comparator;

/**
 * Used to compare projects based off current column selected for sorting.
 */
public class CompletedJobsByProjectComparator implements
		Comparator<CompletedJobsByProjectVO> {

	private CompletedJobsByProjectSortColumns sortBy = null;

	/**
	 * Constructor
	 * 
	 * @param sortBy - the column to sort by
	 */
	public CompletedJobsByProjectComparator(CompletedJobsByProjectSortColumns sortBy) {
		this.sortBy = sortBy;
	}

	@Override
	public int compare(CompletedJobsByProjectVO project1, CompletedJobsByProjectVO project2) {

		// A null sortBy throws here rather than falling through to the default case. An unhandled
		// column makes every pair equal, so a stable sort keeps the input order.
		switch (sortBy) {

		case PROJECT_PATH:
			return sortByProjectPath(project1, project2);

		case EXECUTION_TIME:
			return sortByExecutionTime(project1, project2);

		case BYTES_TRANSFERRED:
			return sortByBytesTransferred(project1, project2);

		case FILE_COUNT:
			return sortByFileCount(project1, project2);
			
		case JOB_COUNT:
			return sortByJobCount(project1, project2);

		default:
			return 0;
		}
	}

	/**
	 * Sort by domain name, then by Project Path
	 * 
	 * @param project1
	 * @param project2
	 * 
	 * @return int
	 */
	private int sortByProjectPath(CompletedJobsByProjectVO project1, CompletedJobsByProjectVO project2) {

		// Domain names are compared case-sensitively but project paths ignore case, so "A/x" and
		// "a/X" in the same domain tie. A null domain name or path throws.
		int result = project1.getDomainName().compareTo(project2.getDomainName());
		
		if (result == 0) {
			return project1.getProjectPath().compareToIgnoreCase(project2.getProjectPath());
		}
		
		return result;
		
	}

	/**
	 * Sort by Execution time, descending
	 * 
	 * @param project1
	 * @param project2
	 * 
	 * @return int
	 */
	private int sortByExecutionTime(CompletedJobsByProjectVO project1, CompletedJobsByProjectVO project2) {

		// The branches are inverted so the larger value sorts first (descending). Ties return 0,
		// leaving equal rows in input order under a stable sort.
		if (project1.getTotalExecutionTime() < project2.getTotalExecutionTime()) {
			return 1;
		} else if (project1.getTotalExecutionTime() == project2.getTotalExecutionTime()) {
			return 0;
		} else {
			return -1;
		}
		
	}

	/**
	 * Sort by bytes transferred, descending
	 * 
	 * @param project1
	 * @param project2
	 * 
	 * @return int
	 */
	private int sortByBytesTransferred(CompletedJobsByProjectVO project1, CompletedJobsByProjectVO project2) {

		// Descending as well: a project that moved 500 bytes sorts ahead of one that moved 20.
		if (project1.getTotalTransferSize() < project2.getTotalTransferSize()) {
			return 1;
		} else if (project1.getTotalTransferSize() == project2.getTotalTransferSize()) {
			return 0;
		} else {
			return -1;
		}
		
	}

	/**
	 * Sort by file count, descending
	 * 
	 * @param project1
	 * @param project2
	 * 
	 * @return int
	 */
	private int sortByFileCount(CompletedJobsByProjectVO project1,
			CompletedJobsByProjectVO project2) {

		// Descending file count; equal counts tie.
		if (project1.getFileCount() < project2.getFileCount()) {
			return 1;
		} else if (project1.getFileCount() == project2.getFileCount()) {
			return 0;
		} else {
			return -1;
		}
		
	}
	
	/**
	 * Sort by job count, descending
	 * 
	 * @param project1
	 * @param project2
	 * 
	 * @return int
	 */
	private int sortByJobCount(CompletedJobsByProjectVO project1, CompletedJobsByProjectVO project2) {

		// Descending job count; equal counts tie.
		if (project1.getJobCount() < project2.getJobCount()) {
			return 1;
		} else if (project1.getJobCount() == project2.getJobCount()) {
			return 0;
		} else {
			return -1;
		}

	}

}
