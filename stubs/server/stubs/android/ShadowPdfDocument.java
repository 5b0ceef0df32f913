package stubs.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native PDF writer behind android.graphics.pdf.PdfDocument (Skia's PDF backend, which Robolectric's
 * legacy graphics lack; registered in robolectric.properties). Pages are drawn on the legacy Canvas, which records the
 * drawText calls (a StaticLayout's lines among them); each finished page keeps its size and those texts, and writeTo
 * writes a plain PDF with one page object per finished page and its texts as lines, in the order they were drawn.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    @RealObject
    private PdfDocument real;
    private final List<int[]> sizes = new ArrayList<>();
    private final List<List<String>> texts = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    /** The page's canvas: a native canvas as the legacy Canvas makes one for a raster without bitmap. */
    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ClassParameter.from(long.class, 0L));
    }

    /**
     * The legacy Canvas clips to its bitmap and has none here, so a StaticLayout would draw no line on it: the page's
     * canvas gets a bitmap of the page's size, as Skia's page canvas clips to the page.
     */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        PdfDocument.Page page = Shadow.directlyOn(real, PdfDocument.class, "startPage", ClassParameter.from(PdfDocument.PageInfo.class, info));
        ReflectionHelpers.setField(Shadow.extract(page.getCanvas()), "targetBitmap",
                Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
        return page;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        if (page != null && page.getCanvas() != null) {
            Canvas canvas = page.getCanvas();
            ShadowCanvas shadow = Shadow.extract(canvas);
            List<String> lines = new ArrayList<>();
            for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
                lines.add(shadow.getDrawnTextEvent(i).text);
            }
            sizes.add(new int[]{page.getInfo().getPageWidth(), page.getInfo().getPageHeight()});
            texts.add(lines);
        }
        Shadow.directlyOn(real, PdfDocument.class, "finishPage", ClassParameter.from(PdfDocument.Page.class, page));
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    /**
     * Empty here, while the real method frees the native document.
     */
    @Implementation
    protected void nativeClose(long document) {
    }

    /**
     * Unlike Skia's PDF output, which keeps everything drawn where it was drawn, this writes only
     * the drawn texts, in Helvetica, one line each down from the page's top left, with characters
     * outside printable ASCII as ?.
     */
    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        // objects: 1 catalog, 2 page tree, 3 font, then a page and its content stream per page
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < texts.size(); i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + texts.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < texts.size(); i++) {
            int[] size = sizes.get(i);
            StringBuilder text = new StringBuilder("BT /F1 10 Tf 30 " + (size[1] - 30) + " Td 12 TL\n");
            for (String line : texts.get(i)) {
                text.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                        .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            text.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + size[0] + " " + size[1] + "] /Contents " + (5 + 2 * i)
                    + " 0 R /Resources << /Font << /F1 3 0 R >> >> >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.size());
            write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
        write(pdf, table + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        out.write(pdf.toByteArray());
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
