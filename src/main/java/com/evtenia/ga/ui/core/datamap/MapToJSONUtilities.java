/*
 * Turns a DataMap model into the JSON text of a go.GraphLinksModel. It builds most of the text by
 * hand with the formatJSON, formatJSONKey and escapeJSON helpers inherited from BaseJSONResponse,
 * and hands icons, validators, editable properties and error lists to Gson. getDataMap is the
 * entry point: it writes the model data, then a node array holding zones followed by each
 * container and its nodes, then a link array holding map-level connections and those of Tree
 * containers. getZone and getContainer share getGroupProperties for their common group fields.
 * Each list carries a "first" flag so commas go only between items.
 */
package com.evtenia.ga.ui.core.datamap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.projects.map.Connection;
import com.evtenia.ga.projects.map.ConnectionType;
import com.evtenia.ga.projects.map.DataMap;
import com.evtenia.ga.projects.map.filters.AbstractMapFilter;
import com.evtenia.ga.projects.map.icons.MapIcon;
import com.evtenia.ga.projects.map.nodes.AbstractMapNode;
import com.evtenia.ga.projects.map.nodes.MapContainer;
import com.evtenia.ga.projects.map.nodes.MapGroup;
import com.evtenia.ga.projects.map.nodes.MapNode;
import com.evtenia.ga.projects.map.nodes.MapNodeProperty;
import com.evtenia.ga.projects.map.nodes.MapZone;
import com.evtenia.ga.projects.map.nodes.Tree;
import com.evtenia.ga.projects.map.validators.AbstractMapValidator;
import com.evtenia.ga.ui.admin.projects.designer.BaseJSONResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapToJSONUtilities extends BaseJSONResponse {
    /**
     * Everything is written into one StringBuilder. The three fixed keys name the client model
     * class and the link properties that carry port ids, which getConnection fills in for MAP
     * connections.
     */
    public static String getDataMap(DataMap dataMap) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(formatJSON("class", "go.GraphLinksModel"));
        sb.append(",");
        sb.append(formatJSON("linkFromPortIdProperty", "fromPort"));
        sb.append(",");
        sb.append(formatJSON("linkToPortIdProperty", "toPort"));

        //Dati modello
        if (!StringUtilities.isEmpty(dataMap.getPosition())) {
            sb.append(",");
            sb.append(formatJSONKey("modelData"));
            sb.append("{");
            sb.append(formatJSON("position", dataMap.getPosition()));

            if (dataMap.getScale() > 0) {
                sb.append(",");
                sb.append(formatJSON("scale", dataMap.getScale()));
            }
            sb.append("}");
        }

        sb.append(",");
        sb.append(formatJSONKey("nodeDataArray"));
        sb.append("[");

        // One flag spans both the zone loop and the container loop. With no zones, the first
        // container therefore gets no leading comma either.
        boolean first = true;

        //Zone
        for (MapZone zone : dataMap.getZones()) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(getZone(zone));
        }

        //Container
        for (MapContainer container : dataMap.getContainers()) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }

            // A container's nodes are rendered into tmpSb, each with a leading comma, and placed
            // after the container object. This works because the container object always comes
            // before them, so nodes end up as flat siblings in nodeDataArray, tied to their
            // container through the "group" key that getNode writes.
            StringBuilder tmpSb = new StringBuilder();
            for (MapNode node : container.getNodes()) {
                tmpSb.append(",");
                tmpSb.append(getNode(node));
            }

            sb.append(getContainer(container));
            sb.append(tmpSb.toString());
        }

        // The node array is closed and the separator before linkDataArray is written
        // unconditionally, since both arrays are always present.
        sb.append("],");
        sb.append(formatJSONKey("linkDataArray"));
        sb.append("[");

        // Passing true means no comma before the first link. The returned flag carries into the
        // Tree loop, so with no map connections and one Tree with two connections, f is still true
        // and only the second Tree link gets a comma.
        boolean f = appendConnections(sb, dataMap.getConnections(), true);

        for (MapContainer container : dataMap.getContainers()) {
            if (container instanceof Tree) {
                Tree tree = (Tree)container;
                f = appendConnections(sb, tree.getConnections(), f);
            }
        }
        sb.append("]");

        sb.append("}");
        return sb.toString();
    }

    /**
     * A connection that renders to null is skipped without using up the first slot. The returned
     * flag is still true if nothing was written, which lets a caller chain several lists into one
     * array.
     */
    public static boolean appendConnections(StringBuilder sb, List<Connection> connections, boolean first) {
        for (Connection connection : connections) {
            String value = getConnection(connection);
            if (value == null) {
                continue;
            }
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append(value);
        }
        return first;
    }

    /**
     * The group properties open the object with no leading comma, because getGroupProperties
     * starts directly with the key. The bounds and all four scrollbar flags are always written.
     */
    public static String getZone(MapZone zone) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        sb.append(getGroupProperties(zone));

        sb.append(",");
        // Both bounds are written as their toString text, so a zone must have non-null minimum and
        // maximum locations.
        sb.append(formatJSON("minLocation", zone.getMinLocation().toString()));
        sb.append(",");
        sb.append(formatJSON("maxLocation", zone.getMaxLocation().toString()));

        sb.append(",");
        sb.append(formatJSON("scrollTop", zone.isScrollbarOnTop()));
        sb.append(",");
        sb.append(formatJSON("scrollBottom", zone.isScrollbarOnBottom()));
        sb.append(",");
        sb.append(formatJSON("scrollLeft", zone.isScrollbarOnLeft()));
        sb.append(",");
        sb.append(formatJSON("scrollRight", zone.isScrollbarOnRight()));
        sb.append("}");
        return sb.toString();
    }

    /**
     * label and expanded are always written after the group properties. Every later key is
     * optional and brings its own leading comma.
     */
    public static String getContainer(MapContainer container) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        sb.append(getGroupProperties(container));
        sb.append(",");
        sb.append(formatJSON("label", container.getLabel()));
        sb.append(",");
        sb.append(formatJSON("expanded", container.isExpanded()));

        //Ordine dei nodi
        sb.append(",");
        sb.append(formatJSONKey("order"));
        sb.append("[");
        boolean first = true;
        // Each order entry is escaped and then quoted by hand, and an empty order list produces an
        // empty array.
        for (String item : container.getNodeOrder()) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append("\"");
            sb.append(escapeJSON(item, false));
            sb.append("\"");
        }
        sb.append("]");

        // The same direction text is written under both the "direction" key and the "group" key.
        if (container.getDirection() != null) {
            sb.append(",");
            sb.append(formatJSON("direction", container.getDirection().toString()));

            sb.append(",");
            sb.append(formatJSON("group", container.getDirection().toString()));
        }

        if (StringUtilities.isNotEmpty(container.getPosition())) {
            sb.append(",");
            sb.append(formatJSON("loc", container.getPosition()));
        }

        // size() is called directly, so getValidationErrors must return a list, not null. An empty
        // list leaves the errors key out, and a non-empty one is serialized by a fresh default
        // Gson.
        List errors = container.getValidationErrors();
        if (errors.size() > 0) {
            sb.append(",");
            sb.append(formatJSONKey("errors"));
            sb.append(new GsonBuilder().create().toJson(errors));
        }

        // A null Boolean omits the key, while true or false is written as given. linkableFrom
        // follows the same rule.
        if (container.isOrderable() != null) {
            sb.append(",");
            sb.append(formatJSON("orderable", container.isOrderable().booleanValue()));
        }

        if (container.isLinkableFrom() != null) {
            sb.append(",");
            sb.append(formatJSON("linkableFrom", container.isLinkableFrom().booleanValue()));
        }

        if (container.getDropFilters() != null) {
            sb.append(",");
            sb.append(formatJSONKey("dropFilters"));
            sb.append(getFilters(container.getDropFilters()));
        }

        // Only keys pass through formatJSONKey. Values are appended verbatim, without quotes or
        // escaping, so each must already be JSON text such as 5, "text" with its quotes, or an
        // object.
        if (container.getAddtitionalData() != null) {
            for (Map.Entry<String,String> f : container.getAddtitionalData().entrySet()) {
                sb.append(",");
                sb.append(formatJSONKey(f.getKey()));
                sb.append(f.getValue());
            }
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Renders one node with the same optional-key pattern as getContainer. The key, category,
     * label and expanded fields are always present.
     */
    public static String getNode(MapNode node) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        // The group key is written first, with a trailing comma, only when the node has a
        // container, so category always follows cleanly. Nodes without a container carry no group
        // key.
        if (node.getContainer() != null) {
            sb.append(formatJSON("group", node.getContainer().getKey()));
            sb.append(",");
        }
        sb.append(formatJSON("category", node.getCategory().toString()));
        sb.append(",");
        sb.append(formatJSON("label", node.getLabel()));
        sb.append(",");
        sb.append(formatJSON("key", node.getKey()));

        sb.append(",");
        sb.append(formatJSON("expanded", node.isExpanded()));

        if (StringUtilities.isNotEmpty(node.getTemplateId())) {
            sb.append(",");
            sb.append(formatJSON("templateId", node.getTemplateId()));
        }
        if (StringUtilities.isNotEmpty(node.getMenuId())) {
            sb.append(",");
            sb.append(formatJSON("menuId", node.getMenuId()));
        }

        if (node.getDirection() != null) {
            sb.append(",");
            sb.append(formatJSON("direction", node.getDirection().toString()));
        }

        if (node.getIcon() != null) {
            sb.append(",");
            sb.append(formatJSONKey("icon"));
            sb.append(getIcon(node.getIcon()));
        }

        // onSave is tested only for null, unlike templateId and menuId, so an empty string is
        // still written.
        if (node.getOnSave() != null) {
            sb.append(",");
            sb.append(formatJSON("onSave", node.getOnSave()));
        }

        List errors = node.getValidationErrors();
        if (errors.size()>0) {
            sb.append(",");
            sb.append(formatJSONKey("errors"));
            sb.append(new GsonBuilder().create().toJson(errors));
        }

        if (node.isLinkableFrom() != null) {
            sb.append(",");
            sb.append(formatJSON("linkableFrom", node.isLinkableFrom().booleanValue()));
        }

        if (node.getDropFilters() != null) {
            sb.append(",");
            sb.append(formatJSONKey("dropFilters"));
            sb.append(getFilters(node.getDropFilters()));
        }

        if (node.getValidators() != null) {
            sb.append(",");
            sb.append(formatJSONKey("validators"));
            sb.append(getValidators(node.getValidators()));
        }

        if (node.getEditableProperties() != null) {
            sb.append(",");
            sb.append(formatJSONKey("editableProperties"));
            sb.append(getEditableProperties(node.getEditableProperties()));
        }

        if (node.getAddtitionalData() != null) {
            for (Map.Entry<String,String> f : node.getAddtitionalData().entrySet()) {
                sb.append(",");
                sb.append(formatJSONKey(f.getKey()));
                sb.append(f.getValue());
            }
        }

        sb.append("}");
        return sb.toString();
    }

    /**
     * The whole icon map is serialized in one Gson call, using the same exclusion settings as
     * single icons.
     */
    public static String getIcons(Map<String,MapIcon> icons) {
        Gson gson = getIconBuilder().create();
        return gson.toJson(icons);
    }

    /**
     * A null icon yields an empty string. getNode calls this method only after its own null check.
     */
    private static String getIcon(MapIcon icon) {
        if (icon == null) {
            return "";
        }

        Gson gson = getIconBuilder().create();
        return gson.toJson(icon);
    }

    /**
     * Setting the modifier list replaces Gson's default of transient and static. As a result, only
     * transient fields are skipped and static fields are serialized.
     */
    private static GsonBuilder getIconBuilder() {
        return new GsonBuilder()
        .excludeFieldsWithModifiers(java.lang.reflect.Modifier.TRANSIENT);
    }

    /**
     * Each filter becomes an object whose first key is either accept:true or deny:true, depending
     * on isAccept. This is followed by type and by filter, whose text comes verbatim from
     * getFilterJSON and must already be JSON.
     */
    private static String getFilters(Set<AbstractMapFilter> filters) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        boolean first = true;
        for (AbstractMapFilter filter : filters) {
            if (first) {
                first = false;
            } else {
                sb.append(",");
            }
            sb.append("{");
            if (filter.isAccept()) {
                sb.append(formatJSON("accept", true));
            } else {
                sb.append(formatJSON("deny", true));
            }
            sb.append(",");
            sb.append(formatJSON("type", filter.getType()));

            sb.append(",");
            sb.append(formatJSONKey("filter"));
            sb.append(filter.getFilterJSON());

            sb.append("}");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * category is the lowercased type name. For a MAP connection from "a" to "b", the output holds
     * category "map", from "a", to "b", fromPort "a" and toPort "b". The node keys are repeated as
     * port ids to match the port properties declared in getDataMap.
     */
    public static String getConnection(Connection connection) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(formatJSON("category", connection.getType().toString().toLowerCase()));

        sb.append(",");
        sb.append(formatJSON("from", connection.getFromNodeKey()));
        sb.append(",");
        sb.append(formatJSON("to", connection.getToNodeKey()));

        if (connection.getType()==ConnectionType.MAP) {
            sb.append(",");
            sb.append(formatJSON("fromPort", connection.getFromNodeKey()));
            sb.append(",");
            sb.append(formatJSON("toPort", connection.getToNodeKey()));
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * A null map yields {}. Otherwise every id becomes a key, in the map's iteration order,
     * followed by the object rendered for that template's subtype.
     */
    public static String getNodeTemplates(Map<String,AbstractMapNode> templates) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        if (templates != null) {
            boolean first = true;
            for (String id : templates.keySet()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }

                sb.append(formatJSONKey(id));
                AbstractMapNode node = templates.get(id);
                // MapNode is tested first, then MapContainer, then MapZone, and the first match
                // decides which renderer is used.
                if (node instanceof MapNode) {
                    sb.append(getNode((MapNode)node));
                }
                else if (node instanceof MapContainer) {
                    sb.append(getContainer((MapContainer)node));
                }
                else if (node instanceof MapZone) {
                    sb.append(getZone((MapZone)node));
                }
            }
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * Returns the group fields without surrounding braces, starting with key and no leading comma.
     * Callers wrap the result in braces and add a comma before their own fields. isGroup is always
     * true.
     */
    private static String getGroupProperties(MapGroup group) {
        StringBuilder sb = new StringBuilder();

        sb.append(formatJSON("key", group.getKey()));
        sb.append(",");
        sb.append(formatJSON("category", group.getCategory().toString()));
        sb.append(",");
        sb.append(formatJSON("isGroup", true));

        if (StringUtilities.isNotEmpty(group.getMenuId())) {
            sb.append(",");
            sb.append(formatJSON("menuId", group.getMenuId()));
        }
        if (group.getValidators() != null) {
            sb.append(",");
            sb.append(formatJSONKey("validators"));
            sb.append(getValidators(group.getValidators()));
        }
        if (StringUtilities.isNotEmpty(group.getTemplateId())) {
            sb.append(",");
            sb.append(formatJSON("templateId", group.getTemplateId()));
        }
        if (StringUtilities.isNotEmpty(group.getDefaultTemplateId())) {
            sb.append(",");
            sb.append(formatJSON("defaultTemplateId", group.getDefaultTemplateId()));
        }

        if (group.getEditableProperties() != null) {
            sb.append(",");
            sb.append(formatJSONKey("editableProperties"));
            sb.append(getEditableProperties(group.getEditableProperties()));
        }

        if (group.getOnSave() != null) {
            sb.append(",");
            sb.append(formatJSON("onSave", group.getOnSave()));
        }

        return sb.toString();
    }

    /**
     * Validators and editable properties are serialized by a new default Gson built on each call,
     * so transient and static fields are skipped there.
     */
    private static String getValidators(Set<AbstractMapValidator> validators) {
        return new GsonBuilder().create().toJson(validators);
    }

    private static String getEditableProperties(Set<MapNodeProperty> editableProperties) {
        return new GsonBuilder().create().toJson(editableProperties);
    }
}
