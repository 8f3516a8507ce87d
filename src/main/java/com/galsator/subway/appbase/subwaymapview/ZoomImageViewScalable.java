/*
 * Adds pinch zoom and double-tap zoom to the touchable map view. Each touch event goes first to
 * the scale detector and then to the parent's handling. Pinch steps are clamped to the min and max
 * zoom levels. The double-tap listener set on the inherited gestureDetector replaces the parent's
 * tap handling.
 */
package com.galsator.subway.appbase.subwaymapview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ZoomImageViewScalable extends ZoomImageViewTouchable {

	private ScaleGestureDetector scaleGestureDetector;
	
	public ZoomImageViewScalable(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 핀치 줌 : 최소/최대 줌 레벨 안에서 두 손가락 중심으로 확대/축소
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: current level 2.0, scale factor 1.5, max 2.5. The wanted level 3.0 is
				// cut to 2.5, so the ratio is 2.5 / 2.0 = 1.25. Applying that ratio to the matrix
				// leaves it exactly at the max.
				float zoomLevel = getCurrentZoomLevel() * detector.getScaleFactor();
				if (getMaxZoomLevel() < zoomLevel) zoomLevel = getMaxZoomLevel();
				if (getMinZoomLevel() > zoomLevel) zoomLevel = getMinZoomLevel();
				
				float zoomLevelValue = zoomLevel / getCurrentZoomLevel();
				matrix.postScale(zoomLevelValue, zoomLevelValue, detector.getFocusX(), detector.getFocusY());
				invalidate();
				return true;
			}
		});
		// A double tap zooms by zoomToggle, not by the detector's double-tap-and-drag.
		scaleGestureDetector.setQuickScaleEnabled(false);
		
		// 더블탭 줌, 싱글탭은 역선택 그대로
		gestureDetector.setOnDoubleTapListener(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// setOnDoubleTapListener replaces the listener that got single-tap-confirmed
				// events in the parent, so station selection has to be repeated here or a tap
				// would stop selecting.
				touchMapPointAction(e.getX(), e.getY());
				return true;
			}
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomToggle(e.getX(), e.getY());
				return true;
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event, and the result returned is the parent's, which is
		// false while no map is loaded.
		scaleGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
