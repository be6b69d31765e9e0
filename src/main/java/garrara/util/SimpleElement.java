/*
 * Parses an opening tag's attribute text once, at construction, into a map keyed by lower-cased
 * name. The inner HTML is kept as written.
 */
package garrara.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTML element found by FieldStringTokenizer.getNextElement: its attributes and its raw inner
 * HTML.
 */
public class SimpleElement {
	/**
	 * Matches a name, then an optional "=" with a double-quoted, single-quoted or bare value.
	 * Whichever group matched supplies the value, and a name alone leaves all three null.
	 */
	private static final Pattern ATTRIBUTE =
			Pattern.compile("([^\\s=/>\"']+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]*)))?");
	
	/** The inner HTML as written, tags and entities included; "" if empty. */
	public final String body;
	
	private final Map<String, String> attributes = new HashMap<String, String>();
	
	/**
	 * @param attributeText the opening tag's text after its name, e.g. " href=x title=\"T\""
	 */
	SimpleElement(String attributeText, String body) {
		this.body = body;
		Matcher m = ATTRIBUTE.matcher(attributeText);
		while (m.find()) {
			String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			// putIfAbsent keeps the first of duplicate names, e.g. "a=1 A=2" keeps "1".
			attributes.putIfAbsent(m.group(1).toLowerCase(Locale.ROOT), StringUtils.ensureNotNull(value));
		}
	}
	
	/**
	 * The attribute's value without its quotes and with entities as written; "" when absent or
	 * valueless. The name is matched in any case.
	 */
	public String getAttributeValue(String name) {
		return StringUtils.ensureNotNull(attributes.get(name.toLowerCase(Locale.ROOT)));
	}
}
