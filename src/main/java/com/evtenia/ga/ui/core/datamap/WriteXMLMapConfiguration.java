package com.evtenia.ga.ui.core.datamap;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.projects.map.ConnectionType;
import com.evtenia.ga.projects.map.Direction;
import com.evtenia.ga.projects.map.MappedComponent;
import com.evtenia.ga.projects.map.MapperType;
import com.evtenia.ga.projects.map.filters.MapLinkFilter;
import com.evtenia.ga.projects.map.filters.MapNodeFilter;
import com.evtenia.ga.projects.map.icons.AbstractIcon;
import com.evtenia.ga.projects.map.icons.FontAwesomeIcon;
import com.evtenia.ga.projects.map.nodes.AbstractMapNode;
import com.evtenia.ga.projects.map.nodes.Category;
import com.evtenia.ga.projects.map.nodes.MapContainer;
import com.evtenia.ga.projects.map.nodes.MapNode;
import com.evtenia.ga.projects.map.nodes.MapNodeProperty;
import com.evtenia.ga.projects.map.nodes.MapZone;
import com.evtenia.ga.projects.map.nodes.Point;
import com.evtenia.ga.projects.map.nodes.Table;
import com.evtenia.ga.projects.map.nodes.Tree;
import com.evtenia.ga.projects.map.nodes.properties.StringMapNodeProperty;
import com.evtenia.ga.projects.map.validators.BuiltInMapValidator;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class manages configuration of the XML Output model datamap.
 *
 */

public class WriteXMLMapConfiguration extends DataMapConfiguration {
    private static final String xmlTreeNodeMenu = "xml_node_menu";
    private AbstractIcon attributeIcon = null;
    private AbstractIcon loopIcon = null;
    private AbstractIcon ifIcon = null;
    private AbstractIcon elementIcon = null;
    private BuiltInMapValidator uniqueValidator = null;
    private BuiltInMapValidator variableValidator = null;
    private StringMapNodeProperty editableRowsetLabel = null;
    private StringMapNodeProperty editableRowsetColumnLabel = null;
    private MapNodeProperty editableElement = null;
    private MapNodeProperty editableAttribute = null;


    /**
     * Constructs a new write xml map configuration option.
     *
     * @param parent the mapped component
     * @param locale the locale to use for the keys
     */

    public WriteXMLMapConfiguration(final MappedComponent parent, final Locale locale) {
        // The mapper type passed here is what the superclass is built with; change it only
        // together with whatever reads it.
        super(MapperType.WRITE_XML, parent, locale);
    }

    /**
     * Initialize the fields used to define nodes.
     */
    @Override
    protected void initializeAttributes() {
        // The icons are created here but coloured in loadNodeTemplates, so this must run before
        // that method uses them.
        attributeIcon = new FontAwesomeIcon("fas fa-at");
        loopIcon = new FontAwesomeIcon("fas fa-redo-alt");
        ifIcon = new FontAwesomeIcon("fas fa-code-branch");
        elementIcon = new FontAwesomeIcon("fas fa-code");

        // One unique validator instance is shared by the rowset and column label properties.
        uniqueValidator = new BuiltInMapValidator("unique");
        variableValidator = new BuiltInMapValidator("variable");

        // The column label only has to be unique. The rowset label below also gets the variable
        // validator.
        editableRowsetColumnLabel = new StringMapNodeProperty("label", getBundleString("label.columnName", locale));
        editableRowsetColumnLabel.addValidator(uniqueValidator);

        editableRowsetLabel = new StringMapNodeProperty("label", getBundleString("label.rowsetName", locale));
        editableRowsetLabel.addValidator(uniqueValidator);
        editableRowsetLabel.addValidator(variableValidator);

        editableElement = new StringMapNodeProperty("label", getBundleString("label.elementName", locale));
        editableAttribute = new StringMapNodeProperty("label", getBundleString("label.attributeName", locale));
    }

    /**
     * Configure the map zones to be used for this map.
     *
     * @param zones a list of map zones to fill in
     */
    @Override
    protected void loadZones(final List<MapZone> zones) {
        // The source zone covers everything left of x = 0 and the output zone everything right of
        // it. Both share the 0 boundary, so moving it means changing both zones.
        final MapZone sourceZone = new MapZone(Direction.SOURCE.toString());

        // This menu id must match the MapMenu registered as "source_zone" in loadMenus.
        sourceZone.setMenuId("source_zone");
        sourceZone.setMinLocation(new Point(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY));
        sourceZone.setMaxLocation(new Point(0, Double.POSITIVE_INFINITY));
        sourceZone.setScrollbarOnBottom(true);
        sourceZone.setScrollbarOnLeft(true);
        zones.add(sourceZone);

        final MapZone destinationZone = new MapZone(Direction.OUTPUT.toString());

        destinationZone.setMinLocation(new Point(0, Double.NEGATIVE_INFINITY));
        destinationZone.setMaxLocation(new Point(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
        destinationZone.setScrollbarOnBottom(true);
        destinationZone.setScrollbarOnRight(true);
        zones.add(destinationZone);
    }

    /**
     * Configure the context menus to be used for this map.
     *
     * @param menus a list of maps to fill in
     */
    @Override
    protected void loadMenus(final List<MapMenu> menus) {
        // Each MapMenu id here must equal a menu id set on a zone or node template, or that
        // element gets no context menu.
        MapMenu menu = new MapMenu("source_zone");
        MapMenuItem item = menu.addMenuItem("AddContainer");

        item.setLabel(getBundleString("label.addRowSet", locale));
        // The templateId names the key in the nodeMap built by loadNodeTemplates, so these strings
        // must stay in step with it.
        item.addData("templateId", "source_rowset");

        menus.add(menu);

        menu = new MapMenu("source_rowset");
        menu.addMenuItem("ExpandContainer");
        menu.addMenuItem("CollapseContainer");
        menu.addMenuItem("DeleteContainer");
        menu.addMenuItem("Edit");

        item = menu.addMenuItem("AddRow");
        item.setLabel(getBundleString("label.addColumn", locale));
        item.addData("templateId", "source_rowset_column");

        menus.add(menu);

        menu = new MapMenu("source_rowset_column");
        // Unlike the rowset menu, column items get explicit labels; the rowset menu's Edit uses
        // whatever default the menu item provides.
        menu.addMenuItem("DeleteRow").setLabel(getBundleString("label.deleteColumn", locale));
        menu.addMenuItem("Edit").setLabel(getBundleString("label.edit", locale));

        item = menu.addMenuItem("AddRowBefore");
        item.setLabel(getBundleString("label.addColumnBefore", locale));
        item.addData("templateId", "source_rowset_column");


        item = menu.addMenuItem("AddRowAfter");
        item.setLabel(getBundleString("label.addColumnAfter", locale));
        item.addData("templateId", "source_rowset_column");

        menus.add(menu);

        //
        // The main tree menu.
        //

        menu = new MapMenu("xml_tree");
        menu.addMenuItem("ExpandContainer");
        menu.addMenuItem("CollapseContainer");

        // add new xml tree menu
        menus.add(menu);

        // Element, attribute, if and loop templates all point at this one menu, so each item is
        // filtered by the clicked node's templateId.
        menu = new MapMenu(xmlTreeNodeMenu);
        // These selector strings are evaluated against the clicked node on the client side; the
        // 'element' and 'attribute' literals must match the template keys.
        final String isElemSelector = "data.templateId === 'element'";
        final String isAttrSelector = "data.templateId === 'attribute'";

        // All four items share the "AddNodeInto" action and differ only by the templateId data
        // they carry.
        item = menu.addMenuItem("AddNodeInto");
        item.setLabel(getBundleString("label.addElement", locale));
        item.addData("templateId", "element");
        // don't show if this node is an attribute
        item.setStateCondition(MapMenuState.HIDDEN, isAttrSelector);

        // Attributes can only be added under elements, so this item is shown only for element
        // nodes rather than hidden for attributes.
        item = menu.addMenuItem("AddNodeInto");
        item.setLabel(getBundleString("label.addAttribute", locale));
        item.addData("templateId", "attribute");
        // only show if this node is element
        item.setStateCondition(MapMenuState.SHOWN, isElemSelector);

        item = menu.addMenuItem("AddNodeInto");
        item.setLabel(getBundleString("label.addIf", locale));
        item.addData("templateId", "xml_if");
        // don't show if this node is an attribute
        item.setStateCondition(MapMenuState.HIDDEN, isAttrSelector);


        item = menu.addMenuItem("AddNodeInto");
        item.setLabel(getBundleString("label.addLoop", locale));
        item.addData("templateId", "xml_loop");
        // don't show if this node is an attribute
        item.setStateCondition(MapMenuState.HIDDEN, isAttrSelector);

        // The menu is added to the list before its last items are appended. Those later items
        // still appear because the same object is held in the list.
        menus.add(menu);

        // even regular nodes in the xml tree should all have the same 'edit' menu
        item = menu.addMenuItem("Edit");
        item.setLabel(getBundleString("label.edit", locale));

        // This expression hides the delete action on the tree's root node.
        final String hideOnRoot = "Tree.isRootNode(obj)";

        item = menu.addMenuItem("DeleteTreeNode");
        item.setStateCondition(MapMenuState.HIDDEN, hideOnRoot);
    }

    /**
     * Configure the containers to be used for this map.
     *
     * @param containers a list of containers to fill in
     */
    @Override
    protected void loadContainers(final List<MapContainer> containers) {
        // The rowset label uses the admin interface locale, unlike the other labels, which use
        // this configuration's locale.
        final Table rowset = new Table(getBundleString("label.rowSet", SystemInfo.getAdminInterfaceLocale()), Direction.SOURCE);
        rowset.setTemplateId("source_rowset");
        // At least one rowset and one XML tree container are required on this map.
        rowset.setMinRequired(1);
        containers.add(rowset);

        final Tree xml = new Tree(getBundleString("label.xmlOutput", locale), Direction.OUTPUT);

        xml.setMinRequired(1);
        xml.setTemplateId("xml_tree");

        // The root is an "element" node with direction NEITHER, so it starts out as an element
        // that the element menu items apply to.
        final MapNode node = xml.addRootNode(getBundleString("label.root", locale));
        node.setDirection(Direction.NEITHER);
        node.setTemplateId("element");

        containers.add(xml);
    }

    /**
     * Configure the node templates used by all containers on this map.
     * All nodes should be defined here, so users can add them to containers and/or zones.
     *
     * @param nodeMap a map based on template ids
     */
    @Override
    protected void loadNodeTemplates(final Map<String, AbstractMapNode> nodeMap) {
        // set icons to neutral grayish color
        attributeIcon.setFill("#A8B8A8");
        attributeIcon.setStroke("transparent");
        loopIcon.setFill("#A8B8A8");
        loopIcon.setStroke("transparent");
        ifIcon.setFill("#A8B8A8");
        ifIcon.setStroke("transparent");
        elementIcon.setFill("#A8B8A8");
        elementIcon.setStroke("transparent");

        final Direction rowOut = Direction.OUTPUT;

        //
        // Add the xml tree as a dropTarget
        //
        Tree xmlTemplate = new Tree("XML Tree", rowOut);
        xmlTemplate.setMenuId("xml_tree");
        xmlTemplate.setOrderable(true);

        // rows aren't allowed to be dragged to an XML tree
        xmlTemplate.denyDrop(MapNodeFilter.getFiltersForAllNodes());
        xmlTemplate.acceptDrop(new MapLinkFilter(ConnectionType.MAP));
        xmlTemplate.setLinkableFrom(true);
        nodeMap.put("xml_tree", xmlTemplate);

        MapNode branch = new MapNode(getBundleString("label.element", locale), Category.TREENODE, rowOut);
        branch.setMenuId(xmlTreeNodeMenu);
        branch.setLinkableFrom(true);
        branch.setIcon(elementIcon);
        branch.addEditableProperty(editableElement);
        nodeMap.put("element", branch);

        MapNode attribute = new MapNode(getBundleString("label.attribute", locale), Category.TREENODE, rowOut);
        attribute.setMenuId(xmlTreeNodeMenu);
        attribute.setLinkableFrom(true);
        attribute.setIcon(attributeIcon);
        attribute.addEditableProperty(editableAttribute);
        nodeMap.put("attribute", attribute);

        // If and loop nodes carry no direction, cannot be linked from, and refuse both nodes and
        // map links as drops, so they act only as structural wrappers.
        MapNode ifNode = new MapNode(getBundleString("label.if", locale), Category.TREENODE, rowOut);
        ifNode.setMenuId(xmlTreeNodeMenu);
        ifNode.setDirection(Direction.NEITHER);
        ifNode.setIcon(ifIcon);
        ifNode.setLinkableFrom(false);
        ifNode.denyDrop(MapNodeFilter.getFiltersForAllNodes());
        ifNode.denyDrop(new MapLinkFilter(ConnectionType.MAP));
        // The condition text is stored in the "label" property, the same key the other editable
        // labels use.
        StringMapNodeProperty editableCondition = new StringMapNodeProperty("label",
                getBundleString("label.condition", locale));
        ifNode.addEditableProperty(editableCondition);

        nodeMap.put("xml_if", ifNode);

        MapNode loopNode = new MapNode(getBundleString("label.loop", locale), Category.TREENODE, rowOut);
        loopNode.setMenuId(xmlTreeNodeMenu);
        loopNode.setIcon(loopIcon);
        loopNode.setLinkableFrom(false);
        loopNode.setDirection(Direction.NEITHER);
        loopNode.denyDrop(MapNodeFilter.getFiltersForAllNodes());
        loopNode.denyDrop(new MapLinkFilter(ConnectionType.MAP));
        // An empty ordered set means a loop node has no editable properties at all.
        loopNode.setEditableProperties(new LinkedHashSet<>());

        nodeMap.put("xml_loop", loopNode);

        //
        // Add the table as a dropTarget
        //

        Table srcTable = new Table(getBundleString("label.rowSet", SystemInfo.getAdminInterfaceLocale()), Direction.SOURCE);

        srcTable.addEditableProperty(editableRowsetLabel);
        srcTable.setMenuId("source_rowset");
        srcTable.setOrderable(true);
        // New rows added to a rowset are created from the "source_rowset_column" template.
        srcTable.setDefaultTemplateId("source_rowset_column");

        // Allow all node types to be dropped onto this target.
        srcTable.acceptDrop(MapNodeFilter.getFiltersForAllNodes());

        srcTable.acceptDrop(new MapLinkFilter(ConnectionType.MAP));
        nodeMap.put("source_rowset", srcTable);

        //
        // Configure the columns of the table
        //

        MapNode column = new MapNode(getBundleString("label.column", locale), Category.ROW, Direction.SOURCE);
        column.addEditableProperty(editableRowsetColumnLabel);
        column.setMenuId("source_rowset_column");
        // add column node to the nodeMap
        nodeMap.put("source_rowset_column", column);
    }

    /**
     * This attribute tells the editor UI if it should allow users to load a sample document into this datamap node.
     *
     * @return true if sample documents should be allowed.
     */
    @Override
    public boolean isAllowSampleDocument() {
        // This map builds output from rowsets, so sample documents are never offered.
        return false;
    }

}
