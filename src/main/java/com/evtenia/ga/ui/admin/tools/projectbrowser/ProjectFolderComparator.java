/*
 * Orders XML beans so that project folder nodes come before any other bean; two folders, or two
 * non-folders, compare equal, so a stable sort keeps their original order.
 */
package com.evtenia.ga.ui.admin.tools.projectbrowser;

import com.evtenia.commons.xmlbeans.XMLBean;
import com.evtenia.dpa.j2ee.forms.tools.ProjectFolderTreeNode;

import java.util.Comparator;

public class ProjectFolderComparator implements Comparator<XMLBean> {
	public ProjectFolderComparator() {
	}

	@Override
	public int compare(XMLBean b1, XMLBean b2) {
		boolean firstIsFolder = b1 instanceof ProjectFolderTreeNode;
		boolean secondIsFolder = b2 instanceof ProjectFolderTreeNode;

		if ((firstIsFolder) && (secondIsFolder)) {
			return 0;
		}
		if ((firstIsFolder) && (!secondIsFolder)) {
			return -1;
		}
		if ((!firstIsFolder) && (secondIsFolder)) {
			return 1;
		}
		return 0;
	}

}
