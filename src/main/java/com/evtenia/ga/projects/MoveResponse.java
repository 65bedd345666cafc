/*
 * Result of a move: whether it succeeded and the component it produced; the no-argument form
 * reports failure with no component.
 */
package com.evtenia.ga.projects;

public class MoveResponse
{
	private boolean success = false;
	private ProjectComponentInterface newComponent = null;
	
	public MoveResponse()
	{
		super();
		success = false;
	}
	
	public MoveResponse(boolean success, ProjectComponentInterface newComponent)
	{
		super();
		this.success = success;
		this.newComponent = newComponent;
	}

	public boolean isSuccess()
	{
		return success;
	}

	public ProjectComponentInterface getNewComponent()
	{
		return newComponent;
	}
}
