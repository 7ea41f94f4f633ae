/**
 * The StatusHandler class captures the id, type and text of a statusCode element.
 */
public class StatusHandler implements XmlElementHandler {

    /**
     * Stays 100 unless a statusCode element carries an id attribute.
     */
    protected int code = 100;
    protected String currentElement = "";
    protected String statusText = "";
    protected String type = "";

    public void startElement(String elementName) {
        // Only the most recent start tag is remembered, so the checks below see statusCode only
        // until a nested element starts.
        currentElement = elementName;
    }

    public void endElement(String value) {
        if (currentElement.equals("statusCode")) {
            statusText = value;
        }
    }

    public void attribute(String name, String value) {
        if (currentElement.equals("statusCode")) {
            if (name.equals("id")) {
                // Passes 100 as the fallback for an id value.
                code = Identifiers.parseIntOrDefault(value, 100);
            } else if (name.equals("type")) {
                type = value;
            }
        }
    }

    public void text(String textValue) {
        // Ignore text.
    }
}
