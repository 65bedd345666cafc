/*
 * Configuration component that holds where the form's buttons sit (top, bottom or both) and the
 * captions of its submit, save and cancel buttons, each a text property of up to 100 characters;
 * isTop and isBottom read the position setting for rendering.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.property.SFDropdownProperty;
import com.evtenia.ga.core.secureform.property.SFPropertyFactory;
import com.evtenia.ga.core.secureform.property.SFTextProperty;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SFFormButtons extends SFConfigComponent {

	protected SFDropdownProperty position = null;

	protected SFTextProperty saveValue = null;

	protected SFTextProperty cancelValue = null;

	protected SFTextProperty submitValue = null;

	public SFFormButtons(SFAbstractComponent parent, Locale locale) {

		super(parent, locale);

		// The three position options get labels localized for the given locale.
		List<ValueOption> options = new ArrayList<ValueOption>(3);
		options.add(SFPropertyFactory.createValueOption("option.label.position.top", FormButtonPosition.TOP.getCode(),
				locale));
		options.add(SFPropertyFactory.createValueOption("option.label.position.bottom",
				FormButtonPosition.BOTTOM.getCode(), locale));
		options.add(SFPropertyFactory.createValueOption("option.label.position.both", FormButtonPosition.BOTH.getCode(),
				locale));

		// When the position value is empty, it matches no code, so both isTop and isBottom return
		// false.
		this.position = SFPropertyFactory.createDropdownProperty(SFPropertyKey.POSITION, options, false, "", this.settings);

		this.submitValue = SFPropertyFactory.createTextProperty(SFPropertyKey.SUBMIT_BUTTON, "", false, 100, this.settings);

		this.saveValue = SFPropertyFactory.createTextProperty(SFPropertyKey.SAVE_BUTTON, "", false, 100, this.settings);

		this.cancelValue = SFPropertyFactory.createTextProperty(SFPropertyKey.CANCEL_BUTTON, "", false, 100, this.settings);

	}

	@Override
	public SFComponentType getType() {
		return SFComponentType.FORM_BUTTONS;
	}

	public boolean isTop() {

		String value = this.position.getValue();

		// BOTH counts as top here and as bottom in isBottom, so with BOTH both checks are true.
		if (value.equals(FormButtonPosition.TOP.getCode()) || value.equals(FormButtonPosition.BOTH.getCode()))
			return true;
		return false;

	}

	public boolean isBottom() {

		String value = this.position.getValue();

		if (value.equals(FormButtonPosition.BOTTOM.getCode()) || value.equals(FormButtonPosition.BOTH.getCode()))
			return true;
		return false;

	}

	public String getSave() {
		return this.saveValue.getValue();
	}

	public String getCancel() {
		return this.cancelValue.getValue();
	}

	public String getSubmit() {
		return this.submitValue.getValue();
	}

	@Override
	public SFAbstractComponent clone(SFAbstractComponent parent, Locale locale) {

		// Only id, settings, the flags and the four properties are carried over, each by
		// reference, so the clone shares its property objects with this instance.
		SFFormButtons clone = new SFFormButtons(parent, locale);
		clone.id = this.id;
		clone.settings = this.settings;
		clone.newComp = this.newComp;
		clone.hidden = this.hidden;
		clone.position = this.position;
		clone.saveValue = this.saveValue;
		clone.cancelValue = this.cancelValue;
		clone.submitValue = this.submitValue;

		return clone;

	}

}
