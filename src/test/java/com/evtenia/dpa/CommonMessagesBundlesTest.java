package com.evtenia.dpa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every message bundle that the code names (ResourceBundle.getBundle, the *Messages classes and the
 * forms' bundle helpers) ships in src/main/resources, and holds every key that the code reads from
 * it. The sources are read as text, so the check runs whether or not the code they name compiles
 * yet.
 */
class CommonMessagesBundlesTest
{
	static final Path SOURCES = Paths.get("src/main/java");
	static final Path RESOURCES = Paths.get("src/main/resources");

	/**
	 * Keys and bundle names that the code builds at run time in a way the scan can't follow: the
	 * class, then the expression as written (without spaces), then the values it can have.
	 */
	static final Map<String, List<String>> RUNTIME_VALUES = new HashMap<>();

	/** Expressions that are not bundle reads at all, or whose values the code never lets reach a bundle. */
	static final Set<String> NOT_READ = new HashSet<>();

	@Test
	void everyBundleAndKeyTheCodeReadsResolves() throws IOException
	{
		CommonMessagesBundleScan scan = CommonMessagesBundleScan.of(SOURCES, RUNTIME_VALUES, NOT_READ);
		Map<String, Properties> bundles = new HashMap<>();
		List<String> missing = new ArrayList<>();
		for (CommonMessagesBundleScan.Use use : scan.uses())
		{
			Properties bundle = bundles.computeIfAbsent(use.bundle(), CommonMessagesBundlesTest::load);
			if (bundle == null)
				missing.add("no bundle " + use.bundle() + " (" + use.where() + ")");
			else if (use.key() != null && !bundle.containsKey(use.key()))
				missing.add("no key " + use.key() + " in " + use.bundle() + " (" + use.where() + ")");
		}
		for (CommonMessagesBundleScan.Open open : scan.unresolved())
			missing.add("cannot tell the " + open.what() + " of " + open.expression() + " (" + open.where() + ")");
		List<String> distinct = missing.stream().distinct().collect(Collectors.toList());
		assertTrue(distinct.isEmpty(), distinct.size() + " unresolved:\n" + String.join("\n", distinct));
	}

	static Properties load(String bundle)
	{
		Path file = RESOURCES.resolve(bundle.replace('.', '/') + ".properties");
		if (!Files.isRegularFile(file))
			return null;
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(file))
		{
			properties.load(in);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(file.toString(), e);
		}
		return properties;
	}
}
