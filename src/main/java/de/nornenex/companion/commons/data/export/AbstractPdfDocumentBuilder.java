package de.nornenex.companion.commons.data.export;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.PdfWriter;

import de.nornenex.companion.commons.R;
import de.nornenex.companion.commons.data.model.statistics.StatisticsManager;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Date;

/**
 * Base class for PDF generators.
 * <p>
 * The page is either A4 or US letter, depending on the export preferences. For the letter format all
 * vertical positions are moved down by {@link #Y_OFFSET_LETTER}.
 */
public abstract class AbstractPdfDocumentBuilder extends AbstractExportDocumentBuilder {

    /**
     * Vertical positions are in points, measured up from the bottom edge. A4 is 842pt high and US
     * letter 792pt, so the letter layout subtracts the 50pt difference to keep the same distance
     * from the top edge.
     */
    private final int Y_START_FIRST_PAGE_A4 = 540;
    private final int Y_START_FOLLOW_PAGES_A4 = 760;
    protected final int Y_OFFSET_LETTER = 50;
    protected final int MARGIN_LEFT = 87; // (value in pt)
    protected final int WIDTH_CONTENT = 413; // (value in pt)

    protected int normalFontSize = 11;

    protected Color fontColor;
    protected BaseFont font;

    /**
     * Where content starts on the first page (below the header block) and on later pages. On
     * letter these become 490 and 710.
     */
    protected int yStartFirstPage = Y_START_FIRST_PAGE_A4;
    protected int yStartFollowPages = Y_START_FOLLOW_PAGES_A4;

    /**
     * Zero for A4 and Y_OFFSET_LETTER for letter. Every header and logo position subtracts it.
     */
    private int yOffset = 0;
    protected Context context;

    public AbstractPdfDocumentBuilder(Context context) {
        this.context = context;
    }

    /**
     * Builds the whole PDF into out. The options must be a PdfExportOptions, otherwise an
     * IllegalArgumentException is thrown. The font and colour come first because all drawing uses
     * them. The page size comes before the writer because it sets yOffset. The page event is set
     * before open so started pages, the first one included, get the page number and side text.
     * close comes last to finish the document.
     */
    @Override
    public void createDocument(OutputStream out, StatisticsManager statisticsManager, ExportOptions options) throws DocumentException {
        final PdfExportOptions pdfOptions;
        try {
            pdfOptions = (PdfExportOptions) options;
        } catch (ClassCastException cce) {
            throw new IllegalArgumentException("given options object is not of type " + PdfExportOptions.class.getSimpleName(), cce);
        }


        PdfWriter writer;
        // loadFont already falls back to a system font, so the export only aborts here when both
        // fonts fail.
        try {
            font = loadFont();
        } catch (com.lowagie.text.DocumentException e1) {
            throw new DocumentException(e1);
        } catch (IOException e1) {
            throw new DocumentException(e1);
        }

        fontColor = new Color(context.getResources().getColor(R.color.text_pdf));

        Document document;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference means A4. Any stored value other than the A4 value selects letter.
        String pageFormat = settings.getString(context.getString(R.string.preferences_export_pdf_format_key), context.getString(R.string.preferences_export_pdf_format_a4));
        if (pageFormat.equals(context.getString(R.string.preferences_export_pdf_format_a4))) {
            document = new Document(PageSize.A4);
        } else {
            document = new Document(PageSize.LETTER);
            yOffset = this.Y_OFFSET_LETTER;
            yStartFirstPage -= yOffset;
            yStartFollowPages -= yOffset;
        }

        try {
            writer = PdfWriter.getInstance(document, out);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
        writer.setPageEvent(new NewPageEventListener());

        document.open();

        final PdfContentByte cb = writer.getDirectContent();

        addDocumentProperties(document);
        addLogo(cb);
        addHeader(writer, pdfOptions);
        // The subclass returns the y of its last line, and the closing rule is drawn at that
        // height.
        final float y = createMeasurementSpecificDocumentPart(statisticsManager, pdfOptions, document, writer);
        addEnd(writer, cb, y);

        document.close();
    }

    /**
     * creates the document part beneath the header (user name, day of birth and data period)
     * @param statisticsManager the statistics manager which provides the data
     * @param options the {@link PdfExportOptions options object} describing which values should be exported
     * @param document the {@link Document PDF document}
     * @param writer the {@link PdfWriter writer} of the document
     * @return y coordinate of the last line for positioning following components
     * @throws DocumentException if the creation of the document fails due to any kind of exception
     */
    protected abstract float createMeasurementSpecificDocumentPart(final StatisticsManager statisticsManager, final PdfExportOptions options, final Document document, final PdfWriter writer) throws DocumentException;

    /**
     * add a sub header underlined by a colored rectangle
     * @param cb the {@link PdfContentByte content byte} describing the actual page
     * @param subHeader the text of the sub header
     * @param y the y-coordinate of the sub header
     */
    protected void addSubHeader(final PdfContentByte cb, final String subHeader, final float y) {
        // Draws the text at 16pt, with a 3pt high bar 7pt below the baseline spanning the content
        // width from 87 to 500pt.
        cb.beginText();
        cb.setColorFill(fontColor);
        cb.setFontAndSize(font, 16);
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, subHeader, MARGIN_LEFT, y, 0);
        cb.endText();

        // The fill colour stays this red after return, so later drawing must set its own colour.
        cb.setRGBColorFill(203, 20, 23);
        cb.rectangle(MARGIN_LEFT, y-7, WIDTH_CONTENT, 3f);
        cb.fill();
    }


    /**
     * adds a header centered over the table
     * @param cb the {@link PdfContentByte content byte} describing the actual page
     * @param tableHeader the text of the header
     * @param y the y-coordinate of the header
     */
    protected void addTableHeader(final PdfContentByte cb, final String tableHeader, final float y) {
        cb.beginText();
        cb.setColorFill(fontColor);
        cb.setFontAndSize(font, normalFontSize);
        // x=300 is fixed for both page formats; only y comes from the caller.
        cb.showTextAligned(PdfContentByte.ALIGN_CENTER, tableHeader, 300, y, 0);
        cb.endText();
    }

    /**
     * creates a new {@link PdfPCell cell} displaying a singular value.
     * the font style of the text is left {@link com.lowagie.text.Font#UNDEFINED undefined}
     * @param cellText the text of the cell
     * @return the cell
     * @see #createValueCell(String, int)
     */
    protected PdfPCell createValueCell(final String cellText) {
        // -1 leaves the font style undefined.
        return createValueCell(cellText, Font.UNDEFINED);
    }

    /**
     * creates a new {@link PdfPCell cell} displaying a singular value.
     * @param cellText the text of the cell
     * @param fontStyles the {@link com.lowagie.text.Font font style} to use
     * @return the cell
     * @see #createValueCell(String)
     */
    protected PdfPCell createValueCell(final String cellText, final int fontStyles) {
        // Value cells have a top rule in the text colour and no bottom rule.
        final PdfPCell cell = createCell(cellText, normalFontSize, fontStyles);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorderColorTop(fontColor);
        cell.setBorderWidthBottom(0f);
        return cell;
    }

    /**
     * creates a new {@link PdfPCell cell} used for detail values.
     * @param cellText the text of the cell
     * @return the cell
     * @see #createHeaderCell(String)
     */
    protected PdfPCell createDetailsCell(final String cellText) {
        final PdfPCell cell = createCell(cellText);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        return cell;
    }

    /**
     * creates a new {@link PdfPCell cell} used for a details table to display the titles for the related values.
     * the font style of the text is left {@link com.lowagie.text.Font#UNDEFINED undefined}
     * @param cellText the text of the cell
     * @return the cell
     * @see #createDetailsCell(String)
     */
    protected PdfPCell createHeaderCell(final String cellText) {
        final PdfPCell cell = createCell(cellText);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        return cell;
    }

    /**
     * creates a new {@link PdfPCell cell} describing the related row of the details table.
     * @param cellText the text of the cell
     * @return the cell
     * @see #createHeaderCell(String)
     */
    protected PdfPCell createSubHeaderCell(final String cellText) {
        // Sub header cells use a fixed 9pt font, smaller than normalFontSize, with 3pt padding
        // added to the border.
        final PdfPCell cell = createCell(cellText, 9, Font.UNDEFINED);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBorderWidthTop(0f);
        cell.setBorderWidthBottom(0f);
        cell.setUseBorderPadding(true);
        cell.setPadding(3f);
        return cell;
    }

    /**
     * creates a new {@link PdfPCell cell} describing the first column of a table.
     * the font style of the text is left {@link com.lowagie.text.Font#UNDEFINED undefined}
     * @param cellText the text of the cell
     * @return the cell
     * @see #createValueCell(String)
     * @see #createFirstColumnCell(String, int)
     */
    protected PdfPCell createFirstColumnCell(final String cellText) {
        return createFirstColumnCell(cellText, Font.UNDEFINED);
    }

    /**
     * creates a new {@link PdfPCell cell} describing the first column of a table.
     * @param cellText the text of the cell
     * @param fontStyles the {@link com.lowagie.text.Font font style} to use
     * @return the cell
     * @see #createValueCell(String, int)
     * @see #createFirstColumnCell(String)
     */
    protected PdfPCell createFirstColumnCell(final String cellText, final int fontStyles) {
        final PdfPCell cell = createCell(cellText, normalFontSize, fontStyles);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBorderColorTop(fontColor);
        cell.setBorderWidthBottom(0f);
        cell.setUseBorderPadding(true);
        cell.setPadding(3f);
        return cell;
    }

    /**
     * returns a string representation of the given double value by rounding to zero decimal places
     * the given value is arithmetically rounded, which means that 857.3 is rounded to 857 while
     * 857.99 is rounded to 858.<br />
     * if the given value is 0 or {@link Double#NaN} the string representation will be '-'
     * @param value the value to convert
     * @return a rounded, string representation of the value or a minus '-' indicating that there is
     * no value. the latter case also happens if the given value equals zero.
     */
    protected String convertFloatToString(final double value) {
        // Zero counts as no value, the same as NaN. Values that only round to zero, such as 0.3,
        // print "0". Math.round rounds halves up, so 2.5 gives "3" and -2.5 gives "-2".
        if (Double.isNaN(value) || value == 0) {
            return "-";
        } else {
            return String.format("%d", Math.round(value));
        }
    }

    /**
     * draws the given bitmap as PNG image onto the page
     * @param cb The canvas stream to draw in
     * @param chart the bitmap to draw on the canvas
     * @param widthPt the target width of the image in points, no matter how large the {@link Bitmap bitmap} actually is
     * @param heightPt the target height of the image in points, no matter how large the {@link Bitmap bitmap} actually is
     * @param x the x coordinate of the left edge of the image
     * @param y the y coordinate of the top edge of the image
     * @throws DocumentException if failed to add the image to the page
     */
    protected void addChart(final PdfContentByte cb, final Bitmap chart, final float widthPt, final float heightPt, final float x, final float y) throws DocumentException {
        // PNG is lossless, so the quality of 100 has no effect. The bitmap is encoded in memory
        // only to hand iText the bytes.
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        chart.compress(Bitmap.CompressFormat.PNG, 100, os);
        Image chartImage;
        try {
            final byte[] imageAsBytes = os.toByteArray();
            chartImage = Image.getInstance(imageAsBytes);
            // The matrix scales the image to widthPt by heightPt and puts its lower-left corner at
            // y - heightPt, so y is the top edge. For example, y=500 and heightPt=200 cover 300 to
            // 500.
            cb.addImage(chartImage, widthPt, 0, 0, heightPt, x, y - heightPt);
        } catch (BadElementException e) {
            throw new DocumentException(e);
        } catch (MalformedURLException e) {
            throw new DocumentException(e);
        } catch (IOException e) {
            throw new DocumentException(e);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /**
     * abstract method which must return the title of the document, used as document title and as page header
     * @return title of the document
     */
    protected abstract String createDocumentHeader();


    private PdfPCell createCell(final String cellText) {
        return createCell(cellText, normalFontSize, Font.UNDEFINED);
    }

    /**
     * Every cell drops its left and right borders, leaving only top and bottom borders for callers
     * to set.
     */
    private PdfPCell createCell(final String cellText, final int fontSize, final int fontStyle) {
        final Font f = new Font(font, fontSize, fontStyle, fontColor);
        final Paragraph p = new Paragraph(cellText, f);
        final PdfPCell cell = new PdfPCell(p);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorderWidthLeft(0f);
        cell.setBorderWidthRight(0);
        return cell;
    }

    /**
     * Tries the asset font first and then Droid Sans. Both encode text with the Cp1252 code page.
     */
    private BaseFont loadFont() throws com.lowagie.text.DocumentException, IOException {
        BaseFont labelFont;
        // first try to load Franklin Gothic Medium from the assets
        try (final InputStream customFontStream = context.getAssets().open("FRAMD.TTF")) {
            final byte[] customFontArray = new byte[customFontStream.available()];
            customFontStream.read(customFontArray);
            // Embedding puts the font into the PDF, so it looks the same on readers that lack it.
            labelFont = BaseFont.createFont("FRAMD.TTF", "Cp1252", BaseFont.EMBEDDED, false, customFontArray, null);
        } catch (IOException e) {
            Log.w(getClass().getSimpleName(), "failed to load font: 'Franklin Gothic Medium'", e);
            labelFont = loadBackupFont();
        } catch (com.lowagie.text.DocumentException e) {
            Log.w(getClass().getSimpleName(), "failed to load font: 'Franklin Gothic Medium'", e);
            labelFont = loadBackupFont();
        }
        return labelFont;
    }

    /**
     * This font is not embedded, so its look depends on the reader. Failures are logged and
     * rethrown, which aborts the export.
     */
    private BaseFont loadBackupFont() throws com.lowagie.text.DocumentException, IOException {
        BaseFont labelFont;
        // try loading Droid Sans
        try {
            labelFont = BaseFont.createFont("Droid Sans", "Cp1252", BaseFont.NOT_EMBEDDED);
        } catch (com.lowagie.text.DocumentException e) {
            Log.e(getClass().getSimpleName(), "failed to load font: 'Droid Sans'", e);
            throw e;
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "failed to load font: 'Droid Sans'", e);
            throw e;
        }
        return labelFont;
    }

    /**
     * The title is the same text that addHeader draws as the page heading.
     */
    private void addDocumentProperties(final Document document) {
        document.addCreationDate();
        document.addAuthor(context.getResources().getString(R.string.company));
        document.addCreator(context.getResources().getString(R.string.app_name));
        document.addTitle(createDocumentHeader());
    }

    private void addLogo(final PdfContentByte cb) throws DocumentException {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final Bitmap cachedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        cachedIcon.compress(Bitmap.CompressFormat.PNG, 100, os);
        Image headerLogo;
        try {
            headerLogo = Image.getInstance(os.toByteArray());
            // Scales the logo to 217 by 35pt and puts its lower-left corner at x=45 and y=780 on
            // A4 (730 on letter). The image is written inline into the page content.
            cb.addImage(headerLogo, 217f, 0, 0, 35f, 45, 780 - yOffset, true);
        } catch (BadElementException e) {
            throw new DocumentException(e);
        } catch (MalformedURLException e) {
            throw new DocumentException(e);
        } catch (IOException e) {
            throw new DocumentException(e);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    private void addHeader(final PdfWriter writer, final PdfExportOptions options) {
        final PdfContentByte cb = writer.getDirectContent();

        cb.beginText();
        cb.setColorFill(fontColor);
        cb.setFontAndSize(font, 20);
        // Header lines sit at fixed heights shifted by yOffset. On A4 these are: title 700,
        // creation date 680, name 635, day of birth 620, period 595.
        cb.showTextAligned(Element.ALIGN_CENTER, createDocumentHeader(), 300, 700 - yOffset, 0);

        cb.setFontAndSize(font, normalFontSize);
        final String currentDate = DateFormat.getDateFormat(context).format(new Date());
        cb.showTextAligned(Element.ALIGN_CENTER, String.format(context.getResources().getString(R.string.export_pdf_createdat), currentDate), 300, 680 - yOffset, 0);

        String name = options.getUsername();
        // A null or empty name or day of birth is shown as "-".
        if (name == null || name.length() <= 0) {
            name = "-";
        }
        cb.showTextAligned(Element.ALIGN_LEFT, String.format(context.getResources().getString(R.string.export_pdf_name), name), MARGIN_LEFT, 635 - yOffset, 0);

        String dayOfBirth = options.getDayOfBirth();
        if (dayOfBirth == null || dayOfBirth.length() <= 0) {
            dayOfBirth = "-";
        }
        cb.showTextAligned(Element.ALIGN_LEFT, String.format(context.getResources().getString(R.string.export_pdf_bornat), dayOfBirth), MARGIN_LEFT, 620 - yOffset, 0);

        final String startDate = DateFormat.getDateFormat(context).format(options.getStartDate());
        final String endDate = DateFormat.getDateFormat(context).format(options.getEndDate());
        cb.showTextAligned(Element.ALIGN_LEFT, String.format(context.getResources().getString(R.string.export_pdf_period), startDate, endDate), MARGIN_LEFT, 595 - yOffset, 0);
        cb.endText();
    }

    /**
     * The page number and side text ignore yOffset, so they keep the same distance from the bottom
     * on both formats.
     */
    private void addContentIndependentText(final PdfWriter writer, final PdfContentByte cb) {
        cb.setFontAndSize(font, normalFontSize);
        cb.setColorFill(fontColor);

        cb.showTextAligned(Element.ALIGN_CENTER, String.valueOf(writer.getCurrentPageNumber()), 300, 30, 0);
        cb.setFontAndSize(font, 20);
        cb.setColorFill(new Color(155, 198, 52));
        // Rotated by 90 degrees, the text reads bottom to top near the right edge. Right alignment
        // makes it end at y=200.
        cb.showTextAligned(Element.ALIGN_RIGHT, "www.vendor.example", 570, 200, 90);
    }


    /**
     * Draws a 100 by 1pt rule at y, with the closing text 13pt below it. The text is formatted
     * with the current year.
     */
    private void addEnd(final PdfWriter writer, final PdfContentByte cb, final float y) {
        cb.setColorFill(fontColor);
        cb.rectangle(MARGIN_LEFT, y, 100, 1);
        cb.fill();

        cb.beginText();
        cb.setFontAndSize(font, normalFontSize);
        cb.setColorFill(fontColor);
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, String.format(context.getResources().getString(R.string.export_pdf_end),
                Calendar.getInstance().get(Calendar.YEAR)), MARGIN_LEFT, y-13, 0);
        cb.endText();
    }

    /**
     * Only onStartPage does anything. The other callbacks are empty because PdfPageEvent requires
     * them.
     */
    class NewPageEventListener implements PdfPageEvent {

        @Override
        public void onOpenDocument(PdfWriter writer, Document document) {
        }

        @Override
        public void onStartPage(PdfWriter writer, Document document) {
            // Each started page gets the page number and the side text.
            final PdfContentByte cb = writer.getDirectContent();
            cb.beginText();
            addContentIndependentText(writer, cb);
            cb.endText();
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
        }

        @Override
        public void onCloseDocument(PdfWriter writer, Document document) {
        }

        @Override
        public void onParagraph(PdfWriter writer, Document document, float paragraphPosition) {
        }

        @Override
        public void onParagraphEnd(PdfWriter writer, Document document, float paragraphPosition) {
        }

        @Override
        public void onChapter(PdfWriter writer, Document document, float paragraphPosition, Paragraph title) {
        }

        @Override
        public void onChapterEnd(PdfWriter writer, Document document, float paragraphPosition) {
        }

        @Override
        public void onSection(PdfWriter writer, Document document, float paragraphPosition, int depth, Paragraph title) {
        }

        @Override
        public void onSectionEnd(PdfWriter writer, Document document, float paragraphPosition) {
        }

        @Override
        public void onGenericTag(PdfWriter writer, Document document, Rectangle rect, String text) {
        }

    }
}
