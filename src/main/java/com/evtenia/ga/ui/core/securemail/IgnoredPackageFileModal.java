/*
 * Keeps the caller's list of ignored package file items for one modal and builds views from it in
 * list order: the temporary items, their UI wrappers and their value objects. Adding and removing
 * change that same list, so callers that hold it see the changes. Removing also tries to delete
 * the item's temporary file first.
 */
package com.evtenia.ga.ui.core.securemail;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.securemail.IgnoredPackageFileVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IgnoredPackageFileModal {

    List<IgnoredPackageFileModalItem> items = null;

    /**
     * The list is stored by reference, not copied, so it must be non-null and modifiable for the
     * add and remove methods to work.
     */
    public IgnoredPackageFileModal(List<IgnoredPackageFileModalItem> items) {
        this.items = items;
    }

    /**
     * Returns a new list on each call with only the items flagged temporary. Changing that list
     * does not change the modal.
     */
    public List<IgnoredPackageFileModalItem> getTempIgnoredAttachments()
    {
        List<IgnoredPackageFileModalItem> list = new ArrayList<>(items.size());
        for (IgnoredPackageFileModalItem item : items) {
            if (item.isTemporary()) {
                list.add(item);
            }
        }

        return list;
    }

    public List<IgnoredPackageFileModalItem> getIgnoredAttachments() {
        // Returns the stored list itself, so edits made through it change the modal.
        return items;
    }

    public List<IgnoredPackageFileUI> getIgnoredAttachmentUIs() {
        List<IgnoredPackageFileUI> list = new ArrayList<>(items.size());
        for (IgnoredPackageFileModalItem item : items) {
            list.add(item.getUi());
        }
        return list;
    }

    public List<IgnoredPackageFileVO> getIgnoredAttachmentVOs() {
        List<IgnoredPackageFileVO> list = new ArrayList<>(items.size());
        for (IgnoredPackageFileModalItem item : items) {
            list.add(item.getVo());
        }
        return list;
    }

    public void addIgnoredAttachment(IgnoredPackageFileModalItem item) {
        items.add(item);
    }

    /**
     * Any failure to delete the file is ignored. The item is still removed from the list, and
     * List.remove drops only the first element equal to it.
     */
    public void removeIgnoredAttachment(IgnoredPackageFileModalItem item) {
        if (!StringUtilities.isEmpty(item.getTempLocation())) {
            File file = new File(item.getTempLocation());
            try {
                file.delete();
            } catch (Exception e) {
                // best effort removal of the temporary file
            }
        }

        items.remove(item);
    }
}
