/*
 * Pairs a PGP key list with a record count kept in the inherited totalRecords field; nothing
 * checks that the count equals the list size.
 */
package com.evtenia.ga.core.kms.key.pgp;

import com.evtenia.ga.core.common.SearchResults;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;

import java.util.List;

public class PGPKeySearchResults extends SearchResults
{
	private List<PGPKeyVO> keys=null;
	
	public PGPKeySearchResults(int totalRecords,List<PGPKeyVO> keys)
	{
		this.totalRecords=totalRecords;
		this.keys=keys;
	}
	
	public List<PGPKeyVO> getKeys()
	{
		return keys;
	}
}
