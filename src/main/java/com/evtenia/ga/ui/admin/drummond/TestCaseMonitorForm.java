package com.evtenia.ga.ui.admin.drummond;

import com.evtenia.ga.drummond.DrummondSettings;
import com.evtenia.ga.drummond.TestCase;
import com.evtenia.ga.drummond.TestCaseManager;
import com.evtenia.ga.ui.core.UIUtilities;

import javax.faces.model.ListDataModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File: TestCaseMonitorForm.java
 *
 * Function: Form to support the TestCaseMonitor page
 *
 */
public class TestCaseMonitorForm
{
	//~ Static fields/initializers --------------------------------------------

	private static final Logger LOGGER = LoggerFactory.getLogger(TestCaseMonitorForm.class);

	//~ Instance fields -------------------------------------------------------

	private int activeIndex = 0;

	//~ Constructors ----------------------------------------------------------

	/**
	 * Creates a new TestCaseMonitorForm object.
	 */
	public TestCaseMonitorForm()
	{
	}

	//~ Methods ---------------------------------------------------------------

	/**
	 * Returns the test case monitoring count of the test case manager.
	 */
	public int getMonitoringCount()
	{
		// Every getter reads the TestCaseManager singleton on each call, so the page shows live
		// values and nothing is cached here.
		return TestCaseManager.getInstance().getTestCaseMonitoringCount();
	}

	/**
	 * Returns boolean true if the monitoring service is running.
	 */
	public boolean isMonitorRunning()
	{
		return TestCaseManager.getInstance().isMonitoring();
	}

	/**
	 * Failures are reported as page messages rather than thrown, so the action always returns
	 * normally.
	 */
	public void startMonitoring()
	{
		try
		{
			TestCaseManager.getInstance().startMonitoring();
		}
		catch(Exception e)
		{
			UIUtilities.addError(e);
		}
	}

	/**
	 * Errors are handled the same way as in startMonitoring, by reporting them on the page.
	 */
	public void stopMonitoring()
	{
		try
		{
			TestCaseManager.getInstance().stopMonitoring();
		}
		catch(Exception e)
		{
			UIUtilities.addError(e);
		}
	}

	public void readyForNextTestCase()
	{
		try
		{
			// This only raises the ready flag. The manager decides what happens with the next test
			// case.
			TestCaseManager.getInstance().setReadyForNextTestCase(true);
		}
		catch(Exception e)
		{
			UIUtilities.addError(e);
		}
	}

	/**
	 * Returns true if the test case manager is not ready for the next test
	 * case.
	 */
	public boolean isNotReadyForNextTestCase()
	{
		// This is the negation of the manager's ready flag, kept as a getter so a page can bind to
		// it directly.
		return(!TestCaseManager.getInstance().isReadyForNextTestCase());
	}

	@SuppressWarnings("unchecked")
	public ListDataModel<TestCase> getActiveTestCaseModel()
	{
		// A new model wraps the current list on every call. The raw ListDataModel constructor is
		// why the unchecked warning is suppressed.
		return new ListDataModel(TestCaseManager.getInstance().getActiveTestCases());
	}

	@SuppressWarnings("unchecked")
	public ListDataModel<TestCase> getCompletedTestCaseModel()
	{
		return new ListDataModel(TestCaseManager.getInstance().getCompletedTestCases());
	}

	/**
	 *
	 * @return
	 */
	public DrummondSettings getSettings()
	{
		return TestCaseManager.getInstance().getSettings();
	}

	/**
	 * activeIndex is the only state held by this form, and it is kept for the page between
	 * requests.
	 */
	public int getActiveIndex()
	{
		return activeIndex;
	}

	public void setActiveIndex(int activeIndex)
	{
		this.activeIndex = activeIndex;
	}
}
