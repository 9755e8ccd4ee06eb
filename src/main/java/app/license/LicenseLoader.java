/*
 * Turns the decoded license XML for a session item into a LogEntry, using the parser and XPath
 * inherited from XmlParser. Empty or unparseable XML gives null. If the data carries a non-empty
 * status, a bare entry holding only the item id is returned. Otherwise the license fields are
 * copied into the entry, and the entry's tag is written to a file in the downloaded-license folder
 * before the entry is returned.
 */
package app.license;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.library2.LibraryData;
import app.model.account.LogEntry;
import app.util.AppUtils;

import download.BookFiles;
import download.BookSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class LicenseLoader extends XmlParser
{
    /**
     * Shared instance, so the parser factory and XPath are built only once.
     */
    public static final LicenseLoader instance = new LicenseLoader();

    @Nullable
    public LogEntry loadLicense(@NonNull BookSession session, @NonNull String itemId) {
        String licenseXml = app.util3.AppUtils.decodeLicense2(session, itemId);
        Document document = this.parseXml2(licenseXml);

        if(licenseXml.length() != 0 && document != null) {
            LogEntry entry = new LogEntry(itemId);

            try {
                // The expressions are compiled again on each call. A missing status node evaluates
                // to an empty string, so the method goes on to the license data.
                String status = this.xpath.compile("//data/status/text()").evaluate(document);
                String message = this.xpath.compile("//data/message/text()").evaluate(document);

                if(status != null && status.length() > 0) {
                    // The entry returned here holds only what the LogEntry constructor set from
                    // itemId.
                    return entry;
                }
            }
            catch(XPathExpressionException e) {
                // no readable status; go on with the license data
            }

            Node license = AppUtils.findChildByName(document, "license");
            // The account goes into id, items_id into title, the validity bounds into summary and
            // detail, and the grant key into timestamp.
            entry.id = AppUtils.getChildText(license, "account");
            entry.title = AppUtils.getChildText(license, "items_id");
            Node grant = AppUtils.findChildNode(license, "grant");
            AppUtils.getChildText(grant, "copy").toLowerCase().equals("y");
            AppUtils.getChildText(grant, "print").toLowerCase().equals("y");
            Node readTime = AppUtils.findChildNode(grant, "readtime");
            AppUtils.getChildText(readTime, "online");
            AppUtils.getChildText(readTime, "offline");
            Node validity = AppUtils.findChildNode(grant, "validityInterval");
            entry.summary = AppUtils.getChildText(validity, "notBefore");
            entry.detail = AppUtils.getChildText(validity, "notAfter");
            AppUtils.getChildText(validity, "notBefore_timestamp");
            AppUtils.getChildText(validity, "notAfter_timestamp");
            Node openLimit = AppUtils.findChildNode(grant, "onlineOpenLimit");
            Node numAttr = openLimit == null ? null : openLimit.getAttributes().getNamedItem("num");
            // The grant must hold an onlineOpenLimit element with a numeric num attribute.
            // Otherwise parseInt gets an empty or non-numeric string and a NumberFormatException
            // leaves the method.
            Integer.parseInt(numAttr == null ? "" : numAttr.getNodeValue());
            AppUtils.getChildText(grant, "showMsg");

            entry.timestamp = AppUtils.getChildText(grant, "key");
            String folderPath = BookFiles.composeDownloadedLicenseFolderPath2(session.app.getAppType(), session.account);
            // The cast needs session.book to be a LibraryData.LendFormat, or a ClassCastException
            // escapes. The file is named by that item id, not by the itemId argument.
            String fileName = ((LibraryData.LendFormat)session.book).getItemIdString();
            String content = entry.tag;

            File folder = new File(folderPath);
            // The folder is created first because FileOutputStream cannot create missing parent
            // directories.
            if (!folder.exists()) {
                folder.mkdirs();
            }

            try {
                FileOutputStream fos = new FileOutputStream(folder + File.separator + fileName);
                // getBytes uses the platform default charset.
                fos.write(content.getBytes());
                fos.close();
            }
            catch (IOException e) {
                // A write failure is only logged, and the entry is still returned.
                Log.e("Trace-E", "saveStringInFile(): e = " + e);
            }
            return entry;
        }

        return null;
    }
}
