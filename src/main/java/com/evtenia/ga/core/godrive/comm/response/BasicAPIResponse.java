/*
 * Response type that adds no fields to the inherited GoDriveAPIResponse.
 */
package com.evtenia.ga.core.godrive.comm.response;

import com.evtenia.ga.core.godrive.comm.GoDriveAPIResponse;

public class BasicAPIResponse extends GoDriveAPIResponse {

}
