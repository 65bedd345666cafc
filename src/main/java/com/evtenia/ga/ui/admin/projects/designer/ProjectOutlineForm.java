/*
 * Builds and patches the PrimeFaces tree that outlines the current project's components, along
 * with its right-click menu, drag-and-drop moves and additions by tag. Under a parent, each shown
 * component gets a "droppointBefore" node and its own node. An If's Else follows the If as a
 * sibling, and a "droppointAfter" node closes the list. getOutlineIndex and getOutlineRowKey
 * compute these positions from the model, so getTreeNode can resolve row keys such as "0_3".
 * Outside add-on mode reorderTree discards the tree so it is rebuilt lazily; in add-on mode nodes
 * are changed in place and recorded in a ProjectTreeUpdateResponse that is sent to the client as
 * JSON.
 */
package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.ConfigureProjectComponentMessages;
import com.evtenia.ga.projects.Else;
import com.evtenia.ga.projects.If;
import com.evtenia.ga.projects.ImportElement;
import com.evtenia.ga.projects.Loop;
import com.evtenia.ga.projects.Module;
import com.evtenia.ga.projects.ModuleNotFoundException;
import com.evtenia.ga.projects.MoveResponse;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.SimpleElement;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.projects.TextElement;
import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.projects.XMLCommentElement;
import com.evtenia.ga.projects.descriptors.ElementDescriptor;
import com.evtenia.ga.projects.descriptors.ProjectComponentDescriptor;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.project.AddTaskResponse;
import com.evtenia.ga.ui.admin.action.project.AdminClientProjectActions;
import com.evtenia.ga.ui.admin.projects.explorer.ViewProjectComponentForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.primefaces.PrimeFaces;
import org.primefaces.event.NodeCollapseEvent;
import org.primefaces.event.NodeExpandEvent;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;
import org.primefaces.model.menu.DefaultMenuItem;
import org.primefaces.model.menu.DefaultMenuModel;
import org.primefaces.model.menu.DefaultSeparator;
import org.primefaces.model.menu.DefaultSubMenu;
import org.primefaces.model.menu.MenuModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the tree, the selected and right-clicked nodes and the context menu across the handler
 * calls below. Handlers read the project and the current component from the session, and the form
 * beans from the request.
 */
public class ProjectOutlineForm {

	private static final Logger			LOGGER = LoggerFactory
													.getLogger(ProjectOutlineForm.class);

	/**
	 * Top of the tree. It carries no data, and its single child, row key "0", is the project node.
	 * It stays null until getRoot builds it, and reorderTree resets it to null to force a rebuild.
	 */
	private TreeNode					root = null;
	/**
	 * Node of the current component. It is set while the tree is built or by selectNewNode, which
	 * deselects it when the selection moves.
	 */
	private TreeNode					selectedNode = null;
	/**
	 * Data of the node last right-clicked; performAction and getDeleteMessage act on its
	 * component.
	 */
	private ProjectOutlineTreeNode		rightClickedNode = null;
	
	/**
	 * Rebuilt on every right-click by loadContextMenu, and null before the first one.
	 */
	private MenuModel					contextMenu = null;
	
	
	/**
	 * Builds the tree on first access, so getTreeNode always walks a built tree.
	 */
	public TreeNode getRoot(){
		if(root == null){
			loadTree();
		}		
		
		return root;		
	}
	
	/**
	 * Reads the project and the current component from the session and expands the current
	 * component's ancestors. It then creates the invisible root with the project node under it and
	 * fills the rest recursively through loadChildren, which also records selectedNode.
	 */
	private void loadTree(){
		Project							project; 
		ProjectOutlineTreeNode			ptn;
		DefaultTreeNode					rootNode;
		ProjectComponentInterface		pci, current, parent;
		
		project = getProject();
		current = (ProjectComponentInterface)UIUtilities.getSession().
			getAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey());
		
		//First, open the path to the current node.
		
		pci = current;
		parent = current.getParent();
		// Walks up from the current component and marks each ancestor expanded, except an If
		// reached from its Else. The Else node sits beside the If rather than inside it, so the If
		// does not need to be open to show it.
		while(parent != null){					
			if(!((pci instanceof Else) && (parent instanceof If)))
				parent.setExpanded(true);
			pci = parent;
			
			parent = parent.getParent();			
		}
		
		root = new DefaultTreeNode();
		root.setExpanded(true);
		
		// The project node is selected when the project itself is the current component.
		ptn = new ProjectOutlineTreeNode(project, project == current);
		rootNode = new DefaultTreeNode(ptn, root);
		if(ptn.isSelected())
			selectedNode = rootNode;
				
		loadChildren(rootNode, project, current, null);
	}
	
	/**
	 * Adds tree nodes for parentElement's children under parentNode and recurses into each shown
	 * child and each Else. When response is non-null, every node created here is also reported to
	 * it. ptn keeps the data of the last shown child, and the closing "droppointAfter" node reuses
	 * it.
	 */
	private void loadChildren(TreeNode parentNode,
			ProjectComponentInterface parentElement,
			ProjectComponentInterface current, ProjectTreeUpdateResponse response){
		DefaultTreeNode					childNode = null, newNode;
		ProjectOutlineTreeNode			ptn = null;
		int								count = 0;
		boolean							expandable = false;
		
		// The current component's node is selected unless the request carries a "debugMode"
		// attribute.
		if(parentElement == current && UIUtilities.getRequest().getAttribute("debugMode") == null)
			parentNode.setSelected(true);
		
		//Check for children
		//Recursively parse children
		for (ProjectComponentInterface child : (List<ProjectComponentInterface>)(List)parentElement.getChildren()) {
			// A parent whose only children are Else elements never gets its expanded state applied
			// below.
			if(!(child instanceof Else)) expandable = true;
			count++;
			// Text, simple and Else elements get no node here; an Else is placed beside its If
			// further down. When such an element is the last model child of a Project or If and a
			// shown child came before it, the closing drop point is still added, carrying that
			// earlier child's data.
			if(child instanceof TextElement || child instanceof SimpleElement || child instanceof Else){
				//We are not going to show child
				if(!(parentElement instanceof Project || parentElement instanceof If) || count != parentElement.getChildren().size() || ptn == null) continue;
				//Load the drop point "after" node (last).
				newNode = new DefaultTreeNode("droppointAfter", ptn, parentNode);
				if(response != null) response.addNewNode(true, newNode);
				continue;
			}
			
			//Display only components shown in the tree
			if(child.showInTree()){
				// The "droppointBefore" node and the child's own node share this one data object,
				// and later code finds all of a component's nodes through it.
				ptn = new ProjectOutlineTreeNode(child, child == current);
				
				//Load the drop point "before" node.
				newNode = new DefaultTreeNode("droppointBefore", ptn, parentNode);
				if(response != null) response.addNewNode(true, newNode);
				
				//Add the children node
				childNode = new DefaultTreeNode(ptn, parentNode);
				if(response != null) response.addNewNode(true, childNode);
				if(ptn.isSelected())
					selectedNode = childNode;
				
				loadChildren(childNode, child, current, response);							
			}
			
			//Load the Else element if exists
			if(child instanceof If){
				If								ifElem;
				ProjectOutlineTreeNode			elsePtn;
				TreeNode						elseNode;
				
				ifElem = (If)child;
				if(ifElem.getElseElement() != null){					
					//We do not care for dropping into Else
					elsePtn = new ProjectOutlineTreeNode(ifElem.getElseElement(),
							ifElem.getElseElement() == current);
					elseNode = new DefaultTreeNode(elsePtn, parentNode);
					if(response != null) response.addNewNode(true, elseNode);
					if(elsePtn.isSelected())
						selectedNode = elseNode;
					
					elseNode.setExpanded(ifElem.getElseElement().isExpanded());					
					
					loadChildren(elseNode, ifElem.getElseElement(), current, response);
				}
			}
						
			// When the last model child is shown, a "droppointAfter" node closes the list.
			// Example: children A and B give droppointBefore A, A, droppointBefore B, B, then
			// droppointAfter carrying B's data.
			if(child.showInTree() && count == parentElement.getChildren().size()){
				//Load the drop point "after" node, last node in the parent.
				newNode = new DefaultTreeNode("droppointAfter", ptn, parentNode);
				if(response != null) response.addNewNode(true, newNode);
			}
		}
		
		//If it has children other than an Else, restore the expanded state from the component. 
		if(expandable){
			// Expanded state lives on the component and is kept in step by nodeExpanded and
			// nodeCollapsed, so a rebuilt tree reopens the same nodes.
			parentNode.setExpanded(parentElement.isExpanded());
		}
	}
	
	public TreeNode getSelectedNode(){
		return selectedNode;
	}
	
	/**
	 * Handles a click on a node in the editor. The component being edited is first updated and
	 * validated through the ConfigureProjectForm, or a new one when the request holds none. Only
	 * then is the clicked component prepared for editing.
	 */
	public String selectNode(TreeNode node){	
		ConfigureProjectForm				cpf;
		ProjectComponentInterface			pci;
		
		cpf = getConfigureProjectForm();
		if(cpf == null){
			cpf = new ConfigureProjectForm();
		}else{
			cpf.refreshComp();
		}
		
		//Validate and update component
		cpf.updateComponent(!cpf.isAddonMode());
		cpf.validateComponent(true);
		
		pci = ((ProjectOutlineTreeNode)node.getData()).getProjectComponent();
		ProjectUIUtilities.prepareForEditing(pci, !isAddonMode());
		
		// Ajax requests stay on the page through the form's return path; full requests navigate to
		// "configureProject".
		if(UIUtilities.isAjaxRequest()){
			return cpf.getReturnPath();
		}else{
			return "configureProject";
		}		
	}
	
	/**
	 * Moves the selection to node. Both the tree node flag and the ProjectOutlineTreeNode flag
	 * change, since reorderTree copies the data's selected state.
	 */
	private void selectNewNode(TreeNode node){
		NodeChangeJSON					json;
		
		// The "NodeChange" callback built from the old and new nodes is sent even when node is
		// null; in that case the selection itself is left unchanged.
		json = new NodeChangeJSON(selectedNode, node);
		PrimeFaces.current().ajax().addCallbackParam("NodeChange", json.getJSON());
		
		if(node != null){
			selectedNode.setSelected(false);
			((ProjectOutlineTreeNode)selectedNode.getData()).setSelected(false);
			
			ProjectOutlineTreeNode otn = (ProjectOutlineTreeNode)node.getData();
			
			node.setSelected(true);
			otn.setSelected(true);
			
			selectedNode = node;
		}
	}
	
	private ConfigureProjectForm getConfigureProjectForm(){
		return ((ConfigureProjectForm)UIUtilities.getRequest().getAttribute("configureProjectForm"));
	}
	
	/**
	 * View-mode counterpart of selectNode. It prepares the clicked component for viewing and
	 * refreshes the ViewProjectComponentForm if the request holds one. Ajax requests return null
	 * to stay on the page, and others navigate to "viewProjectComponent".
	 */
	public String selectViewNode(ProjectOutlineTreeNode node){
		ProjectComponentInterface 		pci;
		
		pci = node.getProjectComponent();
		ProjectUIUtilities.prepareForViewing(pci);
		
		ViewProjectComponentForm		vpcf;
		
		vpcf = (ViewProjectComponentForm)UIUtilities.getRequest().getAttribute("viewProjectComponentForm");
		if(vpcf != null){
			vpcf.refresh();
			// Outside add-on mode the "projectOutlineForm" request attribute is dropped, so later
			// lookups in this request no longer find this instance.
			if(!vpcf.isAddonMode())
				UIUtilities.getRequest().removeAttribute("projectOutlineForm");
		}		
		
		if(UIUtilities.isAjaxRequest()){
			return null;
		}else{
			return "viewProjectComponent";
		}	
	}
	
	public MenuModel getContextMenu(){
		return contextMenu;
	}
	
	/**
	 * Right-click handler. It keeps the node's data for the menu actions and rebuilds the context
	 * menu for it.
	 */
	public void rightClickNode(NodeSelectEvent evt){
		TreeNode						node = evt.getTreeNode();
		
		//We want to keep the selected node.
		node.setSelected(false);
		
		rightClickedNode = (ProjectOutlineTreeNode)node.getData();
		
		loadContextMenu();				
	}
	
	/**
	 * Subelement entries come first, then the Edit submenu, which loadEditMenuItems separates from
	 * them.
	 */
	private void loadContextMenu(){
		ProjectComponentInterface		pci;
		
		contextMenu = new DefaultMenuModel();
		
		pci = rightClickedNode.getProjectComponent();
		loadSubelements(contextMenu, pci);
		loadEditMenuItems(contextMenu, pci);
	}
	
	/**
	 * Builds the Edit submenu for pci from the designer context's permissions. Delete, copy, cut
	 * and enable or disable entries appear only when allowed, and move entries only for non-Else
	 * components. The three paste entries are always added, disabled where pasting is not allowed,
	 * so the submenu is never empty once past the project check. The project itself gets no Edit
	 * submenu.
	 */
	private synchronized void loadEditMenuItems(MenuModel menu,
			ProjectComponentInterface pci){
		DefaultSubMenu						edit;
		
		edit = new DefaultSubMenu(ConfigureProjectComponentMessages.getUIString("labEdit",
				AdminClientUIUtilities.getCurrentLanguage()));
		
		//Cannot edit a project
		if(isProject(pci)){
			return;
		}
		
		ConfigureProjectForm				cpf;
		ProjectDesignerContext				pdc;
		ProjectComponentInterface			pc;
		DefaultMenuItem						dmi;
		boolean								deleteAllowed;
		
		cpf = getConfigureProjectForm();
		if(cpf == null){
			cpf = new ConfigureProjectForm();
		}
		pdc = cpf.getDesignerContext();
			
		pc = null;		
		deleteAllowed = pdc.isDeleteAllowed(pci);
		// Delete opens the client-side confirmation dialog instead of sending a command, because
		// returning false stops the item's own request.
		if(deleteAllowed){
			dmi = addElement(edit, ConfigureProjectComponentMessages.getUIString("linkDelete",
				AdminClientUIUtilities.getCurrentLanguage()), null, null);		
			//Open dialog
			dmi.setOnclick("PF('deleteComponentContext').show(); return false;");		
		}
		
		if(!isElse(pci)){
			//Add move up and move down
			dmi = addElement(edit, ConfigureProjectComponentMessages.getUIString("linkMoveUp",
				AdminClientUIUtilities.getCurrentLanguage()), null, "*moveup");
			
			dmi = addElement(edit, ConfigureProjectComponentMessages.getUIString("linkMoveDown",
				AdminClientUIUtilities.getCurrentLanguage()), null, "*movedown");
		}
		
		// The separator is added only when at least one entry comes before it.
		if(deleteAllowed || !isElse(pci)){
			addSeparator(edit);
		}
		
		if(pdc.isCopyAllowed(pci)){
			dmi = addElement(edit, ConfigureProjectComponentMessages.getUIString("linkCopy",
				AdminClientUIUtilities.getCurrentLanguage()), null, "*copy");
		}
		
		if(pdc.isCutAllowed(pci)){
			dmi = addElement(edit, ConfigureProjectComponentMessages.getUIString("linkCut",
				AdminClientUIUtilities.getCurrentLanguage()), null, "*cut");
		}
		
		boolean							into, beforeAfter;
		
		// The flags are negated permissions, used directly as the disabled state. Paste before and
		// paste after share one check.
		into = !pdc.isPasteIntoAllowed(pci);
		beforeAfter = !pdc.isPasteBeforeAfterAllowed(pci);
		
		dmi = addElement(edit, ConfigureProjectComponentMessages.getUIString("linkPasteInto",
			AdminClientUIUtilities.getCurrentLanguage()), null, "*pasteInto");
		dmi.setDisabled(into);
		
		dmi = addElement(edit, ConfigureProjectComponentMessages.getUIString("linkPasteBefore",
			AdminClientUIUtilities.getCurrentLanguage()), null, "*pasteBefore");
		dmi.setDisabled(beforeAfter);
		
		dmi = addElement(edit, ConfigureProjectComponentMessages.getUIString("linkPasteAfter",
			AdminClientUIUtilities.getCurrentLanguage()), null, "*pasteAfter");
		dmi.setDisabled(beforeAfter);
		
		//Disable/Enable. Check if we can enable/disable the component
		if(!isElse(pci) && pdc.isDisableAllowed(pci)){	
			boolean				disabled;
			
			// Components reaching this point must be a TaskContainer or a Task for these casts.
			if(isTaskContainer(pci)){
				disabled = ((TaskContainer)pci).isDisabled();
			}else{
				disabled = ((Task)pci).isDisabled();
			}
			
			//Enable/disable entries are only offered when the parent component is enabled
			
			pc = pci.getParent();
			
			// A disabled component under an enabled parent is offered Enable, and an enabled one
			// is offered Disable. Under a disabled parent neither is offered.
			if(disabled && !pc.isDisabled()){
				addSeparator(edit);
				dmi = addElement(edit, ConfigureProjectComponentMessages.getUIString("linkEnable",
					AdminClientUIUtilities.getCurrentLanguage()), null, "*enable");
			}else if(!pc.isDisabled()){
				addSeparator(edit);
				dmi = addElement(edit, ConfigureProjectComponentMessages.getUIString("linkDisable",
					AdminClientUIUtilities.getCurrentLanguage()), null, "*disable");
			}
		}
		
		// When subelement entries already exist, a separator sets the Edit submenu apart from
		// them.
		if(edit.getElementsCount() > 0){
			if(menu.getElements().size() > 0){
				addSeparator(menu);
			}
			
			menu.getElements().add(edit);
		}
	}
	
	/**
	 * Adds one entry per visible subelement descriptor of pci's class, and "*sep" descriptors
	 * become separators. An If without an Else also gets an "else" entry.
	 */
	private synchronized void loadSubelements(MenuModel menu,
			ProjectComponentInterface pci){
		ProjectComponentDescriptor			pcd = null;
		List<ElementDescriptor>				elements;	
		
		// If introspection fails, the stack trace is printed and no subelement entry is added;
		// loadContextMenu still adds the Edit submenu.
		try {
			pcd = ProjectComponentIntrospector.getProjectComponentDescriptor(pci.getClass(),
					AdminClientUIUtilities.getCurrentLanguage());
		} catch (Throwable te) {			
			te.printStackTrace();
			return ;				
		}
		
		elements = pcd.getSubelements();	
		
		ConfigureProjectForm				cpf;
		ProjectDesignerContext				pdc;
		
		cpf = getConfigureProjectForm();
		if(cpf == null){
			cpf = new ConfigureProjectForm();
		}
		pdc = cpf.getDesignerContext();
		
		boolean								isTaskContainer;	
		
		isTaskContainer = false;
		
		// Inside a Task at any depth, every visible descriptor is offered. Elsewhere only those
		// that the designer context's task visibility accepts are offered.
		ProjectComponentInterface			pci1 = pci;
		while(pci1 != null){
			//Inside a Task all subelements are offered, regardless of the task visibility
			if(pci1 instanceof Task){
				isTaskContainer = true;
				break;
			}
			
			pci1 = pci1.getParent();
		}

		DefaultMenuItem			dmi;
		
		for (ElementDescriptor ed : elements) {
			if(!ed.isVisible()) continue;
			
			if(ed.getName().equals("*sep")){
				addSeparator(menu);
				continue;
			}

			if(isTaskContainer || pdc.getTaskVisibility().isComponentVisible(ed.getName()))
				dmi = addElement(menu, ed.getLabel(), ed.getDescription(), ed.getName());
		}
		
		if(pci instanceof If){
			If				ifComp = (If)pci;
			if(ifComp.getElseElement() == null){
				//Add an else
				dmi = addElement(menu, ConfigureProjectComponentMessages.getUIString("linkAddElse",
					AdminClientUIUtilities.getCurrentLanguage()), null, "else");					
			}
		}
	}
	
	
	/**
	 * Runs a context-menu command for the right-clicked component. With a ConfigureProjectForm in
	 * the request, the tag goes to its createSubelement, the form is refreshed, and the returned
	 * value becomes the navigation outcome. Without one, the component is only prepared for
	 * editing, and null keeps the current page.
	 */
	public String performAction(String name){
		ConfigureProjectForm				cpf;
		
		cpf = getConfigureProjectForm();		
		if(cpf != null){
			name = cpf.createSubelement(name, rightClickedNode.getProjectComponent());
			cpf.refreshComp();
			
			return name;
		}else{
			ProjectUIUtilities.prepareForEditing(rightClickedNode.getProjectComponent(), !isAddonMode());
		}
		
		return null;		
	}

	
	private void addSeparator(MenuModel menu){
		DefaultSeparator				dms;
		
		dms = new DefaultSeparator();
		menu.getElements().add(dms);
	}
	
	private void addSeparator(DefaultSubMenu submenu){
		DefaultSeparator				dms;
		
		dms = new DefaultSeparator();
		submenu.getElements().add(dms);
	}
	
	private DefaultMenuItem addElement(DefaultSubMenu submenu, String text,
			String desc, String tag){
		DefaultMenuItem					dmi;
		
		dmi = createMenuItem(text, desc, tag);
		submenu.getElements().add(dmi);
		
		return dmi;
	}
	
	private DefaultMenuItem addElement(MenuModel menu, String text,
			String desc, String tag){
		DefaultMenuItem					dmi;
		
		dmi = createMenuItem(text, desc, tag);
		menu.getElements().add(dmi);
		
		return dmi;
	}
	
	/**
	 * Every item posts ":centerPanel", runs performAction with its tag and shows blockUI() on
	 * click.
	 */
	private DefaultMenuItem createMenuItem(String text, String desc, String tag){
		DefaultMenuItem					dmi;
		String							update;
		String							oc;
		
		dmi = new DefaultMenuItem();
		
		dmi.setValue(text);
		dmi.setTitle(desc);		
		dmi.setGlobal(true);
		dmi.setProcess(":centerPanel");
		
		update = "@widgetVar(VariablesTree), :centerPanel, :toolBarPanel, :updateDiv";
		oc = "updateChanges(); bindLinks();";
		
		// Outside add-on mode the whole outline div is re-rendered after the response. In add-on
		// mode it is not, and nodeUpdateComplete(args) is called on the client instead.
		if(!isAddonMode()){
			update += ", :projectOutlineDiv";			
		}else{
			oc +=	" nodeUpdateComplete(args);";
		}
		
		dmi.setUpdate(update);
		
		// The tag is embedded between single quotes in the EL expression, so performAction
		// receives it as given, for example "*copy".
		dmi.setCommand("#{projectOutlineForm.performAction('" + tag + "')}");		
		dmi.setOncomplete(oc);
		dmi.setOnclick("blockUI();");
		
		return dmi;
	}


	
	public boolean isProject(ProjectComponentInterface pci){
		return pci instanceof Project;
	}	
	
	public boolean isModule(ProjectComponentInterface pci){
		return pci instanceof Module;
	}
	
	public boolean isTaskContainer(ProjectComponentInterface pci){
		return pci instanceof TaskContainer;
	}
	
	public boolean isElse(ProjectComponentInterface pci){
		return pci instanceof Else;
	}
	
	/**
	 * Treats an If as a loop as well as a Loop.
	 */
	public boolean isLoop(ProjectComponentInterface pci){
		return pci instanceof Loop || pci instanceof If;
	}
	
	public boolean isTask(ProjectComponentInterface pci){
		return pci instanceof Task;
	}
	
	public boolean isVariable(ProjectComponentInterface pci){
		return pci instanceof Variable;
	}
	
	public boolean isImportElement(ProjectComponentInterface pci){
		return pci instanceof ImportElement;
	}
	
	public boolean isComment(ProjectComponentInterface pci){
		return pci instanceof XMLCommentElement;
	}
	
	/**
	 * Handles a drag-and-drop move. The target is either a drop point, meaning a position among
	 * its siblings, or a regular node, meaning into that component. i becomes the model index
	 * passed to ProjectUtilities.move, and oldi the tree index handed to updateNodes; a drop into
	 * a node leaves both at -1.
	 */
	public void reorderTree(){
		ConfigureProjectForm						cpf;					
		ProjectComponentInterface					pci, currentPci;
		DefaultTreeNode								par, parent;
		String										source, target;
		boolean										changed = false, before, afterP;

		cpf = (ConfigureProjectForm)UIUtilities.getRequest().getAttribute("configureProjectForm");
		// Pending form values are applied before the move. changed records add-on mode, which
		// decides between patching the tree and discarding it.
		if(cpf != null){
			cpf.applyValues();
			changed = cpf.isAddonMode();
		}
		
		// Both parameters are row keys resolved through getTreeNode.
		source = UIUtilities.getRequest().getParameter("source");
		target = UIUtilities.getRequest().getParameter("target");		
		
		par = getTreeNode(source);
		parent = getTreeNode(target);	
		
		int										oldi = -1, i = -1;
		ProjectOutlineTreeNode 					pcf, pcs, ptn = null;
		
		pcs = (ProjectOutlineTreeNode)par.getData(); //source
		pci = pcs.getProjectComponent();
		
		pcf = (ProjectOutlineTreeNode)parent.getData(); //destination
		currentPci = pcf.getProjectComponent();
		
		before = parent.getType().equals("droppointBefore");
		afterP = parent.getType().equals("droppointAfter");
		
		// Example: model A, B, C has tree droppointBefore A(0), A(1), droppointBefore B(2), B(3),
		// droppointBefore C(4), C(5), droppointAfter(6). Dropping A on C's before point gives i =
		// 2 and oldi = 4. A comes earlier in the same parent, so i = 1 and oldi = 2, where C's
		// drop point sits once A's two nodes are gone.
		if(before){
			i = currentPci.getParent().getChildren().indexOf(currentPci);
			oldi = parent.getParent().getChildren().indexOf(parent);
			// A node taken out from before the target shifts the target left by one model child
			// and two tree nodes (its drop point and its own node), or three when it has an Else.
			if(currentPci.getParent() == pci.getParent() && ((pci.getParent().getChildren().indexOf(pci)) < i)){
				//The parent is going to be the same and the child index is going to change.
				//Since the child will be removed now, but it will be replace below, its index will lower.
				//Take into account this matter.
				i--;
				oldi -= 2;
				if(pci instanceof If && ((If)pci).getElseElement() != null)
					oldi--;
			}
			currentPci = currentPci.getParent();
		}else if(afterP){
			// The "after" point follows only the last child, so i is that child's model index and
			// oldi the drop point's tree index.
			i = currentPci.getParent().getChildren().indexOf(currentPci);
			oldi = parent.getParent().getChildren().indexOf(parent);
			
			// From another parent, both indexes grow by one so that the insertion lands after the
			// target's last child.
			if(currentPci.getParent() == pci.getParent()){
				if(((pci.getParent().getChildren().indexOf(pci)) > i)){
					//The parent is going to be the same and the child index is going to change.
					//Since the child will be removed now and still will be inserted after below, its index will be increased.
					//Take into account this matter.
					i++;
					oldi--;
				}
			}else{
				//Increase the index
				i++;
				oldi++;
			}
			
			currentPci = currentPci.getParent();
		}		
				
		MoveResponse									mr;
			
		// For a drop point, currentPci is now the new parent and i the position in it. For a drop
		// into a node, the target component itself is the parent and i is -1.
		mr = ProjectUtilities.move(pci, currentPci, i, true, AdminClientUIUtilities.getCurrentLanguage());
		// Outside add-on mode a null root makes the next getRoot rebuild the whole tree from the
		// model.
		if(cpf != null){			
			//Reload the tree
			if(!changed)
				root = null;
			
			cpf.refreshComp();	
			
			if(mr.isSuccess())
				cpf.changesMade();
		}
		
		// In add-on mode the tree is patched instead. A new data object for the moved component
		// keeps the source node's selection and its original label, disabled flag and description.
		// updateNodes relocates the nodes, and the recorded changes go to the client.
		if(changed && mr.isSuccess()){
			ptn = new ProjectOutlineTreeNode(mr.getNewComponent(), pcs.isSelected(), pcs.getOriginalLabel() , 
					pcs.isOriginalDisabled(), pcs.getOriginalDescription());
			
			ProjectTreeUpdateResponse					ptur;
			
			ptur = new ProjectTreeUpdateResponse();
			updateNodes(par, parent, oldi, ptn, ptur);
			ptur.addJsonToResponse();
			selectNewNode(null); //Notify the client of the node change
		}
	}
	
	/**
	 * Moves sourceN's nodes, including its drop points and any Else node, to position newI
	 * relative to the target tdn, and records each removal and addition in ptu. tdn is a
	 * "droppointAfter" node, a "droppointBefore" node, or a regular node to drop into, in which
	 * case newI is -1. Afterwards the subtrees of the moved nodes are rebuilt from the model.
	 */
	private void updateNodes(DefaultTreeNode sourceN, DefaultTreeNode tdn,
				int newI, ProjectOutlineTreeNode ptn, ProjectTreeUpdateResponse ptu){		
		boolean									validIndex, last, dropPoint, equalParents;
		DefaultTreeNode							elseTn;
		TreeNode								oldParent, newParent;
		ProjectOutlineTreeNode					elseCdn;
		List<TreeNode>							toDelete;
		
		equalParents = false;
		validIndex = newI > -1;
		// dropPoint is true when tdn is neither kind of drop point, that is, for a drop into a
		// regular node. last is true for a "droppointAfter" target.
		dropPoint = !(last = tdn.getType().equals("droppointAfter")) &&
					!(tdn.getType().equals("droppointBefore"));
		
		//Check if we are inside the same parent
		oldParent = sourceN.getParent();
		newParent = tdn.getParent();
		
		if(oldParent == newParent)
			equalParents = true;
		
		//Dropped into a node: that node is the new parent
		if(dropPoint){
			// For a drop into a node, the parents count as equal only when that node already was
			// the source's parent.
			equalParents = (oldParent == tdn);
		}
			
		//Check for Else
		elseCdn = null;
		elseTn = null;
		if(ptn.getProjectComponent() instanceof If){
			If									ifelse;
			
			ifelse = (If)ptn.getProjectComponent();
			if(ifelse.getElseElement() != null){
				//The else will always be next to it
				elseTn = (DefaultTreeNode)oldParent.getChildren().get(oldParent.getChildren().indexOf(sourceN)+1);
				elseCdn = new ProjectOutlineTreeNode(ifelse.getElseElement());
			}
		}
		
		//Remove the source nodes (including its drop points and Else) from the old parent
		
		Object									data;
		boolean									afterDropPoint;
		
		data = sourceN.getData();
		toDelete = new ArrayList<TreeNode>();
		afterDropPoint = false;
		// Every old-parent child whose data equals the source's or the Else's is removed. Since
		// they share data objects, this takes the "droppointBefore" node, the node itself, the
		// Else node, and the closing "droppointAfter" node if the source was last.
		for (TreeNode tn1 : (List<TreeNode>)(List)oldParent.getChildren()) {			
			if(tn1.getData().equals(data) || (elseTn != null && tn1.getData().equals(elseTn.getData()))){
				//I cannot delete right away or I am going to mess up the foreach
				toDelete.add(tn1);
				
				if(tn1.getType().equals("droppointAfter")) 
					afterDropPoint = true;
				
				ptu.addRemovedNode(tn1.getRowKey(), tn1);
			}
		}	
		oldParent.getChildren().removeAll(toDelete);
		
		// Example with model A, B, C and A dropped on the closing point at tree index 6. After A's
		// two nodes go, the closing point is removed and newI drops to 5, then to 4 below since
		// the parents match. addNode then puts droppointBefore A, A and a new droppointAfter at
		// positions 4 to 6.
		if(last){
			//The target "after" drop point is removed; it is re-created after the moved node
			ptu.addRemovedNode(tdn.getRowKey(), tdn);
			newParent.getChildren().remove(tdn);				
			newI--;
		}else if(dropPoint && tdn.getChildCount() > 0){
			//If something has being dropped into it, the last child may be a dropPoint "after" node
			//Remove it
			TreeNode					tn1;				
				
			tn1 = tdn.getChildren().get(tdn.getChildCount()-1);
			if(tn1.getType().equals("droppointAfter")){
				tdn.getChildren().remove(tn1);
				ptu.addRemovedNode(tn1.getRowKey(), tn1);					
			}
		}
		
		ptu.addUpdatedParent(oldParent.getRowKey());		
		updateRowKey(oldParent);		

		//Change the data object
		sourceN.setData(ptn); 
		
		if(elseTn != null){
			//Only for If!
			elseTn.setData(elseCdn);
		}						
		
		TreeNode									destParent, tnElse, newTn;
		boolean										addDropPoint;
		
		// With a valid index the nodes go into the target's parent. A drop into a regular node has
		// index -1 and is appended to that node's children.
		destParent = tdn;
		if(validIndex){
			destParent = newParent;
			//The removed nodes lowered the index when moving inside the same parent
			if(last && equalParents){
				newI--;
				if(elseTn != null){
					newI--;
				}
			}
		}else{
			newI = destParent.getChildCount();
		}		
		
		//Add first the drop point if needed
		addDropPoint = last || dropPoint;
		tnElse = null;
		// Each insertion at newI pushes the earlier ones to the right. Inserting the drop point,
		// then the Else, then the If therefore yields droppointBefore, If, Else, droppointAfter.
		if(elseTn != null){
			if(addDropPoint){
				DefaultTreeNode				dropTn;
				
				//Always add it not selected
				dropTn = new DefaultTreeNode(ptn);
				dropTn.setType("droppointAfter");
												
				destParent.getChildren().add(newI, dropTn);
				dropTn.setParent(destParent);
				
				ptu.addNewNode(dropTn);
			}
			
			//Add it just as a regular new node
			tnElse = addNode(elseCdn, newI, false, destParent, ptu, false);
		}
		
		//Add it at the requested position
		newTn = addNode(ptn, newI, addDropPoint && elseTn == null, destParent, ptu, false);
		
		// If the source carried its old parent's closing drop point, a new one is added after that
		// parent's current last node. This is skipped when the drop went into that same parent,
		// where the insertion above already added one.
		if(afterDropPoint && (!dropPoint || !equalParents) && oldParent.getChildCount() > 0){
			//Add the drop point to the last node of the old parent
			TreeNode					lastNode;
			DefaultTreeNode				dropTn;
			
			//Always add it not selected
			lastNode = oldParent.getChildren().get(oldParent.getChildCount()-1);
			dropTn = new DefaultTreeNode(lastNode.getData());
			dropTn.setType("droppointAfter");
			dropTn.setParent(oldParent);
											
			oldParent.getChildren().add(dropTn);
			
			ptu.addNewNode(dropTn);			
		}
		
		// Row keys under the destination are renumbered before they are copied to the detached
		// source and Else nodes below.
		updateRowKey(destParent);
		
		//Create the childrens of it.
		if(elseTn != null){	
			elseTn.setRowKey(tnElse.getRowKey());
			loadChildren(tnElse, elseCdn.getProjectComponent(), null, null);
		}
		
		sourceN.setRowKey(newTn.getRowKey());
		loadChildren(newTn, ptn.getProjectComponent(), null, null);
		
		if(destParent != oldParent){
			ptu.addUpdatedParent(destParent.getRowKey());
		}
	}
	
	/**
	 * Inserts toAdd's regular node at newI under parent, preceded by a "droppointBefore" node and,
	 * when dropPoint is set, followed by a "droppointAfter" node, and records each one in ptur.
	 * All three are inserted at newI, so the last insert ends up first: droppointBefore, node,
	 * droppointAfter. Returns the regular node.
	 */
	public TreeNode addNode(ProjectOutlineTreeNode toAdd, int newI, boolean dropPoint,
			TreeNode parent, ProjectTreeUpdateResponse ptur, boolean selected){
		DefaultTreeNode								newTn, beforeTn;
		boolean										addInto = true;
		ProjectOutlineTreeNode						pctf = toAdd;
		TreeNode									tn;
		
		// An Else passed with its own If's node as parent is moved to the If's parent, right after
		// the If's node. A closing drop point found there is removed and re-created after the
		// Else, carrying the If's data. An Else never gets a "droppointBefore" node.
		if(toAdd.getProjectComponent() instanceof Else){
			ProjectOutlineTreeNode					ifPtn;
			
			ifPtn = (ProjectOutlineTreeNode)parent.getData();
			if(ifPtn.getProjectComponent().equals(toAdd.getProjectComponent().getParent())){				
				//Insert next to the If
				tn = parent;
				parent = parent.getParent();
				
				pctf = ifPtn;
				
				newI = parent.getChildren().indexOf(tn)+1;
				tn = parent.getChildren().get(newI);
				if(tn.getType().equals("droppointAfter")){
					dropPoint = true;
					ptur.addRemovedNode(tn.getRowKey(), tn);
					parent.getChildren().remove(tn);
				}

				ptur.addUpdatedParent(parent.getRowKey());
			}
			
			addInto = false; //No "before" drop point for an Else
		}
		
		if(dropPoint){
			newTn = new DefaultTreeNode(pctf);
			newTn.setType("droppointAfter");
											
			parent.getChildren().add(newI, newTn);
			newTn.setParent(parent);
			
			ptur.addNewNode(newTn);	
		}							
		
		//Add the node
		newTn = new DefaultTreeNode(toAdd);
		newTn.setParent(parent);								
		parent.getChildren().add(newI, newTn);			
		ptur.addNewNode(newTn);
		
		if(addInto){
			//Always add it not selected
			beforeTn = new DefaultTreeNode(toAdd);
			beforeTn.setType("droppointBefore");			
											
			parent.getChildren().add(newI, beforeTn);
			beforeTn.setParent(parent);			
			
			ptur.addNewNode(beforeTn);
		}
		
		// Expansion is set on both the parent tree node and the parent component, so a later
		// rebuild keeps the parent open.
		if(selected){
			//Change the selected node.
			selectNewNode(newTn);
			pctf = (ProjectOutlineTreeNode)parent.getData();
			
			//Open the parent if it is not opened
			parent.setExpanded(true);
			pctf.getProjectComponent().setExpanded(true);
		}
		
		return newTn;
	}
	
	/**
	 * Resolves a row key such as "0_3_1" by walking child indexes from the root: "0" is the
	 * project node, and "0_3" is its fourth child. A malformed key or an index out of range throws
	 * instead of returning null.
	 */
	private DefaultTreeNode getTreeNode(String rowkey){
		String[]							comps;
		TreeNode 							node;
		
		comps = rowkey.split("_");
		node = this.getRoot();
		
		for (String index : comps) {
			int				ind;
			
			ind = Integer.parseInt(index);			
			node = node.getChildren().get(ind);
		}
		
		return (DefaultTreeNode)node;
	}
	
	/**
	 * Adds a component chosen by tag on the client. The "target" parameter names the node it was
	 * dropped on. Without it, "location" picks the project or the main module, or else gives a row
	 * key. i is the model index for the new component and i2 the tree index for its nodes. Tags
	 * starting with "*" create a subelement, and other tags create a task.
	 */
	public String addComponent(){
		ConfigureProjectForm						cpf = null;				
		ProjectComponentInterface					pci;
		DefaultTreeNode								par;
		String										source, tag, name, parentTag;							
		boolean										before = false, afterP = false;
		TaskLocation								location;
		String										returnPath = null;
		boolean										addonMode = false;

		// The edited component is updated, validated and marked changed before the tree is
		// touched. Add-on mode comes from the form and is false without one.
		cpf = (ConfigureProjectForm)UIUtilities.getRequest().getAttribute("configureProjectForm");
		if(cpf != null){
			addonMode = cpf.isAddonMode();
			cpf.updateComponent(!addonMode);
			cpf.validateComponent(true);
			
			cpf.changesMade();
			
			returnPath = cpf.getReturnPath();
		}
		
		ProjectTreeUpdateResponse					ptur;
		
		
		ptur = new ProjectTreeUpdateResponse();
		
		tag = UIUtilities.getRequest().getParameter("tag");
		name = UIUtilities.getRequest().getParameter("name");
		parentTag = UIUtilities.getRequest().getParameter("parent-tag");
		
		String											location__;
		
		location__ = UIUtilities.getRequest().getParameter("location");
		source = UIUtilities.getRequest().getParameter("target");	
		pci = null;
		
		
		if(source != null) {
			par = getTreeNode(source);
			
			pci = ((ProjectOutlineTreeNode)par.getData()).getProjectComponent();
			
			before = par.getType().equals("droppointBefore");
			afterP = par.getType().equals("droppointAfter");
			
			// An "after" point is replaced by the new node and a fresh closing point, so its
			// removal is recorded now; the node itself is taken out further down.
			if(afterP){
				//Remove the node and load the new nodes with the respective ids
				ptur.addRemovedNode(par.getRowKey(), par);
			}
		}else{
			if("project".equals(location__)){
				par = getTreeNode("0");
				pci = getProject();
			}else if("module".equals(location__)){
				try {
					Project						project;
					
					project = getProject();
					
					if(project.isAddon()){
						// An add-on project looks the main module up among its actions, and other
						// projects among their modules. If it is not found, an error is added and
						// the method leaves without changes.
						pci = ((AddonProject)project).getActionByName(getMainModule());						
					}else{
						pci = project.getModuleByName(getMainModule());
					}
					
					par = getTreeNode(getOutlineRowKey(pci));	
				} catch (ModuleNotFoundException e) {
					//Show error
					UIUtilities.addError(ConfigureProjectComponentMessages
							.getUIString("error.mainModNotFound",
									AdminClientUIUtilities.getCurrentLanguage()));
					
					//Leave it
					return returnPath;
				}				
			}else{								
				par = getTreeNode(location__);	
								
				pci = ((ProjectOutlineTreeNode)par.getData()).getProjectComponent();
			}
		}
		
		int							i = -1, i2 = -1;
		
		// Before: the new component takes the target's model index, and its nodes go where the
		// target's "droppointBefore" node is. After: the model index is one past the target, and
		// the nodes take the closing point's slot.
		if(before){
			i = pci.getParent().getChildren().indexOf(pci);
			i2 = par.getParent().getChildren().indexOf(par);
			
			location = TaskLocation.BEFORE;
		}else if(afterP){
			i = pci.getParent().getChildren().indexOf(pci)+1;
			i2 = par.getParent().getChildren().indexOf(par);
			
			location = TaskLocation.AFTER;
		}else{
			// Into: i stays -1, and the nodes are appended to the target node's children.
			location = TaskLocation.INTO;
			// An into-drop removes the parent's last child node only if it is a closing drop
			// point.
			if(par.getChildCount() > 0){
				TreeNode				tn1;				
					
				tn1 = par.getChildren().get(par.getChildCount()-1);
				if(tn1.getType().equals("droppointAfter")){
					ptur.addRemovedNode(tn1.getRowKey(), tn1);
					
					//Remove it 
					par.getChildren().remove(tn1);
				}
				
				//The drop point will be added later on.
			}
						
			//Add it at the end
			i2 = par.getChildren().size();
		}
	
		
		// pnp is the tree node that receives the new nodes: the target itself for a drop into it,
		// otherwise the target's parent.
		TreeNode					pnp = par;
		
		if(location != TaskLocation.INTO){
			pnp = par.getParent();
			
			if(afterP)
				//The "after" drop point is replaced by the new node
				pnp.getChildren().remove(par);				
		}
		
		//Since the pnp can change its children it will be updated afterwards
		ptur.addUpdatedParent(pnp.getRowKey());
		
		// For "*" tags, the leading star is dropped to get the subelement tag.
		if(tag.startsWith("*")){
			boolean								createIt = true, toInto = false;
			String								ntag;
			
			ntag = tag.substring(1);
			
			// parent-tag names the task the subelement belongs in, compared as "tagName version"
			// while ignoring case. When the enclosing task differs or there is none, toInto is
			// set.
			if(!StringUtilities.isEmpty(parentTag)){
				Task						task2;
				
				task2 = null;
				if(pci instanceof Task && location == TaskLocation.INTO){
					task2 = (Task)pci;
				}else if(pci.getParent() instanceof Task){
					task2 = (Task)pci.getParent();						
				}else{
					toInto = true;
				}
				
				if(task2 != null && !(task2.getTagName()+" "+task2.getVersion()).equalsIgnoreCase(parentTag)){
					toInto = true;
				}
				
				// The named task is created first at the chosen place and selected, and the
				// subelement then goes into it, with its node first under the task's node. If
				// creating the task fails, nothing is added.
				if(toInto){
					AddTaskResponse						atr;
					
					//Create it as a task
					atr = AdminClientProjectActions.addTask(parentTag, (ProjectComponent)pci, location, !addonMode);
					if(atr.isSuccessful()){	
						//Now, create it in the tree.
						pci = atr.getTask();
						//Add the task to the tree as a new node.
						pnp = addNode(new ProjectOutlineTreeNode(pci), i2, location != TaskLocation.BEFORE, pnp, ptur, true);
						i = -1;
						i2 = 0;
						location = TaskLocation.INTO;
						before = afterP = false;
					}else{
						createIt = false;
					}
				}
			}
			
			if(createIt){									
				try {
					ProjectComponent										pc;
				
					// At a before or after position the target's parent becomes the new
					// component's parent, with i as the index in it.
					if(before || afterP)
						pci = pci.getParent();
					
					// The new subelement's node is selected unless a wrapping task was just
					// created, which then keeps the selection. Adding a variable also makes the
					// form reload its variables.
					pc = ProjectUtilities.createSubElementAt(ntag, name, pci, i, !toInto, !addonMode );
					
					//Add the node to the parent node
					addNode(new ProjectOutlineTreeNode(pc), i2, location != TaskLocation.BEFORE, pnp, ptur, !toInto); //If at before-after --> parent
					
					if(isVariable(pc) && cpf != null){
						cpf.reloadVariables();
					}				
				}catch(Exception ex){
					LOGGER.error(ex.getMessage(), ex);
					UIUtilities.addError(ex);
				}
			}
		}else{
			// Other tags add a task directly at the chosen place and select its node.
			AddTaskResponse								atr;
			
			atr = AdminClientProjectActions.addTask(tag, (ProjectComponent)pci, location, !addonMode);
							
			//Add the node to the parent node
			addNode(new ProjectOutlineTreeNode(atr.getTask()), i2, location != TaskLocation.BEFORE, pnp, ptur, true); //If at before-after --> parent
		}
			
		
		// In add-on mode without a return path, row keys under pnp are renumbered and the recorded
		// changes go to the client as JSON.
		if(addonMode && returnPath == null){
			updateRowKey(pnp);					
			ptur.addJsonToResponse();
		}
		
		UIUtilities.executeScript("removePlaceholders();");
		return returnPath;		
	}
	
	/**
	 * Renumbers the row keys of parent's whole subtree from parent's own key, so children become
	 * key_0, key_1 and so on. It must run after any insertion or removal so that each key again
	 * matches the child-index path that getTreeNode follows.
	 */
	private void updateRowKey(TreeNode parent){
		TreeNode									tn;
		List<TreeNode>								children;
		String										prefix;
		
		children = parent.getChildren();
		prefix = parent.getRowKey()+"_";
		for (int i=0; i< parent.getChildCount(); i++) {
			String									row;
			
			row = prefix+i;
			
			tn = children.get(i);
			tn.setRowKey(row);
			
			if(tn.getChildCount() > 0){
				updateRowKey(tn);
			}
		}		
	}
	
	/**
	 * Confirmation text for deleting the right-clicked component, with its display string filled
	 * into the localized pattern. It is empty before any right-click.
	 */
	public String getDeleteMessage(){
		if(rightClickedNode != null){
			return MessageFormat.format(ConfigureProjectComponentMessages.getUIString("messageDeleteConfirmation",
					AdminClientUIUtilities.getCurrentLanguage()), rightClickedNode.getProjectComponent().getDisplayString());
		}
		
		return "";
	}
	
	private Project getProject(){
		return (Project)UIUtilities.getSession().
			getAttribute(SessionAttributes.CURRENT_PROJECT.getAttributeKey());
	}
	
	public String getMainModule(){
		return getProject().getMainModule();
	}
	
	/**
	 * Mirrors expansion onto the component, so loadTree and loadChildren restore it when the tree
	 * is rebuilt.
	 */
	public void nodeExpanded(NodeExpandEvent evt){
		ProjectOutlineTreeNode				pctf;
		ProjectComponentInterface			pci;
		
		pctf = (ProjectOutlineTreeNode)evt.getTreeNode().getData();
		pci = pctf.getProjectComponent();
		pci.setExpanded(true);
	}
	
	public void nodeCollapsed(NodeCollapseEvent evt){
		ProjectOutlineTreeNode				pctf;
		ProjectComponentInterface			pci;
		
		pctf = (ProjectOutlineTreeNode)evt.getTreeNode().getData();
		pci = pctf.getProjectComponent();
		pci.setExpanded(false);
	}
	
	/**
	 * Takes add-on mode from the configure form first, then from the view form, and is false when
	 * the request holds neither.
	 */
	public boolean isAddonMode(){
		Object					bean;
		
		bean = UIUtilities.getRequest().getAttribute("configureProjectForm");
		if(bean != null)
			return ((ConfigureProjectForm)bean).isAddonMode();
		
		bean = UIUtilities.getRequest().getAttribute("viewProjectComponentForm");
		if(bean != null)
			return ((ViewProjectComponentForm)bean).isAddonMode();
				
		return false;
	}
	
	/**
	 * Same as the six-argument form, without loading the new node's children.
	 */
	public void addNewNode(ProjectComponentInterface parentComp, ProjectComponentInterface pci,
			TaskLocation location, boolean selected, ProjectTreeUpdateResponse ptur){
		addNewNode(parentComp, pci,	location, selected, ptur, false);
	}
	
	/**
	 * Inserts nodes for pci, already placed in the model under parentComp, into the existing tree
	 * and records the changes in ptur. The position comes from getOutlineIndex, which counts pci
	 * among its model siblings, so the model must be updated first. With addChildren the new
	 * subtree is filled from the model.
	 */
	public void addNewNode(ProjectComponentInterface parentComp, ProjectComponentInterface pci,
								TaskLocation location, boolean selected, ProjectTreeUpdateResponse ptur,
								boolean addChildren){
		DefaultTreeNode 									parent;
		int													index;
		boolean												addAtPoint;
		TreeNode 											newParent;
		ProjectOutlineTreeNode								pctf;
		ProjectComponentInterface							curProjectComponent;
		
		curProjectComponent = (ProjectComponentInterface)UIUtilities.getSession().
			getAttribute(SessionAttributes.CURRENT_PROJECT_COMPONENT.getAttributeKey());
		
		pctf = new ProjectOutlineTreeNode(pci);
		parent = getTreeNode(getOutlineRowKey(parentComp));
		index = getOutlineIndex(pci);		
		addAtPoint = false;
		
		Else 												ifElse = null;
		
		
		// pci's index equals the parent's child count only when it is the new last child. Example:
		// with only A present, the tree droppointBefore A, A, droppointAfter has 3 nodes, and B
		// added after A gets index 3. The closing point is therefore removed and re-created after
		// B.
		if(location == TaskLocation.AFTER){
			if(index == parent.getChildCount()){
				TreeNode				tn1;				
				
				tn1 = parent.getChildren().get(parent.getChildCount()-1);
				ptur.addRemovedNode(tn1.getRowKey(), tn1);
				
				//Remove it 
				parent.getChildren().remove(tn1);
				addAtPoint = true;
			}
		}else if(location == TaskLocation.INTO){
			if(parent.getChildCount() > 0){
				TreeNode				tn1;				
					
				tn1 = parent.getChildren().get(parent.getChildCount()-1);
				if(tn1.getType().equals("droppointAfter")){
					ptur.addRemovedNode(tn1.getRowKey(), tn1);
					
					//Remove it 
					parent.getChildren().remove(tn1);
				}
			}
			
			addAtPoint = true;
		}
		
		//Add the node
		index--;
		
		// The index is lowered by one below, from the regular node's slot to where its
		// "droppointBefore" node goes. An If with an Else is then assembled from the back, since
		// each insertion at index pushes the earlier ones right: first the closing point, then the
		// Else, then the If with its before point.
		if(pci instanceof If){
			If			ifelse;
			
			//Will be added at the same parent and level, next to it
			ifelse = (If)pci;
			ifElse = ifelse.getElseElement();
			
			if(ifElse != null){
				if(addAtPoint){
					//Always add it not selected
					DefaultTreeNode				lastNode;
					
					lastNode = new DefaultTreeNode(pctf);
					lastNode.setType("droppointAfter");
					
					parent.getChildren().add(index, lastNode);
					lastNode.setParent(parent);
					
					ptur.addNewNode(lastNode);
				}
				
				TreeNode elseNode = addNode(new ProjectOutlineTreeNode(ifElse), 
						index, false, parent, ptur,	false);	
				//addNode will add it as non selected at every time.
				if(addChildren){
					loadChildren(elseNode, ifElse, curProjectComponent, ptur);
				}
			}
		}	
		
		newParent = addNode(pctf, index, addAtPoint && ifElse == null,
				parent, ptur, selected);	
		
		if(addChildren){
			//Add the new created node children 
			loadChildren(newParent, pci, curProjectComponent, ptur);
		}
		
		//Update the parent here
		ptur.addUpdatedParent(parent.getRowKey());	
		updateRowKey(parent);
	}
		
	/**
	 * Removes every node of pci, and of its Else when pci is an If, from parentComp's tree node.
	 * It then re-creates the closing drop point if one went with them, and renumbers the row keys.
	 */
	public void removeNode(ProjectComponentInterface parentComp,
			ProjectComponentInterface pci, ProjectTreeUpdateResponse ptur){
		String										rowKey;
		TreeNode									node, tn;
		ProjectOutlineTreeNode						ptn;
		boolean										dropPoint = false;
		List<TreeNode>								toDelete;
		Else										elseElem;
		
		// An Else's node sits beside its If, so it is found under the If's parent.
		if(pci instanceof Else){
			parentComp = parentComp.getParent();
		}
		
		rowKey = getOutlineRowKey(parentComp);
		
		node = getTreeNode(rowKey);
		
		toDelete = new ArrayList<TreeNode>();
		
		elseElem = null;
		if(pci instanceof If){
			elseElem = ((If)pci).getElseElement();
		}
		
		// Matching is by component, so drop points carrying pci's data are removed along with its
		// node.
		for (TreeNode tn1: (List<TreeNode>)(List)node.getChildren()) {
			ptn = (ProjectOutlineTreeNode)tn1.getData();
			
			if(ptn.getProjectComponent().equals(pci) || 
					(elseElem != null && ptn.getProjectComponent().equals(elseElem))){
				ptur.addRemovedNode(tn1.getRowKey(), tn1);
				
				//Something to delete from the tree
				toDelete.add(tn1);
				
				if(tn1.getType().equals("droppointAfter"))
					dropPoint = true; 
			}
		}
		
		//Remove it off the tree
		node.getChildren().removeAll(toDelete);
		
		// The new closing point takes the data of whatever node is now last.
		if(dropPoint && node.getChildCount() > 0){
			//Add to the last node a dropPoint
			tn = node.getChildren().get(node.getChildCount()-1);
			
			DefaultTreeNode newTn = new DefaultTreeNode(tn.getData());
			newTn.setType("droppointAfter");
			
			//Always add it not selected
			node.getChildren().add(newTn);
			newTn.setParent(node);
			
			ptur.addNewNode(newTn);
		}
		
		ptur.addUpdatedParent(rowKey);
		
		//Update the node rowkeys
		updateRowKey(node);	
	}		
	
	/**
	 * Moves pci's tree nodes one step up (BEFORE) or down (AFTER), and does nothing for any other
	 * location. index is read from the model, so the arithmetic below needs pci already at its new
	 * position there. It turns index into the slot that updateNodes inserts at, and next supplies
	 * the target's type and parent.
	 */
	public void moveUpDown(ProjectComponentInterface pci, TaskLocation location,
			ProjectTreeUpdateResponse ptur){
		TreeNode									node, next, current;
		ProjectOutlineTreeNode						ptn;
		int											index;
		
		node = getTreeNode(getOutlineRowKey(pci.getParent()));
		
		index = getOutlineIndex(pci);
		
		List<TreeNode>								children;
		
		children = node.getChildren();
		
		//Find the regular node of the component (not one of its drop points)
		current = null;
		// Only the "default" node is used, since the drop points share pci's data.
		for (TreeNode tn1: children) {
			ptn = (ProjectOutlineTreeNode)tn1.getData();
			if(ptn.getProjectComponent() == pci && tn1.getType().equals("default")){
				current = tn1;
				break;
			}
		}
		
		// Example: model A, B becomes B, A. B's index is 1, the slot of A's "droppointBefore"
		// node, so B's nodes go ahead of A, and the closing point is rebuilt after A.
		if(location == TaskLocation.BEFORE){
			index--;
		}else if(location == TaskLocation.AFTER){
			if(((children.size()-1) == (index+1))){					
				//Have not changed yet. Calculated as it it is going to be afterwards
				index++;
			}else{
				//Inverse it
				index--;
			}
		}else{
			//Nothing, the move would be to the same location.
			return;
		}
		
		next = children.get(index);
	
		// When that slot belongs to an If with an Else, the node two positions further on is used
		// instead.
		if(location == TaskLocation.AFTER){	
			ptn = (ProjectOutlineTreeNode)next.getData();
			if(ptn.getProjectComponent() instanceof If){
				If												ifc;
				
				ifc = (If)ptn.getProjectComponent();
				if(ifc.getElseElement() != null){
					next = children.get(index+2);
				}
			}
		}
		
		ptn = (ProjectOutlineTreeNode)current.getData();
		
		updateNodes((DefaultTreeNode)current, (DefaultTreeNode)next, index, ptn, ptur);
	}
	
	/**
	 * Builds a component's row key by walking up to the project, which contributes the leading
	 * "0", and prefixing each level's tree index. Returns null when some level is not shown in the
	 * tree. Example: the second shown child of the project, after one plain shown child, gives
	 * "0_3".
	 */
	private String getOutlineRowKey(ProjectComponentInterface pci){
		String					key = "";
		int						index;
		
		while(pci != null){
			if(pci.getParent() == null){
				key = "0" + key;
			}else{
				index = -1;
				// An Else has no slot of its own among the shown children. Its node comes right
				// after its If's node, and the walk then continues above the If.
				if(pci instanceof Else){
					//set it to the if, and add 1
					pci = pci.getParent();					
					index = getOutlineIndex(pci);
					index++;
				}else{
					index = getOutlineIndex(pci);
				}
				
				if(index > -1){
					key = "_" + index + key;
				}else{
					return null;
				}
			}
			
			pci = pci.getParent();			
		}	
		
		return key;
	}
	
	/**
	 * Returns the tree index of pci's regular node under its parent's node, or -1 when pci is
	 * hidden or is a text, simple or Else element. The k-th shown sibling, counting from 0, sits
	 * at 2k + 1 plus one for each earlier If with an Else. Example: siblings A, an If with an
	 * Else, then C give A 1, the If 3 and C 2*2 + 1 + 1 = 6.
	 */
	private int getOutlineIndex(ProjectComponentInterface pci){
		int												index, idIndex, offs;
		boolean											found = false;
		
		index = -1;
		idIndex = -1;
		offs = 0;
		for (ProjectComponentInterface pci1: (List<ProjectComponentInterface>)(List)pci.getParent().getChildren()) {
			if((pci1 instanceof TextElement) || (pci1 instanceof SimpleElement) || (pci1 instanceof Else))
				continue;	
			
			//Only components shown in the tree are counted
			if(pci1.showInTree()){
				//Each visible component takes a drop point node and its own node
				index++;
				idIndex = index*2;
			}else{
				continue;
			}
			
			if(pci1.equals(pci)){
				found = true;
				break;
			}
			
			if(pci1 instanceof If){
				If										ife;
				
				ife = (If)pci1;
				if(ife.getElseElement() != null)
					offs++;
			}			
		}
		
		if(found) idIndex += 1 + offs; //Add the first one and the offset produced by the else element that accounts +1
		
		return found ? idIndex : -1;
	}
	
	/**
	 * Selects pci's node in the tree and notifies the client; with null, only the notification is
	 * sent.
	 */
	public void handleNodeUpdate(ProjectComponentInterface pci){
		TreeNode														pd;
        
		pd = null;
		if(pci != null){
			pd = getTreeNode(getOutlineRowKey(pci));
		}
		
        selectNewNode(pd);		
	}
	
	public void handleNodeUpdate(){
		handleNodeUpdate(null); //Unselect node and remove its attrs
	}
}
