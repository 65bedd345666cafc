package com.evtenia.dpa;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Reads the Java sources as text and lists, for every bundle the code names, the keys it reads from
 * it: through ResourceBundle.getBundle(...).getString(...), through bundle variables and fields, and
 * through every helper method that hands a key (or a bundle) on to such a read, however many calls
 * deep (the *Messages classes, the forms' getBundleString helpers, message objects that keep a key
 * for later). Keys and bundle names built from an enum (prefix + value.name()) take every constant
 * of the enum; what it can't follow it lists as unresolved, unless the test's tables give the values.
 */
final class CommonMessagesBundleScan
{
	/** A bundle (and key, or null for the bundle alone) that the code reads, with the MessageFormat argument count (-1: none). */
	record Use(String bundle, String key, int args, String where, boolean optional)
	{
	}

	/** A key or bundle name that the scan could not work out. */
	record Open(String what, String expression, String where)
	{
	}

	// ------------------------------------------------------------------------------------------
	// Tokens and the structure of the files
	// ------------------------------------------------------------------------------------------

	static final int ID = 0, STR = 1, CHR = 2, NUM = 3, OP = 4;

	/**
	 * One token: kind is ID, STR, CHR, NUM or OP; a string or char literal's text is its unescaped
	 * value without quotes; line is where the token starts, counting from 1.
	 */
	record Tok(int kind, String text, int line)
	{
		/**
		 * Only identifiers, numbers and operators compare by text, so a string literal "if" is
		 * never taken for the keyword.
		 */
		boolean is(String s)
		{
			return kind != STR && kind != CHR && text.equals(s);
		}
	}

	/**
	 * Words that can come right before a name or '(' without being a type or a method name; they
	 * tell declarations and calls apart from statements.
	 */
	static final Set<String> KEYWORDS = Set.of("if", "for", "while", "switch", "catch", "synchronized", "return", "new", "throw",
			"case", "else", "do", "try", "finally", "assert", "yield", "instanceof", "super", "this", "default");

	/**
	 * One parsed file: its tokens; match[i], the index of the bracket paired with the one at i (-1
	 * when it is no bracket or has no pair); imports by simple name; and its top-level types.
	 */
	static final class Src
	{
		Path path;
		String pkg = "";
		List<Tok> t;
		int[] match;
		final Map<String, String> imports = new HashMap<>();
		final List<String> stars = new ArrayList<>();
		final Map<String, String> staticImports = new HashMap<>();
		final List<String> staticStars = new ArrayList<>();
		final List<Type> types = new ArrayList<>();

		/**
		 * An index outside the tokens gives END, so looking ahead or behind needs no bounds check.
		 */
		Tok tok(int i)
		{
			return i >= 0 && i < t.size() ? t.get(i) : END;
		}
	}

	/**
	 * An operator whose text matches nothing the parser looks for.
	 */
	static final Tok END = new Tok(OP, "<end>", 0);

	/**
	 * fqn joins member types with '.', and an enum constant's body with '$'. superType and
	 * interfaceTypes are set by link; subs is the reverse link.
	 */
	static final class Type
	{
		Src src;
		String name, fqn;
		Type outer;
		String superName;
		final List<String> interfaces = new ArrayList<>();
		boolean isEnum;
		final Map<String, Field> fields = new LinkedHashMap<>();
		final List<Method> methods = new ArrayList<>();
		final Map<String, Type> inner = new HashMap<>();
		final List<String> constants = new ArrayList<>();
		final List<Type> subs = new ArrayList<>();
		Type superType;
		final List<Type> interfaceTypes = new ArrayList<>();
	}

	/**
	 * bs..be is the body's token range (bs -1 when there is no body). Pseudo methods stand for
	 * code outside any method: an initializer block (<init>), a field initializer (<field x>) or
	 * an enum constant's argument list (<enum X>). sinks and rets are cached per dispatch class
	 * (self); busy and retBusy hold the self values in progress, which stops recursion.
	 */
	static final class Method
	{
		Type owner;
		String name, ret;
		boolean ctor, isStatic, varargs, pseudo;
		final List<String> pNames = new ArrayList<>();
		final List<String> pTypes = new ArrayList<>();
		int bs = -1, be = -1;
		final Map<Type, List<Sink>> sinks = new HashMap<>();
		final Map<Type, Set<V>> rets = new HashMap<>();
		final Set<Type> busy = new HashSet<>(), retBusy = new HashSet<>();
	}

	/**
	 * is..ie is the initializer's token range (-1 when there is none); value caches fieldValue,
	 * and busy breaks cycles between fields.
	 */
	static final class Field
	{
		Type owner;
		String name, type;
		int is = -1, ie = -1;
		boolean isStatic, isFinal;
		Method init;
		Set<V> value;
		boolean busy;
	}

	/**
	 * A symbolic value. S: a string; B: a resource bundle of that name; P: parameter idx of the
	 * method being read (pre + value + suf; bundle: the parameter is a bundle or names one);
	 * C: the instance field that constructor parameter idx of class s sets; Q: two parameters joined,
	 * pre + parameter idx + where + parameter s + suf; U: unknown (s is the expression, where its place).
	 */
	record V(char k, String s, int idx, String pre, String suf, boolean bundle, String where)
	{
		static V str(String s)
		{
			return new V('S', s, -1, "", "", false, null);
		}

		static V bundleOf(String s)
		{
			return new V('B', s, -1, "", "", true, null);
		}

		static V unknown(String expr, String where)
		{
			return new V('U', expr, -1, "", "", false, where);
		}

		/**
		 * Text around a value: a string takes it at once, for example "a" with "x." and ".y" gives
		 * "x.a.y"; a symbolic value keeps it in pre and suf until it is replaced; U and B values
		 * stay as they are.
		 */
		V affix(String p, String q)
		{
			if (k == 'S')
				return str(p + s + q);
			if (k == 'P' || k == 'C' || k == 'Q')
				return new V(k, s, idx, p + pre, suf + q, bundle, where);
			return this;
		}

		/**
		 * Only a string, a parameter or a field value can name a bundle; Q is left as it is.
		 */
		V asBundle()
		{
			if (k == 'S')
				return bundleOf(s);
			if (k == 'P' || k == 'C')
				return new V(k, s, idx, pre, suf, true, where);
			return this;
		}

		boolean symbolic()
		{
			return k == 'P' || k == 'C' || k == 'Q';
		}
	}

	/** A read of a key (null: only the bundle is opened) from a bundle, at a place, with its MessageFormat argument count. */
	record Sink(Set<V> bundle, Set<V> key, int args, int pos, String where, boolean optional)
	{
	}

	// ------------------------------------------------------------------------------------------

	final Map<String, Type> types = new HashMap<>();
	final List<Src> files = new ArrayList<>();
	final Map<String, List<String>> runtimeValues;
	final Set<String> notRead;
	final Set<Use> uses = new LinkedHashSet<>();
	final Set<Open> opens = new LinkedHashSet<>();
	final Map<Method, List<Sink>> ctorReads = new HashMap<>();
	/**
	 * False in the first pass, while the constructors' later reads are still being collected in
	 * ctorReads.
	 */
	boolean settled;
	/**
	 * How deep eval calls are nested at the moment; bounded by MAX_DEPTH.
	 */
	int depth;

	CommonMessagesBundleScan(Map<String, List<String>> runtimeValues, Set<String> notRead)
	{
		this.runtimeValues = runtimeValues;
		this.notRead = notRead;
	}

	/**
	 * Files are sorted so the scan order, and with it the order of uses and opens, is the same on
	 * every run. ISO_8859_1 maps every byte to one char, so no file fails to decode.
	 */
	static CommonMessagesBundleScan of(Path root, Map<String, List<String>> runtimeValues, Set<String> notRead)
	{
		CommonMessagesBundleScan scan = new CommonMessagesBundleScan(runtimeValues, notRead);
		try (Stream<Path> walk = Files.walk(root))
		{
			for (Path p : walk.filter(f -> f.toString().endsWith(".java")).sorted().collect(Collectors.toList()))
				scan.parse(p, Files.readString(p, StandardCharsets.ISO_8859_1));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		// link needs every file parsed first, because a supertype may be declared in a later file.
		scan.link();
		scan.run();
		return scan;
	}

	List<Use> uses()
	{
		return new ArrayList<>(uses);
	}

	List<Open> unresolved()
	{
		return new ArrayList<>(opens);
	}

	// ------------------------------------------------------------------------------------------
	// Lexer
	// ------------------------------------------------------------------------------------------

	static final String[] OPS = { "...", "->", "::", "==", "!=", "<=", ">=", "&&", "||", "++", "--", "+=", "-=", "*=", "/=", "%=",
			"&=", "|=", "^=" };

	/**
	 * Comments are dropped. Line counts also take the newlines inside block comments and text
	 * blocks, so where() points at the right line. ">>" is not in OPS and lexes as two '>' tokens,
	 * so nested generics close one level at a time.
	 */
	static List<Tok> lex(String s)
	{
		List<Tok> out = new ArrayList<>();
		int i = 0, n = s.length(), line = 1;
		while (i < n)
		{
			char c = s.charAt(i);
			if (c == '\n')
			{
				line++;
				i++;
			}
			else if (Character.isWhitespace(c))
				i++;
			else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '/')
			{
				while (i < n && s.charAt(i) != '\n')
					i++;
			}
			else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*')
			{
				int e = s.indexOf("*/", i + 2);
				// An unclosed block comment runs to the end of the file.
				e = e < 0 ? n : e + 2;
				for (int k = i; k < e; k++)
					if (s.charAt(k) == '\n')
						line++;
				i = e;
			}
			else if (c == '"' && s.startsWith("\"\"\"", i))
			{
				int e = s.indexOf("\"\"\"", i + 3);
				e = e < 0 ? n : e;
				String body = s.substring(i + 3, e);
				// A text block's content loses only its leading and trailing white space; its
				// inner indentation stays.
				out.add(new Tok(STR, body.strip(), line));
				line += (int) body.chars().filter(ch -> ch == '\n').count();
				i = Math.min(n, e + 3);
			}
			else if (c == '"' || c == '\'')
			{
				StringBuilder b = new StringBuilder();
				int start = line;
				i++;
				// A literal also stops at a newline, so an unclosed one costs a single line and
				// not the rest of the file.
				while (i < n && s.charAt(i) != c && s.charAt(i) != '\n')
				{
					char d = s.charAt(i);
					if (d == '\\' && i + 1 < n)
					{
						char e = s.charAt(i + 1);
						i += 2;
						switch (e)
						{
							case 'n' -> b.append('\n');
							case 't' -> b.append('\t');
							case 'r' -> b.append('\r');
							case 'b' -> b.append('\b');
							case 'f' -> b.append('\f');
							case 's' -> b.append(' ');
							case 'u' ->
							{
								// Java allows any number of u's after the backslash of a unicode
								// escape.
								while (i < n && s.charAt(i) == 'u')
									i++;
								b.append((char) Integer.parseInt(s.substring(i, Math.min(n, i + 4)), 16));
								i += 4;
							}
							default ->
							{
								if (e >= '0' && e <= '7')
								{
									int v = e - '0';
									// An octal escape has at most three digits and stays at or
									// below \377 (255): a third digit is read only while the value
									// is below 32, which means a first digit of 0 to 3.
									while (i < n && s.charAt(i) >= '0' && s.charAt(i) <= '7' && v < 32)
										v = v * 8 + (s.charAt(i++) - '0');
									b.append((char) v);
								}
								else
									b.append(e);
							}
						}
					}
					else
					{
						b.append(d);
						i++;
					}
				}
				// Steps over the closing quote.
				i++;
				out.add(new Tok(c == '"' ? STR : CHR, b.toString(), start));
			}
			else if (Character.isJavaIdentifierStart(c))
			{
				int j = i;
				while (j < n && Character.isJavaIdentifierPart(s.charAt(j)))
					j++;
				out.add(new Tok(ID, s.substring(i, j), line));
				i = j;
			}
			else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))))
			{
				// Numbers take letters, digits, dots and underscores, so 1_000L, 0x1F and 1.5e3
				// are each a single token.
				int j = i;
				while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '.' || s.charAt(j) == '_'))
					j++;
				out.add(new Tok(NUM, s.substring(i, j), line));
				i = j;
			}
			else
			{
				// Longer operators are tried before single characters; anything else is a
				// one-character OP.
				String op = String.valueOf(c);
				for (String o : OPS)
					if (s.startsWith(o, i))
					{
						op = o;
						break;
					}
				out.add(new Tok(OP, op, line));
				i += op.length();
			}
		}
		return out;
	}

	// ------------------------------------------------------------------------------------------
	// Parser: package, imports, types, fields, methods
	// ------------------------------------------------------------------------------------------

	void parse(Path path, String text)
	{
		Src f = new Src();
		f.path = path;
		f.t = lex(text);
		f.match = new int[f.t.size()];
		java.util.Arrays.fill(f.match, -1);
		java.util.ArrayDeque<Integer> stack = new java.util.ArrayDeque<>();
		// Pairs each (, { and [ with its closer in match. A closer with no opener is ignored. '<'
		// and '>' are not paired, because they serve both generics and comparisons.
		for (int i = 0; i < f.t.size(); i++)
		{
			Tok k = f.t.get(i);
			if (k.kind != OP)
				continue;
			if (k.text.equals("(") || k.text.equals("{") || k.text.equals("["))
				stack.push(i);
			else if ((k.text.equals(")") || k.text.equals("}") || k.text.equals("]")) && !stack.isEmpty())
			{
				int o = stack.pop();
				f.match[o] = i;
				f.match[i] = o;
			}
		}
		int i = 0;
		// Annotations before the package line are skipped; @interface starts a declaration, not an
		// annotation.
		while (i < f.t.size() && f.tok(i).is("@") && !f.tok(i + 1).is("interface"))
			i = skipAnnotation(f, i);
		if (f.tok(i).is("package"))
		{
			StringBuilder b = new StringBuilder();
			// The package name is its tokens joined without spaces: "com . evtenia . dpa" gives
			// "com.evtenia.dpa".
			for (i++; i < f.t.size() && !f.tok(i).is(";"); i++)
				b.append(f.tok(i).text);
			f.pkg = b.toString();
			i++;
		}
		while (f.tok(i).is("import"))
		{
			boolean st = f.tok(i + 1).is("static");
			StringBuilder b = new StringBuilder();
			for (i += st ? 2 : 1; i < f.t.size() && !f.tok(i).is(";"); i++)
				b.append(f.tok(i).text);
			i++;
			String name = b.toString();
			// import a.b.* adds a scope to look in; import static a.B.m maps m to a.B; import a.B
			// maps B to a.B.
			if (name.endsWith(".*"))
				(st ? f.staticStars : f.stars).add(name.substring(0, name.length() - 2));
			else if (st)
				f.staticImports.put(name.substring(name.lastIndexOf('.') + 1), name.substring(0, name.lastIndexOf('.')));
			else
				f.imports.put(name.substring(name.lastIndexOf('.') + 1), name);
		}
		files.add(f);
		// At top level the owner is null, so only types are kept.
		members(f, null, i, f.t.size());
	}

	static int skipAnnotation(Src f, int i)
	{
		// i is at the '@'; this steps over @Name or @a.b.Name and its argument list.
		i += 2;
		while (f.tok(i).is(".") && f.tok(i + 1).kind == ID)
			i += 2;
		if (f.tok(i).is("("))
			i = f.match[i] + 1;
		return i;
	}

	/**
	 * record is a keyword only in "record Name (", so a field or variable named record stays a
	 * name. A '.' before the word means Foo.class, not a declaration.
	 */
	static boolean isTypeKeyword(Src f, int i)
	{
		Tok k = f.tok(i);
		return (k.is("class") || k.is("interface") || k.is("enum") || (k.is("record") && f.tok(i + 1).kind == ID && f.tok(i + 2).is("(")))
				&& !f.tok(i - 1).is(".");
	}

	/** Reads the members between from and to (a type's body, or the file's top level). */
	void members(Src f, Type owner, int from, int to)
	{
		// Reads one declaration per loop. It scans to the first top-level ';', '=' or '{', noting
		// static, final, the type keyword and the first '(' on the way, then hands the range to
		// type, method or fields.
		int i = from;
		// An enum's constants come before its other members.
		if (owner != null && owner.isEnum)
			i = enumConstants(f, owner, i, to);
		while (i < to)
		{
			int start = i;
			int typeKw = -1, paren = -1, eq = -1;
			boolean isStatic = false, isFinal = false;
			int j = i;
			while (j < to)
			{
				Tok k = f.tok(j);
				if (k.is("@") && !f.tok(j + 1).is("interface"))
				{
					j = skipAnnotation(f, j);
					continue;
				}
				if (k.is("static"))
					isStatic = true;
				if (k.is("final"))
					isFinal = true;
				if (typeKw < 0 && isTypeKeyword(f, j))
					typeKw = j;
				// ';' with no '=' ends a method without a body or fields without initializers.
				if (k.is(";") && eq < 0)
				{
					if (paren >= 0 && typeKw < 0)
						method(f, owner, start, paren, -1, isStatic);
					else if (typeKw < 0 && j > start)
						fields(f, owner, start, j, -1, isStatic, isFinal);
					j++;
					break;
				}
				// '=' before any '(' starts a field initializer. Its brackets are stepped over
				// whole, so commas and ';' inside a lambda or an array do not end it.
				if (k.is("=") && typeKw < 0 && paren < 0)
				{
					eq = j;
					int e = j + 1;
					while (e < to && !f.tok(e).is(";"))
						e = f.match[e] > e && (f.tok(e).is("(") || f.tok(e).is("{") || f.tok(e).is("[")) ? f.match[e] + 1 : e + 1;
					fields(f, owner, start, e, eq, isStatic, isFinal);
					j = e + 1;
					break;
				}
				// The first '(' is the method's parameter list; any later parentheses are stepped
				// over whole.
				if (k.is("(") && paren < 0 && typeKw < 0)
				{
					paren = j;
					j = f.match[j] + 1;
					continue;
				}
				if (k.is("(") && f.match[j] > j)
				{
					j = f.match[j] + 1;
					continue;
				}
				// '{' ends the header. It opens a type body, a method body, or, with neither, an
				// instance or static initializer, which is kept as a pseudo method named <init>.
				if (k.is("{"))
				{
					// An unclosed brace runs to the end of the range.
					int close = f.match[j] > j ? f.match[j] : to;
					if (typeKw >= 0)
						type(f, owner, typeKw, j, close);
					else if (paren >= 0)
						method(f, owner, start, paren, j, isStatic);
					else if (owner != null)
					{
						Method m = new Method();
						m.owner = owner;
						m.name = "<init>";
						m.pseudo = true;
						m.isStatic = isStatic;
						m.bs = j + 1;
						m.be = close;
						owner.methods.add(m);
					}
					j = close + 1;
					break;
				}
				j++;
			}
			// The loop always moves on by at least one token, so malformed code cannot stall it.
			i = Math.max(j, i + 1);
		}
	}

	/**
	 * Reads "A, B(args), C { body };". An argument list becomes the pseudo method "<enum B>",
	 * whose range includes both parentheses; a body becomes an anonymous subtype named Enum$C.
	 * Returns the index after the ';' that ends the list, or to when there is none.
	 */
	int enumConstants(Src f, Type owner, int i, int to)
	{
		while (i < to)
		{
			Tok k = f.tok(i);
			if (k.is(";"))
				return i + 1;
			if (k.is("@"))
			{
				i = skipAnnotation(f, i);
				continue;
			}
			if (k.kind == ID)
			{
				owner.constants.add(k.text);
				i++;
				if (f.tok(i).is("("))
				{
					Method m = new Method();
					m.owner = owner;
					m.name = "<enum " + k.text + ">";
					m.pseudo = true;
					m.isStatic = true;
					m.bs = i;
					m.be = f.match[i] + 1;
					owner.methods.add(m);
					i = f.match[i] + 1;
				}
				if (f.tok(i).is("{"))
				{
					Type anon = new Type();
					anon.src = f;
					anon.name = owner.name + "$" + k.text;
					anon.fqn = owner.fqn + "$" + k.text;
					anon.outer = owner;
					anon.superName = owner.name;
					types.put(anon.fqn, anon);
					members(f, anon, i + 1, f.match[i]);
					i = f.match[i] + 1;
				}
				continue;
			}
			i++;
		}
		return i;
	}

	/**
	 * The tokens between the name and '{' give extends and implements; an interface's extends list
	 * holds interfaces.
	 */
	void type(Src f, Type outer, int kw, int open, int close)
	{
		Type t = new Type();
		t.src = f;
		t.name = f.tok(kw + 1).text;
		t.isEnum = f.tok(kw).is("enum");
		t.outer = outer;
		t.fqn = outer != null ? outer.fqn + "." + t.name : (f.pkg.isEmpty() ? t.name : f.pkg + "." + t.name);
		for (int i = kw + 2; i < open; i++)
		{
			if (f.tok(i).is("extends") || f.tok(i).is("implements"))
			{
				boolean ext = f.tok(i).is("extends") && !f.tok(kw).is("interface");
				int d = 0;
				StringBuilder b = new StringBuilder();
				for (i++; i < open && !f.tok(i).is("implements") && !f.tok(i).is("permits"); i++)
				{
					Tok k = f.tok(i);
					// '<' and '>' track generic depth, so the commas inside List<A, B> do not
					// split the list, and type arguments are left out of the name.
					if (k.is("<"))
						d++;
					else if (k.is(">"))
						d--;
					else if (d == 0 && k.is(","))
					{
						add(t, ext, b.toString());
						b.setLength(0);
					}
					else if (d == 0 && (k.kind == ID || k.is(".")))
						b.append(k.text);
				}
				add(t, ext, b.toString());
				// Steps back so the outer loop sees the implements that ended this list.
				i--;
			}
		}
		types.put(t.fqn, t);
		if (outer != null)
			outer.inner.put(t.name, t);
		else
			f.types.add(t);
		members(f, t, open + 1, close);
	}

	static void add(Type t, boolean ext, String name)
	{
		if (name.isEmpty())
			return;
		if (ext)
			t.superName = name;
		else
			t.interfaces.add(name);
	}

	/**
	 * Parameters are split at commas of depth 0, with annotation arguments stepped over; the last
	 * token of each part is its name. A receiver parameter (Type this) is left out. A method whose
	 * name equals the class name is a constructor.
	 */
	void method(Src f, Type owner, int start, int paren, int open, boolean isStatic)
	{
		if (owner == null)
			return;
		Method m = new Method();
		m.owner = owner;
		m.name = f.tok(paren - 1).text;
		m.ctor = m.name.equals(owner.name);
		m.isStatic = isStatic;
		m.ret = typeBefore(f, paren - 1);
		int close = f.match[paren];
		int d = 0;
		List<Integer> cuts = new ArrayList<>();
		cuts.add(paren);
		for (int i = paren + 1; i < close; i++)
		{
			Tok k = f.tok(i);
			if (k.is("<"))
				d++;
			else if (k.is(">"))
				d--;
			else if (k.is("(") && f.match[i] > i)
				i = f.match[i];
			else if (k.is(",") && d == 0)
				cuts.add(i);
		}
		cuts.add(close);
		for (int c = 0; c + 1 < cuts.size(); c++)
		{
			int a = cuts.get(c) + 1, b = cuts.get(c + 1);
			if (b <= a)
				continue;
			String name = f.tok(b - 1).text;
			if (f.tok(b - 1).is("this"))
				continue;
			m.pNames.add(name);
			boolean va = false;
			for (int i = a; i < b; i++)
				va |= f.tok(i).is("...");
			// Set for each parameter, so the last parameter, the only one that can be varargs,
			// decides.
			m.varargs = va;
			m.pTypes.add(typeBefore(f, b - 1));
		}
		if (open >= 0)
		{
			m.bs = open + 1;
			m.be = f.match[open];
		}
		owner.methods.add(m);
	}

	/** The type written just before the name at i: its raw name, generics and annotations left out. */
	static String typeBefore(Src f, int i)
	{
		// Returns whatever identifier comes before the name, keywords too ("return x" gives
		// "return"), so callers check KEYWORDS. "Map<String, List<X>> m" gives "Map"; "String[] a"
		// and "String... a" both give "String[]".
		int j = i - 1;
		String arr = "";
		while (f.tok(j).is("]") || f.tok(j).is("..."))
		{
			arr += "[]";
			// "]" steps over "[ ]", which is two tokens; "..." is one.
			j = f.tok(j).is("]") ? j - 2 : j - 1;
		}
		if (f.tok(j).is(">"))
		{
			int d = 0;
			// Walks back to the '<' that opens the outermost generic.
			for (; j >= 0; j--)
			{
				if (f.tok(j).is(">"))
					d++;
				else if (f.tok(j).is("<") && --d == 0)
					break;
			}
			j--;
		}
		if (f.tok(j).kind != ID)
			return null;
		String name = f.tok(j).text;
		while (f.tok(j - 1).is(".") && f.tok(j - 2).kind == ID)
		{
			j -= 2;
			name = f.tok(j).text + "." + name;
		}
		return name + arr;
	}

	/**
	 * One declaration can name several fields: "int a = 1, b, c = f(x, y);". Each gets the
	 * declared type, and each initializer becomes a pseudo method "<field name>" over its range,
	 * so it is read like code.
	 */
	void fields(Src f, Type owner, int start, int end, int eq, boolean isStatic, boolean isFinal)
	{
		if (owner == null)
			return;
		int nameAt = eq >= 0 ? eq - 1 : end - 1;
		// In C-style "int a[]" the name comes before the brackets.
		while (f.tok(nameAt).is("]"))
			nameAt -= 2;
		if (f.tok(nameAt).kind != ID)
			return;
		String type = typeBefore(f, nameAt);
		int i = nameAt;
		int initStart = eq >= 0 ? eq + 1 : -1;
		while (true)
		{
			Field fd = new Field();
			fd.owner = owner;
			fd.name = f.tok(i).text;
			fd.type = type;
			fd.isStatic = isStatic;
			fd.isFinal = isFinal;
			int next = end;
			if (initStart >= 0)
			{
				int e = initStart;
				// An initializer ends at a top-level comma; commas inside brackets belong to it.
				while (e < end && !f.tok(e).is(","))
					e = f.match[e] > e && (f.tok(e).is("(") || f.tok(e).is("{") || f.tok(e).is("[")) ? f.match[e] + 1 : e + 1;
				fd.is = initStart;
				fd.ie = e;
				next = e;
			}
			else
			{
				next = i + 1;
				while (next < end && !f.tok(next).is(","))
					next++;
			}
			owner.fields.put(fd.name, fd);
			if (fd.is >= 0)
			{
				Method m = new Method();
				m.owner = owner;
				m.name = "<field " + fd.name + ">";
				m.pseudo = true;
				m.isStatic = isStatic;
				m.bs = fd.is;
				m.be = fd.ie;
				fd.init = m;
				owner.methods.add(m);
			}
			if (next >= end || !f.tok(next).is(",") || f.tok(next + 1).kind != ID)
				break;
			i = next + 1;
			// The next declarator has its '=' right after its name, or has none.
			initStart = f.tok(i + 1).is("=") ? i + 2 : -1;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Types
	// ------------------------------------------------------------------------------------------

	void link()
	{
		// First resolves every supertype, then records each type in its supertypes' subs. While
		// supertypes are being linked, shallow limits lookups to each type's own member types,
		// because inherited ones need the links being made. The cache is cleared afterwards so
		// later lookups can follow inheritance.
		for (Type t : types.values())
		{
			// A type's header names are looked up from its outer type, so the type's own member
			// types do not shadow its supertype's name.
			Type ctx = t.outer != null ? t.outer : t;
			shallow = true;
			t.superType = resolveType(t.superName, ctx, t.src);
			for (String i : t.interfaces)
			{
				Type it = resolveType(i, ctx, t.src);
				if (it != null)
					t.interfaceTypes.add(it);
			}
			shallow = false;
		}
		for (Type t : types.values())
		{
			if (t.superType != null)
				t.superType.subs.add(t);
			for (Type it : t.interfaceTypes)
				it.subs.add(t);
		}
		resolved.clear();
	}

	boolean shallow;
	/**
	 * Lookups by name, scope, file and mode.
	 */
	final Map<List<Object>, Type> resolved = new HashMap<>();

	Type superOf(Type t)
	{
		return t.superType;
	}

	/**
	 * Array brackets are dropped: String[] resolves as String. Names that no source file declares
	 * give null.
	 */
	Type resolveType(String name, Type ctx, Src f)
	{
		if (name == null)
			return null;
		List<Object> id = java.util.Arrays.asList(name, ctx, f, shallow);
		if (resolved.containsKey(id))
			return resolved.get(id);
		Type t = resolveType0(name.replace("[]", ""), ctx, f);
		resolved.put(id, t);
		return t;
	}

	/**
	 * A qualified name is tried whole, then as a first type followed by member types. A simple
	 * name is looked up in the enclosing types and their members, then among the file's top-level
	 * types, single imports, the same package and star imports.
	 */
	Type resolveType0(String name, Type ctx, Src f)
	{
		int dot = name.indexOf('.');
		if (dot > 0)
		{
			Type t = types.get(name);
			if (t != null)
				return t;
			Type first = resolveType(name.substring(0, dot), ctx, f);
			if (first == null)
				return null;
			for (String part : name.substring(dot + 1).split("\\."))
			{
				first = innerOf(first, part);
				if (first == null)
					return null;
			}
			return first;
		}
		// Enclosing scopes, innermost first, as in Java.
		for (Type c = ctx; c != null; c = c.outer)
		{
			if (c.name.equals(name))
				return c;
			Type in = shallow ? c.inner.get(name) : innerOf(c, name);
			if (in != null)
				return in;
		}
		if (f == null)
			return null;
		for (Type t : f.types)
			if (t.name.equals(name))
				return t;
		String imp = f.imports.get(name);
		if (imp != null)
			return types.get(imp);
		Type t = types.get(f.pkg.isEmpty() ? name : f.pkg + "." + name);
		if (t != null)
			return t;
		for (String s : f.stars)
		{
			t = types.get(s + "." + name);
			if (t != null)
				return t;
		}
		return null;
	}

	/** A member type of c or of one of its supertypes. */
	Type innerOf(Type c, String name)
	{
		// Breadth first over the supertypes; seen stops cycles.
		Set<Type> seen = new HashSet<>();
		Deque<Type> todo = new ArrayDeque<>();
		todo.add(c);
		while (!todo.isEmpty())
		{
			Type t = todo.poll();
			if (t == null || !seen.add(t))
				continue;
			Type in = t.inner.get(name);
			if (in != null)
				return in;
			if (t.superType != null)
				todo.add(t.superType);
			todo.addAll(t.interfaceTypes);
		}
		return null;
	}

	/**
	 * Reflexive: a type counts as its own subtype.
	 */
	boolean isSubtype(Type t, Type of)
	{
		if (t == null || of == null)
			return false;
		Set<Type> seen = new HashSet<>();
		Deque<Type> todo = new ArrayDeque<>();
		todo.add(t);
		while (!todo.isEmpty())
		{
			Type x = todo.poll();
			if (x == of)
				return true;
			if (!seen.add(x))
				continue;
			if (x.superType != null)
				todo.add(x.superType);
			todo.addAll(x.interfaceTypes);
		}
		return false;
	}

	/** The dispatch type: the object's class that a callee runs for (this, or the receiver's type). */
	Type selfFor(Method from, Method callee, boolean onThis, Type receiver)
	{
		// A static callee runs for no object, so its own class stands in.
		if (callee.isStatic)
			return callee.owner;
		if (onThis)
		{
			// When the code being read runs for a subclass object (self), this still means that
			// object if self fits both the caller and the callee.
			if (self != null && isSubtype(self, callee.owner) && isSubtype(self, from.owner))
				return self;
			// Otherwise an enclosing class: an inner class calling an outer method without a
			// receiver runs it on the outer object.
			for (Type o = from.owner; o != null; o = o.outer)
				if (isSubtype(o, callee.owner))
					return o;
			return callee.owner;
		}
		// A receiver of a more specific type narrows the dispatch to it.
		return receiver != null && isSubtype(receiver, callee.owner) ? receiver : callee.owner;
	}

	/**
	 * The class whose object the code being read runs for. Results are cached per self, because an
	 * overridden call reaches different code for different classes.
	 */
	Type self;

	/**
	 * self is restored even when reading throws.
	 */
	List<Sink> sinksIn(Method c, Type as)
	{
		Type saved = self;
		self = as;
		try
		{
			return sinks(c);
		}
		finally
		{
			self = saved;
		}
	}

	Set<V> retIn(Method c, Type as)
	{
		Type saved = self;
		self = as;
		try
		{
			return ret(c);
		}
		finally
		{
			self = saved;
		}
	}

	/** Whether the receiver range is this or super (or absent). */
	boolean onThis(Src f, int qa, int qb)
	{
		// qa < 0 means no receiver at all; Outer.this also counts as this.
		if (qa < 0)
			return true;
		String r = text(f, qa, qb);
		return r.equals("this") || r.equals("super") || r.endsWith(".this");
	}

	Type receiverType(Method m, int qa, int qb)
	{
		if (qa < 0)
			return null;
		String rt = typeOf(m, qa, qb);
		return rt == null ? null : types.get(rt);
	}

	// ------------------------------------------------------------------------------------------
	// Finding the methods that a call reaches
	// ------------------------------------------------------------------------------------------

	static boolean accepts(Method m, int nargs)
	{
		// Pseudo methods are never call targets. m(String, Object...) takes one or more arguments.
		if (m.pseudo)
			return false;
		int n = m.pNames.size();
		return n == nargs || (m.varargs && nargs >= n - 1);
	}

	List<Method> declared(Type t, String name, int nargs)
	{
		List<Method> out = new ArrayList<>();
		for (Method m : t.methods)
			if (m.name.equals(name) && !m.ctor && accepts(m, nargs))
				out.add(m);
		return out;
	}

	/** The method that a call on an object of type t reaches: the nearest declaration and every override below t. */
	List<Method> virtual(Type t, String name, int nargs)
	{
		// Up to the nearest declaration with a body, plus every override in the subtypes, because
		// the object's class may be any of them.
		List<Method> out = new ArrayList<>();
		Set<Type> seen = new HashSet<>();
		up(t, name, nargs, out, seen);
		down(t, name, nargs, out, new HashSet<>());
		return out;
	}

	void up(Type t, String name, int nargs, List<Method> out, Set<Type> seen)
	{
		if (t == null || !seen.add(t))
			return;
		List<Method> d = declared(t, name, nargs);
		if (!d.isEmpty())
		{
			out.addAll(d);
			// A declaration without a body does not stop the walk: a body higher up may be what
			// runs.
			if (d.stream().anyMatch(m -> m.bs >= 0))
				return;
		}
		up(superOf(t), name, nargs, out, seen);
		for (Type i : t.interfaceTypes)
			up(i, name, nargs, out, seen);
	}

	void down(Type t, String name, int nargs, List<Method> out, Set<Type> seen)
	{
		for (Type s : t.subs)
		{
			if (!seen.add(s))
				continue;
			for (Method m : declared(s, name, nargs))
				if (!out.contains(m))
					out.add(m);
			down(s, name, nargs, out, seen);
		}
	}

	/**
	 * Enclosing classes innermost first, then static imports by name, then static star imports;
	 * the first scope with a match wins, as in Java.
	 */
	List<Method> unqualified(Method from, String name, int nargs)
	{
		for (Type c = from.owner; c != null; c = c.outer)
		{
			List<Method> found = virtual(c == from.owner && self != null && isSubtype(self, c) ? self : c, name, nargs);
			if (!found.isEmpty())
				return found;
		}
		Src f = from.owner.src;
		String cls = f.staticImports.get(name);
		List<String> owners = new ArrayList<>(f.staticStars);
		if (cls != null)
			owners.add(0, cls);
		for (String o : owners)
		{
			Type t = types.get(o);
			if (t != null)
			{
				List<Method> found = declared(t, name, nargs);
				if (!found.isEmpty())
					return found;
			}
		}
		return Collections.emptyList();
	}

	static final Set<String> PLAIN = Set.of("boolean", "Boolean", "int", "Integer", "long", "Long", "short", "Short", "byte", "Byte",
			"double", "Double", "float", "Float", "char", "Character", "Locale", "java.util.Locale", "String");

	/** The overloads whose parameter types the arguments can fit (all of them when none can tell). */
	List<Method> fit(Method from, List<Method> ms, List<int[]> args)
	{
		// Only clear mismatches rule an overload out; an argument or parameter type the scan
		// cannot judge fits. When nothing fits, every overload is kept, so a misjudged call is
		// never lost.
		if (ms.size() < 2)
			return ms;
		List<Method> out = new ArrayList<>();
		for (Method c : ms)
		{
			boolean ok = true;
			for (int i = 0; i < args.size() && ok; i++)
			{
				// Arguments past the last parameter are checked against it, as varargs elements.
				int pi = Math.min(i, c.pTypes.size() - 1);
				if (pi < 0)
					break;
				String p = c.pTypes.get(pi);
				if (p == null)
					continue;
				if (c.varargs && pi == c.pTypes.size() - 1)
					p = p.replace("[]", "");
				String a = argType(from, args.get(i)[0], args.get(i)[1]);
				if (a == null || a.equals(p))
					continue;
				if (PLAIN.contains(a) && !PLAIN.contains(p))
				{
					// a string or a number does not go where a type of these sources or an array is asked for
					Type pt = resolveType(p, c.owner, c.owner.src);
					if (p.endsWith("[]") || pt != null)
						ok = false;
					continue;
				}
				if (!PLAIN.contains(p) && !PLAIN.contains(a))
					continue;
				// Both plain: only a primitive number going to a numeric type, boxed or not, or
				// boolean going to Boolean, fits. An object argument does not fit a String, Locale
				// or primitive parameter.
				boolean num = Set.of("int", "long", "short", "byte", "double", "float", "char").contains(a);
				if (PLAIN.contains(p) && PLAIN.contains(a))
					ok = num && Set.of("int", "long", "short", "byte", "double", "float", "char", "Integer", "Long", "Double", "Float", "Short",
							"Byte").contains(p) || a.equals("boolean") && p.equals("Boolean") || a.equals("Boolean") && p.equals("boolean");
				else if (p.equals("String") || p.equals("Locale") || p.equals("java.util.Locale"))
					ok = false;
				else if (Set.of("boolean", "int", "long", "short", "byte", "double", "float", "char").contains(p))
					ok = false;
			}
			if (ok)
				out.add(c);
		}
		return out.isEmpty() ? ms : out;
	}

	/**
	 * Literal types first, then String for a top-level join with a string literal, otherwise the
	 * declared type. Locale is shortened so it compares with PLAIN.
	 */
	String argType(Method m, int a, int b)
	{
		Src f = m.owner.src;
		if (b - a == 1)
		{
			Tok k = f.tok(a);
			if (k.kind == STR)
				return "String";
			if (k.kind == NUM)
				return k.text.contains(".") ? "double" : k.text.endsWith("L") || k.text.endsWith("l") ? "long" : "int";
			if (k.kind == CHR)
				return "char";
			if (k.is("true") || k.is("false"))
				return "boolean";
		}
		for (int i = a; i < b; i++)
		{
			Tok k = f.tok(i);
			if ((k.is("(") || k.is("{") || k.is("[")) && f.match[i] > i)
				i = f.match[i];
			else if (k.kind == STR && (f.tok(i + 1).is("+") || f.tok(i - 1).is("+")))
				return "String";
		}
		String t = typeOf(m, a, b);
		if (t != null && t.startsWith("java.util.Locale"))
			return "Locale";
		return t;
	}

	List<Method> ctors(Type t, int nargs)
	{
		List<Method> out = new ArrayList<>();
		if (t != null)
			for (Method m : t.methods)
				if (m.ctor && accepts(m, nargs))
					out.add(m);
		return out;
	}

	// ------------------------------------------------------------------------------------------
	// Expressions
	// ------------------------------------------------------------------------------------------

	static final int MAX_DEPTH = 40, MAX_VALUES = 3000;

	/**
	 * Tokens joined without spaces, with literals quoted again. This text is also the key into
	 * runtimeValues and notRead, so it must be written the same way there.
	 */
	String text(Src f, int a, int b)
	{
		StringBuilder s = new StringBuilder();
		for (int i = a; i < b; i++)
		{
			Tok k = f.tok(i);
			s.append(k.kind == STR ? '"' + k.text + '"' : k.kind == CHR ? "'" + k.text + "'" : k.text);
		}
		return s.toString();
	}

	static String where(Src f, int i)
	{
		return f.path + ":" + f.tok(i).line;
	}

	/**
	 * A value the scan cannot follow. The test's tables use the key "<outermost class simple
	 * name>|<expression text>": given values stand in for it, an id in notRead yields no value
	 * (the read is left out), and anything else becomes one U value reported with its place.
	 */
	Set<V> unknown(Method m, int a, int b)
	{
		Src f = m.owner.src;
		String id = outermost(m.owner).name + "|" + text(f, a, b);
		List<String> given = runtimeValues.get(id);
		if (given != null)
		{
			Set<V> out = new LinkedHashSet<>();
			for (String g : given)
				out.addAll(given(g));
			return out;
		}
		if (notRead.contains(id))
			return new LinkedHashSet<>();
		Set<V> out = new LinkedHashSet<>();
		out.add(V.unknown(text(f, a, b), where(f, a)));
		return out;
	}

	/**
	 * A value from the test's table: a string, or "enum:T" (the names of enum T's constants),
	 * "enumarg:T:i" (argument i of each constant of enum T), "constants:T" (T's static final
	 * strings); after a further colon, a prefix for each of these.
	 */
	Set<V> given(String g)
	{
		// The optional prefix is the part after the type (after the index for enumarg). For
		// example "enum:a.Level:level." with constants LOW and HIGH gives "level.LOW" and
		// "level.HIGH". A string whose second part names no type is taken whole, colons included.
		Set<V> all = given0(g);
		String[] p = g.split(":", -1);
		int at = p.length > 0 && p[0].equals("enumarg") ? 3 : 2;
		if (p.length <= at || types.get(p[1]) == null)
			return all;
		Set<V> out = new LinkedHashSet<>();
		for (V v : all)
			out.add(v.affix(p[at], ""));
		return out;
	}

	Set<V> given0(String g)
	{
		Set<V> out = new LinkedHashSet<>();
		String[] p = g.split(":");
		Type t = p.length > 1 ? types.get(p[1]) : null;
		if (t == null || !(p[0].equals("enum") || p[0].equals("enumarg") || p[0].equals("constants")))
		{
			out.add(V.str(g));
			return out;
		}
		if (p[0].equals("enum"))
			for (String c : t.constants)
				out.add(V.str(c));
		else if (p[0].equals("enumarg"))
		{
			// Argument i, counted from 0, of every constant that has an argument list; constants
			// without one add nothing.
			int i = Integer.parseInt(p[2]);
			for (Method c : t.methods)
				if (c.name.startsWith("<enum "))
				{
					List<int[]> args = split(t.src, c.bs + 1, c.be - 1);
					if (i < args.size())
						out.addAll(eval(c, args.get(i)[0], args.get(i)[1]));
				}
		}
		else
			for (Field fd : t.fields.values())
				if (fd.isStatic && fd.isFinal && "String".equals(fd.type) && fd.init != null)
					for (V v : fieldValue(fd))
						if (v.k == 'S' && !v.s.endsWith("."))
							out.add(v);
		return out;
	}

	static Type outermost(Type t)
	{
		while (t.outer != null)
			t = t.outer;
		return t;
	}

	/** Splits a range at the commas of its top level. */
	static List<int[]> split(Src f, int a, int b)
	{
		// Inside f(a, g(b, c), {d, e}) this gives three ranges. An empty range gives no parts, so
		// f() has 0 arguments.
		List<int[]> out = new ArrayList<>();
		if (b <= a)
			return out;
		int s = a;
		for (int i = a; i < b; i++)
		{
			Tok k = f.tok(i);
			if ((k.is("(") || k.is("{") || k.is("[")) && f.match[i] > i)
				i = f.match[i];
			else if (k.is(","))
			{
				out.add(new int[] { s, i });
				s = i + 1;
			}
		}
		out.add(new int[] { s, b });
		return out;
	}

	/** The values that the expression between a and b can have, read in method m. */
	final Map<List<Object>, Set<V>> evaluated = new HashMap<>();

	/**
	 * Cached per method, range and self.
	 */
	Set<V> eval(Method m, int a, int b)
	{
		List<Object> id = java.util.Arrays.asList(m, a, b, self);
		Set<V> known = evaluated.get(id);
		if (known != null)
			return known;
		Set<V> v = eval1(m, a, b);
		evaluated.put(id, v);
		return v;
	}

	Set<V> eval1(Method m, int a, int b)
	{
		// Nesting deeper than MAX_DEPTH (40) becomes unknown, and so does a set of more than
		// MAX_VALUES (3000) values. depth is restored on every exit.
		if (++depth > MAX_DEPTH)
		{
			depth--;
			return unknown(m, a, b);
		}
		try
		{
			Set<V> v = eval0(m, a, b);
			if (v.size() > MAX_VALUES)
				return unknown(m, a, b);
			return v;
		}
		finally
		{
			depth--;
		}
	}

	/**
	 * Tries forms from the loosest binding to the tightest: ?:, +, cast, array and list literals,
	 * literals and names, then chains of calls and fields. Arithmetic, comparisons and lambdas
	 * give unknown.
	 */
	Set<V> eval0(Method m, int a, int b)
	{
		Src f = m.owner.src;
		// Strips parentheses that enclose the whole range.
		while (b - a >= 2 && f.tok(a).is("(") && f.match[a] == b - 1)
		{
			a++;
			b--;
		}
		if (b <= a)
			return unknown(m, a, b);
		// conditional
		int q = -1;
		// A '?' after '<', or before '>' or ',', is a generic wildcard (List<?>), not a
		// conditional. A lambda's value cannot be read.
		for (int i = a; i < b; i++)
		{
			Tok k = f.tok(i);
			if ((k.is("(") || k.is("{") || k.is("[")) && f.match[i] > i)
				i = f.match[i];
			else if (k.is("?") && !f.tok(i - 1).is("<") && !f.tok(i + 1).is(">") && !f.tok(i + 1).is(","))
			{
				q = i;
				break;
			}
			else if (k.is("->"))
				return unknown(m, a, b);
		}
		if (q >= 0)
		{
			int d = 0, colon = -1;
			// Conditionals nested in the middle part: each further '?' waits for one more ':', so
			// in a ? b ? c : d : e the second ':' is the outer one.
			for (int i = q + 1; i < b; i++)
			{
				Tok k = f.tok(i);
				if ((k.is("(") || k.is("{") || k.is("[")) && f.match[i] > i)
					i = f.match[i];
				else if (k.is("?"))
					d++;
				else if (k.is(":") && d-- == 0)
				{
					colon = i;
					break;
				}
			}
			if (colon < 0)
				return unknown(m, a, b);
			// Both branches are possible values.
			Set<V> out = new LinkedHashSet<>(eval(m, q + 1, colon));
			out.addAll(eval(m, colon + 1, b));
			return out;
		}
		// concatenation
		List<int[]> parts = new ArrayList<>();
		int s = a;
		// A '+' at the start of a part is unary, not a join. Other operators give a number or a
		// boolean, never a key.
		for (int i = a; i < b; i++)
		{
			Tok k = f.tok(i);
			if ((k.is("(") || k.is("{") || k.is("[")) && f.match[i] > i)
				i = f.match[i];
			else if (k.kind == OP && i > s && (k.is("+")))
			{
				parts.add(new int[] { s, i });
				s = i + 1;
			}
			else if (k.kind == OP && (k.is("==") || k.is("!=") || k.is("&&") || k.is("||") || k.is("-") || k.is("*")
					|| k.is("/") || k.is("<=") || k.is(">=") || k.is("%") || (k.is("=") && i > a)))
				return unknown(m, a, b);
		}
		if (!parts.isEmpty())
		{
			parts.add(new int[] { s, b });
			Set<V> acc = null;
			for (int[] p : parts)
			{
				// an enum joined to a string gives its constants' names (unless it writes its own toString)
				Set<V> named = enumValues(m, p[0], p[1]);
				String et = named == null ? null : typeOf(m, p[0], p[1]);
				if (named != null && !declared(types.get(et), "toString", 0).isEmpty())
					named = null;
				Set<V> v = named != null ? named : eval(m, p[0], p[1]);
				acc = acc == null ? v : concat(acc, v);
				if (acc == null || acc.size() > MAX_VALUES)
					return unknown(m, a, b);
			}
			// If any part is unknown, the whole text is looked up in the tables instead, and the
			// product of the parts is dropped.
			if (acc.stream().anyMatch(v -> v.k == 'U'))
			{
				Set<V> u = unknown(m, a, b);
				if (u.stream().noneMatch(v -> v.k == 'U'))
					return u;
				// keep the given values of the parts that are known, the rest stays unknown as a whole
				return u;
			}
			return acc;
		}
		// cast
		if (f.tok(a).is("(") && f.match[a] > a && f.match[a] < b - 1 && f.tok(a + 1).kind == ID
				&& Character.isUpperCase(f.tok(a + 1).text.charAt(0)))
		{
			// A parenthesized capitalized type name followed by more tokens is a cast; its value
			// is that of what follows.
			boolean cast = true;
			for (int i = a + 1; i < f.match[a]; i++)
				cast &= f.tok(i).kind == ID || f.tok(i).is(".") || f.tok(i).is("<") || f.tok(i).is(">") || f.tok(i).is("[")
						|| f.tok(i).is("]") || f.tok(i).is(",") || f.tok(i).is("?");
			if (cast)
				return eval(m, f.match[a] + 1, b);
		}
		Tok first = f.tok(a);
		// arrays and lists are read as the set of their elements
		int brace = first.is("{") ? a : -1;
		if (first.is("new"))
			for (int i = a + 1; i < b; i++)
				if (f.tok(i).is("{") && f.match[i] == b - 1 && f.tok(i - 1).is("]"))
					brace = i;
		// {a, b} and new T[] {a, b}: each element is a possible value.
		if (brace >= 0 && f.match[brace] == b - 1)
		{
			Set<V> out = new LinkedHashSet<>();
			for (int[] r : split(f, brace + 1, b - 1))
				out.addAll(eval(m, r[0], r[1]));
			return out;
		}
		// A new empty array or collection holds nothing yet; later element assignments and add
		// calls give its values (see localAssignments).
		if (first.is("new") && (f.tok(b - 1).is("]") || Set.of("ArrayList", "LinkedList", "HashSet", "TreeSet", "LinkedHashSet")
				.contains(f.tok(a + 1).text)))
			return new LinkedHashSet<>();
		if (f.tok(b - 1).is(")") && f.match[b - 1] > a)
		{
			String call = text(f, a, f.match[b - 1]);
			if (call.equals("Arrays.asList") || call.equals("List.of") || call.equals("Set.of") || call.equals("java.util.Arrays.asList"))
			{
				Set<V> out = new LinkedHashSet<>();
				for (int[] r : split(f, f.match[b - 1] + 1, b - 1))
					out.addAll(eval(m, r[0], r[1]));
				return out;
			}
		}
		if (b - a == 1)
		{
			if (first.kind == STR)
				return one(V.str(first.text));
			// A number's L, F or D suffix is dropped: 10L gives "10".
			if (first.kind == NUM)
				return one(V.str(first.text.replaceAll("[lLfFdD]$", "")));
			if (first.kind == CHR)
				return one(V.str(first.text));
			// null adds no value.
			if (first.is("null"))
				return new LinkedHashSet<>();
			if (first.kind == ID)
				return name(m, a, first.text);
		}
		return chain(m, a, b);
	}

	static Set<V> one(V v)
	{
		Set<V> s = new LinkedHashSet<>();
		s.add(v);
		return s;
	}

	/**
	 * Every pair, left by right: {a, b} + {x} gives {ax, bx}. Returns null once the result passes
	 * MAX_VALUES, and callers treat null as unknown.
	 */
	static Set<V> concat(Set<V> x, Set<V> y)
	{
		Set<V> out = new LinkedHashSet<>();
		for (V p : x)
			for (V q : y)
			{
				// Two parameters joined give a Q value: idx is the left parameter, s the right
				// one's index, and where holds the text between them.
				if (p.k == 'U' || q.k == 'U')
					out.add(p.k == 'U' ? p : q);
				else if (p.k == 'S' && q.k == 'S')
					out.add(V.str(p.s + q.s));
				else if (p.k == 'P' && q.k == 'P' && !p.bundle && !q.bundle)
					out.add(new V('Q', String.valueOf(q.idx), p.idx, p.pre, q.suf, false, p.suf + q.pre));
				else if (p.k == 'S' && q.symbolic() && q.pre.isEmpty() || p.k == 'S' && q.symbolic())
					out.add(q.affix(p.s, ""));
				else if (q.k == 'S' && p.symbolic())
					out.add(p.affix("", q.s));
				else
					out.add(V.unknown("(" + p + ")+(" + q + ")", null));
				if (out.size() > MAX_VALUES)
					return null;
			}
		return out;
	}

	/** A plain name: a local variable, a parameter, a field or a constant. */
	Set<V> name(Method m, int at, String name)
	{
		// Looks for a local, then a parameter, then a field (with outer classes and static
		// imports).
		Src f = m.owner.src;
		// Locals are looked for only in methods and field initializers, not in initializer blocks
		// or enum constant arguments.
		if (!m.pseudo || m.name.startsWith("<field"))
		{
			List<int[]> assigned = localAssignments(m, name);
			if (assigned != null)
			{
				// the assignments before the read (all of them when none is: a loop), from the last
				// one that always runs before it
				List<int[]> before = new ArrayList<>();
				// An assignment counts as before the read when its value ends before it; a
				// declaration without a value counts when its name comes first.
				for (int[] r : assigned)
					if ((r[0] == -2 ? r[2] : r[1]) <= at && r[0] != -1 || r[0] == -1 && r[2] < at)
						before.add(r);
				List<int[]> elements = new ArrayList<>();
				for (int[] r : assigned)
					if (r[0] == -3)
						elements.add(r);
				before.removeIf(r -> r[0] == -3);
				// With none before the read, a loop can bring a later one round, so all are taken.
				// Otherwise reading starts at the last one whose statement always runs before the
				// read, because it overwrites the ones before it.
				if (before.isEmpty())
					before = assigned.stream().filter(r -> r[0] != -3).collect(Collectors.toList());
				else
					for (int j = before.size() - 1; j > 0; j--)
						if (before.get(j)[0] >= 0 && always(f, before.get(j)[2], at))
						{
							before = before.subList(j, before.size());
							break;
						}
				Set<V> out = new LinkedHashSet<>();
				for (int[] r : before)
				{
					// += appends to every value so far; when it may not run, the values without it
					// stay too. s = "a"; if (x) s += "b"; gives {a, ab}.
					if (r[0] == -2)
					{
						Set<V> joined = concat(out, eval(m, r[1], r[2]));
						if (joined == null)
							return unknown(m, at, at + 1);
						if (!always(f, r[3], at))
							joined.addAll(out);
						out = joined;
					}
					else
						out.addAll(r[0] < 0 ? unknown(m, at, at + 1) : eval(m, r[0], r[1]));
				}
				// Values put into an array element or passed to add count as values of the array
				// or list too.
				for (int[] r : elements)
					out.addAll(eval(m, r[1], r[2]));
				return out;
			}
		}
		int p = m.pNames.indexOf(name);
		if (p >= 0)
		{
			// A ResourceBundle parameter makes the P value a bundle, so getString on it counts as
			// a read.
			boolean bundle = "ResourceBundle".equals(m.pTypes.get(p)) || "java.util.ResourceBundle".equals(m.pTypes.get(p));
			return one(new V('P', "", p, "", "", bundle, null));
		}
		Field fd = field(m.owner, name);
		if (fd != null)
			return fieldValue(fd);
		return unknown(m, at, at + 1);
	}

	/**
	 * The ranges assigned to a local variable in m (an entry {-1,-1} when it is declared without a
	 * value we can read), or null when m declares no such local.
	 */
	List<int[]> localAssignments(Method m, String name)
	{
		// Entries: {start, end, name} for '=' and for-each sources; {-2, start, end, name} for
		// '+='; {-3, start, end, name} for a value put in an element or passed to add; {-1, -1,
		// name} for a value the scan cannot see (a lambda or catch parameter, or a count changed
		// by ++ or --).
		Src f = m.owner.src;
		boolean declared = false;
		List<int[]> out = new ArrayList<>();
		for (int i = m.bs; i < m.be; i++)
		{
			Tok k = f.tok(i);
			// A name after '.' belongs to something else, not to this local.
			if (k.kind != ID || !k.text.equals(name) || f.tok(i - 1).is("."))
				continue;
			Tok next = f.tok(i + 1);
			String type = typeBefore(f, i);
			if (type != null && next.is("[") && f.tok(i + 2).is("]") && !KEYWORDS.contains(f.tok(i - 1).text))
			{
				// T name[] = ...: an array declared the C way
				declared = true;
				if (f.tok(i + 3).is("="))
				{
					int e = i + 4;
					while (e < m.be && !f.tok(e).is(";") && !f.tok(e).is(","))
						e = f.match[e] > e && (f.tok(e).is("(") || f.tok(e).is("{") || f.tok(e).is("[")) ? f.match[e] + 1 : e + 1;
					out.add(new int[] { i + 4, e, i });
				}
				continue;
			}
			// A declaration has a type before the name and one of =, ;, ,, : or ) after it.
			// "return x;" also has an identifier before the name, hence the keyword checks.
			boolean decl = type != null && !KEYWORDS.contains(f.tok(i - 1).text) && !f.tok(i - 1).is("return")
					&& (next.is("=") || next.is(";") || next.is(",") || next.is(":") || next.is(")"));
			// "name)" declares only a lambda or catch parameter; otherwise it is a use.
			if (decl && next.is(")") && !isLambdaOrCatch(f, i))
				decl = false;
			if (decl)
				declared = true;
			if (next.is("="))
			{
				int e = i + 2;
				// The value ends at ';', at a top-level ',', or at a ')' whose opener comes before
				// the name, as in while ((line = next()) != null).
				while (e < m.be && !f.tok(e).is(";") && !f.tok(e).is(",") && !(f.tok(e).is(")") && f.match[e] < i))
					e = f.match[e] > e && (f.tok(e).is("(") || f.tok(e).is("{") || f.tok(e).is("[")) ? f.match[e] + 1 : e + 1;
				out.add(new int[] { i + 2, e, i });
			}
			else if (decl && next.is(":") && f.match[i + 1] < 0)
			{
				// for (T x : values): x takes the values' elements (an array or list is read as its elements)
				int e = i + 2;
				while (e < m.be && !f.tok(e).is(")"))
					e = f.match[e] > e && (f.tok(e).is("(") || f.tok(e).is("{") || f.tok(e).is("[")) ? f.match[e] + 1 : e + 1;
				out.add(new int[] { i + 2, e, i });
			}
			else if (decl && (next.is(":") || next.is(")")))
				out.add(new int[] { -1, -1, i });
			else if (next.is("[") && f.tok(f.match[i + 1] + 1).is("=") || next.is(".") && f.tok(i + 2).is("add") && f.tok(i + 3).is("("))
			{
				// an element set or added: the array or list holds its value too
				int s0 = next.is("[") ? f.match[i + 1] + 2 : i + 4;
				int e = next.is("[") ? s0 : f.match[i + 3];
				if (next.is("["))
					while (e < m.be && !f.tok(e).is(";"))
						e = f.match[e] > e && (f.tok(e).is("(") || f.tok(e).is("{") || f.tok(e).is("[")) ? f.match[e] + 1 : e + 1;
				List<int[]> parts = split(f, s0, e);
				// Only a single value is taken: add(index, value) and other calls with several
				// arguments are left out.
				if (parts.size() == 1)
					out.add(new int[] { -3, s0, e, i });
			}
			else if (next.is("+="))
			{
				int e = i + 2;
				while (e < m.be && !f.tok(e).is(";"))
					e = f.match[e] > e && (f.tok(e).is("(") || f.tok(e).is("{") || f.tok(e).is("[")) ? f.match[e] + 1 : e + 1;
				out.add(new int[] { -2, i + 2, e, i });
			}
			else if ((f.tok(i - 1).is("++") || f.tok(i - 1).is("--")) && f.tok(i + 1).is(";") && always(f, i - 1, i)
					|| (next.is("++") || next.is("--")) && f.tok(i + 2).is(";") && always(f, i, i))
				// a count changed by a statement of its own (not a loop's step): a value the scan can't read
				out.add(new int[] { -1, -1, i });
		}
		// null tells the caller to look for a parameter or field of this name instead.
		return declared ? out : null;
	}

	/** Whether the statement that starts at the name at i runs whenever the code at {@code at} does. */
	static boolean always(Src f, int i, int at)
	{
		// True when the statement that starts at i sits directly in a block that closes after at
		// and is not a lambda body. In "if (c) x = 1;" the ')' before x makes the statement
		// conditional.
		Tok prev = f.tok(i - 1);
		if (!(prev.is(";") || prev.is("{") || prev.is("}")))
			return false;
		int d = 0;
		for (int j = i - 1; j >= 0; j--)
		{
			Tok k = f.tok(j);
			if (k.is("}"))
				d++;
			else if (k.is("{") && d-- == 0)
				return f.match[j] > at && !f.tok(j - 1).is("->");
		}
		return false;
	}

	static boolean isLambdaOrCatch(Src f, int i)
	{
		// The ')' after the name closes either catch (...) or a lambda's (a, b) ->.
		int open = f.match[i + 1];
		return open >= 0 && (f.tok(open - 1).is("catch") || f.tok(i + 2).is("->"));
	}

	/**
	 * The type and its supertypes first, then each enclosing type with its supertypes, then static
	 * imports.
	 */
	Field field(Type t, String name)
	{
		for (Type c = t; c != null; c = c.outer)
		{
			Field fd = fieldUp(c, name, 0);
			if (fd != null)
				return fd;
		}
		Src f = t.src;
		String cls = f.staticImports.get(name);
		if (cls != null && types.get(cls) != null)
			return types.get(cls).fields.get(name);
		for (String s : f.staticStars)
			if (types.get(s) != null && types.get(s).fields.containsKey(name))
				return types.get(s).fields.get(name);
		return null;
	}

	Field fieldUp(Type t, String name, int depth)
	{
		// The depth bound keeps a cyclic hierarchy from recursing without end.
		if (t == null || depth > 12)
			return null;
		Field fd = t.fields.get(name);
		if (fd != null)
			return fd;
		fd = fieldUp(superOf(t), name, depth + 1);
		if (fd != null)
			return fd;
		for (Type i : t.interfaceTypes)
		{
			fd = fieldUp(i, name, depth + 1);
			if (fd != null)
				return fd;
		}
		return null;
	}

	/** A field's values: its initializer and every assignment in its class (a constructor's parameter gives a C value). */
	Set<V> fieldValue(Field fd)
	{
		// The value is cached once found.
		if (fd.value != null)
			return fd.value;
		// A field reached again while its own value is being worked out (a = b, b = a) adds
		// nothing on that path.
		if (fd.busy)
			return new LinkedHashSet<>();
		fd.busy = true;
		Set<V> out = new LinkedHashSet<>();
		if (fd.init != null)
			out.addAll(eval(fd.init, fd.is, fd.ie));
		// A static final field with an initializer cannot be assigned anywhere else, so its
		// initializer is the whole value.
		if (!(fd.isFinal && fd.isStatic && fd.init != null))
		{
			Src f = fd.owner.src;
			for (Method m : fd.owner.methods)
			{
				if (m.bs < 0 || m.name.startsWith("<field"))
					continue;
				for (int i = m.bs; i < m.be; i++)
				{
					Tok k = f.tok(i);
					if (k.kind != ID || !k.text.equals(fd.name) || !f.tok(i + 1).is("="))
						continue;
					// other.x = ... sets another object's field; only this.x and a bare x count.
					if (f.tok(i - 1).is(".") && !f.tok(i - 2).is("this"))
						continue;
					// A bare name that a parameter or local shadows is not the field.
					if (!f.tok(i - 1).is(".") && (m.pNames.contains(fd.name) || localAssignments(m, fd.name) != null))
						continue;
					int e = i + 2;
					while (e < m.be && !f.tok(e).is(";"))
						e = f.match[e] > e && (f.tok(e).is("(") || f.tok(e).is("{") || f.tok(e).is("[")) ? f.match[e] + 1 : e + 1;
					// A C value names the method that set the field as owner.fqn + "#" + its index
					// in owner.methods; lift and record resolve it later against that method's
					// arguments.
					for (V v : eval(m, i + 2, e))
					{
						// set from a constructor's or a setter's parameter: that method reads it (see record)
						if (v.k == 'P' && !m.pseudo)
							out.add(new V('C', fd.owner.fqn + "#" + fd.owner.methods.indexOf(m), v.idx, v.pre, v.suf, v.bundle, null));
						else if (v.k == 'P')
							out.add(V.unknown(fd.owner.name + "." + fd.name, where(f, i)));
						else
							out.add(v);
					}
				}
			}
		}
		// busy is cleared before the value is cached.
		fd.busy = false;
		fd.value = out;
		return out;
	}

	/** Chains: a.b(c).d ... */
	Set<V> chain(Method m, int a, int b)
	{
		Src f = m.owner.src;
		Tok first = f.tok(a);
		// Fields of an object made in the expression itself (new X(...).y) are not followed.
		if (first.is("new"))
			return unknown(m, a, b);
		// the last element: name or call
		int end = b - 1;
		if (f.tok(end).is(")"))
		{
			int open = f.match[end];
			if (open <= a || f.tok(open - 1).kind != ID)
				return unknown(m, a, b);
			int nameAt = open - 1;
			String name = f.tok(nameAt).text;
			List<int[]> args = split(f, open + 1, end);
			// No receiver: m(args).
			if (nameAt == a)
				return call(m, a, b, -1, -1, name, args);
			if (!f.tok(nameAt - 1).is("."))
				return unknown(m, a, b);
			return call(m, a, b, a, nameAt - 1, name, args);
		}
		if (f.tok(end).is("]") && f.match[end] > a)
		{
			// an element of an array: any of its values
			Set<V> all = eval(m, a, f.match[end]);
			// Unknown when any element is unknown, because the index may pick it.
			return all.stream().anyMatch(v -> v.k == 'U') ? unknown(m, a, b) : all;
		}
		if (f.tok(end).kind == ID && f.tok(end - 1).is(".") && end - 1 > a)
		{
			String name = f.tok(end).text;
			int qa = a, qb = end - 1;
			// The length of an array or string is a number, not a key.
			if (name.equals("length"))
				return unknown(m, a, b);
			if (qb - qa == 1 && f.tok(qa).is("this"))
			{
				Field fd = field(m.owner, name);
				return fd != null ? fieldValue(fd) : unknown(m, a, b);
			}
			Type t = staticType(m, qa, qb);
			if (t != null)
			{
				Field fd = fieldUp(t, name, 0);
				if (fd != null)
					return fieldValue(fd);
				// An enum constant used as a value cannot be read as text; the U value names it as
				// enum:T.C.
				if (t.isEnum && t.constants.contains(name))
					return one(V.unknown("enum:" + t.fqn + "." + name, null));
			}
			return unknown(m, a, b);
		}
		return unknown(m, a, b);
	}

	/** The type that names a range (a class name, qualified or not), or null when the range is no type name. */
	Type staticType(Method m, int a, int b)
	{
		Src f = m.owner.src;
		StringBuilder s = new StringBuilder();
		for (int i = a; i < b; i++)
		{
			Tok k = f.tok(i);
			if (!(k.kind == ID || k.is(".")))
				return null;
			s.append(k.text);
		}
		String name = s.toString();
		if (name.isEmpty())
			return null;
		String firstName = f.tok(a).text;
		// A lower-case name counts as a type only when it is qualified (a.b.Type); either kind is
		// no type when a local, parameter or field (for lower case) has the first name.
		if (!Character.isUpperCase(firstName.charAt(0)) && !name.contains("."))
			return null;
		if (Character.isUpperCase(firstName.charAt(0)) && (localAssignments(m, firstName) != null || m.pNames.contains(firstName)))
			return null;
		if (!Character.isUpperCase(firstName.charAt(0)) && (localAssignments(m, firstName) != null
				|| m.pNames.contains(firstName) || field(m.owner, firstName) != null))
			return null;
		return resolveType(name, m.owner, f);
	}

	/** The declared type of the expression, as far as names, fields and method results tell. */
	String typeOf(Method m, int a, int b)
	{
		// Gives the fqn for a type of these sources and the name as written otherwise (String,
		// java.util.Locale).
		Src f = m.owner.src;
		while (b - a >= 2 && f.tok(a).is("(") && f.match[a] == b - 1)
		{
			a++;
			b--;
		}
		// A cast's type has at most 7 tokens inside its parentheses, e.g. (a.b.c.D).
		if (f.tok(a).is("(") && f.match[a] > a && f.match[a] < b - 1 && f.tok(a + 1).kind == ID
				&& Character.isUpperCase(f.tok(a + 1).text.charAt(0)) && f.match[a] <= a + 8)
		{
			// a cast: (T) x has type T
			boolean cast = true;
			for (int i = a + 1; i < f.match[a]; i++)
				cast &= f.tok(i).kind == ID || f.tok(i).is(".");
			if (cast)
				return qualify(text(f, a + 1, f.match[a]), m.owner);
		}
		if (b - a == 1 && f.tok(a).kind == ID)
		{
			String name = f.tok(a).text;
			if (name.equals("this"))
				return m.owner.fqn;
			String local = localType(m, name, a);
			if (local != null)
				return qualify(local, m.owner);
			int p = m.pNames.indexOf(name);
			if (p >= 0)
				return qualify(m.pTypes.get(p), m.owner);
			Field fd = field(m.owner, name);
			if (fd != null)
				return qualify(fd.type, fd.owner);
			return null;
		}
		if (b - a == 1 && f.tok(a).kind == STR)
			return "String";
		if (f.tok(a).is("new") && f.tok(a + 1).kind == ID)
		{
			int i = a + 1;
			StringBuilder s = new StringBuilder(f.tok(i).text);
			while (f.tok(i + 1).is(".") && f.tok(i + 2).kind == ID)
			{
				i += 2;
				s.append('.').append(f.tok(i).text);
			}
			return qualify(s.toString(), m.owner);
		}
		int end = b - 1;
		if (f.tok(end).is(")") && f.match[end] > a && f.tok(f.match[end] - 1).kind == ID)
		{
			int nameAt = f.match[end] - 1;
			String name = f.tok(nameAt).text;
			int nargs = split(f, f.match[end] + 1, end).size();
			List<Method> ms;
			if (nameAt == a)
				ms = unqualified(m, name, nargs);
			else if (f.tok(nameAt - 1).is("."))
				ms = onReceiver(m, a, nameAt - 1, name, nargs);
			else
				return null;
			// The first overload with a known return type decides.
			for (Method c : ms)
				if (c.ret != null)
					return qualify(c.ret, c.owner);
			return null;
		}
		if (f.tok(end).kind == ID && f.tok(end - 1).is("."))
		{
			String name = f.tok(end).text;
			Type t = staticType(m, a, end - 1);
			if (t == null)
			{
				String rt = typeOf(m, a, end - 1);
				t = rt == null ? null : types.get(rt);
			}
			if (t != null)
			{
				if (t.isEnum && t.constants.contains(name))
					return t.fqn;
				Field fd = fieldUp(t, name, 0);
				if (fd != null)
					return qualify(fd.type, fd.owner);
			}
		}
		return null;
	}

	/**
	 * A type of these sources becomes its fqn; any other name is kept as written.
	 */
	String qualify(String type, Type ctx)
	{
		if (type == null)
			return null;
		Type t = resolveType(type, ctx, ctx.src);
		return t != null ? t.fqn : type;
	}

	/**
	 * The type of the declaration nearest before the use; var gives nothing, so the caller falls
	 * back to parameters and fields.
	 */
	String localType(Method m, String name, int before)
	{
		if (m.bs < 0)
			return null;
		Src f = m.owner.src;
		String found = null;
		for (int i = m.bs; i < m.be; i++)
		{
			Tok k = f.tok(i);
			if (k.kind != ID || !k.text.equals(name) || f.tok(i - 1).is("."))
				continue;
			Tok next = f.tok(i + 1);
			if (next.is("->") && i < before)
			{
				// a lambda over a stream of an enum's values: X.values() ... (name -> ...)
				int stmt = i;
				while (stmt > m.bs && !f.tok(stmt - 1).is(";") && !f.tok(stmt - 1).is("{") && !f.tok(stmt - 1).is("}"))
					stmt--;
				for (int j = i - 1; j > stmt; j--)
					if (f.tok(j).is("values") && f.tok(j - 1).is(".") && f.tok(j + 1).is("(") && f.tok(j - 2).kind == ID)
					{
						found = f.tok(j - 2).text;
						break;
					}
				continue;
			}
			if (!(next.is("=") || next.is(";") || next.is(",") || next.is(":") || next.is(")")))
				continue;
			if (KEYWORDS.contains(f.tok(i - 1).text))
				continue;
			String type = typeBefore(f, i);
			if (type != null && !type.equals("var") && (!next.is(")") || isLambdaOrCatch(f, i)))
			{
				// the nearest declaration before the use
				if (found != null && i > before)
					break;
				found = type;
			}
		}
		return found;
	}

	/** The methods that receiver.name(...) reaches, the receiver being a type name or an object of a known type. */
	List<Method> onReceiver(Method m, int qa, int qb, String name, int nargs)
	{
		Src f = m.owner.src;
		if (qb - qa == 1 && f.tok(qa).is("this"))
			return virtual(self != null && isSubtype(self, m.owner) ? self : m.owner, name, nargs);
		if (qb - qa == 1 && f.tok(qa).is("super"))
		{
			// super.m(...) reaches the superclass's declaration only, no overrides.
			Type s = superOf(m.owner);
			List<Method> out = new ArrayList<>();
			if (s != null)
				up(s, name, nargs, out, new HashSet<>());
			return out;
		}
		if (qb - qa == 3 && f.tok(qa + 1).is(".") && f.tok(qa + 2).is("this"))
		{
			Type t = resolveType(f.tok(qa).text, m.owner, f);
			return t == null ? Collections.emptyList() : virtual(t, name, nargs);
		}
		// Type.m(...) is a static call: there is no object, so no overrides below are reached.
		Type t = staticType(m, qa, qb);
		if (t != null)
		{
			List<Method> out = new ArrayList<>();
			up(t, name, nargs, out, new HashSet<>());
			return out;
		}
		String rt = typeOf(m, qa, qb);
		Type tt = rt == null ? null : types.get(rt);
		if (tt == null && rt != null)
			tt = resolveType(rt, m.owner, f);
		return tt == null ? Collections.emptyList() : virtual(tt, name, nargs);
	}

	/**
	 * String methods whose result can still be worked out from a known string; one argument (a
	 * Locale) is allowed. trim and intern are handled like strip.
	 */
	static final Set<String> STRING_METHODS = Set.of("toLowerCase", "toUpperCase", "trim", "intern", "strip");

	/** The value of a call: name(args), on the receiver qa..qb when qa >= 0. */
	Set<V> call(Method m, int a, int b, int qa, int qb, String name, List<int[]> args)
	{
		// Calls the scan understands without reading a body come first; any other call returns
		// what its callees return.
		Src f = m.owner.src;
		int nargs = args.size();
		if (qa >= 0)
		{
			String recv = text(f, qa, qb);
			// The first argument names the bundle; a locale or a loader does not change which
			// bundle it is.
			if (name.equals("getBundle") && (recv.equals("ResourceBundle") || recv.equals("java.util.ResourceBundle")) && nargs >= 1)
				return bundles(eval(m, args.get(0)[0], args.get(0)[1]));
			if ((name.equals("getName") || name.equals("getCanonicalName") || name.equals("getSimpleName")) && nargs == 0)
			{
				// X.class.getName() gives the binary name with '$' for member types (a.B$C);
				// getCanonicalName gives a.B.C; getSimpleName gives C.
				if (qb - qa >= 3 && f.tok(qb - 1).is("class") && f.tok(qb - 2).is("."))
				{
					Type t = resolveType(text(f, qa, qb - 2), m.owner, f);
					if (t != null)
						return one(V.str(name.equals("getSimpleName") ? t.name : name.equals("getName") ? binaryName(t) : t.fqn));
				}
				// getClass() may be any subclass of the owner, so each of their names is a
				// possible value.
				if (recv.equals("getClass()") || recv.equals("this.getClass()"))
				{
					Set<V> out = new LinkedHashSet<>();
					List<Type> all = new ArrayList<>();
					all.add(m.owner);
					allSubs(m.owner, all);
					for (Type t : all)
						out.add(V.str(name.equals("getSimpleName") ? t.name : name.equals("getName") ? binaryName(t) : t.fqn));
					return out;
				}
				// X.class.getPackage().getName() is the package of X's file.
				if (name.equals("getName") && f.tok(qb - 1).is(")") && f.tok(f.match[qb - 1] - 1).is("getPackage"))
				{
					int cls = f.match[qb - 1] - 2;
					if (f.tok(cls).is(".") && f.tok(cls - 1).is("class"))
					{
						Type t = resolveType(text(f, qa, cls - 2), m.owner, f);
						if (t != null)
							return one(V.str(outermost(t).src.pkg));
					}
				}
			}
			// name() and toString() of an enum value give its constants' names.
			if ((name.equals("name") || name.equals("toString")) && nargs == 0)
			{
				Set<V> e = enumValues(m, qa, qb);
				if (e != null)
					return e;
				if (name.equals("toString"))
					return eval(m, qa, qb);
			}
			if (STRING_METHODS.contains(name) && nargs <= 1)
			{
				Set<V> in = eval(m, qa, qb);
				Set<V> out = new LinkedHashSet<>();
				for (V v : in)
				{
					// Only plain strings can be changed here; one symbolic value makes the result
					// unknown.
					if (v.k != 'S')
						return unknown(m, a, b);
					String s = switch (name)
					{
						case "toLowerCase" -> v.s.toLowerCase();
						case "toUpperCase" -> v.s.toUpperCase();
						default -> v.s.strip();
					};
					out.add(V.str(s));
				}
				return out;
			}
			if (name.equals("concat") && nargs == 1)
			{
				Set<V> joined = concat(eval(m, qa, qb), eval(m, args.get(0)[0], args.get(0)[1]));
				return joined == null || joined.stream().anyMatch(v -> v.k == 'U') ? unknown(m, a, b) : joined;
			}
			if ((name.equals("valueOf") || name.equals("toString")) && nargs == 1 && (recv.equals("String") || recv.equals("Integer") || recv.equals("Long")))
			{
				int[] r = args.get(0);
				String at = typeOf(m, r[0], r[1]);
				// String.valueOf of a boolean is "true" or "false".
				if ("boolean".equals(at) || "Boolean".equals(at))
				{
					Set<V> out = new LinkedHashSet<>();
					out.add(V.str("true"));
					out.add(V.str("false"));
					return out;
				}
				Set<V> e = enumValues(m, r[0], r[1]);
				return e != null ? e : eval(m, r[0], r[1]);
			}
			// MessageFormat.format gives text with its arguments filled in, not a value the scan
			// can follow.
			if (name.equals("format") && recv.endsWith("MessageFormat"))
				return unknown(m, a, b);
			List<Method> ms = onReceiver(m, qa, qb, name, nargs);
			return returns(m, ms, args, a, b, onThis(f, qa, qb), receiverType(m, qa, qb), qa, qb);
		}
		// When no getBundle is declared in scope, it is taken as ResourceBundle.getBundle, reached
		// through a static import or from a subclass.
		if (name.equals("getBundle") && nargs >= 1)
		{
			List<Method> ms = unqualified(m, name, nargs);
			if (ms.isEmpty())
				return bundles(eval(m, args.get(0)[0], args.get(0)[1]));
			return returns(m, ms, args, a, b, true, null, -1, -1);
		}
		// getClass() alone has no string value.
		if (name.equals("getClass"))
			return unknown(m, a, b);
		// An unqualified name() or toString() inside an enum, or in a class nested in one, gives
		// every constant's name; a toString that the enum writes itself is followed as a method
		// instead.
		if ((name.equals("name") || name.equals("toString")) && nargs == 0)
			for (Type t = m.owner; t != null; t = t.outer)
				if (t.isEnum && (name.equals("name") || declared(t, "toString", 0).isEmpty()))
				{
					Set<V> out = new LinkedHashSet<>();
					for (String c : t.constants)
						out.add(V.str(c));
					return out;
				}
		return returns(m, unqualified(m, name, nargs), args, a, b, true, null, -1, -1);
	}

	/**
	 * Every subtype, at any depth; contains guards against types reached twice through interfaces.
	 */
	void allSubs(Type t, List<Type> out)
	{
		for (Type s : t.subs)
			if (!out.contains(s))
			{
				out.add(s);
				allSubs(s, out);
			}
	}

	static String binaryName(Type t)
	{
		return t.outer == null ? t.fqn : binaryName(t.outer) + "$" + t.name;
	}

	static Set<V> bundles(Set<V> names)
	{
		Set<V> out = new LinkedHashSet<>();
		for (V v : names)
			out.add(v.asBundle());
		return out;
	}

	/** The constants of the enum that the expression has as its type, or null when it is no enum of these sources. */
	Set<V> enumValues(Method m, int a, int b)
	{
		// E.C gives just C; any other expression of the enum's type gives every constant.
		String t = typeOf(m, a, b);
		Type et = t == null ? null : types.get(t);
		if (et == null || !et.isEnum)
			return null;
		Src f = m.owner.src;
		if (b - a >= 3 && f.tok(b - 1).kind == ID && f.tok(b - 2).is(".") && et.constants.contains(f.tok(b - 1).text))
			return one(V.str(f.tok(b - 1).text));
		Set<V> out = new LinkedHashSet<>();
		for (String c : et.constants)
			out.add(V.str(c));
		return out;
	}

	/** What the methods return, their parameters given the call's arguments. */
	Set<V> returns(Method m, List<Method> ms, List<int[]> args, int a, int b, boolean onThis, Type receiver, int qa, int qb)
	{
		// Unknown when no method is reached.
		if (ms.isEmpty())
			return unknown(m, a, b);
		Set<V> out = new LinkedHashSet<>();
		List<Method> bodies = new ArrayList<>();
		// Overloads with bodies are used; declarations without a body count only when none has
		// one.
		for (Method c : fit(m, ms, args))
			if (c.bs >= 0)
				bodies.add(c);
		for (Method c : bodies.isEmpty() ? fit(m, ms, args) : bodies)
		{
			Set<V> r = retIn(c, selfFor(m, c, onThis, receiver));
			// ret gives nothing for a method without a body, so its result is unknown.
			if (r.isEmpty() && c.bs < 0)
				return unknown(m, a, b);
			// A getter on an enum returning a field its constructor set: the values are the
			// matching constructor arguments of the named constant, or of every constant.
			if (!onThis && receiver != null && receiver.isEnum && r.stream().anyMatch(v -> v.k == 'C'))
				r = constantValues(m, receiver, r, qa, qb);
			if (!onThis && r.stream().anyMatch(v -> v.k == 'C'))
			{
				// a field of another object: what it was made with is not known here
				Set<V> known = new LinkedHashSet<>();
				for (V v : r)
					known.addAll(v.k == 'C' ? unknown(m, a, b) : one(v));
				r = known;
			}
			if (bodies.size() > 1 && !c.isStatic)
			{
				// one override of several: its bundle holds only for objects of its class
				Set<V> tagged = new LinkedHashSet<>();
				for (V v : r)
					tagged.add(v.k == 'B' && v.where == null ? new V('B', v.s, -1, "", "", true, DISPATCH + c.owner.fqn) : v);
				r = tagged;
			}
			out.addAll(substitute(m, c, r, args, a, b));
		}
		return out;
	}

	/** The mark of a bundle that one override of a dispatched method opens (V.where: the override's class). */
	static final String DISPATCH = "dispatch:";

	/** The reads a constructor makes for later, as they hold for objects of class t (bundles of other classes' overrides left out). */
	List<Sink> ctorReadsFor(Method m, Type t)
	{
		// Each entry is a read of the constructor's parameters that record built in the first
		// pass.
		List<Sink> out = new ArrayList<>();
		for (Sink s : ctorReads.getOrDefault(m, Collections.emptyList()))
		{
			Set<V> bundle = new LinkedHashSet<>();
			for (V v : s.bundle)
			{
				Type d = v.k == 'B' && v.where != null && v.where.startsWith(DISPATCH) ? types.get(v.where.substring(DISPATCH.length())) : null;
				// A bundle is kept when the class is unknown, when it belongs to no single
				// override, or when the object's class and the override's class are related either
				// way.
				if (t == null || d == null || isSubtype(t, d) || isSubtype(d, t))
					bundle.add(v);
			}
			if (!bundle.isEmpty())
				out.add(bundle.size() == s.bundle.size() ? s : new Sink(bundle, s.key, s.args, s.pos, s.where, s.optional));
		}
		return out;
	}

	/** What an enum's constructor-set fields hold: for the constant named (X.CONST.getY()), or for every constant. */
	Set<V> constantValues(Method m, Type e, Set<V> values, int qa, int qb)
	{
		// only holds the constant's name in X.CONST.getY(), or null for any other receiver.
		Src f = m.owner.src;
		String only = qb - qa >= 3 && f.tok(qb - 2).is(".") && e.constants.contains(f.tok(qb - 1).text) ? f.tok(qb - 1).text : null;
		Set<V> out = new LinkedHashSet<>();
		for (V v : values)
		{
			if (v.k != 'C' || !v.s.startsWith(e.fqn + "#"))
			{
				out.add(v);
				continue;
			}
			// A constant contributes only when its argument count picks this constructor.
			Method ctor = e.methods.get(Integer.parseInt(v.s.substring(v.s.indexOf('#') + 1)));
			for (Method c : e.methods)
			{
				if (!c.name.startsWith("<enum ") || (only != null && !c.name.equals("<enum " + only + ">")))
					continue;
				List<int[]> args = split(e.src, c.bs + 1, c.be - 1);
				if (v.idx >= args.size() || !ctors(e, args.size()).contains(ctor))
					continue;
				for (V w : eval(c, args.get(v.idx)[0], args.get(v.idx)[1]))
					out.add(w.affix(v.pre, v.suf));
			}
		}
		return out;
	}

	/**
	 * The values of every return statement, per self. A recursive call for the same self adds
	 * nothing on that path.
	 */
	Set<V> ret(Method c)
	{
		Set<V> known = c.rets.get(self);
		if (known != null)
			return known;
		if (c.retBusy.contains(self) || c.bs < 0)
			return new LinkedHashSet<>();
		c.retBusy.add(self);
		Src f = c.owner.src;
		Set<V> out = new LinkedHashSet<>();
		for (int i = c.bs; i < c.be; i++)
		{
			if (!f.tok(i).is("return"))
				continue;
			int e = i + 1;
			while (e < c.be && !f.tok(e).is(";"))
				e = f.match[e] > e && (f.tok(e).is("(") || f.tok(e).is("{") || f.tok(e).is("[")) ? f.match[e] + 1 : e + 1;
			// A bare "return;" adds nothing.
			if (e > i + 1)
				out.addAll(eval(c, i + 1, e));
		}
		c.retBusy.remove(self);
		c.rets.put(self, out);
		return out;
	}

	/** Puts the call's arguments in place of the callee's parameters. */
	Set<V> substitute(Method m, Method callee, Set<V> values, List<int[]> args, int a, int b)
	{
		// A P value takes argument idx's values with pre and suf added; a Q value joins its two
		// arguments with the text between them. A missing argument, or a varargs parameter that
		// cannot be read as one value, gives unknown.
		Set<V> out = new LinkedHashSet<>();
		for (V v : values)
		{
			if (v.k == 'Q')
			{
				int j = Integer.parseInt(v.s);
				if (Math.max(v.idx, j) >= args.size())
				{
					out.addAll(unknown(m, a, b));
					continue;
				}
				Set<V> left = eval(m, args.get(v.idx)[0], args.get(v.idx)[1]);
				Set<V> right = eval(m, args.get(j)[0], args.get(j)[1]);
				Set<V> joined = concat(left, concat(one(V.str(v.where)), right));
				if (joined == null)
					out.addAll(unknown(m, a, b));
				else
					for (V x : joined)
						out.add(x.affix(v.pre, v.suf));
				continue;
			}
			if (v.k != 'P')
			{
				out.add(v);
				continue;
			}
			if (v.idx >= args.size() || (callee.varargs && v.idx == callee.pNames.size() - 1))
			{
				out.addAll(unknown(m, a, b));
				continue;
			}
			int[] r = args.get(v.idx);
			for (V w : eval(m, r[0], r[1]))
			{
				V x = w.affix(v.pre, v.suf);
				// A bundle parameter makes string arguments bundle names.
				out.add(v.bundle ? x.asBundle() : x);
			}
		}
		return out;
	}

	// ------------------------------------------------------------------------------------------
	// Reads: the calls that read a key, and the helpers that pass one on
	// ------------------------------------------------------------------------------------------

	/** The reads in method m; those that still depend on m's parameters make m a helper for its callers. */
	List<Sink> sinks(Method m)
	{
		// Reads of bundles and keys in m, as they hold for self. A read with a fully known bundle
		// and key is recorded here. A read that still depends on m's parameters (P, Q) or on a
		// constructor-set field (C) is returned, so that callers can put their arguments in (see
		// through). Results are cached per self; a recursive call for the same self finds no
		// reads.
		List<Sink> known = m.sinks.get(self);
		if (known != null)
			return known;
		if (m.busy.contains(self) || m.bs < 0)
			return Collections.emptyList();
		m.busy.add(self);
		Src f = m.owner.src;
		// Reads a constructor keeps for later (collected in the first pass) start the list,
		// filtered for self.
		List<Sink> found = ctorReadsFor(m, self);
		if (m.name.startsWith("<enum "))
		{
			// an enum constant: its arguments go to the enum's constructor
			List<int[]> args = split(f, m.bs + 1, m.be - 1);
			for (Method c : fit(m, ctors(m.owner, args.size()), args))
				for (Sink s : sinksIn(c, m.owner))
					addTo(found, through(m, c, s, args, m.bs, m.owner, false));
		}
		for (int i = m.bs; i < m.be; i++)
		{
			Tok k = f.tok(i);
			// new T(args) or new a.b.T<X>(args): the constructor's reads, with T as self.
			if (k.is("new") && f.tok(i + 1).kind == ID)
			{
				int j = i + 1;
				while (f.tok(j + 1).is(".") && f.tok(j + 2).kind == ID)
					j += 2;
				int p = j + 1;
				// Steps over a diamond or type arguments, up to the first '>'.
				if (f.tok(p).is("<"))
					while (p < m.be && !f.tok(p).is(">"))
						p++;
				if (f.tok(p).is(">"))
					p++;
				if (f.tok(p).is("(") && f.match[p] > p)
				{
					Type t = resolveType(text(f, i + 1, j + 1), m.owner, f);
					List<int[]> args = split(f, p + 1, f.match[p]);
					for (Method c : fit(m, ctors(t, args.size()), args))
						for (Sink s : sinksIn(c, t))
							addTo(found, through(m, c, s, args, i, t, false));
				}
				continue;
			}
			if (k.kind != ID || !f.tok(i + 1).is("(") || f.match[i + 1] < 0)
				continue;
			Tok prev = f.tok(i - 1);
			// Skipped: a name after another name ("void m(" is a header), after '>' or "[]" (a
			// generic or array return type), and after new. After return, throw, case, else and
			// yield a name is a call.
			if (prev.is("new") || (prev.kind == ID && !prev.is("return") && !prev.is("throw") && !prev.is("case") && !prev.is("else")
					&& !prev.is("yield")) || prev.is(">") || prev.is("]") && !f.tok(i - 2).is("["))
				continue;
			// A qualified constructor after new, handled above.
			if (prev.is(".") && isNewChain(f, i))
				continue;
			String name = k.text;
			// if(, for(, while( and the like are statements; super( and this( call constructors.
			if (KEYWORDS.contains(name) && !name.equals("super") && !name.equals("this"))
				continue;
			int close = f.match[i + 1];
			List<int[]> args = split(f, i + 2, close);
			int nargs = args.size();
			// this(...) and super(...) run for the same object, so self carries over.
			if (name.equals("super") || name.equals("this"))
			{
				Type t = name.equals("super") ? superOf(m.owner) : m.owner;
				Type as = self != null && isSubtype(self, m.owner) ? self : m.owner;
				for (Method c : fit(m, ctors(t, nargs), args))
					for (Sink s : sinksIn(c, as))
						addTo(found, through(m, c, s, args, i, as, true));
				continue;
			}
			int qa = -1, qb = -1;
			if (prev.is("."))
			{
				qb = i - 1;
				qa = chainStart(f, i - 2);
			}
			// a bundle opened by name
			if (name.equals("getBundle") && nargs >= 1 && (qa < 0 ? unqualified(m, name, nargs).isEmpty()
					: text(f, qa, qb).endsWith("ResourceBundle")))
			{
				Set<V> b = bundles(eval(m, args.get(0)[0], args.get(0)[1]));
				found.add(new Sink(b, null, -1, i, where(f, i), optional(m, i, null)));
				continue;
			}
			// a key read from a bundle
			if ((name.equals("getString") || name.equals("getObject") || name.equals("getStringArray")) && nargs == 1 && qa >= 0)
			{
				// Only a one-argument read on a receiver known to be a bundle counts here;
				// anything else is treated as an ordinary call.
				Set<V> recv = receiverBundle(m, qa, qb);
				if (recv != null)
				{
					found.add(new Sink(recv, eval(m, args.get(0)[0], args.get(0)[1]), -1, i, where(f, i),
							optional(m, i, text(f, args.get(0)[0], args.get(0)[1]))));
					continue;
				}
			}
			List<Method> callees = fit(m, qa < 0 ? unqualified(m, name, nargs) : onReceiver(m, qa, qb, name, nargs), args);
			boolean onThis = onThis(f, qa, qb);
			Type receiver = onThis ? null : receiverType(m, qa, qb);
			for (Method c : callees)
			{
				// A static callee has no object, so it gets no self.
				Type as = selfFor(m, c, onThis, receiver);
				for (Sink s : sinksIn(c, as))
					addTo(found, through(m, c, s, args, i, c.isStatic ? null : as, onThis));
			}
		}
		// MessageFormat argument counts
		for (int i = m.bs; i < m.be; i++)
		{
			// MessageFormat.format(pattern, a, b) gives n = 2 arguments to every read inside the
			// pattern. A single argument may be an array literal (its element count) or the
			// method's own varargs parameter p, marked -100 - p (p = 1 gives -101) so each caller
			// supplies the count (see through).
			if (!f.tok(i).is("format") || !f.tok(i + 1).is("(") || !f.tok(i - 1).is(".") || !f.tok(i - 2).is("MessageFormat"))
				continue;
			List<int[]> args = split(f, i + 2, f.match[i + 1]);
			if (args.isEmpty())
				continue;
			int n = args.size() - 1;
			if (n == 1)
			{
				int[] r = args.get(1);
				int p = r[1] - r[0] == 1 ? m.pNames.indexOf(f.tok(r[0]).text) : -1;
				if (p >= 0 && m.varargs && p == m.pNames.size() - 1)
					n = -100 - p;
				else if (f.tok(r[0]).is("new") && f.tok(r[1] - 1).is("}"))
					n = split(f, f.match[r[1] - 1] + 1, r[1] - 1).size();
			}
			List<int[]> ranges = new ArrayList<>();
			int[] text = args.get(0);
			ranges.add(text);
			// When the pattern is a local, reads in its assigned values count too.
			if (text[1] - text[0] == 1 && f.tok(text[0]).kind == ID)
			{
				List<int[]> as = localAssignments(m, f.tok(text[0]).text);
				if (as != null)
					for (int[] r : as)
						if (r[0] != -1)
							ranges.add(r[0] == -2 ? new int[] { r[1], r[2] } : r[0] == -3 ? new int[] { r[1], r[2] } : r);
			}
			// args: -1 means none, n >= 0 is a count, and n <= -100 waits for the caller. The
			// larger count wins, and a pending caller mark stays.
			for (int s = 0; s < found.size(); s++)
			{
				Sink x = found.get(s);
				for (int[] r : ranges)
					if (x.pos >= r[0] && x.pos < r[1] && x.key != null)
						found.set(s, new Sink(x.bundle, x.key, Math.max(n, x.args) == -1 ? n : (x.args < -1 ? x.args : Math.max(n, x.args)),
								x.pos, x.where, x.optional));
			}
		}
		List<Sink> keep = new ArrayList<>();
		Set<List<Object>> kept = new HashSet<>();
		for (Sink s : found)
		{
			// A read with the same bundle, key, count and optional flag is kept once.
			if (!kept.add(List.of(s.bundle, s.key == null ? "" : s.key, s.args, s.optional)))
				continue;
			// It depends on m's parameters, so the callers finish it and it is not recorded here.
			boolean open = s.bundle.stream().anyMatch(v -> v.k == 'P') || (s.key != null && s.key.stream().anyMatch(v -> v.k == 'P' || v.k == 'Q'));
			if (open)
			{
				keep.add(s);
				continue;
			}
			// Reads with C values are both returned to callers and recorded, so the constructor
			// that sets them gets the read (see record).
			if (s.bundle.stream().anyMatch(v -> v.k == 'C') || (s.key != null && s.key.stream().anyMatch(v -> v.k == 'C')))
				keep.add(s);
			record(s);
		}
		m.busy.remove(self);
		m.sinks.put(self, keep);
		return keep;
	}

	static void addTo(List<Sink> found, Sink s)
	{
		if (s != null)
			found.add(s);
	}

	/**
	 * True when the name sits in "new a.b.Name(", a qualified constructor.
	 */
	static boolean isNewChain(Src f, int i)
	{
		int j = i;
		while (f.tok(j - 1).is(".") && f.tok(j - 2).kind == ID)
			j -= 2;
		return f.tok(j - 1).is("new");
	}

	/** Where the receiver that ends at end starts. */
	static int chainStart(Src f, int end)
	{
		// Walks back over a.b(c)[d].e: names, calls, indexes and string literals joined by dots. A
		// '(' with no name before it, a plain parenthesized expression, starts the receiver; a new
		// in front of the chain starts it too.
		int j = end;
		while (true)
		{
			Tok k = f.tok(j);
			if ((k.is(")") || k.is("]")) && f.match[j] >= 0)
			{
				int open = f.match[j];
				if (k.is("]"))
				{
					j = open - 1;
					continue;
				}
				if (f.tok(open - 1).kind == ID && !KEYWORDS.contains(f.tok(open - 1).text) || f.tok(open - 1).is("super")
						|| f.tok(open - 1).is("this"))
					j = open - 1;
				else
					return open;
			}
			else if (!(k.kind == ID || k.kind == STR))
				return j + 1;
			if (f.tok(j - 1).is(".") && (f.tok(j - 2).kind == ID || f.tok(j - 2).is(")") || f.tok(j - 2).is("]") || f.tok(j - 2).kind == STR))
			{
				j -= 2;
				continue;
			}
			if (f.tok(j - 1).is("new"))
				return j - 1;
			return j;
		}
	}

	/** The bundles that a receiver of getString is, or null when it is no resource bundle. */
	Set<V> receiverBundle(Method m, int qa, int qb)
	{
		// Null means the receiver is no bundle, so the call is treated as an ordinary method.
		Set<V> v = eval(m, qa, qb);
		Set<V> out = new LinkedHashSet<>();
		boolean any = false;
		for (V x : v)
		{
			// Unknown values are kept next to the bundles so that record reports them as open.
			if (x.k == 'B' || (x.symbolic() && x.bundle))
			{
				out.add(x);
				any = true;
			}
			else if (x.k == 'U')
				out.add(x);
		}
		if (any)
			return out;
		String t = typeOf(m, qa, qb);
		// A receiver declared ResourceBundle is a bundle even when none of its values is known;
		// then only its unknown values are reported.
		if (t != null && (t.equals("ResourceBundle") || t.equals("java.util.ResourceBundle")))
			return out;
		return null;
	}

	/** A read of a callee seen at a call: its parameters replaced by the call's arguments. */
	Sink through(Method m, Method callee, Sink s, List<int[]> args, int at, Type self, boolean onThis)
	{
		// carry gives null when a constructor-set field cannot be told at this call; the read is
		// then left to the constructor (see record).
		Set<V> bundle = carry(s.bundle, m, self, onThis);
		Set<V> key = s.key == null ? null : carry(s.key, m, self, onThis);
		if (bundle == null || (s.key != null && key == null))
			return null;
		bundle = substitute(m, callee, bundle, args, at, at + 1);
		key = key == null ? null : substitute(m, callee, key, args, at, at + 1);
		int n = s.args;
		// The callee formats with its varargs parameter from: the count is what this call passes
		// there. A single argument is the caller's own varargs (passed on as -100 - p), an array
		// literal (its length) or one value (1); otherwise it is the number of arguments from that
		// index on. m(String key, Object... a) marks -101, and m("k", x, y) gives 3 - 1 = 2.
		if (n <= -100)
		{
			int from = -100 - n;
			if (args.size() == from + 1)
			{
				int[] r = args.get(from);
				int p = r[1] - r[0] == 1 ? m.pNames.indexOf(m.owner.src.tok(r[0]).text) : -1;
				n = p >= 0 && m.varargs && p == m.pNames.size() - 1 ? -100 - p : 1;
				Src f = m.owner.src;
				if (p < 0 && f.tok(r[0]).is("new") && f.tok(r[1] - 1).is("}"))
					n = split(f, f.match[r[1] - 1] + 1, r[1] - 1).size();
			}
			else
				n = Math.max(0, args.size() - from);
		}
		// The place is the call, so each caller gets its own where.
		return new Sink(bundle, key, n, at, where(m.owner.src, at), s.optional || optional(m, at, null));
	}

	/**
	 * Whether a read at i may find no key: it sits in a try whose catch takes MissingResourceException,
	 * or the method asks containsKey(key) first.
	 */
	boolean optional(Method m, int i, String key)
	{
		Src f = m.owner.src;
		// A containsKey(k) anywhere in the method, with the same key text, makes the read
		// optional.
		if (key != null && text(f, m.bs, m.be).contains("containsKey(" + key + ")"))
			return true;
		for (int j = i; j >= m.bs; j--)
		{
			if (!f.tok(j).is("{") || f.match[j] < i || !f.tok(j - 1).is("try"))
				continue;
			// Walks the catch clauses after the try block: catch (...) { } catch (...) { }.
			for (int c = f.match[j] + 1; f.tok(c).is("catch") && f.tok(c + 1).is("("); c = f.match[f.match[c + 1] + 1] + 1)
			{
				String caught = text(f, c + 2, f.match[c + 1]);
				// The joined text has no spaces, so "final RuntimeException e" reads as
				// "finalRuntimeExceptione", and \w* takes in the variable name.
				if (caught.contains("MissingResourceException") || caught.matches("(final)?(java\\.lang\\.)?RuntimeException\\w*"))
					return true;
				if (!f.tok(f.match[c + 1] + 1).is("{"))
					break;
			}
		}
		return false;
	}

	/**
	 * The values of constructor-set fields seen from the object the call is made on (self), or null
	 * when one of them can't be told here: then the constructor's own read covers it.
	 */
	Set<V> carry(Set<V> values, Method m, Type self, boolean onThis)
	{
		// Values without C need nothing from the object.
		if (values.stream().noneMatch(v -> v.k == 'C'))
			return values;
		if (self == null)
			return null;
		Set<V> out = new LinkedHashSet<>();
		for (V v : values)
		{
			if (v.k != 'C')
			{
				out.add(v);
				continue;
			}
			for (V w : lift(v, self, 0))
			{
				// what can't be told here is read where the object is made (the constructor's read)
				if (w.k == 'C' && !(onThis && isSubtype(m.owner, types.get(w.s.substring(0, w.s.indexOf('#'))))))
					continue;
				out.add(w);
			}
		}
		return out.isEmpty() ? null : out;
	}

	/** The values of a constructor-set field seen from class t (t's constructors hand their own value up). */
	Set<V> lift(V c, Type t, int depth)
	{
		// A value set by t's own constructor, or a walk more than 10 levels deep, stays as it is.
		if (t == null || depth > 10 || c.s.startsWith(t.fqn + "#"))
			return one(c);
		Set<V> upper = lift(c, superOf(t), depth + 1);
		Set<V> out = new LinkedHashSet<>();
		Type sup = superOf(t);
		for (V u : upper)
		{
			if (u.k != 'C' || sup == null || !u.s.startsWith(sup.fqn + "#"))
			{
				out.add(u);
				continue;
			}
			// Walks from the class that set the field down to t. A subclass constructor calling
			// super(...) with the setting constructor turns the C into its own argument. If
			// A(String k) sets the field and B() calls super("x.key"), then from B the value is
			// "x.key"; if B(String s) calls super(s), it becomes a C of B's constructor.
			Method target = sup.methods.get(Integer.parseInt(u.s.substring(u.s.indexOf('#') + 1)));
			boolean found = false;
			for (Method ctor : t.methods)
			{
				if (!ctor.ctor || ctor.bs < 0)
					continue;
				Src f = t.src;
				for (int i = ctor.bs; i < ctor.be; i++)
				{
					if (!f.tok(i).is("super") || !f.tok(i + 1).is("("))
						continue;
					List<int[]> args = split(f, i + 2, f.match[i + 1]);
					if (u.idx >= args.size() || !fit(ctor, ctors(sup, args.size()), args).contains(target))
						continue;
					found = true;
					for (V w : eval(ctor, args.get(u.idx)[0], args.get(u.idx)[1]))
					{
						V x = w.affix(u.pre, u.suf);
						// A parameter of t's constructor: that constructor now sets the value.
						if (x.k == 'P')
							x = new V('C', t.fqn + "#" + t.methods.indexOf(ctor), x.idx, x.pre, x.suf, x.bundle, null);
						out.add(u.bundle ? x.asBundle() : x);
					}
				}
			}
			// No super call in t picks the setting constructor: the value stays as it was.
			if (!found)
				out.add(u);
		}
		return out;
	}

	/** Records a read whose bundle and key are known (or known to be unknown). */
	void record(Sink s)
	{
		// Collects the constructors whose parameters the read still depends on.
		Set<String> ctors = new LinkedHashSet<>();
		for (V v : s.bundle)
			if (v.k == 'C')
				ctors.add(v.s);
		if (s.key != null)
			for (V v : s.key)
				if (v.k == 'C')
					ctors.add(v.s);
		// First pass only: a read using C values becomes a read of that constructor, its
		// parameters standing in for the C values. The second pass (settled) finds these in
		// ctorReads and so sees them at each new and super call.
		if (!settled)
			for (String c : ctors)
			{
				// the read happens later with the value that the constructor was given: the constructor reads it
				Type t = types.get(c.substring(0, c.indexOf('#')));
				Method ctor = t.methods.get(Integer.parseInt(c.substring(c.indexOf('#') + 1)));
				// a message object that keeps its arguments formats the key with what its constructor was given
				int n = s.args == -1 && ctor.varargs ? -100 - (ctor.pNames.size() - 1) : s.args;
				Sink r = new Sink(toParams(s.bundle, c), s.key == null ? null : toParams(s.key, c), n, s.pos, s.where, s.optional);
				List<Sink> list = ctorReads.computeIfAbsent(ctor, x -> new ArrayList<>());
				// The same bundle, key and count are kept once.
				if (list.stream().noneMatch(x -> x.bundle.equals(r.bundle) && java.util.Objects.equals(x.key, r.key) && x.args == r.args))
					list.add(r);
			}
		for (V b : s.bundle)
		{
			if (b.k == 'U')
			{
				// An unknown bundle is reported unless the read is optional.
				if (!s.optional)
					opens.add(new Open("bundle", b.s + (b.where != null && !b.where.equals(s.where) ? " (" + b.where + ")" : ""), s.where));
				continue;
			}
			// Still symbolic: it counts where its value is known.
			if (b.k == 'C' || b.k == 'P')
				continue;
			if (s.key == null)
			{
				uses.add(new Use(b.s, null, -1, s.where, s.optional));
				continue;
			}
			for (V k : s.key)
			{
				// an empty key is the initial value of a variable that every branch then sets
				if (k.k == 'S' && !k.s.isEmpty())
					uses.add(new Use(b.s, k.s, s.args, s.where, s.optional));
				else if (k.k == 'U' && !s.optional)
					opens.add(new Open("key", k.s + " in " + b.s, k.where != null ? k.where : s.where));
			}
		}
	}

	/**
	 * C values of ctor become its P values; C values of the class's other constructors are
	 * dropped, because they do not apply to this one.
	 */
	static Set<V> toParams(Set<V> values, String ctor)
	{
		Set<V> out = new LinkedHashSet<>();
		String cls = ctor.substring(0, ctor.indexOf('#') + 1);
		for (V v : values)
		{
			if (v.k == 'C' && v.s.equals(ctor))
				out.add(new V('P', "", v.idx, v.pre, v.suf, v.bundle, null));
			else if (!(v.k == 'C' && v.s.startsWith(cls)))
				out.add(v);
		}
		return out;
	}

	/**
	 * Two passes over every method of every type, each read as its own class. The first collects
	 * the constructors' later reads in ctorReads; its uses and opens are cleared. The second pass,
	 * with settled set, reads every method again and sees those reads at each new and super call.
	 * ctorReads is not cleared, because it is the first pass's result.
	 */
	void run()
	{
		List<Type> all = new ArrayList<>(types.values());
		// Sorted by fqn so the results come in the same order on every run.
		all.sort((x, y) -> x.fqn.compareTo(y.fqn));
		for (Type t : all)
			for (Method m : new ArrayList<>(t.methods))
				sinksIn(m, t);
		// again, now that the constructors that keep a key or bundle for later read it
		settled = true;
		uses.clear();
		opens.clear();
		for (Type t : all)
			for (Method m : t.methods)
			{
				m.sinks.clear();
				m.busy.clear();
			}
		for (Type t : all)
			for (Method m : new ArrayList<>(t.methods))
				sinksIn(m, t);
	}
}
