/*
 * Collects brand records in a list in the order they are added; getStore returns that same list,
 * which callers may sort in place.
 */
package com.evtenia.ga.core.wcbrand;

import com.evtenia.ga.data.db.wcbrand.WebClientBrandVO;

import java.util.ArrayList;
import java.util.List;

public class BrandListStore implements BrandStore 
{
	private List<WebClientBrandVO> vos = null;

	protected BrandListStore()
	{
		this.vos = new ArrayList<WebClientBrandVO>();
	}

	@Override
	public void add(WebClientBrandVO vo) 
	{
		this.vos.add(vo);
	}

	public List<WebClientBrandVO> getStore()
	{
		return this.vos;
	}
}
