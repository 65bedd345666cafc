package com.evtenia.dpa.commandcenter;

// SKELETON
public class CommandXMLBeanDecoder
{
}
