/*
 * Base class for form input components: it holds the shared properties (variable name, label,
 * optional required flag and repeat settings), all registered in the inherited settings map, and
 * it checks submitted values. Subclasses supply value conversion, defaults and their own payload
 * check. Those that allow repetition call initializeRepeatOptions from their constructor. validate
 * checks the component's configuration. validatePayload checks submitted values: it either walks
 * the duplicate list or runs validate(String[]), which adds child-group, required-value and
 * component-specific checks.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.secureform.SFComponentFactory;
import com.evtenia.ga.core.secureform.SecureFormsMessages;
import com.evtenia.ga.core.secureform.property.SFBooleanProperty;
import com.evtenia.ga.core.secureform.property.SFComponentProperty;
import com.evtenia.ga.core.secureform.property.SFIntegerProperty;
import com.evtenia.ga.core.secureform.property.SFPropertyFactory;
import com.evtenia.ga.core.secureform.property.SFRepeatOptionsProperty;
import com.evtenia.ga.core.secureform.property.SFTextProperty;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class SFInputComponent extends SFAbstractComponent {

	protected SFTextProperty variableName = null;
	protected SFTextProperty label = null;
	protected SFBooleanProperty required = null;
	protected SFRepeatOptionsProperty repeatOptions = null;
	protected SFBooleanProperty repeatable = null;
	protected SFIntegerProperty minAllowed = null;
	protected SFIntegerProperty maxAllowed = null;
	protected SFTextProperty addLinkText = null;
	
	private String [] repeatValues = null;
	private List<SFInputComponent>duplicates=null;
	
	/**
	 * The required property is created only when hasRequiredComponent returns true; this is a
	 * dynamic call, so a subclass override that returns false leaves required null and isRequired
	 * false.
	 */
	public SFInputComponent(SFAbstractComponent parent, Locale locale) {
		super(parent, locale);
        variableName = SFPropertyFactory.createTextProperty(SFPropertyKey.VARIABLE_NAME, "", true, 64, settings);
        label = SFPropertyFactory.createTextProperty(SFPropertyKey.LABEL, "", false, 100, settings);
		duplicates = new ArrayList<>();
        if (hasRequiredComponent()) {
        	required = SFPropertyFactory.createBooleanProperty(SFPropertyKey.REQUIRED, false, settings);
		}
	}
	
	/**
	 * Creates the repeat properties only for types whose getType() reports repeatable; otherwise
	 * the fields stay null and the getters below return false, 0 or "".
	 */
	protected void initializeRepeatOptions(){
		if(getType().isRepeatable()) {
			repeatOptions = SFPropertyFactory.createRepeatOptionsProperty(SFPropertyKey.REPEAT_OPTIONS, settings);
			repeatable = SFPropertyFactory.createBooleanProperty(SFPropertyKey.REPEATABLE, false, settings);
			minAllowed = SFPropertyFactory.createNumberProperty(SFPropertyKey.MIN_ALLOWED, 0, false, 0, 100, settings);
			maxAllowed = SFPropertyFactory.createNumberProperty(SFPropertyKey.MAX_ALLOWED, 0, false, 0, 1000, settings);
			addLinkText  = SFPropertyFactory.createTextProperty(SFPropertyKey.ADD_LINK_TEXT, "", false, 100, settings);
		}
	}
	
	public boolean getRepeatable(){
		return repeatable==null?false:repeatable.getValue();
	}
	
	public int getMinAllowed() {
		return minAllowed==null?0:minAllowed.getValue();
	}

	public int getMaxAllowed() {
		return maxAllowed ==null?0:maxAllowed.getValue();
	}
	
	public String getAddLinkText() {
		return addLinkText ==null?"":addLinkText.getValue();
	}
	
	public String getVariableName() {
		return variableName.getValue();
	}
	
	public String getVariableNameLowered() {
		return variableName.getValue().toLowerCase();
	}
	
	public String getLabel() {
		return label.getValue();
	}
	
	public boolean isRequired() {
		if(required!=null)
			return required.getValue();
		else
			return false;
	}
	
	public abstract String[] getValuesAsString();
	
	public abstract void setValuesAsString(String[] values);
	
	public abstract void resetDefaults();
	
	public void resetFormattedDefaults(){
		resetDefaults();
	}
	
	public String getComponentTooltip(){
		SFComponentProperty pr = settings.get(SFPropertyKey.TOOLTIP.getKey());
		if(pr!=null){
			return pr.getStringValue();
		}
		return null;
	}
	
	/**
	 * Maps the tooltip show setting to the event that hides it: "focus" (any case) gives "blur",
	 * any other value gives "mouseleave", and null is returned when no SHOW_TOOLTIP property is
	 * registered.
	 */
	public String getHideEvent(){
		SFComponentProperty pr = settings.get(SFPropertyKey.SHOW_TOOLTIP.getKey());
		if(pr!=null){
			if(pr.getStringValue().equalsIgnoreCase("focus"))
				return "blur";
			else
				return "mouseleave";
		}
		return null;
	}
	
	@Override
	public List<Message> validate() {
        List<Message> messages = new ArrayList<Message>();

        // Only rendered properties are checked, and a ValidationException is turned into messages,
        // so every failing property is reported together instead of the first one stopping the
        // loop.
        for (SFComponentProperty property : getSettings()) {
            try {
                if (property.isRendered()) {
                    property.validate(locale);
                }
            } catch (ValidationException e) {
                messages.addAll(e.getMessages());
            }
        }
        // The min/max comparison runs only for repeatable components with a positive max: min 5
        // with max 3 adds the error, min 5 with max 0 adds none.
        if(getRepeatable() && getMaxAllowed()>0){
        	if(getMinAllowed()>getMaxAllowed()){
        		messages.add(new Message(Message.Severity.ERROR, SecureFormsMessages.getUIString("error.minGreaterThanMax", locale)));
        	}
        }
		return messages;
	}
	
	private List<Message> validateChildren(List<SFInputComponent> components) {
		List<Message> messages = new ArrayList<Message>();
		ValidatePayloadResponse v = null;
		for(SFInputComponent c:components){
			v=c.validatePayload();
			messages.addAll(v.getMessages());
		}
		return messages;
	}
	
	public ValidatePayloadResponse validatePayload(){
		return validatePayload(false);
	}
	
	/**
	 * With validateValuesOnly set, only this component's own values are checked. Otherwise a
	 * repeatable group validates each duplicate in values-only mode. A repeatable, required
	 * non-clone runs a full validatePayload on each duplicate. Any other component checks its own
	 * values. In both duplicate paths the result is invalid if any duplicate is invalid, and all
	 * messages are gathered.
	 */
	public ValidatePayloadResponse validatePayload(boolean validateValuesOnly){
		ValidatePayloadResponse val = null;
		boolean b = true;
		List<Message>msgs = new ArrayList<Message>();
		if(validateValuesOnly){
			return validate(getValuesAsString());
		}else{
			if(getRepeatable() && (this instanceof SFComponentGroup) && duplicates!=null){
				for(SFInputComponent cmp:duplicates){
					val = cmp.validatePayload(true);
					msgs.addAll(val.getMessages());
					if(!val.isValid())
						b = false;
				}
				return new ValidatePayloadResponse(b, msgs);
			}else if(getRepeatable() && !isClone() && isRequired() && duplicates!=null){
			// the following block of code can only validate a repeatable component's required value only.  The rest of the settings
			// are not validated by this routine.
			for(SFInputComponent cmp:duplicates){
				val = cmp.validatePayload();
				msgs.addAll(val.getMessages());
				if(!val.isValid())
					b = false;
				}
				return new ValidatePayloadResponse(b, msgs);	
			}
			return validate(getValuesAsString());
		}
	} 
	
	/**
	 * For a group, every input child is validated first, and the result is valid only if no child
	 * produced a message. For a required field, the name shown in the message falls back from the
	 * label to the placeholder and then to the localized type label. A null or empty array adds
	 * one message, and each empty entry adds one more: {"", "x"} gives one message.
	 */
	private ValidatePayloadResponse validate(String[] values) {
		List<Message> messages = new ArrayList<Message>();
		boolean b = true;
		if(this instanceof SFComponentGroup ){
				messages.addAll(validateChildren(SFComponentFactory.getInputComponents(((SFComponentGroup)this).getComponents())));
				b=messages.size()==0;
		}
		if (isRequired()) {
			// validate that we have a value set for required field
			String fld = label.getValue();
			if (StringUtilities.isEmpty(fld)) {
				fld = getPlaceholder();
				if (StringUtilities.isEmpty(fld)) {
					fld = SecureFormsMessages.getUIString(getType().getLabel(), locale);
				}
			} 
			if(values==null || values.length<1){
				String s = getBundleString("error.valueRequired", locale);
				messages.add(new Message(MessageFormat.format(s, fld)));
				b = false;
			}else{
				for(int i=0;i<values.length;i++){
					if(StringUtilities.isEmpty(values[i])){
						String s = getBundleString("error.valueRequired", locale);
						messages.add(new Message(MessageFormat.format(s, fld)));
						b = false;
					}
				}
			}
		}
		// The component-specific check always runs so that its messages appear, but its validity
		// decides the result only when the earlier checks passed.
		if(b){
			ValidatePayloadResponse v = validatePayloadComponentSpecific();
			b=v.isValid();
			messages.addAll(v.getMessages());
		}else{
			messages.addAll(validatePayloadComponentSpecific().getMessages());
		}
		return new ValidatePayloadResponse(b, messages);
	}
	
	protected abstract ValidatePayloadResponse validatePayloadComponentSpecific();
	
	public boolean hasRequiredComponent() {
		return true;
	}
	
	/**
	 * Reads error texts from the SecureFormRenderer bundle for the given locale.
	 */
	public static String getBundleString(String name, Locale locale) {
		ResourceBundle bundle = ResourceBundle.getBundle( "com.evtenia.ga.webclient.SecureFormRenderer", locale);
		return bundle.getString(name);
	}
	
	protected String getPlaceholder() {
		return null;
	}

	public String[] getRepeatValues() {
		return repeatValues;
	}

	public void setRepeatValues(String[] repeatValues) {
		this.repeatValues = repeatValues;
	}

	public List<SFInputComponent> getDuplicates() {
		return duplicates;
	}
	
	/**
	 * Duplicates are held in insertion order; removeDuplicate takes a list index, not a component.
	 */
	public void addDuplicate(SFInputComponent src){
		duplicates.add(src);
	}

	public void removeDuplicate(int i){
		duplicates.remove(i);
	}
}
