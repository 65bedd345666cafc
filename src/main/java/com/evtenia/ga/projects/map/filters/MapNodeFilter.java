package com.evtenia.ga.projects.map.filters;

import com.evtenia.ga.projects.map.nodes.Category;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Matches nodes being dropped onto a container or node, by node category and template id. An empty
 * category or template set places no restriction, so a filter with both empty matches every node.
 */
public class MapNodeFilter extends AbstractMapFilter
{
	private static final long serialVersionUID = -3052525924577436453L;

	public static final String TYPE = "node";

	/**
	 * Insertion-ordered sets keep the written JSON in the order values were added and hold each
	 * value once.
	 */
	private Set<Category> categories = new LinkedHashSet<Category>();
	private Set<String> templateIds = new LinkedHashSet<String>();

	public MapNodeFilter()
	{
	}

	/**
	 * Returns a new filter matching every node; call accept or deny on the target to choose what
	 * happens to them.
	 */
	public static MapNodeFilter getFiltersForAllNodes()
	{
		return new MapNodeFilter();
	}

	public Set<Category> getCategories()
	{
		return categories;
	}

	public MapNodeFilter addCategory(Category category)
	{
		if (category != null)
		{
			categories.add(category);
		}
		return this;
	}

	public Set<String> getTemplateIds()
	{
		return templateIds;
	}

	public MapNodeFilter addTemplateId(String templateId)
	{
		if (templateId != null)
		{
			templateIds.add(templateId);
		}
		return this;
	}

	@Override
	public String getType()
	{
		return TYPE;
	}

	@Override
	public String getFilterJSON()
	{
		StringBuilder sb = new StringBuilder("{");
		// One flag serves both arrays; it is reset before the template ids so their first id gets
		// no leading comma.
		boolean first = true;
		if (!categories.isEmpty())
		{
			sb.append("\"categories\":[");
			for (Category category : categories)
			{
				if (!first)
				{
					sb.append(',');
				}
				first = false;
				// Category does not override toString, so this writes the constant name, which
				// Category.parse reads back.
				sb.append(quote(category.toString()));
			}
			sb.append(']');
		}
		if (!templateIds.isEmpty())
		{
			// The comma between the two arrays is needed only when the categories array was
			// written; both sets empty gives "{}".
			if (!categories.isEmpty())
			{
				sb.append(',');
			}
			sb.append("\"templateIds\":[");
			first = true;
			for (String id : templateIds)
			{
				if (!first)
				{
					sb.append(',');
				}
				first = false;
				sb.append(quote(id));
			}
			sb.append(']');
		}
		return sb.append('}').toString();
	}

	@Override
	public void parseFilterJSON(JsonElement element)
	{
		// Both sets are cleared first, so input that is not an object leaves a filter with no
		// restriction, one that matches every node.
		categories.clear();
		templateIds.clear();
		if (element == null || !element.isJsonObject())
		{
			return;
		}
		JsonObject obj = element.getAsJsonObject();
		JsonElement cats = obj.get("categories");
		if (cats != null && cats.isJsonArray())
		{
			for (JsonElement c : cats.getAsJsonArray())
			{
				// Unknown names parse to null and addCategory drops them; elements that are not
				// primitives may make getAsString throw.
				addCategory(Category.parse(c.getAsString()));
			}
		}
		JsonElement ids = obj.get("templateIds");
		if (ids != null && ids.isJsonArray())
		{
			for (JsonElement id : ids.getAsJsonArray())
			{
				addTemplateId(id.getAsString());
			}
		}
	}
}
