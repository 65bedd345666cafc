/*
 * Adapts a VirtualFileVO, including its nested children, to the virtualFile tag. The wrapping
 * constructor builds a VirtualFileVOListCodec for the children, which wraps each child in another
 * VirtualFileVOCodec, so the whole tree is mirrored recursively. Disk quota option, disk quota
 * unit and type are read as their codes and written back through the matching parse methods. The
 * other accessors pass values straight to the VO.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;

public class VirtualFileVOCodec extends AbstractXMLBean {

	private static final String TAG_NAME = "virtualFile";

	private VirtualFileVO virtualFileVo = null;

	public VirtualFileVOCodec() {
		virtualFileVo = new VirtualFileVO();
	}

	public VirtualFileVOCodec(VirtualFileVO vo) {

		this.virtualFileVo = vo;
		// Recursion stops at nodes whose children are null; an empty list still produces an empty
		// virtualFiles child.
		if (virtualFileVo.getChildren() != null) {
			children.add(new VirtualFileVOListCodec(virtualFileVo.getChildren()));
		}
	}

	public String getAliasElement() {
		return(virtualFileVo.getAlias());

	}

	public void setAliasElement(String alias) {
		virtualFileVo.setAlias(alias);
	}

	public String getPathElement() {
		return(virtualFileVo.getPath());
	}

	public void setPathElement(String path) {
		virtualFileVo.setPath(path);
	}

	public String getResolvedPathElement() {
		return(virtualFileVo.getResolvedPath());
	}

	public void setResolvedPathElement(String resolvedPath) {
		virtualFileVo.setResolvedPath(resolvedPath);
	}

	public String getDescriptionElement() {
		return(virtualFileVo.getDescription());
	}

	public void setDescriptionElement(String description) {
		virtualFileVo.setDescription(description);
	}

	public int getFilePermissionsElement() {
		return virtualFileVo.getFilePermissions();
	}

	public void setFilePermissionsElement(int filePermissions) {
		virtualFileVo.setFilePermissions(filePermissions);
	}

	public int getFolderPermissionsElement() {
		return(virtualFileVo.getFolderPermissions());

	}

	public void setFolderPermissionsElement(int folderPermissions) {
		virtualFileVo.setFolderPermissions(folderPermissions);
	}

	public boolean getApplyToSubfoldersElement() {
		return(virtualFileVo.isApplyToSubfolders());
	}

	public void setApplyToSubfoldersElement(boolean applyToSubfolders) {
		virtualFileVo.setApplyToSubfolders(applyToSubfolders);
	}

	public String getDiskQuotaOptionElement() {
		// Requires a quota option on the VO; the unit and type getters below likewise require
		// their values to be set.
		return(virtualFileVo.getDiskQuotaOption().getCode());
	}

	public void setDiskQuotaOptionElement(String diskQuotaOption) {
		virtualFileVo.setDiskQuotaOption(DiskQuotaOption.parse(diskQuotaOption));

	}

	public int getDiskQuotaSizeElement() {
		return virtualFileVo.getDiskQuotaSize();
	}

	public void setDiskQuotaSizeElement(int diskQuotaSize) {
		virtualFileVo.setDiskQuotaSize(diskQuotaSize);
	}

	public String getDiskQuotaUnitElement() {
		return(virtualFileVo.getDiskQuotaUnit().getCode());
	}

	public void setDiskQuotaUnitElement(String diskQuotaUnit) {
		virtualFileVo.setDiskQuotaUnit(DiskQuotaUnit.parse(diskQuotaUnit));
	}

	public String getTypeElement() {
		return(virtualFileVo.getType().getCode());
	}

	public void setTypeElement(String value) {
		virtualFileVo.setType(VirtualFileVO.VirtualFileType.parse(value));
	}

	public VirtualFileVOListCodec createVirtualFilesElement() {

		VirtualFileVOListCodec vfListCodec = new VirtualFileVOListCodec();
		// The VO is handed the list codec's backing list, the same list its
		// createVirtualFileElement appends to; the list codec is not added to children.
		virtualFileVo.setChildren(vfListCodec.getWrappedObject());
		return(vfListCodec);
	}

	public VirtualFileVO getWrappedObject() {
		// Returns the VO instance itself, not a copy.
		return(virtualFileVo);
	}

	public String getTagName() {
		return(TAG_NAME);
	}
}
