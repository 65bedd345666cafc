/*
 * Returns the registry for a given type; RDBMS, the only type, yields the shared database-backed
 * instance, and a null type fails in the switch with a NullPointerException.
 */
package com.evtenia.ga.projects;

import com.evtenia.ga.core.taskregistry.TaskRegistry;
import com.evtenia.ga.core.taskregistry.TaskRegistryException;

/**
 * Retrieves an instance of the task registry.
 *
 */
public class TaskRegistryFactory
{
   public enum Type
   {
      RDBMS
   }
   
   public static synchronized TaskRegistry getTaskRegistry(Type type) throws TaskRegistryException
   {
      switch(type)
      {
         case RDBMS: return RDBMSTaskRegistry.getInstance();
         default: throw new TaskRegistryException("Unknown registry type: " + type);
      }
   }
}
