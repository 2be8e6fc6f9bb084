/*
 * An ImageView whose content turns about its centre by the stored direction; setting a direction
 * redraws it.
 */
package ch.lanneto.android.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image turned clockwise about its centre by the given degrees.
 */
public class RotatingImageView extends ImageView {

	private int direction;

	public RotatingImageView(Context context) {
		super(context);
	}

	public RotatingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
		// Asks for a redraw so the new angle shows.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Positive degrees turn clockwise, e.g. 90 points the image's top to the right; save and
		// restore keep the turn off later drawing.
		canvas.rotate(direction, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
