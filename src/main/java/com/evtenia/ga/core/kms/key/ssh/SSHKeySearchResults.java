/*
 * Pairs an SSH key list with a record count kept in the inherited totalRecords field; nothing
 * checks that the count equals the list size.
 */
package com.evtenia.ga.core.kms.key.ssh;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;

import java.util.List;

public class SSHKeySearchResults extends SearchResults
{
	private List<SSHKeyVO> keys=null;
	
	public SSHKeySearchResults(int totalRecords,List<SSHKeyVO> keys)
	{
		this.totalRecords=totalRecords;
		this.keys=keys;
	}
	
	public List<SSHKeyVO> getKeys()
	{
		return keys;
	}
}
