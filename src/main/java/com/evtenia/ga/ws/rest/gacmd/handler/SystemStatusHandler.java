/*
 * Reports a snapshot of the running JVM's thread counts and heap and non-heap memory for GET
 * requests. processMethod passes every call to getSystemStatus, which reads the platform memory
 * and thread MXBeans, copies the figures into a SystemStatusInfo bean and wraps it in a
 * GadgetResponseHandler for the inherited writeResponse. No request data shapes the result: the
 * path, parameters and context are all ignored. getHandlerActions returns a list built from the
 * empty authRoles array, so the handler names no IAM actions to the base class.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.GadgetAbstractHandler;
import com.evtenia.ga.ws.rest.gacmd.GadgetResponseHandler;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/system/status")
@SupportedMethods(methods = {
		HTTPMethod.GET
})
public class SystemStatusHandler extends GadgetAbstractHandler {
	// Empty, so getHandlerActions yields an empty list; any action added here becomes part of that
	// list.
	private static IAMAction[] authRoles = new IAMAction[]{};

	public SystemStatusHandler() {
		super();
	}

	@Override
	public void processMethod(HTTPMethod method, HttpServletRequest req,
	                          HttpServletResponse resp, Map<String, String> pathParams,
	                          Map<String, Object> context) throws BasicAuthenticationRequiredException,
			LoginException, AuthorizationException, DAOException, RestException {
		// The method argument is not inspected, so whatever method reaches this handler is
		// answered as a GET; only GET is declared in @SupportedMethods.
		getSystemStatus(req, resp, pathParams, context);
	}

	// Processing GET method; memory values are reported in megabytes
	private void getSystemStatus(HttpServletRequest req, HttpServletResponse resp, Map<String, String> pathParams, Map<String, Object> context) throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException {
		// Platform MXBeans describe the whole JVM, so the figures cover all applications in it and
		// not just this request.
		MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
		GadgetResponseHandler responseHandler;
		SystemStatusInfo systemStatusInfo;

		systemStatusInfo = new SystemStatusInfo();
		// getThreadCount is the number of live threads, daemon and non-daemon; getPeakThreadCount
		// is the highest live count since the JVM started or the peak was last reset.
		systemStatusInfo.setActiveThreadCount(threadMXBean.getThreadCount());
		systemStatusInfo.setPeakThreadCount(threadMXBean.getPeakThreadCount());
		// Integer division by 1,048,576 truncates toward zero: 268,435,456 committed bytes give
		// 256, 1,572,864 give 1, and anything under one megabyte gives 0. Each getHeapMemoryUsage
		// call takes a new snapshot, so the four heap figures come from separate reads.
		systemStatusInfo.setHeapMemoryCommitted(memoryMXBean.getHeapMemoryUsage().getCommitted() / (1024 * 1024));
		systemStatusInfo.setHeapMemoryInitial(memoryMXBean.getHeapMemoryUsage().getInit() / (1024 * 1024));
		// getMax returns -1 when no maximum is defined, and -1 / 1,048,576 is 0, so an undefined
		// maximum is reported as 0.
		systemStatusInfo.setHeapMemoryMaximum(memoryMXBean.getHeapMemoryUsage().getMax() / (1024 * 1024));
		systemStatusInfo.setHeapMemoryUsed(memoryMXBean.getHeapMemoryUsage().getUsed() / (1024 * 1024));
		systemStatusInfo.setNonHeapMemoryCommitted(memoryMXBean.getNonHeapMemoryUsage().getCommitted() / (1024 * 1024));
		systemStatusInfo.setNonHeapMemoryInitial(memoryMXBean.getNonHeapMemoryUsage().getInit() / (1024 * 1024));
		// The non-heap maximum is likewise -1 when undefined, which also comes out as 0 here.
		systemStatusInfo.setNonHeapMemoryMaximum(memoryMXBean.getNonHeapMemoryUsage().getMax() / (1024 * 1024));
		systemStatusInfo.setNonHeapMemoryUsed(memoryMXBean.getNonHeapMemoryUsage().getUsed() / (1024 * 1024));
		responseHandler = new GadgetResponseHandler();
		responseHandler.setData(systemStatusInfo);
		writeResponse(resp, responseHandler);
	}

	// Carries the figures already converted to megabytes; every field starts at 0 and is filled by
	// the setters in getSystemStatus. As a non-static inner class, each instance holds a reference
	// to the handler that created it.
	class SystemStatusInfo {
		private long heapMemoryUsed = 0;
		private long heapMemoryCommitted = 0;
		private long heapMemoryInitial = 0;
		private long heapMemoryMaximum = 0;
		private long nonHeapMemoryUsed = 0;
		private long nonHeapMemoryCommitted = 0;
		private long nonHeapMemoryInitial = 0;
		private long nonHeapMemoryMaximum = 0;
		private int activeThreadCount = 0;
		private int peakThreadCount = 0;

		public long getHeapMemoryUsed() {
			return heapMemoryUsed;
		}

		public void setHeapMemoryUsed(long heapMemoryUsed) {
			this.heapMemoryUsed = heapMemoryUsed;
		}

		public long getHeapMemoryCommitted() {
			return heapMemoryCommitted;
		}

		public void setHeapMemoryCommitted(long heapMemoryCommitted) {
			this.heapMemoryCommitted = heapMemoryCommitted;
		}

		public long getHeapMemoryInitial() {
			return heapMemoryInitial;
		}

		public void setHeapMemoryInitial(long heapMemoryInitial) {
			this.heapMemoryInitial = heapMemoryInitial;
		}

		public long getHeapMemoryMaximum() {
			return heapMemoryMaximum;
		}

		public void setHeapMemoryMaximum(long heapMemoryMaximum) {
			this.heapMemoryMaximum = heapMemoryMaximum;
		}

		public long getNonHeapMemoryUsed() {
			return nonHeapMemoryUsed;
		}

		public void setNonHeapMemoryUsed(long nonHeapMemoryUsed) {
			this.nonHeapMemoryUsed = nonHeapMemoryUsed;
		}

		public long getNonHeapMemoryCommitted() {
			return nonHeapMemoryCommitted;
		}

		public void setNonHeapMemoryCommitted(long nonHeapMemoryCommitted) {
			this.nonHeapMemoryCommitted = nonHeapMemoryCommitted;
		}

		public long getNonHeapMemoryInitial() {
			return nonHeapMemoryInitial;
		}

		public void setNonHeapMemoryInitial(long nonHeapMemoryInitial) {
			this.nonHeapMemoryInitial = nonHeapMemoryInitial;
		}

		public long getNonHeapMemoryMaximum() {
			return nonHeapMemoryMaximum;
		}

		public void setNonHeapMemoryMaximum(long nonHeapMemoryMaximum) {
			this.nonHeapMemoryMaximum = nonHeapMemoryMaximum;
		}

		public int getActiveThreadCount() {
			return activeThreadCount;
		}

		public void setActiveThreadCount(int activeThreadCount) {
			this.activeThreadCount = activeThreadCount;
		}

		public int getPeakThreadCount() {
			return peakThreadCount;
		}

		public void setPeakThreadCount(int peakThreadCount) {
			this.peakThreadCount = peakThreadCount;
		}
	}

	@Override
	protected List<IAMAction> getHandlerActions() {
		// Arrays.asList returns a fixed-size list backed by the shared static array.
		return Arrays.asList(authRoles);
	}
}
