// Stand-in library web API (stubs/server): builds the book files (a small EPUB zip, a PDF, a media
// pack, cover images) and protects them the way the app decrypts them: AES-128-CBC with a zero IV
// and PKCS#7 padding, the key being MD5 of a key text (app.util3.AppUtils.decodeLicense2 for the
// licence, download.DecodeBookTask / app.util.AppUtils.decryptFile for the PDF,
// com.galmebex.readlib.reader.epub.EpubBook for the EPUB chapters). JDK only.
package libserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class Drm {
    private Drm() {}

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A new content key: the text whose MD5 keys the book's content. */
    static String newContentKey() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** AES-128-CBC, zero IV, PKCS#7, key = MD5(UTF-8(keyText)). */
    static byte[] encrypt(byte[] plain, String keyText) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(keyText.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return c.doFinal(plain);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The licence key text, as the app composes it: the first 10 characters of the device id, 2 of
     * the account key and 4 of the item id; "" when the device id or account key is too short.
     */
    static String licenceKeyText(String deviceId, String accountKey, String itemId) {
        if (deviceId.length() >= 10 && accountKey.length() >= 2 && itemId.length() >= 4)
            return deviceId.substring(0, 10) + accountKey.substring(0, 2) + itemId.substring(0, 4);
        return "";
    }

    /** The Wait_phone reply: Base64 of the encrypted XML. */
    static String sealLicence(String xml, String keyText) {
        return Base64.getEncoder().encodeToString(encrypt(xml.getBytes(StandardCharsets.UTF_8), keyText));
    }

    static String refusalXml(int status, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><status>" + status + "</status><message>"
                + esc(message) + "</message></data>";
    }

    static String licenceXml(String account, String itemId, boolean print, String notBefore, String notAfter,
                             long notBeforeTs, long notAfterTs, String contentKey) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><license><account>" + esc(account) + "</account>"
                + "<items_id>" + itemId + "</items_id><grant><copy>N</copy><print>" + (print ? "Y" : "N") + "</print>"
                + "<readtime><online>unlimited</online><offline>unlimited</offline></readtime>"
                + "<validityInterval><notBefore>" + notBefore + "</notBefore><notAfter>" + notAfter + "</notAfter>"
                + "<notBefore_timestamp>" + notBeforeTs + "</notBefore_timestamp><notAfter_timestamp>" + notAfterTs
                + "</notAfter_timestamp></validityInterval><onlineOpenLimit num=\"0\"/><showMsg></showMsg>"
                + "<key>" + contentKey + "</key></grant></license>";
    }

    /** Chapters of a book: its description and a second page, each an XHTML text. */
    private static List<String[]> chapters(Store.Book b) {
        List<String[]> l = new ArrayList<>();
        l.add(new String[]{"第一章 " + b.get("name"), b.get("description")});
        l.add(new String[]{"第二章 關於本書", b.get("name") + "，" + b.get("auth") + " 著，" + b.get("publisher")
                + " 出版（" + b.get("date") + "）。" + (b.get("issue").isEmpty() ? "" : "本期：" + b.get("issue") + "。")});
        return l;
    }

    /** The EPUB: plain container, OPF, nav and CSS; each chapter Base64(AES(XHTML)) under contentKey. */
    static byte[] epub(Store.Book b, String contentKey) {
        List<String[]> ch = chapters(b);
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        for (int i = 1; i <= ch.size(); i++) {
            manifest.append("<item id=\"ch").append(i).append("\" href=\"ch").append(i)
                    .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"ch").append(i).append("\"/>");
            nav.append("<li><a href=\"ch").append(i).append(".xhtml\">").append(esc(ch.get(i - 1)[0])).append("</a></li>");
        }
        String opf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"bookid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"bookid\">urn:libserver:" + b.get("iid")
                + "</dc:identifier><dc:title>" + esc(b.get("name")) + "</dc:title><dc:creator>" + esc(b.get("auth"))
                + "</dc:creator><dc:language>zh-TW</dc:language><meta property=\"dcterms:modified\">" + b.get("date")
                + "T00:00:00Z</meta><meta property=\"udn:version\">2.0.0</meta></metadata><manifest>"
                + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                + "<item id=\"css\" href=\"style.css\" media-type=\"text/css\"/>" + manifest
                + "</manifest><spine>" + spine + "</spine></package>\n";
        String navDoc = xhtml("目錄", "<nav epub:type=\"toc\" id=\"toc\"><h1>目錄</h1><ol>" + nav + "</ol></nav>");
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bos)) {
                byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
                ZipEntry m = new ZipEntry("mimetype");
                m.setMethod(ZipEntry.STORED);
                m.setSize(mime.length);
                CRC32 crc = new CRC32();
                crc.update(mime);
                m.setCrc(crc.getValue());
                zip.putNextEntry(m);
                zip.write(mime);
                zip.closeEntry();
                put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n");
                put(zip, "OEBPS/content.opf", opf);
                put(zip, "OEBPS/nav.xhtml", navDoc);
                put(zip, "OEBPS/style.css", "body { line-height: 1.6; }\nh1 { font-size: 1.4em; }\n");
                for (int i = 1; i <= ch.size(); i++) {
                    String page = xhtml(ch.get(i - 1)[0], "<h1 id=\"c" + i + "\">" + esc(ch.get(i - 1)[0]) + "</h1><p id=\"p" + i + "\">"
                            + esc(ch.get(i - 1)[1]) + "</p>");
                    put(zip, "OEBPS/ch" + i + ".xhtml",
                            Base64.getEncoder().encodeToString(encrypt(page.getBytes(StandardCharsets.UTF_8), contentKey)) + "\n");
                }
            }
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String xhtml(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                + "<head><title>" + esc(title) + "</title><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\"/></head><body>"
                + body + "</body></html>\n";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** A plain PDF (one page a chapter, Latin text from the book's English title), with an outline entry a chapter. */
    static byte[] pdf(Store.Book b) {
        String title = b.get("en").isEmpty() ? "Book " + b.get("iid") : b.get("en");
        String[] pages = {
                title + " - item " + b.get("iid"),
                title + " - published " + b.get("date") + (b.get("issue").isEmpty() ? "" : ", one issue")
        };
        List<String> objs = new ArrayList<>();
        int outlines = 4 + 2 * pages.length;
        objs.add("<< /Type /Catalog /Pages 2 0 R /Outlines " + outlines + " 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.length; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.length + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages.length; i++) {
            String text = pages[i].replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            String stream = "BT /F1 18 Tf 50 780 Td (" + text + ") Tj 0 -30 Td (Page " + (i + 1) + " of " + pages.length + ") Tj ET";
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objs.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        objs.add("<< /Type /Outlines /First " + (outlines + 1) + " 0 R /Last " + (outlines + pages.length) + " 0 R /Count " + pages.length + " >>");
        for (int i = 0; i < pages.length; i++) {
            objs.add("<< /Title (Chapter " + (i + 1) + ") /Parent " + outlines + " 0 R /Dest [" + (4 + 2 * i) + " 0 R /Fit]"
                    + (i > 0 ? " /Prev " + (outlines + i) + " 0 R" : "") + (i < pages.length - 1 ? " /Next " + (outlines + i + 2) + " 0 R" : "") + " >>");
        }
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * The media pack of a book: data.xml listing on page 1 a web widget, a video with its poster and
     * a YouTube embed, and their files. No video encoder is at hand, so the video file holds only
     * an MP4 file-type box (a player here can't decode a frame anyway).
     */
    static byte[] mediaPack(Store.Book b) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bos)) {
                put(zip, "data.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><datalist><data><description>" + esc(b.get("name"))
                        + "</description><type>widget</type><page>1</page><src>widget1.html</src><poster></poster>"
                        + "<width>50%</width><height>30%</height><top_location>10%</top_location><left_location>25%</left_location></data>"
                        + "<data><description>" + esc(b.get("name")) + " 影片</description><type>video</type><page>1</page><src>video1.mp4</src>"
                        + "<poster>poster1.png</poster><width>50%</width><height>20%</height><top_location>45%</top_location><left_location>25%</left_location></data>"
                        + "<data><description>" + esc(b.get("name")) + " YouTube</description><type>widget</type><page>1</page><src>widget2.html</src>"
                        + "<poster></poster><width>50%</width><height>20%</height><top_location>70%</top_location><left_location>25%</left_location></data></datalist>");
                put(zip, "widget1.html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(b.get("name"))
                        + "</title></head><body><p>" + esc(b.get("description")) + "</p></body></html>");
                put(zip, "widget2.html", "<!DOCTYPE html><html><body><iframe src=\"https://www.youtube.com/embed/vid" + b.get("iid")
                        + "?rel=0\"></iframe></body></html>");
                zip.putNextEntry(new ZipEntry("poster1.png"));
                zip.write(png(160, 90, 0x336699));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("video1.mp4"));
                zip.write(new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'});
                zip.closeEntry();
            }
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid-colour PNG (covers, logos, announcement and button images). */
    static byte[] png(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bos);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
