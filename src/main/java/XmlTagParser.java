/*
 * A lightweight tag scanner that reports elements to an XmlElementHandler. It first unescapes
 * &lt;, &gt; and &amp;, then splits the text at each '<' and skips fragments that start with '?'.
 * Each remaining fragment is classified: startElement for opening tags, attribute for name="value"
 * pairs, endElement for the text after a tag, and text for closing and self-closing names. Because
 * the handler is kept in a static field that each parse call sets, the helper methods can reach it
 * without taking it as a parameter.
 */
import java.util.StringTokenizer;

public class XmlTagParser {
	
	private static XmlElementHandler handler;
	
	public static void parse(String xmlData, XmlElementHandler xmlElementHandler) {
		handler = xmlElementHandler;
		
		// Unescaping runs before the split, so an escaped &lt; in the text also starts a new
		// fragment.
		xmlData = unescapeXml(xmlData);

		// StringTokenizer drops empty tokens, so "<a>x</a>" yields the fragments "a>x" and "/a>".
		StringTokenizer st = new StringTokenizer(xmlData, "<");
		while(st.hasMoreTokens()) {
			String t = st.nextToken();
			if (t.startsWith("?")) continue;
			processTag(t);
		}
	}
	
	private static String unescapeXml(String s) {
		StringBuffer sb = new StringBuffer();
		for (int n = 0; n < s.length(); n ++) {
			char ch = s.charAt(n);
			if (ch == '&') {
				if (s.substring(n, n + 4).equals("&lt;")) {
					sb.append('<');
					n += 3;
				} else if (s.substring(n, n + 4).equals("&gt;")) {
					sb.append('>');
					n += 3;
				} else if (s.substring(n, n + 5).equals("&amp;")) {
					sb.append('&');
					n += 4;
				}
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Traces: "a>x" is one token that does not end with '>', so it gives startElement("a") and
	 * endElement("x"). "/a>" falls to the last branch and gives text("a"). "b/>" gives
	 * startElement("b") then text("b"). "c>" gives startElement("c").
	 */
	private static void processTag(String t) {
		StringTokenizer st = new StringTokenizer(t);
		if (st.countTokens() > 1) {
			if (containsEquals(t)) {
				processTagWithAttributes(t);
			} else {
			    // For "a>hello world" this gives startElement("a") and endElement("hello world").
			    // Without a '>', no startElement is called and the value is the
			    // whitespace-separated tokens joined without spaces.
			    if (t.indexOf(">") != -1) {
				    st = new StringTokenizer(t, ">");
				    String name = st.nextToken();
				    handler.startElement(name);
			    }
			    String value = "";
			    while (st.hasMoreTokens()) {
			    	value += st.nextToken();
			    }
			    handler.endElement(value);
			}
		} else {
			String trimmed = t.trim();
			if (!trimmed.endsWith(">")) {
				// Reached for a closing tag that has trailing text, such as "/a>tail", which
				// reports text("a").
				if (t.startsWith("/")) {
					handler.text(t.substring(1,t.indexOf(">")));
					return;
				}
				st = new StringTokenizer(t, ">");
				String name = st.nextToken();
				handler.startElement(name);
				if (st.hasMoreTokens()) {
				    String value = st.nextToken();
				    handler.endElement(value);
				}
			} else if (trimmed.endsWith("/>")) {
				handler.startElement(trimmed.substring(0, trimmed.length()-2));
				handler.text(trimmed.substring(0, trimmed.length()-2));
				
			} else if (trimmed.endsWith(">") && !trimmed.startsWith("/")) {
				handler.startElement(trimmed.substring(0, trimmed.length()-1));
				
			} else {
				handler.text(trimmed.substring(1,trimmed.indexOf(">")));
			}
		}
	}
	
	/**
	 * Trace for `img src="x.png" alt="a b">`: name is "img", and `src="x.png"` is already a pair.
	 * `alt="a` has only one quote, so a space and the next piece are added, giving `alt="a b">`.
	 * The trailing value is null because '>' is the last character.
	 */
	private static void processTagWithAttributes(String t) {
		int ind = t.indexOf('>');
		if (ind == -1) return;
		String value = null;
		if (ind + 1 < t.length()) {
		    value = t.substring(ind + 1);
		}
		StringTokenizer st = new StringTokenizer(t);
		String name = st.nextToken();
		handler.startElement(name);
		// Whitespace-split pieces are joined until they form a complete name="value" pair
		String subAttribute = "";
		while (st.hasMoreTokens()) {
			subAttribute += st.nextToken();
			if (isAttributePair(subAttribute)) {
				processAttribute(subAttribute);
				subAttribute = "";
			} else {
				subAttribute += " ";
			}
		}
		// Text after '>' is reported only when it is not blank.
		if (value != null && value.trim().length() > 0) {
		    handler.endElement(value);
		}
		if (t.indexOf("/>") != -1) {
			handler.text(name);
		}
	}

	private static boolean isAttributePair(String t) {
		int quoteCount = 0;
		for (int n = 0; n < t.length(); n ++) {
			if (t.charAt(n) == '"') quoteCount ++;
		}
		return (containsEquals(t) && quoteCount == 2);
	}
	
	private static boolean containsEquals(String t) {
		return (t.indexOf("=") != -1);
	}
	
	private static void processAttribute(String t) {
		StringTokenizer st = new StringTokenizer(t, "=");
		// A value containing '=' splits into more than two tokens, and that attribute is not
		// reported.
		if (st.countTokens() == 2) {
			String attributeName = st.nextToken();
			String value = st.nextToken();
			value = valueBetweenQuotes(value, "\"");
			value = substringBefore(value, "\"");
			value = substringBefore(value, ">");
			value = substringBefore(value, "/>");
			handler.attribute(attributeName, value);
		}
	}
	
	private static String substringBefore(String sourceString, String searchString) {
		// A match at index 0 leaves the string unchanged because the test is > 0.
		if (sourceString.indexOf(searchString) > 0) {
			return sourceString.substring(0, sourceString.indexOf(searchString));
		} else {
			return sourceString;
		}
	}
	
	private static String valueBetweenQuotes(String sourceString, String searchString) {
		if (sourceString.indexOf(searchString) > -1) {
			// Drops everything up to and including the first quote, and also the last character of
			// the whole string, so `"a b">` becomes `a b"` before the following trims.
			return sourceString.substring(sourceString.indexOf(searchString)+1, sourceString.length()-1); 
		} else {
			return sourceString;
		}
	}
}
