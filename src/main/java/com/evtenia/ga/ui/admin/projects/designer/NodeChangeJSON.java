package com.evtenia.ga.ui.admin.projects.designer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.primefaces.model.TreeNode;

/**
 * Represents the JSON response from the server when the selected node in the project outline changes
 * 
 * 
 */
public class NodeChangeJSON extends BaseJSONResponse
{

	/**
	 * The row key of the original node
	 */
	private String originalKey = null;
	/**
	 * The changed display label of the original node
	 */
	private String newLabel = null;

	/**
	 * The changed description of the original node
	 */
	private String newDescription = null;

	/**
	 * The row key of the new node
	 */
	private String newKey = null;

	/**
	 * map rowkey -> state changes
	 */
	private Map<String, Boolean> nodeStateChanges = new HashMap<>();

	/**
	 * Construct the node change JSON
	 * 
	 * @param oldNode
	 *          original node
	 * @param newNode
	 *          the new node selected
	 */
	public NodeChangeJSON(TreeNode oldNode, TreeNode newNode)
	{
		// oldNode is required and its data must be a ProjectOutlineTreeNode; newNode may be null.
		originalKey = oldNode.getRowKey();

		// get the node data on the old node. check if the "disabled"
		// setting has changed.
		ProjectOutlineTreeNode data = (ProjectOutlineTreeNode)oldNode.getData();
		if (data.isOriginalDisabled() != data.isDisabled())
		{
			// disabled state has changed
			nodeStateChanges.put(originalKey, data.isDisabled());
			updateOriginalState(oldNode);
		}

		if (newNode != null)
		{
			newKey = newNode.getRowKey();
			ProjectOutlineTreeNode newData = (ProjectOutlineTreeNode)newNode.getData();
			if (newData.isOriginalDisabled() != newData.isDisabled())
			{
				// disabled state has changed
				nodeStateChanges.put(newKey, newData.isDisabled());
				updateOriginalState(newNode);
			}
		}

		// set the label and the description of the original node
		String newLabel = data.getProjectComponent().getDisplayString();
		// Compares with the stored original and then advances it, so each label change is reported
		// only once. A null original label throws here.
		if ( !data.getOriginalLabel().equals(newLabel))
		{
			// the label has changed
			this.newLabel = newLabel;

			// update the original Label value now for further reference
			data.setOriginalLabel(this.newLabel);
		}

		// get the description
		String description = data.getDescription();
		// A null original description throws NullPointerException; a null current description
		// counts as a change.
		if ( !data.getOriginalDescription().equals(description))
		{
			// the description has changed
			this.newDescription = description;

			// update the original description value
			data.setOriginalDescription(this.newDescription);
		}

	}

	/**
	 * Update all the original values of the tree recursively
	 * 
	 * @param node
	 *          the node that starts the update function
	 */
	private void updateOriginalState(TreeNode node)
	{
		// update the original state
		ProjectOutlineTreeNode data = (ProjectOutlineTreeNode)node.getData();

		// Recursive walk, so the depth follows the depth of the tree.
		data.setOriginalDisabled(data.isDisabled());

		Iterator<TreeNode> children = node.getChildren().iterator();

		while (children.hasNext())
		{
			TreeNode c = children.next();

			updateOriginalState(c);
		}
	}

	@Override
	public String getJSON()
	{
		// note, the newKey and oldKey could refer to the same row key. check the value
		//
		boolean navigationWillOccur = (newKey != null) && !originalKey.equals(newKey);

		StringBuilder sb = new StringBuilder();
		sb.append("{");

		// Append the originalKey. This is required
		sb.append(formatJSON("originalKey", originalKey));

		// this value is null if no new node was given
		if (newKey != null)
		{
			sb.append(",");
			sb.append(formatJSON("newKey", newKey));
		}

		// navigated is always written, even when newKey is absent.
		sb.append(",");
		sb.append(formatJSON("navigated", navigationWillOccur));

		// this value can be null if nothing changed from the previous selection
		if (newLabel != null)
		{
			sb.append(",");
			sb.append(formatJSON("newLabel", newLabel));
		}

		// this value can be null if the description did not change
		if (newDescription != null)
		{
			sb.append(",");
			sb.append(formatJSON("newDescription", newDescription));
		}

		// if disabled state has changed then add header
		if ( !nodeStateChanges.isEmpty())
		{
			sb.append(",");
			sb.append(formatJSONKey("stateChanges"));

			sb.append("[");

			boolean firstLoop = true;
			// get the text value of the state changes
			for (Map.Entry entry : nodeStateChanges.entrySet())
			{
				if ( !firstLoop)
				{
					sb.append(",");
				}
				else
				{
					firstLoop = false;
				}

				sb.append("{");
				// append the nodes that have changed state
				sb.append(formatJSON("rowkey", (String)entry.getKey()));

				sb.append(",");
				sb.append(formatJSON("disabled", ((Boolean)entry.getValue()).booleanValue()));

				sb.append("}");
			}

			sb.append("]");
		}

		sb.append("}");
		return sb.toString();
	}
}
