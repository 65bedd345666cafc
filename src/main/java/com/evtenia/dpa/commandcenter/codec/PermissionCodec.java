/*
 * A list codec whose only addition is the fixed tag name permission.
 */
package com.evtenia.dpa.commandcenter.codec;

public class PermissionCodec extends AbstractListCodec
{
	private static final String TAG_NAME="permission";

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}
}
