/*
 * Indexes brand records by lower-cased name for case-insensitive lookup, and remembers the record
 * flagged as default. A later record with the same name replaces the earlier one, and the last
 * default-flagged record added wins.
 */
package com.evtenia.ga.core.wcbrand;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.wcbrand.WebClientBrandVO;

import java.util.HashMap;
import java.util.Map;

public class BrandMapStore implements BrandStore 
{
	private Map<String, WebClientBrandVO> nameBrandMap = null;
	private WebClientBrandVO defaultBrand = null;

	protected BrandMapStore()
	{
		this.nameBrandMap = new HashMap<String, WebClientBrandVO>();
	}

	@Override
	public void add(WebClientBrandVO vo) 
	{
		this.nameBrandMap.put(vo.getName().toLowerCase(), vo);
		if(vo.isDefaultBrand())
			this.defaultBrand = vo; 
	}

	public Map<String, WebClientBrandVO> getStore()
	{
		return this.nameBrandMap;
	}
	
	public WebClientBrandVO getBrand(String brandName)
	{
		// Names that fail the emptiness check return null instead of being looked up.
		if(StringUtilities.isNotEmpty(brandName))
			return this.nameBrandMap.get(brandName.toLowerCase());
		else
			return null;
	}
	
	public WebClientBrandVO getDefaultBrand()
	{
		return this.defaultBrand;
	}
}
