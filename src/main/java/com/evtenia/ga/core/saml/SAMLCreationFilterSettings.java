/*
 * Holds the SAML creation filters as an ordered list plus an enabled flag that starts false. It
 * checks the filters for display with validate and copies itself deeply with clone. The list
 * passed through getCreationFilters and setCreationFilters is shared, not copied, so edits made
 * through it change these settings directly.
 */
package com.evtenia.ga.core.saml;

import com.evtenia.commons.PatternType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.ga.ui.admin.services.config.SingleSignOnMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SAMLCreationFilterSettings {

	private boolean enabled = false;
	private List<SAMLCreationFilterVO> creationFilters = null;

	public SAMLCreationFilterSettings() {
		this(true);
	}
	
	/**
	 * With createDefaultFilter the list starts with one PARSED_USERNAME filter matching the
	 * wildcard "*"; the no-argument constructor always asks for it.
	 */
	public SAMLCreationFilterSettings(boolean createDefaultFilter) {
		SAMLCreationFilterVO filter = null;

		creationFilters = new ArrayList<SAMLCreationFilterVO>(1);
		
		if (createDefaultFilter) {
			filter = new SAMLCreationFilterVO();
			filter.setFilterType(SAMLFilterType.PARSED_USERNAME);
			filter.setPattern("*");
			filter.setPatternType(PatternType.WILDCARD);
			filter.setName("Parsed Username");
			creationFilters.add(filter);
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<SAMLCreationFilterVO> getCreationFilters() {
		return creationFilters;
	}

	public void setCreationFilters(List<SAMLCreationFilterVO> creationFilters) {
		this.creationFilters = creationFilters;
	}

	/**
	 * Inserts a blank wildcard filter at the front, whereas addFilter(filter) appends at the end.
	 */
	public void addFilter() {
		SAMLCreationFilterVO filter = null;

		filter = new SAMLCreationFilterVO();
		filter.setPatternType(PatternType.WILDCARD);
		creationFilters.add(0, filter);
	}

	public void addFilter(SAMLCreationFilterVO filter) {
		creationFilters.add(filter);
	}

	public void deleteFilter(SAMLCreationFilterVO filter) {
		creationFilters.remove(filter);
	}

	public int getFilterCount() {
		return creationFilters.size();
	}

	/**
	 * Reports problems per filter using its 1-based position. Every filter needs a pattern, every
	 * filter that is not PARSED_USERNAME also needs a name, and a REGEX pattern must compile. An
	 * ATTRIBUTE filter at position 1 with neither name nor pattern yields two messages that both
	 * carry 1.
	 */
	public List<Message> validate(Locale locale) {
		
		int index = 1;
		String msg = null;
		List<Message> messages = null;
		
		messages = new ArrayList<Message>();
		
		for (SAMLCreationFilterVO filter : creationFilters) {
			
			if (filter.getFilterType() != SAMLFilterType.PARSED_USERNAME) {
				if (StringUtilities.isEmpty(filter.getName())) {
					msg = SingleSignOnMessages.getUIString("error.attributeRequired", locale);
					msg = MessageFormat.format(msg, index);
					messages.add(new Message(msg));
				}
			}
			
			// An empty pattern skips the regex check, so index is advanced here before continue to
			// keep the later positions right.
			if (StringUtilities.isEmpty(filter.getPattern())) {
				msg = SingleSignOnMessages.getUIString("error.patternRequired", locale);
				msg = MessageFormat.format(msg, index);
				messages.add(new Message(msg));
				index++;
				continue;
			}

			if (filter.getPatternType() == PatternType.REGEX) {
				try {
					// The pattern is compiled only to test its syntax; the result is discarded.
					Pattern.compile(filter.getPattern(), Pattern.CASE_INSENSITIVE);
				} catch (PatternSyntaxException pse) {
					msg = SingleSignOnMessages.getUIString("error.invalidPattern", locale);
					messages.add(new Message(MessageFormat.format(msg, index, filter.getPattern())));
				}
			}
			index++;
		}

		return messages;
	}

	public SAMLCreationFilterSettings clone() {

		SAMLCreationFilterSettings cloned = null;
		List<SAMLCreationFilterVO> filters = null;

		// The default constructor adds a default filter, but that list is replaced below by clones
		// of this object's filters, so the copy holds exactly the same filters.
		cloned = new SAMLCreationFilterSettings();
		cloned.enabled = enabled;

		filters = new ArrayList<SAMLCreationFilterVO>(creationFilters.size());
		for (SAMLCreationFilterVO filter : creationFilters) {
			filters.add(filter.clone());
		}

		cloned.creationFilters = filters;

		return cloned;
	}
}
