/*
 * Collection codec for addons. It keeps a list of AddonVOCodec objects and mirrors entries into
 * the inherited children list. The list constructor and add() register each codec in both places.
 * createAddonElement only appends to the codec list and returns the new codec for the caller to
 * fill in.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

public class AddonVOListCodec extends AbstractXMLBean 
{
	private static final String TAG_NAME = "addons";
	private List<AddonVOCodec> addonCodecs = null;
	
	public AddonVOListCodec() 
	{
		addonCodecs = new ArrayList<>();
	}
	
	public AddonVOListCodec(List<AddonVOCodec> addonCodecs) 
	{
		// The caller's list is kept by reference, so later changes to it show through
		// getWrappedObject.
		this.addonCodecs = addonCodecs;
		
		for(AddonVOCodec i : addonCodecs)
		{
			children.add(i);
		}
	}
	
	public AddonVOCodec createAddonElement() 
	{
		// The new codec wraps an empty AddonVO and is not added to children.
		AddonVOCodec addonCodec = new AddonVOCodec();
		addonCodecs.add(addonCodec);
		return addonCodec;
	}
	
	public void add(AddonVOCodec addonCodec)
	{
		this.addonCodecs.add(addonCodec);
		this.children.add(addonCodec);
	}
	
	public List<AddonVOCodec> getWrappedObject()
	{ 
		return addonCodecs;
	}
	
	public String getTagName() 
	{
		return TAG_NAME;
	}
}
