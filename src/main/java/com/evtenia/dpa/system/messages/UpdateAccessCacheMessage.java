/*
 * Carries a change for the virtual-folder access cache as a system message. Five constructors each
 * fill a different subset of fields. One takes update and remove lists with a name, user flag and
 * domain id. One takes a single file with name, flag, domain id and action. The last three take a
 * single file with user ids, with or without an action. Fields a constructor skips keep their
 * defaults of null, false or 0, and the getters hand those back unchanged.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.virtualfiles.VirtualFolderAccessCache;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

public class UpdateAccessCacheMessage extends AbstractSystemMessage implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 360148231022785900L;
	private List<VirtualFileVO> updateList = null;
	private List<VirtualFileVO> removeList = null;
	private VirtualFileVO fileVO = null;
	private List<Integer> userList = null;
	private String name = null;
	private boolean user = false;
	private int domainId = 0;
	private VirtualFolderAccessCache.Action action = null;
	/**
	 * Stores both lists as given, without copying, and keeps only the domain's id, so a null vo
	 * throws NullPointerException; fileVO, userList and action stay null.
	 */
	public UpdateAccessCacheMessage(List<VirtualFileVO> updateList,List<VirtualFileVO> removeList,String name,boolean user,DomainVO vo) {
		this.updateList = updateList;
		this.removeList = removeList;
		this.name = name;
		this.user = user;
		this.domainId = vo.getId();
		
	}
	public UpdateAccessCacheMessage(VirtualFileVO fileVO,String name,boolean user,DomainVO vo,VirtualFolderAccessCache.Action action) {
		this.fileVO = fileVO;
		this.name = name;
		this.user = user;
		this.domainId = vo.getId();
		this.action = action;
	}
	
	/**
	 * Reduces each WebUserVO to its id, so the message carries integers only. An empty list gives
	 * an empty userList and a null list throws NullPointerException. Action, name and domainId
	 * keep their defaults.
	 */
	public UpdateAccessCacheMessage(VirtualFileVO fileVO, List<WebUserVO> list) {
		this.fileVO = fileVO;
		this.userList = list
				.stream()
				.map(vo -> vo.getId())
				.collect(Collectors.toList());
	}
	public UpdateAccessCacheMessage(VirtualFileVO fileVO, List<WebUserVO> list, VirtualFolderAccessCache.Action action) {
		this.fileVO = fileVO;
		this.userList = list
				.stream()
				.map(vo -> vo.getId())
				.collect(Collectors.toList());
		this.action = action;
	}

	/**
	 * Keeps the caller's id list object itself, so later changes to that list show through
	 * getUserList().
	 */
	public UpdateAccessCacheMessage(List<Integer> userList,VirtualFileVO fileVO, VirtualFolderAccessCache.Action action) {
		this.fileVO = fileVO;
		this.userList = userList;
		this.action = action;
	}
	public List<VirtualFileVO> getUpdateList() {
		return updateList;
	}
	public void setUpdateList(List<VirtualFileVO> updateList) {
		this.updateList = updateList;
	}
	public List<VirtualFileVO> getRemoveList() {
		return removeList;
	}
	public void setRemoveList(List<VirtualFileVO> removeList) {
		this.removeList = removeList;
	}
	public VirtualFileVO getFileVO() {
		return fileVO;
	}
	public void setFileVO(VirtualFileVO fileVO) {
		this.fileVO = fileVO;
	}
	public List<Integer> getUserList() {
		return userList;
	}
	public void setUserList(List<Integer> userList) {
		this.userList = userList;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isUser() {
		return user;
	}
	public void setUser(boolean user) {
		this.user = user;
	}
	public int getDomainId() {
		return domainId;
	}
	public void setDomainID(int domainId) {
		this.domainId = domainId;
	}
	public VirtualFolderAccessCache.Action getAction() {
		return action;
	}
	public void setAction(VirtualFolderAccessCache.Action action) {
		this.action = action;
	}

}
