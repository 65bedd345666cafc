/*
 * Pairs a DataMap with the configuration of its editor. It renders the map as JSON through
 * MapToJSONUtilities and applies edited JSON back through MapFromJSONUtilities, which is also
 * given the configuration.
 */
package com.evtenia.ga.ui.core.datamap;

import com.evtenia.ga.projects.map.DataMap;
import com.evtenia.ga.ui.admin.projects.designer.BaseJSONResponse;

public class DataUIMap extends BaseJSONResponse
{
	private DataMap map = null;
	private  DataMapConfiguration configuration = null;
	
	public DataUIMap(DataMap map, DataMapConfiguration configuration)
	{
		this.map = map;
		this.configuration = configuration;
	}	
		
	public String getName()
	{				
		return this.map.getName();
	}
	
	public DataMap getWrappedMap()
	{
		return this.map;
	}
	
	public void applyValues(String jsonMapping)
	{
		MapFromJSONUtilities.applyDataMap(jsonMapping, this.map, this.configuration);		
	}
	
	public String getValue()
	{
		return MapToJSONUtilities.getDataMap(this.map);		
	}
	
	public DataMapConfiguration getConfiguration()
	{
		return this.configuration;
	}
}
