/*
 * Runs the schedule named by the :name path value on POST. The name is placed on a
 * RunScheduleAction, which is executed as RUN_SCHEDULE with the session. The string execute
 * returns is written back as the body with status 200.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.RunScheduleAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Endpoint to execute (run) a specific schedule.
 */
@RestPath(value = "/v1/schedules/:name/run")
@SupportedMethods(methods = { HTTPMethod.POST })
public class RunScheduleHandler extends AbstractGACMDHandler {

  @Override
  public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
      Map<String, String> mapArgs, Map<String, Object> mapSession) throws AuthorizationException, Throwable {
    // Only POST is handled; any other method writes nothing here.
    switch (method) {
    case POST:
      processRun(response, mapArgs, mapSession);
      break;
    default:
      break;
    }
  }

  @SuppressWarnings("unchecked")
  public void processRun(HttpServletResponse response, Map<String, String> mapArgs, Map<String, Object> mapSession)
      throws Throwable {
    RunScheduleAction action = new RunScheduleAction();

    // Without a name key, the action runs with no schedule name set.
    if (mapArgs.containsKey("name")) {
      action.setScheduleNameElement(mapArgs.get("name"));
    }

    // Unlike the resource handlers, this handler keeps the string execute returns and sends it to
    // the client.
    String result = execute(SupportedCommand.RUN_SCHEDULE, action, mapSession);
    response.setStatus(HttpServletResponse.SC_OK);
    RestHandlerServlet.writeOutput(response, result);
  }
}
