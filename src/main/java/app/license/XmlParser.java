/*
 * Parses XML text into a DOM Document with validation turned off. External general and parameter
 * entities are disabled where the platform parser supports those features. The xpath field is kept
 * for subclasses such as LicenseLoader to query the parsed documents.
 */
package app.license;

import androidx.annotation.Nullable;

import app.common.ErrorLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser
{
    public final DocumentBuilderFactory documentBuilderFactory;
    public XPath xpath;

    static {
        // Building a throwaway instance here makes the factory lookups run when the class loads.
        new XmlParser();
    }

    public XmlParser() {
        super();

        documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setValidating(false);
        try {
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // the platform parser does not offer these features
        }
        xpath = XPathFactory.newInstance().newXPath();
    }

    @Nullable
    public Document parseXml2(@Nullable String str) {
        Document dom;
        // Null, empty or blank input gives null without parsing.
        if (str == null) {
            dom =  null;
        }
        else {
            String tmp = str.trim();
            if (tmp.equals("")) {
                dom = null;
            }
            else {
                // The regex matches the literal "<?xml". For example, "<?xml v?><a/> <?xml
                // v?><b/>" splits into "", " v?><a/> " and " v?><b/>".
                String[] arr = tmp.split("<[?]xml");
                LinkedList tmp2 = new LinkedList(Arrays.asList(arr));
                // drop the part that follows a second XML declaration
                if (tmp2.size() > 2) {
                    // Only the third piece is removed, so input with three or more declarations
                    // still keeps a second declaration after the join.
                    tmp2.remove(2);
                }
                int tmpLen = tmp2.size();
                for (int i = 0; i < tmpLen; ++i) {
                    tmp2.set(i, ((String) tmp2.get(i)).trim());
                }
                // Trimming removed the space after each "<?xml", and this join puts it back. In
                // the example, the result is "<?xml v?><a/>". Input with no declaration passes
                // through as its trimmed text.
                String tmpStr = StringUtils.join(tmp2, "<?xml ");
                try {
                    DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
                    InputSource inputSource = new InputSource(new ByteArrayInputStream(tmpStr.getBytes(StandardCharsets.UTF_8)));
                    dom = builder.parse(inputSource);
                } catch (SAXException | IOException | ParserConfigurationException | NumberFormatException e) {
                    // A parse or setup failure is logged and reported as a null Document.
                    ErrorLogger.logWithException("parseXml(): e = ", e, "Trace-E");
                    dom = null;
                }
                return dom;
            }
        }
        return dom;
    }
}
