package com.evtenia.dpa.j2ee.forms.tools;

// SKELETON
public abstract class AbstractTreeNode
{
}
