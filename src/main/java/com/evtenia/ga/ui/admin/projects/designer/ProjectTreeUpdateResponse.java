/*
 * Collects the outline tree changes of one request: removed or moved nodes, parents whose children
 * must be refreshed, and new nodes. Each collection is turned into a JSON string, and
 * addJsonToResponse sends all three as callback parameters of the current PrimeFaces Ajax request,
 * so it should be called after all add calls.
 */
package com.evtenia.ga.ui.admin.projects.designer;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.primefaces.PrimeFaces;
import org.primefaces.model.TreeNode;

public class ProjectTreeUpdateResponse extends BaseJSONResponse
{
	// key is nodeId (before change), value is new node
	private Map<String, TreeNode> removedNodes = new LinkedHashMap<String, TreeNode>();
	/**
	 * Row keys of parents to refresh; an id is not added when it or an ancestor (key prefix
	 * followed by "_") is already listed.
	 */
	private List<String> updatedParents = new ArrayList<String>();
	private List<TreeNode> newNodes = new ArrayList<TreeNode>();

	public void addRemovedNode(String nodeId, TreeNode newNode)
	{
		removedNodes.put(nodeId, newNode);
	}

	/**
	 * Example: with ["0_1_2"], adding "0_1" finds "0_1_2" under it, adds "0_1" and removes
	 * "0_1_2"; adding "0_1_3" afterwards is skipped. Only the last descendant seen is removed.
	 */
	public void addUpdatedParent(String nodeId)
	{
		//  is this node already contained in the update list?
		boolean contains = false;
		String replacingNode = null;
		for (String id : updatedParents)
		{
			if (id.startsWith(nodeId + "_"))
			{
				// new parent will replace the original
				replacingNode = id;
			}
			if (nodeId.equals(id) || nodeId.startsWith(id + "_"))
			{
				contains = true;
				break;
			}
		}
		if (!contains)
		{
			updatedParents.add(nodeId);
			if (replacingNode != null)
			{
				updatedParents.remove(replacingNode);
			}
		}

	}

	public void addNewNode(TreeNode node)
	{
		addNewNode(false, node);
	}

	/**
	 * Front insertion matters because createNewJSON writes nodes in reverse order, so a front node
	 * comes out last.
	 */
	public void addNewNode(boolean insertAtFront, TreeNode node)
	{
		if (insertAtFront)
		{
			newNodes.add(0, node);
		} else
		{
			newNodes.add(node);
		}
	}

	public String createRemovedJSON()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		boolean first = true;
		for (Map.Entry<String, TreeNode> entry : removedNodes.entrySet())
		{
			if (first)
			{
				first = false;
			} else
			{
				sb.append(",");
			}
			sb.append("{");
			sb.append(formatJSON("location", entry.getKey()));
			// newLocation is written only when the node's row key changed, that is, when it moved.
			if (!entry.getKey().equals(entry.getValue().getRowKey()))
			{
				sb.append(", ");
				sb.append(formatJSON("newLocation", entry.getValue().getRowKey()));
			}
			sb.append("}");
		}
		sb.append("]");
		return sb.toString();
	}

	public String createUpdatedJSON()
	{
		Gson gson = new Gson();
		return gson.toJson(updatedParents);
	}

	public String createNewJSON()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = newNodes.size() - 1; i >= 0; i--)
		{
			if (i < newNodes.size() - 1)
			{
				sb.append(",");
			}
			TreeNode newNode = newNodes.get(i);
			ProjectOutlineTreeNode comp = (ProjectOutlineTreeNode) newNode.getData();
			sb.append("{");
			sb.append(formatJSON("rowKey", newNode.getRowKey()));
			sb.append(",");
			sb.append(formatJSON("nodeType", newNode.getType()));
			sb.append(",");
			sb.append(formatJSON("selected", newNode.isSelected()));
			sb.append(",");
			sb.append(formatJSON("styleClass", comp.getStyleClass()));
			sb.append(",");
			sb.append(formatJSON("description", comp.getDescription()));
			sb.append(",");
			sb.append(formatJSON("icon", comp.getIcon()));
			sb.append(",");
			sb.append(formatJSON("displayName", comp.getName()));
			sb.append(",");
			// Only nodes of type "default" get a link.
			sb.append(formatJSON("hasLink", newNode.getType().equals("default")));
			sb.append("}");
		}
		sb.append("]");
		return sb.toString();
	}

	public void addJsonToResponse()
	{
		PrimeFaces.current().ajax().addCallbackParam("removeNodes", createRemovedJSON());
		PrimeFaces.current().ajax().addCallbackParam("updateNodes", createUpdatedJSON());
		PrimeFaces.current().ajax().addCallbackParam("newNodes", createNewJSON());
	}

}
