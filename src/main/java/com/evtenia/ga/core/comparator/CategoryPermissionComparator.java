/*
 * Compares the old and new state of one project permission by turning each into a readable,
 * comma-separated list of the rights it grants and handing both strings to the inherited
 * checkField. getPermissionString walks the same thirteen flags in a fixed order for both sides,
 * so two permissions with equal flags yield equal strings. Any granted or revoked right therefore
 * shows up as a change of the whole list. Right names are localized through a bundle named after
 * this class, in the system log locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.role.ProjectPermission;
import com.evtenia.gofast.common.StringUtilities;

import java.util.List;
import java.util.ResourceBundle;

public class CategoryPermissionComparator extends GenericComparator {
    
    private ProjectPermission newPermission = null;
    private ProjectPermission oldPermission = null;
    
    public CategoryPermissionComparator( ProjectPermission newPermission, ProjectPermission oldPermission ) {
        super();
        this.newPermission = newPermission;
        this.oldPermission = oldPermission;
    } 
    
    public List<DifferenceResult> compare() {
        String oldPermissionString = getPermissionString( oldPermission );
        String newPermissionString = getPermissionString( newPermission );
        // The permission's own name is passed where the other comparators pass a bundle key such
        // as "label.name", and this call uses the four-argument overload with false.
        checkField( newPermission.getName(), newPermissionString, oldPermissionString, false );
        return compareResults;
    }    
    
    private String getPermissionString( ProjectPermission permission ) {
        // Starts empty; a permission with no flag set yields the empty string, so two such
        // permissions compare equal.
        String str = "";
        if ( permission.isCreateProjectPermission() ) {
            str += getBundleString( "label.createProject" );
        }
        if ( permission.isEditProjectPermission() ) {
            // The separator is added only once something is already in the string, so the result
            // never starts with a comma; e.g. edit and view set gives "<editProject text>,
            // <viewProject text>" with the bundle's wording.
            if ( StringUtilities.isEmpty( str ) == false )  str += ", ";
            str += getBundleString( "label.editProject" );
        }
        if ( permission.isDeleteProjectPermission() ) {
            if ( StringUtilities.isEmpty( str ) == false )  str += ", ";
            str += getBundleString( "label.deleteProject" );
        }
        if ( permission.isExportProjectPermission() ) {
            if ( StringUtilities.isEmpty( str ) == false )  str += ", ";
            str += getBundleString( "label.exportProject" );
        }
        if ( permission.isMoveProjectPermission() ) {
            if ( StringUtilities.isEmpty( str ) == false )  str += ", ";
            str += getBundleString( "label.moveProject" );
        }
        if ( permission.isExecuteProjectPermission() ) {
            if ( StringUtilities.isEmpty( str ) == false )  str += ", ";
            str += getBundleString( "label.executeProject" );
        }
        if ( permission.isPromoteProjectPermission() ) {
            if ( StringUtilities.isEmpty( str ) == false )  str += ", ";
            str += getBundleString( "label.promoteProject" );
        }
        if ( permission.isViewProjectPermission() ) {
            if ( StringUtilities.isEmpty( str ) == false )  str += ", ";
            str += getBundleString( "label.viewProject" );
        }
        // The five folder flags map to "Category" keys, so folder rights are shown under category
        // labels.
        if ( permission.isCreateFolderPermission() ) {
            if ( StringUtilities.isEmpty( str ) == false )  str += ", ";
            str += getBundleString( "label.createCategory" );
        }
        if ( permission.isEditFolderPermission() ) {
            if ( StringUtilities.isEmpty( str ) == false )  str += ", ";
            str += getBundleString( "label.editCategory" );
        }
        if ( permission.isDeleteFolderPermission() ) {
            if ( StringUtilities.isEmpty( str ) == false )  str += ", ";
            str += getBundleString( "label.deleteCategory" );
        }
        if ( permission.isExportFolderPermission() ) {
            if ( StringUtilities.isEmpty( str ) == false )  str += ", ";
            str += getBundleString( "label.exportCategory" );
        }
        if ( permission.isManageFolderPermissionsPermission() ) {
            if ( StringUtilities.isEmpty( str ) == false )  str += ", ";
            str += getBundleString( "label.manageCategoryPermissions" );
        } 
        
        return str;
    }

    @Override
    public String getBundleString( String key ) {
        // Each of the label lookups above goes through this method; a key absent from the bundle
        // makes getString throw MissingResourceException.
        ResourceBundle rb = 
            ResourceBundle.getBundle( 
                "com.evtenia.ga.core.comparator.CategoryPermissionComparator", 
                DPASettings.getCurrentSettings().getSystemLogLocale() );             
        return rb.getString( key );          
    }

}
