/*
 * Applies a JSON change set to an existing DataMap in place. applyDataMap reads three optional
 * sections: modelData, nodes and links. Each of the nodes and links sections is handled as a
 * removed array first and then a modified array. Group entries become zones or containers, and
 * other entries become nodes inside the container named by their group field. A template copy from
 * the DataMapConfiguration is used as the starting object when the entry or its group names one.
 * Keys that the builders do not consume as typed fields are kept on the model as additional data.
 */
package com.evtenia.ga.ui.core.datamap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.evtenia.ga.projects.map.Connection;
import com.evtenia.ga.projects.map.ConnectionType;
import com.evtenia.ga.projects.map.DataMap;
import com.evtenia.ga.projects.map.Direction;
import com.evtenia.ga.projects.map.filters.AbstractMapFilter;
import com.evtenia.ga.projects.map.filters.MapLinkFilter;
import com.evtenia.ga.projects.map.filters.MapNodeFilter;
import com.evtenia.ga.projects.map.icons.CompositeIcon;
import com.evtenia.ga.projects.map.icons.FontAwesomeIcon;
import com.evtenia.ga.projects.map.icons.IconKey;
import com.evtenia.ga.projects.map.icons.MapIcon;
import com.evtenia.ga.projects.map.icons.TextIcon;
import com.evtenia.ga.projects.map.nodes.AbstractMapNode;
import com.evtenia.ga.projects.map.nodes.Category;
import com.evtenia.ga.projects.map.nodes.MapContainer;
import com.evtenia.ga.projects.map.nodes.MapNode;
import com.evtenia.ga.projects.map.nodes.MapNodeProperty;
import com.evtenia.ga.projects.map.nodes.MapZone;
import com.evtenia.ga.projects.map.nodes.Point;
import com.evtenia.ga.projects.map.nodes.Tree;
import com.evtenia.ga.projects.map.nodes.properties.StringMapNodeProperty;
import com.evtenia.ga.projects.map.validators.AbstractMapValidator;
import com.evtenia.ga.projects.map.validators.BuiltInMapValidator;
import com.evtenia.ga.projects.map.validators.GlobalMapValidator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds no fields and every member is static, so calls share no state apart from the DataMap and
 * configuration passed in.
 */
public class MapFromJSONUtilities {

    /**
     * A top-level value that is not a JSON object makes getAsJsonObject throw. Each section is
     * optional and is skipped unless it is a JSON object, so a payload of {} leaves the map
     * unchanged.
     */
    public static void applyDataMap(String json, DataMap map, DataMapConfiguration configuration) {
        JsonElement element = new JsonParser().parse(json);
        JsonObject objectMap = element.getAsJsonObject();

        JsonElement modelElement = objectMap.get("modelData");
        if(modelElement != null && modelElement.isJsonObject()) {
            applyModelData((JsonObject) modelElement, map);
        }

        //decodifica delle nodes
        JsonElement nodeChanges = objectMap.get("nodes");
        if(nodeChanges != null && nodeChanges.isJsonObject()) {
            applyNodeChanges((JsonObject) nodeChanges, map, configuration);
        }

        // Links are applied after nodes, so link handling runs against the map as the node section
        // has already changed it.
        JsonElement linkChanges = objectMap.get("links");
        if(linkChanges != null && linkChanges.isJsonObject()) {
            applyLinkChanges((JsonObject) linkChanges, map);
        }
    }

    /**
     * Only primitive values are used. Scale goes through getAsInt, so a string "2" gives 2, a
     * number 1.5 is truncated to 1, and a non-numeric string throws NumberFormatException.
     */
    private static void applyModelData(JsonObject modelData, DataMap map) {
        JsonElement position = modelData.getAsJsonObject().get("position");
        if(position != null && position.isJsonPrimitive()) {
            map.setPosition(position.getAsString());
        }

        JsonElement scale = modelData.getAsJsonObject().get("scale");

        if(scale != null && scale.isJsonPrimitive()) {
            map.setScale(scale.getAsInt());
        }
    }

    /**
     * Removals run before modifications, so an entry listed in both arrays ends up rebuilt from
     * its modified entry.
     */
    private static void applyNodeChanges(JsonObject changesMap, DataMap map, DataMapConfiguration configuration) {
        JsonElement removedArray = changesMap.get("removed");
        if(removedArray != null && removedArray.isJsonArray()) {
            deleteRemovedNodes((JsonArray) removedArray, map);
        }

        JsonElement modifiedArray = changesMap.get("modified");

        if(modifiedArray != null && modifiedArray.isJsonArray()) {
            updateModifiedNodes((JsonArray) modifiedArray, map, configuration);
        }
    }

    /**
     * Entries that are not objects are skipped, and each object must carry a key. Groups are
     * dispatched by category: ZONE goes to removeZone and every other category goes to
     * removeContainer. A plain node must carry a group string; if no container has that key, the
     * removal is silently ignored.
     */
    private static void deleteRemovedNodes(JsonArray removedNodes, DataMap map) {
        for(JsonElement n : removedNodes) {
            if(n != null && n.isJsonObject()) {
                JsonObject nObj = n.getAsJsonObject();
                String key = nObj.get("key").getAsString();

                //cancello il gruppo
                if(getBooleanValue(nObj, "isGroup")) {
                    if(Category.parse(getStringValue(nObj, "category")) == Category.ZONE) {
                        map.removeZone(key);
                    }
                    else {
                        map.removeContainer(key);
                    }
                }
                else {
                    MapContainer container = map.getContainer(nObj.get("group").getAsString());
                    if(container != null) {
                        container.removeNode(key);
                    }
                }
            }
        }
    }

    /**
     * Each entry is rebuilt from its JSON and written back. Zones replace the map's zone through
     * setZone, containers go through getContainer and addContainer, and plain nodes are built by
     * getNode and added to the container named by group, which must already be in the map.
     */
    private static void updateModifiedNodes(JsonArray modifiedNodes, DataMap map, DataMapConfiguration configuration) {
        for(JsonElement n : modifiedNodes) {
            if(n != null && n.isJsonObject()) {
                JsonObject nObj = n.getAsJsonObject();
                String key = nObj.get("key").getAsString();

                if(getBooleanValue(nObj, "isGroup")) {
                    if(Category.parse(getStringValue(nObj, "category")) == Category.ZONE) {
                        map.setZone(getZone(nObj, map, configuration));
                    }
                    else {
                        // Passing the current container with the same key lets getContainer update
                        // it in place rather than create a new one.
                        map.addContainer(getContainer(nObj, map, configuration, map.getContainer(key)));
                    }
                }
                else {
                    String groupKey = getGroupKey(nObj);
                    map.getContainer(groupKey).addNode(getNode(nObj, map, configuration));
                }
            }
        }
    }

    private static void applyLinkChanges(JsonObject changesMap, DataMap map) {
        JsonElement removedArray = changesMap.get("removed");
        if(removedArray != null && removedArray.isJsonArray()) {
            deleteRemovedLinks((JsonArray) removedArray, map);
        }

        JsonElement modifiedArray = changesMap.get("modified");
        if(modifiedArray != null && modifiedArray.isJsonArray()) {
            updateModifiedLinks((JsonArray) modifiedArray, map);
        }
    }

    /**
     * Each entry must carry category, from and to as strings. Tree links and ordinary connections
     * are removed from different places, matching where updateModifiedLinks stores them.
     */
    private static void deleteRemovedLinks(JsonArray removedLinks, DataMap map) {
        for(JsonElement n : removedLinks.getAsJsonArray()) {
            if(n != null && n.isJsonObject()) {
                JsonObject nObj = n.getAsJsonObject();
                ConnectionType linkType = ConnectionType.parse(nObj.get("category").getAsString());
                String from = nObj.get("from").getAsString();
                String to = nObj.get("to").getAsString();

                // Tree links are stored as relationships inside the container of the link's
                // "from" node, not as map connections.
                if(linkType == ConnectionType.TREE) {
                    // The entry is ignored unless the from node is found and its container is a
                    // Tree.
                    MapNode source = map.getNode(from);
                    if(source != null && source.getContainer() instanceof Tree) {
                        ((Tree) source.getContainer()).removeNodeRelationship(from, to);
                    }
                }
                else {
                    map.removeConnection(linkType, from, to);
                }
            }
        }
    }

    /**
     * A tree link sets a relationship in the container holding the from node. Any other type first
     * drops existing connections with the same type, from and to, and then adds the new
     * Connection. Because of that order, reapplying the same entry replaces the connection rather
     * than duplicating it.
     */
    private static void updateModifiedLinks(JsonArray modifiedLinks, DataMap map) {
        for(JsonElement n : modifiedLinks) {
            if(n != null && n.isJsonObject()) {
                JsonObject nObj = n.getAsJsonObject();
                ConnectionType linkType = ConnectionType.parse(nObj.get("category").getAsString());
                String from = nObj.get("from").getAsString();
                String to = nObj.get("to").getAsString();

                MapNode source = map.getNode(from);
                Connection connection = getConnection(nObj, map);

                if(connection.getType() == ConnectionType.TREE) {
                    ((Tree) source.getContainer()).setNodeRelationship(from, to);
                }
                else {
                    // Objects.equals tolerates stored connections whose endpoint keys are null.
                    map.getConnections().removeIf((c) -> c.getType() == linkType && Objects.equals(c.getFromNodeKey(), from) && Objects.equals(c.getToNodeKey(), to));
                    map.addConnection(connection);
                }

            }
        }
    }

    private static String getGroupKey(JsonObject node) {
        return getStringValue(node, "group");
    }

    /**
     * Starts from a template copy when one applies, otherwise from a new MapZone with the key, and
     * then overwrites only the fields present in the JSON. The exclusions list names keys that
     * applyAdditionalData must not copy. Any other key, such as label for a zone, is stored as
     * additional data.
     */
    private static MapZone getZone(JsonObject node, DataMap map, DataMapConfiguration configuration) {
        List<String> exclusions = Arrays.asList("isGroup", "category", "key", "minLocation", "maxLocation", "scrollTop", "scrollBottom", "scrollLeft", "scrollRight", "templateId", "menuId", "validators", "defaultChildValidators", "defaultTemplateId");

        String key = getStringValue(node, "key");
        MapZone zone = applyTemplate(node, map, configuration);

        if(zone == null) {
            zone = new MapZone(key);
        }

        if(node.get("minLocation") != null) zone.setMinLocation(Point.parse(getStringValue(node, "minLocation")));
        if(node.get("maxLocation") != null) zone.setMaxLocation(Point.parse(getStringValue(node, "maxLocation")));

        // getBooleanValue turns a non-primitive value, such as an object, into false rather than
        // leaving the flag unchanged.
        if(node.get("scrollTop") != null)zone.setScrollbarOnTop(getBooleanValue(node, "scrollTop"));
        if(node.get("scrollBottom") != null)zone.setScrollbarOnBottom(getBooleanValue(node, "scrollBottom"));
        if(node.get("scrollLeft") != null)zone.setScrollbarOnLeft(getBooleanValue(node, "scrollLeft"));
        if(node.get("scrollRight") != null)zone.setScrollbarOnRight(getBooleanValue(node, "scrollRight"));
        if(node.get("menuId") != null)zone.setMenuId(getStringValue(node, "menuId"));
        // A validators value that is JSON null or not an array makes getValidators return null,
        // and the zone's validators are set to null.
        if(node.get("validators") != null) zone.setValidators(getValidators(node.get("validators")));

        if(node.get("defaultTemplateId") != null) {
            zone.setDefaultTemplateId(getStringValue(node, "defaultTemplateId"));
        }
        applyAdditionalData(exclusions, zone, node);

        return zone;
    }

    /**
     * Sources are tried in order. An existing container keeps its own data, but its category and
     * direction are always overwritten and its label only when one is given. Otherwise a template
     * copy is used with only the label overwritten, so the template's category and direction are
     * kept. Otherwise createContainer builds a fresh container. After that, each optional field
     * changes the container only when its key is present.
     */
    private static MapContainer getContainer(JsonObject node, DataMap map, DataMapConfiguration configuration, MapContainer existingContainer) {
        List<String> exclusions = Arrays.asList("isGroup", "category", "label", "key", "expanded", "order", "orderable", "loc", "direction", "errors", "templateId", "defaultTemplateId", "linkableFrom", "dropFilters", "menuId", "validators", "defaultChildValidators", "editableProperties", "defaultChildEditableProperties");

        String key = getStringValue(node, "key");
        String label = getStringValue(node, "label");
        Category category = Category.parse(getStringValue(node, "category"));

        Direction direction = Direction.parse(getStringValue(node, "direction"));
        MapContainer container = null;
        if(existingContainer != null) {
            container = existingContainer;
            container.setCategory(category);
            container.setDirection(direction);
            if(label != null) container.setLabel(label);
        }
        else {
            container = applyTemplate(node, map, configuration);
            if(container != null) {
                if(label != null) container.setLabel(label);
            }
            else {
                container = MapContainer.createContainer(key, label, category, direction);
            }
        }

        if(node.get("loc") != null) container.setPosition(getStringValue(node, "loc"));
        if(node.get("expanded") != null) container.setExpanded(getBooleanValue(node, "expanded"));
        if(node.get("defaultTemplateId") != null) container.setDefaultTemplateId(getStringValue(node, "defaultTemplateId"));
        if(node.get("menuId") != null) container.setMenuId(getStringValue(node, "menuId"));
        // order must be a JSON array of primitives. ["a","b"] gives a node order of a then b,
        // replacing the previous order.
        if(node.get("order") != null) {
            JsonArray order = node.get("order").getAsJsonArray();
            List<String> nodeOrder = new ArrayList<>();
            for(JsonElement element : order) {
                nodeOrder.add(element.getAsString());
            }

            container.setNodeOrder(nodeOrder);
        }
        if(node.get("orderable") != null) container.setOrderable(getBooleanValue(node, "orderable"));
        // errors is decoded with a Gson TypeToken into a List<String>, keeping element order, and
        // replaces the container's validation errors.
        if(node.get("errors") != null) {
            Gson gson = new GsonBuilder().create();
            Type listType = new TypeToken<List<String>>() {}.getType();
            List<String> errors = gson.fromJson(node.get("errors"), listType);

            container.setValidationErrors(errors);
        }
        if(node.get("linkableFrom") != null) container.setLinkableFrom(getBooleanValue(node, "linkableFrom"));
        if(node.get("dropFilters") != null) container.setDropFilters(getFilters(node.get("dropFilters")));
        if(node.get("validators") != null) container.setValidators(getValidators(node.get("validators")));
        if(node.get("editableProperties") != null) container.setEditableProperties(getEditableProperties(node.get("editableProperties")));

        applyAdditionalData(exclusions, container, node);

        return container;
    }

    /**
     * Unlike getContainer, a template copy here has its category and direction overwritten as well
     * as its label. Without a template, a new MapNode is built from key, label, category and
     * direction. Keys outside the exclusions list, for example loc, are stored as additional data.
     */
    private static MapNode getNode(JsonObject node, DataMap map, DataMapConfiguration configuration) {
        List<String> exclusions = Arrays.asList("category", "label", "key", "direction", "group", "expanded", "icon", "errors", "templateId", "linkableFrom", "dropFilters", "menuId", "validators", "editableProperties");

        String key = getStringValue(node, "key");
        String label = getStringValue(node, "label");
        Category category = Category.parse(getStringValue(node, "category"));

        Direction direction = Direction.parse(getStringValue(node, "direction"));
        MapNode model = applyTemplate(node, map, configuration);
        if(model != null) {
            model.setCategory(category);
            model.setDirection(direction);
            if(label != null) model.setLabel(label);
        }

        if(model == null) {
            model = new MapNode(key, label, category, direction);
        }

        if(node.get("expanded") != null) model.setExpanded(getBooleanValue(node, "expanded"));
        if(node.get("icon") != null) model.setIcon(getIcon(node.get("icon")));
        if(node.get("menuId") != null) model.setMenuId(getStringValue(node, "menuId"));
        if(node.get("errors") != null) {
            Gson gson = new GsonBuilder().create();
            Type listType = new TypeToken<List<String>>() {}.getType();
            List<String> errors = gson.fromJson(node.get("errors"), listType);

            model.setValidationErrors(errors);
        }
        if(node.get("linkableFrom") != null) model.setLinkableFrom(getBooleanValue(node, "linkableFrom"));
        if(node.get("dropFilters") != null) model.setDropFilters(getFilters(node.get("dropFilters")));
        if(node.get("validators") != null) model.setValidators(getValidators(node.get("validators")));
        if(node.get("editableProperties") != null) model.setEditableProperties(getEditableProperties(node.get("editableProperties")));

        applyAdditionalData(exclusions, model, node);

        return model;
    }

    /**
     * The type field chooses the Gson target class: fa, text, composite or key. Any other value
     * returns null. type must be present, because getAsString is called on it directly. The whole
     * object, including type, is handed to Gson.
     */
    private static MapIcon getIcon(JsonElement element) {
        if(element == null || element.isJsonNull()) return null;

        JsonObject iconMap = element.getAsJsonObject();
        Gson gson = new GsonBuilder().create();

        String type = iconMap.get("type").getAsString();
        switch(type) {
            case "fa":
                return gson.fromJson(element, FontAwesomeIcon.class);
            case "text":
                return gson.fromJson(element, TextIcon.class);
            case "composite":
                return gson.fromJson(element, CompositeIcon.class);
            case "key":
                return gson.fromJson(element, IconKey.class);
        }

        return null;
    }

    /**
     * Each entry must be a JSON object. Its type picks a node or link filter, matched
     * case-insensitively, and entries of any other type are dropped. The presence of an accept
     * key, not its value, selects accept(); without that key the filter denies. A non-array input
     * returns null.
     */
    private static Set<AbstractMapFilter> getFilters(JsonElement element) {
        if(element == null || element.isJsonNull()) return null;

        if(element.isJsonArray()) {
            Set<AbstractMapFilter> filters = new HashSet<>();

            for(JsonElement listElem : element.getAsJsonArray()) {
                JsonObject listObj = listElem.getAsJsonObject();

                AbstractMapFilter filter = null;
                String type = getStringValue(listObj, "type");
                if("node".equalsIgnoreCase(type)) {
                    filter = new MapNodeFilter();
                }
                else if("link".equalsIgnoreCase(type)) {
                    filter = new MapLinkFilter();
                }

                if(filter != null) {
                    if(listObj.has("accept")) {
                        filter.accept();
                    }
                    else {
                        filter.deny();
                    }
                    filter.parseFilterJSON(listObj.get("filter"));

                    filters.add(filter);
                }
            }
            return filters;
        }

        return null;
    }

    /**
     * Reads through getStringValue, so missing fields become null here instead of throwing.
     */
    private static Connection getConnection(JsonObject object, DataMap map) {
        ConnectionType type = ConnectionType.parse(getStringValue(object, "category"));
        String from = getStringValue(object, "from");
        String to = getStringValue(object, "to");

        return new Connection(type, from, to);
    }

    /**
     * Returns the string form of any primitive, so 5 gives "5" and true gives "true". An absent
     * key, JSON null, an object or an array all give null.
     */
    private static String getStringValue(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if(element != null && element.isJsonPrimitive()) {
            return element.getAsString();
        }

        return null;
    }

    /**
     * An absent or non-primitive value gives false. A string primitive is parsed by Gson, so
     * "true" gives true and any other string gives false; the number 1 also gives false.
     */
    private static boolean getBooleanValue(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if(element != null && element.isJsonPrimitive()) {
            return element.getAsBoolean();
        }

        return false;
    }

    /**
     * Copies every key that is not reserved and does not start with state- or _. The value is
     * stored as its JSON text, so a string x is stored with its quotes as "x", and an object as
     * its serialized form.
     */
    private static void applyAdditionalData(List<String> reservedAttributes, AbstractMapNode model, JsonObject node) {
        Set<Map.Entry<String, JsonElement>> nodes = node.entrySet();
        for(Map.Entry<String, JsonElement> es: nodes) {
            if(!reservedAttributes.contains(es.getKey()) && !es.getKey().startsWith("state-") && !es.getKey().startsWith("_")) {
                model.addAdditionalData(es.getKey(), es.getValue().toString());
            }
        }
    }

    /**
     * Entries of type built-in or global, matched case-insensitively, are deserialized by Gson
     * into their classes, and other or missing types are skipped. Results go into a HashSet, so
     * entries that compare equal collapse and order is not kept. A non-array input returns null.
     */
    private static Set<AbstractMapValidator> getValidators(JsonElement element) {
        if(element == null || element.isJsonNull()) return null;

        if(element.isJsonArray()) {
            Gson gson = new GsonBuilder().create();
            Set<AbstractMapValidator> validators = new HashSet<>();

            for(JsonElement listElem : element.getAsJsonArray()) {
                JsonObject listObj = listElem.getAsJsonObject();

                AbstractMapValidator validator = null;
                String type = getStringValue(listObj, "type");
                if("built-in".equalsIgnoreCase(type)) {
                    validator = gson.fromJson(listObj, BuiltInMapValidator.class);
                }
                else if("global".equalsIgnoreCase(type)) {
                    validator = gson.fromJson(listObj, GlobalMapValidator.class);
                }

                if(validator != null) {
                    validators.add(validator);
                }
            }
            return validators;
        }

        return null;
    }

    /**
     * A LinkedHashSet keeps the array order. Each entry's validators field is removed from the
     * parsed JSON before Gson runs, so Gson does not bind it. The removed value is instead parsed
     * by getValidators and set on the property afterwards. Only type string builds a property;
     * entries of other types are dropped.
     */
    private static LinkedHashSet<MapNodeProperty> getEditableProperties(JsonElement element) {
        if(element == null || element.isJsonNull()) return null;

        if(element.isJsonArray()) {
            Gson gson = new GsonBuilder().create();
            LinkedHashSet<MapNodeProperty> properties = new LinkedHashSet<>();

            for(JsonElement listElem : element.getAsJsonArray()) {
                JsonObject listObj = listElem.getAsJsonObject();

                MapNodeProperty property = null;
                String type = getStringValue(listObj, "type");
                JsonElement validatorsMap = listObj.get("validators");
                listObj.remove("validators");

                if("string".equalsIgnoreCase(type)) {
                    property = gson.fromJson(listObj, StringMapNodeProperty.class);
                }

                if(property != null) {
                    property.setValidators(getValidators(validatorsMap));
                    properties.add(property);
                }
            }
            return properties;
        }

        return null;
    }

    //restituisce una copia del template con quel templateId (o il template di default del gruppo)
    public static <TemplateType extends AbstractMapNode> TemplateType applyTemplate(JsonObject node, DataMap map, DataMapConfiguration configuration) {
        // A templateId on the entry takes precedence. Otherwise the default template of the
        // container named by group is used, when both that container and its default exist. The
        // copy receives the entry's key and records the id that was used. For example, a node in a
        // group whose default is t1 ends up with templateId t1 even though its JSON had none. The
        // cast is unchecked, so the template's class must match the type the caller assigns it to,
        // or a ClassCastException is thrown there.
        String templateId = getStringValue(node, "templateId");
        AbstractMapNode template = null;

        if(templateId != null) {
            template = configuration.getNodeTemplate(templateId);
        }
        else {
            String groupKey = getStringValue(node, "group");
            if(groupKey != null) {
                MapContainer group = map.getContainer(groupKey);
                if(group != null) {
                    templateId = group.getDefaultTemplateId();
                    if(templateId != null) {
                        template = configuration.getNodeTemplate(templateId);
                    }
                }
            }
        }

        if(template != null) {
            AbstractMapNode copy = template.copy(getStringValue(node, "key"));
            copy.setTemplateId(templateId);
            return (TemplateType) copy;
        }

        return null;
    }
}
