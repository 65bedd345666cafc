/*
 * Sink for brand records; getStore returns the backing container untyped.
 */
package com.evtenia.ga.core.wcbrand;

import com.evtenia.ga.data.db.wcbrand.WebClientBrandVO;

public interface BrandStore 
{
	public void add(WebClientBrandVO vo);
	public Object getStore();
}
