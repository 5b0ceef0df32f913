/*
 * Builds an A4-sized, multi-page PDF report from a PdfModel: questionnaire text (headings,
 * questions and answers) followed by photos, with the same decorated header and footer on every
 * page. drawPdfWithDecor drives the whole process. Each page comes from startPage, which paints
 * the decoration and writes back, through the caller's Rect arguments, the content area between
 * the header and footer rules and the anchor for the page number. Elements are stacked top to
 * bottom in that area through drawElement, and a new page starts when the next element does not
 * fit. The total page count is estimated up front so every page can show it, and savePdfDocument
 * writes the finished document to a file.
 */
package com.zalrotia.sdk2.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.utils.FileUtils;
import com.zalrotia.sdk.utils.ImageUtils;
import com.zalrotia.sdk2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import restmodule.models.ticket.photos.Photo;
import restmodule.models.ticket.report.ReportModel;
import restmodule.net.wrappers.ReportWrapper;

public class PdfRender {

    /**
     * Page size in PostScript points (1/72 inch), the unit PdfDocument.PageInfo takes; 595 x 842
     * is A4.
     */
    private static final int PDF_WIDTH = 595;
    private static final int PDF_HEIGHT = 842;

    /**
     * Public so PdfTextElement's shared paints use the same sans-serif faces as the page
     * decoration.
     */
    public static final Typeface TYPEFACE_NORMAL = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    public static final Typeface TYPEFACE_ITALIC = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
    /**
     * Size in points that the bundled footer logo is scaled to.
     */
    private static final int ZALROTIA_LOGO_WIDTH = 16;
    private static final int ZALROTIA_LOGO_HEIGHT = 16;
    
    private final PdfModel pdfModel;
    
    public PdfRender(PdfModel pdfModel) {
        this.pdfModel = pdfModel;
    }
    
    /**
     * Draws the element with its top-left corner at contentBounds.left and contentBounds.top +
     * position, where position is the running vertical offset inside the content area.
     * save/restore keeps the translation from affecting later draws on the same canvas. A null
     * canvas, element or bounds draws nothing.
     */
    private void drawElement(Canvas canvas, PdfElement element, int position, Rect contentBounds) {
        if (canvas == null || element == null || contentBounds == null) {
            return;
        }
        canvas.save();
        canvas.translate(contentBounds.left, contentBounds.top + position);
        element.draw(canvas);
        canvas.restore();
    }
    
    /**
     * Right-aligns the text so it ends at footerBounds.left, which startPage sets to the right
     * margin (565), with its baseline at footerBounds.top, just above the header rule.
     * footerBounds must therefore have been filled by startPage; a null page draws nothing.
     */
    private void drawPageNumber(PdfDocument.Page page, Rect footerBounds, int totalPages) {
        if (page == null) {
            return;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(9);
        paint.setTextAlign(Paint.Align.RIGHT);
        // The format string receives this page's own number and then totalPages, in that order.
        String text = String.format(Locale.getDefault(), LvgApplication.toString(R.string.offline_report_page_number), page.getInfo().getPageNumber(), totalPages);
        page.getCanvas().drawText(text, footerBounds.left, footerBounds.top, paint);
    }

    @NonNull
    private List<PdfPhotoElement> getAllPhotoElements(int contentWidth, int contentHeight) {
        List<PdfPhotoElement> list = new ArrayList<>();
        List<Photo> photos = pdfModel.getPhotos();
        for (Photo photo : photos) {
            String uuidHash = photo.getUuidHash();
            String title = "";
            for (ReportWrapper.ReportPhotos photoData : pdfModel.getReportPhotoData()) {
                if (photoData.getUuidHash().equals(uuidHash)) {
                    title = photoData.getTitle();
                }
            }
            list.add(new PdfPhotoElement(photo, title, contentWidth, contentHeight));
        }
        return list;
    }
    
    /**
     * Flattens the questionnaire into text elements that all wrap to width. A "Question" unit
     * yields three elements: its name, the answer, and an empty spacer line. When no answer is
     * found, or its content is empty, "No Answer" is shown in the empty-answer paint. A "Heading"
     * unit yields the heading plus a spacer, and units of any other type yield nothing. A null
     * unit name is drawn as empty text.
     */
    private List<PdfTextElement> getAllTextElements(int width) {

        List<PdfTextElement> list = new ArrayList<>();

        List<ReportModel.Questionary.QuestionnaireUnit> questionnaireUnits = pdfModel.getQuestionnaireUnits();
        List<ReportWrapper.ReportAnswers> reportAnswers = pdfModel.getAnswersPreparedForServer();
        
        for (ReportModel.Questionary.QuestionnaireUnit unit : questionnaireUnits) {
            switch (unit.unitType) {
                case "Question":
                    ReportWrapper.ReportAnswers answer = ReportWrapper.findAnswerFromUnits(unit.unitId, reportAnswers);
                    if (answer == null) {
                        answer = new ReportWrapper.ReportAnswers(unit.unitId, "");
                    }
                    list.add(new PdfTextElement(unit.unitName == null ? "" : unit.unitName, PdfTextElement.DEFAULT_QUESTION_PAINT, width));
                    boolean isAnswerEmpty = TextUtils.isEmpty(answer.content);
                    String answerText = isAnswerEmpty ? "No Answer" : answer.content;
                    TextPaint answerTextPaint = isAnswerEmpty ? PdfTextElement.EMPTY_ANSWER_PAINT : PdfTextElement.DEFAULT_ANSWER_PAINT;
                    list.add(new PdfTextElement(answerText, answerTextPaint, width));
                    list.add(new PdfTextElement("", PdfTextElement.DEFAULT_ANSWER_PAINT, width));
                    break;
                case "Heading":
                    list.add(new PdfTextElement(unit.unitName == null ? "" : unit.unitName, PdfTextElement.DEFAULT_HEADING_PAINT, width));
                    list.add(new PdfTextElement("", PdfTextElement.DEFAULT_ANSWER_PAINT, width));
                    break;
            }
        }
        
        return list;
    }
    
    /**
     * Picks the file name from the model. If that file exists, it inserts " (2)" before ".pdf", so
     * "report.pdf" becomes "report (2).pdf". If that also exists, it asks FileUtils.getPdfFile
     * with null. Returns the written file, or null on failure. The document is closed after a
     * successful write.
     */
    private File savePdfDocument(PdfDocument document) {
        String pdfFileName = pdfModel.getFileName();
        File pdf = FileUtils.getPdfFile(pdfFileName);
        
        if (pdf.exists()) {
            pdf = FileUtils.getPdfFile(pdfFileName.replace(".pdf", " (2).pdf"));
        }
        
        if (pdf.exists()) {
            pdf = FileUtils.getPdfFile(null);
        }
        
        try {
            // createNewFile returns false when the file already exists, and then nothing is
            // written and the method returns null.
            if (pdf.createNewFile()) {
                OutputStream out = new FileOutputStream(pdf);

                document.writeTo(out);

                document.close();

                out.flush();
                out.close();
                return pdf;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Starts page pageNumber and paints its decoration: the title and label/value address block on
     * the upper left, and an optional tenant logo and name on the upper right. Below those come
     * the "prepared" line and the user's name, email and phone, then a rule. The footer has the
     * tenant logo, name and phone, the bundled logo with the powered-by text, and a rule above
     * them. The caller must finish the returned page. contentBounds and footerBounds are mutated
     * to carry the results out; a null Rect is replaced locally, so its result is lost.
     */
    private PdfDocument.Page startPage(@NonNull PdfDocument document, int pageNumber, @Nullable Rect contentBounds, @Nullable Rect footerBounds) {

        if (contentBounds == null) {
            contentBounds = new Rect();
        }

        if (footerBounds == null) {
            footerBounds = new Rect();
        }

        PdfDocument.PageInfo build = new PdfDocument.PageInfo.Builder(PDF_WIDTH, PDF_HEIGHT, pageNumber).create();
        PdfDocument.Page page = document.startPage(build);
        
        final Canvas canvas = page.getCanvas();
        canvas.drawColor(LvgApplication.toColor(R.color.white));

        final int margin = 30;
        // Half the page minus one margin, 297 - 30 = 267 points; the title and address block wrap
        // to this so they stay in the left half.
        final int halfContentWidth = (PDF_WIDTH / 2) - margin;
        final int logoImageTextMargin = 6;

        final int readableDateTextHMargin = margin;

        final float textSize = 10;
        final float titleTextSize = 12;

        // Stays 0; it only shifts the user-info lines below.
        float prepareTopPadding = 0;

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(TYPEFACE_NORMAL);
        textPaint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color));
        textPaint.setTextAlign(Paint.Align.LEFT);

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color));
        mPaint.setTextAlign(Paint.Align.LEFT);

        // ---------------- TITLE ----------------
        TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTypeface(TYPEFACE_NORMAL);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color));
        titlePaint.setTextAlign(Paint.Align.LEFT);

        PdfTextElement title = new PdfTextElement(pdfModel.getReportTitle(), titlePaint, halfContentWidth);

        Rect titleBounds = new Rect(contentBounds);
        titleBounds.left = margin;
        // With top 0, the draw position of 12 puts the title's top at y 12.
        titleBounds.top = 0;
        drawElement(canvas, title, 12, titleBounds);

        float titleHeight = title.getHeight();

        // --------------- Address block -------------
        List<String> addressLabels = new ArrayList<>();
        addressLabels.add("Address:");
        addressLabels.add(pdfModel.getAccountUidLabel() + ":");
        addressLabels.add(pdfModel.getReferenceUIDLabel() + ":");
        addressLabels.add("Report Type:");
        addressLabels.add(pdfModel.getCustomTicketLabel() + " File:");

        TextPaint labelAddressPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelAddressPaint.setTextSize(10);
        labelAddressPaint.setTypeface(PdfRender.TYPEFACE_ITALIC);
        labelAddressPaint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color_light));

        // measure the widest address label
        float textHeightSum = 22 + titleHeight;
        int addressLabelWidth = 0;
        Rect textBounds = new Rect();
        // The label column is as wide as the widest label's measured bounds, so all values start
        // in one column.
        for (String addressLabel : addressLabels) {
            labelAddressPaint.getTextBounds(addressLabel, 0, addressLabel.length(), textBounds);
            if (textBounds.width() > addressLabelWidth) {
                addressLabelWidth = textBounds.width();
            }
        }

        List<String> addressValues = new ArrayList<>();
        addressValues.add(pdfModel.getAddress());
        addressValues.add(pdfModel.getPolicy());
        addressValues.add(pdfModel.getReference());
        addressValues.add(pdfModel.getReportType());
        addressValues.add(pdfModel.getTicketLink());

        TextPaint addressValuePaint = new TextPaint(labelAddressPaint);
        addressValuePaint.setTextSize(10);
        addressValuePaint.setTypeface(PdfRender.TYPEFACE_NORMAL);
        addressValuePaint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color));

        // Values get the rest of the left half; a widest label of 60 points leaves 267 - 60 = 207
        // points, and longer values wrap.
        int addressValueWidth = halfContentWidth - addressLabelWidth;

        int margin1 = 10;
        Rect labelRect = new Rect(contentBounds);
        labelRect.left = margin;

        Rect valueRect = new Rect(contentBounds);
        valueRect.left = margin + addressLabelWidth + margin1;

        for (int i = 0; i < addressLabels.size(); i++) {
            String addressLabel = addressLabels.get(i);
            String addressValue = addressValues.get(i);
            PdfTextElement labelElement = new PdfTextElement(addressLabel, labelAddressPaint, addressLabelWidth);
            PdfTextElement valueElement = new PdfTextElement(addressValue, addressValuePaint, addressValueWidth);

            int topPadding = (int) textHeightSum;

            drawElement(canvas, labelElement, topPadding, labelRect);
            drawElement(canvas, valueElement, topPadding, valueRect);

            // Each row advances by 3 points plus its value height, never less than 10; a value
            // wrapped to a height of 24 advances the block by 27.
            textHeightSum += 3;
            int valueHeight = valueElement.getHeight();
            int maxHeight = 10 > valueHeight ? 10 : valueHeight;
            textHeightSum += maxHeight;
        }

        // --------------- Bitmap -------------------
        int logoWidth = pdfModel.getTenantLogoWidth();
        int logoHeight = pdfModel.getTenantLogoHeight();
        // A missing logo file zeroes both logo dimensions, which lays out the header and footer
        // with no room reserved for a logo.
        File logoFile = FileUtils.getCachedFileOrDownload(pdfModel.getTenantLogoPath());
        Bitmap bitmap;
        if (logoFile == null) {
            logoWidth = 0;
            logoHeight = 0;
            bitmap = null;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(logoFile.getPath(), options);
        }

        // The logo is right-aligned at the margin, so a 40-point logo gives left 595 - 30 - 40 =
        // 525; its top is at 12, like the title's.
        float imageLeft = logoWidth == 0 ? 0 : PDF_WIDTH - margin - logoWidth;
        float imageTop = 0 + titleTextSize;

        Bitmap circleBitmap;
        if (bitmap != null && logoWidth != 0 && logoHeight != 0) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, logoWidth, logoHeight, true);
            // The full-size decode is recycled once scaled; only the scaled copy is used
            // afterwards.
            ImageUtils.recycleBitmap(bitmap);

            textPaint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color));
            mPaint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color));
            circleBitmap = ImageUtils.getCircleBitmap(scaledBitmap);
            if (circleBitmap != null) {
                canvas.drawBitmap(circleBitmap, imageLeft, imageTop, mPaint);

                // ------------- Tenant Name
                TextPaint mticketPaint4 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                mticketPaint4.setTextSize(titleTextSize);
                mticketPaint4.setTypeface(TYPEFACE_NORMAL);
                mticketPaint4.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color));

                // The tenant name is ellipsized to fit between the page centre and the logo's left
                // edge (525 - 297 = 228 points for the example above). It is then drawn ending 3
                // points left of the logo, with its baseline 6 points below the logo's vertical
                // centre.
                String tenantName = TextUtils.ellipsize(pdfModel.getTenantName(), mticketPaint4, imageLeft - (PDF_WIDTH / 2), TextUtils.TruncateAt.END).toString();
                Rect textBounds1 = new Rect();
                mticketPaint4.getTextBounds(tenantName, 0, tenantName.length(), textBounds1);
                canvas.drawText(tenantName, imageLeft - textBounds1.width() - 3, imageTop + (logoHeight / 2.0F) + (titleTextSize / 2), mticketPaint4);
            }
        } else {
            // no tenant logo
            circleBitmap = null;
        }

        // Baseline of the "prepared" line: 24 with no logo, otherwise below the logo with a
        // 3-point gap, so a 40-point logo gives 67.
        float uuidDateTextTopX = logoHeight == 0 ? 24 : 24 + logoHeight + 3;

        // ------------- PREPARED
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(textSize - 2);
        textPaint.setTypeface(TYPEFACE_ITALIC);
        textPaint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color_light));

        String prepared = pdfModel.getPrepared();
        Rect preparedTextRect = new Rect();
        textPaint.getTextBounds(prepared, 0, prepared.length(), preparedTextRect);
        canvas.drawText(prepared, PDF_WIDTH - readableDateTextHMargin, uuidDateTextTopX, textPaint);

        // The first user-info baseline sits below the 8-point prepared text plus a 6-point gap and
        // that text's descent; with no logo and a descent of 2, that is 24 + 8 + 6 + 2 = 40.
        float logoText = uuidDateTextTopX + (textSize - 2) + 6 + prepareTopPadding + preparedTextRect.bottom;

        float logoTextX = logoText;

        // ---------------- Prepared Person info ------------------------

        textPaint.setTextSize(14);
        textPaint.setTypeface(TYPEFACE_NORMAL);
        textPaint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color));

        List<String> preparedPersonInfos = new ArrayList<>();
        preparedPersonInfos.add(pdfModel.getUserName());
        preparedPersonInfos.add(pdfModel.getUserEmail());
        preparedPersonInfos.add(pdfModel.getUserPhone());

        // Each line is right-aligned at the margin, 19 points apart (14-point text plus 5).
        for (String preparedPersonInfo : preparedPersonInfos) {
            canvas.drawText(preparedPersonInfo, PDF_WIDTH - readableDateTextHMargin, logoTextX, textPaint);
            logoTextX += 14 + 5;
        }

        // set min position. cuz address might be so long
        logoTextX = textHeightSum + 15 < logoTextX ? logoTextX : textHeightSum + 15;

        // ------------- LINE
        textPaint.setColor(LvgApplication.toColor(R.color.black));
        mPaint.setColor(LvgApplication.toColor(R.color.black));
        textPaint.setTextSize(textSize - 2);

        // The page number is anchored at the right margin on the header's bottom line, 3 points
        // above the rule drawn next.
        footerBounds.left = PDF_WIDTH - margin;
        footerBounds.top = (int) logoTextX;

        float lineDupY = logoTextX + 3;
        canvas.drawLine(margin, lineDupY, PDF_WIDTH - margin, lineDupY, mPaint);

        // ------------- LEFT SIDE
        final float footerBaseY = 817;
        float userLogoTextX = 0;
        float userLogoTextY = footerBaseY;
        userLogoTextX += margin;
        userLogoTextY -= logoHeight;
        if (circleBitmap != null) {
            canvas.drawBitmap(circleBitmap, userLogoTextX, userLogoTextY, mPaint);
        }
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(TYPEFACE_NORMAL);
        textPaint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color));
        textPaint.setTextAlign(Paint.Align.LEFT);

        userLogoTextX += logoWidth;
        if (logoWidth != 0) {
            userLogoTextX += logoImageTextMargin;
        }
        // Centres the tenant name and phone on the logo. Without a logo the centre equals 817, so
        // the name moves up an extra 5 points to leave room for the phone line: name at 807 and
        // phone at 820. With a 40-point logo, the top is 777, the name is at 792 and the phone at
        // 805.
        float centerImageTextY = userLogoTextY + logoHeight / 2.0F;
        if (centerImageTextY == footerBaseY) {
            centerImageTextY -= textSize/2;
        }
        centerImageTextY -= textSize / 2;

        float tenantPhoneY = centerImageTextY + textSize + 3;
        canvas.drawText(pdfModel.getTenantName(), userLogoTextX, centerImageTextY, textPaint);
        canvas.drawText(pdfModel.getTenantPhone(), userLogoTextX, tenantPhoneY, textPaint);

        float footerTextOffset = 0;
        // The footer top becomes the smaller of the logo top and the name baseline minus 10. With
        // no logo, 797 beats 817; with a 40-point logo, 777 beats 782.
        footerTextOffset += centerImageTextY - textSize;
        if (footerTextOffset < userLogoTextY ) {
            userLogoTextY = footerTextOffset;
        }

        // ------------- RIGHT SIDE

        // ------------ Bitmap -------------
        Bitmap bp = BitmapFactory.decodeResource(LvgApplication.getContext().getResources(), R.drawable.zalrotia_logo);
        Bitmap scaledLogo = Bitmap.createScaledBitmap(bp, ZALROTIA_LOGO_WIDTH, ZALROTIA_LOGO_HEIGHT, true);
        ImageUtils.recycleBitmap(bp);
        mPaint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color));

        float bitmapX = PDF_WIDTH - margin - ZALROTIA_LOGO_WIDTH;
        float bitmapY = 0;
        bitmapY += userLogoTextY;
        canvas.drawBitmap(scaledLogo, bitmapX, bitmapY, mPaint);

        // ------------- "Powered by" text

        String powerText = pdfModel.getPoweredText();
        textPaint.setColor(LvgApplication.toColor(R.color.pdf_offline_report_text_color));

        Rect powerTextBounds = new Rect();
        textPaint.getTextBounds(powerText, 0, powerText.length(), powerTextBounds);

        textPaint.setTextAlign(Paint.Align.RIGHT);
        float marginTextPowerBy = 6;
        // Powered-by text ends 6 points left of that logo, with its baseline 3 points below the
        // logo's vertical centre (8 points down).
        float powerByX = bitmapX - marginTextPowerBy;
        float powerByY = 0;
        powerByY += bitmapY + ZALROTIA_LOGO_HEIGHT / 2;

        canvas.drawText(powerText, powerByX, powerByY + 3, textPaint);

        // ----------------- LINE
        mPaint.setColor(LvgApplication.toColor(R.color.black));
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Footer rule 6 points above the footer top; the content area stops another 6 points above
        // it.
        float lineY = userLogoTextY - 6;
        canvas.drawLine(margin, lineY, PDF_WIDTH - margin, lineY, mPaint);


        // default content and footer bounds
        contentBounds.left = margin;
        contentBounds.right = PDF_WIDTH - margin;
        contentBounds.top = (int) lineDupY + 10; // border - lineDupY(position) - top padding
        contentBounds.bottom = (int) (lineY - 6);

        return page;
    }

    @Nullable
    public File drawPdfWithDecor() {
        PdfDocument document = new PdfDocument();

        Rect contentBounds = new Rect();
        Rect footerBounds = new Rect();

        PdfDocument.Page page = startPage(document, 1, contentBounds, footerBounds);

        final int contentWidth = contentBounds.width();
        final int contentHeight = contentBounds.height();

        List<PdfTextElement> allTextElements = getAllTextElements(contentWidth);
        List<PdfPhotoElement> allPhotoElements = getAllPhotoElements(contentWidth, contentHeight);

        // The total adds the text estimate from countPages to two photos per page, so 5 photos
        // count as 3 pages. It is computed before drawing so the first page can show it.
        int textPages = PdfTextElement.countPages(allTextElements, contentHeight);
        int photoPages = (int) Math.ceil((double) allPhotoElements.size() / 2);
        int totalPages = textPages + photoPages;

        drawPageNumber(page, footerBounds, totalPages);

        int i = 0;
        for (PdfTextElement allTextElement : allTextElements) {
            // An element fits only if the running offset plus its height stays below
            // contentHeight. With contentHeight 600, i = 580 and a height of 30, the sum is 610,
            // so a new page starts and i becomes 30.
            int contentPadding = i + allTextElement.getHeight();
            if (contentPadding < contentHeight) {
                drawElement(page.getCanvas(), allTextElement, i, contentBounds);
                i += allTextElement.getHeight(); // = contentPadding
            } else if (allTextElement.getHeight() > contentHeight){
                // an element taller than a whole page is skipped
                continue;
            } else {
                int pageNumber = page.getInfo().getPageNumber() + 1;
                document.finishPage(page);
                // A fresh Rect for startPage to refill; footerBounds is reused and overwritten
                // each time.
                contentBounds = new Rect();
                page = startPage(document, pageNumber, contentBounds, footerBounds);
                drawPageNumber(page, footerBounds, totalPages);
                drawElement(page.getCanvas(), allTextElement, 0, contentBounds);
                i = allTextElement.getHeight();
            }
        }
        
        // A photo page is started only when there are photos.
        int pageNumber = page.getInfo().getPageNumber() + 1;
        
        // With no photos, photoBounds stays empty and the loop below draws nothing on the last
        // text page.
        Rect photoBounds = new Rect();
        if (!allPhotoElements.isEmpty()) {
            document.finishPage(page);
            page = startPage(document, pageNumber, photoBounds, footerBounds);
            drawPageNumber(page, footerBounds, totalPages);
        }

        i = 0;
        for (PdfPhotoElement photoElement : allPhotoElements) {
            int contentPadding = i + photoElement.getHeight();
            // Unlike text, a photo taller than the content area is not skipped: it goes to the top
            // of a new page and is drawn anyway.
            if (contentPadding < contentHeight) {
                drawElement(page.getCanvas(), photoElement, i, photoBounds);
                i += photoElement.getHeight();
            } else {
                pageNumber = page.getInfo().getPageNumber() + 1;
                document.finishPage(page);
                photoBounds = new Rect();
                page = startPage(document, pageNumber, photoBounds, footerBounds);
                drawPageNumber(page, footerBounds, totalPages);
                drawElement(page.getCanvas(), photoElement, 0, photoBounds);
                i = photoElement.getHeight();
            }
        }

        // Finishes the last page, whether it holds photos or, with no photos, the last text.
        document.finishPage(page);

        return savePdfDocument(document);
    }
}
