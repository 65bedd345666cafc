package com.evtenia.ga.data.db.icap.fileexemption;

import com.evtenia.ga.service.shared.icap.data.IcapDataType;

import java.io.Serializable;
import java.util.Map;

/**
 * An attribute of a transfer that file exemptions can test, with the tests it allows and the kind
 * of value each test takes.
 */
public class IcapAttributeVO implements Serializable {

	private static final long serialVersionUID = 158489561470904228L;

	private int id = 0;
	private String name = null;
	private IcapDataType dataType = null;
	/**
	 * Keys are the tests this attribute allows, each mapped to the kind of value it takes.
	 * IcapExpressionVO overrides neither equals nor hashCode, so a lookup finds a test only by the
	 * same object.
	 */
	private Map<IcapExpressionVO, IcapValueTypeVO> expressions = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IcapDataType getDataType() {
		return this.dataType;
	}

	public void setDataType(IcapDataType dataType) {
		this.dataType = dataType;
	}

	public Map<IcapExpressionVO, IcapValueTypeVO> getExpressions() {
		return this.expressions;
	}

	public void setExpressions(Map<IcapExpressionVO, IcapValueTypeVO> expressions) {
		this.expressions = expressions;
	}
}
