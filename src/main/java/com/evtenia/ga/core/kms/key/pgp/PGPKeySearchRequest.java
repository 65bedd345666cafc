/*
 * Holds the vault id and filter list for a PGP key search; both are set once in the constructor
 * and only read afterward, and PGPKeyAPI.search passes the request on.
 */
package com.evtenia.ga.core.kms.key.pgp;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.SearchRequest;

import java.util.List;

public class PGPKeySearchRequest extends SearchRequest
{
	private String vaultId=null;
	private List<BaseFilter> filters=null;
	
	public PGPKeySearchRequest(String vaultId,List<BaseFilter> filters)
	{
		this.vaultId=vaultId;
		this.filters=filters;
	}
	
	public String getVaultId()
	{
		return vaultId;
	}
	
	public List<BaseFilter> getFilters()
	{
		return filters;
	}
}
