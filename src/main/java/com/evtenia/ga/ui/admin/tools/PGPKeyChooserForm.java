package com.evtenia.ga.ui.admin.tools;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BasicBaseFile;
import com.evtenia.dpa.crypto.pgp.KeyRing;
import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.projects.resources.PGPKeyRingResource;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.pgp.PGPPreferences;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for choosing an OpenPGP key (DialogUtils.showPGPPublicKeyDialog, showPGPSecretKeyDialog):
 * the public or the secret keys of the key rings of the PGP key ring resource the request names,
 * in the request's domain, else of the key rings in the PGP preferences. The caller gets the chosen
 * key's ID.
 */
public class PGPKeyChooserForm implements Serializable
{
	private static final long serialVersionUID = -3817402957623510471L;
	private static final Logger LOGGER = LoggerFactory.getLogger(PGPKeyChooserForm.class);

	public static final String PARAM_MODE = "mode";
	public static final String PARAM_RESOURCE_NAME = "resourceName";
	public static final String PARAM_DOMAIN = "domain";
	public static final String MODE_SECRET_KEY = "secretKeySelection";

	private boolean secretKeySelection = false;
	private String pubring = null;
	private String secring = null;
	private List<OpenPGPKeyEntry> keys = new ArrayList<OpenPGPKeyEntry>();

	/**
	 * Reads the key rings and keeps the keys of the requested part. Key rings that can't be read
	 * leave the list empty and show why.
	 */
	public PGPKeyChooserForm()
	{
		// Request parameters are read once, when the dialog's form is built.
		Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		secretKeySelection = MODE_SECRET_KEY.equals(params.get(PARAM_MODE));
		try
		{
			String resourceName = params.get(PARAM_RESOURCE_NAME);
			if (StringUtilities.isEmpty(resourceName))
			{
				PGPPreferences prefs = PGPPreferences.getCurrentPreferences();
				pubring = prefs.getPubring();
				secring = prefs.getSecring();
			}
			else
			{
				// A missing or non-numeric domain parameter makes parseInt throw, and the catch
				// below reports it; a resource of another type fails the cast and is reported the
				// same way.
				PGPKeyRingResource resource = (PGPKeyRingResource) ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(),
						PGPKeyRingResource.TYPE, resourceName, Integer.parseInt(params.get(PARAM_DOMAIN))).getResourceObject();
				pubring = resource.getPublicKeyRingFile();
				secring = resource.getSecretKeyRingFile();
			}
			// Relative paths resolve to absolute ones; an empty path becomes null so KeyRing gets
			// no file for that part.
			pubring = StringUtilities.isEmpty(pubring) ? null : GAFileUtilities.resolveFile(pubring).getAbsolutePath();
			secring = StringUtilities.isEmpty(secring) ? null : GAFileUtilities.resolveFile(secring).getAbsolutePath();
			KeyRing keyRing = new KeyRing(pubring == null ? null : new BasicBaseFile(pubring), secring == null ? null
					: new BasicBaseFile(secring));
			for (OpenPGPKeyEntry key : keyRing.getAllEntries(true))
			{
				// Only entries of the requested part are kept: secret keys in secret mode, else
				// public keys.
				if (secretKeySelection ? key.isSecretKey() : key.isPublicKey())
					keys.add(key);
			}
		}
		catch (Throwable t)
		{
			// Errors are logged and shown in the dialog, and the keys read until then stay listed.
			LOGGER.error("Error loading the PGP keys", t);
			UIUtilities.addError(t);
		}
	}

	/**
	 * Closes the dialog with the clicked key's ID.
	 */
	public void rowClicked(ActionEvent event)
	{
		// The clicked row must be an OpenPGPKeyEntry; the dialog closes with its key ID in hex.
		UIUtilities.closeDialog(((OpenPGPKeyEntry) TableUtilities.getSelectedRowObject(event)).getKeyIDHex());
	}

	public boolean isSecretKeySelection()
	{
		return secretKeySelection;
	}

	public String getKeyRingFile()
	{
		// Null when that key ring is not set, or when loading failed before its path was read.
		return secretKeySelection ? secring : pubring;
	}

	public List<OpenPGPKeyEntry> getKeys()
	{
		return keys;
	}
}
