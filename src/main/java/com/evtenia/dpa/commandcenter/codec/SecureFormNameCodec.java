/*
 * Wraps a SecureFormVO under the secureForm tag, exposing only its name; getWrappedObject returns
 * the same VO the constructor created or was given.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.secureform.SecureFormVO;

public class SecureFormNameCodec extends AbstractXMLBean {

	private static final String TAG_NAME = "secureForm";

	private SecureFormVO form = null;

	public SecureFormNameCodec() {

		form = new SecureFormVO();
	}

	public SecureFormNameCodec(SecureFormVO form) {

		this.form = form;
	}

	public String getNameElement() {

		return(form.getName());
	}

	public void setNameElement(String name) {

		form.setName(name);
	}

	public SecureFormVO getWrappedObject() {

		return(form);
	}

	public String getTagName() {

		return(TAG_NAME);
	}

}
