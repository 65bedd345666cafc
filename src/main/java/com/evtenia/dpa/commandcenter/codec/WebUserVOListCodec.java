/*
 * Wraps a list of WebUserVOCodec under the tag webUsers, keeping that list and the inherited
 * children list in step when users come through the constructor or add.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

public class WebUserVOListCodec extends AbstractXMLBean {

	private static final String TAG_NAME = "webUsers";
	private List<WebUserVOCodec> webUserCodecs = null;
	
	public WebUserVOListCodec() {
		webUserCodecs = new ArrayList<>();
	}
	
	public WebUserVOListCodec(List<WebUserVOCodec> webUserCodecs) {
		// Keeps the caller's list itself, not a copy.
		this.webUserCodecs = webUserCodecs;
		for (WebUserVOCodec userCodec: webUserCodecs) {
			children.add(userCodec);
		}
	}

	public WebUserVOCodec createWebUserElement() {
		// Added to the list only, not to children, unlike add.
		WebUserVOCodec user = new WebUserVOCodec();
		webUserCodecs.add(user);
		return(user);
	}
	
	public void add(WebUserVOCodec userCodec) {
		this.webUserCodecs.add(userCodec);
		children.add(userCodec);
	}
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	public List<WebUserVOCodec> getWrappedObject() {
		return(this.webUserCodecs);
	}
}
