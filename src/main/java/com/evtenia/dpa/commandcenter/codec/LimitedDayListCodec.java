/*
 * Collects LimitedDayCodec entries under the limitedDays tag, either created empty or added
 * ready-made.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

public class LimitedDayListCodec extends AbstractXMLBean
{
	private static final String TAG_NAME="limitedDays";
	private List<LimitedDayCodec>limitedDays=null;
	
	public LimitedDayListCodec()
	{
		limitedDays=new ArrayList<LimitedDayCodec>();
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	/**
	 * Only appends to the list; add also registers the codec in children, so entries made here are
	 * not among the children.
	 */
	public LimitedDayCodec createLimitedDayElement()
	{
		LimitedDayCodec ldc=new LimitedDayCodec();
		limitedDays.add(ldc);
		return ldc;
	}
	
	public void add(LimitedDayCodec ldc)
	{
		limitedDays.add(ldc);
		children.add(ldc);
	}
	
	public List<LimitedDayCodec> getLimitedDays()
	{
		return limitedDays;
	}
}
