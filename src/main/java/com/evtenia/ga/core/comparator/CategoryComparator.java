/*
 * Reports differences between a new and an old version of a category as a list of DifferenceResult
 * entries. compare() checks the name, the domain name and the description through the inherited
 * checkField, then judges the variable lists as a whole and adds at most one entry for them.
 * Labels and remarks come from a resource bundle named after this class, in the system log locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.category.CategoryVariableVO;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class CategoryComparator extends GenericComparator {
    
    private CategoryVO newCategory = null;
    private CategoryVO oldCategory = null;
    
    public CategoryComparator( CategoryVO newCategory, CategoryVO oldCategory ) {
        super();
        this.newCategory = newCategory;
        this.oldCategory = oldCategory;
    }
    
    public List<DifferenceResult> compare() {
        checkField( "label.name", newCategory.getName(), oldCategory.getName() );
        checkField( "label.domain", newCategory.getDomain().getName(), oldCategory.getDomain().getName() );
        checkField( "label.description", newCategory.getDescription(), oldCategory.getDescription() );
        List newVariables = newCategory.getVariables();
        List oldVariables = oldCategory.getVariables();
        boolean variablesDifferences = false;
        // Variables are matched by list position, not by name, so the same variables in another
        // order count as a difference; two null lists count as equal and add nothing.
        if ( newVariables != null && oldVariables != null ) {
            if ( newVariables.size() != oldVariables.size() ) {
                variablesDifferences = true;
            }
            else {
                Iterator newIt = newVariables.iterator();
                Iterator oldIt = oldVariables.iterator();
                while ( newIt.hasNext() ) {
                    CategoryVariableVO varNew = ( CategoryVariableVO ) newIt.next();
                    CategoryVariableVO varOld = ( CategoryVariableVO ) oldIt.next();
                    // Example: old [x=1] and new [x=2] have the same size but different values, so
                    // the flag is set and a single "label.variables" entry is added, however many
                    // variables differ.
                    if ( varNew.getName().equals( varOld.getName() ) == false || 
                            varNew.getValue().equals( varOld.getValue() ) == false || 
                            varNew.getDescription().equals( varOld.getDescription() ) == false )
                        variablesDifferences = true;
                }
            }
        }
        else if ( ( newVariables == null && oldVariables != null ) || ( newVariables != null && oldVariables == null ) ) {
            variablesDifferences = true;
        }
        
        // The entry is built here rather than through checkField because it carries a fixed remark
        // instead of the old and new values.
        if ( variablesDifferences ) {
            result = new DifferenceResult( getBundleString( "label.variables" ), 
                    getBundleString( "remark.variables" ) );
            compareResults.add( result );
        }
        return compareResults;
    }

    @Override
    public String getBundleString( String key ) {
        // The bundle is looked up on each call; a key absent from it makes getString throw
        // MissingResourceException.
        ResourceBundle rb = 
            ResourceBundle.getBundle( 
                "com.evtenia.ga.core.comparator.CategoryComparator", 
                DPASettings.getCurrentSettings().getSystemLogLocale() );             
        return rb.getString( key );                
    }

}
