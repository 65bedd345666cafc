package com.evtenia.dpa.prefs;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

/**
 * UpgradeProject preferences
 */
public class UpgradeProjectPreferences extends AbstractXMLBean
{
   //Tag del file preferenze
   public static final String TAG_NAME = "upgradeProjectPreferences";

   /**
    * Stored under the bean tag returned by getTagName.
    */
   private boolean backupElement=false;
   
   /**
    * Default constructor
    */
   public UpgradeProjectPreferences()
   {
      // The field initializer sets false, but this call runs after it, so a new instance always
      // starts with backupElement true.
      loadDefaults();
   }

   /**
    * @return the tag name associated to the bean
    */
   @Override
   public String getTagName()
   {
      return TAG_NAME;
   }

   public void setBackupElement(boolean b)
   {
      backupElement=b;
   }
   
   public boolean getBackupElement()
   {
      return backupElement;
   }
   
   
   /**
    * Caricamento default
    */
   private void loadDefaults()
   {
      backupElement=true;
   }
}
