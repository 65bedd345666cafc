/*
 * Backs the add/edit page for one partner EDI document: it wraps an EDIDocument chosen by the
 * caller, supplies headings and navigation outcomes to its AbstractConfigureForm base, and saves
 * the document through DocumentAPI when performSave runs. The add flag given to the constructor
 * goes to the base, which uses it to pick the add or edit heading. The list of enabled X12 add-ons
 * offered for selection is read from the add-on cache once per form instance.
 */
package com.evtenia.ga.ui.admin.partner.document;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.core.addon.CachedAddon;
import com.evtenia.ga.core.edi.document.DocumentAPI;
import com.evtenia.ga.core.edi.document.EDIDocument;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.form.AbstractConfigureForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureDocumentForm extends AbstractConfigureForm
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ConfigureDocumentForm.class);
	private EDIDocument document = null;
	private List<CachedAddon> availableDocuments = null;

	@SuppressWarnings("boxing")
    public ConfigureDocumentForm(EDIDocument document, boolean add)
    {
		super(add, "com.evtenia.ga.ui.admin.partner.DocumentMessages");
		this.document = document;
	}

	@Override
    protected String getAddHeading()
    {
		return getBundleString("label.add");
	}

	@Override
    protected String getEditHeading()
    {
		return getBundleString("page.heading.edit");
	}

	/**
	 * Returns true only when DocumentAPI.save succeeds. A DAO failure is logged and shown as one
	 * error naming the document. A ValidationException has each of its messages added to the page.
	 * Both failure paths return false.
	 */
	@Override
    protected boolean performSave()
    {
		boolean retVal = true;
		try
		{
			DocumentAPI.save(document, AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.saved"), document.getName()));
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(MessageFormat.format(getBundleString("error.save"), document.getName()));
			retVal = false;
		}
		catch(ValidationException e)
		{
			for(Message message : (List<Message>) (List) e.getMessages())
            {
                UIUtilities.addMessage(message);
            }
			retVal = false;
		}
		return retVal;
	}

	public EDIDocument getDocument()
    {
		return document;
	}

	@Override
	protected String getUIFormID()
    {
		return "configureDocumentForm";
	}

	@Override
	protected String getSuccessNavigation()
    {
		return "listDocuments";
	}

	/**
	 * Loaded lazily on the first call and reused afterwards, so add-ons enabled after that call do
	 * not appear for this form instance.
	 */
	public List<CachedAddon> getAvailableDocuments()
    {
		if(availableDocuments == null)
        {
		    availableDocuments = AddonCache.getInstance().getEnabledAddons(AddonType.X12);
		}
		return availableDocuments;
	}
}
