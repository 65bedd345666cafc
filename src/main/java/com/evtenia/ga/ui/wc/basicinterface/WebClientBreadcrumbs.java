/*
 * Keeps a breadcrumb trail of web client folders in a map keyed from 0 for the root up to size-1
 * for the current folder, with no gaps between keys. Moving in rebuilds the map from the new
 * folder's parent chain, and moving back trims the entries after the chosen folder. Unless the
 * trail is built for the admin interface, moving in and navigating back record the folder as the
 * user's last visited one.
 */
package com.evtenia.ga.ui.wc.basicinterface;

import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class WebClientBreadcrumbs implements Serializable {

    private static final long serialVersionUID = 7335144315072119951L;

    private Map<Integer, WebClientFolder> map = new HashMap<>();
    private WebClientFolder root = null;
    private boolean fromAdminInterface = false;
    
    public WebClientBreadcrumbs(WebClientFolder root) { this(root, false); }
    
    public WebClientBreadcrumbs(WebClientFolder root, boolean fromAdminInterface) {
        this.fromAdminInterface = fromAdminInterface;
        this.loadParentDirectories(root);
    }
    
    public WebClientFolder getCurrentFolder() {
        this.getPath();
        // The highest key, size-1, holds the current folder.
        return this.map.get(map.size()-1);
    }
    
    public void goIn(WebClientFile file) {
        WebClientFolder folder = null; 
        // A row keyed '/' is typed ROOT. Any other row, or a null file, becomes a FOLDER.
        if(file != null && "/".equals(file.getRowKey())) {
            folder = new WebClientFolder(file, this.getCurrentFolder(), WebClientFolder.Type.ROOT);
        } else {
            folder = new WebClientFolder(file, this.getCurrentFolder(), WebClientFolder.Type.FOLDER);
        }
        this.goIn(folder);
    }
    
    public void goIn(WebClientFolder folder) {
        if(! fromAdminInterface) WebClientUIUtilities.getPreferences().setWebClientLastVisited(folder);
        this.map = new HashMap<>();
        this.loadParentDirectories(folder);
        this.getPath();
    }

    // Fills the map from the root down to the given folder
    private void loadParentDirectories(WebClientFolder folder) {
        WebClientFolder parent = folder.getParent();
        if (parent != null) {
            this.loadParentDirectories(parent);
        } else {
            this.root = folder;
        }
        // Recursion reaches the top first, so the root gets key 0 and each child the next key: for
        // root, a, b the map is {0:root, 1:a, 2:b}.
        this.map.put(this.map.size(), folder);
    }

    public void goHome() {
        this.map = new HashMap<>();
        // Only the root found by the last loadParentDirectories call is kept.
        this.map.put(0, root);
        this.getPath();
    }
    
    public void navigateTo(String rowKey) {
        int index = 0;
        int size = map.size();
        for (int i = 0; i < size; i++) {
            // Compare by folder id
            if (!Objects.equals(rowKey, map.get(i).getId())) {
                continue;
            }
            if (!fromAdminInterface)
                WebClientUIUtilities.getPreferences().setWebClientLastVisited(map.get(i));
            index = i;
            break;
        }
        // Keys above the match are removed: with {0:root, 1:a, 2:b} and a's id, b is dropped. If
        // no id matches, index stays 0 and only the root is kept.
        for (int k = size - 1; k > index; k--) {
            this.map.remove(k);
        }
    }
    
    public List<WebClientFolder> getLinks() {
        List<WebClientFolder> toReturn = new ArrayList<>();
        for (int i = 0; i < this.map.size(); i++) {
            toReturn.add(this.map.get(i));
        }
        return toReturn;
    }
    
    public String getLastFolderId() {
        return this.map.get(this.map.size()-1).getId();
    }
    
    public String getPath() {
        WebClientFolder folder = null;
        String toReturn = "";
        for (int i = 0; i < this.map.size(); i++) {
            folder = this.map.get(i);
            // Example: a root named Home followed by a and b gives '/Home/a/b'.
            toReturn += "/" + folder.getName();
        }
        return toReturn;
    }    
    
}
