/*
 * Builds, once per class loading, the fixed palette of secure form component types, grouped into
 * an input category and an output category in the order the UI shows them. The holder class
 * creates the single instance lazily on the first getInstance call. Its constructor fills the list
 * through the two create methods, each of which turns SFComponentType values into ValueOption
 * entries via addComponent.
 */
package com.evtenia.ga.ui.admin.secureform;

import com.evtenia.ga.core.secureform.SFComponentType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is implemented as a singleton, since it holds all categories and their corresponding
 * secure form components in the category. The order of categories and components display in the
 * ui is governed by this class.
 *
 */
public class FormComponentCategories
{
	private List<FormComponentCategory> categories; 
	
	private FormComponentCategories ()
	{
		 categories = null;
		 loadCategories();
	}
	
	/**
	 * Holder class for the singleton instance of FormComponentCategories
	 */
	private static class FormComponentCategoriesHolder 
	{
		/**
		 * The JVM initializes this holder only when getInstance first touches it, so construction
		 * is lazy and happens once without explicit locking.
		 */
		public static final FormComponentCategories INSTANCE = new FormComponentCategories();
	}
	
	public static FormComponentCategories getInstance() 
	{
	    return FormComponentCategoriesHolder.INSTANCE;
	}
	
	private void loadCategories()
	{
		 FormComponentCategory cat;
		 // Capacity 2 matches the two categories added below, and list order is display order with
		 // input first.
		 categories = new ArrayList<FormComponentCategory>(2);
		 
		 cat = createInputCategory();
		 categories.add(cat);
		 
		 cat = createOutputCategory();
		 categories.add(cat);
   }
	
	 /**
	  * Returns the field itself rather than a copy, so a caller that modifies the list modifies
	  * the shared singleton.
	  */
	 public final List<FormComponentCategory> getCategories() 
	 {
	     return categories;
	 } 
   
    private FormComponentCategory createInputCategory()
	{
		 FormComponentCategory cat = new FormComponentCategory();
		 cat.setKey("category.input");
		 addComponent(cat, SFComponentType.CHECKBOX);
		 addComponent(cat, SFComponentType.COMPONENT_GROUP);
		 addComponent(cat, SFComponentType.DATE);
		 addComponent(cat, SFComponentType.DROPDOWN);
		 addComponent(cat, SFComponentType.FILE_UPLOAD);
		 addComponent(cat, SFComponentType.HIDDEN);
		 addComponent(cat, SFComponentType.MULTI_CHECKBOX);
		 addComponent(cat, SFComponentType.NUMBER);
		 addComponent(cat, SFComponentType.RADIO_BUTTON);
		 addComponent(cat, SFComponentType.TEXT_AREA);
		 addComponent(cat, SFComponentType.TEXT_FIELD);

		 return cat;
	 }
   
    private FormComponentCategory createOutputCategory()
	{
		 FormComponentCategory cat = new FormComponentCategory();
		 cat.setKey("category.output");
		 addComponent(cat, SFComponentType.BULLET_LIST);
		 addComponent(cat, SFComponentType.OUTPUT_TEXT);

		 return cat;
	}
	
	/**
	 * The option's key holds the type's label and its value holds the type's key. Entries are
	 * appended, so call order in the create methods fixes the order within a category.
	 */
	private void addComponent(FormComponentCategory cat, SFComponentType compType)
	{
		 ValueOption option = new ValueOption();
		 option.setKey(compType.getLabel());
		 option.setValue(compType.getKey());
		 cat.getComponents().add(option);
	}
}
