/*
 * Reads a whole XML file into a string and feeds it to an XmlElementHandler through XmlTagParser.
 */
import java.io.File;
import java.io.StringWriter;

/**
 * Parses an XML configuration file with a given element handler.
 */
public class ConfigFileParser{

	/**
	 * Reads the file and passes its contents to the handler.
	 * @param configFile the XML file to parse
	 */
	public static void parseFile(File configFile, XmlElementHandler handler){
		StringWriter contents = Identifiers.readFileToString(configFile);
		try {
			// Parse errors are logged and swallowed; errors from reading the file happen outside
			// this try.
			XmlTagParser.parse(contents.toString(), handler);
		} catch (Exception e) {
			Log.logException(e, false);
		}
	}
}
