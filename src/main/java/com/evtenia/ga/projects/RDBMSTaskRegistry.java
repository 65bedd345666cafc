/*
 * Holds a process-wide task registry loaded from the task records that the project API returns.
 * Loading builds a sorted entry list and a map from "tag version" to implementation class;
 * getEntry searches the list, getImplClass reads the map, and refresh reloads both.
 */
package com.evtenia.ga.projects;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.taskregistry.TaskRegistry;
import com.evtenia.ga.core.taskregistry.TaskRegistryEntry;
import com.evtenia.ga.core.taskregistry.TaskRegistryException;
import com.evtenia.ga.data.db.project.TaskVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RDBMSTaskRegistry implements TaskRegistry
{
   /**
    * Single shared instance, created on the first getInstance call.
    */
   private static RDBMSTaskRegistry instance = null;
   private Map<String, String> tagClassMap = null;
   private List<TaskRegistryEntry> entries = null;
   
   private RDBMSTaskRegistry() throws TaskRegistryException
   {
      load();
   }
   public static synchronized TaskRegistry getInstance() throws TaskRegistryException
   {
      if (instance == null)
      {
         synchronized(RDBMSTaskRegistry.class)
         {
            if (instance == null)
               instance = new RDBMSTaskRegistry();
         }
      }
      return instance;
   }
   
   public List<TaskRegistryEntry> getAllEntries() throws TaskRegistryException
   {
      return entries;
   }
   
   private void load() throws TaskRegistryException
   {
      List<TaskRegistryEntry> _entries = null;
      Map<String, String> _tagClassMap = new HashMap<String, String>();
      try
      {
         _entries = new ArrayList<TaskRegistryEntry>();
         List<TaskVO> tasks = ProjectAPI.getTasks(new SystemSession());
         for(TaskVO task : tasks)
         {
            String tagName = task.getTagName();
            String className = task.getImplClass();
            String version = task.getVersion();
            
            // The map key joins tag and version with one space, so getImplClass only finds a class
            // when passed that combined form, such as tag "copy" with version "2" looked up as
            // "copy 2".
            _tagClassMap.put(tagName + " " + version, className);
            TaskRegistryEntry entry = new TaskRegistryEntry();
            entry.setTag(tagName);
            entry.setImplClass(className);
            entry.setName(task.getTaskName());
            entry.setDescription(task.getDescription());
            entry.setVersion(task.getVersion());
            entry.setVendor(task.getVendor());
            _entries.add(entry);
         }
         // Sorting here is what lets getEntry use a binary search; the order comes from the entry
         // type's own comparison.
         Collections.sort(_entries);
         // Both fields are assigned only after every record has been read, so a DAOException
         // leaves the previously loaded list and map in place.
         entries = _entries;
         tagClassMap = _tagClassMap;
      }
      catch(DAOException e)
      {
         throw new TaskRegistryException(e);
      }
   }
   
   
   @Override
   public synchronized void refresh() throws TaskRegistryException
   {
      load();
   }
   
   public TaskRegistryEntry getEntry(String tag) throws TaskRegistryException
   {
      TaskRegistryEntry entry = new TaskRegistryEntry();
      entry.setTag(tag);
      
      // The probe entry carries only the tag, so a hit depends on the entries' comparison matching
      // on the tag; a negative result means no match and returns null.
      int index = Collections.binarySearch(entries, entry);
      if (index >= 0)
         return entries.get(index);
      return null;
   }
   
   @Override
   public String getImplClass(String tag) throws TaskRegistryException
   {
      return tagClassMap.get(tag);
   }
  
   
   public void addEntry(TaskRegistryEntry entry) throws TaskRegistryException
   {
   }
   
   public void removeEntry(String entry) throws TaskRegistryException
   {
   }
   
   public void removeEntry(TaskRegistryEntry entry) throws TaskRegistryException
   {
   }
}
