/*
 * Holds one animation frame's figures and draws them onto a canvas through a Viewport, or blends
 * two frames into a RenderedFrame. tween walks f1's figures and finds the matching figure in f2 by
 * id through f2's strokeMap, so buildStrokeMap must run on f2 first. Figures missing from either
 * side are dropped. Every method that touches the figure list creates it when it is null. toXml
 * serialises the id, position and figures.
 */
package com.mitatix.stickfighter.figures;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.mitatix.stickfighter.StickFighterApplication;
import com.mitatix.stickfighter.activities.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Frame implements Renderable  {
    /**
     * Both values are read once when the class loads, from the application context. One is the
     * colour painted around the drawing area; the other is the inset for the small frame number.
     */
    private static transient int canvasColor = StickFighterApplication.getAppContext().getResources().getColor(R.color.canvas);
    private static transient int frameNumberOffset = StickFighterApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.frame_number_offset);

    public final int frameId;
    /**
     * Raw list of Figure, left null until first needed, so read it through getStrokes or add to it
     * through addStroke.
     */
    private ArrayList strokes = null;
    private int position;
    public final int sequenceId;
    /**
     * Index from figure id to figure, built by buildStrokeMap and dropped by clearStrokeMap. It is
     * transient, so Java serialisation skips it.
     */
    public transient HashMap strokeMap = null;

    public Frame(int frameId, int position, int sequenceId) {
        this.frameId = frameId;
        this.position = position;
        this.sequenceId = sequenceId;
    }

    /**
     * Linear search of joints for the one whose index equals node's; returns null when none
     * matches.
     */
    private static ControlPoint findSameNode(ControlPoint node, ArrayList joints) {
        for (Iterator iterator = joints.iterator(); iterator.hasNext();) {
            ControlPoint controlPoint = (ControlPoint)iterator.next();
            if(node.index == controlPoint.index) {
                return controlPoint;
            }
        }

        return null;
    }

    /**
     * percent 0 yields f1's geometry and 1 yields f2's, and the result keeps f1's figure order.
     * f2.strokeMap must already be built before the id lookup below.
     */
    public static Renderable tween(Frame f1, Frame f2, float percent) {
        ArrayList rendered = new ArrayList();

        for (Iterator iterator = f1.getStrokes().iterator(); iterator.hasNext();) {
            Figure s1 = (Figure)iterator.next();
            Figure s2 = (Figure)f2.strokeMap.get(s1.id);
            // Figures present only in f1 are skipped, and figures present only in f2 are never
            // visited, so they never appear.
            if (s2 != null) {
                rendered.add(tweenStroke(s1, s2, percent));
            }
        }

        return new RenderedFrame((StrokeShape[]) rendered.toArray(new StrokeShape[rendered.size()]));
    }

    private static StrokeShape tweenStroke(Figure s1, Figure s2, float percent) {
        int s1Color = s1.getColor();
        int s2Color = s2.getColor();

        // Each channel is interpolated linearly and truncated toward zero. For example, alpha 255
        // to 0 at percent 0.5 gives 255 + (int)(-127.5) = 128.
        int a = Color.alpha(s1Color) + (int)((Color.alpha(s2Color) - Color.alpha(s1Color)) * percent);
        int r = Color.red(s1Color) + (int)((Color.red(s2Color) - Color.red(s1Color)) * percent);
        int g = Color.green(s1Color) + (int)((Color.green(s2Color) - Color.green(s1Color)) * percent);
        int b = Color.blue(s1Color) + (int)((Color.blue(s2Color) - Color.blue(s1Color)) * percent);

        int color = Color.argb(a, r, g, b);

        ArrayList j1 = s1.getJoints();
        ArrayList j2 = s2.getJoints();

        // Sized by s1's joints, so s1's joint count decides how many points the shape gets.
        Point2 tweenedPoints[] = new Point2[j1.size()];

        for (int i = 0; i < j1.size(); i++) {
            ControlPoint cp1 = (ControlPoint)j1.get(i);

            float x = cp1.getX();
            float y = cp1.getY();

            // Joints are paired by their index field, not by list position, so both figures must
            // carry the same joint indexes.
            ControlPoint cp2 = findSameNode(cp1, j2);

            // Linear interpolation: x going from 10 to 30 at percent 0.25 gives 10 + 20 * 0.25 =
            // 15.
            x += (cp2.getX() - x) * percent;
            y += (cp2.getY() - y) * percent;

            tweenedPoints[i] = new Point2(x, y);
        }

        // The shape takes s1's type id, so StrokeShape.draw picks line, circle or curve from f1's
        // figure.
        return new StrokeShape(tweenedPoints, s1.typeId, color);
    }

    /**
     * Creates an empty list on the first call, so callers never get null and may add to the
     * returned list directly.
     */
    public ArrayList<Figure> getStrokes() {
        if (strokes == null) {
            strokes = new ArrayList();
        }

        return strokes;
    }

    public void setPosition(int p) {
        position = p;
    }

    public void addStroke(Figure s) {
        if (strokes == null) {
            strokes = new ArrayList();
        }

        strokes.add(s);
    }

    /**
     * Passes false for showNumber, so the large corner number is never drawn from here.
     */
    @Override
    public void renderLayer(Viewport v, Canvas c, boolean isCurrent, Frame prev, int backgroundColor) {
        drawFrame(v, c, isCurrent, prev, false, backgroundColor, false);
    }

    /**
     * Also passes false for showNumber, so showNum only controls the small number drawn when
     * isCurrent is true.
     */
    public void drawWithNumber(Viewport v, Canvas c, boolean isCurrent, Frame prev, int backgroundColor, boolean showNum) {
        drawFrame(v, c, isCurrent, prev, false, backgroundColor, showNum);
    }

    /**
     * Does nothing when c is null. The large corner number needs both showNumber and showNum; the
     * small one needs isCurrent and showNum.
     */
    public void drawFrame(Viewport v, Canvas c, boolean isCurrent, Frame prev, boolean showNumber, int backgroundColor, boolean showNum) {
        if (c != null) {
            c.drawColor(canvasColor);

            RectF bounds = v.getBounds();

            // The drawing area takes the sequence's background colour; the canvas colour stays
            // around it.
            v.view.whiteFillPaint.setColor(backgroundColor);

            c.drawRect(bounds, v.view.whiteFillPaint);


            // Draw order sets stacking: onion skin of prev, then highlights of selected strokes,
            // then the strokes, then joints on top.
            if (isCurrent) {
                if (showNum) {
                    // Positions are zero based, so the label shows position + 1, placed
                    // frameNumberOffset in from the bottom-left corner.
                    c.drawText(String.valueOf(position + 1), frameNumberOffset, c.getHeight() - frameNumberOffset, v.view.frameNumberPaint);
                }

                // For the current frame only, the previous frame's figures are drawn in
                // shadowPaint as an onion skin.
                if (prev != null) {
                    for (Iterator iterator = prev.getStrokes().iterator(); iterator.hasNext();) {
                        Figure s = (Figure)iterator.next();
                        s.drawShapeWith(v, c, v.view.shadowPaint);
                    }
                }
            }

            // Selected figures get their highlight shape first, so the normal stroke pass below
            // draws over it.
            for (Iterator iterator = getStrokes().iterator(); iterator.hasNext();) {
                Figure s = (Figure)iterator.next();
                if (s.selected) {
                    s.drawShape(v, c);
                }
            }

            for (Iterator iterator = getStrokes().iterator(); iterator.hasNext();) {
                Figure s = (Figure)iterator.next();
                // outlinePaint is shared through the view, so its colour is reset for each figure
                // before drawing.
                v.view.outlinePaint.setColor(s.getColor());
                s.draw(v, c, v.view.outlinePaint, isCurrent);
            }


            // Joints are drawn only on the frame being edited, after every stroke, so they stay
            // visible on top.
            if (isCurrent) {
                for (Iterator iterator = getStrokes().iterator(); iterator.hasNext();) {
                    Figure s = (Figure)iterator.next();
                    s.drawJoints(v, c);
                }
            }

            if (showNum && showNumber) {
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
                p.setColor(StickFighterApplication.getAppContext().getResources().getColor(R.color.accent_dark));
                p.setTextAlign(android.graphics.Paint.Align.RIGHT);
                // Text height is three tenths of the canvas height, with the integer division done
                // first. A 250 px canvas gives 250 / 10 * 3 = 75.
                p.setTextSize(c.getHeight() / 10 * 3);

                // The text is right-aligned and anchored 15 px in from the bottom-right corner.
                int xOffset = c.getWidth() - 15;
                int yOffset = c.getHeight() - 15;

                c.drawText(String.valueOf(position + 1), xOffset, yOffset, p);
            }
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Writes ID and Position attributes, then each figure's own XML as child content. A frame with
     * no figures yields an element with no children.
     */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<Frame");

        xml.append(" ID=\"").append(frameId).append("\"");
        xml.append(" Position=\"").append(position).append("\"");
        xml.append(">");

        // Replaces a null list with an empty one so the loop below can run.
        if (strokes == null) {
            strokes = new ArrayList(0);
        }

        for (Iterator iterator = strokes.iterator(); iterator.hasNext();) {
            Figure s = (Figure)iterator.next();
            xml.append(s.toXml());
        }

        xml.append("</Frame>");

        return xml.toString();
    }

    /**
     * Builds the map only when none exists. Figures added after a build stay out of the map until
     * clearStrokeMap is called and the map is built again.
     */
    public void buildStrokeMap() {
        if (strokeMap == null) {
            if (strokes == null) {
                strokes = new ArrayList();
            }

            strokeMap = new HashMap();
            for (Iterator iterator = strokes.iterator(); iterator.hasNext();) {
                Figure s = (Figure)iterator.next();
                strokeMap.put(s.id, s);
            }
        }
    }

    /**
     * Drops the id index. Before this frame is used as f2 in tween, buildStrokeMap must run again.
     */
    public void clearStrokeMap() {
        strokeMap = null;
    }
}
