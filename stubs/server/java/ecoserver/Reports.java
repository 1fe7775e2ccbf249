// Stand-in for the app's server (which can't be had here), for tests and local runs: the report PDF it
// builds from the texts, measures and images a build-laudo call sends, and the exam images its media
// API serves.
package ecoserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Lays text out from the top of A4 pages down with PDFBox, using one open content stream and a y
 * cursor that newPage resets and line moves down, so newPage must run before the first line, and
 * laudo closes the last stream before saving. laudo drives the layout: each JSON field is
 * flattened into text lines, with an object giving one "Label: value" line for its plain members
 * before its nested ones, and each image is scaled to fit a 240 by 180 box, two per row. line
 * wraps at the last space that fits, or cuts characters when there is none, after printable has
 * turned characters the font cannot encode into '?'. exame draws a 160 by 120 PNG whose hue cycles
 * through twelve steps.
 */
class Reports {

    private static final float MARGIN = 50, WIDTH = PDRectangle.A4.getWidth() - 2 * MARGIN;

    private final PDDocument doc = new PDDocument();
    private final PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private final PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
    private PDPageContentStream out;
    private float y;

    /**
     * The report: a title, the header lines, then each field sent ("label: value", lists one item
     * per line), then the attached images, two per row.
     */
    static byte[] laudo(String titulo, List<String> cabecalho, JsonObject campos, List<byte[]> imagens) throws IOException {
        Reports r = new Reports();
        try {
            r.newPage();
            r.line(titulo, r.bold, 14);
            for (String s : cabecalho)
                r.line(s, r.font, 10);
            for (Map.Entry<String, JsonElement> e : campos.entrySet()) {
                List<String> values = new ArrayList<>();
                flatten(e.getValue(), values);
                if (values.isEmpty())
                    continue;
                r.y -= 6;
                if (values.size() == 1 && !e.getValue().isJsonArray()) {
                    r.line(label(e.getKey()) + ": " + values.get(0), r.font, 10);
                } else {
                    r.line(label(e.getKey()), r.bold, 10);
                    for (String v : values)
                        r.line("  " + v, r.font, 10);
                }
            }
            float x = MARGIN;
            r.y -= 10;
            for (byte[] bytes : imagens) {
                PDImageXObject image = PDImageXObject.createFromByteArray(r.doc, bytes, "anexo");
                float scale = Math.min(240f / image.getWidth(), 180f / image.getHeight());
                float w = image.getWidth() * scale, h = image.getHeight() * scale;
                if (x == MARGIN && r.y - h < MARGIN)
                    r.newPage();
                r.out.drawImage(image, x, r.y - h, w, h);
                x += 250;
                if (x + 240 > MARGIN + WIDTH) {
                    x = MARGIN;
                    r.y -= 190;
                }
            }
            r.out.close();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            r.doc.save(bytes);
            return bytes.toByteArray();
        } finally {
            r.doc.close();
        }
    }

    /** A small exam image: a coloured background and a white ellipse, different per consultation and number. */
    static byte[] exame(int consultaId, int numero) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(((consultaId * 3 + numero) % 12) / 12f, 0.6f, 0.5f));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.fillOval(20 + numero * 10, 20, 80, 70);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static void flatten(JsonElement e, List<String> values) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray())
                flatten(item, values);
        } else if (e.isJsonObject()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (f.getValue().isJsonPrimitive())
                    sb.append(sb.length() > 0 ? ", " : "").append(label(f.getKey())).append(": ").append(f.getValue().getAsString());
            }
            if (sb.length() > 0)
                values.add(sb.toString());
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (!f.getValue().isJsonPrimitive() && !f.getValue().isJsonNull())
                    flatten(f.getValue(), values);
            }
        } else if (e.isJsonPrimitive()) {
            for (String line : e.getAsString().split("\n")) {
                if (line.trim().length() > 0)
                    values.add(line.trim());
            }
        }
    }

    /** "impressoesDiagnosticas" or "FE_simpson" -> "Impressoes diagnosticas", "FE simpson". */
    private static String label(String key) {
        String s = key.replaceAll("([a-z])([A-Z])", "$1 $2").replace('_', ' ');
        return Character.toUpperCase(s.charAt(0)) + (s.length() > 1 && Character.isLowerCase(s.charAt(1)) ? s.substring(1).toLowerCase() : s.substring(1));
    }

    private void newPage() throws IOException {
        if (out != null)
            out.close();
        PDPage page = new PDPage(PDRectangle.A4);
        doc.addPage(page);
        out = new PDPageContentStream(doc, page);
        y = PDRectangle.A4.getHeight() - MARGIN;
    }

    /** Writes the text, wrapped to the page width, on as many lines (and pages) as it takes. */
    private void line(String text, PDType1Font f, float size) throws IOException {
        String rest = printable(text, f);
        while (rest.length() > 0) {
            int end = rest.length();
            while (f.getStringWidth(rest.substring(0, end)) / 1000 * size > WIDTH) {
                int space = rest.lastIndexOf(' ', end - 1);
                end = space > 0 ? space : end - 1;
            }
            if (y - size < MARGIN)
                newPage();
            y -= size + 4;
            out.beginText();
            out.setFont(f, size);
            out.newLineAtOffset(MARGIN, y);
            out.showText(rest.substring(0, end));
            out.endText();
            rest = rest.substring(end).trim();
        }
    }

    /** The text with line breaks as spaces and each character the font can't write as '?'. */
    private static String printable(String text, PDType1Font f) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.replaceAll("\\s+", " ").toCharArray()) {
            try {
                f.encode(String.valueOf(c));
                sb.append(c);
            } catch (IllegalArgumentException | IOException e) {
                sb.append('?');
            }
        }
        return sb.toString();
    }
}
