package app.report;

import com.github.mikephil.charting.charts.PieChart;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;

import data.DataSource;
import res.AppDrawables;
import res.AppStrings;

import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Document;
import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import com.lowagie.text.pdf.PdfPageEvent;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfWriter;

public abstract class PdfReportBase extends CsvReportWriter {

	/**
	 * Gap below a section title's baseline to the bottom of its 3-point rule, which spans lastY-7
	 * to lastY-4.
	 */
	private static final float LINE_Y_OFFSET = 7.0F;
	/**
	 * Rule length; starting at x 87 it ends at x 500.
	 */
	private static final int CONTENT_WIDTH = 413;
	private static final float CONTENT_LEFT_OFFSET = 87;

	/**
	 * Used for resources, assets and chart views; inside write, the context parameter shadows it.
	 */
	protected final Context context;
	protected final Handler handler;
	protected int pageWidth = 540;
	protected int pageHeight = 760;
	/**
	 * Shift subtracted from the logo and header y positions; it is 50 once a Letter report has
	 * been written.
	 */
	private int topOffset = 0;
	/**
	 * Set by write and read by every text helper.
	 */
	protected BaseFont font;
	protected harmony.java.awt.Color textColor;
	
	public PdfReportBase(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void write(Context context, OutputStream out, DataSource dataSource, ReportRange options)
			throws ReportException {

		ReportSettings settings;
		try {
			// write needs paper size, note, timestamp and dates, so any other ReportRange becomes
			// an IllegalArgumentException, not a ReportException.
			settings = (ReportSettings) options;
		} 
		catch (ClassCastException e1) {
			throw new IllegalArgumentException("given options object is not of type " + ReportSettings.class.getSimpleName(), e1);
		}
		
		try {
			// loadBrandFont already falls back to the default font, so only a failure of both
			// lands in these catches.
			font = loadBrandFont();
		} catch (DocumentException e) {
			throw new ReportException(e);
		} catch (IOException e) {
			throw new ReportException(e);
		}
		textColor = new harmony.java.awt.Color(context.getResources().getColor(android.R.color.primary_text_light));

		Rectangle pageSize;
		if ((settings.getPaperSize().equals(ReportSettings.PaperSize.A4))) {
			pageSize = PageSize.A4;
		} else {
			// Letter is shorter than A4, so the content moves up
			pageSize = PageSize.LETTER;
			// pageWidth and pageHeight start at 540 x 760 and become 490 x 710 here, once per
			// instance, so that a second write keeps them.
			if (topOffset == 0) {
				pageWidth -= 50;
				pageHeight -= 50;
			}
			topOffset = 50;
		}

		// Everything below is drawn on the direct content at absolute coordinates, outside the
		// document's text flow.
		final Document document = new Document(pageSize);
		PdfWriter writer;

		try {
			writer = PdfWriter.getInstance(document, out);
		} catch (DocumentException e) {
			throw new ReportException(e);
		}

		// The listener has to be registered before document.open() so that it receives callbacks for
		// the first page.
		writer.setPageEvent(new ReportListener());
		document.open();

		float lastY;
		PdfContentByte canvas = writer.getDirectContent();

		applyMetadata(document);
		drawLogo(canvas);
		drawHeader(writer, settings);
		drawFooter(writer, canvas);
		lastY = computeContentHeight(dataSource, settings, document, writer);
		drawCopyright(canvas, lastY);

		document.close();
	}
	
	private BaseFont loadDefaultFont() throws DocumentException, IOException {
		try {
			return BaseFont.createFont("Droid Sans", "Helvetica", false);
		}
		catch (DocumentException e) {
			Log.e(getClass().getSimpleName(), "failed to load font: 'Droid Sans'", e);
			throw e;
		} 
		catch (IOException e) {
			Log.e(getClass().getSimpleName(), "failed to load font: 'Droid Sans'", e);
			throw e;
		} 
	}
	
	/**
	 * Reads the TTF asset into memory and makes an embedded, uncached Identity-H font; IO or font
	 * errors are only logged as warnings, and the default font is tried instead.
	 */
	private BaseFont loadBrandFont() throws DocumentException, IOException {
		byte[] data;
		try (InputStream inputStream = context.getAssets().open("FRAMD.TTF")) {
			data = new byte[inputStream.available()];
			inputStream.read(data);
			return BaseFont.createFont("FRAMD.TTF", "Identity-H", true, false, data, null);
		} 
		catch (IOException e) {
			Log.w(getClass().getSimpleName(), "failed to load font: 'Franklin Gothic Medium'", e);
		} 
		catch (DocumentException e) {
			Log.w(getClass().getSimpleName(), "failed to load font: 'Franklin Gothic Medium'", e);
		} 
		return loadDefaultFont();
	}

	/**
	 * Draws the report body and returns the y, measured up from the page bottom, at which
	 * drawCopyright puts its rule; its ReportException ends write.
	 */
	protected abstract float computeContentHeight(DataSource dataSource, ReportSettings settings, Document document,
			PdfWriter writer) throws ReportException;
	
	protected abstract String getTitle();

	private void applyMetadata(Document document) {
		document.addCreationDate();
		document.addAuthor(context.getResources().getString(AppStrings.pdf_author));
		document.addCreator(context.getResources().getString(AppStrings.pdf_creator));
		document.addTitle(this.getTitle());
	}

	private void drawCopyright(PdfContentByte canvas, float lastY) {
		canvas.setColorFill(textColor);
		canvas.rectangle(CONTENT_LEFT_OFFSET, lastY, 100.0F, 1);
		canvas.fill();
		canvas.beginText();
		{
			canvas.setFontAndSize(font, 11);
			canvas.setColorFill(textColor);
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, String.format(context
					.getResources().getString(AppStrings.pdf_copyright), Calendar.getInstance()
					.get(Calendar.YEAR)), CONTENT_LEFT_OFFSET, lastY - 13, 0);
		}
		canvas.endText();
	}

	/**
	 * Fixed baselines: the title at 700 and the creation line at 680 are centred on x 300, then
	 * note, last modified and period are left-aligned at 635, 620 and 595, each less topOffset, so
	 * on Letter the title sits at 650.
	 */
	private void drawHeader(PdfWriter writer, ReportSettings settings) {
		final PdfContentByte canvas = writer.getDirectContent();
		canvas.beginText();
		{
			canvas.setColorFill(textColor);
			canvas.setFontAndSize(font, 20);
			canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, getTitle(), 300, 700-topOffset, 0);

			canvas.setFontAndSize(font, 11);
			final String dateStr = android.text.format.DateFormat.getDateFormat(context).format(new Date());
			String title = String.format(context
					.getResources().getString(AppStrings.pdf_created), dateStr);
			canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, title, 300, 680-topOffset, 0);

			String note = settings.getNote();
			if (note == null || note.length() <= 0) {
				note = "-";	
			}
			title = String.format(
					context.getResources().getString(AppStrings.pdf_note), note);
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, title, CONTENT_LEFT_OFFSET, 635-topOffset, 0);

			String lastModifiedStr;
			long lastModified = settings.getTimestamp();
			// Read as epoch milliseconds; zero or negative means none and prints "-".
			if (lastModified > 0) {
				lastModifiedStr = android.text.format.DateFormat.getDateFormat(context).format(new Date(lastModified));
			}
			else {
				lastModifiedStr = "-";
			}
			title = String.format(
					context.getResources().getString(AppStrings.pdf_last_modified), lastModifiedStr);
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, title, CONTENT_LEFT_OFFSET, 620-topOffset, 0);

			String fromDate = android.text.format.DateFormat.getDateFormat(context).format(settings.getFromDate());
			String toDate = android.text.format.DateFormat.getDateFormat(context).format(settings.getToDate());
			title = String.format(
					context.getResources().getString(AppStrings.pdf_period), fromDate, toDate);
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, title, CONTENT_LEFT_OFFSET, 595-topOffset, 0);
		}
		canvas.endText();
	}

	/**
	 * Decodes the logo resource and re-encodes it as PNG so iText can read the bytes; running out
	 * of memory while decoding becomes a ReportException.
	 */
	private void drawLogo(PdfContentByte canvas) throws ReportException {
		ByteArrayOutputStream logoOut = new ByteArrayOutputStream();
		try {
			BitmapFactory.decodeResource(context
					.getResources(), AppDrawables.logo).compress(
					Bitmap.CompressFormat.PNG,
					100, logoOut);
		} catch (OutOfMemoryError ex) {
			throw new ReportException(ex);
		}
		try {
			Image logoImage = Image.getInstance(logoOut.toByteArray());
			// logo_width is parsed as a decimal integer and divided by 8 before widening to float,
			// so "300" gives 37.0; a non-numeric value throws a NumberFormatException that none of
			// these catches handle.
			float width = Integer.valueOf(context.getString(AppStrings.logo_width)).intValue() / 8;
			float height = 26;
			float y = 780 - topOffset;
			// Scales the image to width by 26 points, with its lower-left corner at x 45 and y 780
			// minus topOffset, and adds it inline.
			canvas.addImage(logoImage, width, 0, 0, height, 45, y, true);
		} catch (BadElementException e) {
			throw new ReportException(e);
		} catch (MalformedURLException e) {
			throw new ReportException(e);
		} catch (IOException e) {
			throw new ReportException(e);
		} catch (DocumentException e) {
			throw new ReportException(e);
		}
	}

	/**
	 * Draws the page number centred at x 300, y 30, then a fixed string at size 20, rotated 90
	 * degrees and right-aligned so it reads upward and ends at x 570, y 200; it opens no text
	 * block itself and leaves the font and fill colour changed.
	 */
	private void drawFooter(PdfWriter writer, PdfContentByte canvas) {
		canvas.setFontAndSize(font, 11);
		canvas.setColorFill(textColor);
		canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, String.valueOf(writer.getPageNumber()), 300, 30, 0);

		canvas.setFontAndSize(font, 20);
		canvas.setColorFill(new harmony.java.awt.Color(155, 198, 52));
		canvas.showTextAligned(PdfContentByte.ALIGN_RIGHT, "www.vendor.example", 570, 200, 90);
	}
	
	/**
	 * y is the image's top edge; the bitmap is stretched to width by height.
	 */
	protected void drawImage(PdfContentByte canvas, Bitmap bitmap, float width,
			float height, float x, float y)
			throws ReportException {
		drawRotatedImage(canvas, bitmap, width, height, x, y, false);
	}
	
	protected void drawRotatedImage(PdfContentByte canvas, Bitmap bitmap, float width, float height,
			float x, float y, boolean rotate) throws ReportException {
		ByteArrayOutputStream chartOut = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, chartOut);
		try {
			Image chartImage = Image.getInstance(chartOut.toByteArray());
			if (rotate) {
				// rotated by 90 degrees
				final float cos = (float) Math.cos((float) Math.PI / 2);
				final float sin = (float) Math.sin((float) Math.PI / 2);
				// With cos near 0 and sin 1, the image turns counter-clockwise: the footprint
				// spans x to x+height and y-width to y, keeping (x, y) as its top-left corner, so
				// width 400 and height 200 at (87, 600) fill x 87 to 287 and y 200 to 600.
				canvas.addImage(chartImage, cos * height, sin * width, -sin * height, cos * width, x + height, y - width);
			}
			else {
				canvas.addImage(chartImage, width, 0, 0, height, x, y - height);
			}
		} catch (BadElementException e) {
			throw new ReportException(e);
		} catch (MalformedURLException e) {
			throw new ReportException(e);
		} catch (IOException e) {
			throw new ReportException(e);
		} catch (DocumentException e) {
			throw new ReportException(e);
		}
	}
	
	/**
	 * Title at 16 points on baseline lastY, then a 3-point rule across the content width just
	 * below it; afterwards the fill colour stays set to the rule's colour.
	 */
	protected void drawSectionTitle(PdfContentByte canvas, String title, float lastY) {
		canvas.beginText();
		{
			canvas.setColorFill(textColor);
			canvas.setFontAndSize(font, 16);
			canvas.showTextAligned(PdfContentByte.ALIGN_LEFT, title, CONTENT_LEFT_OFFSET, lastY, 0);
		}
		canvas.endText();

		canvas.setRGBColorFill(203, 20, 23);
		canvas.rectangle(CONTENT_LEFT_OFFSET, lastY - LINE_Y_OFFSET, CONTENT_WIDTH, 3);
		canvas.fill();
	}

	protected void drawSubtitle(PdfContentByte canvas, String title, float lastY) {
		canvas.beginText();
		canvas.setColorFill(textColor);
		canvas.setFontAndSize(font, 11);
		canvas.showTextAligned(PdfContentByte.ALIGN_CENTER, title, 300, lastY, 0);
		canvas.endText();
	}
	
	/**
	 * Only onEndPage draws anything. It repeats the footer inside its own text block.
	 */
	class ReportListener implements PdfPageEvent {

		public ReportListener() {
		}

		/**
		 * Runs as each page is finished, so every page gets its own page number.
		 */
		public void onEndPage(PdfWriter writer, Document document) {
			final PdfContentByte canvas = writer.getDirectContent();
			canvas.beginText();
			drawFooter(writer, canvas);
			canvas.endText();
		}

		public void onOpenDocument(PdfWriter writer, Document document) {
		}
		
		public void onChapter(PdfWriter writer, Document document, float paragraphPosition,
				Paragraph paragraph) {
		}

		public void onSection(PdfWriter writer, Document document, float paragraphPosition,
				int alignment, Paragraph title) {
		}

		public void onStartPage(PdfWriter writer, Document document) {
		}

		public void onParagraph(PdfWriter writer, Document document, float position) {
		}

		public void onGenericTag(PdfWriter writer, Document document, Rectangle pageSize,
				String pageNumberText) {
		}

		public void onParagraphEnd(PdfWriter writer, Document document, float position) {
		}

		public void onCloseDocument(PdfWriter writer, Document document) {
		}

		public void onChapterEnd(PdfWriter writer, Document document, float paragraphPosition) {
		}

		public void onSectionEnd(PdfWriter writer, Document document, float paragraphPosition) {
		}
		
	};
	
	protected PdfPCell createText(String text) {
		return createStyledText(text, 11, Font.UNDEFINED);
	}

	/**
	 * Every text cell starts here: a Paragraph in a Font built from the shared font, size, style
	 * and textColor, with left and right borders cleared so rows show only horizontal lines.
	 */
	private PdfPCell createStyledText(String text, int size, int style) {
		Font cellFont = new Font(font, size, style,
				textColor);
		Paragraph chunk = new Paragraph(text, cellFont);
		PdfPCell cell = new PdfPCell(chunk);
		cell.setVerticalAlignment(1);
		cell.setBorderWidthLeft(0.0f);
		cell.setBorderWidthRight(0.0f);
		return cell;
	}
	
	/**
	 * Top and bottom borders are cleared too, so the cell draws no lines at all.
	 */
	protected PdfPCell createLeftText(String text) {
		PdfPCell cell = createText(text);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBorderWidthTop(0.0f);
		cell.setBorderWidthBottom(0.0f);
		return cell;
	}

	protected PdfPCell createCenterText(String text) {
		PdfPCell cell = createText(text);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBorderWidthTop(0.0f);
		cell.setBorderWidthBottom(0.0f);
		return cell;
	}

	protected PdfPCell createCenteredText(String text) {
		return createSizedCenteredText(text, Font.UNDEFINED);
	}

	/**
	 * The top border is coloured textColor and the bottom is cleared, so stacked rows share one
	 * line between them.
	 */
	protected PdfPCell createSizedCenteredText(String text, int fontStyle) {
		PdfPCell cell = createStyledText(text, 11, fontStyle);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBorderColorTop(textColor);
		cell.setBorderWidthBottom(0.0f);
		return cell;
	}

	protected PdfPCell createBoldText(String text) {
		return createBoldStyledText(text, Font.UNDEFINED);
	}

	/**
	 * Same top-only border; padding is 3 points on every side and counts the border width.
	 */
	protected PdfPCell createBoldStyledText(String text, int fontStyle) {
		PdfPCell cell = createStyledText(text, 11, fontStyle);
		cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		cell.setBorderColorTop(textColor);
		cell.setBorderWidthBottom(0.0f);
		cell.setUseBorderPadding(true);
		cell.setPaddingLeft(1.0f);
		cell.setPadding(3.0f);
		return cell;
	}
	
	protected PdfPCell createSmallBoldText(String text) {
		PdfPCell cell = createStyledText(text, 9, Font.UNDEFINED);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		cell.setBorderWidthTop(0.0f);
		cell.setBorderWidthBottom(0.0f);
		cell.setUseBorderPadding(true);
		cell.setPadding(3.0f);

		return cell;
	}
	
	protected PdfPCell createColorBox(int red, int green, int blue) {
		PdfPCell cell = new PdfPCell();
		cell.setBackgroundColor(new harmony.java.awt.Color(red, green, blue));
		cell.setBorderColorTop(textColor);
		cell.setBorderWidthBottom(0.0f);
		cell.setBorderWidthLeft(0.0f);
		cell.setBorderWidthRight(0.0f);
		return cell;
	}
	
	/**
	 * Each call makes a new factory and blocks until the handler thread has built the chart; a
	 * null left by an interrupted wait passes through the cast.
	 */
	protected LineChart createLineChart() {
		return (LineChart) new LineChartFactory(this).createView();
	}
	
	protected ScatterChart createScatterChart() {
		return (ScatterChart) new ScatterChartFactory(this).createView();
	}

	protected PieChart createCustomChart() {
		return (PieChart) new CustomChartFactory(this).createView();
	}
	
	/**
	 * Inner class, so each factory is tied to one PdfReportBase and posts to its handler; the
	 * chart factories construct it with base.super().
	 */
	protected abstract class ViewFactory {

		protected abstract View newView();

		// creates the view on the handler's thread and waits for it
		public View createView() {
			final CountDownLatch latch = new CountDownLatch(1);
			final AtomicReference<View> result = new AtomicReference<View>();
			handler.post(new Runnable() {
				
				public void run() {
					result.set(newView());
					latch.countDown();
				}
				
			});
			try {
				// Must not run on the handler's own thread, since the posted runnable could not
				// start while this thread waits.
				latch.await();
			} catch (InterruptedException e) {
				Log.e(getClass().getSimpleName(), "Failed to create view required for bitmap creation", e);
				// The interrupt flag is restored and the wait is dropped, so null may be returned.
				Thread.currentThread().interrupt();
			}
			return result.get();
		}
	}
	
	/**
	 * Laying the view out at width by height from the origin fixes getWidth and getHeight, then
	 * the view draws onto a new ARGB_8888 bitmap; a zero size makes createBitmap throw.
	 */
	public static Bitmap renderToBitmap(View view, int width, int height) {
	    view.layout(0, 0, width, height);
	    Bitmap image = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
	            Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(image);
	    view.draw(canvas);
	    return image;
	}
}
