package com.evtenia.ga.ui.core.datamap;

import com.evtenia.dpa.Message;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.projects.context.ProjectContext;

import edi.container.def.Container;
import edi.container.def.ContainerType;
import edi.container.def.edi.utils.EDIContainerUtilities;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves an X12 or EDIFACT definition edited in the data mapper into its add-on. The document is
 * stored the way the add-on data is read: the area containers the editor groups segments in are
 * taken out again, the X12 envelopes the editor set aside go back first and last, and the tree is
 * written and compressed. An add-on without an id is added, any other updated.
 */
public class SaveEdiDefMapAction {
	private static final Logger LOGGER = LoggerFactory.getLogger(SaveEdiDefMapAction.class);

	private AddonBE addon = null;
	private EditEdiDefMapConfiguration configuration = null;
	private Container document = null;

	public SaveEdiDefMapAction(AddonBE addon, EditEdiDefMapConfiguration configuration, Container document) {
		this.addon = addon;
		this.configuration = configuration;
		this.document = document;
	}

	/**
	 * The name the definition is saved under.
	 */
	public String getDocumentName() {
		return addon.getName();
	}

	public SaveEdiDefMapActionResponse execute() {
		SaveEdiDefMapActionResponse response = new SaveEdiDefMapActionResponse();
		// Kept so the editor's children, with their areas, can be put back after writing.
		List<Container> editedChildren = document.getChildren();
		try {
			List<Container> stored = new ArrayList<Container>();
			if (configuration != null && configuration.getOpeningEnvelope() != null)
				stored.add(configuration.getOpeningEnvelope());
			for (Container child : editedChildren) {
				if (child.getType() == ContainerType.AREA) {
					// Areas are flattened one level only: their children take their place.
					stored.addAll(child.getChildren());
				}
				else {
					stored.add(child);
				}
			}
			if (configuration != null && configuration.getClosingEnvelope() != null
					&& configuration.getClosingEnvelope() != configuration.getOpeningEnvelope())
				stored.add(configuration.getClosingEnvelope());

			// The stored form is written from the same nodes; the editor's tree is put back after.
			document.setChildren(stored);
			byte[] data;
			try {
				data = EDIContainerUtilities.compress(EDIContainerUtilities.marshall(document),
						ProjectContext.getInstance().getZIPLicenseCode());
			}
			finally {
				// Restored even when writing fails, so the editor keeps its tree.
				document.setChildren(editedChildren);
			}

			// Reached only when writing succeeded. Any failure goes into the response as an error,
			// and the add-on is not saved.
			AddonAPI.setAddonData(addon, data);
			addon.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
			AddonAPI.saveAddon(addon, null, AdminClientUIUtilities.getAdminUserSession());
		}
		catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			response.addError(new Message(Message.Severity.ERROR, e.getMessage()));
		}
		return response;
	}
}
