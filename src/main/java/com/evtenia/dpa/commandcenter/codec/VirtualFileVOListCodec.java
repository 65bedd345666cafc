/*
 * Maps a list of VirtualFileVO objects to the virtualFiles tag, keeping the VOs rather than their
 * codecs; it pairs with VirtualFileVOCodec to walk a tree of files.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.dao.VirtualFileVO;

import java.util.ArrayList;
import java.util.List;

public class VirtualFileVOListCodec extends AbstractXMLBean {

	private static final String TAG_NAME = "virtualFiles";

	private List<VirtualFileVO> virtualFileVOs = null;

	public VirtualFileVOListCodec() {

		super();
		virtualFileVOs = new ArrayList<VirtualFileVO>();
	}

	public VirtualFileVOListCodec(List<VirtualFileVO> virtualFiles) {

		// Kept by reference, so this codec and the caller share one list; a null list throws in
		// the loop below.
		this.virtualFileVOs = virtualFiles;
		for (VirtualFileVO value : virtualFileVOs) {
			children.add(new VirtualFileVOCodec(value));
		}
	}

	public VirtualFileVOCodec createVirtualFileElement() {

		// The new VO is appended to the list, but the codec is not added to children.
		VirtualFileVOCodec vfCodec = new VirtualFileVOCodec();
		virtualFileVOs.add(vfCodec.getWrappedObject());
		return(vfCodec);
	}

	public List<VirtualFileVO> getWrappedObject() {
		return(virtualFileVOs);
	}

	public String getTagName() {

		return(TAG_NAME);
	}
}
