/*
 * Draws a square color wheel, a sweep-gradient disk over the Colors stops, with a middle circle
 * filled with the chosen color. onMeasure sets the static CENTER_X, CENTER_Y and CENTER_RADIUS,
 * which every instance shares and which onDraw and onTouchEvent read. Touches that start outside
 * the middle circle turn the touch angle into an interpolated color held in CenterPaint, which
 * GetCurrentColor returns.
 */
package com.mitatix.stickfighter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gives users a color selection from a wheel of colors.
 */
public class ColorPicker extends View {

    /**
     * Ten evenly spaced stops, so there are nine segments. The first and last stops match, so the
     * wheel has no seam at angle 0.
     */
    private final int[] Colors = {
            0xFFFF0000, // Color.RED
            0xFFFF00FF, // Color.MAGENTA
            0xFF0000FF, // Color.BLUE
            0xFF00FFFF, // Color.CYAN
            0xFF00FF00, // Color.GREEN
            0xFFFFFF00, // Color.YELLOW
            0xFFFFFFFF, // Color.WHITE
            0xFF888888, // Color.GRAY
            0xFF000000, // Color.BLACK
            0xFFFF0000, // Color.RED
    };

    private boolean IsTrackingCenter;
    private boolean IsHighlightCenter;
    private Paint DrawPaint;
    private Paint CenterPaint;

    private static final float PI = 3.1415926f;
    private static int CENTER_X = 100;
    private static int CENTER_Y = 100;
    private static int CENTER_RADIUS = 32;

    /**
     * Initializes the ColorPicker with the specified context and attributes.
     * @param c the context of the hosting object.
     * @param s the attributes of the ColorPicker.
     */
    public ColorPicker(Context c, AttributeSet s){
        super(c, s);

        // Create picker wheel
        Shader s1 = new SweepGradient(0, 0, Colors, null);
        DrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient is centered at (0,0) because onDraw moves the canvas origin to the view
        // center first.
        DrawPaint.setShader(s1);
        DrawPaint.setStyle(Paint.Style.FILL);
        DrawPaint.setDither(true);

        // Create center circle.
        CenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        CenterPaint.setStrokeWidth(5);
    }

    /**
     * Sets what the initial ARGB color when the picker is displayed.
     * @param argbColor
     */
    public void SetInitialColor(int argbColor){
        // CenterPaint's color is both what the middle circle shows and the picker's current value.
        CenterPaint.setColor(argbColor);
    }

    /**
     * Invoked when the picker needs to be redrawn.
     * @param canvas
     */
    protected void onDraw(Canvas canvas){
        float r = CENTER_X - DrawPaint.getStrokeWidth() * 0.5f;
        // onMeasure sets CENTER_X and CENTER_Y to the same value, so this puts the origin at the
        // view center.
        canvas.translate(CENTER_X, CENTER_X);
        canvas.drawOval(new RectF(-r, -r, r, r), DrawPaint);
        canvas.drawCircle(0, 0, CENTER_RADIUS, CenterPaint);
    }

    /**
     * Invoked when the picker needs to be measured.
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int d1 = MeasureSpec.getSize(widthMeasureSpec);
        int d2 = MeasureSpec.getSize(heightMeasureSpec);
        // The smaller side decides the size, so the view is square. For example, 400 by 300 gives
        // CENTER_X 150 and CENTER_RADIUS 50.
        CENTER_X = Math.min(d1, d2)/2;
        CENTER_Y = Math.min(d1, d2)/2;
        CENTER_RADIUS = Math.min(d1, d2)/6;
        setMeasuredDimension(CENTER_X*2, CENTER_Y*2);
    }

    private int ave(int s, int d, float p){
        // Linear blend of one channel. For example, s=255, d=0, p=0.25 gives 255 + round(-63.75) =
        // 191.
        return s + Math.round(p*(d - s));
    }

    private int interpColor(int colors[], float unit){
        if(unit <= 0)
            return colors[0];
        if(unit >= 1)
            return colors[colors.length -1];

        // Maps unit onto the segment index. For example, 0.5 gives p=4.5, so the blend is half
        // green and half yellow, giving 0xFF80FF00. Since unit is below 1, i is at most 8 and i+1
        // stays in range.
        float p = unit * (colors.length-1);
        int i = (int)p;
        p -= i;

        int c0 = colors[i];
        int c1 = colors[i+1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    public int GetCurrentColor(){
        return this.CenterPaint.getColor();
    }

    public boolean onTouchEvent(MotionEvent e){
        float x = e.getX() - CENTER_X;
        float y = e.getY() - CENTER_Y;
        // Shows whether the touch falls inside the middle circle.
        boolean b = Math.sqrt(x*x+y*y) <= CENTER_RADIUS;
        switch(e.getAction()){
            case MotionEvent.ACTION_DOWN:
                this.IsTrackingCenter = b;
                // A press outside the middle circle has no break, so it falls through to
                // ACTION_MOVE and picks a color at once.
                if(b) {
                    this.IsHighlightCenter = true;
                    this.invalidate();
                    break;
                }
            case MotionEvent.ACTION_MOVE:
                if(IsTrackingCenter){
                    if(this.IsHighlightCenter != b){
                        this.IsHighlightCenter = b;
                        this.invalidate();
                    }
                }
                else {
                    float angle = (float) Math.atan2(y, x);
                    // atan2 gives -π to π, with angles growing clockwise on screen as the gradient
                    // does. Negative values are wrapped to give 0 to 1, so a touch straight below
                    // the center gives 0.25.
                    float unit = angle / (2 * PI);
                    if (unit < 0)
                        unit += 1;
                    CenterPaint.setColor(interpColor(Colors, unit));
                    this.invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if(IsTrackingCenter){
                    IsTrackingCenter = false;
                    this.invalidate();
                }
                break;
            default:
            //ignore.
        }
        // Returning true keeps the later MOVE and UP events coming to this view.
        return true; // Indicate we take care of event.
    }
}
