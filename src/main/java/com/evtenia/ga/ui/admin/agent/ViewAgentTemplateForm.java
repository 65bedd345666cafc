package com.evtenia.ga.ui.admin.agent;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.agent.AgentSettings;
import com.evtenia.ga.data.agent.AgentAutoResume;
import com.evtenia.ga.data.agent.AgentTemplateVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.util.UIFormatter;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Form used to assist in viewing an agent template.
 */
public class ViewAgentTemplateForm implements Serializable
	{
	/** The serial version ID */
	private static final long serialVersionUID = 1119862462846572296L;

	/**
	 * Every getter below dereferences this, so the form must be built with a non-null template.
	 */
	private AgentTemplateVO template = null; //The template
	
	/**
	 * Creates the view agent template form with the given template VO.
	 * @param template
	 */
	public ViewAgentTemplateForm(AgentTemplateVO template)
		{
		this.template = template;
		}
	
	/**
	 * Gets the agent template
	 * @return
	 */
	public AgentTemplateVO getTemplate() { return this.template; }

	/**
	 * Modifies the agent template.
	 * @param template
	 */
	public void setTemplate(AgentTemplateVO template) { this.template = template; }
	
	/**
	 * Gets the formatted date of when the template was created.
	 * @return
	 */
	public String getFormattedCreatedOn()
		{
		// Stays empty when the template has no creation time, so the page shows a blank value
		// instead of failing.
		String formatted = "";
		if(this.template.getCreatedOn() != null)
			formatted = UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(), this.template.getCreatedOn());
		return formatted;
		}
	
	/**
	 * Gets the formatted date of when the template was last modified.
	 * @return
	 */
	public String getFormattedModifiedOn()
		{
		// Stays empty when there is no modification time.
		String formatted = "";
		if(this.template.getModifiedOn() != null)
			formatted = UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(), this.template.getModifiedOn());
		return formatted;
		}
	
	/**
	 * Gets the display string to represent the template's offline threshold
	 * @return
	 */
	public String getOfflineThresholdLabel()
		{
		// For example, a threshold of 60 is shown as "60" followed by the localized word for
		// seconds.
		return this.template.getOfflineThreshold() + " " + getBundleString("label.seconds");
		}
	
	/**
	 * Gets the boolean display for notifying managers.
	 * @return
	 */
	public String getNotifyManagersLabel()
		{
		// Expects an offline alert object on the template; with none, this call would fail.
		if(this.template.getOfflineAlert().isNotifyManagers())
			return CommonAdminMessages.getUIString("option.yes", AdminClientUIUtilities.getCurrentLanguage());
		return CommonAdminMessages.getUIString("option.no", AdminClientUIUtilities.getCurrentLanguage());
		}
	
	/**
	 * Gets the boolean display for notifying additional email addresses.
	 * @return
	 */
	public String getNotifyAdditionalEmailsLabel()
		{
		if(this.template.getOfflineAlert().isNotifyAdditionalEmails())
			return CommonAdminMessages.getUIString("option.yes", AdminClientUIUtilities.getCurrentLanguage());
		return CommonAdminMessages.getUIString("option.no", AdminClientUIUtilities.getCurrentLanguage());
		}

	/**
	 * Determines if the auto-resume details should be rendered or not.
	 * @return <code>true</code> if they should be rendered, otherwise <code>false</code>
	 */
	public boolean isAutoResumeDetailsRendered()
		{
		// ENABLED keeps the default true. DEFAULT follows the global agent setting, and DISABLED
		// always hides the details.
		boolean visible = true;
		//If the VO is marked as disabled, don't render
		if(this.template.getAutoResumeEnabled() == AgentAutoResume.DISABLED)
			{
			visible = false;
			}
		//If the VO is marked as default
		else if(this.template.getAutoResumeEnabled() == AgentAutoResume.DEFAULT)
			{
			//If we have to match the global setting, don't render if the global setting is disabled
			if(!AgentSettings.getCurrentSettings().isAutoResumeEnabled())
				{
				visible = false;
				}
			}
		//else, return true
		
		return visible;
		}
	
	/**
	 * Gets a display string for the auto resume enabled value.
	 * @return
	 */
	public String getAutoResumeEnabledValue()
		{
		String value = null;
		switch(this.template.getAutoResumeEnabled())
			{
			case ENABLED:
				value = getBundleString("option.autoresume.enabled");
				break;
			case DISABLED:
				value = getBundleString("option.autoresume.disabled");
				break;
			// Covers DEFAULT. The global on/off label fills the pattern, so the value shown
			// reflects the current global setting.
			default: //DEFAULT
				{
				String autoResumeEnabledString = getBundleString("option.autoresume.default");
				autoResumeEnabledString = MessageFormat.format(autoResumeEnabledString, 
						AgentSettings.getCurrentSettings().isAutoResumeEnabled() ? getBundleString("option.autoresume.enabled") : getBundleString("option.autoresume.disabled"));
				value = autoResumeEnabledString;
				break;
				}
			}
		return value;
		}

	/**
	 * Gets a display string for the auto resume retries value.
	 * @return
	 */
	public String getAutoResumeRetriesValue()
		{
		String value = null;
		switch(this.template.getAutoResumeEnabled())
			{
			// DEFAULT shows the global retry count inside the default pattern; ENABLED and
			// DISABLED show the template's own count.
			case DEFAULT: //DEFAULT
				{
				String autoResumeRetriesString = getBundleString("option.autoresume.default");
				autoResumeRetriesString = MessageFormat.format(autoResumeRetriesString, Integer.toString(AgentSettings.getCurrentSettings().getAutoResumeRetries()));
				value = autoResumeRetriesString;
				break;
				}
			default:
				value = Integer.toString(this.template.getAutoResumeRetries());
				break;
			}
		return value;
		}

	/**
	 * Gets a display string for the auto resume interval value.
	 * @return
	 */
	public String getAutoResumeIntervalValue()
		{
		String value = null;
		switch(this.template.getAutoResumeEnabled())
			{
			// DEFAULT shows the global interval inside the default pattern; the other values show
			// the template's own interval.
			case DEFAULT: //DEFAULT
				{
				String autoResumeIntervalString = getBundleString("option.autoresume.default");
				autoResumeIntervalString = MessageFormat.format(autoResumeIntervalString, Integer.toString(AgentSettings.getCurrentSettings().getAutoResumeInterval()));
				value = autoResumeIntervalString;
				break;
				}
			default:
				value = Integer.toString(this.template.getAutoResumeInterval());
				break;
			}
		return value;
		}
	
	/**
	 * Gets a string from the bundle for this class.
	 * @param key
	 * @return
	 */
	private static String getBundleString(String key)
		{
		// Looks the bundle up again on each call, using the current user's language.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.agent.ViewAgentTemplate", 
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
		}
	}
