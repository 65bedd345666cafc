/*
 * Stores named values in a map; a name added again overwrites its old value. Lookup by a name that
 * was never added throws VariableNotFoundException rather than returning null.
 */
package com.evtenia.ga.data.db.secureform;

import com.evtenia.dpa.VariableNotFoundException;

import java.util.HashMap;
import java.util.Map;

public class SecureFormVariableContainer
{
    private Map<String, Object> variables = null;
    
    public SecureFormVariableContainer()
    {
        this.variables = new HashMap<>();
    }
    
    public void addVariable(String name, Object value)
    {
        this.variables.put(name, value);
    }
    
    /**
     * Checks the key with containsKey rather than testing the result for null, so a name added
     * with a null value returns null instead of throwing.
     */
    public Object getVariableByName(String name) throws VariableNotFoundException
    {
        if (this.variables.containsKey(name))
            return this.variables.get(name);
        
        throw new VariableNotFoundException("Variable '" + name + "' not found");
    }
    
    public Map<String, Object> getVariables()
    {
        return this.variables;
    }
}
