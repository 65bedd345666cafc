/*
 * Keeps a list of ConditionVO objects for the conditions tag, wrapping each existing one in its
 * own ConditionVOCodec child, or growing the list as condition codecs are created.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.dao.ConditionVO;

import java.util.ArrayList;
import java.util.List;

public class ConditionVOListCodec extends AbstractXMLBean
{
	private static final String TAG_NAME="conditions";
	private List<ConditionVO>conditions=null;
	
	public ConditionVOListCodec()
	{
		conditions=new ArrayList<ConditionVO>();
	}
	
	public ConditionVOListCodec(List<ConditionVO>conditions)
	{
		this.conditions=conditions;
		for(ConditionVO aVO:conditions)
			children.add(new ConditionVOCodec(aVO));
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}
	
	/**
	 * Appends the new codec's ConditionVO to the list before returning the codec, so values later
	 * set on the codec show up in the list; the codec itself is not added to children.
	 */
	public ConditionVOCodec createConditionElement()
	{
		ConditionVOCodec codec=new ConditionVOCodec();
		conditions.add(codec.getWrappedObject());
		return codec;
	}
	
	public List<ConditionVO>getWrappedObject()
	{
		return conditions;
	}

}
