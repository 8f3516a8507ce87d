/*
 * Robolectric tests of the subway map's touch handling. Taps on a station open its panel and a
 * menu box above it, whose buttons start station details or set the start and finish. Drags pan
 * the map and slide the side buttons away, then back. Pinch and double tap change the zoom within
 * fixed limits. Synthetic MotionEvents are dispatched straight to the map view, with map
 * coordinates converted to screen ones through the current zoom and translation, and clock sleeps
 * plus looper runs let delayed gestures and animations finish.
 */
package com.galsator.subway.appbase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.models.DBHandler;
import com.galsator.subway.appbase.popupview.stationintoview.StationIntoView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTestBase {
    private MainActivity activity;

    private void startDrawn() {
        activity = startMain();
        // The map must be loaded and the window drawn once into an offscreen bitmap before taps,
        // so the map's drawing code has run.
        waitFor(() -> activity.mMapImageView.hasMap());
        runLooper(300);
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static MotionEvent event(long downTime, int action, float... xy) {
        // Coordinates come as x, y pairs, one pair per pointer, so pointer i is at (xy[2i],
        // xy[2i+1]).
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer ids match their indexes, each pointer is a finger, and the source is a
        // touchscreen.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, n, props, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private void touch(long downTime, int action, float... xy) {
        activity.mMapImageView.dispatchTouchEvent(event(downTime, action, xy));
    }

    /** Taps the map at a map point and waits past the double-tap timeout and the map's move. */
    private void tapMap(float mapX, float mapY) {
        // Screen position is map position times zoom minus translation. For example, map x 1000 at
        // zoom 0.25 with translation 100 gives screen x 150.
        float zoom = activity.mMapImageView.getCurrentZoomLevel();
        float x = mapX * zoom - activity.mMapImageView.getCurrentTransX();
        float y = mapY * zoom - activity.mMapImageView.getCurrentTransY();
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x, y);
        touch(t, MotionEvent.ACTION_UP, x, y);
        SystemClock.sleep(350);
        settle();
    }

    /** Starts what is due, then lets the map's 200 ms move end. */
    private static void settle() {
        // The first run starts what is due, the 300 ms sleep passes the 200 ms move, and the
        // second run handles its end.
        runLooper(150);
        SystemClock.sleep(300);
        runLooper(150);
    }

    /** Taps a station, then the point at (fx, fy) of its menu box above it. */
    private void tapMenu(float stationX, float stationY, float fx, float fy) {
        tapMap(stationX, stationY);
        float zoom = activity.mMapImageView.getCurrentZoomLevel();
        // Menu size is in screen pixels, so it is divided by zoom to get map units. The box is
        // centred over the station with its bottom edge at the station, and fx, fy are fractions
        // across and down it.
        float w = AppManager.mapMenuWidth / zoom, h = AppManager.mapMenuHeight / zoom;
        tapMap(stationX - w / 2 + fx * w, stationY - h + fy * h);
    }

    @Test
    public void tapStationShowsPanelAndMenuButtonsAct() {
        startDrawn();
        // These are the map coordinates of station 1003.
        int x = DBHandler.shared().getDicStationPointToPID(1003).getInt("PT_X");
        int y = DBHandler.shared().getDicStationPointToPID(1003).getInt("PT_Y");
        View panel = activity.selectedStationSubView;

        tapMap(x, y);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("东大门", text(panel, R.id.stationNameView));
        assertEquals("东庙前", text(panel, R.id.prevNameView));
        assertEquals("钟路5街", text(panel, R.id.nextNameView));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.iconButton01).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.iconButton02).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.iconButton03).getVisibility());

        // Earlier starts are cleared so the next check sees only what the menu tap starts.
        shadowOf(activity).clearNextStartedActivities();
        // A point 78% across the menu opens station details and closes the panel.
        tapMenu(x, y, 0.78f, 0.5f);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationIntoView.class.getName(), details.getComponent().getClassName());
        assertEquals(1003, details.getIntExtra("PID", 0));
        assertEquals(1, details.getIntExtra("LID", 0));
        assertEquals(View.GONE, panel.getVisibility());

        // The top-right corner closes the panel without starting anything or setting a point.
        tapMenu(x, y, 0.96f, 0.2f);
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.startPointText));

        // 20% across sets the start point.
        tapMenu(x, y, 0.2f, 0.5f);
        assertEquals("东大门", text(activity.getWindow().getDecorView(), R.id.startPointText));

        // 50% across sets the same station as finish, after which the start field is empty.
        tapMenu(x, y, 0.5f, 0.5f);
        assertEquals("东大门", text(activity.getWindow().getDecorView(), R.id.finishPointText));
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.startPointText));
        assertEquals(View.GONE, panel.getVisibility());
    }

    private static float endShiftX(View view) {
        Animation a = view.getAnimation();
        Transformation t = new Transformation();
        // The animation is run to its own end time on a fresh Transformation, which gives the
        // final horizontal shift without waiting for it on screen.
        a.initialize(view.getWidth(), view.getHeight(), 0, 0);
        a.setStartTime(0);
        a.getTransformation(a.getDuration(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return m[Matrix.MTRANS_X];
    }

    @Test
    public void dragHidesSideButtonsAndPinchDoubleTapZoomWithinLimits() {
        startDrawn();
        float transX = activity.mMapImageView.getCurrentTransX();
        View buttons = activity.findViewById(R.id.mapButtonView);
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(t, MotionEvent.ACTION_MOVE, 130, 120);
        touch(t, MotionEvent.ACTION_MOVE, 160, 140);
        touch(t, MotionEvent.ACTION_UP, 160, 140);
        // A 60 px drag to the right lowers the map's translation by 60.
        assertEquals(transX - 60, activity.mMapImageView.getCurrentTransX(), 0.01f);
        Animation hide = buttons.getAnimation();
        // The hide animation ends shifted by the buttons' width; a new animation then replaces it
        // and ends back at zero.
        assertEquals(buttons.getWidth(), endShiftX(buttons), 0.5f);
        waitFor(() -> buttons.getAnimation() != hide);
        assertEquals(0, endShiftX(buttons), 0.01f);

        // Zoom limits scale with d. A pinch from 300 to 1200 px is clamped at the maximum of
        // 0.35·d, one from 1200 to 400 px at the minimum of 0.15·d, and a double tap gives 0.25·d.
        float d = activity.getResources().getDisplayMetrics().density / AppManager.scaleValue;
        float cx = activity.mMapImageView.getWidth() / 2f, cy = activity.mMapImageView.getHeight() / 2f;
        pinch(cx, cy, 300, 1200);
        assertEquals(0.35f * d, activity.mMapImageView.getCurrentZoomLevel(), 0.001f);
        pinch(cx, cy, 1200, 400);
        assertEquals(0.15f * d, activity.mMapImageView.getCurrentZoomLevel(), 0.001f);

        t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, cx, cy);
        touch(t, MotionEvent.ACTION_UP, cx, cy);
        // A second tap 100 ms after the first makes a double tap.
        SystemClock.sleep(100);
        long t2 = SystemClock.uptimeMillis();
        touch(t2, MotionEvent.ACTION_DOWN, cx, cy);
        touch(t2, MotionEvent.ACTION_UP, cx, cy);
        settle();
        assertEquals(0.25f * d, activity.mMapImageView.getCurrentZoomLevel(), 0.001f);
    }

    /** Two fingers on a horizontal line through (cx, cy), their distance going from span1 to span2. */
    private void pinch(float cx, float cy, float span1, float span2) {
        long t = SystemClock.uptimeMillis();
        // The first move widens the span by 40 px before the jump to span2.
        float a = span1 / 2, b = (span1 + 40) / 2, c = span2 / 2;
        touch(t, MotionEvent.ACTION_DOWN, cx - a, cy);
        // The second finger goes down as pointer index 1, encoded in the action's pointer-index
        // bits.
        touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - a, cy, cx + a, cy);
        touch(t, MotionEvent.ACTION_MOVE, cx - b, cy, cx + b, cy);
        touch(t, MotionEvent.ACTION_MOVE, cx - c, cy, cx + c, cy);
        // Pointer 1 is lifted first, then the last finger goes up alone.
        touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - c, cy, cx + c, cy);
        touch(t, MotionEvent.ACTION_UP, cx - c, cy);
        runLooper(100);
    }
}
