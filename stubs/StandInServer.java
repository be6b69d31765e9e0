/*
 * StandInServer: a stand-in for eBay's search pages and for the program's update, news and feedback
 * servers, for local runs and tests. It is a plain HTTP proxy and, on the same port, a SOCKS 5 proxy:
 * set the program's proxy (Tools > Options > Proxy) to host 127.0.0.1 and PORT, and every
 * absolute-form request ("GET http://host/path?query HTTP/1.1"), or request through SOCKS (by its
 * Host header), is answered here by its host:
 *   - eBay hosts: /sch/i.html searches and /sch/<cat>/i.html category pages, computed from
 *     stubs/listings.txt (ending times count from the server start), 50 rows a page;
 *   - www.lotsorter.example: /download/updateinfo.jsp and updateinfobeta.jsp from stubs/releases.txt,
 *     /download/<jar> from DATA_DIR, or else target/auctionsieve.jar (the built program);
 *   - www.bidfilter.example: /download/motd.html and motdbeta.html from stubs/news.html,
 *     /feedback.jsp appends the answers as one line to DATA_DIR/feedback.log;
 *   - anything else: 404.
 * Each request line is printed to stdout.
 *
 * Start from the project root:  java stubs/StandInServer.java PORT [DATA_DIR]   (DATA_DIR: stubs)
 */

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer
{
	static final Path STUBS = Path.of("stubs");
	static final String UPDATE_HOST = "www.lotsorter.example";
	static final String NEWS_HOST = "www.bidfilter.example";
	static final int PER_PAGE = 50;
	static final long START = System.currentTimeMillis();
	static final Pattern CATEGORY_PAGE = Pattern.compile("/sch/(\\d+)/i\\.html");

	/** eBay host (without "www.") -> the words of its "Page N of M" line. */
	static final Map<String, String[]> EBAY_HOSTS = Map.ofEntries(
			Map.entry("ebay.com", new String[] {"Page", "of"}),
			Map.entry("ebay.co.uk", new String[] {"Page", "of"}),
			Map.entry("ebay.com.au", new String[] {"Page", "of"}),
			Map.entry("ebay.at", new String[] {"Seite", "von"}),
			Map.entry("befr.ebay.be", new String[] {"Page", "/"}),
			Map.entry("benl.ebay.be", new String[] {"Pagina", "van"}),
			Map.entry("ebay.ca", new String[] {"Page", "of"}),
			Map.entry("ebay.fr", new String[] {"Page", "sur"}),
			Map.entry("ebay.de", new String[] {"Seite", "von"}),
			Map.entry("ebay.in", new String[] {"Page", "of"}),
			Map.entry("ebay.ie", new String[] {"Page", "of"}),
			Map.entry("ebay.it", new String[] {"Pagina", "di"}),
			Map.entry("ebay.nl", new String[] {"Pagina", "van"}),
			Map.entry("ebay.pl", new String[] {"Strona", "z"}),
			Map.entry("ebay.com.sg", new String[] {"page", "of"}),
			Map.entry("ebay.es", new String[] {"Página", "de"}),
			Map.entry("ebay.ch", new String[] {"Seite", "von"}));

	record Listing(String id, String title, String price, boolean auction, int bids, String category,
			long endsAt, boolean listedToday)
	{
		double priceValue() { return Double.parseDouble(price); }
	}

	record Response(int status, String type, byte[] body)
	{
		static Response text(int status, String type, String body)
		{
			return new Response(status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		}
	}

	static Path dataDir;
	static List<Listing> listings = new ArrayList<>();

	public static void main(String[] args) throws IOException
	{
		dataDir = Path.of(args.length > 1 ? args[1] : "stubs");
		for (String line : Files.readAllLines(STUBS.resolve("listings.txt")))
		{
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\t");
			listings.add(new Listing(f[0], f[1], f[2], f[3].equals("A"), Integer.parseInt(f[4]), f[5],
					START + Long.parseLong(f[6]) * 60_000, f[7].equals("1")));
		}
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("StandInServer listening on " + server.getLocalPort());
		while (true)
		{
			Socket socket = server.accept();
			new Thread(() -> handle(socket)).start();
		}
	}

	/**
	 * One request per connection: after a SOCKS 5 handshake if the first byte is 5, read the request
	 * line and headers, answer, close.
	 */
	static void handle(Socket socket)
	{
		try (socket)
		{
			BufferedInputStream raw = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			raw.mark(1);
			boolean socks = raw.read() == 5;
			if (!socks)
				raw.reset();
			String hostHeader = "", user = socks ? socks(raw, out) : null;
			BufferedReader in = new BufferedReader(new InputStreamReader(raw, StandardCharsets.ISO_8859_1));
			String requestLine = in.readLine();
			if (requestLine == null)
				return;
			// Only the request line and headers are read; a request body is never consumed, so
			// form fields sent by POST would not reach appendFeedback.
			for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine())
			{
				String lower = header.toLowerCase(Locale.ROOT);
				if (lower.startsWith("host:"))
					hostHeader = header.substring(5).trim();
				else if (lower.startsWith("proxy-authorization:") && lower.contains("basic "))
				{
					String encoded = header.substring(lower.indexOf("basic ") + 6).trim();
					String decoded = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
					user = decoded.split(":", 2)[0];
				}
			}
			System.out.println(requestLine + (user == null ? "" : " proxy-user=" + user));
			String[] parts = requestLine.split(" ");
			Response response = answer(parts.length > 1 ? parts[1] : "", hostHeader);
			out.write(("HTTP/1.1 " + response.status() + (response.status() == 200 ? " OK" : " Not Found")
					+ "\r\nContent-Type: " + response.type() + "\r\nContent-Length: " + response.body().length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(response.body());
			out.flush();
		}
		catch (IOException | RuntimeException e)
		{
			System.out.println("  failed: " + e);
		}
	}

	/**
	 * The rest of a SOCKS 5 handshake (RFC 1928): asks for a user name and password (RFC 1929) when
	 * the client offers that method, else none; accepts any; grants the CONNECT to whatever address
	 * without making it, as the request that follows is answered here, but refuses port 443 (HTTPS is
	 * not served). Returns the user name or null.
	 */
	static String socks(BufferedInputStream in, OutputStream out) throws IOException
	{
		// Only checks whether method 2 is offered and otherwise picks 0; a standard SOCKS 5 server
		// answers 0xFF when none of the offered methods suits it, which this never does.
		boolean login = new String(in.readNBytes(in.read()), StandardCharsets.ISO_8859_1).indexOf(2) >= 0;
		out.write(new byte[] {5, (byte) (login ? 2 : 0)});
		String user = null;
		if (login)
		{
			in.read();
			user = new String(in.readNBytes(in.read()), StandardCharsets.UTF_8);
			in.readNBytes(in.read());
			out.write(new byte[] {1, 0});
		}
		// Skips the version, command and reserved bytes without looking at the command, so BIND
		// and UDP ASSOCIATE requests are granted just like CONNECT.
		in.readNBytes(3);
		int type = in.read();
		in.readNBytes(type == 1 ? 4 : type == 4 ? 16 : in.read());
		boolean https = (in.read() << 8 | in.read()) == 443;
		// Reply code 2 is the standard refusal of a connection by rule set; the bound address and
		// port are sent as all zeros, where a real SOCKS server reports the address it bound.
		out.write(new byte[] {5, (byte) (https ? 2 : 0), 0, 1, 0, 0, 0, 0, 0, 0});
		return user;
	}

	static Response answer(String target, String host) throws IOException
	{
		String rest = target;
		if (target.startsWith("http://"))
		{
			int slash = target.indexOf('/', 7);
			host = slash < 0 ? target.substring(7) : target.substring(7, slash);
			rest = slash < 0 ? "/" : target.substring(slash);
		}
		host = host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
		int q = rest.indexOf('?');
		String path = q < 0 ? rest : rest.substring(0, q);
		Map<String, List<String>> params = parseQuery(q < 0 ? "" : rest.substring(q + 1));

		String[] pageWords = EBAY_HOSTS.get(host.replaceFirst("^www\\.", ""));
		Matcher category = CATEGORY_PAGE.matcher(path);
		if (pageWords != null && path.equals("/sch/i.html"))
			return searchPage(host, pageWords, null, params);
		if (pageWords != null && category.matches())
			return searchPage(host, pageWords, category.group(1), params);
		if (host.equals(UPDATE_HOST) && path.startsWith("/download/"))
		{
			String name = path.substring("/download/".length());
			if (name.equals("updateinfo.jsp") || name.equals("updateinfobeta.jsp"))
				return updateInfo(name.equals("updateinfobeta.jsp"));
			Path jar = jar(name);
			if (!name.contains("/") && Files.isRegularFile(jar))
				return new Response(200, "application/java-archive", Files.readAllBytes(jar));
		}
		if (host.equals(NEWS_HOST) && (path.equals("/download/motd.html") || path.equals("/download/motdbeta.html")))
			return Response.text(200, "text/html", Files.readString(STUBS.resolve("news.html")));
		if (host.equals(NEWS_HOST) && path.equals("/feedback.jsp"))
		{
			appendFeedback(params);
			return Response.text(200, "text/plain", "Thank you for your feedback.\n");
		}
		return Response.text(404, "text/plain", "Not found: " + host + path + "\n");
	}

	/** Name -> values, decoded; a value that is not valid percent-encoding is kept as it came. */
	static Map<String, List<String>> parseQuery(String query)
	{
		Map<String, List<String>> params = new LinkedHashMap<>();
		for (String piece : query.split("&"))
		{
			if (piece.isEmpty())
				continue;
			int eq = piece.indexOf('=');
			String name = decode(eq < 0 ? piece : piece.substring(0, eq));
			params.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(piece.substring(eq + 1)));
		}
		return params;
	}

	static String decode(String s)
	{
		try
		{
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			return s;
		}
	}

	static String first(Map<String, List<String>> params, String name)
	{
		List<String> values = params.get(name);
		return values == null ? "" : values.get(0);
	}

	static double number(String s, double otherwise)
	{
		try
		{
			return Double.parseDouble(s.trim());
		}
		catch (NumberFormatException e)
		{
			return otherwise;
		}
	}

	/** A search (category null) or category result page in the markup the program's scraper reads. */
	static Response searchPage(String host, String[] pageWords, String category, Map<String, List<String>> p)
	{
		long now = System.currentTimeMillis();
		String term = first(p, "_nkw");
		boolean completed = first(p, "LH_Complete").equals("1");
		boolean auctions = first(p, "LH_Auction").equals("1"), bins = first(p, "LH_BIN").equals("1");
		double low = number(first(p, "_udlo"), Double.NEGATIVE_INFINITY);
		double high = number(first(p, "_udhi"), Double.POSITIVE_INFINITY);
		List<String> categories = new ArrayList<>(category != null ? List.of(category) : p.getOrDefault("_sacat", List.of()));
		categories.remove("0");

		List<Listing> found = new ArrayList<>();
		for (Listing l : listings)
			if ((l.endsAt() <= now) == completed && (auctions == bins || l.auction() == auctions)
					&& l.priceValue() >= low && l.priceValue() <= high
					&& (categories.isEmpty() || categories.contains(l.category())) && matches(term, l.title()))
				found.add(l);
		if (first(p, "_sop").equals("1"))
			found.sort(Comparator.comparingLong(Listing::endsAt));
		else if (first(p, "_sop").equals("10"))
			found.sort(Comparator.comparing((Listing l) -> !l.listedToday())
					.thenComparing(Comparator.comparingLong(Listing::endsAt).reversed()));

		int skc = (int) number(first(p, "_skc"), -1);
		int page = skc >= 0 ? skc / PER_PAGE + 1 : Math.max(1, (int) number(first(p, "_pgn"), 1));
		int pages = Math.max(1, (found.size() + PER_PAGE - 1) / PER_PAGE);
		StringBuilder html = new StringBuilder("<html><body>\n<h1 class=\"srp-controls__count-heading\">"
				+ found.size() + " results</h1>\n<ul class=\"srp-results\">\n");
		for (int i = (page - 1) * PER_PAGE; i < Math.min(found.size(), page * PER_PAGE); i++)
			html.append(row(host, found.get(i), now)).append('\n');
		html.append("</ul>\n");
		if (!found.isEmpty())
			html.append("<div class=\"s-pagination\">" + pageWords[0] + " " + page + " " + pageWords[1] + " "
					+ pages + "</div>\n");
		return Response.text(200, "text/html", html.append("</body></html>\n").toString());
	}

	/**
	 * The _nkw term as the program builds it: "a b" (all words), "(a, b)" (any word) or "\"a b\""
	 * (exact phrase), each maybe followed by " -word" exclusions. Words match whole title words,
	 * ignoring case.
	 */
	static boolean matches(String term, String title)
	{
		String titleWords = " " + String.join(" ", words(title)) + " ";
		term = term.trim();
		char mode = term.startsWith("(") ? ')' : term.startsWith("\"") ? '"' : ' ';
		int end = mode == ' ' ? 0 : term.indexOf(mode, 1);
		if (end < 0)
			mode = ' ';
		String head = mode == ' ' ? "" : term.substring(1, end);
		boolean result = true;
		for (String token : (mode == ' ' ? term : term.substring(end + 1)).split("\\s+"))
		{
			List<String> w = words(token);
			if (token.startsWith("-") && !w.isEmpty() && contains(titleWords, w))
				return false;
			if (!token.startsWith("-"))
				result &= w.stream().allMatch(word -> contains(titleWords, List.of(word)));
		}
		if (mode == ')')
			result &= words(head).isEmpty()
					|| words(head).stream().anyMatch(word -> contains(titleWords, List.of(word)));
		if (mode == '"')
			result &= contains(titleWords, words(head));
		return result;
	}

	static List<String> words(String s)
	{
		List<String> words = new ArrayList<>();
		for (String w : s.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
			if (!w.isEmpty())
				words.add(w);
		return words;
	}

	static boolean contains(String titleWords, List<String> phrase)
	{
		return titleWords.contains(" " + String.join(" ", phrase) + " ");
	}

	static String row(String host, Listing l, long now)
	{
		String title = l.title().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return "<li class=\"s-item\"><div class=\"s-item__info\"><a class=\"s-item__link\" href=\"http://" + host
				+ "/itm/" + l.id() + "?hash=item" + l.id() + "\"><h3 class=\"s-item__title\">"
				+ (l.listedToday() ? "<span class=\"LIGHT_HIGHLIGHT\">New Listing</span>" : "") + title
				+ "</h3></a><div class=\"s-item__details\"><span class=\"s-item__price\">$" + l.price() + "</span>"
				+ (l.auction() ? "<span class=\"s-item__bidCount\">" + l.bids() + " bids</span>"
						: "<span class=\"s-item__purchaseOptions\">Buy It Now</span>")
				+ "<span class=\"s-item__time-left\">" + timeLeft(l.endsAt() - now) + "</span></div></div></li>";
	}

	/** The two largest non-zero units of the time left, e.g. "2d 3h", "15m 10s"; "Ended" when over. */
	static String timeLeft(long millis)
	{
		if (millis <= 0)
			return "Ended";
		long s = millis / 1000;
		long[] amounts = {s / 86400, s / 3600 % 24, s / 60 % 60, s % 60};
		String[] units = {"d", "h", "m", "s"};
		List<String> parts = new ArrayList<>();
		for (int i = 0; i < amounts.length && parts.size() < 2; i++)
			if (amounts[i] > 0)
				parts.add(amounts[i] + units[i]);
		return parts.isEmpty() ? "0s" : String.join(" ", parts);
	}

	/** The file served as /download/NAME: DATA_DIR/NAME, or the built program jar for a jar not there. */
	static Path jar(String name)
	{
		Path jar = dataDir.resolve(name);
		return Files.isRegularFile(jar) || !name.endsWith(".jar") ? jar : Path.of("target", "auctionsieve.jar");
	}

	/**
	 * releases.txt: lines "stable VERSION JAR" and "beta VERSION JAR", then a line "history" followed
	 * by the version history text. The size given is that of the file served for JAR.
	 */
	static Response updateInfo(boolean beta) throws IOException
	{
		List<String> lines = Files.readAllLines(STUBS.resolve("releases.txt"));
		int history = lines.indexOf("history");
		String[] release = lines.subList(0, history).stream()
				.filter(line -> line.startsWith(beta ? "beta " : "stable "))
				.findFirst().orElseThrow().trim().split("\\s+");
		return Response.text(200, "text/plain", release[1] + "\n" + release[2] + "\n" + Files.size(jar(release[2])) + "\n"
				+ String.join("\n", lines.subList(history + 1, lines.size())) + "\n");
	}

	/** One line per form: "name=value" pairs separated by tabs, line breaks in values as spaces. */
	static synchronized void appendFeedback(Map<String, List<String>> params) throws IOException
	{
		List<String> fields = new ArrayList<>();
		params.forEach((name, values) -> values.forEach(v -> fields.add(name + "=" + v.replaceAll("[\\r\\n\\t]+", " "))));
		Files.writeString(dataDir.resolve("feedback.log"), String.join("\t", fields) + "\n",
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
