/*
 * A list codec that adds nothing but the fixed tag name limitedDay.
 */
package com.evtenia.dpa.commandcenter.codec;

public class LimitedDayCodec extends AbstractListCodec
{
	private static final String TAG_NAME="limitedDay";

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}
}
