/*
 * Maps a list of SecureFormVO objects to the secureForms tag, keeping the VOs themselves rather
 * than their codecs.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.secureform.SecureFormVO;

import java.util.ArrayList;
import java.util.List;

public class SecureFormNameListCodec extends AbstractXMLBean {

	private static final String TAG_NAME = "secureForms";

	private List<SecureFormVO> forms = null;

	public SecureFormNameListCodec() {

		super();
		forms = new ArrayList<SecureFormVO>();
	}

	public SecureFormNameListCodec(List<SecureFormVO> list) {

		// The given list is kept by reference, not copied, and each VO gets a SecureFormNameCodec
		// child; a null list throws in the loop.
		forms = list;
		for (SecureFormVO value : list) {
			SecureFormNameCodec form = new SecureFormNameCodec(value);
			children.add(form);
		}
	}

	public SecureFormNameCodec createSecureFormElement() {

		// The codec itself is not added to children, but its VO is, so a name set on the codec
		// later shows in the VO already in the list.
		SecureFormNameCodec form = new SecureFormNameCodec();
		forms.add(form.getWrappedObject());
		return(form);
	}

	public List<SecureFormVO> getWrappedObject() {
		return(forms);
	}

	public String getTagName() {

		return(TAG_NAME);
	}

}
