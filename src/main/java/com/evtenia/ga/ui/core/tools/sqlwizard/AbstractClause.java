/*
 * Empty base class extended by Join and Where; it holds no state or behavior.
 */
package com.evtenia.ga.ui.core.tools.sqlwizard;

public class AbstractClause
{
}
