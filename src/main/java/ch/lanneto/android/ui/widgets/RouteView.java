/*
 * Draws one horizontal bar made of two rectangles: the left one is sized by the single pitch route
 * count and the right one by the multi pitch route count, with each route taking pixelPerRoute
 * pixels. setMaxNumberOfRoutesPerGrade picks the scale. setRoutes stores the counts, computes the
 * widths and rectangles, then asks for a new layout and a redraw. onMeasure reports the bar plus
 * padding, and onDraw paints both rectangles in either the normal or the selection colours. The
 * scale is read only inside setRoutes, so it must be set before setRoutes, and onDraw needs the
 * rectangles that setRoutes builds.
 */
package ch.lanneto.android.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import ch.lanneto.android.R;

/**
 * Draws bars for the number of single pitch and multi pitch routes.
 */
public class RouteView extends View {
	
	private static final String TAG = RouteView.class.getSimpleName();
	
	private Paint singlePitchPaint;
	private Paint singlePitchSelectionPaint;
	private Paint multiPitchPaint;
	private Paint multiPitchSelectionPaint;
	
	private int singlePitchRoutes;
	private int multiPitchRoutes;
	
	/**
	 * Chooses which pair of paints onDraw uses, so both rectangles switch colours together.
	 */
	private boolean routesAreInSelection; 
	
	private Rect singlePitchRectangle;
	private Rect multiPitchRectangle;
	
	/**
	 * Fixed bar height in pixels, used both for the rectangles and for the measured height.
	 */
	private final int heigth = 28;
	
	private int topOffset;
	private int leftOffset;
	
	private int singlePitchWidth;	
	private int singleAndMultiPitchWidth;
	
	/**
	 * Starts at 2 pixels, the same value setMaxNumberOfRoutesPerGrade picks for 70 or more routes.
	 */
	private int pixelPerRoute = 2;

	public RouteView(Context context) {
		super(context);
		initPaints();
	}

	public RouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}	
	
	private void initPaints() {
		singlePitchPaint = new Paint();
		singlePitchPaint.setColor(getResources().getColor(R.color.route_single_pitch));
		singlePitchSelectionPaint = new Paint();
		singlePitchSelectionPaint.setColor(getResources().getColor(R.color.route_single_pitch_selection));
		multiPitchPaint = new Paint();
		multiPitchPaint.setColor(getResources().getColor(R.color.route_multi_pitch));
		multiPitchSelectionPaint = new Paint();
		multiPitchSelectionPaint.setColor(getResources().getColor(R.color.route_multi_pitch_selection));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (routesAreInSelection) {
			canvas.drawRect(singlePitchRectangle, singlePitchSelectionPaint);
			canvas.drawRect(multiPitchRectangle, multiPitchSelectionPaint);
		} else {
			canvas.drawRect(singlePitchRectangle, singlePitchPaint);
			canvas.drawRect(multiPitchRectangle, multiPitchPaint);
		}		
	}
	
	public void setRoutes(int singlePitchRoutes, int multiPitchRoutes, boolean inSelection) {
		this.singlePitchRoutes = singlePitchRoutes;
		this.multiPitchRoutes = multiPitchRoutes;
		this.routesAreInSelection = inSelection;
		
		calculateSize();
		buildPitchRectangles();
		
		// The measured width depends on the route counts, so a new layout is needed as well as a
		// redraw.
		requestLayout();
		invalidate();
	}
	
	private void buildPitchRectangles() {
		// Example with left padding 4, 10 single and 5 multi pitch routes at 2 px: the single
		// rectangle spans 4 to 24 and the multi rectangle spans 25 to 35, leaving a one pixel gap
		// between them.
		singlePitchRectangle = new Rect(leftOffset, topOffset, leftOffset + singlePitchWidth, topOffset + heigth);
		multiPitchRectangle = new Rect(leftOffset + singlePitchWidth + 1 , topOffset, leftOffset + singleAndMultiPitchWidth + 1, topOffset + heigth);
	}

	private void calculateSize() {
		// Padding is read only here, so a later padding change takes effect on the next setRoutes
		// call.
		topOffset = getPaddingTop();
		leftOffset = getPaddingLeft();	
		
		singlePitchWidth = singlePitchRoutes * pixelPerRoute;
		singleAndMultiPitchWidth = singlePitchWidth + (multiPitchRoutes * pixelPerRoute);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; the size comes only from the route counts, the fixed
		// height and the padding.
		setMeasuredDimension(measureWidth(), measureHeight());
	}
	
	private int measureWidth() {
		return getPaddingLeft() + getPaddingRight() + singleAndMultiPitchWidth;
	}
	
	private int measureHeight() {
		return getPaddingTop() + getPaddingBottom() + heigth;
	}

	/**
	 * Sets the maximum number of routes per grade, which determines how many pixels are drawn per route.
	 * @param maxNumberOfRoutesPerGrade the maximum
	 */
	public void setMaxNumberOfRoutesPerGrade(int maxNumberOfRoutesPerGrade) {
		// Fewer routes in the busiest grade give more pixels per route. For example, 45 gives 4
		// px, so a 45-route bar is 180 px wide. Values below 5, including zero and negative
		// values, give 20 px.
		if (maxNumberOfRoutesPerGrade >= 70) {
			pixelPerRoute = 2;
		} else if (maxNumberOfRoutesPerGrade >= 50 && maxNumberOfRoutesPerGrade < 70) { 
			pixelPerRoute = 3;
		} else  if (maxNumberOfRoutesPerGrade >= 40 && maxNumberOfRoutesPerGrade < 50) {
			pixelPerRoute = 4;
		} else if (maxNumberOfRoutesPerGrade >= 30 && maxNumberOfRoutesPerGrade < 40) { 
			pixelPerRoute = 5;
		} else  if (maxNumberOfRoutesPerGrade >= 20 && maxNumberOfRoutesPerGrade < 30) {
			pixelPerRoute = 6;
		} else  if (maxNumberOfRoutesPerGrade >= 10 && maxNumberOfRoutesPerGrade < 20) {
			pixelPerRoute = 8;
		} else  if (maxNumberOfRoutesPerGrade >= 5 && maxNumberOfRoutesPerGrade < 10) {
			pixelPerRoute = 14;
		} else  if (maxNumberOfRoutesPerGrade < 5) {
			pixelPerRoute = 20;
		}
	}
}
