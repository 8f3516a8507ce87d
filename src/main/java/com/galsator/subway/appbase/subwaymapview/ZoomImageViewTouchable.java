/*
 * Turns touches on the zoomable subway map into panning and station picks. A GestureDetector moves
 * the map matrix on scroll. On a confirmed single tap, the screen point is mapped back into map
 * pixels. That point is checked first against the selected station's menu and then against the
 * nearby stations from DBHandler. Results go to a TouchStationListener, which is never null, so
 * callers can leave it unset. Subclasses reuse the protected gestureDetector and
 * touchMapPointAction.
 */
package com.galsator.subway.appbase.subwaymapview;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.models.DBHandler;

public class ZoomImageViewTouchable extends ZoomImageView {

	/**
	 * Does-nothing listener that stands in when none is set, so the gesture code calls the
	 * listener without null checks.
	 */
	private static final TouchStationListener NULL_TOUCH_STATION_LISTENER = new TouchStationListener() {
		@Override
		public void onSelectedMenuType(int menuType) {}
		@Override
		public void onSelectedStation(Bundle bundle) {}
		@Override
		public void onScrollMoveAction() {}
	};
	
	public interface TouchStationListener {
		void onSelectedMenuType(int menuType);
		void onSelectedStation(Bundle bundle);
		void onScrollMoveAction();
	}
	
	/**
	 * Starts as the do-nothing listener; setTouchStationListener maps null back to it.
	 */
	protected TouchStationListener touchStationListener = NULL_TOUCH_STATION_LISTENER;
	/**
	 * Protected so a subclass can add its own double-tap listener to the same detector.
	 */
	protected GestureDetector gestureDetector;
	
	/**
	 * Scratch matrix and point reused on every tap, so a tap allocates nothing.
	 */
	private Matrix matrixInverse = new Matrix();
	private float[] touchPoint = new float[2];
	
	public ZoomImageViewTouchable(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The detector is fed only from onTouchEvent below, and only once a map is loaded.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				touchMapPointAction(e.getX(), e.getY());
				return true;
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// 지도 이동
				matrix.postTranslate(-distanceX, -distanceY);
				// Redraws with the moved matrix, then lets the listener react to the move.
				invalidate();
				touchStationListener.onScrollMoveAction();
				return true;
			}
		});
	}
	
	/**
	 * Passing null goes back to the do-nothing listener instead of storing null.
	 */
	public void setTouchStationListener(TouchStationListener touchStationListener) {
		if (touchStationListener == null) {
			this.touchStationListener = NULL_TOUCH_STATION_LISTENER;
		} else {
			this.touchStationListener = touchStationListener;
		}
	}
	
	/** 선택된 역(지도 좌표)을 화면중심으로 이동 */
	public void selectedStationData(float pointX, float pointY) {
		// The current zoom level is passed, so the move centres the station without changing the
		// zoom.
		moveMapPointAction(pointX, pointY, getCurrentZoomLevel());
	}
	
	/**
	 * The screen point is turned into map pixels with the inverse of the current matrix. A hit on
	 * the selected station's menu wins; otherwise the nearest station around the point is chosen
	 * (null when there is none).
	 */
	protected void touchMapPointAction(float x, float y) {
		// Example: with a matrix that scales by 2 and then shifts x by 50, the screen point (250,
		// 100) maps back to the map point (100, 50).
		matrix.invert(matrixInverse);
		touchPoint[0] = x;
		touchPoint[1] = y;
		matrixInverse.mapPoints(touchPoint);
		
		// 1.선택메뉴 버튼 체크
		int menuType = AppManager.shared().checkSelectedMenuButton(touchPoint[0], touchPoint[1], getCurrentZoomLevel());
		// A positive type means a menu button was hit. 0 means no button, including when no
		// station is selected, so the tap falls through to station picking.
		if (menuType > 0) {
			touchStationListener.onSelectedMenuType(menuType);
			return;
		}
		
		// 2.가장 가까운 역 선택
		Bundle selectedStation = null;
		// Squared distances are compared, which keeps the same order without a square root.
		// Example: for a tap at (100, 100), stations at (103, 104) and (90, 100) give 25 and 100,
		// so the first is chosen. On a tie, the earlier station stays.
		float minDistance = Float.MAX_VALUE;
		for (Bundle station : DBHandler.shared().getArrStationPoint(touchPoint[0], touchPoint[1])) {
			float dx = station.getInt("PT_X") - touchPoint[0];
			float dy = station.getInt("PT_Y") - touchPoint[1];
			float distance = dx * dx + dy * dy;
			if (distance < minDistance) {
				minDistance = distance;
				selectedStation = station;
			}
		}
		touchStationListener.onSelectedStation(selectedStation);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 지도 로딩중에는 터치 무시
		if (!hasMap()) {
			// Returning false while loading means the view does not take the gesture, so the rest
			// of it is not delivered here.
			return false;
		}
		gestureDetector.onTouchEvent(event);
		// Claims every event once a map is loaded, so the detector gets whole gestures.
		return true;
	}
}
