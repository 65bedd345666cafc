/*
 * A list codec with no content of its own, whose tag name is chosen by the caller at construction.
 */
package com.evtenia.dpa.commandcenter.codec;

public class EmptyListCodec extends AbstractListCodec
{

	private String tagName=null;
	
	public EmptyListCodec(String tagName)
	{
		this.tagName=tagName;
	}

	@Override
	public String getTagName()
	{
		return this.tagName;
	}
}
