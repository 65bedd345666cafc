package com.evtenia.ga.projects;

import com.evtenia.ga.data.db.job.JobData;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Objects;
import java.util.List;

/**
 * Holds the value a variable had when loaded next to its edited value, so only changed values are
 * passed on to a job.
 */
public class ProjectVariable implements Serializable
{
   private static final long serialVersionUID = 4108108842465360955L;
         
   private String name = null;
   private String description = null;
   private String originalValue = null;
   private String newValue = null;
   private boolean encrypted = false;
   
   /**
    * Default constructor.
    */
   public ProjectVariable()
   {}
   
   /**
    * Creates a project variable instance from a regular variable 
    *    instance from a project.
    * 
    * @param sourceVariable - Variable instance associated with a project.
    */
   public ProjectVariable(Variable sourceVariable)
   {
      this.name = sourceVariable.getName();
      this.description = sourceVariable.getDescription();
      this.originalValue = sourceVariable.getValueAttribute();
      // The new value starts equal to the original, so an unedited variable shows no change.
      this.newValue = originalValue;
      this.encrypted = sourceVariable.isValueEncrypted();
   }
   
   /**
    * Creates the project variable with a name and value associated with it.
    * 
    * @param name - The name of the variable.
    * @param value - The original value of the variable.
    */
   public ProjectVariable(String name, String value)
   {
      this.name = name;
      this.originalValue = value;
      this.newValue = value;
   }
   
   /**
    * Retrieves the description of the variable.
    * 
    * @return String text of variable description.
    */
   public String getDescription()
   {
      return this.description;
   }
   
   /**
    * Sets the description of the variable.
    * 
    * @param value - The description for the variable.
    */
   public void setDescription(String value)
   {
      this.description = value;
   }
   
   /**
    * Retrieves the name of the variable.
    * 
    * @return String text of variable name.
    */
   public String getName()
   {
      return this.name;
   }
   
   /**
    * Sets the name of the variable.
    * 
    * @param value - The name of the variable.
    */
   public void setName(String value)
   {
      this.name = value;
   }
   
   /**
    * Retrieves the new value of the variable.
    * 
    * @return The new variable value.
    */
   public String getNewValue()
   {
      return this.newValue;
   }
   
   /**
    * Sets the new value of the variable.
    * 
    * @param value - The new value of the variable.
    */
   public void setNewValue(String value)
   {
      this.newValue = value;
   }
   
   /**
    * Retrieves the original value of the variable.
    * 
    * @return The original variable value.
    */
   public String getOriginalValue()
   {
      return this.originalValue;
   }
   
   /**
    * Sets the original value of the variable.
    * 
    * @param value - The original value of the variable.
    */
   public void setOriginalValue(String value)
   {
      this.originalValue = value;
   }
   
   /**
    * Retrieves if the variable is encrypted or not.
    * 
    * @return boolean denoting if variable is encrypted or not.
    */
   public boolean isEncrypted()
   {
      return this.encrypted;
   }
   
   /**
    * Method will convert a list of ProjectVariable instances into
    *    a JobData instance if the original value of the variable has 
    *    changed.
    *    
    * @param projectVariables - List of project variables to convert to JobData.
    * @return JobData instance output from list of ProjectVariables.
    */
   public static JobData toJobData(List<ProjectVariable> projectVariables)
   {
      if (projectVariables == null)
         return null;
      
      // create the job data and send it off
      JobData jobData = new JobData();
      for (Iterator<ProjectVariable> varIter = projectVariables.iterator(); varIter.hasNext(); )
      {
         ProjectVariable nextVar = varIter.next();
         // Only changed variables are added. A null value equals only another null value,
         // so a null on one side only counts as changed. A null list gives null, not empty JobData.
         if (!Objects.equals(nextVar.originalValue, nextVar.newValue))
         {
            jobData.add(nextVar.name, nextVar.newValue);
         }
      }
      
      return jobData;
   }
}
