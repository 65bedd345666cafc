/*
 * Totals the gateway rows reported by each node, or by the single local system when clustering is
 * off. run collects one SystemGatewayGroup per reachable node through addSystemGatewayGroup, which
 * asks SystemWorkerDispatcher and turns error responses into UI messages. The statistic is the sum
 * of the groups' row counts.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.gateway.SystemGatewayGroup;
import com.evtenia.ga.ui.core.UIUtilities;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jgroups.Address;

public class GatewayStatisticWorker extends AbstractStatisticWorker {

	public GatewayStatisticWorker(Connection con, Locale locale) {
		super(con, locale);
	}

	@Override
	public StatisticResult run() throws DAOException {
		List<SystemGatewayGroup> groups = new ArrayList<>();
		// With clustering on, every member of the current cluster view is queried, so the total
		// spans all nodes.
		if (SystemInfo.isClusterEnabled()) {
			List<Address> nodes = ClusterManager.getInstance().getChannel().getView().getMembers();
			for (Address address : nodes) {
				SystemGatewayGroup g = null;
				// The local node is queried with a null address, the same argument the non-cluster
				// branch uses.
				if (address.compareTo(ClusterManager.getInstance().getMyAddress()) == 0) {
					g = addSystemGatewayGroup(null);
				} else {
					g = addSystemGatewayGroup(address);
				}
				// A node whose request failed yields null and is skipped, so its gateways are left
				// out of the total.
				if (g != null) {
					groups.add(g);
				}
			}
		} else {
			SystemGatewayGroup g = addSystemGatewayGroup(null);
			if (g != null) {
				groups.add(g);
			}
		}

		// For example, groups with 3 and 2 rows give a statistic of 5.
		int gatewayCount = 0;
		for (SystemGatewayGroup group : groups) {
			gatewayCount += group.getRows().size();
		}
		return new StatisticResult(getBundleString("statistic.gateway"), gatewayCount);
	}

	private SystemGatewayGroup addSystemGatewayGroup(Address address) {
		WorkerResponse response = SystemWorkerDispatcher.getSystemGatewayGroup(address);
		// On an ERROR status the response message is shown if present, otherwise the exception's
		// message; the method then returns null.
		if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
			if (response.getMessage() != null) {
				UIUtilities.addMessage(response.getMessage());
			} else if (response.getException() != null) {
				UIUtilities.addError(response.getException().getMessage());
			}
			return null;
		}
		return (SystemGatewayGroup) response.getValue();
	}
}
