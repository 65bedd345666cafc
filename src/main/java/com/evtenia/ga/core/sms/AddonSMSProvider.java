package com.evtenia.ga.core.sms;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.core.addon.CachedAddon;
import com.evtenia.ga.projects.AbstractInputVar;
import com.evtenia.ga.projects.ActionModule;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.PasswordInputVariable;
import com.evtenia.ga.projects.addons.AddonRuntimeContext;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Sends through an SMS add-on: the add-on's first action runs outside any job, with the add-on's
 * connector inputs taken from the sms.&lt;input name&gt; settings (password inputs are stored
 * encrypted) and the action's inputs filled with the phone number and the message. An action input
 * whose name holds "phone", "number" or is "to" gets the number; one whose name holds "message",
 * "text" or "body" gets the text.
 */
class AddonSMSProvider implements SMSProvider {

	private final String addonUUID;
	private final Map<String, String> settings;
	private final Locale locale;

	AddonSMSProvider(String addonUUID, Map<String, String> settings, Locale locale) {
		this.addonUUID = addonUUID;
		this.settings = settings;
		// A null locale falls back to the JVM default; it is used for the license check and the
		// project lookup.
		this.locale = locale == null ? Locale.getDefault() : locale;
	}

	@Override
	public SMSProviders getType() {
		return SMSProviders.ADD_ON;
	}

	@Override
	public String getName() {
		CachedAddon addon = AddonCache.getInstance().getAddon(addonUUID);
		// An add-on missing from the cache is named by its UUID, so messages still identify it.
		return addon == null ? addonUUID : addon.getName();
	}

	@Override
	public String sendMessage(String phoneNumber, String message) throws IOException {
		CachedAddon addon = AddonCache.getInstance().getAddon(addonUUID);
		// A disabled add-on is treated the same as a missing one.
		if (addon == null || !addon.isEnabled()) {
			throw new IOException(SMSMessages.system("error.addonNotFound", "The SMS add-on {0} is not installed or not enabled.", addonUUID));
		}
		if (!addon.isLicensed(locale)) {
			throw new IOException(SMSMessages.system("error.addonNotLicensed", "The SMS add-on {0} is not licensed.", addon.getName()));
		}
		AddonProject project = addon.getProject(locale);
		List<ActionModule> actions = project == null ? null : project.getActionElements();
		if (actions == null || actions.isEmpty()) {
			throw new IOException(SMSMessages.system("error.addonNoAction", "The SMS add-on {0} has no action to send a message.", addon.getName()));
		}
		// Only the first action sends; any further actions are ignored.
		ActionModule action = actions.get(0);
		project.setContext(new AddonRuntimeContext(null, project, null));
		try {
			for (AbstractInputVar input : project.getInputVariables()) {
				String name = input.getVariableNameAttribute();
				String value = settings.get(SMSSettings.PREFIX + name);
				// Only password inputs are decrypted; an empty stored password is passed on as is.
				if (value != null && input instanceof PasswordInputVariable && !value.isEmpty()) {
					value = EncryptionTool.decryptPassword(value);
				}
				// An input with no sms.<name> setting gets its own default.
				project.createOrReplaceVariable(name, value == null ? input.getDefaultValueAttribute() : value);
			}
			for (AbstractInputVar input : action.getInputVariables()) {
				String name = input.getVariableNameAttribute();
				// A null name matches nothing and gets its default. Locale.ROOT keeps the matching
				// independent of the system locale.
				String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
				Object value;
				// The number test comes first, so "messageNumber" gets the number. "to" must match
				// exactly, so a name such as "total" does not.
				if (lower.contains("phone") || lower.contains("number") || lower.equals("to")) {
					value = phoneNumber;
				} else if (lower.contains("message") || lower.contains("text") || lower.contains("body")) {
					value = message;
				} else {
					value = input.getDefaultValueAttribute();
				}
				// Null becomes "", so every action input is set.
				project.createOrReplaceVariable(name, value == null ? "" : value);
			}
			action.execute();
		} catch (CryptoException | ExecutionException e) {
			throw new IOException(e.getMessage(), e);
		}
		// The add-on gives no message id.
		return null;
	}
}
