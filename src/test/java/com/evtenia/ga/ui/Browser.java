package com.evtenia.ga.ui;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * A browser for the tests of the JSF apps: keeps the session cookie, opens views and posts their
 * forms as a person's browser does (every field of the form with its current value, JSF view
 * state included, plus the button pressed; multipart when the form's enctype says so), following
 * redirects.
 */
public final class Browser {

	private final String base;

	private final HttpClient client;

	/**
	 * A browser for the app whose URLs start with base, such as LicensedServer.adminUrl("").
	 */
	public Browser(String base) {
		this.base = base;
		// The CookieManager keeps the session cookie between requests. NORMAL follows every
		// redirect except one from HTTPS to HTTP.
		this.client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NORMAL).build();
	}

	/**
	 * Opens a path under the app, such as "/Dashboard.xhtml".
	 */
	public Page get(String path) throws Exception {
		// A path starting with "http" is taken as a full URL, as dialog passes one.
		return send(HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : base + path)).GET());
	}

	/**
	 * Posts the form of the page that holds the element with the id button (a command button or
	 * link: its id, or the part after the form's id), with the form's current values and the
	 * given name/value pairs (a name without ':' is taken inside the form, "username" as
	 * "form:username"; one with '.' as it stands, such as "javax.faces.behavior.event").
	 */
	public Page post(Page page, String button, String... nameValues) throws Exception {
		Element pressed = find(page.document, button);
		// With no element of that id, the page's first form is posted and no button is sent with
		// it.
		Element form = pressed == null ? page.document.selectFirst("form") : pressed.closest("form");
		if (form == null) {
			throw new IllegalStateException("no form for " + button + " in " + page.url + ":\n" + page.body);
		}
		if (form.attr("enctype").equalsIgnoreCase("multipart/form-data")) {
			// A multipart form is always posted multipart, even with no files, its file inputs
			// going as empty parts.
			return multipart(page, form, pressed, Map.of(), nameValues);
		}
		StringJoiner body = new StringJoiner("&");
		for (String[] field : fields(form, pressed, false, nameValues)) {
			body.add(URLEncoder.encode(field[0], StandardCharsets.UTF_8) + "="
				+ URLEncoder.encode(field[1], StandardCharsets.UTF_8));
		}
		// The action is resolved against the page's final URL, so a relative action still works
		// after redirects.
		URI action = URI.create(page.url).resolve(form.attr("action"));
		return send(HttpRequest.newBuilder(action).header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(body.toString())));
	}

	/**
	 * Posts the multipart form of the page that holds the button as a browser does when files are
	 * chosen in its file input fileInput (its id or the part after the form's id): the form's
	 * fields as post sends them, with the files (name, content, name, content...) of the input.
	 */
	public Page upload(Page page, String button, String fileInput, String... namesAndContents) throws Exception {
		Object[] files = new Object[namesAndContents.length];
		for (int i = 0; i < files.length; i++) {
			// Even indexes are file names; odd ones are contents, sent as UTF-8 bytes.
			files[i] = i % 2 == 0 ? namesAndContents[i] : namesAndContents[i].getBytes(StandardCharsets.UTF_8);
		}
		return upload(page, button, Map.of(fileInput, files));
	}

	/**
	 * As upload, for one file of binary content (a zip), with the given name/value pairs as post
	 * takes them.
	 */
	public Page upload(Page page, String button, String fileInput, String fileName, byte[] content, String... nameValues)
			throws Exception {
		return upload(page, button, Map.of(fileInput, new Object[] {fileName, content}), nameValues);
	}

	/**
	 * As upload, with files chosen in several file inputs: for each input (its id or the part after
	 * the form's id), its files (name, content, name, content...; content as bytes).
	 */
	public Page upload(Page page, String button, Map<String, Object[]> filesByInput, String... nameValues) throws Exception {
		Element pressed = find(page.document, button);
		// Unlike post, the button must be on the page: there is no fallback to the first form.
		return multipart(page, pressed.closest("form"), pressed, filesByInput, nameValues);
	}

	/**
	 * Posts the form multipart, its parts in the order of its fields: each file input with the
	 * files chosen in it (those filesByInput gives it), else as an empty file without a name.
	 */
	private Page multipart(Page page, Element form, Element pressed, Map<String, Object[]> filesByInput, String... nameValues)
			throws Exception {
		// The boundary changes with each call and must not appear in any part's content.
		String boundary = "----browser" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] field : fields(form, pressed, true, nameValues)) {
			Element input = form.selectFirst("input[type=file][name=\"" + field[0] + "\"]");
			// A file input takes the files of the key equal to its id or to the part after a
			// colon, so "files" matches "form:files".
			Object[] namesAndContents = input == null ? null : filesByInput.entrySet().stream()
				.filter(files -> input.id().equals(files.getKey()) || input.id().endsWith(":" + files.getKey()))
				.map(Map.Entry::getValue).findFirst().orElse(null);
			if (input == null) {
				part(body, boundary, field[0], null, field[1].getBytes(StandardCharsets.UTF_8));
			} else if (namesAndContents != null) {
				// Names and contents go in pairs; a trailing name with no content is not sent.
				for (int i = 0; i + 1 < namesAndContents.length; i += 2) {
					part(body, boundary, field[0], (String) namesAndContents[i], (byte[]) namesAndContents[i + 1]);
				}
			} else {
				// A file input with no files is sent as an empty part with an empty file name.
				part(body, boundary, field[0], "", new byte[0]);
			}
		}
		// The closing delimiter ends with "--" after the boundary.
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		URI action = URI.create(page.url).resolve(form.attr("action"));
		return send(HttpRequest.newBuilder(action).header("Content-Type", "multipart/form-data; boundary=" + boundary)
			.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())));
	}

	/**
	 * The fields a browser sends with the form: each field with its current value (a choice list's
	 * selected option, else its first; a list of several choices, its selected options; a pick
	 * list's side, the items it shows; checked boxes, each
	 * of a group, and radio buttons only), the button pressed (a link as the form's "_idcl"), then
	 * the given name/value pairs (a name without ':' is taken inside the form, one with '.' as it
	 * stands; a null value removes the field; a name given again adds a value, as boxes of one group
	 * checked together send). File inputs come in their place, with an empty value, when the form
	 * is sent multipart (withFiles).
	 */
	private static List<String[]> fields(Element form, Element pressed, boolean withFiles, String... nameValues) {
		String formId = form.id();
		Map<String, String> fields = new LinkedHashMap<String, String>();
		// the further values of a name: more boxes of a group checked, or a name given again
		List<String[]> more = new ArrayList<String[]>();
		for (Element input : form.select("input[name], select[name], textarea[name]")) {
			String type = input.attr("type");
			// Buttons are never sent unless pressed. File inputs are sent only when the form goes
			// multipart.
			if (type.equals("submit") || type.equals("button") || type.equals("image") || type.equals("file") && !withFiles) {
				continue;
			}
			// Unchecked boxes and radio buttons send nothing.
			if ((type.equals("checkbox") || type.equals("radio")) && !input.hasAttr("checked")) {
				continue;
			}
			// A pick list's select sits in this wrapper, and its values come from the items shown,
			// not from its options.
			boolean pickList = input.parent().hasClass("ui-picklist-list-wrapper");
			if (input.tagName().equals("select") && (pickList || input.hasAttr("multiple"))) {
				// a list of several choices sends its selected options; a pick list, the items its side shows
				for (Element chosen : pickList ? input.parent().select("li[data-item-value]") : input.select("option[selected]")) {
					String value = pickList ? chosen.attr("data-item-value") : chosen.attr("value");
					// The first value of a name keeps the field's place in the form; the rest
					// follow at the end.
					if (fields.containsKey(input.attr("name"))) {
						more.add(new String[] { input.attr("name"), value });
					} else {
						fields.put(input.attr("name"), value);
					}
				}
			} else if (input.tagName().equals("select")) {
				Element option = input.selectFirst("option[selected]");
				// With no selected option, the first one is sent, as a single-choice list shows
				// it.
				option = option == null ? input.selectFirst("option") : option;
				if (option != null) {
					fields.put(input.attr("name"), option.attr("value"));
				}
			} else if (input.tagName().equals("textarea")) {
				fields.put(input.attr("name"), input.text());
			} else if (type.equals("checkbox") && fields.containsKey(input.attr("name"))) {
				more.add(new String[] { input.attr("name"), input.attr("value") });
			} else {
				fields.put(input.attr("name"), input.attr("value"));
			}
		}
		// A link is sent as its id under "<form>:_idcl"; a button, as its own name and value.
		if (pressed != null && pressed.tagName().equals("a")) {
			fields.put(formId + ":_idcl", pressed.id());
		} else if (pressed != null) {
			fields.put(pressed.attr("name"), pressed.attr("value"));
		}
		Set<String> given = new HashSet<String>();
		// With form id "form", "username" becomes "form:username", while "form:x" and
		// "javax.faces.source" stand as given. A trailing name with no value is ignored.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			// inside the form, unless only a bare field of that name is there (a form with prependId="false")
			String name = nameValues[i].contains(":") || nameValues[i].contains(".")
				|| form.selectFirst("[name=\"" + formId + ":" + nameValues[i] + "\"]") == null
				&& form.selectFirst("[name=\"" + nameValues[i] + "\"]") != null ? nameValues[i] : formId + ":" + nameValues[i];
			// Only the first value given for a name clears the page's values, so
			// "roles","a","roles","b" sends roles=a and roles=b.
			if (given.add(name) || nameValues[i + 1] == null) {
				// the values given replace the page's
				fields.remove(name);
				more.removeIf(field -> field[0].equals(name));
			}
			// A name is in fields here only when it was given earlier in this loop, so this value
			// goes on as a further one.
			if (nameValues[i + 1] != null && fields.containsKey(name)) {
				more.add(new String[] { name, nameValues[i + 1] });
			} else if (nameValues[i + 1] != null) {
				fields.put(name, nameValues[i + 1]);
			}
		}
		List<String[]> all = new ArrayList<String[]>();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			all.add(new String[] { field.getKey(), field.getValue() });
		}
		// Further values come after every single field, not next to their name's first value.
		all.addAll(more);
		return all;
	}

	/**
	 * The dialog that the page opens through PrimeFaces' dialog framework (the page's openDialog
	 * script), as the browser shows it in a frame.
	 */
	public Page dialog(Page page) throws Exception {
		String[] opened = opened(page);
		// pfdlgcid is appended with "&" when the address already has a query, else with "?".
		return get(URI.create(page.url).resolve(opened[0]) + (opened[0].contains("?") ? "&" : "?") + "pfdlgcid=" + opened[1]);
	}

	/**
	 * What the browser does once the dialog that the page opened has closed: the ajax request of
	 * the dialogReturn event of the button that opened it (what its behavior processes), and the
	 * page with the parts that the answer renders replaced.
	 */
	public Page dialogReturn(Page page) throws Exception {
		String[] opened = opened(page);
		// The dialog's conversation id goes back under "<button>_pfdlgcid", the button being the
		// one that opened it.
		return behavior(page, opened[2], "dialogReturn", opened[2] + "_pfdlgcid", opened[1]);
	}

	/**
	 * The ajax request that the behavior of the component source (its id, or the part after the
	 * form's id) sends for the event, such as a table's "rowSelectCheckbox" when a row is ticked
	 * (what its behavior processes, with the form's fields and the given name/value pairs as post
	 * takes them; an f:ajax's request as its script sends it), and the page with the parts that the
	 * answer renders replaced.
	 */
	public Page behavior(Page page, String sourceId, String event, String... nameValues) throws Exception {
		Element source = find(page.document, sourceId);
		// the behavior's script: {s:"<source>",e:"<event>",f:"<form>",p:"<processed>",u:"<rendered>"...}
		Matcher behavior = Pattern.compile("\\{s:\"" + Pattern.quote(source.id()) + "\",e:\"" + event + "\"[^}]*").matcher(page.body);
		// An empty script means the component has no such behavior, and the f:ajax form below is
		// tried.
		String script = behavior.find() ? behavior.group() : "";
		Matcher process = Pattern.compile("p:\"([^\"]*)\"").matcher(script);
		Matcher render = Pattern.compile("u:\"([^\"]*)\"").matcher(script);
		String behaviorEvent = event;
		if (script.isEmpty()) {
			// an f:ajax: jsf.ajax.request('<source>',event,{execute:'..',render:'..','javax.faces.behavior.event':'..'})
			// in the source's on<event>, or in that of the choice of a radio group given among the values
			Element caller = source;
			// The first element with such a handler is taken. A later one replaces it only when
			// its value is among the given values, as the chosen radio button.
			for (Element each : source.select("[on" + event + "*='jsf.ajax.request']")) {
				if (caller == source || List.of(nameValues).contains(each.attr("value"))) {
					caller = each;
				}
			}
			script = caller.attr("on" + event);
			source = caller;
			process = Pattern.compile("execute:'([^']*)'").matcher(script);
			render = Pattern.compile("render:'([^']*)'").matcher(script);
			Matcher named = Pattern.compile("'javax.faces.behavior.event':'([^']*)'").matcher(script);
			behaviorEvent = named.find() ? named.group(1) : event;
		}
		Element form = source.closest("form");
		// These names hold '.', so fields keeps them unprefixed. Execute defaults to the source's
		// own id, and "@form" in render becomes the form's id.
		List<String> given = new ArrayList<String>(List.of("javax.faces.partial.ajax", "true", "javax.faces.source", source.id(),
			"javax.faces.partial.execute", process.find() ? process.group(1).trim() : source.id(),
			"javax.faces.partial.render", render.find() ? render.group(1).trim().replace("@form", form.id()) : "",
			"javax.faces.behavior.event", behaviorEvent, "javax.faces.partial.event", event));
		given.addAll(List.of(nameValues));
		StringJoiner body = new StringJoiner("&");
		// No button is pressed for an ajax request; only the form's fields and the values above
		// go.
		for (String[] field : fields(form, null, false, given.toArray(new String[0]))) {
			body.add(URLEncoder.encode(field[0], StandardCharsets.UTF_8) + "=" + URLEncoder.encode(field[1], StandardCharsets.UTF_8));
		}
		HttpResponse<String> answer = client.send(HttpRequest.newBuilder(URI.create(page.url).resolve(form.attr("action")))
			.header("Content-Type", "application/x-www-form-urlencoded").header("Faces-Request", "partial/ajax")
			.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
		// The page is cloned, so the page passed in stays as it was.
		Document updated = page.document.clone();
		String state = "";
		for (Element update : Jsoup.parse(answer.body(), "", Parser.xmlParser()).select("update")) {
			// The view state's update carries an id containing "javax.faces.ViewState", not a page
			// element's id.
			if (update.id().contains("javax.faces.ViewState")) {
				state = update.text();
			} else if (updated.getElementById(update.id()) != null) {
				// An update for an id that is not on the page is skipped. The fragment's first
				// element replaces the old one.
				updated.getElementById(update.id()).replaceWith(Jsoup.parseBodyFragment(update.text()).body().child(0));
			}
		}
		// as the JSF script does, every form gets the new view state
		for (Element each : updated.select("form")) {
			// A form without a view state field gets one, so the next post from it sends the
			// state.
			if (each.selectFirst("input[name=javax.faces.ViewState]") == null) {
				each.appendElement("input").attr("type", "hidden").attr("name", "javax.faces.ViewState");
			}
			// When the answer carries no view state, every form's state becomes "".
			each.select("input[name=javax.faces.ViewState]").val(state);
		}
		// The status is the ajax answer's; the URL stays the page's, since no navigation took
		// place.
		return new Page(answer.statusCode(), page.url, updated.outerHtml());
	}

	/**
	 * The dialog the page opens: its address, its conversation id and the button that opened it.
	 */
	private static String[] opened(Page page) {
		// The groups are the dialog's address, its conversation id and the id of the button that
		// opened it.
		Matcher opened = Pattern.compile("PrimeFaces.openDialog\\(\\{url:'([^']*)',pfdlgcid:'([^']*)',sourceComponentId:'([^']*)'")
			.matcher(page.body);
		if (!opened.find()) {
			throw new IllegalStateException("no dialog opened by " + page.url + ":\n" + page.text());
		}
		// the script's text escapes "&" as \x26 and "/" and "-" with a backslash
		String[] parts = new String[3];
		for (int i = 0; i < 3; i++) {
			// For example, "a\x26b" becomes "a&b" and "\/x" becomes "/x". Every backslash left is
			// dropped.
			parts[i] = opened.group(i + 1).replace("\\x26", "&").replace("\\", "");
		}
		return parts;
	}

	private static void part(ByteArrayOutputStream body, String boundary, String name, String fileName, byte[] value) throws Exception {
		// Only file parts carry a file name and a content type. Lines end with CRLF, as multipart
		// requires.
		String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
			+ (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream") + "\r\n\r\n";
		body.write(head.getBytes(StandardCharsets.UTF_8));
		body.write(value);
		body.write("\r\n".getBytes(StandardCharsets.UTF_8));
	}

	private static Element find(Document document, String id) {
		// The first element in document order wins, so "save" also matches "form:dlg:save" when
		// that comes first.
		for (Element element : document.select("[id]")) {
			if (element.id().equals(id) || element.id().endsWith(":" + id)) {
				return element;
			}
		}
		return null;
	}

	private Page send(HttpRequest.Builder request) throws Exception {
		HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
		// The URL is the final one, after redirects.
		return new Page(response.statusCode(), response.uri().toString(), response.body());
	}

	/**
	 * A page as the browser got it: status, final URL after redirects, body and its parsed form.
	 */
	public static final class Page {

		public final int status;

		public final String url;

		public final String body;

		public final Document document;

		Page(int status, String url, String body) {
			this.status = status;
			this.url = url;
			this.body = body;
			// The URL is the base, so relative links and actions resolve against it.
			this.document = Jsoup.parse(body, url);
		}

		/**
		 * The page's visible text.
		 */
		public String text() {
			return document.text();
		}
	}
}
