/*
 * Input component that groups other components so that they can be repeated as a set. It owns its
 * child list and sets itself as each child's parent when a child is added. Validation and default
 * resetting both walk into the children. childrenValues holds the per-repeat values of the
 * children. Cloning copies the group and its children, and clears the clone flag on the copied
 * leaves.
 */
package com.evtenia.ga.core.secureform.component;

import com.evtenia.dpa.Message;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SFComponentGroup extends SFInputComponent {
	private List<SFAbstractComponent> components=null;
	private List<Map<String,Object>> childrenValues=null; // values for repeated children
	
	public SFComponentGroup(SFAbstractComponent parent, Locale locale) {
		super(parent,locale);
		this.components=new ArrayList<SFAbstractComponent>();
		// Sets up the repeat options the group needs to be repeatable.
		initializeRepeatOptions();
	}

	public void addComponent(SFAbstractComponent comp) {
		this.components.add(comp);
		// Re-parenting here is what makes the child point back to this group rather than to
		// wherever it was built.
		comp.setParent(this);
	}
	
	public void addComponent(int pos,SFAbstractComponent comp) {
		this.components.add(pos,comp);
		comp.setParent(this);
	}
	
	public List<SFAbstractComponent> getComponents() {
		return components;
	}
	
	@Override
	public void resetDefaults() {
		setRepeatValues(null);
		for(SFAbstractComponent comp : components)
			resetDefaults(comp);
	}
	
	/**
	 * Layout components are walked recursively, input components are reset and their repeat values
	 * cleared, and other components are left as they are. childrenValues is cleared on every call,
	 * so a single reset of the group drops all stored child values.
	 */
	private void resetDefaults(SFAbstractComponent parent) {
		SFAbstractComponent comps[]=null;
		
		if(parent instanceof SFLayoutComponent) {
			// Iterates over an array copy of the child list rather than the live list.
			comps=((SFLayoutComponent)parent).getComponents().toArray(new SFAbstractComponent[0]);
			
			for(SFAbstractComponent comp : comps)
				resetDefaults(comp);
		} else if(parent instanceof SFInputComponent) {
			((SFInputComponent)parent).resetDefaults();
			((SFInputComponent)parent).setRepeatValues(null);
		}
		
		childrenValues=null;
	}

	@Override
	public List<Message> validate() {
		List<Message> msgs=new ArrayList<Message>();
		msgs.addAll(super.validate());
		
		if(this.components.isEmpty())
			UIUtilities.addWarning(MessageFormat.format(getBundleString("warn.emptyGroup", locale),getVariableName()));
		
		for(SFAbstractComponent sfc : this.components) {
			// Child messages follow the group's own, in child order.
			msgs.addAll(sfc.validate());
		}
		
		return msgs;
	}

	@Override
	public boolean hasRequiredComponent() {
		return false;
	}

	@Override
	public String[] getValuesAsString() {
		// The group has no value of its own: it reports an empty array and ignores values it is
		// given.
		return new String[]{};
	}

	@Override
	public void setValuesAsString(String[] values) {
		
	}

	@Override
	public SFComponentType getType() {
		return SFComponentType.COMPONENT_GROUP;
	}
	
	@Override
	public ValidatePayloadResponse validatePayloadComponentSpecific() {
		return new ValidatePayloadResponse(true,new ArrayList<Message>(0));
	}

	
	
	public List<Map<String, Object>> getChildrenValues() {
		return childrenValues;
	}

	public void setChildrenValues(List<Map<String, Object>> childrenValues) {
		this.childrenValues = childrenValues;
	}

	/**
	 * The group itself is not marked as a clone. Its children are cloned under it and then have
	 * their clone flag cleared, so the copy behaves like freshly added components.
	 */
	public SFAbstractComponent clone(SFAbstractComponent newsfc, Locale locale) {
		SFComponentGroup ec=new SFComponentGroup(newsfc,locale);
		
		ec.id=this.id;
		ec.settings=this.settings;
		ec.newComp=this.newComp;
		ec.hidden=this.hidden;
		ec.addLinkText=this.addLinkText;
		ec.label=this.label;
		ec.maxAllowed=this.maxAllowed;
		ec.minAllowed=this.minAllowed;
		ec.newComp=this.newComp;
		ec.repeatable=this.repeatable;
		ec.variableName=this.variableName;
		
		List<SFAbstractComponent>comps=new ArrayList<SFAbstractComponent>();
		
		for(SFAbstractComponent comp : this.components) {
			SFAbstractComponent nc=comp.clone(ec,locale);
			clearCloneFlag(nc);
			comps.add(nc);
		}
		
		ec.components=comps;
		return ec;
	}
	
	/**
	 * The flag is cleared only on leaf components; layout components are descended into but keep
	 * their own flag.
	 */
	private void clearCloneFlag(SFAbstractComponent comp) {
		if(comp instanceof SFLayoutComponent) {
			for(SFAbstractComponent c : ((SFLayoutComponent)comp).getComponents().toArray(new SFAbstractComponent[0]))
				clearCloneFlag(c);
		} else {
			comp.clone=false;
		}
	}
}
