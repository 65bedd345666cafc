/*
 * Compares two virtual files field by field through the inherited checkField and returns the
 * inherited compareResults list. Type, disk quota option and disk quota unit are compared by their
 * codes rather than as objects.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.dao.VirtualFileVO;

import java.util.List;

public class VirtualFileComparator extends GenericComparator {
	private VirtualFileVO vf1 = null;
	private VirtualFileVO vf2 = null;
	
	/**
	 * Both virtual files are held as given. compare dereferences each one and calls getCode on its
	 * type, quota option and quota unit, so those must be set on both.
	 */
	public VirtualFileComparator(VirtualFileVO vf1, VirtualFileVO vf2){
		this.vf1 = vf1;
		this.vf2 = vf2;
	}
	
	public List<DifferenceResult> compare() {
		checkField("label.alias", vf1.getAlias(), vf2.getAlias());
		checkField("label.path", vf1.getPath(), vf2.getPath());
		checkField("label.description", vf1.getDescription(), vf2.getDescription());
		checkField("label.type", vf1.getType().getCode(), vf2.getType().getCode());
		checkField("label.filePermissions", vf1.getFilePermissions(), vf2.getFilePermissions());
		checkField("label.folderPermissions", vf1.getFolderPermissions(), vf2.getFolderPermissions());
		checkField("label.applyToSubfolders", vf1.isApplyToSubfolders(), vf2.isApplyToSubfolders());
		checkField("label.diskQuotaId", vf1.getDiskQuotaId(), vf2.getDiskQuotaId());
		checkField("label.diskQuotaOption", vf1.getDiskQuotaOption().getCode(), vf2.getDiskQuotaOption().getCode());
		checkField("label.diskQuotaSize", vf1.getDiskQuotaSize(), vf2.getDiskQuotaSize());
		checkField("label.diskQuotaUnit", vf1.getDiskQuotaUnit().getCode(), vf2.getDiskQuotaUnit().getCode());
		
		return compareResults;
	}

	public String getBundleString(String key) {
		return "";
	}

}
