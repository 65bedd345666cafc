/*
 * Writes a dump of every live JVM thread to a new file in the configured logs directory. The file
 * name is a fixed prefix, the node name when the cluster is connected, a millisecond timestamp and
 * a .tdmp suffix. Each ThreadInfo from the thread MXBean is formatted by buildOutput and appended
 * to the file. Failures are set on the response rather than logged. processResponse returns null,
 * so nothing is combined from other nodes.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;

import java.io.File;
import java.io.PrintWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jgroups.util.RspList;

public class PerformThreadDumpWorker extends AbstractSystemWorker {

	private PerformThreadDumpWorker() {
		super("Perform Thread Dump");
	}
	
    private static class PerformThreadDumpWorkerHolder { 
        public static final PerformThreadDumpWorker INSTANCE = new PerformThreadDumpWorker();
    }

    public static final PerformThreadDumpWorker getInstance() {
        return PerformThreadDumpWorkerHolder.INSTANCE;
    }

	@Override
	public WorkerResponse execute(SystemMessage w) {
		WorkerResponse wr = new WorkerResponse();
		PrintWriter fos = null;
		
		try {
			File d = LogManagerSettings.getInstance().getLogsDirectory();
			File f = new File(d, getFileName());
			fos = new PrintWriter(f);
			// Both flags true ask the JVM for locked monitors and locked synchronizers, which
			// buildOutput prints per frame and per thread.
			ThreadInfo[] threadInfo = ManagementFactory.getThreadMXBean().dumpAllThreads(true, true);
			for (ThreadInfo ti : threadInfo)
				fos.append(buildOutput(ti));
		} catch (Exception e) {
			// The exception is recorded but not logged; a partly written file may remain on disk.
			wr.setException(e);
		} finally {
			// Runs on success and failure alike, so the writer is closed even when formatting or
			// dumping throws partway through.
			IOUtils.closeQuietly(fos);
		}
		
		return wr;
	}
	
	private String getFileName() {
		StringBuffer buf = new StringBuffer();
		
		// The millisecond timestamp gives distinct names to dumps taken more than a millisecond
		// apart on the same node.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss.SSS",
				SystemInfo.getAdminInterfaceLocale());
		buf.append("goanywhere-");
		// The node name is added only while connected to the cluster, so dumps from different
		// nodes sharing a logs directory can be told apart.
		if (ClusterManager.getInstance().isConnected()) {
			buf.append(SystemInfo.getName());
			buf.append("-");
		}
		buf.append(sdf.format(new Date()));
		buf.append(".tdmp");
		
		return buf.toString();
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		return null;
	}
	
    /**
     * Formats one thread as a header line with name, id, state and any lock and owner, then one
     * line per stack frame. Under the top frame it adds what the thread is blocked or waiting on.
     * Under each frame it lists the monitors locked at that depth. A trailing block lists the
     * thread's locked synchronizers.
     */
    private String buildOutput(ThreadInfo ti) {
        StringBuilder sb = new StringBuilder("\"" + ti.getThreadName() + "\"" + " Id="
               + ti.getThreadId() + " " + ti.getThreadState());
           if (ti.getLockName() != null) {
               sb.append(" on " + ti.getLockName());
           }
           if (ti.getLockOwnerName() != null) {
               sb.append(" owned by \"" + ti.getLockOwnerName() + "\" Id=" + ti.getLockOwnerId());
           }
           if (ti.isSuspended()) {
               sb.append(" (suspended)");
           }
           if (ti.isInNative()) {
               sb.append(" (in native)");
           }
           sb.append('\n');
           for (int i=0; i < ti.getStackTrace().length; i++) {
               StackTraceElement ste = ti.getStackTrace()[i];
               sb.append("\tat " + ste.toString());
               sb.append('\n');
               // Lock detail is printed only under frame 0, since that is where a thread blocks or
               // waits; RUNNABLE and other states print nothing here.
               if (i==0 && ti.getLockInfo() != null) {
                   Thread.State ts = ti.getThreadState();
                   switch (ts) {
                   case BLOCKED:
                       sb.append("\t-  blocked on " + ti.getLockInfo());
                       sb.append('\n');
                       break;
                   case WAITING:
                       sb.append("\t-  waiting on " + ti.getLockInfo());
                       sb.append('\n');
                       break;
                   case TIMED_WAITING:
                       sb.append("\t-  waiting on " + ti.getLockInfo());
                       sb.append('\n');
                       break;
                   default:
                   }
               }

               for (MonitorInfo mi : ti.getLockedMonitors()) {
                   // A monitor's locked stack depth ties it to a frame: one with depth 2 is listed
                   // under the third frame.
                   if (mi.getLockedStackDepth() == i) {
                       sb.append("\t-  locked " + mi);
                       sb.append('\n');
                   }
               }
           }

           sb.append('\n');
           LockInfo[] locks = ti.getLockedSynchronizers();
           // The synchronizer block is skipped entirely when the thread holds none.
           if (locks.length > 0) {
               sb.append("\n\tNumber of locked synchronizers = " + locks.length);
               sb.append('\n');
               for (LockInfo li : locks)
               {
                   sb.append("\t- " + li);
                   sb.append('\n');
               }
           }
           sb.append('\n');

           return sb.toString();
    }
}
