/*
 * Builds the active-transfers monitor. Each refresh gathers the current transfers for the chosen
 * system or for all systems and merges them into monitoredStreams, keyed by stream id. Per-stream
 * and total inbound and outbound rates come from how many bytes each stream moved since the
 * previous refresh. Local throttled streams, local FC transfers from FCResourceManager and
 * transfers reported by other cluster members feed one map. monitoredStreams and lastRefreshed are
 * the state carried between refreshes, and the streams are finally split into sorted workflow and
 * service table models.
 */
package com.evtenia.ga.ui.admin.transfers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.bandwidth.BandwidthThrottleMonitor;
import com.evtenia.commons.bandwidth.BandwidthThrottleStream;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.jgroups.ClusterManagerMessages;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.db.system.ActiveSystemVO;
import com.evtenia.ga.projects.tasks.filecatalyst.manager.FCResourceManager;
import com.evtenia.ga.projects.tasks.filecatalyst.manager.FCTransferInformation;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveTransfersForm implements Serializable, BaseNavigationForm {
    
    private static final Logger LOGGER  = LoggerFactory.getLogger(ActiveTransfersForm.class);
    
    private static final long serialVersionUID = 1711517510165687696L;

    private boolean autoRefresh = false;

    /**
     * Epoch milliseconds of the previous refresh, and 0 before the first; the first interval is
     * therefore very large, but no stream is known yet, so the first rates are all 0.
     */
    private long lastRefreshed = 0L;

    private ActiveTransferDataModel workflowDataModel = null;

    private ActiveTransferDataModel servicesDataModel = null;

    /**
     * Streams seen on earlier refreshes, keyed by id; entries are updated in place so that rates
     * can be computed from byte deltas.
     */
    private Map <String, MonitoredStreamInfo> monitoredStreams = null;

    /**
     * Holds total rates in bytes per second over the last interval, not byte counts.
     */
    private long outboundBytes = 0l;

    private long inboundBytes = 0l;

    /**
     * Empty or null means all systems; otherwise this holds the name of a cluster member.
     */
    private String selectedSystemName = null;

    private List <SelectItem> availableSystems = null;
    
    /**
     * The map must exist before refresh() runs, because refreshData both reads it and fills it.
     */
    public ActiveTransfersForm() {
        this.autoRefresh = true;
        this.monitoredStreams = new HashMap<String, MonitoredStreamInfo>();
        refresh();
    }

    /**
     * Order matters: refreshData measures the elapsed time from the old lastRefreshed, so the
     * timestamp is updated only afterwards.
     */
    public void refresh() {
        refreshData();
        lastRefreshed = System.currentTimeMillis();
    }

    public void autoRefreshChanged(AjaxBehaviorEvent event) {
    }

    /**
     * Merges transfers into one map keyed by id; for a duplicate id the later putAll wins, so
     * remote results override local ones when all systems are shown.
     */
    private Map <String, MonitoredStreamInfo> getActiveTransfers() {
        Map <String, MonitoredStreamInfo> activeTransfers = new HashMap<String, MonitoredStreamInfo>();

        Address address = getSelectedSystemAddress();
        //All Systems
        if (address == null) {
            activeTransfers.putAll(getLocalTransfers());
            activeTransfers.putAll(getLocalFCTransfers());

            // Asks the other systems for their transfers; an error is only logged, and the local
            // transfers remain in the result.
            WorkerResponse response = SystemWorkerDispatcher.getActiveTransfers();
            if (response.getException() != null) {
                LOGGER.error(response.getException().getMessage(), response.getException());
            }
            else {
                Map <String, MonitoredStreamInfo> temp = (Map <String, MonitoredStreamInfo>)response.getValue();
                if (temp != null) {
                    activeTransfers.putAll(temp);
                }
            }
        }
        //specific system
        else {
            // The local system is recognized by comparing its name with the address text, ignoring
            // case, and then only its throttled streams are gathered.
            if (SystemInfo.getName().equalsIgnoreCase(address.toString())) {
                activeTransfers.putAll(getLocalTransfers());
            }
            else {
                // A remote member is queried directly; on error the result stays empty and the
                // error is logged.
                WorkerResponse response = SystemWorkerDispatcher.getActiveTransfers(address);
                if (response.getException() != null) {
                    LOGGER.error(response.getException().getMessage(), response.getException());
                }
                else {
                    Map <String,MonitoredStreamInfo> temp = (Map <String, MonitoredStreamInfo>)response.getValue();
                    if (temp != null) {
                        activeTransfers.putAll(temp);
                    }
                }
            }
        }

        return activeTransfers;
    }

    /**
     * Wraps every inbound and then every outbound throttled stream, tagged with this system's
     * name; an id present in both maps keeps the outbound entry.
     */
    private Map <String, MonitoredStreamInfo> getLocalTransfers() {
        Map <String, MonitoredStreamInfo> transfers = new HashMap<String, MonitoredStreamInfo>();

        Map <String, BandwidthThrottleStream> inboundStreams = BandwidthThrottleMonitor.getInstance().getInboundStreams();
        for (BandwidthThrottleStream stream : inboundStreams.values()) {
            transfers.put(stream.getId(), new MonitoredStreamInfo(stream.getId(), stream.isThrottled(),
                    stream.getTotalBytesTransferred(), stream.getTransferInfo(), SystemInfo.getName()));
        }

        Map <String, BandwidthThrottleStream> outboundStreams = BandwidthThrottleMonitor.getInstance().getOutboundStreams();
        for (BandwidthThrottleStream stream : outboundStreams.values()) {
            transfers.put(stream.getId(), new MonitoredStreamInfo(stream.getId(), stream.isThrottled(),
                    stream.getTotalBytesTransferred(), stream.getTransferInfo(), SystemInfo.getName()));
        }

        return transfers;
    }

    /**
     * FC transfers report their own current rate, so they are marked as not calculating and get
     * that rate at once instead of waiting for a second refresh.
     */
    private Map <String, MonitoredStreamInfo> getLocalFCTransfers() {
        Map <String, MonitoredStreamInfo> transfers = new HashMap<String, MonitoredStreamInfo>();
        
        List <FCTransferInformation> activeFCTransfers = FCResourceManager.INSTANCE.getActiveTransfers();
        for (FCTransferInformation transfer : activeFCTransfers) {
            MonitoredStreamInfo monitoredStream = new MonitoredStreamInfo(transfer.getId(), false,
                transfer.getBytesTransferred(), transfer.getMftTransferInfo(), SystemInfo.getName());
            monitoredStream.setCalculating(false);
            monitoredStream.setCurrentBps(transfer.getCurrentRate());
            transfers.put(transfer.getId(), monitoredStream);
        }
        
        
        return transfers;    
    }

    /**
     * Returns null, meaning all systems, when no name is chosen, when clustering is off, or when
     * no member's address text matches the name ignoring case; the last case is also logged.
     */
    private Address getSelectedSystemAddress() {
        if (!StringUtilities.isEmpty(selectedSystemName)) {
            if (SystemInfo.isClusterEnabled()) {
                List members = ClusterManager.getInstance().getMembers();
                if (members != null) {
                    for (Object object : members) {
                        Address address = (Address) object;
                        if (selectedSystemName.equalsIgnoreCase(address.toString())) {
                            return address;
                        }
                    }
                }

                String error = MessageFormat.format(ClusterManagerMessages.getSystemString("error.systemNotFound"), selectedSystemName);
                LOGGER.error(error);

            }

        }

        return null;
    }

    private void refreshData() {
        // Seconds since the previous refresh; for example, 2500 ms gives 2.5.
        double elapsedTime = (System.currentTimeMillis() - lastRefreshed) / 1000.0;
        long newValue = 0l;
        Map <String, MonitoredStreamInfo> currentStreams = getActiveTransfers();
        long currentOutbound = 0;
        long currentInbound = 0;

        for (MonitoredStreamInfo tempInfo : currentStreams.values()) {
            // Known streams are updated in place from the new snapshot; a new stream is stored as
            // received and adds no bytes until the next refresh, since there is no earlier total
            // to subtract.
            if (monitoredStreams.containsKey(tempInfo.getId())) {
                MonitoredStreamInfo streamInfo = monitoredStreams.get(tempInfo.getId());
                // A total that grows from 1000 to 6000 over 2.5 s gives newValue 5000 and a
                // per-stream rate of 2000 bytes/s.
                newValue = tempInfo.getTotalTransferred() - streamInfo.getTotalTransferred();
                //Bandwidth metrics applied based on outbound/inbound
                if (streamInfo.getTransferInfo().isOutbound()) {
                    currentOutbound = currentOutbound + newValue;
                }
                else {
                    currentInbound = currentInbound + newValue;
                }

                streamInfo.setCurrentBps((long) (newValue / elapsedTime));
                streamInfo.setTotalTransferred(tempInfo.getTotalTransferred());
                streamInfo.setCalculating(false);
                streamInfo.setThrottled(tempInfo.isThrottled());
            }
            else {
                monitoredStreams.put(tempInfo.getId(), tempInfo);
            }
        }

        // Totals are divided by the same interval, so they equal the sum of the per-stream rates
        // of streams known on both refreshes.
        this.outboundBytes = (long)(currentOutbound / elapsedTime);
        this.inboundBytes = (long)(currentInbound / elapsedTime);

        //Remove stale records
        Iterator <String> iter = monitoredStreams.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (!currentStreams.containsKey(key)) {
                iter.remove();
            }
        }

        prepareDataForDisplay();
    }

    /**
     * Splits the streams into workflow transfers and all other types, sorts each group by
     * MonitoredStreamInfo's own compareTo, and builds fresh table models on every refresh.
     */
    private void prepareDataForDisplay() {
        List <MonitoredStreamInfo> workflows = new ArrayList<MonitoredStreamInfo>();
        List <MonitoredStreamInfo> services = new ArrayList<MonitoredStreamInfo>();

        for (MonitoredStreamInfo value : monitoredStreams.values()) {
            if (value.getTransferInfo().getType() == TransferInfo.TransferType.WORKFLOW) {
                workflows.add(value);
            }
            else {
                services.add(value);
            }
        }

        Comparator <MonitoredStreamInfo> comparator = new Comparator<MonitoredStreamInfo>() {
            public int compare(MonitoredStreamInfo o1, MonitoredStreamInfo o2) {
                return o1.compareTo(o2);
            }
        };

        Collections.sort(workflows, comparator);
        Collections.sort(services, comparator);

        workflowDataModel = new ActiveTransferDataModel(workflows);
        servicesDataModel = new ActiveTransferDataModel(services);
    }

    /**
     * Built once and cached: the first item has an empty value labelled All Systems, which means
     * no filter, followed by one item per active system name; NoDataFoundException leaves only
     * that first item, and a DAOException is also shown as a UI error.
     */
    public List <SelectItem> getAvailableSystems(){
        if(availableSystems == null){
            availableSystems = new ArrayList<SelectItem>();

            List <ActiveSystemVO> systems = new ArrayList<ActiveSystemVO>();

            try {
                systems = SystemAPI.getActiveSystems(AdminClientUIUtilities.getAdminUserSession(), false);
            }
            catch(NoDataFoundException e){
            }
            catch (DAOException e) {
                UIUtilities.addError(e);
            }

            SelectItem item = new SelectItem("", "All Systems");
            availableSystems.add(item);

            if(systems != null && systems.size() > 0){
                for(ActiveSystemVO tempSystem : systems){
                    SelectItem temp = new SelectItem(tempSystem.getName(),tempSystem.getName());
                    availableSystems.add(temp);
                }
            }
        }

        return availableSystems;
    }

    /**
     * After the system filter changes, the refresh drops streams outside the new selection as
     * stale.
     */
    public void filterChanged(AjaxBehaviorEvent event) {
        refresh();
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * Formats the epoch-millisecond timestamp with the configured timestamp format.
     */
    public String getLastRefreshed() {
        return DPASettings.getCurrentSettings().getTimestampFormat().format(lastRefreshed);
    }

    public void setLastRefreshed(long lastRefreshed) {
        this.lastRefreshed = lastRefreshed;
    }

    public ActiveTransferDataModel getWorkflowDataModel() {
        return workflowDataModel;
    }

    public ActiveTransferDataModel getServicesDataModel() {
        return servicesDataModel;
    }

    @Override
    public String getNavigationRule() {
        return "activeTransfers";
    }

    /**
     * Formats the stored total outbound rate for display; for example, 2048 gives "2.00 KB/s".
     */
    public String getOutboundBytes() {
        return BandwidthMonitorsConverter.formatTransferRate(outboundBytes);
    }

    public String getInboundBytes() {
        return BandwidthMonitorsConverter.formatTransferRate(inboundBytes);
    }

    public String getSelectedSystemName() {
        return selectedSystemName;
    }

    public void setSelectedSystemName(String selectedSystemName) {
        this.selectedSystemName = selectedSystemName;
    }

    public boolean isClusterModeEnabled(){
        return SystemInfo.isClusterEnabled();
    }
}
