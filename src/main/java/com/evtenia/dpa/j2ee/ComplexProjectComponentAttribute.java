/*
 * Wraps a repeating (complex) attribute of a project component. It creates, lists and deletes that
 * component's child elements through reflective methods supplied by the attribute descriptor.
 * loadChildren turns each child element into a sub-element wrapper that holds one attribute per
 * visible child descriptor, with its value read reflectively. getSubElements reloads those
 * wrappers whenever the live element count differs from the cached count. keyVault attributes are
 * collected into a map that nested complex attributes share by reference, so keyNameInVault fields
 * can link to a vault attribute already registered.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.ValueOption;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.descriptors.AttributeDescriptor;
import com.evtenia.ga.projects.descriptors.ComplexElementDescriptor;
import com.evtenia.ga.projects.descriptors.ComplexElementLabelDescriptor;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.gofast.common.StringUtilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComplexProjectComponentAttribute extends ProjectComponentAttribute {
	
	private static final long serialVersionUID = 3378558575299137909L;
	private static final Logger LOGGER = LoggerFactory.getLogger(ComplexProjectComponentAttribute.class);
	/**
	 * In a sub-element wrapper built by loadChildren, this holds one entry per visible child
	 * descriptor, in descriptor order.
	 */
	protected List<ProjectComponentAttribute> attributes=null;
	/**
	 * Built on first access over the list held at that moment.
	 */
	private DataModel<ProjectComponentAttribute> attributesModel=null;
	/**
	 * Cached wrappers, one per child element; getSubElements compares their count with the live
	 * element list.
	 */
	private List<ComplexProjectComponentAttribute> subElements=null;
	/**
	 * Maps a keyVault descriptor name to its attribute; nested complex attributes receive this
	 * same instance rather than a copy of it.
	 */
	private Map<String, ProjectComponentAttribute> keyVaultAttributes=null;
	private String componentHeader=null;

	public ComplexProjectComponentAttribute(DomainVO domain,ProjectComponentInterface comp) {
		super(domain,comp);
		this.subElements=new ArrayList<>();
		this.attributes=new ArrayList<>();
		this.keyVaultAttributes=new HashMap<>();
	}
	
	/**
	 * Acts only for a ComplexElementLabelDescriptor: it matches value to an option ignoring case,
	 * invokes the descriptor's create method, and passes the option's label and value to
	 * componentCreated when one matched; failures are logged and shown to the user, never thrown.
	 */
	public void createSubElement(String value)
	{
		try {
			if(this.attributeDescriptor instanceof ComplexElementLabelDescriptor)
			{
				ComplexElementLabelDescriptor cld=(ComplexElementLabelDescriptor)this.attributeDescriptor;
				ValueOption opt=null;
				// A null value skips the option search, so the new component is created without
				// factory properties.
				if(value!=null)
					for(Iterator<ValueOption> i=this.getOptions().iterator();i.hasNext();)
					{
						ValueOption vo=i.next();
						if(value.equalsIgnoreCase(vo.getValue()))
						{
							opt=vo;
							break;
						}
					}
				Method m=cld.getCreateMethod();
				Object o=null;
				// listVariable create methods take the descriptor name as their argument.
				if(cld.getElementName().equals("listVariable"))
					o=m.invoke(comp,this.attributeDescriptor.getName());
				else
					o=m.invoke(comp);
				if(o!=null)
				{
					Map<String,String> factoryProps=new HashMap<>(2);
					if(opt!=null)
					{
						factoryProps.put("label", opt.getLabel());
						factoryProps.put("value", opt.getValue());
						((ProjectComponent)o).componentCreated(AdminClientUIUtilities.isAgentMode(),factoryProps);
					}
					else
						((ProjectComponent)o).componentCreated(AdminClientUIUtilities.isAgentMode());
					// The child is attached only if the create method returned an object.
					comp.addChild((ProjectComponentInterface)o);
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(e.getMessage());
		}	
	}
	
	public void createSubElement()
	{
		this.createSubElement(null);		
	}
	
	/**
	 * Accepts either a sub-element wrapper or the component itself; for a wrapper it also drops it
	 * from the cache, which keeps the count used by isDeleteAllowed current.
	 */
	public void removeSubElement(Object o)
	{
		ProjectComponent subElement=null;
		if(o instanceof ComplexProjectComponentAttribute)
		{
			subElement=(ProjectComponent)((ComplexProjectComponentAttribute)o).getComponent();
			this.subElements.remove(o);
		}
		else
			subElement=(ProjectComponent)o;
		
		// Output variables are removed before the delete method runs, even if that method later
		// fails.
		this.comp.getProject().removeOutputVariables(subElement);
		
		try {
			if(this.attributeDescriptor instanceof ComplexElementDescriptor)
			{
				Method m=((ComplexElementDescriptor)this.attributeDescriptor).getDeleteMethod();
				// For listVariable the delete method receives the attribute name and the element,
				// and removeChild is not called.
				if(((ComplexElementDescriptor)this.attributeDescriptor).getElementName().equals("listVariable"))
				{
					m.invoke(comp,this.getName(),subElement);
				}
				else
				{
					m.invoke(comp,subElement);
					comp.removeChild(subElement);
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(e.getMessage());
		}		
	}
	
	/**
	 * Returns whatever the descriptor's list method returns; a null descriptor or any reflective
	 * failure gives null.
	 */
	public Object getElements()
	{
		if(this.attributeDescriptor==null)
			return null;
		try {
			Method m=null;
			if(this.attributeDescriptor instanceof ComplexElementDescriptor)
			{
				m=((ComplexElementDescriptor)this.attributeDescriptor).getElementListMethod();
				if(((ComplexElementDescriptor)this.attributeDescriptor).getElementName().equals("listVariable"))
				{
					return m.invoke(comp,this.attributeDescriptor.getName());
				}
			}
			else
			{
				m=((ComplexElementLabelDescriptor)this.attributeDescriptor).getElementListMethod();
				if(((ComplexElementLabelDescriptor)this.attributeDescriptor).getElementName().equals("listVariable"))
				{
					return m.invoke(comp,this.attributeDescriptor.getName());
				}
			}
			return m.invoke(comp);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(e.getMessage());
		}
		return null;
	}
	
	
	/**
	 * Runs only for a ComplexElementDescriptor and rebuilds subElements from scratch from the live
	 * element list.
	 */
	public void loadChildren(ProjectComponentInterface comp,DomainVO domain) 
			throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{	
		if(!(this.attributeDescriptor instanceof ComplexElementDescriptor))
			return;
		
		ComplexElementDescriptor ced=(ComplexElementDescriptor)this.attributeDescriptor;
		Class<?> childrenClass=ced.getSubComponentClass();
		List<AttributeDescriptor> childAttributes=ced.getAttributes();
		
		List<ProjectComponent> elements=(List<ProjectComponent>)this.getElements();
		if(elements==null)
			return;
		// Replacing the list discards earlier wrappers, so their attribute objects are rebuilt
		// too.
		this.subElements=new ArrayList<>(elements.size());
		
		for(Iterator<ProjectComponent> i=elements.iterator();i.hasNext();)
		{
			ProjectComponent pcSubElement=i.next();
			ComplexProjectComponentAttribute subElement=new ComplexProjectComponentAttribute(domain,pcSubElement);
			ProjectComponentAttribute attribute=null;
			List<ProjectComponentAttribute> attrs=new ArrayList<>(childAttributes.size());
			// tabIndex is raised before use, so the first visible attribute gets 1; ri counts only
			// visible descriptors. For descriptors A (hidden), B, C: B gets ri 0, tab 1; C gets ri
			// 1, tab 2.
			int tabIndex=0;
			int ri=0;
			// Once any visible descriptor uses the component header as its label, no header is set
			// on this sub-element.
			boolean createLabel=true;
			for(Iterator<AttributeDescriptor> j=childAttributes.iterator();j.hasNext();)
			{
				AttributeDescriptor ad=j.next();
				if(!ad.isVisible())
					continue;
				// Sets the component class on the shared descriptor object itself.
				ad.setComponentClass(childrenClass);
				// type 5 is a nested complex element
				if(ad.getType()!=5)
				{
					attribute=new ProjectComponentAttribute(domain,pcSubElement);
					attribute.setParent(this);
					if(ad.isUseComponentHeaderAsLabel())
						createLabel=false;
					// A keyNameInVault attribute finds its vault only if the keyVault descriptor
					// was registered earlier in this loop or in a previous load, so descriptor
					// order matters.
					if(ad.getFieldType().equalsIgnoreCase("keyVault"))
					{
						this.keyVaultAttributes.put(ad.getName(), attribute);
					}
					else if(ad.getFieldType().equalsIgnoreCase("keyNameInVault") && keyVaultAttributes!=null)
					{
						attribute.setKeyVaultAttribute(this.keyVaultAttributes.get(ad.getKeyVaultAttribute()));
					}
				}
				else
				{
					attribute=new ComplexProjectComponentAttribute(domain,pcSubElement);
					((ComplexProjectComponentAttribute)attribute).setKeyVaultAttributes(this.keyVaultAttributes);
				}
				attribute.setAttributeDescriptor(ad);
				// Nested complex attributes get no value here.
				if(ad.getType()!=5 && ad.isReadable())
				{
					String value = null;
					Method m=ad.getReadMethod();
					Object[] args=null;
					// type 6 reads by attribute name, type 7 by position
					if(ad.getType()==6)
						args=new Object[]{ad.getName()};
					else if (ad.getType()==7)
						args=new Object[]{ri};
					// For types other than 6 and 7, the read method is called with no arguments;
					// its result is cast to String.
					if (args != null) {
						value = (String) m.invoke(pcSubElement, args);
					} else {
						value = (String) m.invoke(pcSubElement);
					}
					attribute.setValue(value);
				}
				tabIndex++;
				attribute.setTabIndex(tabIndex);
				attrs.add(attribute);
				ri++;
			}
			
			// The header is copied only when it is non-empty.
			if(createLabel && !StringUtilities.isEmpty(pcSubElement.getComponentHeaderAttribute()))
			{
				subElement.setComponentHeader(pcSubElement.getComponentHeaderAttribute());
			}
			subElement.setAttributes(attrs);
			this.subElements.add(subElement);
		}
	}
	
	public List<ProjectComponentAttribute> getAttributes() {
		return attributes;
	}
	
	public void setAttributes(List<ProjectComponentAttribute> attributes) {
		this.attributes=attributes;
	}
	
	public int getAttributeCount() {
		return this.attributes.size();
	}
	
	public DataModel<ProjectComponentAttribute> getAttributesModel() {
		if(this.attributesModel==null)
			this.attributesModel=new ListDataModel<>(attributes);
		return this.attributesModel;
	}

	/**
	 * The wrappers are reloaded only when the counts differ, so swapping one element for another
	 * without changing the count keeps the old wrappers; reload errors are logged and the cached
	 * list is returned.
	 */
	@Override
	public List<ComplexProjectComponentAttribute> getSubElements() {
		List<ProjectComponent> elements=(List<ProjectComponent>)this.getElements();
		if(elements!=null && elements.size()!=this.subElements.size())
		{
			try {
				this.loadChildren(this.comp, this.domain);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(),e);
			}
		}
		return subElements;
	}
	
	/**
	 * For an id prefix "f", this returns "f[0]".
	 */
	public String getFirstAttributeId()
	{
		if(!this.attributes.isEmpty())
			return this.attributes.get(0).getIdPrefix() + "[0]"; 
		else
			return null;
	}
	
	public boolean isEmpty()
	{
		return CollectionsUtilities.isEmpty(this.attributes);
	}
	
	/**
	 * A minimum of -1 means no limit; otherwise the cached count must exceed it. With min 1, two
	 * sub-elements allow deletion and one does not. Any other descriptor type always allows it.
	 */
	public boolean isDeleteAllowed()
	{
		if(this.attributeDescriptor instanceof ComplexElementDescriptor)
		{
			int min=((ComplexElementDescriptor)this.attributeDescriptor).getMinAllowed();
			if(min==-1)
				return true;
			else 
				return this.subElements.size()>min;
		}
		return true;
	}
	
	/**
	 * Uses the live element count: with max 3 and three elements, adding is refused; -1, a null
	 * list or a descriptor of another type allows it.
	 */
	public boolean isAddAllowed()
	{
		if(this.attributeDescriptor instanceof ComplexElementLabelDescriptor)
		{
			List<ProjectComponent> elements=(List<ProjectComponent>)this.getElements();
			if(elements!=null)
			{
				int size=elements.size();
				int max=((ComplexElementLabelDescriptor)this.attributeDescriptor).getMaxAllowed();
				if(max==-1)
					return true;
				else 
					return size<max;
			}
		}
		return true;
	}

	public Map<String, ProjectComponentAttribute> getKeyVaultAttributes() {
		return keyVaultAttributes;
	}

	/**
	 * Stores the given map itself, so the caller and this attribute share registrations.
	 */
	public void setKeyVaultAttributes(Map<String, ProjectComponentAttribute> keyVaultAttributes) {
		this.keyVaultAttributes = keyVaultAttributes;
	}

	public String getComponentHeader() {
		return componentHeader;
	}

	public void setComponentHeader(String componentHeader) {
		this.componentHeader = componentHeader;
	}
}
