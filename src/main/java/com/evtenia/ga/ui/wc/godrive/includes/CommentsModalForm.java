/*
 * Backs a modal that lists the comments on one drive item and lets the user add or delete them.
 * getComments must run first: it loads the item for the session user and wraps each stored comment
 * for display, filling the itemVO and comments fields that saving and deleting rely on. addComment
 * opens a draft, and saveComment stamps it, inserts it and appends it to the list. Deletion acts
 * on the row picked through commentClicked. Each successful insert or delete sets a flag that lets
 * callJSCallback run its script.
 */
package com.evtenia.ga.ui.wc.godrive.includes;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.exceptions.CommentMaxLengthExceededException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.data.db.godrive.GoDriveCommentVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveCommentUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentsModalForm
{
	private Logger LOGGER = LoggerFactory.getLogger(CommentsModalForm.class);

	/**
	 * Null until a load succeeds with a non-null comment list, or until the first saved comment
	 * creates it.
	 */
	private List<GoDriveCommentUI> comments;

	/**
	 * Only reported through isReadonly; the save and delete methods here do not consult it.
	 */
	private boolean readonly = false;
	/**
	 * selectedComment is the row chosen for deletion, and activeComment is the draft being
	 * written.
	 */
	private GoDriveCommentUI selectedComment = null;
	private GoDriveCommentUI activeComment = null;

	private GoDriveItemVO itemVO = null;
	private int itemId = 0;
	private boolean changesMade = false;
	private String jsCallback = null;
	/**
	 * Supplies the user id for the item lookup and the session for inserts and deletes.
	 */
	private UserSession userSession = null;

	public CommentsModalForm(int itemId, UserSession userSession, boolean readonly, String jsCallback)
	{
		this.userSession = userSession;
		this.readonly = readonly;
		this.itemId = itemId;
		this.jsCallback = jsCallback;
	}

	public List<GoDriveCommentUI> getComments()
	{
		if (this.itemVO == null)
		{
			try
			{
				// If this fails, itemVO stays null and each later call retries; saveComment then
				// refuses the comment with the no-access message.
				this.itemVO = GoDriveAPI.getItemByUser(WebClientUIUtilities.getWebUserSession(), itemId, userSession.getUserId(), false, true, GoDriveLockCheckType.NONE);
				// This local list shadows the field; the field is only replaced when the item has
				// a comment list.
				List<GoDriveCommentVO> comments = this.itemVO.getComments();
				if (comments != null)
				{
					this.comments = new ArrayList<GoDriveCommentUI>(comments.size());
					for (GoDriveCommentVO vo : comments)
					{
						this.comments.add(new GoDriveCommentUI(WebClientUIUtilities.getBrowserLocale(), vo));
					}
				}
			}
			catch (Exception e)
			{
				LOGGER.error("Error retrieving item", e);
			}
		}
		return this.comments;
	}

	/**
	 * Save the comment
	 */
	public void saveComment()
	{
		if (StringUtilities.isEmpty(activeComment.getCommentText()))
		{
			// There is no text so bail out
			this.activeComment = null;
			return;
		}

		// The item did not load (getComments logged why), so there is nothing to comment on
		if (this.itemVO == null)
		{
			this.activeComment = null;
			UIUtilities.addError(getBundleString("error.noaccess"), true);
			return;
		}

		// Stays true on success and on access errors, which discard the draft; it becomes false
		// only where the typed text should survive.
		boolean clearActiveComment = true;
		WebUserVO currentUser = WebClientUIUtilities.getCurrentUser();
		// One timestamp is used for both creation and modification, so a new comment shows them
		// equal.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		// Set the properties
		activeComment.setCreatedBy(currentUser.getId());
		activeComment.setCreatedOn(timestamp);
		activeComment.setModifiedBy(currentUser.getId());
		activeComment.setModifiedOn(timestamp);
		// The file id comes from the loaded item rather than the constructor's itemId.
		activeComment.setFileId(this.itemVO.getItemId());
		activeComment.setParentCommentId(-1);
		activeComment.setEditing(false);

		try
		{
			GoDriveAPI.insertComment(userSession, itemVO, activeComment.getVO());
			// The item may have had no comment list, so the first saved comment creates one.
			if (this.comments == null)
				this.comments = new ArrayList<GoDriveCommentUI>(1);
			// Appended locally only after the insert returns, so the list shows the comment
			// without a reload.
			this.comments.add(activeComment);
			changesMade = true;
		}
		catch (NoAccessException noAccess)
		{
			UIUtilities.addError(getBundleString("error.noaccess"), true);

		}
		catch (PermissionDeniedException noAccess)
		{
			UIUtilities.addError(getBundleString("error.permission.denied"), true);
		}
		catch (CommentMaxLengthExceededException ie)
		{
			// The draft stays open so the user can shorten the text and save again.
			clearActiveComment = false;
			UIUtilities.addError(getBundleString("error.maxLength"), true);
		}
		catch (DAOException ex)
		{
			// Database errors are only logged; the draft is kept open so the typed text is not lost.
			clearActiveComment = false;
			LOGGER.error(ex.getMessage(), ex);
		}

		// Clear out the active comment
		if (clearActiveComment)
			this.activeComment = null;
	}

	public void commentClicked(ActionEvent event)
	{
		// A click that yields no row object keeps the previous selection.
		GoDriveCommentUI activeComment = (GoDriveCommentUI) TableUtilities.getSelectedRowObject(event);
		if (activeComment != null)
			this.selectedComment = activeComment;
	}

	/**
	 * Delete the comment
	 */
	public void deleteComment()
	{
		if (this.comments != null)
		{
			try
			{
				// The count is read before removal and passed to the API together with the
				// comment.
				int commentCount = this.comments.size();
				GoDriveAPI.deleteComment(userSession, itemVO, selectedComment.getVO(), commentCount);
				// The comment leaves the local list only after the API call succeeds.
				this.comments.remove(selectedComment);
				changesMade = true;
			}
			catch (NoAccessException noAccess)
			{
				UIUtilities.addError(getBundleString("error.noaccess"), true);
			}
			catch (PermissionDeniedException noAccess)
			{
				UIUtilities.addError(getBundleString("error.permission.denied"), true);
			}
			catch (DAOException ex)
			{
				LOGGER.error(ex.getMessage(), ex);
			}
		}
		// Cleared on every path, so a failed delete needs a fresh click before retrying.
		this.selectedComment = null;
	}

	/**
	 * Cancel the comment
	 */
	public void cancelComment()
	{
		this.activeComment = null;
	}

	/**
	 * Add a new comment
	 */
	public void addComment()
	{
		GoDriveCommentVO vo = new GoDriveCommentVO();
		vo.setCommentText(" ");
		this.activeComment = new GoDriveCommentUI(WebClientUIUtilities.getBrowserLocale(), vo);
	}

	/**
	 * @return Returns the selectedComment.
	 */
	public GoDriveCommentUI getSelectedComment()
	{
		return selectedComment;
	}

	/**
	 * @return Returns the activeComment.
	 */
	public GoDriveCommentUI getActiveComment()
	{
		return activeComment;
	}

	/**
	 * @param activeComment The activeComment to set.
	 */
	public void setActiveComment(GoDriveCommentUI activeComment)
	{
		this.activeComment = activeComment;
	}

	public boolean isReadonly()
	{
		return readonly;
	}

	public void callJSCallback()
	{
		// The script runs only after at least one successful insert or delete.
		if (changesMade && !StringUtilities.isEmpty(jsCallback))
			UIUtilities.executeScript(jsCallback);
	}

	public static String getBundleString(String key)
	{
		// Same locale lookup as the role modal, against this modal's own message bundle.
		return ResourceBundle.getBundle("com.evtenia.ga.webclient.godrive.includes.CommentsModal", WebClientUIUtilities.getBrowserLocale()).getString(key);
	}
}
