package com.sohu.sonmi.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a short bar that runs round it while spinning, and a text in its middle (the
 * upload notice shows the count of photos not yet backed up). Sizes follow the view's size.
 */
public class ProgressWheel extends View {

	/** Degrees the bar moves per frame. */
	private static final int SPIN_STEP = 6;
	private static final int FRAME_DELAY = 16;
	private static final int BAR_LENGTH = 90;

	private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bounds = new RectF();

	private String text = "";
	private int progress = 0;
	private boolean spinning = false;

	private Runnable spinRunnable = new Runnable() {
		@Override
		public void run() {
			progress = (progress + SPIN_STEP) % 360;
			invalidate();
			if (spinning) {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(0xFFDDDDDD);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setColor(0xFF2A8CE6);
		textPaint.setColor(0xFF333333);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		invalidate();
	}

	/** Starts the bar running; a wheel that already spins keeps its one frame loop. */
	public void spin() {
		if (!spinning) {
			spinning = true;
			postDelayed(spinRunnable, FRAME_DELAY);
		}
	}

	public void stopSpinning() {
		spinning = false;
		removeCallbacks(spinRunnable);
		progress = 0;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(spinRunnable);
		spinning = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height);
		if (size <= 0) {
			return;
		}
		float stroke = size / 12;
		rimPaint.setStrokeWidth(stroke);
		barPaint.setStrokeWidth(stroke);
		textPaint.setTextSize(size / 4);
		float left = getPaddingLeft() + (width - size) / 2 + stroke / 2;
		float top = getPaddingTop() + (height - size) / 2 + stroke / 2;
		bounds.set(left, top, left + size - stroke, top + size - stroke);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			canvas.drawArc(bounds, progress - 90, BAR_LENGTH, false, barPaint);
		}
		float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, bounds.centerX(), baseline, textPaint);
	}

}
