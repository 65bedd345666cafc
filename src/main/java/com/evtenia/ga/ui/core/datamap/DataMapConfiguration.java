/*
 * Abstract base that describes what a data-mapper page offers for one mapper type: its menus,
 * zones, containers, node templates and icons, plus the lists the expression builder shows. The
 * constructor creates each collection empty and then calls the subclass load hooks in a fixed
 * order to fill them. Getters then hand the collections out, and some return them serialized to
 * JSON text. Two static factories choose the concrete subclass from a MapperType and return null
 * for any type they don't handle. The expression-builder getters return shared empty static lists
 * unless a subclass overrides them.
 */
package com.evtenia.ga.ui.core.datamap;

import com.google.gson.Gson;
import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.commons.expressions.OperatorType;
import com.evtenia.commons.expressions.OtherOperatorType;
import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.projects.map.MappedComponent;
import com.evtenia.ga.projects.map.MapperType;
import com.evtenia.ga.projects.map.icons.MapIcon;
import com.evtenia.ga.projects.map.icons.MapIconUtilities;
import com.evtenia.ga.projects.map.nodes.AbstractMapNode;
import com.evtenia.ga.projects.map.nodes.MapContainer;
import com.evtenia.ga.projects.map.nodes.MapZone;
import com.evtenia.ga.ui.admin.projects.designer.BaseJSONResponse;
import com.evtenia.ga.ui.admin.projects.designer.ExpressionWizardForm;
import com.evtenia.ga.ui.admin.projects.designer.VariableDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang.NotImplementedException;

public abstract class DataMapConfiguration extends BaseJSONResponse implements ExpressionWizardForm
{
	public static final String VAR_WEB_HELP = "variables_ProjectsVarsSystem";
	private MapperType type = null;
	private String pageTitle = null;
	private List<MapZone> zones = null;
	private List<MapContainer> containers = null;
	private Map<String, AbstractMapNode> nodeTemplates = null;
	private List<MapMenu> menus = null;
	private Map<String, MapIcon> icons = null;
	protected MappedComponent comp = null;
	protected Locale locale = null;
	
	/**
	 * Shared immutable empty defaults for the expression-wizard getters. Every instance that
	 * doesn't override those getters returns these same objects, so callers must not add to them:
	 * Collections.emptyList rejects add.
	 */
	private static final List<Variable> variables = Collections.emptyList();
	private static final VariableDataModel variablesModel = new VariableDataModel(Collections.emptyList());
	private static final List<FunctionInterface> functions = Collections.emptyList();
	private static final List<OperatorType> operators = Collections.emptyList();
	private static final List<OtherOperatorType> otherOperators = Collections.emptyList();
	
	/**
	 * type, comp and locale are assigned before initialize so the load hooks can read them. Java
	 * runs the overridden hooks before subclass field initializers and subclass constructor
	 * bodies, so fields a subclass sets there are still unset inside the hooks.
	 */
	protected DataMapConfiguration(MapperType type, MappedComponent comp, Locale locale)
	{
		this.type = type;		
		this.comp = comp;
		this.locale = locale;
		initialize();
	}
	
	/**
	 * type, comp and locale stay null on this path, so any hook that reads them must cope with
	 * null.
	 */
	protected DataMapConfiguration()
	{
		initialize();
	}		
	
	/**
	 * Every collection exists before any hook runs, so hooks only add to what they are given.
	 * initializeAttributes runs first, then node templates, menus, zones, containers and icons, in
	 * that order.
	 */
	private void initialize()
	{
		this.menus = new ArrayList<>();
		this.zones = new ArrayList<>();		
		this.containers = new ArrayList<>();
		this.nodeTemplates = new HashMap<>();
		this.icons = new HashMap<>();
		this.initializeAttributes();
		this.loadNodeTemplates(this.nodeTemplates);
		this.loadMenus(this.menus);
		this.loadZones(this.zones);	
		this.loadContainers(this.containers);
		this.loadIcons(this.icons);
	}
	
	/**
	 * Only the four XML/EDI read and write types get a configuration. Any other type, including
	 * the editor types, yields null, and a null type throws NullPointerException at the switch.
	 */
	public static DataMapConfiguration getConfiguration(MappedComponent comp, MapperType type, Locale locale)
	{
		DataMapConfiguration result = null;
		switch (type)
		{
			case READ_XML:
				result = new ReadXMLMapConfiguration(comp, locale);
				break;
			case WRITE_XML:
				result = new WriteXMLMapConfiguration(comp, locale);
				break;
			case READ_EDI:
				result = new ReadEDIMapConfiguration(comp, locale);
				break;
			case WRITE_EDI:	
				result = new WriteEDIMapConfiguration(comp, locale);
				break;
			default:
				result = null;				
		}
		return result;
	}
	
	/**
	 * EDIT_X12 and EDIT_EDIFACT share one class, which receives the type. Every other type returns
	 * null.
	 */
	public static DataMapConfiguration getEditorConfiguration(MapperType type, Locale locale)
	{
		DataMapConfiguration result = null;
		switch (type)
		{
			case EDIT_X12:
			case EDIT_EDIFACT:
				result = new EditEdiDefMapConfiguration(locale, type);
				break;
			default:
				result = null;				
		}
		return result;
	}
	
	protected abstract void initializeAttributes();	
	protected abstract void loadMenus(List<MapMenu> menus);
	protected abstract void loadContainers(List<MapContainer> containers);
	protected abstract void loadZones(List<MapZone> zones);	
	protected abstract void loadNodeTemplates(Map<String, AbstractMapNode> nodes);
	
	/**
	 * Default icons, keyed by the names that nodes refer to; EditEdiDefMapBuilder, for example,
	 * sets IconKey "property-set". A subclass that overrides this must call super to keep these
	 * two.
	 */
	protected void loadIcons(Map<String, MapIcon> icons)
	{
		icons.put("property-set", MapIconUtilities.getPropertySetIcon());	
		icons.put("default-value", MapIconUtilities.getDefaultValueIcon());
	}
	public MapperType getType()
	{
		return this.type;
	}
	
	/**
	 * Builds one JSON object by hand. Each menu is serialized by Gson under the key that
	 * formatJSONKey makes from its name, with commas only between entries. Two menus "a" and "b"
	 * give "{" + key(a) + json(a) + "," + key(b) + json(b) + "}". No menus give "{}". Two menus
	 * with the same name both appear under that key.
	 */
	public String getMenus()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		boolean bFirst = true;
		Gson gson = new Gson();
		for (MapMenu menu : menus)
		{
			if (bFirst)
				bFirst = false;
			else
				sb.append(",");
			sb.append(formatJSONKey(menu.getName()));
			sb.append(gson.toJson(menu));
		}
		sb.append("}");
		return sb.toString();
	}
	
	public String getNodeTemplates()
	{
		return MapToJSONUtilities.getNodeTemplates(this.nodeTemplates);
	}
	/**
	 * Returns null when no template is stored under that name.
	 */
	public AbstractMapNode getNodeTemplate(String name)
	{
		return this.nodeTemplates.get(name);
	}
	public String getIcons()
	{
		return MapToJSONUtilities.getIcons(this.icons);
	}
	
	public List<MapContainer> getContainers()
	{
		return this.containers;
	}
	
	/**
	 * Replaces any template already stored under the same name.
	 */
	public void addNodeTemplate(String name, AbstractMapNode node)
	{
		this.nodeTemplates.put(name, node);
	}
	
	public String getPageTitle() 
	{ 
		return pageTitle; 
	}
	
	public void setPageTitle(String pageTitle) 
	{
		this.pageTitle = pageTitle; 
	}
	
	public abstract boolean isAllowSampleDocument();
	/**
	 * Unless a subclass overrides this, every call throws NotImplementedException.
	 */
	public void loadSampleData(String sample)
	{
		throw new NotImplementedException();
	}
	
	public List<MapZone> getZones()
	{		
		return this.zones;
	}
	
	/**
	 * The four load and upload header and text getters return empty strings unless a subclass
	 * overrides them.
	 */
	public String getLoadHeader()
	{
		return "";
	}
	
	public String getUploadHeader()
	{
		return "";
	}
	
	public String getLoadText()
	{
		return "";
	}
	
	public String getUploadText()
	{
		return "";
	}
	
	public void setLocale(Locale locale)
	{
		this.locale = locale;		
	}
	
	public Locale getLocale()
	{
		return this.locale;
	}
	
	/**
	 * Name of the modal the expression builder opens; EDITaskMapConfiguration returns "varPopup"
	 * instead for projects below version 2.0.
	 */
	public String getVariablesPopupName()
	{
		return "ExpressionBuilderModal";
	}	
		
	@Override
	public List<Variable> getVariables() {
		return variables;
	}
	
	@Override
	public List<FunctionInterface> getFunctions() {
		return functions;
	}
	
	@Override
	public List<OperatorType> getOperators() {
		return operators;
	}
	
	@Override
	public List<OtherOperatorType> getOtherOperators() {
		return otherOperators;
	}

	@Override
	public VariableDataModel getVariablesModel() {
		return variablesModel;
	}
		
	@Override
	public String getVarWebHelpId()
	{
		return VAR_WEB_HELP;
	}
		
	/**
	 * ResourceBundle throws MissingResourceException if the DataMapper bundle or the key is not
	 * found for this locale.
	 */
	public static String getBundleString(String key, Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.map.DataMapper", locale).getString(key);
	}
}
