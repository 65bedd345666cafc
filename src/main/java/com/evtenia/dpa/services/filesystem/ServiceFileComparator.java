/*
 * Orders ServiceFile entries for a sorted listing. Directories are grouped apart from files, and
 * entries within each group are compared by modification date, size or case-insensitive name,
 * according to the chosen column. Equal dates or sizes fall back to comparing by name.
 */
package com.evtenia.dpa.services.filesystem;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;

import java.io.Serializable;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceFileComparator implements Comparator<ServiceFile>,Serializable {

	private static final long serialVersionUID = -1569351830903736545L;
	
	private SortOrder order=null;
	private SortColumn column=null;
	private static final Logger LOGGER=LoggerFactory.getLogger(ServiceFileComparator.class);
	
	public ServiceFileComparator(SortColumn column, SortOrder order) {
		this.column = column;
		this.order = order;
	}



	/**
	 * Directories come before files in ascending order and after files in descending order.
	 */
	 public int compare(ServiceFile file1,ServiceFile file2) {
		try {
			boolean isDirectory1=file1.isDirectory();
			boolean isDirectory2=file2.isDirectory();
			
			// Any order other than DESCENDING, including null, acts as ascending, and a null or
			// unknown column sorts by name.
			if(isDirectory1 && !isDirectory2)
				return order==SortOrder.DESCENDING ? 1 : -1;
			else if(!isDirectory1 && isDirectory2)
				return order==SortOrder.DESCENDING ? -1 : 1;
			else if(column == SortColumn.MOD_DATE)
				return compareModDate(file1,file2);
			else if(column == SortColumn.SIZE)
				return compareSize(file1,file2);
			else
				return compareName(file1,file2);
		}catch(FileSystemException err) {
			// A failure reading file attributes is logged, and the pair is then treated as equal.
			LOGGER.error("Failed to compare files '" + file1.getPath() + "' and '" + file2.getPath() + "'");
			return 0;
		}
		

	}
	
	private int compareName(ServiceFile file1,ServiceFile file2) {
		int rc=file1.getName().compareToIgnoreCase(file2.getName());
		return order==SortOrder.DESCENDING ? -rc : rc;
	}

	private int compareModDate(ServiceFile file1,ServiceFile file2) throws FileSystemException {
		int rc=0;
		long value1=file1.getLastModifiedMillis();
		long value2=file2.getLastModifiedMillis();
		if(value1 > value2)
			rc=1;
		else if(value1 < value2)
			rc=-1;
		else
		  rc=compareName(file1,file2);
		// The rc from compareName already carries the order sign, so negating it here flips it
		// back. Example: with DESCENDING, "a" and "b" of equal date give a positive value from
		// compareName and a negative one here, so "a" sorts before "b".
		return order==SortOrder.DESCENDING ? -rc : rc;
	}



	private int compareSize(ServiceFile file1,ServiceFile file2) throws FileSystemException {
		int rc=0;
		long value1=file1.length();
		long value2=file2.length();
		if(value1 > value2)
			rc=1;
		else if(value1 < value2)
			rc=-1;
		else
		  rc=compareName(file1,file2);
		// Ties on size get the same double negation as compareModDate, so they come out in
		// ascending name order under DESCENDING.
		return order==SortOrder.DESCENDING ? -rc : rc;
	}


}
