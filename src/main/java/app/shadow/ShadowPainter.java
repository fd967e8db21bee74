/*
 * Draws soft shadows onto a Canvas: a radial fade around a pie-wedge arc, and a vertical linear
 * fade along a rectangle. setShadowColor derives three alphas of one base color. Each draw call
 * writes them into static stop arrays, builds a new shader, and draws with the given Matrix inside
 * a save/restore pair. Both draw methods change the RectF they are passed.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {

  /**
   * Stop arrays are static, so every instance shares them. Each draw call overwrites the colors
   * first, and for the four-stop set also positions 1 and 2.
   */
  private static final float threeStopPositions[] = new float[] { 0f, 0.5f, 1f };
  private final static int threeStopColors[] = new int[3];
  private static final float fourStopPositions[] = new float[] { 0f, 0f, 0.5f, 1f };
  private final static int fourStopColors[] = new int[4];

  private final Paint fillPaint;
  private final Paint radialPaint;
  private final Paint linearPaint;
  private final Path arcPath = new Path();

  private int endColor;
  private Paint arcPaint;
  private int middleColor;
  private int startColor;

  public ShadowPainter() {
    this(0xFF000000);
  }

  public ShadowPainter(final int shadowColor) {
    super();
    fillPaint = new Paint();
    arcPaint = new Paint();
    // fillPaint has to exist before this call, because the call sets its color.
    setShadowColor(shadowColor);
    arcPaint.setColor(0);
    radialPaint = new Paint(Paint.DITHER_FLAG);
    radialPaint.setStyle(Paint.Style.FILL); 
    linearPaint = new Paint(radialPaint);
  }

  public void drawArcShadow(Canvas canvas, Matrix matrix, RectF circleRect, int shadowRadius,
      float mStartAngle, float sweepAngle) {

    boolean nativeClockwise = sweepAngle < 0;
    Path outerFillPath = arcPath;
    if (nativeClockwise) {
      // Negative sweep: reversed gradient order, no inner clip and no inset.
      fourStopColors[0] = 0;
      fourStopColors[1] = startColor;
      fourStopColors[2] = middleColor;
      fourStopColors[3] = endColor;
    } else {
      outerFillPath.rewind();
      outerFillPath.moveTo(circleRect.centerX(), circleRect.centerY());
      outerFillPath.arcTo(circleRect, mStartAngle, sweepAngle);
      outerFillPath.close();
      // Grows the caller's rect outward by shadowRadius on every side, so the gradient ring lies
      // just outside the original arc.
      circleRect.inset(-shadowRadius, -shadowRadius);
      
      fourStopColors[0] = 0;
      fourStopColors[1] = endColor;
      fourStopColors[2] = middleColor;
      fourStopColors[3] = startColor;
    }

    float radius = circleRect.width() / 2f;
    if (radius <= 0) {
      // Returning here, before canvas.save, leaves no save to undo.
      return;
    }

    // Fraction of the radius where the fade starts. With a rect 100 wide after the inset and
    // shadowRadius 10: radius 50 and 1 - 10/50 = 0.8, so the stops are 0, 0.8, 0.9 and 1.
    float fullShadowRadius = 1f - shadowRadius / radius;
    fourStopPositions[1] = fullShadowRadius;
    fourStopPositions[2] = fullShadowRadius + (1f - fullShadowRadius) / 2;

    radialPaint.setShader(new RadialGradient(circleRect.centerX(), circleRect.centerY(), radius,
        fourStopColors, fourStopPositions, Shader.TileMode.CLAMP));

    canvas.save();
    canvas.concat(matrix);
    
    if (!nativeClockwise) {
      // Removes the wedge from the drawable area, so only the part of the gradient outside it
      // shows.
      canvas.clipPath(outerFillPath, Region.Op.DIFFERENCE);
      canvas.drawPath(outerFillPath, arcPaint);
    }
    
    canvas.drawArc(circleRect, mStartAngle, sweepAngle, true, radialPaint);
    canvas.restore();
  }


  public void drawRectShadow(Canvas canvas, Matrix matrix, RectF rect, int shadowRadius) {

    // Taken together with the offset, this moves the top up by shadowRadius and leaves the bottom
    // where it was: top 100, bottom 110, radius 10 gives 90 to 110.
    rect.bottom += shadowRadius;
    rect.offset(0, -shadowRadius);

    threeStopColors[0] = startColor;
    threeStopColors[1] = middleColor;
    threeStopColors[2] = endColor;

    linearPaint.setShader(new LinearGradient(rect.left, rect.top, rect.left, rect.bottom,
        threeStopColors, threeStopPositions, Shader.TileMode.CLAMP));

    canvas.save();
    canvas.concat(matrix);
    
    canvas.drawRect(rect, linearPaint);
    canvas.restore();
  }

  public Paint getFillPaint() {
    return fillPaint;
  }

  public void setShadowColor(int baseColor) {
    // Alphas are out of 255: 68 for the darkest stop, 20 for the middle and 0 for the outer, all
    // with the base color's RGB. Shaders are built per draw call, so new colors apply from the
    // next draw.
    endColor = ColorUtils.setAlphaComponent(baseColor, 68);
    middleColor = ColorUtils.setAlphaComponent(baseColor, 20);
    startColor = ColorUtils.setAlphaComponent(baseColor, 0);
    fillPaint.setColor(endColor);
  }
}
