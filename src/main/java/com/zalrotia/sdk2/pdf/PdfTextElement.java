/*
 * A block of text wrapped to a fixed width by a StaticLayout, which PdfRender stacks vertically on
 * PDF pages. The height is the layout's height, and drawing renders the layout at the canvas
 * origin, so the caller translates the canvas first. The class also holds the shared paints for
 * headings, questions, answers and empty answers, plus a page-count estimate for a list of
 * elements.
 */
package com.zalrotia.sdk2.pdf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk2.R;

import java.util.List;

public class PdfTextElement extends PdfElement {

    private static final String TAG = "PdfTextElement";
    /**
     * Built once in the constructor and used by both draw and getHeight.
     */
    private final StaticLayout staticLayout;
    private final String text;

    public static final TextPaint EMPTY_ANSWER_PAINT = getDefaultPaint(PaintType.EMPTY_ANSWER);
    public static final TextPaint DEFAULT_ANSWER_PAINT = getDefaultPaint(PaintType.ANSWER);
    public static final TextPaint DEFAULT_HEADING_PAINT = getDefaultPaint(PaintType.HEADING);
    public static final TextPaint DEFAULT_QUESTION_PAINT = getDefaultPaint(PaintType.QUESTION);

    public PdfTextElement(String text, TextPaint textPaint, int width) {
        super(textPaint, new Rect(), width);

        this.text = text;

        // Measures the text's ink bounds into getBounds(); getHeight does not use them, only the
        // layout.
        textPaint.getTextBounds(text, 0, text.length(), getBounds());
        // Line spacing multiplier 1 with 1 extra point per line, and no font padding.
        this.staticLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
    }
    
    /**
     * Estimates the pages text fills: elements taller than a page are left out, as PdfRender
     * leaves them out, and a page break starts when the running height reaches maxHeight. For
     * example with maxHeight 100 and heights 60, 50 you get 2 pages. An empty or null list gives 0.
     */
    public static int countPages(List<PdfTextElement> elements, int maxHeight) {
        if (elements == null || elements.size() == 0) {
            return 0;
        }
        int result = 1, height = 0;
        for (int i = 0; i < elements.size(); i++) {
            int h = elements.get(i).getHeight();
            if (h > maxHeight) {
                continue;
            }
            height += h;
            // A page counts as full at exactly maxHeight, which matches PdfRender's strict
            // less-than fit test. The overflowing element opens the next page's running height.
            if (height >= maxHeight) {
                result++;
                height = h;
            }
        }
        return result;
    }
    
    /**
     * Every paint starts black and anti-aliased in the normal face, and each type then sets its
     * own size and colour. Headings are 14 points and questions 12. Answers are 10 points, with
     * empty answers in a lighter italic.
     */
    private static TextPaint getDefaultPaint(@NonNull PaintType type) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(LvgApplication.toColor(R.color.black));
        paint.setTypeface(PdfRender.TYPEFACE_NORMAL);
        switch (type) {
            case HEADING:
                paint.setColor(LvgApplication.toColor(R.color.offline_report_heading_color));
                paint.setTextSize(14);
                paint.setTypeface(PdfRender.TYPEFACE_NORMAL);
                break;
            case QUESTION:
                paint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color));
                paint.setTextSize(12);
                paint.setTypeface(PdfRender.TYPEFACE_NORMAL);
                break;
            case EMPTY_ANSWER:
                paint.setTextSize(10);
                paint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color_light));
                paint.setTypeface(PdfRender.TYPEFACE_ITALIC);
                break;
            case ANSWER:
                paint.setTextSize(10);
                paint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color));
                break;
        }
        return paint;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            staticLayout.draw(canvas);
        }
    }

    @Override
    public int getHeight() {
        return staticLayout.getHeight();
    }

    public String getText() {
        return text;
    }

    private enum PaintType {
        HEADING,
        QUESTION,
        ANSWER, 
        EMPTY_ANSWER,
    }
}
