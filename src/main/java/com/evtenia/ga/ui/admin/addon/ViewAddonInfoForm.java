/*
 * Wraps one add-on for its info page. On each call it fetches that add-on's actions from the
 * add-on cache, by UUID and in the current user's language.
 */
package com.evtenia.ga.ui.admin.addon;

import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.projects.addons.AddonAction;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.List;

public class ViewAddonInfoForm
  {

    private AddonUI addon = null;


    public ViewAddonInfoForm(AddonUI addon)
      {
      this.addon = addon;
      }


    public AddonUI getAddon()
      {
      return addon;
      }


    public List<AddonAction> getActions()
      {
      return AddonCache.getInstance().getAddon(addon.getAddonUUID()).getActions(AdminClientUIUtilities.getCurrentLanguage());
      }

  }
