/*
 * Wraps a GoDriveCommentVO for the UI layer, passing each property read or write straight through
 * to that one object, so edits made through the setters show up in the object getVO returns. The
 * locale given to the constructor goes to the UIWrapperVO base.
 */
package com.evtenia.ga.ui.core.godrive;

import com.evtenia.ga.data.db.godrive.GoDriveCommentVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.sql.Timestamp;
import java.util.Locale;

public class GoDriveCommentUI extends UIWrapperVO
{
	private static final long serialVersionUID = -819797926435801651L;

	/**
	 * Set once in the constructor and never replaced; every accessor dereferences it, so the
	 * wrapper needs a non-null comment object.
	 */
	private GoDriveCommentVO vo = null;

	public GoDriveCommentUI(Locale aLocale,GoDriveCommentVO aVo)
	{
		super(aLocale);
		this.vo=aVo;
	}
	
	public GoDriveCommentVO getVO()
	{
		return vo;
	}

	public int getId()
	{
		return vo.getId();
	}

	public String getCommentText()
	{
		return vo.getCommentText();
	}

	public void setCommentText(String aCommentText)
	{
		vo.setCommentText(aCommentText);
	}

	public int getCreatedBy()
	{
		return vo.getCreatedBy();
	}

	public void setCreatedBy(int aCreatedBy)
	{
		vo.setCreatedBy(aCreatedBy);
	}

	/**
	 * Returns the creation time as text built by the inherited formatTimestamp, while setCreatedOn
	 * takes a Timestamp, so a value read here cannot be passed back to the setter.
	 */
	public String getCreatedOn()
	{
		return formatTimestamp(vo.getCreatedOn());
	}

	public void setCreatedOn(Timestamp aCreatedOn)
	{
		vo.setCreatedOn(aCreatedOn);
	}

	public int getFileId()
	{
		return vo.getFileId();
	}

	public void setFileId(int aFileId)
	{
		vo.setFileId(aFileId);
	}

	public int getModifiedBy()
	{
		return vo.getModifiedBy();
	}

	public void setModifiedBy(int aModifiedBy)
	{
		vo.setModifiedBy(aModifiedBy);
	}

	public String getModifiedOn()
	{
		return formatTimestamp(vo.getModifiedOn());
	}

	public void setModifiedOn(Timestamp aModifiedOn)
	{
		vo.setModifiedOn(aModifiedOn);
	}

	public int getParentCommentId()
	{
		return vo.getParentCommentId();
	}

	public void setParentCommentId(int aParentCommentId)
	{
		vo.setParentCommentId(aParentCommentId);
	}

	public void setEditing(boolean aEditing)
	{
		vo.setEditing(aEditing);
	}
	
	public boolean isEditing()
	{
		return vo.isEditing();
	}
}
