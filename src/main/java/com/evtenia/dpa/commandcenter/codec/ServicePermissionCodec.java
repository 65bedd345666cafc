/*
 * Supplies the servicePermission tag name to the inherited AbstractListCodec behaviour.
 */
package com.evtenia.dpa.commandcenter.codec;

public class ServicePermissionCodec extends AbstractListCodec {

	private static final String TAG_NAME = "servicePermission";

	public String getTagName() {

		return(TAG_NAME);
	}
}
