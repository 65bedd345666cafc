/*
 * Declares a node in an editable configuration tree backed by a DOM Element, with parent and child
 * links, labels for display, and operations to load, update, validate (optionally including
 * children), delete and create children.
 */
package com.evtenia.ga.ui.admin.services.config;

import com.evtenia.dpa.ValidationException;

import java.util.List;

import org.w3c.dom.Element;

public interface ServerComponent {

	public String getTagName();

	public ServerComponent getParent();

	public Element getElement();

	public List<ServerComponent> getChildren();

	public String getDisplayString();

	public void loadConfig();

	public void update();

	public void validate(boolean validateChildren)
			throws ValidationException;

	public void delete();

	public boolean isDeleteAllowed();

	public boolean isAddAllowed();

	public boolean createChildAsFirstSibling();

	public String getAddLabel();

	public String getComponentType();

	public String getLabel();
	
	public ServerComponent createChild();

}
