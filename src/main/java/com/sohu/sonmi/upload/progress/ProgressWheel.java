/*
 * Draws an animated circular progress indicator: a ring, a filled pie wedge and a gradient arc
 * that grow counterclockwise from the top, plus a phone figure whose horizontal line bounces up
 * and down inside its screen. XML attributes set sizes and colors; onAttachedToWindow turns them
 * into bounds and paints, and onDraw reads those together with the changing progress and
 * stickProgress. spin() posts a message to an inner Handler, which redraws, adjusts the speed,
 * advances both values and reposts itself every delayMillis until progress reaches endProgress. A
 * registered ProgressWheelEvent hears each tick once the summed delays pass 2000 ms, and the end
 * of the run.
 */
package com.sohu.sonmi.upload.progress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.sohu.sonmi.R;

/**
 * Show progress
 * <p/>
 * 如通过改变{@link #circleRadius}值、{@link #circlePadding}值，
 * 改变{@link #barWidth}值、{@link #barRadian}值、{@link #barColor}值等来达到特效效果。
 *
 */
@SuppressLint("HandlerLeak")
public class ProgressWheel extends View {

    /**
     * Half the layout width, from integer division in setupBounds (a width of 201 gives 100);
     * onDraw uses it as both center x and y, so the drawing assumes a square view.
     */
    private float fullRadius;

    /**
     * The radius of the inner circle.
     */
    private float circleRadius;
    /**
     * The radius of the outer circle to inner circle padding (in pixels).
     */
    private float circlePadding = 0;
    /**
     * The radian of the scrolling bar
     */
    private float barRadian;

    /**
     * The width of the outer circle (in pixels).
     */
    private float rimWidth;
    /**
     * To enable shader for bar paint.
     */
    private boolean barShaderEnable = false;

    /**
     * The width of the spinning bar.
     */
    private float barWidth;
    /**
     * The color of the spinning bar.
     */
    private int barColor = 0xAA000000;
    /**
     * The color of the inner circle.
     */
    private int circleColor = Color.TRANSPARENT;
    /**
     * The color of the outer circle.
     */
    private int rimColor = 0xAADDDDDD;
    /**
     * The Paint of the spinning bar
     */
    private Paint barPaint = new Paint();
    /**
     * The Paint of the inside circle
     */
    private Paint circlePaint = new Paint();
    /**
     * The Paint of the outside circle
     */
    private Paint rimPaint = new Paint();
    /**
     * the Paint of the sector
     */
    private Paint sectorPaint = new Paint();
    /**
     * the Paint of the backup
     */
    private Paint backupPhonePaint = new Paint();
    /**
     * the Paint of the backup inner
     */
    private Paint backupPhoneInnerPaint = new Paint();
    /**
     * the Paint of stick
     */
    private Paint stickPaint = new Paint();
    /**
     * the Paint of stick circle
     */
    private Paint backupCirclePaint = new Paint();
    /**
     * The rectangle containing our circles and bar.
     */
    private RectF rectBounds = new RectF();
    /**
     * 侧边环所占区域
     */
    private RectF circleBounds = new RectF();

    private RectF backupPhoneBounds = new RectF();
    private RectF backupPhoneInnerBounds = new RectF();

    /**
     * 扳手移动range
     */
    private float innerStickRange = 0;

    /**
     * The color of the sector
     */
    private int sectorColor;

    /**
     * The stroke width of the stick
     */
    private float stickWidth;
    /**
     * The color of the stick
     */
    private int stickColor;
    /**
     * backup phone height
     */
    private float backupPhoneHeight;
    /**
     * backup phone width
     */
    private float backupPhoneWidth;
    /**
     * backup phone padding top
     */
    private float backupPhonePaddingTop;
    /**
     * backup phone padding bottom
     */
    private float backupPhonePaddingBottom;
    /**
     * backup phone circle width
     */
    private float backupPhoneCircleWidth;
    /**
     * backup phone corner radius
     */
    private float backupPhoneRadius = 6;
    /**
     * backup phone outer color
     */
    private int backupPhoneOuterColor;
    /**
     * The circle moving modle,the circle`s speed
     */
    private float spinSpeed = 0;

    /**
     * 旋转的间隔时间
     * The delay between every mills
     */
    private int delayMillis = 0;
    /**
     * The minimum circle moving speed
     */
    private float smallestSpeed = 0.8f;
    /**
     * The end progress to stop the animation
     */
    private float endProgress = 300;
    /**
     * The high speed percent of the progress
     */
    private float highSpeedPercent = 0.4f;
    /**
     * the velocity rate of the circle
     */
    private float spinVelocity = 0.8f;
    /**
     * Used to count the animation running time
     */
    private int totalMilles = 0;
    /**
     * to count the speed up moving times
     */
    private int speedUpCount = 0;

    /**
     * The spin handler.
     */
    private Handler spinHandler = new Handler() {
        // Each message is one animation tick.
        @Override
        public void handleMessage(Message msg) {
            // invalidate only schedules a redraw, which runs after this method returns, so the
            // frame shows the values updated below; it comes before the check so the tick that
            // ends the run still redraws.
            invalidate();
            if (progress < endProgress) {
                // totalMilles grows by delayMillis per tick, so speeds change only once the summed
                // delays pass 2000 ms; until then progress moves by the initial spinSpeed, and
                // with delayMillis 0 the sum never grows.
                if (totalMilles > 2000) {
                    // Progress is a sweep in degrees, so past 180 the bar covers more than half
                    // the circle.
                    if (progress > 180) {
                        barPaint.setColor(Color.parseColor("#ff9000"));
                    }
                    // Phase thresholds are fractions of endProgress: with the default 300 they are
                    // 60, 150 and 240 degrees.
                    float beforeUpSpeedProgress = 0.2f * endProgress;
                    float highSpeedProgress = 0.5f * endProgress;
                    float befoureLowSpeedProgress = 0.8f * endProgress;
                    //加速阶段
                    if (progress < beforeUpSpeedProgress) {
                        // Acceleration: the step grows by spinVelocity each tick, e.g. 0.8, 1.6,
                        // 2.4 degrees with the default.
                        float velocity = spinVelocity;
                        spinSpeed += velocity;
                    } else if (progress < highSpeedProgress) {
                        // Example with endProgress 300 and progress 105: 105/300 = 0.35, 4 × 0.15
                        // / 0.3 = 2, rounded 2, so velocity = 1.6 + 0.8 × 2 = 3.2; the boost rises
                        // in whole multiples of spinVelocity toward the midpoint.
                        float velocity = 2 * spinVelocity + spinVelocity * Math.round(2 * 2 * (progress / endProgress - 0.2f) / 0.3f);
                        // Counts the ticks spent speeding up so the next phase brakes with large
                        // steps for about as many ticks.
                        speedUpCount++;
                        spinSpeed += velocity;
                    } else if (progress < befoureLowSpeedProgress) {
                        // Decremented on every braking tick; once it reaches zero the braking step
                        // falls back to plain spinVelocity.
                        speedUpCount--;
                        float velocity = spinVelocity;
                        if (speedUpCount > 0) {
                            // Mirrors the acceleration formula from the 0.8 mark: at progress 180
                            // of 300, 0.8 − 0.6 = 0.2, 4 × 0.2 / 0.3 ≈ 2.67 rounds to 3, giving
                            // 1.6 + 2.4 = 4.0.
                            velocity = 2 * spinVelocity + spinVelocity * Math.round(2 * 2 * (0.8f - progress / endProgress) / 0.3f);
                        }
                        spinSpeed -= velocity;
                    } else {
                        float velocity = spinVelocity;
                        // Final phase: slow down only while the speed exceeds one step, then hold
                        // it at smallestSpeed or above so the wedge keeps creeping toward
                        // endProgress.
                        if (spinSpeed > velocity) spinSpeed -= velocity;
                        if (spinSpeed < smallestSpeed) { //速度最小到0.8
                            spinSpeed = smallestSpeed;
                        }
                    }
                    // Reports progress before this tick's increment.
                    if (progressEventHander != null) {
                        progressEventHander.onProgressing(progress);
                    }
                }
                // The step flips whenever it would carry stickProgress above innerStickRange or
                // below zero: with range 20, stickProgress 18 and speed 4, 22 > 20 flips it to −4,
                // giving 14. With a range of zero or less no flip happens.
                if (innerStickRange > 0) {
                    if (stickProgress + stickSpeed > innerStickRange) {
                        stickSpeed = -stickSpeed;
                    }
                    if (stickProgress + stickSpeed < 0) {
                        stickSpeed = -stickSpeed;
                    }
                }
                stickProgress += stickSpeed;
                // Advanced after the checks, so progress can pass endProgress by up to one
                // spinSpeed before the next tick ends the run.
                progress += spinSpeed;

                totalMilles += delayMillis;
                // Each tick posts the next, so removing message 0 stops the loop.
                spinHandler.sendEmptyMessageDelayed(0, delayMillis);
            } else {
                // This tick posts nothing further, ending the chain; progress is not reset, so a
                // later spin() ends again at its first tick.
                if (progressEventHander != null) progressEventHander.onProgressOver();
            }
        }
    };
    /**
     * boarder spin angle
     */
    private float progress = 0;
    /**
     * inner stick move progress
     */
    private float stickProgress = 0;
    /**
     * inner stick move speed
     */
    private float stickSpeed = 4;

    /**
     * One listener at a time; registering replaces it, and null means no callbacks.
     */
    private ProgressWheelEvent progressEventHander;

    /**
     * The constructor for the ProgressWheel
     */
    public ProgressWheel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Only reads attributes into fields; bounds and paints are built from them on attach.
        parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel));
    }

    public float getEndProgress() {
        return endProgress;
    }

    public void setEndProgress(final float endProgress) {
        // Read on every tick, so changing it mid-run moves both the phase thresholds and the stop
        // point.
        this.endProgress = endProgress;
    }

    public float getHighSpeedPercent() {
        return highSpeedPercent;
    }

    public void setHighSpeedPercent(final float highSpeedPercent) {
        this.highSpeedPercent = highSpeedPercent;
    }

    public float getSpinVelocity() {
        return spinVelocity;
    }

    public void setSpinVelocity(final float spinVelocity) {
        this.spinVelocity = spinVelocity;
    }

    public void registerProgressWheelEventListener(ProgressWheelEvent progressWheelEvent) {
        this.progressEventHander = progressWheelEvent;
    }

    public float getStickSpeed() {
        return stickSpeed;
    }

    public void setStickSpeed(final float stickSpeed) {
        // The sign sets the direction; the handler flips it at the bounce limits.
        this.stickSpeed = stickSpeed;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Size and color setters only change fields, so their effect shows after the next attach,
        // when bounds and paints are rebuilt here.
        this.setupBounds();
        this.setupPaints();
        this.invalidate();
    }

    // A detached wheel (its screen closed) stops its frames.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending tick so the chain stops; progress and speeds keep their values, so a
        // later spin() resumes from them.
        spinHandler.removeMessages(0);
    }

    /**
     * Set the bounds of the circles, the bar and the backup phone
     */
    private void setupBounds() {
        // Uses layout params rather than the measured size, so the view needs explicit pixel
        // dimensions; match_parent and wrap_content are negative constants.
        int layoutWidth = getLayoutParams().width;
        int layoutHeight = getLayoutParams().height;

        rectBounds = new RectF(0, 0, layoutWidth, layoutHeight);

        // Insetting by half the stroke keeps the barWidth-wide stroke inside the view: width 200
        // and barWidth 10 put the ring on 5..195.
        circleBounds = new RectF(barWidth / 2, barWidth / 2, layoutWidth - barWidth / 2, layoutHeight - barWidth / 2);

        fullRadius = layoutWidth / 2;
        circleRadius = fullRadius - barWidth - circlePadding;

        // Centers the phone body in the view.
        backupPhoneBounds = new RectF((layoutWidth - backupPhoneWidth) / 2,
                (layoutHeight - backupPhoneHeight) / 2,
                (layoutWidth + backupPhoneWidth) / 2,
                (layoutHeight + backupPhoneHeight) / 2);
        // The screen is inset by paddingTop on the left, top and right and by paddingBottom below,
        // leaving room for the button.
        backupPhoneInnerBounds = new RectF(backupPhoneBounds.left + backupPhonePaddingTop,
                backupPhoneBounds.top + backupPhonePaddingTop,
                backupPhoneBounds.right - backupPhonePaddingTop,
                backupPhoneBounds.bottom - backupPhonePaddingBottom);
        // Leaves stickWidth clearance at each end: onDraw places the line at top + stickWidth +
        // stickProgress, so 0..range spans top + stickWidth to bottom − stickWidth.
        innerStickRange = backupPhoneInnerBounds.height() - stickWidth * 2;
    }

    /**
     * Set the properties of the paints we're using to
     * draw the progress wheel
     */
    private void setupPaints() {
        // The gradient shader installed in onDraw replaces this paint's color.
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        sectorPaint.setColor(sectorColor);
        sectorPaint.setAntiAlias(true);
        sectorPaint.setStyle(Paint.Style.FILL);

        backupPhonePaint.setColor(backupPhoneOuterColor);
        backupPhonePaint.setAntiAlias(true);
        backupPhonePaint.setStyle(Paint.Style.FILL);

        // The screen, the button and the wedge all use sectorColor.
        backupPhoneInnerPaint.setColor(sectorColor);
        backupPhoneInnerPaint.setAntiAlias(true);
        backupPhoneInnerPaint.setStyle(Paint.Style.FILL);

        stickPaint.setColor(stickColor);
        stickPaint.setAntiAlias(true);
        stickPaint.setStyle(Paint.Style.STROKE);
        stickPaint.setStrokeWidth(stickWidth);

        backupCirclePaint.setColor(sectorColor);
        backupCirclePaint.setAntiAlias(true);
        backupCirclePaint.setStyle(Paint.Style.FILL);


    }

    /**
     * Parse the attributes passed to the view from the XML
     *
     * @param a the attributes to parse
     */
    private void parseAttributes(final TypedArray a) {
        barWidth = a.getDimension(R.styleable.ProgressWheel_barWidth, barWidth);
        // Falls back to the barWidth just read, so an unset rim matches the bar.
        rimWidth = a.getDimension(R.styleable.ProgressWheel_rimWidth, barWidth);

        // The starting step in degrees per tick, read as a dimension.
        spinSpeed = a.getDimension(R.styleable.ProgressWheel_spinSpeed, spinSpeed);
        delayMillis = a.getInteger(R.styleable.ProgressWheel_delayMillis, delayMillis);

        // A zero delay reposts each tick without waiting.
        if (delayMillis < 0) {
            delayMillis = 0;
        }

        barColor = a.getColor(R.styleable.ProgressWheel_barColor, barColor);
        // Added to progress as degrees in onDraw, giving the wedge and bar a starting sweep.
        barRadian = a.getDimension(R.styleable.ProgressWheel_barRadian, barRadian);

        rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);

        circleColor = a.getColor(R.styleable.ProgressWheel_circleColor, circleColor);

        sectorColor = a.getColor(R.styleable.ProgressWheel_sectorColor, sectorColor);

        stickColor = a.getColor(R.styleable.ProgressWheel_stickColor, stickColor);

        circlePadding = a.getDimension(R.styleable.ProgressWheel_circlePadding, circlePadding);

        stickWidth = a.getDimension(R.styleable.ProgressWheel_stickWidth, stickWidth);

        backupPhoneHeight = a.getDimension(R.styleable.ProgressWheel_backupPhoneHeight, backupPhoneHeight);

        backupPhoneWidth = a.getDimension(R.styleable.ProgressWheel_backupPhoneWidth, backupPhoneWidth);

        backupPhonePaddingTop = a.getDimension(R.styleable.ProgressWheel_backupPhonePaddingTop, backupPhonePaddingTop);

        backupPhonePaddingBottom = a.getDimension(R.styleable.ProgressWheel_backupPhonePaddingBottom, backupPhonePaddingBottom);

        backupPhoneCircleWidth = a.getDimension(R.styleable.ProgressWheel_backupPhoneCircleWidth, backupPhoneCircleWidth);

        backupPhoneOuterColor = a.getColor(R.styleable.ProgressWheel_backupPhoneOuterColor, backupPhoneOuterColor);
        // A TypedArray must be recycled once read and not used afterwards.
        a.recycle();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Start 360 with sweep 360 draws the full ring on the bar's bounds, so the bar is drawn
        // over it.
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);

        canvas.drawCircle(fullRadius, fullRadius, circleRadius, circlePaint);

        // Android angles run clockwise from 3 o'clock, so −90 is 12 o'clock; starting at −90 −
        // sweep ends the pie slice at the top. With barRadian 0 and progress 30 it spans −120 to
        // −90.
        canvas.drawArc(rectBounds, -90 - barRadian - progress, (barRadian + progress), true, sectorPaint);

        //绘制圆弧进度条
        int barColors[] = new int[]{Color.parseColor("#ff8057"), Color.parseColor("#cee769"), Color.parseColor("#2cabac")};
        float[] positions = new float[]{0.12f, 0.66f, 1.00f};
        // A SweepGradient starts at 3 o'clock; the −90 rotation about the center moves its start
        // to 12 o'clock.
        Shader shader = new SweepGradient(fullRadius, fullRadius, barColors, positions);
        Matrix matrix = new Matrix();
        matrix.postRotate(-90, fullRadius, fullRadius);
        shader.setLocalMatrix(matrix);
        barPaint.setShader(shader);

        // Trims one degree at each end: sweep 30 gives −119 to −91. Sweeps of 2 or less would be
        // empty or negative, so nothing is drawn.
        if (barRadian + progress > 2) {
            canvas.drawArc(circleBounds, -90 - barRadian - progress + 1, barRadian + progress - 2, false, barPaint);
        }

        this.drawBackupPhone(canvas);
        // stickTop moves from the screen top plus stickWidth as stickProgress grows.
        float stickTop = backupPhoneInnerBounds.top + stickWidth + stickProgress;
        canvas.drawLine(backupPhoneInnerBounds.left, stickTop, backupPhoneInnerBounds.right, stickTop, stickPaint);
    }

    /**
     * Draws the backup phone body, its screen and its button.
     */
    private void drawBackupPhone(Canvas canvas) {
        canvas.drawRoundRect(backupPhoneBounds, backupPhoneRadius, backupPhoneRadius, backupPhonePaint);

        canvas.drawRoundRect(backupPhoneInnerBounds, backupPhoneRadius, backupPhoneRadius, backupPhoneInnerPaint);

        // The button sits centered horizontally in the middle of the bottom padding strip.
        canvas.drawCircle(fullRadius, backupPhoneBounds.bottom - backupPhonePaddingBottom / 2, backupPhoneCircleWidth, backupCirclePaint);
    }

    public void spin() {
        // The first tick comes after 300 ms; each call adds one message that reposts itself, so
        // calling again while running starts a second chain.
        spinHandler.sendEmptyMessageDelayed(0, 300);
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(final int circleRadius) {
        // Overwritten by setupBounds on the next attach.
        this.circleRadius = circleRadius;
    }

    public float getBarLength() {
        return barRadian;
    }

    public void setBarLength(final int barLength) {
        this.barRadian = barLength;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(final int barWidth) {
        // Used by the bounds and paints only after the next attach.
        this.barWidth = barWidth;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(final int barColor) {
        this.barColor = barColor;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(final int circleColor) {
        this.circleColor = circleColor;
    }

    public int getRimColor() {
        return rimColor;
    }

    public void setRimColor(final int rimColor) {
        this.rimColor = rimColor;
    }

    public Shader getRimShader() {
        return rimPaint.getShader();
    }

    public void setRimShader(final Shader shader) {
        // Persists, since setupPaints never sets rimPaint's shader.
        this.rimPaint.setShader(shader);
    }

    public float getSpinSpeed() {
        return spinSpeed;
    }

    public void setSpinSpeed(final float spinSpeed) {
        // The handler reads it each tick, so it takes effect at once.
        this.spinSpeed = spinSpeed;
    }

    public float getRimWidth() {
        return rimWidth;
    }

    public void setRimWidth(final int rimWidth) {
        this.rimWidth = rimWidth;
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    public void setDelayMillis(final int delayMillis) {
        // Read each tick, both for the next post and for the 2000 ms count.
        this.delayMillis = delayMillis;
    }

    public boolean isBarShaderEnable() {
        return barShaderEnable;
    }

    public void setBarShaderEnable(final boolean barShaderEnable) {
        this.barShaderEnable = barShaderEnable;
    }

    /**
     * progress event listener ,tell listener the progress if which suits you
     */
    public interface ProgressWheelEvent {
        /**
         * Receives the sweep in degrees before this tick's increment.
         */
        void onProgressing(float progress);

        /**
         * Sent by the tick that finds progress at or past endProgress.
         */
        void onProgressOver();
    }
}
