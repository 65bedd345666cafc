/*
 * Builds and caches, per visibility type, the lists of palette entries shown under each task
 * category. getComponents looks up the map for a type, and on the first request for that type
 * loadComponents runs one loader per category. Each loader calls addTask for numeric task IDs or
 * addComponent for named components, and both end in addToMap, which appends to the list stored
 * under the category tag. The order of each list therefore follows the call order inside its
 * loader. One shared instance, reached through getInstance, holds the cache for the life of the
 * class.
 */
package com.evtenia.ga.core.project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe che implementa la mappa di corrispondenza fra categorie e task/componenti.
 */
public class TaskCategoriesMapper {

	/**
	 * Outer key is TaskVisibility.getType(), inner key is a category tag, and the value is that
	 * category's entries in display order. It is filled lazily by getComponents and never cleared.
	 */
	private Map<String,Map<String,List<CategoryComponent>>> componentsMap = null;
	
	/**
	 * Private, so the holder's INSTANCE is the only mapper; the outer map starts empty.
	 */
	private TaskCategoriesMapper() {
		componentsMap = new HashMap<String,Map<String,List<CategoryComponent>>>();
	}
	
	/**
	 * The JVM initializes this nested class, and so creates INSTANCE, only when getInstance first
	 * reads it. This gives lazy, one-time creation without explicit locking.
	 */
	private static class TaskCategoriesMapperHolder {
		
		public static final TaskCategoriesMapper INSTANCE = new TaskCategoriesMapper();
	}
	
	public static TaskCategoriesMapper getInstance() {
		
		return TaskCategoriesMapperHolder.INSTANCE;
	}
	
	/**
	 * Builds a task entry. Visibility comes from taskVisib and the sub-element flag from
	 * ProjectAPI; both are evaluated once while the type's map is built and are then reused from
	 * the cache.
	 */
	private void addTask(Map<String,List<CategoryComponent>> tasksMap, int taskID, String tag, TaskVisibility taskVisib) {
		
		CategoryComponent comp = new CategoryComponent();
		comp.setTask(true);
		comp.setId(taskID);
		comp.setVisible(taskVisib.isTaskVisible(taskID));
		// This flag later decides whether TaskController gives the UI component an ID.
		comp.setHasSubElements(ProjectAPI.hasSubElements(taskID));
		addToMap(tasksMap,comp,tag);
	}
	
	/**
	 * Builds a named, non-task entry with only a tag and visibility, because TaskController
	 * resolves these through Components by tag rather than through the task cache.
	 */
	private void addComponent(Map<String,List<CategoryComponent>> tasksMap, String compTag, String tag, TaskVisibility taskVisib) {
		
		CategoryComponent comp = new CategoryComponent();
		comp.setTask(false);
		comp.setTag(compTag);
		comp.setVisible(taskVisib.isComponentVisible(compTag));
		addToMap(tasksMap,comp,tag);
	}
	
	/**
	 * Appends comp to the list under tag, creating the list on first use. Duplicates are not
	 * checked, so calling addTask twice with the same ID lists it twice.
	 */
	private void addToMap(Map<String,List<CategoryComponent>> tasksMap, CategoryComponent comp, String tag) {
		
		List<CategoryComponent> cList = tasksMap.get(tag);
		if (cList == null) {
			// Capacity 1 is only a starting size; the ArrayList grows as more entries arrive.
			cList = new ArrayList<CategoryComponent>(1);
			tasksMap.put(tag, cList);
		}
		cList.add(comp);
	}
	
	/**
	 * Runs every category loader once against a fresh map, and each loader writes only under the
	 * tag passed to it. The SERVICE and PROJECT tags are used only by the project loader, which
	 * receives just one of them, so the other tag has no list in this type's map and getComponents
	 * returns null for it.
	 */
	private Map<String,List<CategoryComponent>> loadComponents(TaskVisibility taskVisib) {
		
		TaskCategories tc = TaskCategories.getInstance();
		Map<String,List<CategoryComponent>> tasksMap = new HashMap<String,List<CategoryComponent>>();
		
		loadCompressionComponents(tasksMap,tc.COMPRESSION.getTag(),taskVisib);
		loadDatabaseComponents(tasksMap,tc.DATABASE.getTag(),taskVisib);
		loadDataTranslationComponents(tasksMap,tc.DATA_TRANSLATION.getTag(),taskVisib);
		loadEmailComponents(tasksMap,tc.EMAIL.getTag(),taskVisib);
		loadFileSystemComponents(tasksMap,tc.FILE_SYSTEM.getTag(),taskVisib);
		loadFileTransferComponents(tasksMap,tc.FILE_TRANSFER.getTag(),taskVisib);
		loadAS3Components(tasksMap,tc.AS3.getTag(),taskVisib);
		loadAS4Components(tasksMap,tc.AS4.getTag(),taskVisib);
		loadIntegrationComponents(tasksMap,tc.INTEGRATION.getTag(),taskVisib);
		loadJobControlComponents(tasksMap,tc.JOB_CONTROL.getTag(),taskVisib);
		loadLoopComponents(tasksMap,tc.LOOPS.getTag(),taskVisib);
		loadMiscellaneousComponents(tasksMap,tc.MISCELLANEOUS.getTag(),taskVisib);
		loadMQComponents(tasksMap,tc.MQ.getTag(),taskVisib);
		loadPGPComponents(tasksMap,tc.PGP.getTag(),taskVisib);
		// project components go under the service category when editing a service
		if (taskVisib.isService())
			loadProjectComponents(tasksMap,tc.SERVICE.getTag(),taskVisib);
		else
			loadProjectComponents(tasksMap,tc.PROJECT.getTag(),taskVisib);
		loadReportComponents(tasksMap,tc.REPORTS.getTag(),taskVisib);
		loadWebServicesComponents(tasksMap,tc.WEB_SERVICES.getTag(),taskVisib);
		// The finished map is not stored here; getComponents puts it into componentsMap under the
		// type key.
		return tasksMap;
	}
	
	/**
	 * Every loader takes the map, the category tag and the visibility, and adds entries in the
	 * order written, which is the order TaskController returns them.
	 */
	private void loadDatabaseComponents(Map<String,List<CategoryComponent>> tasksMap, String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,101,tag,taskVisib);
	}
	
	private void loadDataTranslationComponents(Map<String,List<CategoryComponent>> tasksMap, String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,114,tag,taskVisib);
		addTask(tasksMap,109,tag,taskVisib);
		addTask(tasksMap,153,tag,taskVisib);
		addTask(tasksMap,154,tag,taskVisib);
		addTask(tasksMap,171,tag,taskVisib);
		addTask(tasksMap,115,tag,taskVisib);
		addTask(tasksMap,116,tag,taskVisib);
		addTask(tasksMap,150,tag,taskVisib);
		addTask(tasksMap,120,tag,taskVisib);
		addTask(tasksMap,129,tag,taskVisib);
		addTask(tasksMap,202,tag,taskVisib);
		addTask(tasksMap,211,tag,taskVisib);
		addTask(tasksMap,225,tag,taskVisib);
		addTask(tasksMap,226,tag,taskVisib);
		addTask(tasksMap,229,tag,taskVisib);
		addTask(tasksMap,230,tag,taskVisib);
		addTask(tasksMap,240,tag,taskVisib);
		addTask(tasksMap,201,tag,taskVisib);
		addTask(tasksMap,170,tag,taskVisib);
		addTask(tasksMap,203,tag,taskVisib);
	}
	
	private void loadPGPComponents(Map<String,List<CategoryComponent>> tasksMap, String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,124,tag,taskVisib);
		addTask(tasksMap,122,tag,taskVisib);
		addTask(tasksMap,123,tag,taskVisib);
		addTask(tasksMap,125,tag,taskVisib);
	}
	
	private void loadCompressionComponents(Map<String,List<CategoryComponent>> tasksMap, String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,110,tag,taskVisib);
		addTask(tasksMap,113,tag,taskVisib);
		addTask(tasksMap,143,tag,taskVisib);
		addTask(tasksMap,144,tag,taskVisib);
		addTask(tasksMap,139,tag,taskVisib);
		addTask(tasksMap,138,tag,taskVisib);
	}
	
	private void loadEmailComponents(Map<String,List<CategoryComponent>> tasksMap,String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,155,tag,taskVisib);
		addTask(tasksMap,156,tag,taskVisib);
		addTask(tasksMap,196,tag,taskVisib);
	}
	
	private void loadFileSystemComponents(Map<String,List<CategoryComponent>> tasksMap,String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,199,tag,taskVisib);
		addTask(tasksMap,102,tag,taskVisib);
		addTask(tasksMap,112,tag,taskVisib);
		addTask(tasksMap,104,tag,taskVisib);
		addTask(tasksMap,105,tag,taskVisib);
		addTask(tasksMap,135,tag,taskVisib);
		addTask(tasksMap,103,tag,taskVisib);
		addTask(tasksMap,142,tag,taskVisib);
		addTask(tasksMap,145,tag,taskVisib);
	}
	
	private void loadFileTransferComponents(Map<String,List<CategoryComponent>> tasksMap, String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,158,tag,taskVisib);
		addTask(tasksMap,241,tag,taskVisib);
		addTask(tasksMap,126,tag,taskVisib);
		addTask(tasksMap,127,tag,taskVisib);
		addTask(tasksMap,146,tag,taskVisib);
		addTask(tasksMap,198,tag,taskVisib);
		addTask(tasksMap,197,tag,taskVisib);
		addTask(tasksMap,132,tag,taskVisib);
		addTask(tasksMap,133,tag,taskVisib);
		addTask(tasksMap,228,tag,taskVisib);
		addTask(tasksMap,157,tag,taskVisib);
		addTask(tasksMap,128,tag,taskVisib);
		addTask(tasksMap,217,tag,taskVisib);
	}
	
	private void loadAS3Components(Map<String,List<CategoryComponent>> tasksMap, String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,231,tag,taskVisib);
		addTask(tasksMap,232,tag,taskVisib);
		addTask(tasksMap,233,tag,taskVisib);
		addTask(tasksMap,234,tag,taskVisib);
	}
	
	private void loadAS4Components(Map<String,List<CategoryComponent>> tasksMap, String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,238,tag,taskVisib);
		addTask(tasksMap,235,tag,taskVisib);
		addTask(tasksMap,236,tag,taskVisib);
		addTask(tasksMap,239,tag,taskVisib);
		addTask(tasksMap,237,tag,taskVisib);
	}
	
	/**
	 * Mixes named components with tasks 106 and 107. The comment component comes first and the
	 * variable components last, so reordering these calls reorders the palette.
	 */
	private void loadProjectComponents(Map<String,List<CategoryComponent>> tasksMap,String tag, TaskVisibility taskVisib) {
		
		addComponent(tasksMap,"commentTask",tag,taskVisib);
		addTask(tasksMap,106,tag,taskVisib);
		addTask(tasksMap,107,tag,taskVisib);
		addComponent(tasksMap,"import",tag,taskVisib);
		addComponent(tasksMap,"module",tag,taskVisib);
		addComponent(tasksMap,"action",tag,taskVisib);
		addComponent(tasksMap,"variable",tag,taskVisib);
		addComponent(tasksMap,"tfInputVar",tag,taskVisib);
		addComponent(tasksMap,"taInputVar",tag,taskVisib);
		addComponent(tasksMap,"pInputVar",tag,taskVisib);
		addComponent(tasksMap,"fInputVar",tag,taskVisib);
		addComponent(tasksMap,"bInputVar",tag,taskVisib);
		addComponent(tasksMap,"lInputVar",tag,taskVisib);
		addComponent(tasksMap,"outputVar",tag,taskVisib);
	}
	
	private void loadMQComponents(Map<String,List<CategoryComponent>> tasksMap, String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,160,tag,taskVisib);
		addTask(tasksMap,163,tag,taskVisib);
		addTask(tasksMap,162,tag,taskVisib);
		addTask(tasksMap,164,tag,taskVisib);
		addTask(tasksMap,161,tag,taskVisib);
	}
	
	private void loadIntegrationComponents(Map<String,List<CategoryComponent>> tasksMap, String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,140,tag,taskVisib);
		addTask(tasksMap,134,tag,taskVisib);
		addTask(tasksMap,169,tag,taskVisib);
		addTask(tasksMap,172,tag,taskVisib);
		addTask(tasksMap,195,tag,taskVisib);
	}
	
	/**
	 * The if and else components sit between task entries and appear at that position in the
	 * category's list.
	 */
	private void loadJobControlComponents(Map<String,List<CategoryComponent>> tasksMap, String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,165,tag,taskVisib);
		addTask(tasksMap,148,tag,taskVisib);
		addTask(tasksMap,149,tag,taskVisib);
		addTask(tasksMap,215,tag,taskVisib);
		addTask(tasksMap,216,tag,taskVisib);
		addTask(tasksMap,152,tag,taskVisib);
		addComponent(tasksMap,"if",tag,taskVisib);
		addComponent(tasksMap,"else",tag,taskVisib);
		addTask(tasksMap,167,tag,taskVisib);
		addTask(tasksMap,166,tag,taskVisib);
		addTask(tasksMap,141,tag,taskVisib);
	}
	
	/**
	 * Holds only named components, so none of these entries consult the task cache or ProjectAPI.
	 */
	private void loadLoopComponents(Map<String,List<CategoryComponent>> tasksMap,String tag, TaskVisibility taskVisib) {
		
		addComponent(tasksMap,"doWhileLoop",tag,taskVisib);
		addComponent(tasksMap,"exitLoop",tag,taskVisib);
		addComponent(tasksMap,"forLoop",tag,taskVisib);
		addComponent(tasksMap,"forEachLoop",tag,taskVisib);
		addComponent(tasksMap,"forEachFilePartLoop",tag,taskVisib);
		addComponent(tasksMap,"iterateLoop",tag,taskVisib);
		addComponent(tasksMap,"whileLoop",tag,taskVisib);
	}
	
	private void loadMiscellaneousComponents(Map<String,List<CategoryComponent>> tasksMap,String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,300,tag,taskVisib);
		addTask(tasksMap,301,tag,taskVisib);
		addTask(tasksMap,223,tag,taskVisib);
		addTask(tasksMap,222,tag,taskVisib);
		addTask(tasksMap,159,tag,taskVisib);
		addTask(tasksMap,168,tag,taskVisib);
		addTask(tasksMap,173,tag,taskVisib);
		addTask(tasksMap,108,tag,taskVisib);
		addTask(tasksMap,200,tag,taskVisib);
		addTask(tasksMap,151,tag,taskVisib);
		addTask(tasksMap,121,tag,taskVisib);
	}
	
	private void loadReportComponents(Map<String,List<CategoryComponent>> tasksMap,String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,213,tag,taskVisib);
		addTask(tasksMap,175,tag,taskVisib);
		addTask(tasksMap,181,tag,taskVisib);
		addTask(tasksMap,214,tag,taskVisib);
		addTask(tasksMap,185,tag,taskVisib);
		addTask(tasksMap,206,tag,taskVisib);
		addTask(tasksMap,174,tag,taskVisib);
		addTask(tasksMap,187,tag,taskVisib);
		addTask(tasksMap,188,tag,taskVisib);
		addTask(tasksMap,205,tag,taskVisib);
		addTask(tasksMap,192,tag,taskVisib);
		addTask(tasksMap,177,tag,taskVisib);
		addTask(tasksMap,179,tag,taskVisib);
		addTask(tasksMap,182,tag,taskVisib);
		addTask(tasksMap,224,tag,taskVisib);
		addTask(tasksMap,184,tag,taskVisib);
		addTask(tasksMap,191,tag,taskVisib);
		addTask(tasksMap,176,tag,taskVisib);
		addTask(tasksMap,186,tag,taskVisib);
		addTask(tasksMap,194,tag,taskVisib);
		addTask(tasksMap,180,tag,taskVisib);
		addTask(tasksMap,193,tag,taskVisib);
		addTask(tasksMap,227,tag,taskVisib);
		addTask(tasksMap,189,tag,taskVisib);
		addTask(tasksMap,204,tag,taskVisib);
		addTask(tasksMap,178,tag,taskVisib);
		addTask(tasksMap,183,tag,taskVisib);
		addTask(tasksMap,190,tag,taskVisib);
	}
	
	private void loadWebServicesComponents(Map<String,List<CategoryComponent>> tasksMap,String tag, TaskVisibility taskVisib) {
		
		addTask(tasksMap,221,tag,taskVisib);
		addTask(tasksMap,210,tag,taskVisib);
		addTask(tasksMap,208,tag,taskVisib);
		addTask(tasksMap,218,tag,taskVisib);
		addTask(tasksMap,220,tag,taskVisib);
		addTask(tasksMap,219,tag,taskVisib);
		addTask(tasksMap,207,tag,taskVisib);
		addTask(tasksMap,209,tag,taskVisib);
		addTask(tasksMap,212,tag,taskVisib);
	}
	
	/**
	 * Returns the entries for categoryTag under taskVisib's type, building and storing that type's
	 * full map on the first call for the type. An unknown tag yields null, which
	 * TaskController.getComponents checks. The cached list is returned without copying, so a
	 * caller that modifies it changes what later calls see.
	 */
	public List<CategoryComponent> getComponents(String categoryTag, TaskVisibility taskVisib) {
		
		Map<String,List<CategoryComponent>> taskVisibMap = componentsMap.get(taskVisib.getType());
		if (taskVisibMap == null) {
			taskVisibMap = loadComponents(taskVisib);
			// Later calls with this type skip loading, even for a different TaskVisibility
			// instance whose visibility answers differ.
			componentsMap.put(taskVisib.getType(), taskVisibMap);
		}
		return taskVisibMap.get(categoryTag);
	}
}
