package com.evtenia.ga.core.services;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.dpa.services.ServiceStatus;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.services.pesit.GPesitService;
import com.evtenia.ga.core.services.pesit.PesitServiceSettings;
import com.evtenia.ga.data.db.pesit.PesitIdentificationVO;

import org.junit.jupiter.api.Test;

/**
 * The PeSIT service, as the services page starts and stops it, on its stand-in engine (which
 * speaks no PeSIT; see the README).
 */
class PesitServiceIT {

	@Test
	void startsAndStops() throws Exception {
		LicensedServer.start();
		// as the PeSIT settings page saves a server id, which the service requires
		PesitServiceSettings settings = PesitServiceSettings.getCurrentSettings();
		PesitIdentificationVO serverId = new PesitIdentificationVO();
		serverId.setServerId("MFTSERVER");
		settings.getServerIds().add(serverId);
		settings.save();
		GPesitService service = GPesitService.getInstance();
		service.start();
		assertEquals(ServiceStatus.STARTED, service.getStatus());
		service.stop();
		assertEquals(ServiceStatus.STOPPED, service.getStatus());
	}
}
