/*
 * Configures a data-map editor for an EDI definition shown as a tree: one context menu, one
 * unbounded zone, and node templates for the tree, document, loop, segment, element and composite
 * kinds. The menu's id is the EDI tree template id, and every node template points at that same
 * menu id, so a single menu serves all node kinds. Each menu item runs a client-side dialog script
 * and carries a JavaScript condition on data.templateId, so the client shows only the items that
 * match the clicked node's kind. The three Container fields are only stored and returned for
 * callers; nothing else here reads them.
 */
package com.evtenia.ga.ui.core.datamap;

import com.evtenia.ga.projects.map.Direction;
import com.evtenia.ga.projects.map.MapperType;
import com.evtenia.ga.projects.map.filters.MapNodeFilter;
import com.evtenia.ga.projects.map.nodes.AbstractMapNode;
import com.evtenia.ga.projects.map.nodes.Category;
import com.evtenia.ga.projects.map.nodes.MapContainer;
import com.evtenia.ga.projects.map.nodes.MapNode;
import com.evtenia.ga.projects.map.nodes.MapZone;
import com.evtenia.ga.projects.map.nodes.Point;
import com.evtenia.ga.projects.map.nodes.Tree;
import com.evtenia.ga.projects.tasks.edi.EDIDataMapperTemplates;

import edi.container.def.Container;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EditEdiDefMapConfiguration extends DataMapConfiguration {
    /**
     * Null until a caller sets it; the menu, zone and template loaders never touch these
     * containers.
     */
    private Container ediDoc = null;
    private Container openingEnvelope = null;
    private Container closingEnvelope = null;

    /**
     * Forwards mapperType and locale, and passes null as the superclass's middle constructor
     * argument.
     */
    public EditEdiDefMapConfiguration(Locale locale, MapperType mapperType) {
        super(mapperType, null, locale);
    }

    /**
     * The superclass hook is overridden with an empty body, so this configuration adds no
     * attributes.
     */
    @Override
    protected void initializeAttributes() {

    }

    /**
     * Every loader appends to the same MapMenu, whose id is the EDI tree template id. That id
     * matches the menu id set on every template in loadNodeTemplates, which is how each node
     * reaches these items; only one menu is added to the list.
     */
    @Override
    protected void loadMenus(List<MapMenu> menus) {
        MapMenu menu = new MapMenu(EDIDataMapperTemplates.EDI_TREE.getId());

        loadDocumentMenus(menu);

        loadLoopMenus(menu);

        loadSegmentMenus(menu);

        loadCompositeMenus(menu);

        loadElementMenus(menu);

        menus.add(menu);
    }

    private void loadDocumentMenus(MapMenu menu) {
        // Each item uses the ExecuteScript action and stores a JavaScript call under the script
        // key, passing the clicked node's data and obj to the dialog.
        MapMenuItem editItem = new MapMenuItem("ExecuteScript");
        editItem.setLabel("Edit");
        editItem.addData("script", "DocumentDialog.showForEdit(data,obj)");
        // The condition ORs two ids, so Edit shows for both the tree root and document nodes; a
        // node whose templateId is the EDI tree id already makes the first comparison true.
        editItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_TREE.getId()
                + "' ||data.templateId === '" + EDIDataMapperTemplates.EDI_DOCUMENT.getId() + "'");

        menu.addMenuItem(editItem);
    }

    /**
     * Every item here tests the same loop template id, so the whole group appears or hides
     * together for a given node.
     */
    private void loadLoopMenus(MapMenu menu) {
        MapMenuItem editItem = new MapMenuItem("ExecuteScript");
        editItem.setLabel("Edit");
        editItem.addData("script", "LoopDialog.showForEdit(data,obj)");
        editItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_LOOP.getId() + "'");

        MapMenuItem addLoopItem = new MapMenuItem("ExecuteScript");
        addLoopItem.setLabel("Add Loop");
        addLoopItem.addData("script", "LoopDialog.showForAdd(data,obj)");
        addLoopItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_LOOP.getId() + "'");

        MapMenuItem addSegmentItem = new MapMenuItem("ExecuteScript");
        addSegmentItem.setLabel("Add Segment");
        addSegmentItem.addData("script", "SegmentDialog.showForAdd(data,obj)");
        addSegmentItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_LOOP.getId() + "'");

        MapMenuItem insertLoopItem = new MapMenuItem("ExecuteScript");
        insertLoopItem.setLabel("Insert Loop");
        insertLoopItem.addData("script", "LoopDialog.showForInsert(data,obj)");
        insertLoopItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_LOOP.getId() + "'");

        MapMenuItem insertSegmentItem = new MapMenuItem("ExecuteScript");
        insertSegmentItem.setLabel("Insert Segment");
        insertSegmentItem.addData("script", "SegmentDialog.showForInsert(data,obj)");
        insertSegmentItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_LOOP.getId() + "'");

        MapMenuItem deleteItem = new MapMenuItem("ExecuteScript");
        deleteItem.setLabel("Delete");
        deleteItem.addData("script", "DeleteDialog.showForLoopDelete(data,obj)");
        deleteItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_LOOP.getId() + "'");

        menu.addMenuItem(editItem);
        menu.addMenuItem(addLoopItem);
        menu.addMenuItem(addSegmentItem);
        menu.addMenuItem(insertLoopItem);
        menu.addMenuItem(insertSegmentItem);
        menu.addMenuItem(deleteItem);
    }

    /**
     * Segments offer Add Loop and Add Segment like loops do, but their insert items open the
     * composite and element dialogs instead of the loop and segment ones, and Delete uses the
     * segment-specific dialog.
     */
    private void loadSegmentMenus(MapMenu menu) {
        MapMenuItem editItem = new MapMenuItem("ExecuteScript");
        editItem.setLabel("Edit");
        editItem.addData("script", "SegmentDialog.showForEdit(data,obj)");
        editItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_SEGMENT.getId() + "'");

        MapMenuItem addLoopItem = new MapMenuItem("ExecuteScript");
        addLoopItem.setLabel("Add Loop");
        addLoopItem.addData("script", "LoopDialog.showForAdd(data,obj)");
        addLoopItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_SEGMENT.getId() + "'");

        MapMenuItem addSegmentItem = new MapMenuItem("ExecuteScript");
        addSegmentItem.setLabel("Add Segment");
        addSegmentItem.addData("script", "SegmentDialog.showForAdd(data,obj)");
        addSegmentItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_SEGMENT.getId() + "'");


        MapMenuItem insertCompositeItem = new MapMenuItem("ExecuteScript");
        insertCompositeItem.setLabel("Insert Composite Element");
        insertCompositeItem.addData("script", "CompositeDialog.showForInsert(data,obj)");
        insertCompositeItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_SEGMENT.getId() + "'");

        MapMenuItem insertElementItem = new MapMenuItem("ExecuteScript");
        insertElementItem.setLabel("Insert Element");
        insertElementItem.addData("script", "ElementDialog.showForInsert(data,obj)");
        insertElementItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_SEGMENT.getId() + "'");

        MapMenuItem deleteItem = new MapMenuItem("ExecuteScript");
        deleteItem.setLabel("Delete");
        deleteItem.addData("script", "DeleteDialog.showForSegmentDelete(data,obj)");
        deleteItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_SEGMENT.getId() + "'");

        menu.addMenuItem(editItem);
        menu.addMenuItem(addLoopItem);
        menu.addMenuItem(addSegmentItem);
        menu.addMenuItem(insertCompositeItem);
        menu.addMenuItem(insertElementItem);
        menu.addMenuItem(deleteItem);
    }


    /**
     * Items are built as edit, add element, add composite, but handed to the menu as edit, add
     * composite, add element; the addMenuItem calls below decide what the menu gets.
     */
    private void loadCompositeMenus(MapMenu menu) {
        MapMenuItem editItem = new MapMenuItem("ExecuteScript");
        editItem.setLabel("Edit");
        editItem.addData("script", "CompositeDialog.showForEdit(data,obj)");
        editItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_COMPOSITE.getId() + "'");

        MapMenuItem addElementItem = new MapMenuItem("ExecuteScript");
        addElementItem.setLabel("Add Element");
        addElementItem.addData("script", "ElementDialog.showForAdd(data,obj)");
        addElementItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_COMPOSITE.getId() + "'");

        MapMenuItem addCompositeItem = new MapMenuItem("ExecuteScript");
        addCompositeItem.setLabel("Add Composite Element");
        addCompositeItem.addData("script", "CompositeDialog.showForAdd(data,obj)");
        addCompositeItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_COMPOSITE.getId() + "'");


        MapMenuItem insertElementItem = new MapMenuItem("ExecuteScript");
        insertElementItem.setLabel("Insert Element");
        insertElementItem.addData("script", "ElementDialog.showForInsert(data,obj)");
        insertElementItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_COMPOSITE.getId() + "'");

        MapMenuItem deleteItem = new MapMenuItem("ExecuteScript");
        deleteItem.setLabel("Delete");
        deleteItem.addData("script", "DeleteDialog.showForCompositeDelete(data,obj)");
        deleteItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_COMPOSITE.getId() + "'");

        menu.addMenuItem(editItem);
        menu.addMenuItem(addCompositeItem);
        menu.addMenuItem(addElementItem);
        menu.addMenuItem(insertElementItem);
        menu.addMenuItem(deleteItem);
    }

    /**
     * Elements get no insert item; their add items open the element and composite dialogs.
     */
    private void loadElementMenus(MapMenu menu) {
        MapMenuItem editItem = new MapMenuItem("ExecuteScript");
        editItem.setLabel("Edit");
        editItem.addData("script", "ElementDialog.showForEdit(data,obj)");
        editItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_ELEMENT.getId() + "'");

        MapMenuItem addCompositeItem = new MapMenuItem("ExecuteScript");
        addCompositeItem.setLabel("Add Composite Element");
        addCompositeItem.addData("script", "CompositeDialog.showForAdd(data,obj)");
        // Add Composite Element also requires that the parent not be a composite: the client looks
        // up the parent of data.key in the virtual model and compares its templateId with the
        // literal 'edi_composite', not with a template-id constant. For an element under a
        // composite the second test is false and the item stays hidden.
        addCompositeItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_ELEMENT.getId() + "' && diagram.model.virtualModel.findParentDataForKey(data.key).templateId !== 'edi_composite'");

        MapMenuItem addElementItem = new MapMenuItem("ExecuteScript");
        addElementItem.setLabel("Add Element");
        addElementItem.addData("script", "ElementDialog.showForAdd(data,obj)");
        addElementItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_ELEMENT.getId() + "'");

        MapMenuItem deleteItem = new MapMenuItem("ExecuteScript");
        deleteItem.setLabel("Delete");
        deleteItem.addData("script", "DeleteDialog.showForElementDelete(data,obj)");
        deleteItem.setStateCondition(MapMenuState.SHOWN, "data.templateId === '" + EDIDataMapperTemplates.EDI_ELEMENT.getId() + "'");

        menu.addMenuItem(editItem);
        menu.addMenuItem(addCompositeItem);
        menu.addMenuItem(addElementItem);
        menu.addMenuItem(deleteItem);
    }

    /**
     * No containers are registered; the list is left as passed.
     */
    @Override
    protected void loadContainers(List<MapContainer> containers) {

    }

    /**
     * A single zone named after Direction.NEITHER, the same direction every node template uses.
     */
    @Override
    protected void loadZones(List<MapZone> zones) {
        MapZone zone = new MapZone(Direction.NEITHER.toString());

        // Infinite bounds on both axes let the zone cover any location a node may take, so no node
        // falls outside it.
        zone.setMinLocation(new Point(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY));
        zone.setMaxLocation(new Point(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
        zone.setScrollbarOnRight(true);
        zone.setScrollbarOnBottom(true);

        zones.add(zone);
    }

    /**
     * Registers six templates, keyed by the EDIDataMapperTemplates ids that the menu conditions
     * compare with data.templateId. Each is either the tree or a TREENODE map node, uses direction
     * NEITHER, is not linkable from, and points at the one EDI tree menu.
     */
    @Override
    protected void loadNodeTemplates(Map<String, AbstractMapNode> allTemplates) {
        //Tree
        Tree tree = new Tree("EDI", Direction.NEITHER);
        tree.setOrderable(false); // ordering is not allowed
        tree.setMenuId(EDIDataMapperTemplates.EDI_TREE.getId());
        // The tree rejects drops matching the filters for all nodes; the loop, segment, element
        // and composite templates do the same, but the document template never calls denyDrop.
        tree.denyDrop(MapNodeFilter.getFiltersForAllNodes());
        tree.setLinkableFrom(false);

        allTemplates.put(EDIDataMapperTemplates.EDI_TREE.getId(), tree);

        //Document
        MapNode nodeDocument = new MapNode(null, Category.TREENODE, Direction.NEITHER);
        // Every template except the tree is made non-draggable; the tree instead gets
        // setOrderable(false).
        nodeDocument.setDraggable(false);
        nodeDocument.setMenuId(EDIDataMapperTemplates.EDI_TREE.getId());
        nodeDocument.setLinkableFrom(false);

        allTemplates.put(EDIDataMapperTemplates.EDI_DOCUMENT.getId(), nodeDocument);

        //Loop
        MapNode nodeLoop = new MapNode(null, Category.TREENODE, Direction.NEITHER);
        nodeLoop.setDraggable(false);
        nodeLoop.setMenuId(EDIDataMapperTemplates.EDI_TREE.getId());
        nodeLoop.denyDrop(MapNodeFilter.getFiltersForAllNodes());
        nodeLoop.setLinkableFrom(false);
        // Each kind declares its own additional-data keys with null values: loop gets edi_loop_id,
        // segment gets edi_seg_id.
        nodeLoop.addAdditionalData("edi_loop_id", null);

        allTemplates.put(EDIDataMapperTemplates.EDI_LOOP.getId(), nodeLoop);

        //Segment
        MapNode nodeSegment = new MapNode(null, Category.TREENODE, Direction.NEITHER);
        nodeSegment.setDraggable(false);
        nodeSegment.setMenuId(EDIDataMapperTemplates.EDI_TREE.getId());
        nodeSegment.denyDrop(MapNodeFilter.getFiltersForAllNodes());
        nodeSegment.setLinkableFrom(false);
        nodeSegment.addAdditionalData("edi_seg_id", null);

        allTemplates.put(EDIDataMapperTemplates.EDI_SEGMENT.getId(), nodeSegment);

        //Element
        MapNode nodeElement = new MapNode(null, Category.TREENODE, Direction.NEITHER);
        nodeElement.setDraggable(false);
        nodeElement.setMenuId(EDIDataMapperTemplates.EDI_TREE.getId());
        nodeElement.denyDrop(MapNodeFilter.getFiltersForAllNodes());
        nodeElement.setLinkableFrom(false);
        // Element and composite both carry segmentPath, plus a kind-specific reference-number key.
        nodeElement.addAdditionalData("segmentPath", null);
        nodeElement.addAdditionalData("edi_elem_ref_num", null);

        allTemplates.put(EDIDataMapperTemplates.EDI_ELEMENT.getId(), nodeElement);

        //Composite
        MapNode nodeComposite = new MapNode(null, Category.TREENODE, Direction.NEITHER);
        nodeComposite.setDraggable(false);
        nodeComposite.setMenuId(EDIDataMapperTemplates.EDI_TREE.getId());
        nodeComposite.denyDrop(MapNodeFilter.getFiltersForAllNodes());
        nodeComposite.setLinkableFrom(false);
        nodeComposite.addAdditionalData("segmentPath", null);
        nodeComposite.addAdditionalData("edi_comp_ref_num", null);

        allTemplates.put(EDIDataMapperTemplates.EDI_COMPOSITE.getId(), nodeComposite);
    }

    /**
     * Plain accessors with no validation; a null container is stored as given.
     */
    public Container getEdiDoc() {
        return ediDoc;
    }

    public void setEdiDoc(Container ediDoc) {
        this.ediDoc = ediDoc;
    }

    public Container getOpeningEnvelope() {
        return openingEnvelope;
    }

    public void setOpeningEnvelope(Container openingEnvelope) {
        this.openingEnvelope = openingEnvelope;
    }

    public Container getClosingEnvelope() {
        return closingEnvelope;
    }

    public void setClosingEnvelope(Container closingEnvelope) {
        this.closingEnvelope = closingEnvelope;
    }

    /**
     * Sample documents are never allowed for this configuration.
     */
    @Override
    public boolean isAllowSampleDocument() {
        return false;
    }
}
