package com.evtenia.ga.ui.admin.projects.designer;

public class AddonProjectDesignerContext {
}
