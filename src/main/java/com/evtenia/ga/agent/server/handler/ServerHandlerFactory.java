/*
 * Picks a new handler for a connection from its message-type byte: 1 registration, 2 control, 3
 * data, 4 proxy, 5 upgrade. Every call builds a fresh handler, and any other type returns null,
 * which the caller must handle.
 */
package com.evtenia.ga.agent.server.handler;

import com.evtenia.agent.common.version.DataPipelineVersion;

import io.netty.channel.ChannelHandler;
import io.netty.channel.group.ChannelGroup;

public class ServerHandlerFactory {

	public static ChannelHandler getHandler(byte messageType,
			byte version, ChannelGroup cg) {
		switch (messageType) {
		case 1: {
			return new ServerRegistrationHandlerV1(version, cg);
		} 
		case 2: {
			return new ServerControlHandlerV1(version, cg);
		}
		case 3: {
			return getDataHandler(version, cg);
		}		
		case 4: {
			return new ServerProxyHandler(version, cg);
		} 
		case 5: {
			return new ServerUpgradeHandlerV1(version, cg);
		} 
		default: {
			return null;
		}
		}
	}

	private static ChannelHandler getDataHandler(byte version, ChannelGroup cg) {
		// Data handlers also depend on the pipeline version: versions 1 to 3 get their own class,
		// and any other parsed version, including newer ones, falls to ServerDataHandlerV4.
		DataPipelineVersion v = DataPipelineVersion.parse(version);
		switch (v) {
		case VERSION_1:
			return new ServerDataHandlerV1(version, cg);
		case VERSION_2:
			return new ServerDataHandlerV2(version, cg);
		case VERSION_3:
			return new ServerDataHandlerV3(version, cg);			
		default:
			return new ServerDataHandlerV4(version, cg);
		}
	}

}
