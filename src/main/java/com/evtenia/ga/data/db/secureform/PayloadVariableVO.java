package com.evtenia.ga.data.db.secureform;

import com.evtenia.ga.core.secureform.SFComponentType;

import java.io.Serializable;
import java.util.List;

/**
 * The value a user entered in one component of a secure form payload. Components of a repeating
 * group carry their index in the group and the index of their parent; both are null otherwise.
 */
public class PayloadVariableVO implements Serializable, Cloneable {

	private static final long serialVersionUID = 152716729841976054L;

	/**
	 * An Integer so that a variable without an id holds null rather than 0.
	 */
	private Integer id = null;
	private String payloadId = null;
	private String componentId = null;
	private String componentLabel = null;
	private String variableName = null;
	private String variableValue = null;
	private SFComponentType type = null;
	private boolean dataEncrypted = false;
	private String parentId = null;
	/**
	 * Both stay null outside a repeating group, so unboxing either without a null check throws a
	 * NullPointerException.
	 */
	private Integer parentIndex = null;
	private Integer index = null;
	/**
	 * Both lists start null, not empty; callers must check before iterating them.
	 */
	private List<PayloadOptionVO> options = null;
	private List<PayloadFileVO> files = null;

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPayloadId() {
		return this.payloadId;
	}

	public void setPayloadId(String payloadId) {
		this.payloadId = payloadId;
	}

	public String getComponentId() {
		return this.componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	public String getComponentLabel() {
		return this.componentLabel;
	}

	public void setComponentLabel(String componentLabel) {
		this.componentLabel = componentLabel;
	}

	public String getVariableName() {
		return this.variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getVariableValue() {
		return this.variableValue;
	}

	public void setVariableValue(String variableValue) {
		this.variableValue = variableValue;
	}

	public SFComponentType getType() {
		return this.type;
	}

	public void setType(SFComponentType type) {
		this.type = type;
	}

	public void setDataEncrypted(boolean dataEncrypted) {
		this.dataEncrypted = dataEncrypted;
	}

	public String getParentId() {
		return this.parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Integer getParentIndex() {
		return this.parentIndex;
	}

	public void setParentIndex(Integer parentIndex) {
		this.parentIndex = parentIndex;
	}

	public Integer getIndex() {
		return this.index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public List<PayloadOptionVO> getOptions() {
		return this.options;
	}

	public void setOptions(List<PayloadOptionVO> options) {
		this.options = options;
	}

	public List<PayloadFileVO> getFiles() {
		return this.files;
	}

	public void setFiles(List<PayloadFileVO> files) {
		this.files = files;
	}

	/**
	 * Named get rather than is; bean tools still find the boolean property dataEncrypted through
	 * it.
	 */
	public boolean getDataEncrypted() {
		return dataEncrypted;
	}

	/**
	 * Returns a copy of the variable that shares its options and files.
	 */
	@Override
	public PayloadVariableVO clone() {
		try {
			// Object.clone copies field by field: adding to the copy's options or files changes
			// the original's lists too, but setting a new list on the copy leaves the original
			// alone.
			return (PayloadVariableVO) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable; wrapping it lets clone declare
			// no checked exception.
			throw new IllegalStateException(e);
		}
	}
}
