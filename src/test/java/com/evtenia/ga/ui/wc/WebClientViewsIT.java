package com.evtenia.ga.ui.wc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Opens every view file of the web client as a signed-in web user: each answers 200 and shows no
 * error page or EL/view error.
 */
class WebClientViewsIT {

	/**
	 * A relative path, resolved against the working directory the tests run in.
	 */
	private static final Path ROOT = Paths.get("src/main/webapp/ghttpsroot");

	private static final String INVALID_BROWSER = "/webclient/InvalidBrowser.xhtml";

	@Test
	void everyViewOpens() throws Exception {
		List<String> views;
		try (Stream<Path> files = Files.walk(ROOT)) {
			// Views under WEB-INF are left out. Windows separators become "/" so each path works
			// as a URL, and sorting keeps the order the same on every run.
			views = files.filter(p -> p.toString().endsWith(".xhtml") && !p.startsWith(ROOT.resolve("WEB-INF")))
				.map(p -> "/" + ROOT.relativize(p).toString().replace('\\', '/')).sorted().collect(Collectors.toList());
		}
		// This page ends the session it is shown in, so it comes last.
		views.remove(INVALID_BROWSER);
		views.add(INVALID_BROWSER);
		Browser browser = WebClientSession.signedIn();
		List<String> failures = new ArrayList<String>();
		// Failures are collected rather than asserted one by one, so a single run reports every
		// broken view.
		for (String view : views) {
			Browser.Page page = browser.get(view);
			String text = page.text();
			// A 200 alone is not enough, because an error page or EL error can still arrive in a
			// 200 body.
			if (page.status != 200 || text.contains("Internal Server Error") || text.contains("PropertyNotFoundException")
				|| text.contains("ELException") || text.contains("MethodNotFoundException") || text.contains("TagException")) {
				failures.add(view + " -> " + page.status + " " + page.url + ": " + text);
			}
		}
		assertTrue(failures.isEmpty(), String.join("\n", failures));
	}
}
