package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Opens every view file of the admin app (all .xhtml files outside WEB-INF) as the signed-in first
 * administrator. A view may send the browser on elsewhere (a view that needs a selected item);
 * only where it ends counts: the status must be 200 and the page must show no error, neither the
 * error page of the app's error handler, nor an EL or view error, nor the sign-in view's "not
 * authorized".
 */
class AdminViewsIT {

	private static final Path VIEWS = Paths.get("src/main/webapp/adminroot");

	/**
	 * Matches an exception class name or javax.el anywhere in the raw body, e.g.
	 * "javax.faces.FacesException" or "javax.el.PropertyNotFoundException".
	 */
	private static final Pattern EXCEPTION = Pattern.compile("\\b[\\w.]*(Exception|javax\\.el)\\b");

	@Test
	void everyViewOpens() throws Exception {
		// Read once, before the views, from the same bundles the app takes its wording from.
		List<String> errorTexts = errorTexts();
		List<String> failures = new ArrayList<>();
		Browser browser = AdminSession.signedIn();
		for (String view : views()) {
			Browser.Page page;
			try {
				page = browser.get(view);
			}
			catch (IOException e) {
				// the answer broke off (an error after the page had begun)
				failures.add(view + ": no complete answer: " + e.getMessage());
				// The broken answer may have spoiled the session, so a fresh sign-in keeps the
				// remaining views checked.
				browser = AdminSession.signedIn();
				continue;
			}
			String text = page.text();
			String failure = null;
			if (page.status != 200) {
				failure = "status " + page.status;
			} else if (EXCEPTION.matcher(page.body).find()) {
				failure = "error " + firstMatch(page.body);
			} else {
				for (String errorText : errorTexts) {
					if (text.contains(errorText)) {
						failure = "error page: " + errorText;
						break;
					}
				}
			}
			if (failure != null) {
				failures.add(view + " (ended on " + page.url + "): " + failure);
			}
			if (page.url.endsWith("/auth/Login.xhtml")) {
				// the view ended the session or left it: the next views get a new one
				browser = AdminSession.signedIn();
			}
		}
		assertTrue(failures.isEmpty(), failures.size() + " views fail:\n" + String.join("\n", failures));
	}

	/**
	 * Every .xhtml file under the webapp root except WEB-INF, as sorted URL paths such as
	 * /auth/Login.xhtml. Backslashes become slashes so the paths work on Windows too.
	 */
	private static List<String> views() throws Exception {
		try (Stream<Path> files = Files.walk(VIEWS)) {
			return files.filter(file -> file.toString().endsWith(".xhtml"))
				.map(file -> "/" + VIEWS.relativize(file).toString().replace('\\', '/'))
				.filter(view -> !view.startsWith("/WEB-INF/"))
				.sorted()
				.collect(Collectors.toList());
		}
	}

	/**
	 * The titles and descriptions the app's error handler puts on its error page, and the sign-in
	 * view's message for a page the user may not open.
	 */
	private static List<String> errorTexts() {
		List<String> texts = new ArrayList<>();
		ResourceBundle errors = ResourceBundle.getBundle("com.evtenia.dpa.j2ee.services.ErrorHandlerServlet");
		for (Enumeration<String> keys = errors.getKeys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			if (key.startsWith("title.") || key.startsWith("description.")) {
				texts.add(errors.getString(key));
			}
		}
		texts.add(ResourceBundle.getBundle("com.evtenia.dpa.security.SecurityMessages").getString("error.notAuthorized"));
		return texts;
	}

	private static String firstMatch(String body) {
		Matcher m = EXCEPTION.matcher(body);
		// This find() always succeeds: firstMatch is only called after the same pattern matched
		// this body.
		m.find();
		// Shows 80 characters on either side of the match, with whitespace folded, to keep the
		// failure line short.
		int start = Math.max(0, m.start() - 80);
		return body.substring(start, Math.min(body.length(), m.end() + 80)).replaceAll("\\s+", " ");
	}
}
