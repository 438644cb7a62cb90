package com.evbedor.category.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen guide overlay: dims the screen except a ring around each marked point and shows
 * the point's description with a picture next to it. A tap anywhere closes the hosting activity.
 * Points are screen coordinates of the marked views' centres (see GuideManager).
 */
public class GuideView extends View {

    /** The picture hangs below and to the right of the point (its pointer at top left). */
    private static final int TYPE_FIRST = 1;
    /** The picture hangs below and to the left of the point (its pointer at top right). */
    private static final int TYPE_SECOND = 2;

    /**
     * The points are in screen pixels and are shifted by this view's own screen origin when drawn,
     * so the overlay need not start at the top of the screen.
     */
    private final List<int[]> points = new ArrayList<int[]>();
    private String[] describes;
    private Drawable picture;
    private int type;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final float density;

    public GuideView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(0xb0000000);
        ringPaint.setColor(0xffffffff);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap closes the guide only when the view sits directly in an Activity.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    /**
     * @param points   [{x, y}, …] in screen pixels
     * @param describes one description a point
     * @param picId    drawable shown with each description
     * @param type     TYPE_FIRST, TYPE_SECOND, or 0 for a picture centred under the point with the
     *                 description on it
     */
    public void loadData(JSONArray points, String[] describes, int picId, int type) {
        this.points.clear();
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.optJSONObject(i);
            // Entries that are not objects are skipped, which shifts later points against
            // describes, since both are paired by list index. A missing x or y reads as 0.
            if (point != null) {
                this.points.add(new int[]{point.optInt("x"), point.optInt("y")});
            }
        }
        this.describes = describes;
        // A picId of 0 means no picture.
        this.picture = picId != 0 ? getResources().getDrawable(picId) : null;
        this.type = type;
        // Screen readers read the guide's text, since it is only drawn.
        setContentDescription(describes == null ? null : TextUtils.join("\n", describes));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] origin = new int[2];
        getLocationOnScreen(origin);
        float radius = 40 * density;

        // The dim layer has a round hole over each point.
        dimPath.reset();
        // Even-odd filling leaves each circle clear inside the rectangle, but where two circles
        // overlap the overlap is dimmed again.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        for (int[] point : points) {
            dimPath.addCircle(point[0] - origin[0], point[1] - origin[1], radius, Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);

        for (int i = 0; i < points.size(); i++) {
            float x = points.get(i)[0] - origin[0];
            float y = points.get(i)[1] - origin[1];
            canvas.drawCircle(x, y, radius, ringPaint);
            // A point without a description still gets its ring and picture, with empty text.
            String describe = describes != null && i < describes.length ? describes[i] : "";
            drawDescribe(canvas, x, y + radius, describe);
        }
    }

    /** Draws the picture and the text hanging below (x, top). */
    private void drawDescribe(Canvas canvas, float x, float top, String describe) {
        // The text is at most 240dp wide and keeps a 16dp margin on each side of narrower views.
        // On a 300dp screen it is 268dp.
        int textWidth = (int) Math.min(240 * density, getWidth() - 32 * density);
        // Without a picture, its box is taken as the text's width and 80dp high, so the text is
        // placed as if one were there.
        int picWidth = picture != null && picture.getIntrinsicWidth() > 0 ? picture.getIntrinsicWidth() : textWidth;
        int picHeight = picture != null && picture.getIntrinsicHeight() > 0 ? picture.getIntrinsicHeight() : (int) (80 * density);

        float left;
        if (type == TYPE_FIRST) {
            left = x;
        } else if (type == TYPE_SECOND) {
            left = x - picWidth;
        } else {
            left = x - picWidth / 2f;
        }
        // Keeps the picture on the screen.
        left = Math.max(0, Math.min(left, getWidth() - picWidth));
        int picLeft = (int) left;
        int picTop = (int) top;

        StaticLayout text = new StaticLayout(describe, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        // The text is centred on the picture, then kept inside the view the same way.
        float textLeft = Math.max(0, Math.min(picLeft + (picWidth - textWidth) / 2f, getWidth() - textWidth));
        float textTop;
        if (picture != null) {
            picture.setBounds(picLeft, picTop, picLeft + picWidth, picTop + picHeight);
            picture.draw(canvas);
        }
        if (type == TYPE_FIRST || type == TYPE_SECOND) {
            // The picture points at the mark; the text goes under it.
            textTop = picTop + picHeight + 8 * density;
        } else {
            // The picture is the text's background.
            textTop = picTop + (picHeight - text.getHeight()) / 2f;
        }
        canvas.save();
        canvas.translate(textLeft, textTop);
        text.draw(canvas);
        canvas.restore();
    }
}
