package com.evtenia.ga.core.triggers;

import com.evtenia.dpa.dao.TriggerVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a set of trigger priority changes to be applied together.
 */
public class ReorderExecutionRequest {

	/**********************************************************************************
	 * Inner class ExecutionOrder
	 *********************************************************************************/
	public class ExecutionOrder {
		/**
		 * Fields start at null and -1 but are always set by the constructor.
		 */
		private TriggerVO trigger = null;

		private int originalPriority = -1;

		private int newPriority = -1;

		public ExecutionOrder(TriggerVO trigger, int originalPriority, int newPriority) {
			this.trigger = trigger;
			this.originalPriority = originalPriority;
			this.newPriority = newPriority;
		}

		/**
		 * @return Gets the Trigger
		 */
		public TriggerVO getTrigger() {
			return trigger;
		}

		/**
		 * @return Gets the Original Priority
		 */
		public int getOriginalPriority() {
			return originalPriority;
		}

		/**
		 * @return Gets the New Priority
		 */
		public int getNewPriority() {
			return newPriority;
		}

	}

	/**
	 * The priority changes to apply; the original priority lets each update be
	 * checked against the stored value
	 */
	private List<ExecutionOrder> executionOrders = null;

	/**
	 * Constructor for ReorderExecutionRequest
	 */
	public ReorderExecutionRequest() {
		// The list is returned as is by getExecutionOrders, so callers can change it directly.
		this.executionOrders = new ArrayList<>();
	}

	/**
	 * @param trigger the trigger to move
	 * @param originalPriority the priority the trigger currently has
	 * @param newPriority the priority to set
	 */
	public void addExecutionOrder(TriggerVO trigger, int originalPriority, int newPriority) {
		// Orders are applied in the order they were added, and each one checks the priority stored
		// at that moment. When two triggers swap priorities, the original priority of a later
		// order must match the value left by the earlier ones.
		executionOrders.add(new ExecutionOrder(trigger, originalPriority, newPriority));

	}

	/**
	 * @return the executionOrders
	 */
	public List<ExecutionOrder> getExecutionOrders() {
		return executionOrders;
	}
}
