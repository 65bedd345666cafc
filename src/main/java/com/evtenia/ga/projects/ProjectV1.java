package com.evtenia.ga.projects;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.ga.data.db.category.CategoryVariableVO;
import com.evtenia.ga.data.db.category.CategoryVariablesCache;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A version 1 project. Names of variables and modules are matched case-sensitively, and no names
 * are reserved.
 */
public class ProjectV1 extends Project
{
   private static final long serialVersionUID = -987783566523339951L;
   
   protected DomainVO domain = null;
   
   // Used to keep track of if we are dealing with an agent packaged project.
   private boolean agentMode = false;
   
   /**
    * Retrieves the domain name associated with this project.
    * 
    * @return String name of the domain.
    */
   public String getDomainNameAttribute()
   {
      if (domain != null)
         return domain.getName();
      else
         return "";
   }
   
   /**
    * Retrieves the domain that this project is associated with.
    * 
    * @return DomainVO instance used to represent this project.
    */
   public DomainVO getDomain()
   {
      return this.domain;
   }
   
   /**
    * Sets the domain that this project is associated with.
    *    
    * @param domain - The domain for this project.
    */
   public void setDomain(DomainVO domain)
   {
      this.domain = domain;
   }
 
   @Override
   public boolean isAgentMode()
   {
      return this.agentMode;
   }
   
   public void setAgentMode(boolean agentMode)
   {
      this.agentMode = agentMode;
   }
   
   /**
    * Retrieves the variables associated with the current project folder.
    * 
    * @return List of Variable intances representing the folder variables for
    *    the current project.
    */
   public List<Variable> getFolderVariables()
   {
      boolean isRootFolder = false;
      // Compares the category id with the domain root to tell the cache which kind of folder this
      // is. Needs a domain to be set, or this throws NullPointerException.
      if (this.getDomain().getRootCategory() == this.getCategoryId())
         isRootFolder = true;
         
      List categoryVariables = CategoryVariablesCache.getInstance().getVariables(this.getCategoryId(), isRootFolder);     
      
      List<Variable> foundVariables = new ArrayList<Variable>(categoryVariables.size());
      
      for (Iterator<CategoryVariableVO> i = categoryVariables.iterator(); i.hasNext(); )
      {
         CategoryVariableVO vo = i.next();
         
         // Only the name and description are copied. The Variable instances are new and belong to
         // this project.
         Variable nextVar = new Variable(this);
         nextVar.setNameAttribute(vo.getName());
         nextVar.setDescriptionAttribute(vo.getDescription());
         
         foundVariables.add(nextVar);
      }
      
      return foundVariables;
   }
   
   @Override
   public boolean isVersion2()
   {
      return false;
   }
   
   @Override
   public boolean isAddon()
   {
      return false;
   }
   
   @Override
   public Module createModuleElement()
   {
      Module newModule = new Module(this);
      
      this.modules.add(newModule);
      
      return newModule;
   }
   
   public boolean containsModule(String moduleName)
   {
      for (Iterator modIter = this.modules.iterator(); modIter.hasNext(); )
      {
         Module mod = (Module)modIter.next();
         if (moduleName.equals(mod.getName()))
            return true;
      }
      return false;
   }
   
   public boolean containsVariable(String variableName)
   {
      for (Iterator varIter = this.variables.iterator(); varIter.hasNext(); )
      {
         Variable var = (Variable)varIter.next();
         
         if (variableName.equals(var.getName()))
            return true;
      }
      return false;
   }
   
   @Override
   public Module getModuleByName(String moduleName)
   {
      for (Iterator modIter = this.modules.iterator(); modIter.hasNext(); )
      {
         Module mod = (Module)modIter.next();
         if (moduleName.equals(mod.getName()))
            return mod;
      }
      // A missing module raises an exception rather than returning null; check with containsModule
      // first.
      throw new ModuleNotFoundException("Module not found: " + moduleName);
   }
   
   @Override
   public Variable getVariableByName(String variableName)
   {
      for (Iterator varIter = this.variables.iterator(); varIter.hasNext(); )
      {
         Variable var = (Variable)varIter.next();
         
         if (variableName.equals(var.getName()))
            return var;
      }
      throw new VariableNotFoundException("Variable not found: " + variableName);
   }
   
   @Override
   public void createOrReplaceVariable(Variable inputVariable)
   {
      // Any existing variable with the same name is removed first, so names stay unique. The
      // stored variable is a new instance, not the argument.
      String varName = inputVariable.getName();
      if (this.containsVariable(varName))
         this.removeVariable(varName);
      Variable newVar = new Variable(this, inputVariable);
      
      this.variables.add(newVar);
   }
   
   /**
    * Checks for duplicates in the variables and modules of a project
    *    and returns any error messages, if any.
    *
    * @param messages
    */
   protected void checkForDuplicates(List<Message> messages)
   {
      Set<String> existingNames = new HashSet<String>(this.variables.size());
      for (Iterator varIter = this.variables.iterator(); varIter.hasNext(); )
      {
         Variable var = (Variable)varIter.next();
         String varName = var.getName();
         // Null or blank names are skipped, so several unnamed entries are not reported. Each
         // repeat after the first adds its own error.
         if ((varName != null) && (varName.trim().length() > 0))
         {
            if (!existingNames.add(varName))
            {
               String message = MessageFormat.format(Project.getBundle().getString("error.duplicateProperty"),
                  new Object[] { "project", varName });
               messages.add(new Message(Message.Severity.ERROR,message));
            }
         }
      }

      // Clean up all of the elements
      existingNames.clear();
      
      // Check the modules for duplicates
      Set<String> existingModuleNames = new HashSet<String>(this.modules.size());
      for (Iterator modIter = this.modules.iterator(); modIter.hasNext(); )
      {
         Module mod = (Module)modIter.next();
         String modName = mod.getName();
         if ((modName != null) && (modName.trim().length() > 0))
         {
            if (!existingModuleNames.add(modName))
            {
               String message = MessageFormat.format(Project.getBundle().getString("error.duplicateModule"),
                     new Object[] { "project", modName });
               messages.add(new Message(Message.Severity.ERROR,message));
            }            
         }
      }
      
      existingModuleNames.clear();
   }
   
   public String normalizeVariableName(String variableName)
   {
      // Takes off the ${ } wrapper, so "${x}" becomes "x". Anything else, including a lone "${",
      // is returned unchanged.
      if (variableName.startsWith("${") && variableName.endsWith("}"))
         return variableName.substring(2, variableName.length() - 1);
      
      return variableName;
   }
   
   public void validateVariableKeywords(String variableName)
   {
      // We do nothing here since nothing is a keyword in this version
   }
}
