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

import i3.e0_2;
import i3.f0_2;
import i3.h0_2;
import i3.j_2;
import i3.k_2;
import i3.o_2;
import i3.r_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import k3.a2_2;
import k3.l0_2;
import k3.u1_2;
import k3.v2_2;

public abstract class PdfReportBase extends CsvReportWriter {

	private static final float LINE_Y_OFFSET = 7.0F;
	private static final int CONTENT_WIDTH = 413;
	private static final float CONTENT_LEFT_OFFSET = 87;

	protected final Context context;
	protected final Handler handler;
	protected int pageWidth = 540;
	protected int pageHeight = 760;
	private int topOffset = 0;
	protected k3.c_2 font;
	protected x4.a_2 textColor;
	
	/**
	 * Both fields must be set before write runs, because the chart factories read context and post
	 * their work to handler.
	 */
	public PdfReportBase(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	/**
	 * The options must be a ReportSettings. Any other ReportRange fails with
	 * IllegalArgumentException, not ReportException. A null paper size throws NullPointerException
	 * on the A4 check.
	 */
	@Override
	public void write(Context context, OutputStream out, DataSource dataSource, ReportRange options)
			throws ReportException {

		ReportSettings settings;
		try {
			settings = (ReportSettings) options;
		} 
		catch (ClassCastException e1) {
			throw new IllegalArgumentException("given options object is not of type " + ReportSettings.class.getSimpleName(), e1);
		}
		
		try {
			font = loadBrandFont();
		} catch (k_2 e) {
			throw new ReportException(e);
		} catch (IOException e) {
			throw new ReportException(e);
		}
		textColor = new x4.a_2(context.getResources().getColor(android.R.color.primary_text_light));

		h0_2 pageSize;
		if ((settings.getPaperSize().equals(ReportSettings.PaperSize.A4))) {
			pageSize = e0_2.k;
		} else {
			// Letter is shorter than A4, so the content moves up
			pageSize = e0_2.a;
			// Every fixed header and logo y shifts down by topOffset: the logo y goes from 780 to
			// 730.
			topOffset = 50;
			// pageWidth and pageHeight start at 540 x 760 and become 490 x 710 here.
			pageWidth -= 50;
			pageHeight -= 50;
		}

		final j_2 document = new j_2(pageSize);
		v2_2 writer;

		try {
			writer = v2_2.R(document, out);
		} catch (k_2 e) {
			throw new ReportException(e);
		}

		// The listener has to be registered before document.a() so that it receives callbacks for
		// the first page.
		writer.m0(new ReportListener());
		document.a();

		float lastY;
		l0_2 canvas = writer.K();

		applyMetadata(document);
		drawLogo(canvas);
		drawHeader(writer, settings);
		drawFooter(writer, canvas);
		lastY = computeContentHeight(dataSource, settings, document, writer);
		drawCopyright(canvas, lastY);

		document.close();
	}
	
	private k3.c_2 loadDefaultFont() throws k_2, IOException {
		try {
			return k3.c_2.d("Droid Sans", "Helvetica", false);
		}
		catch (k_2 e) {
			Log.e(getClass().getSimpleName(), "failed to load font: 'Droid Sans'", e);
			throw e;
		} 
		catch (IOException e) {
			Log.e(getClass().getSimpleName(), "failed to load font: 'Droid Sans'", e);
			throw e;
		} 
	}
	
	/**
	 * If the bundled font can't be read or parsed, this falls back to loadDefaultFont. Only the
	 * default font's failure reaches the caller.
	 */
	private k3.c_2 loadBrandFont() throws k_2, IOException {
		byte[] data;
		try {
			InputStream inputStream = context.getAssets().open("FRAMD.TTF");
			// The buffer is sized by available() and filled with a single read.
			data = new byte[inputStream.available()];
			inputStream.read(data);
			return k3.c_2.e("FRAMD.TTF", "Identity-H", true, false, data, null);
		} 
		catch (IOException e) {
			Log.w(getClass().getSimpleName(), "failed to load font: 'Franklin Gothic Medium'", e);
		} 
		catch (k_2 e) {
			Log.w(getClass().getSimpleName(), "failed to load font: 'Franklin Gothic Medium'", e);
		} 
		return loadDefaultFont();
	}

	protected abstract float computeContentHeight(DataSource dataSource, ReportSettings settings, j_2 document,
			v2_2 writer) throws ReportException;
	
	protected abstract String getTitle();

	private void applyMetadata(j_2 document) {
		document.g();
		document.f(context.getResources().getString(c4.AppStrings.pdf_author));
		document.h(context.getResources().getString(c4.AppStrings.pdf_creator));
		document.k(this.getTitle());
	}

	private void drawCopyright(l0_2 canvas, float lastY) {
		canvas.j0(textColor);
		canvas.U(CONTENT_LEFT_OFFSET, lastY, 100.0F, 1);
		canvas.F();
		canvas.m();
		{
			canvas.m0(font, 11);
			canvas.j0(textColor);
			// The pdf_copyright string must take one integer argument, which is the current year.
			canvas.O0(0, String.format(context
					.getResources().getString(c4.AppStrings.pdf_copyright), Calendar.getInstance()
					.get(Calendar.YEAR)), CONTENT_LEFT_OFFSET, lastY - 13, 0);
		}
		canvas.A();
	}

	private void drawHeader(v2_2 writer, ReportSettings settings) {
		final l0_2 canvas = writer.K();
		canvas.m();
		{
			canvas.j0(textColor);
			canvas.m0(font, 20);
			canvas.O0(1, getTitle(), 300, 700-topOffset, 0);

			canvas.m0(font, 11);
			final String dateStr = android.text.format.DateFormat.getDateFormat(context).format(new Date());
			String title = String.format(context
					.getResources().getString(c4.AppStrings.pdf_created), dateStr);
			canvas.O0(1, title, 300, 680-topOffset, 0);

			// A null or empty note prints as "-".
			String note = settings.getNote();
			if (note == null || note.length() <= 0) {
				note = "-";	
			}
			title = String.format(
					context.getResources().getString(c4.AppStrings.pdf_note), note);
			canvas.O0(0, title, CONTENT_LEFT_OFFSET, 635-topOffset, 0);

			String lastModifiedStr;
			long lastModified = settings.getTimestamp();
			// A timestamp of zero or less means none is known and prints as "-".
			if (lastModified > 0) {
				lastModifiedStr = android.text.format.DateFormat.getDateFormat(context).format(new Date(lastModified));
			}
			else {
				lastModifiedStr = "-";
			}
			title = String.format(
					context.getResources().getString(c4.AppStrings.pdf_last_modified), lastModifiedStr);
			canvas.O0(0, title, CONTENT_LEFT_OFFSET, 620-topOffset, 0);

			String fromDate = android.text.format.DateFormat.getDateFormat(context).format(settings.getFromDate());
			String toDate = android.text.format.DateFormat.getDateFormat(context).format(settings.getToDate());
			title = String.format(
					context.getResources().getString(c4.AppStrings.pdf_period), fromDate, toDate);
			canvas.O0(0, title, CONTENT_LEFT_OFFSET, 595-topOffset, 0);
		}
		canvas.A();
	}

	private void drawLogo(l0_2 canvas) throws ReportException {
		ByteArrayOutputStream logoOut = new ByteArrayOutputStream();
		try {
			// Running out of memory while decoding the logo becomes a ReportException, so callers
			// see one failure type.
			BitmapFactory.decodeResource(context
					.getResources(), c4.AppDrawables.logo).compress(
					Bitmap.CompressFormat.PNG,
					100, logoOut);
		} catch (OutOfMemoryError ex) {
			throw new ReportException(ex);
		}
		try {
			r_2 logoImage = r_2.v0(logoOut.toByteArray());
			// This is integer division before the float conversion: a logo_width of "250" gives
			// 31, not 31.25. A non-numeric value throws NumberFormatException.
			float width = Integer.valueOf(context.getString(c4.AppStrings.logo_width)).intValue() / 8;
			float height = 26;
			float y = 780 - topOffset;
			canvas.g(logoImage, width, 0, 0, height, 45, y, true);
		} catch (i3.c_2 e) {
			throw new ReportException(e);
		} catch (MalformedURLException e) {
			throw new ReportException(e);
		} catch (IOException e) {
			throw new ReportException(e);
		} catch (k_2 e) {
			throw new ReportException(e);
		}
	}

	private void drawFooter(v2_2 writer, l0_2 canvas) {
		canvas.m0(font, 11);
		canvas.j0(textColor);
		// The footer ignores topOffset, so it stays at y = 30 on both paper sizes.
		canvas.O0(1, String.valueOf(writer.I()), 300, 30, 0);

		canvas.m0(font, 20);
		canvas.j0(new x4.a_2(155, 198, 52));
		canvas.O0(2, "www.vendor.example", 570, 200, 90);
	}
	
	protected void drawImage(l0_2 canvas, Bitmap bitmap, float width,
			float height, float x, float y)
			throws ReportException {
		drawRotatedImage(canvas, bitmap, width, height, x, y, false);
	}
	
	/**
	 * In both branches (x, y) is the top-left corner of the image's box. Unrotated, the image
	 * fills width x height below y. Rotated, it fills height across and width down.
	 */
	protected void drawRotatedImage(l0_2 canvas, Bitmap bitmap, float width, float height,
			float x, float y, boolean rotate) throws ReportException {
		ByteArrayOutputStream chartOut = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, chartOut);
		try {
			r_2 chartImage = r_2.v0(chartOut.toByteArray());
			if (rotate) {
				// rotated by 90 degrees
				final float cos = (float) Math.cos((double) ((float) Math.PI / 2));
				final float sin = (float) Math.sin((double) ((float) Math.PI / 2));
				canvas.f(chartImage, cos * height, sin * width, -sin * height, cos * width, x + height, y - width);
			}
			else {
				canvas.f(chartImage, width, 0, 0, height, x, y - height);
			}
		} catch (i3.c_2 e) {
			throw new ReportException(e);
		} catch (MalformedURLException e) {
			throw new ReportException(e);
		} catch (IOException e) {
			throw new ReportException(e);
		} catch (k_2 e) {
			throw new ReportException(e);
		}
	}
	
	protected void drawSectionTitle(l0_2 canvas, String title, float lastY) {
		canvas.m();
		{
			canvas.j0(textColor);
			canvas.m0(font, 16);
			canvas.O0(0, title, CONTENT_LEFT_OFFSET, lastY, 0);
		}
		canvas.A();

		// The rule starts 7 units below the title baseline. It runs 413 units, from x = 87 to 500,
		// and is 3 units thick.
		canvas.C0(203, 20, 23);
		canvas.U(CONTENT_LEFT_OFFSET, lastY - LINE_Y_OFFSET, CONTENT_WIDTH, 3);
		canvas.F();
	}

	protected void drawSubtitle(l0_2 canvas, String title, float lastY) {
		canvas.m();
		canvas.j0(textColor);
		canvas.m0(font, 11);
		canvas.O0(1, title, 300, lastY, 0);
		canvas.A();
	}
	
	/**
	 * Only callback e draws anything. It repeats the footer inside its own save/restore so that no
	 * state leaks into page content.
	 */
	class ReportListener implements a2_2 {

		public ReportListener() {
		}

		public void e(v2_2 writer, j_2 document) {
			final l0_2 canvas = writer.K();
			canvas.m();
			drawFooter(writer, canvas);
			canvas.A();
		}

		public void b(v2_2 writer, j_2 document) {
		}
		
		public void a(v2_2 writer, j_2 document, float paragraphPosition,
				f0_2 paragraph) {
		}

		public void h(v2_2 writer, j_2 document, float paragraphPosition,
				int alignment, f0_2 title) {
		}

		public void c(v2_2 writer, j_2 document) {
		}

		public void d(v2_2 writer, j_2 document, float position) {
		}

		public void f(v2_2 writer, j_2 document, h0_2 pageSize,
				String pageNumberText) {
		}

		public void g(v2_2 writer, j_2 document, float position) {
		}

		public void i(v2_2 writer, j_2 document) {
		}

		public void j(v2_2 writer, j_2 document, float paragraphPosition) {
		}

		public void k(v2_2 writer, j_2 document, float paragraphPosition) {
		}
		
	};
	
	protected u1_2 createText(String text) {
		return createStyledText(text, 11, -1);
	}

	/**
	 * A style of -1 is passed through unchanged by every create*Text helper that doesn't take a
	 * style.
	 */
	private u1_2 createStyledText(String text, int size, int style) {
		o_2 font2 = new o_2(font, size, style,
				textColor);
		f0_2 chunk = new f0_2(text, font2);
		u1_2 cell = new u1_2(chunk);
		cell = new u1_2(chunk);
		cell.Q0(1);
		cell.T(0.0f);
		cell.U(0.0f);
		return cell;
	}
	
	protected u1_2 createLeftText(String text) {
		u1_2 cell = createText(text);
		cell.B0(0);
		cell.V(0.0f);
		cell.S(0.0f);
		return cell;
	}

	protected u1_2 createCenterText(String text) {
		u1_2 cell = createText(text);
		cell.B0(1);
		cell.V(0.0f);
		cell.S(0.0f);
		return cell;
	}

	protected u1_2 createCenteredText(String text) {
		return createSizedCenteredText(text, -1);
	}

	protected u1_2 createSizedCenteredText(String text, int fontStyle) {
		u1_2 cell = createStyledText(text, 11, fontStyle);
		cell.B0(1);
		cell.Q(textColor);
		cell.S(0.0f);
		return cell;
	}

	protected u1_2 createBoldText(String text) {
		return createBoldStyledText(text, -1);
	}

	protected u1_2 createBoldStyledText(String text, int fontStyle) {
		u1_2 cell = createStyledText(text, 11, fontStyle);
		cell.B0(0);
		cell.Q(textColor);
		cell.S(0.0f);
		cell.O0(true);
		cell.H0(1.0f);
		cell.F0(3.0f);
		return cell;
	}
	
	protected u1_2 createSmallBoldText(String text) {
		u1_2 cell = createStyledText(text, 9, -1);
		cell.B0(1);
		cell.V(0.0f);
		cell.S(0.0f);
		cell.O0(true);
		cell.F0(3.0f);

		return cell;
	}
	
	/**
	 * The cell has no text, so it shows only its background color.
	 */
	protected u1_2 createColorBox(int red, int green, int blue) {
		u1_2 cell = new u1_2();
		cell.N(new x4.a_2(red, green, blue));
		cell.Q(textColor);
		cell.S(0.0f);
		cell.T(0.0f);
		cell.U(0.0f);
		return cell;
	}
	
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
	 * Chart views must be created on the handler's thread.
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
				latch.await();
			} catch (InterruptedException e) {
				Log.e(getClass().getSimpleName(), "Failed to create view required for bitmap creation", e);
			}
			return result.get();
		}
	}
	
	/**
	 * layout must come first, since getWidth and getHeight are zero until the view is laid out.
	 * Width and height must be positive or createBitmap throws.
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
