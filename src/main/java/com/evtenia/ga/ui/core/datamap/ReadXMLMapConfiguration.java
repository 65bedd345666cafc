/*
 * Sets up the READ_XML data mapper with plain string ids that must match across methods: a menu id
 * given to a zone or template picks the MapMenu built with that string. The source side is an
 * editable XML element tree, and the output side is a set of row sets made of columns. Sample
 * documents are allowed. loadSampleData parses XML text and builds a Tree through the recursive
 * loadPaths, holding one node per distinct element or attribute path. It then sends the tree to
 * the client as JSON in the PrimeFaces callback params "xmlNodes" and "linkData", or sends
 * "errorMessage" if anything fails.
 */
package com.evtenia.ga.ui.core.datamap;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.projects.map.ConnectionType;
import com.evtenia.ga.projects.map.Direction;
import com.evtenia.ga.projects.map.MappedComponent;
import com.evtenia.ga.projects.map.MapperType;
import com.evtenia.ga.projects.map.filters.MapLinkFilter;
import com.evtenia.ga.projects.map.filters.MapNodeFilter;
import com.evtenia.ga.projects.map.nodes.AbstractMapNode;
import com.evtenia.ga.projects.map.nodes.Category;
import com.evtenia.ga.projects.map.nodes.MapContainer;
import com.evtenia.ga.projects.map.nodes.MapNode;
import com.evtenia.ga.projects.map.nodes.MapZone;
import com.evtenia.ga.projects.map.nodes.Point;
import com.evtenia.ga.projects.map.nodes.Table;
import com.evtenia.ga.projects.map.nodes.Tree;
import com.evtenia.ga.projects.map.nodes.properties.StringMapNodeProperty;
import com.evtenia.ga.projects.map.validators.BuiltInMapValidator;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.primefaces.PrimeFaces;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadXMLMapConfiguration extends DataMapConfiguration {
	private static final Logger LOGGER = LoggerFactory.getLogger(ReadXMLMapConfiguration.class);

	private BuiltInMapValidator uniqueValidator = null;
	private BuiltInMapValidator variableValidator = null;
	private StringMapNodeProperty editableRowsetLabel = null;
	private StringMapNodeProperty editableRowsetColumnLabel = null;
	/**
	 * The element label property has no validators, so element names are neither unique-checked
	 * nor variable-checked.
	 */
	private StringMapNodeProperty editablElementLabel = null;

	public ReadXMLMapConfiguration(MappedComponent component,Locale locale) {
		super(MapperType.READ_XML,component,locale);
	}
	
	@Override
	protected void initializeAttributes() {
		uniqueValidator = new BuiltInMapValidator("unique");
		variableValidator = new BuiltInMapValidator("variable");

		editableRowsetLabel = new StringMapNodeProperty("label",getBundleString("label.rowsetName",locale));
		editableRowsetLabel.addValidator(uniqueValidator);
		editableRowsetLabel.addValidator(variableValidator);
		
		editableRowsetColumnLabel = new StringMapNodeProperty("label",getBundleString("label.columnName",locale));
		editableRowsetColumnLabel.addValidator(uniqueValidator);
		
		editablElementLabel = new StringMapNodeProperty("label",getBundleString("label.elementName",locale));
	}
	
	@Override
	protected void loadMenus(List<MapMenu> menus) {
		// The source zone menu only runs client scripts that open the LoadDialog and
		// LoadFileDialog widgets. Those dialogs use the load and upload headers and texts returned
		// at the end of this class.
		MapMenu zone = new MapMenu("source_zone");
		MapMenuItem item = zone.addMenuItem("ExecuteScript");
		item.setLabel(getBundleString("label.loadSampleXML",locale));
		item.addData("script", "PF('LoadDialog').show();");
		
		item = zone.addMenuItem("ExecuteScript");
		item.setLabel(getBundleString("label.loadSampleFile",locale));
		item.addData("script", "PF('LoadFileDialog').show();");
		menus.add(zone);
		
		zone = new MapMenu("output_zone");
		item = zone.addMenuItem("AddContainer");
		item.setLabel(getBundleString("label.addRowSet",locale));
		item.addData("templateId", "output_rowset");
		menus.add(zone);
		
		MapMenu rowset = new MapMenu("output_rowset");
		rowset.addMenuItem("ExpandContainer");
		rowset.addMenuItem("CollapseContainer");
		rowset.addMenuItem("DeleteContainer");
		rowset.addMenuItem("Edit");

		// addMenuItem returns the item, so the label and template data are set in one chain.
		rowset.addMenuItem("AddRow")
			.setLabel(getBundleString("label.addColumn",locale))
			.addData("templateId", "output_rowset_column");
		menus.add(rowset);
		
		MapMenu column = new MapMenu("output_rowset_column");
		column.addMenuItem("DeleteRow")
			.setLabel(getBundleString("label.deleteColumn",locale));
		column.addMenuItem("Edit")
			.setLabel(getBundleString("label.edit",locale));
		item = column.addMenuItem("AddRowBefore");
		item.setLabel(getBundleString("label.addColumnBefore",locale));
		item.addData("templateId", "output_rowset_column");

		item = column.addMenuItem("AddRowAfter");
		item.setLabel(getBundleString("label.addColumnAfter",locale));
		item.addData("templateId", "output_rowset_column");
		menus.add(column);

		MapMenu tree = new MapMenu("tree");
		tree.addMenuItem("ExpandContainer");
		tree.addMenuItem("CollapseContainer");
		menus.add(tree);

		// AddNodeInto creates a child from the "treenode" template, so the child gets this same
		// menu and can take further children.
		MapMenu treeNode = new MapMenu("treenode");
		item = treeNode.addMenuItem("AddNodeInto");
		item.setLabel(getBundleString("label.addElement",locale));
		item.addData("templateId", "treenode");
		treeNode.addMenuItem("Edit")
			.setLabel(getBundleString("label.edit",locale));
		menus.add(treeNode);
		
		// This item is still part of the menu, because the list holds the same MapMenu object that
		// was already added. It is hidden when Tree.isRootNode(obj) is true, so the root element
		// cannot be deleted.
		treeNode.addMenuItem("DeleteTreeNode")
			.setStateCondition(MapMenuState.HIDDEN, "Tree.isRootNode(obj)");
	}

	@Override
	protected void loadContainers(List<MapContainer> containers) {
		MapContainer container = new Table(getBundleString("label.rowSet",SystemInfo.getAdminInterfaceLocale()),Direction.OUTPUT);
		container.setTemplateId("output_rowset");
		container.setMinRequired(1);
		containers.add(container);

		// The initial source tree starts with a single root node. Giving that root the "treenode"
		// template gives it the element menu and label property.
		Tree tree = new Tree(getBundleString("label.inputXML",locale),Direction.SOURCE);
		tree.setTemplateId("tree");
		tree.setMinRequired(1);
		MapNode root = tree.addRootNode(getBundleString("label.root",locale));
		root.setTemplateId("treenode");
		containers.add(tree);
	}

	@Override
	public boolean isAllowSampleDocument() {
		return true;
	}

	@Override
	protected void loadZones(List<MapZone> zones) {
		// The zones are split at x = 0 as in the EDI mapper, but here the source zone also has a
		// menu, the one with the sample-loading items.
		MapZone zone = new MapZone(Direction.SOURCE.toString());
		zone.setMenuId("source_zone");
		zone.setMinLocation(new Point(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY));
		zone.setMaxLocation(new Point(0, Double.POSITIVE_INFINITY));
		zone.setScrollbarOnBottom(true);
		zone.setScrollbarOnLeft(true);
		zones.add(zone);
		
		zone = new MapZone(Direction.OUTPUT.toString());
		zone.setMenuId("output_zone");
		zone.setMinLocation(new Point(0, Double.NEGATIVE_INFINITY));
		zone.setMaxLocation(new Point(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
		zone.setScrollbarOnBottom(true);
		zone.setScrollbarOnRight(true);
		zones.add(zone);
	}

	@Override
	protected void loadNodeTemplates(Map<String, AbstractMapNode> templates) {
		// Unlike the EDI tree, this tree can be reordered and creates new nodes from the
		// "treenode" template.
		Direction direction = Direction.SOURCE;
		Tree tree = new Tree(getBundleString("label.xmlTree",locale),direction);
		tree.setMenuId("tree");
		tree.setDefaultTemplateId("treenode");
		tree.setOrderable(true);
		tree.denyDrop(MapNodeFilter.getFiltersForAllNodes());
		tree.acceptDrop(new MapLinkFilter(ConnectionType.MAP));
		tree.setLinkableFrom(true);
		templates.put("tree",tree);

		// Element nodes can start links and expose only the unvalidated element name.
		MapNode node = new MapNode(getBundleString("label.element",locale),Category.TREENODE,direction);
		node.setMenuId("treenode");
		node.setLinkableFrom(true);
		node.addEditableProperty(editablElementLabel);
		templates.put("treenode", node);

		// The row set template's caption uses the admin interface locale, matching the row set
		// container in loadContainers.
		Table table = new Table(getBundleString("label.rowSet",SystemInfo.getAdminInterfaceLocale()),Direction.OUTPUT);
		table.addEditableProperty(editableRowsetLabel);
		table.setMenuId("output_rowset");
		table.setOrderable(true);
		table.setDefaultTemplateId("output_rowset_column");
		table.acceptDrop(MapNodeFilter.getFiltersForAllNodes());
		table.acceptDrop(new MapLinkFilter(ConnectionType.MAP));
		templates.put("output_rowset",table);

		// Column rows here edit only a unique label and have no output value expression.
		node = new MapNode(getBundleString("label.column",locale),Category.ROW,Direction.OUTPUT);
		node.setMenuId("output_rowset_column");
		node.addEditableProperty(editableRowsetColumnLabel);
		templates.put("output_rowset_column", node);
	}

	@Override
	public void loadSampleData(String sampleData) {
		// Empty input returns without setting any callback param.
		if (StringUtilities.isEmpty(sampleData))
			return;
		
		Element rootNode = null;
		Tree sampleTree = null;
		
		try{
			// Drops everything up to and including the first '>'. For example, "<?xml
			// version=\"1.0\"?><a/>" becomes "<a/>".
			if (sampleData.startsWith("<?xml"))
				sampleData = sampleData.substring(sampleData.indexOf(">") + 1);
			
			Document document = XMLUtilities.parseXmlString(sampleData);
			rootNode = document.getDocumentElement();
			String rootName = rootNode.getNodeName();
			// The sample tree is named after the document element, and path building starts at "/"
			// plus that name, for example "/order".
			sampleTree = new Tree(rootName,Direction.SOURCE);
			sampleTree.setTemplateId("tree");
			loadPaths(sampleTree,new ArrayList<String>(),"/" + rootName, rootNode);
		}catch(Exception e) {
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addCallbackParam("errorMessage", getBundleString("error.loadSample",locale));
			return;
		}
		
		// Builds a JSON array with the container first and each node after it, each one prefixed
		// by a comma, e.g. [container,node1,node2]. The leading comma in children is therefore
		// always correct.
		StringBuilder nodes = new StringBuilder();
		nodes.append("[");
		StringBuilder children = new StringBuilder();
		
		// getNodes is cast through a raw Collection to iterate it as MapNode.
		for(MapNode node : (Collection<MapNode>) (Collection) sampleTree.getNodes()) {
			children.append(",");
			children.append(MapToJSONUtilities.getNode(node));
		}
		
		nodes.append(MapToJSONUtilities.getContainer(sampleTree));
		nodes.append(children);
		nodes.append("]");
		
		StringBuilder linkData = new StringBuilder();
		linkData.append("[");
		MapToJSONUtilities.appendConnections(linkData, sampleTree.getConnections(), true);
		linkData.append("]");
		
		PrimeFaces.current().ajax().addCallbackParam("xmlNodes", nodes.toString());
		PrimeFaces.current().ajax().addCallbackParam("linkData", linkData.toString());
	}
	
	/**
	 * Starts with no parent node, so the first element becomes the tree's root.
	 */
	private void loadPaths(Tree tree,List<String> paths,String path,Element element) {
		loadPaths(tree,null,paths,path,element);
	}
	
	private void loadPaths(Tree tree,MapNode node,List<String> paths,
			String currentPath,Element element) {
		// A repeated path always has a parent here, because the root path is recorded on the first
		// call, when paths is still empty.
		if (paths.contains(currentPath)){
			// Path already loaded: continue under the existing node with the same path
			Collection<MapNode> children = (Collection<MapNode>) (Collection) tree.getNodeChildren(node.getKey());
			for(MapNode nd : children) {
				if (currentPath.equals(nd.getUnQuotedData("path"))) {
					node = nd;
					break;
				}
			}
		}else {
			paths.add(currentPath);
			if (node == null) {
				node = tree.addRootNode(element.getNodeName());
			}else {
				node = tree.addChildNode(node, element.getNodeName());
			}
			// The stored "path" value is what the lookup for a repeated path compares against, so
			// it must equal currentPath exactly.
			node.addAdditionalData("path", currentPath, true);
		}	
		
		// Attributes become leaf children named "@" plus the attribute name, with path currentPath
		// + "/@name". They are deduplicated by path and get no "path" data of their own.
		NamedNodeMap nmm = element.getAttributes();
		for(int ii = 0; ii < nmm.getLength(); ii++) {
			Node attr = nmm.item(ii);
			String attrName = "@" + attr.getNodeName();
			String attrPath = currentPath + "/" + attrName;
			if (paths.contains(attrPath))
				continue;
			tree.addChildNode(node, attrName);
			paths.add(attrPath);
		}
		
		// Only element children are followed; text, comments and other node types are skipped.
		// Each child's path extends the parent's path with its node name.
		NodeList nodes = element.getChildNodes();
		for(int ii = 0; ii < nodes.getLength(); ii++) {
			Node n = nodes.item(ii);
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			loadPaths(tree,node,paths,currentPath + "/" + n.getNodeName(),(Element)n);
		}
	}

	@Override
	public String getLoadHeader() {
		// The header and text getters only look up bundle strings for the sample load and upload
		// dialogs in the configuration's locale.
		return getBundleString("dialog.heading.loadXML", locale);
	}
	
	@Override
	public String getUploadHeader() {
		return getBundleString("dialog.heading.loadXMLFile", locale);
	}

	@Override
	public String getLoadText() {
		return getBundleString("text.loadXML", locale);
	}
	
	@Override
	public String getUploadText() {
		return getBundleString("text.loadXMLFile", locale);
	}
}
