/*
 * Feeds fixed text to the XML tag parser, its response and manifest handlers, the header list and
 * the identifier helpers, then checks what comes back. The tag parser drives each handler passed
 * to it through four callbacks. The response and manifest handlers turn those events into
 * versions, sizes and file lists.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on in reading server answers, manifests, headers and identifiers. */
public class ParsingTest {

    /**
     * A disc is set up on the player without starting the Xlet, so manifest paths and the
     * organization id are read from this run's folders.
     */
    @Before
    public void setUp() throws Exception {
        new XletRun().insertDisc();
    }

    @Test
    public void tagParserReportsElementsAttributesTextAndEntities() {
        final List<String> events = new ArrayList<String>();
        // Callbacks arrive in document order; endElement carries an element's text, and text
        // carries the name of the element being closed, as the expected list shows.
        XmlTagParser.parse("<?xml version=\"1.0\"?>\n<a k=\"v w\" n=\"1\">\n<b/>\n<c x=\"2\"/>\n<d>x &amp; y</d>\n<e t=\"1\">two words</e>\n</a>\n", new XmlElementHandler() {
            public void startElement(String name) {
                events.add("start " + name);
            }

            public void endElement(String value) {
                events.add("value " + value);
            }

            public void attribute(String name, String value) {
                events.add(name + "=" + value);
            }

            public void text(String name) {
                events.add("close " + name);
            }
        });
        // The XML declaration yields no event, self-closing b and c close with no value, &amp;
        // becomes &, and spaces inside attribute values and text are kept.
        assertEquals(Arrays.asList("start a", "k=v w", "n=1", "start b", "close b", "start c", "x=2", "close c",
            "start d", "value x & y", "close d", "start e", "t=1", "value two words", "close e", "close a"), events);
    }

    @Test
    public void responseHandlerReadsStatusUpdateAndSizesWithZipsTwice() {
        UpdateResponseHandler handler = new UpdateResponseHandler(0);
        XmlTagParser.parse("<response>\n<statusCode id=\"100\" type=\"info\">Update available</statusCode>\n"
            + "<update version=\"4\" targetTitle=\"9\"/>\n"
            + "<bumfFile uri=\"http://h/boot.xml\" fileSizeInBytes=\"100\" localStorage=\"boot.xml\"/>\n"
            + "<resourceFile uri=\"http://h/r.zip\" fileSizeInBytes=\"50\" localStorage=\"r.zip\"/>\n</response>\n", handler);
        assertEquals(100, handler.getId());
        assertEquals("Update available", handler.getStatusText());
        assertEquals(4, handler.version);
        assertEquals(9, handler.targetTitle);
        // Zip files are counted twice: 100 for the manifest plus 2 × 50 for r.zip gives 200.
        assertEquals(200, handler.getTotalDownloadSize());
    }

    @Test
    public void responseHandlerRefusesALocalStorageNameOutsideTheDownloadFolder() {
        UpdateResponseHandler handler = new UpdateResponseHandler(0);
        XmlTagParser.parse("<r>\n<resourceFile uri=\"http://h/x\" fileSizeInBytes=\"1\" localStorage=\"../x\"/>\n</r>\n", handler);
        final List<Exception> errors = new ArrayList<Exception>();
        handler.downloadResources(new DownloadListener() {
            public void onError(Exception e) {
                errors.add(e);
            }
        }, true);
        // The bad name is reported through onError, and no file x appears in the organization
        // folder.
        assertTrue(errors.get(0).getMessage().startsWith("Local storage path outside download folder"));
        assertTrue(!new File(XletRun.ORG_BUDA, "x").exists());
    }

    @Test
    public void manifestListsFilesUnderTheBindingUnitRootOnly() {
        FileListParser parser = new FileListParser();
        XmlTagParser.parse("<manifest>\n<Assets>\n<Asset>\n<BUDAFile name=\"a/x\"/>\n<BUDAFile name=\"../x\"/>\n"
            + "<BUDAFile name=\"a/../b\"/>\n<BUDAFile name=\"a/./../../x\"/>\n</Asset>\n<ProgressiveAsset>\n"
            + "<BUDAFile name=\"p\"/>\n</ProgressiveAsset>\n</Assets>\n</manifest>\n", parser);
        // a/x and a/../b stay under XletRun.BUDA and are kept unnormalised; ../x and a/./../../x
        // leave it and are dropped, and ProgressiveAsset entries are not listed.
        assertEquals(Arrays.asList(new File(XletRun.BUDA, "a/x"), new File(XletRun.BUDA, "a/../b")), parser.getFiles());
    }

    @Test
    public void replacedHeaderMovesToTheEnd() {
        HttpHeaders headers = new HttpHeaders();
        headers.addHeader("A", "1");
        headers.addHeader("B", "2");
        // Re-adding A replaces its value and moves it to the end, so the returned count stays 2.
        assertEquals(2, headers.addHeader("A", "3"));
        assertEquals("B", headers.getName(0));
        assertEquals("3", headers.getValue(1));
    }

    @Test
    public void identifiersAreFormattedAndReadFromTheCertificate() {
        // Short hex is left-padded with zeros and long hex cut to its first 32 digits before
        // 8-4-4-4-12 grouping; bytes print as two upper-case digits each.
        assertEquals("00000000-0000-0000-0000-000000000ABC", Identifiers.formatUuid("ABC"));
        assertEquals("01234567-89AB-CDEF-0123-456789ABCDEF", Identifiers.formatUuid("0123456789ABCDEF0123456789ABCDEF99"));
        assertEquals("0FA0", Identifiers.bytesToHex(new byte[] { 0x0f, (byte) 0xa0 }));
        // The organization id matches the name of the ORG_BUDA folder.
        assertEquals("1a2b3c4d", Identifiers.getOrganizationId());
    }
}
