/*
 * Extends the first project model so that variable and module names match regardless of case, new
 * modules are built as ModuleV2, and variable names are checked against a reserved keyword list.
 * Lookups, containment tests, duplicate checks and name normalization all compare names ignoring
 * case, so a name one of them accepts is treated the same way by the others.
 */
package com.evtenia.ga.projects;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.VariableNotFoundException;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ProjectV2 extends ProjectV1
{
   private static final long serialVersionUID = -6749694551986316700L;
   
   @Override
   public Module createModuleElement()
   {
      // ModuleV2 instances are created here, so every module added through this method in a
      // version 2 project is of that type.
      Module newModule = new ModuleV2(this);
      
      this.modules.add(newModule);
      
      return newModule;
   }
   
   @Override
   public void createOrReplaceVariable(Variable inputVariable)
   {
      // The keyword check runs before any existing variable is removed, so a reserved name throws
      // and leaves the current variable list unchanged.
      this.validateVariableKeywords(inputVariable.getName());
      
      String varName = inputVariable.getName();
      // containsVariable ignores case here, so a new "PATH" counts as replacing an existing
      // "Path"; the removal is passed the new spelling.
      if (this.containsVariable(varName))
         this.removeVariable(varName);
      Variable newVar = new Variable(this, inputVariable);
      
      this.variables.add(newVar);
   }

   @Override  
   public void validateVariableKeywords(String variableName)
   {
      // Make sure the variable isn't named by one of the reserved keywords
      if (ProjectUtilities.getReservedKeywords().contains(variableName.toLowerCase()))
      {
         String errorMessageFormat = Project.getBundle().getString("error.invalidVariableName");
         String errorMessage = MessageFormat.format(errorMessageFormat, new Object[] { variableName });
         
         throw new RuntimeException(errorMessage);
      }
   }
   
   @Override
   protected void checkForDuplicates(List<Message> messages)
   {
      Set<String> existingNames = new HashSet<String>(this.variables.size());
      for (Iterator varIter = this.variables.iterator(); varIter.hasNext(); )
      {
         Variable var = (Variable)varIter.next();
         String varName = var.getName();
         if ((varName != null) && (varName.trim().length() > 0))
         {
            // Convert to the lowercase version to make everything case insensitive
            if (!existingNames.add(varName.toLowerCase()))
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
            // Convert to the lowercase version to make module names case insensitive.
            if (!existingModuleNames.add(modName.toLowerCase()))
            {
               String message = MessageFormat.format(Project.getBundle().getString("error.duplicateModule"),
                     new Object[] { "project", modName });
               messages.add(new Message(Message.Severity.ERROR,message));
            }
         }
      }
      
      existingModuleNames.clear();
   }
   
   @Override
   public boolean containsModule(String moduleName)
   {
      for (Iterator modIter = this.modules.iterator(); modIter.hasNext(); )
      {
         Module mod = (Module)modIter.next();
         
         if (moduleName.equalsIgnoreCase(mod.getName()))
            return true;
      }  
      return false;
   }
   
   @Override
   public boolean containsVariable(String variableName)
   {
      for (Iterator varIter = this.variables.iterator(); varIter.hasNext(); )
      {
         Variable var = (Variable)varIter.next();
         
         if (variableName.equalsIgnoreCase(var.getName()))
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
         // The first module in list order whose name matches ignoring case wins; no match throws
         // rather than returning null.
         if (moduleName.equalsIgnoreCase(mod.getName()))
            return mod;
      }
      throw new ModuleNotFoundException("Module not found: " + moduleName);
   }
   
   @Override
   public Variable getVariableByName(String variableName)
   {
      for (Iterator varIter = this.variables.iterator(); varIter.hasNext(); )
      {
         Variable var = (Variable)varIter.next();
         if (variableName.equalsIgnoreCase(var.getName()))
            return var;
      }
      throw new VariableNotFoundException("Variable not found: " + variableName);
   }
   
   @Override
   public String normalizeVariableName(String variableName)
   {
      String superVar = super.normalizeVariableName(variableName);
      
      // The parent strips the "${...}" wrapper first and the result is then lowercased, so
      // "${Foo}" and "Foo" both become "foo".
      return superVar.toLowerCase();
   }
   
   @Override
   public boolean isVersion2()
   {
      return true;
   }
}
