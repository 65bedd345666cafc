/*
 * Holds the four fixed sharing roles in a lazily created singleton, keyed by numeric id. The roles
 * are built once in init when the holder class is first loaded, each with permission flags and a
 * list of roles it may delegate. Callers read them by id, as a full list, or filtered to those
 * that can change content, and may replace an entry through update. The Owner role is also kept
 * apart as the default role for a root folder.
 */
package com.evtenia.ga.core.godrive;

import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveRoleCache {
  private static final Logger	LOGGER=LoggerFactory.getLogger(GoDriveRoleCache.class);
  public static final int 		OWNER_ROLE_ID=101;
  public static final int 		EDITOR_ROLE_ID=102;
  public static final int 		VIEWER_ROLE_ID=104;
  public static final int 		CONTRIBUTOR_ROLE_ID=103;
  
  /**
   * The TreeMap keeps roles sorted by id, so listings come out Owner (101), Editor (102),
   * Contributor (103), Viewer (104); the synchronized wrapper guards single get and put calls.
   */
  private Map<Integer,GoDriveRoleVO>		map=null;
  private GoDriveRoleVO               	rootFolderRole=null;
  
  /**
   * The JVM initializes this holder only on the first getInstance call, so the cache and its roles
   * are built once, lazily, without explicit locking.
   */
  private static class InstanceHolder {
    public static final GoDriveRoleCache INSTANCE=new GoDriveRoleCache();
  }
  
  private GoDriveRoleCache() {
    // An empty map is set before init, so if init fails, lookups return null instead of throwing
    // on a null map.
    this.map=Collections.synchronizedMap(new TreeMap<Integer
                                                  ,GoDriveRoleVO>());
    init();
  }
  
  public static GoDriveRoleCache getInstance() {
    return(InstanceHolder.INSTANCE);
  }
  
  private void init() {
    try {
      Map<Integer,GoDriveRoleVO>	map=
              Collections.synchronizedMap(new TreeMap<Integer
                                                  ,GoDriveRoleVO>());
      // The list collects roles in build order, so each role's delegated list is a snapshot of
      // itself and every role built before it: Viewer gets [Viewer], Contributor gets [Viewer,
      // Contributor], Editor gets three and Owner all four.
      List<GoDriveRoleVO>         list=new ArrayList<GoDriveRoleVO>(4);
      GoDriveRoleVO               role;
      
      role=new GoDriveRoleVO();
      list.add(role);
      role.setId(VIEWER_ROLE_ID);
      role.setName("Viewer");
      role.setDescription("Can view and download the shared item.");
      role.setReadAllowed(true);
      // Copying into a new list matters here; handing over list itself would let roles added later
      // show up in this role's delegates.
      List<GoDriveRoleVO> delegatedRoles=new ArrayList<GoDriveRoleVO>(list.size());
      delegatedRoles.addAll(list);
      role.setDelegatedRoles(delegatedRoles);
      map.put(role.getId(), role);

      role=new GoDriveRoleVO();
      list.add(role);
      role.setId(CONTRIBUTOR_ROLE_ID);
      role.setName("Contributor");
      role.setDescription("Can view, download, upload, and add comments to the shared item.");
      role.setReadAllowed(true);
      role.setWriteAllowed(true);
      role.setCommentAllowed(true);
      delegatedRoles=new ArrayList<GoDriveRoleVO>(list.size());
      delegatedRoles.addAll(list);
      role.setDelegatedRoles(delegatedRoles);
      map.put(role.getId(), role);

      role=new GoDriveRoleVO();
      list.add(role);
      role.setId(EDITOR_ROLE_ID);
      role.setName("Editor");
      role.setDescription("Can view, download, upload, add comments, lock, rename, delete and share the item with others.");
      role.setReadAllowed(true);
      role.setWriteAllowed(true);
      role.setLockAllowed(true);
      role.setRenameAllowed(true);
      role.setDeleteAllowed(true);
      role.setCommentAllowed(true);
      role.setShareAllowed(true);
      role.setLinkAllowed(true);
      delegatedRoles=new ArrayList<GoDriveRoleVO>(list.size());
      delegatedRoles.addAll(list);
      role.setDelegatedRoles(delegatedRoles);
      map.put(role.getId(), role);
      
      role=new GoDriveRoleVO();
      list.add(role);
      role.setId(OWNER_ROLE_ID);
      role.setName("Owner");
      role.setDescription("Has full access to the shared item, including the ability to manage file locks and shared access.");
      role.setReadAllowed(true);
      role.setWriteAllowed(true);
      role.setLockAllowed(true);
      role.setRenameAllowed(true);
      role.setDeleteAllowed(true);
      role.setCommentAllowed(true);
      role.setShareAllowed(true);
      role.setLinkAllowed(true);
      role.setManageLocksAllowed(true);
      role.setManageAccessAllowed(true);
      delegatedRoles=new ArrayList<GoDriveRoleVO>(list.size());
      delegatedRoles.addAll(list);
      role.setDelegatedRoles(delegatedRoles);
      map.put(role.getId(), role);

      // Owner is built last, so role is Owner at this point; a later update of id 101 does not
      // change this reference.
      rootFolderRole=role;
      
      // The new map replaces the field only after all four roles are in it, so a failure partway
      // leaves the empty map from the constructor.
      this.map=map;
    }
    catch(Exception e) {
      String	msg="Unable to initialize EncryptionInfo Cache: " +
                        e.getMessage();
      LOGGER.error(msg,e);
    }
  }
  
  /**
   * Returns null for an id that is not in the map, such as 105.
   */
  public GoDriveRoleVO getRole(int id) {
    return(this.map.get(id));
  }
  
  /**
   * Returns a new list in ascending id order; adding to or removing from it does not change the
   * cache, though it holds the same role objects.
   */
  public List<GoDriveRoleVO> getRoles() {
    List<GoDriveRoleVO>		retList=new ArrayList<GoDriveRoleVO>(map.size());
    retList.addAll(this.map.values());
    return(retList);
  }
  
  /**
   * A role qualifies if it may delete or write; Contributor, Editor and Owner set write, while
   * Viewer sets neither flag.
   */
  public List<GoDriveRoleVO> getActionableRoles() {
    List<GoDriveRoleVO>       retList=new ArrayList<GoDriveRoleVO>(map.size());
    GoDriveRoleVO             vo;
    
    for(Iterator<GoDriveRoleVO> itS=this.map.values().iterator();itS.hasNext(); ) {
      vo=itS.next();
      if(vo.isDeleteAllowed() || vo.isWriteAllowed())
        retList.add(vo);
    }
    return(retList);
  }
    
  public GoDriveRoleVO getDefaultRootFolderRole() {
    return(this.rootFolderRole);
  }

  /**
   * Stores role under id, replacing any role already there or adding a new id; id is not checked
   * against the role's own id.
   */
  public void update(int id, GoDriveRoleVO role) {
    this.map.put(id,role);
  }
}
