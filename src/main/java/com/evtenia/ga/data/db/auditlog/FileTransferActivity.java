/*
 * Serializable holder for file transfer rows plus the sum of their counts, which is kept as a
 * separate total.
 */
package com.evtenia.ga.data.db.auditlog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileTransferActivity implements Serializable{
	
	private static final long serialVersionUID = -5538784451141850240L;
	private List<FileTransferItem> rows = null;
	private int total = 0;
	
	public FileTransferActivity(){
		rows = new ArrayList<FileTransferItem>();
	}
	
	public int getTotal() {
		return total;
	}
	public List<FileTransferItem> getRows() {
		
		
		return rows;
	}

	/**
	 * Recomputes total as the sum of each row's getCount, or 0 for a null list; rows changed later
	 * through getRows do not update total.
	 */
	public void setRows(List<FileTransferItem> rows) {
		this.rows = rows;
		total = 0;
		if(rows != null){
			for(FileTransferItem ftI : rows){
				total += ftI.getCount();
			}
		}
	}
	
	

}
