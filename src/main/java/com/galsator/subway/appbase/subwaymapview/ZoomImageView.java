/*
 * Loads a subway map PNG on a worker thread, cuts it into square tiles and draws them through one
 * shared Matrix that holds the current zoom and pan. Each zoom or move call builds a new
 * ZoomScaleAnim from that matrix and passes it to startZoomAnimation. That method posts ANIM_START
 * to mapZoomHandler, and handleMessage then keeps reposting ANIM_CONTINUE, copying each frame's
 * matrix into matrix and invalidating, until the animation ends. onLayout derives the resting
 * origin matrix from the view and map sizes once tiles exist. onDraw paints the tiles and then the
 * station icons read from AppManager.
 */
package com.galsator.subway.appbase.subwaymapview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.models.StationPointModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZoomImageView extends ImageView implements Handler.Callback {

	protected static final String TAG = "ZoomImageView";
	protected static Boolean DEBUG = true;
	
	/**
	 * A do-nothing listener, so the callbacks can always be invoked without a null check; the
	 * setters substitute it when given null.
	 */
	private static final MapImageListener NULL_MAP_IMAGE_LISTENER = new MapImageListener() {
		@Override
		public void onMapImageLoadStart() {}
		@Override
		public void onMapImageLoadEnd() {}
	};
	private static final MapMoveAnimationListener NULL_MAP_MOVE_ANIMATION_LISTENER = new MapMoveAnimationListener() {
		@Override
		public void onMoveAnimationStart() {}
		@Override
		public void onMoveAnimationEnd() {}
	};
	
	public interface MapImageListener {
		void onMapImageLoadStart();
		void onMapImageLoadEnd();
	}
	
	public interface MapMoveAnimationListener {
		void onMoveAnimationStart();
		void onMoveAnimationEnd();
	}
	
	/**
	 * Kept so the worker thread in setMapImage can read the area string resource.
	 */
	Context mContext = null;
	protected MapMoveAnimationListener mapAnimationListener = NULL_MAP_MOVE_ANIMATION_LISTENER;
	protected MapImageListener mapImageListener = NULL_MAP_IMAGE_LISTENER;
	protected static final int ANIM_START = 0;
	protected static final int ANIM_CONTINUE = 1;
	protected static final int ANIM_STOP = 2;
	
	/** animation */
	protected Animation mapScaleAnim;	
	/** animation end */
	
	private Transformation transform;
	private Paint mapPaint;	
	private AsyncTask<Void, Integer, Void> mLoadTask;
	
	private float mMaxZoomLevel;
	private float mMidZoomLevel;
	private float mMinZoomLevel;
	
	private int mZoomDuration;
	private float mOldZoomLevel;	// 이전 줌 레벨
	
	/**
	 * Indexed [row][column]; it stays null until a load has allocated it, and onLayout and onDraw
	 * do nothing with the map while it is null.
	 */
	private Bitmap[][] mapImages;
	private Bitmap map;
	
	/**
	 * Set before the worker thread starts and cleared only in the runnable posted back to
	 * handleRefresh; while it is set, onDraw returns before drawing anything.
	 */
	private boolean isLoading = false;
	
	private int iWidthCount = 0;		// 지도분할 가로개수
	private int iHeightCount = 0;		// 지도분할 세로개수
	/**
	 * Edge length in pixels of the tiles; setMapImage and onDraw must use the same value, or tiles
	 * would be drawn at the wrong offsets.
	 */
	private int mTileSize = 1024;
	private int iMapWidth = 0;			// 지도 전체사이즈	가로
	private int iMapHeight = 0;			// 지도 전체사이즈	세로
	
	// 원본 지도 사이즈
	protected RectF rectMapOrigin = new RectF();
	// 화면뷰 사이즈
	protected RectF rectView = new RectF();
	// 원본 매트릭스
	protected Matrix matrixOrigin = new Matrix();
	// 현재 매트릭스
	protected Matrix matrix = new Matrix();
	
	// 줌 스케일링 true 줌인, false 줌아웃
	protected Boolean scaling = null;

	/**
	 * Scratch rectangle that holds the previous view bounds during onLayout.
	 */
	private RectF tmpRect = new RectF();

	private float[] matrixOriginValues = new float[9];
	/**
	 * Shared scratch buffer for every matrix read; each zoom and translation getter overwrites it.
	 */
	private float[] matrixValues = new float[9];
	/*
	 * matrix.getValues(float[] values)
	 * values : matrix의 9개 파라메타 복사해오기
	 * 
	 * MSCALE_X : scaleX		 0
	 * MSKEW_X  : skewX		 1
	 * MTRANS_X : transX		 2
	 * MSKEW_Y  : skewY		 3
	 * MSCALE_Y : scaleY		 4
	 * MTRANS_Y : transY		 5
	 * MPERSP_0 : perspective0	 6
	 * MPERSP_1 : perspective1	 7
	 * MPERSP_2 : perspective2   8
	 */

	// 출발선택, 도착선택 표시 아이콘
	private Bitmap startImage = null;
	private Bitmap finishImage = null;
	private Bitmap pathImage = null;
	private Bitmap transImage = null;
	private Bitmap selectedMenuImage = null;
	/**
	 * These sizes are in dp here; the constructor converts them to pixels, and onDraw uses the
	 * converted values as the source rectangles of the scaled bitmaps.
	 */
	private int pointImageWidth = 42;
	private int pointImageHeight = 60;
	Rect pointImageRect = null;
	
	// 경로역 아이콘
	private int pathImageWidth = 40;		// 크기 조정후 사용
	/**
	 * Target on-screen size of a route icon, as opposed to pathImageWidth, which is the size of
	 * the scaled bitmap; onDraw divides this value by the zoom.
	 */
	private int pathImageValue = 20;		// 줌 레벨이 기본일때 기본크기
	Rect pathImageRect = null;
	
	// 환승역 아이콘
	private int transImageWidth = 60;		// 크기 조정후 사용
	private int transImageValue = 30;		// 줌 레벨이 기본일때 기본크기
	Rect transImageRect = null;
	
	// 출발/도착/환승역 안내 메뉴 이미지크기
	private int selectedMenuWidth = 195;
	private int selectedMenuHeight = 80;
	Rect selectedMenuRect = null;
	
	private AppManager appManager;
	
	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every constructor ends up here. All icon bitmaps are decoded and scaled once, so onDraw only
	 * maps them into destination rectangles.
	 */
	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// MATRIX scale type keeps ImageView from fitting the image itself; positioning is left to
		// the matrix.
		super.setScaleType(ScaleType.MATRIX);
		
		mContext = context;
		
		mapPaint = new Paint();
		mapPaint.setFilterBitmap(true);
		transform = new Transformation();
		
		appManager = AppManager.shared();
		
		mZoomDuration = 200;
		mOldZoomLevel = mMidZoomLevel;
		
		// Each dp size becomes pixels truncated to int. For example, 195dp at 320dpi gives 390px.
		selectedMenuWidth = (int)convertDpToPixel(selectedMenuWidth, getContext());
		selectedMenuHeight = (int)convertDpToPixel(selectedMenuHeight, getContext());
		pointImageWidth = (int)convertDpToPixel(pointImageWidth, getContext());
		pointImageHeight = (int)convertDpToPixel(pointImageHeight, getContext());
		pathImageWidth = (int)convertDpToPixel(pathImageWidth, getContext());
		pathImageValue = (int)convertDpToPixel(pathImageValue, getContext());
		transImageWidth = (int)convertDpToPixel(transImageWidth, getContext());
		transImageValue = (int)convertDpToPixel(transImageValue, getContext());
		
		// 메뉴 이미지 로딩, 스케일링
		selectedMenuImage = BitmapFactory.decodeResource(getResources(), R.drawable.station_menu_view);
		selectedMenuImage = Bitmap.createScaledBitmap(selectedMenuImage, selectedMenuWidth, selectedMenuHeight, true);

		// 출발/도착 아이콘 이미지 로딩, 스케일링
		startImage = BitmapFactory.decodeResource(getResources(), R.drawable.station_icon_start);
		startImage = Bitmap.createScaledBitmap(startImage, pointImageWidth, pointImageHeight, true);
		
		finishImage = BitmapFactory.decodeResource(getResources(), R.drawable.station_icon_arrive);
		finishImage = Bitmap.createScaledBitmap(finishImage, pointImageWidth, pointImageHeight, true);
		
		// 경로역 아이콘
		pathImage = BitmapFactory.decodeResource(getResources(), R.drawable.station_icon_route_big);
		// Route and transfer icons are scaled to squares, which is why their source Rects in
		// onDraw use the width for both sides.
		pathImage = Bitmap.createScaledBitmap(pathImage, pathImageWidth, pathImageWidth, true);
		
		// 환승역 아이콘
		transImage = BitmapFactory.decodeResource(getResources(), R.drawable.station_icon_bg_trans);
		transImage = Bitmap.createScaledBitmap(transImage, transImageWidth, transImageWidth, true);
	}
	
	/**
	 * Picks an absolute target zoom and turns it into a factor relative to the current zoom. With
	 * density 4 and scaleValue above 1, the levels are max 1.4 and mid 1.0. At a current zoom of
	 * 0.8 both tests pass (1.4 > 1.3 and 1.0 < 1.1), so the factor is 1.4 / 0.8 = 1.75. Any zoom
	 * outside that window returns toward mid.
	 */
	public void zoomOnScreen(float focusX, float focusY) {
		float zoomLevel;
		if (mMaxZoomLevel > getCurrentZoomLevel() + 0.5f && mMidZoomLevel < getCurrentZoomLevel()+ 0.3f) {
			zoomLevel = mMaxZoomLevel / getCurrentZoomLevel();
		} else {
			zoomLevel = mMidZoomLevel / getCurrentZoomLevel();
		}
		mapScaleAnim = new ZoomScaleAnim(matrix, focusX, focusY, getWidth() / 2, getHeight() / 2, zoomLevel, mZoomDuration);
		startZoomAnimation();
	}
	
	Bitmap _map = null;
	/**
	 * Created on the thread that first calls setMapImage; the worker thread posts its completion
	 * through it, so that first call has to come from a thread with a Looper.
	 */
	Handler handleRefresh = null;
	
	/**
	 * Clears any previous tiles, marks the view as loading and notifies the listener. It then
	 * decodes and tiles the map file on a new thread. The finally block always posts completion
	 * back through handleRefresh, even after an exception. In that case mapImages may still be
	 * null, so hasMap() reports false and onLayout keeps skipping positioning.
	 */
	private void setMapImage(Context context) {
		float density = getContext().getResources().getDisplayMetrics().density;
		
		// Zoom limits scale with screen density. At density 2 they are 0.7, 0.5 and 0.3.
		mMaxZoomLevel = 0.35f * density;
		mMidZoomLevel = 0.25f * density;
		mMinZoomLevel = 0.15f * density;
		
		// 일반폰일 경우 화면사이즈 맞춤
		if(AppManager.scaleValue <= 1.0f) {
			// When scaleValue is at most 1, the limits are divided by it. A scaleValue of 0.5
			// doubles them, matching the halved bitmap that the worker thread produces for
			// scaleValues below 1, so the on-screen map size stays comparable.
			mMaxZoomLevel /= AppManager.scaleValue;
			mMidZoomLevel /= AppManager.scaleValue;
			mMinZoomLevel /= AppManager.scaleValue;
		}
		
		// 기존 비트맵들 삭제
		this.setImageResource(0);
		
		Bitmap bitmap;
		
		// Old tiles are recycled before new ones are built, so two full tile sets are never held
		// at once.
		if (this.mapImages != null) {
			for (int i=0; i<iHeightCount; i++) {
				for (int j=0; j<iWidthCount; j++) {
					bitmap = this.mapImages[i][j];
					if (bitmap != null) {
						if (!bitmap.isRecycled()) {
							this.mapImages[i][j].recycle();
							this.mapImages[i][j] = null;
						}
					}
				}
			}
			this.mapImages = null;
		}
		
		if (this._map != null) {
			if (!this._map.isRecycled()) {
				this._map.recycle();
				this._map = null;
			}
		}
		
		this.isLoading = true;
		this.mapImageListener.onMapImageLoadStart();
		this.invalidate();
		
		if (handleRefresh == null) {
			handleRefresh = new Handler();
		}
		
	    new Thread(new Runnable() {			
			@Override
			public void run() {
				//waiting long time

				try {
					// 파일에서 읽어오기 ---------------------------------------------

					BitmapFactory.Options options = new BitmapFactory.Options();
					// RGB_565 halves the memory per pixel compared with ARGB_8888, at the cost of
					// the alpha channel.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inDither = false;
					options.inScaled = true;
					
					// The file name is built from the app's image directory, the AppManager cid
					// and the area string resource.
					String path = appManager.getAppFileDirectory("image");
					String areaString = mContext.getString(R.string.AREA_STRING);
					String fName = path+"/subway_" + appManager.cid + "_" + areaString + ".png";

					if (AppManager.scaleValue < 1.0f) {
						options.inDither = true;
						_map = BitmapFactory.decodeFile(fName, options);
						// The decoded map is resampled by scaleValue; for example, a 4000x3000 map
						// at 0.75 becomes 3000x2250 before tiling.
						_map = Bitmap.createScaledBitmap(_map, 
										(int)(_map.getWidth() * AppManager.scaleValue), 
										(int)(_map.getHeight() * AppManager.scaleValue), 
										true);
					} else {
						_map = BitmapFactory.decodeFile(fName, options);
					}
					
					// These dimensions come from the possibly resampled bitmap, so tile math and
					// rectMapOrigin use the scaled size.
					iMapWidth = _map.getWidth();
					iMapHeight = _map.getHeight();

					// The map is cut into square tiles of mTileSize pixels, with one extra partial
					// tile per axis for any remainder. Example: a 2500x1800 map gives 3x2 tiles,
					// the last column 452 wide and the last row 776 high.
					iWidthCount = iMapWidth / mTileSize;		// 지도의 가로 분할 개수
					iHeightCount = iMapHeight / mTileSize;	// 지도의 세로 분할 개수

					int iRemainWidth = iMapWidth % mTileSize;
					int iRemainHeight = iMapHeight % mTileSize;

					if (iRemainWidth > 0) {
						iWidthCount++;
					}

					if (iRemainHeight > 0) {
						iHeightCount++;
					}

					// Rows are indexed by height and columns by width, so mapImages[i][j] is the
					// tile whose top-left corner is at (j*mTileSize, i*mTileSize).
					mapImages = new Bitmap[iHeightCount][iWidthCount];

					int tileWidth, tileHeight;
					int iDrawTop, iDrawLeft;
					for (int i=0; i<iHeightCount; i++) {
						iDrawTop = i * mTileSize;
						tileHeight = mTileSize;
						if (i+1 >= iHeightCount  && iRemainHeight > 0) {
							tileHeight = iRemainHeight;
						}

						for (int j=0; j<iWidthCount; j++) {
							iDrawLeft = j * mTileSize;
							tileWidth = mTileSize;

							if (j+1 >= iWidthCount && iRemainWidth > 0) {
								tileWidth = iRemainWidth;
							}

							// 크롭 안해도 상관없음
							mapImages[i][j] = Bitmap.createBitmap(_map, iDrawLeft, iDrawTop, tileWidth, tileHeight);
						}
					}

					// The full bitmap is released once all tiles have been cut from it.
					_map.recycle();
					_map = null;
					
				} catch (final Exception e) {
                	// Any failure, including a null decode result, lands here and is only logged;
                	// the finally block still runs.
                	Log.d(TAG, "Exception : " + e.getLocalizedMessage());
                } finally {
                	// 닫기
                	handleRefresh.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the handleRefresh thread. Clearing isLoading and setting
							// rectMapOrigin before requestLayout lets the following onLayout
							// compute the origin from the new map size.
							isLoading = false;
							rectMapOrigin.set(0, 0, iMapWidth, iMapHeight);

							requestLayout();
			        		mapImageListener.onMapImageLoadEnd();
						}
					});
                }
			}
		}).start();
	}
	
	/**
	 * Inverse of convertDpToPixel: divides by densityDpi/160, so 80px at 320dpi gives 40dp.
	 */
	public float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
    public float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
	
	public void resetMapImage(Context context) {		
		setMapImage(context);
	}
	
	/**
	 * Jumps with zero duration to the map's center at the mid zoom, with no vertical offset.
	 */
	public void centerPointMove() {
		moveMapPointAction(rectMapOrigin.right*0.5f, rectMapOrigin.bottom*0.5f, 0, mMidZoomLevel, 0);
	}
	
	/** mapImages null check */
	public boolean hasMap() {
		// Becomes true as soon as the worker thread allocates the tile array.
		return (mapImages != null);
	}
	
	
	public void zoomDefault(){
		zoomDefault(mZoomDuration);
	}		
	/**
	 * Animates from the current matrix back toward matrixOrigin, the centered mid-zoom position.
	 */
	public void zoomDefault(int duration){		
		mapScaleAnim = new ZoomScaleAnim(matrix, matrixOrigin, duration);
		startZoomAnimation();
	}
	
	public void zoomToggle(float focusX, float focusY) {
		zoomOnScreen(focusX, focusY);
	}
	
	/**
	 * Uses a fixed factor of 1.0; only the focus point passed in is used.
	 */
	public void selectedToggle(float focusX, float focusY, float scale, float midZoom) {
		mapScaleAnim = new ZoomScaleAnim(matrix, focusX, focusY, getWidth() / 2, getHeight() / 2, 1.0f, mZoomDuration);
		startZoomAnimation();
	}
	
	public void closeMenuAtcion() {
		mapScaleAnim = new ZoomScaleAnim(matrix, getWidth() / 2, getHeight() / 2, 1.0f, mZoomDuration);
		startZoomAnimation();
	}

	/**
	 * Saves the current zoom for oidZoomLevel and then moves to 1.3 times the minimum zoom.
	 */
	public void moveScrollPoint(float pointX, float pointY) {
		mOldZoomLevel = getCurrentZoomLevel();
		moveMapPointAction(pointX, pointY, 83, mMinZoomLevel * 1.3f, mZoomDuration);
	}
	
	/**
	 * 지정된 포인트를 화면중심으로 이동
	 */
	public void moveMapPointAction(float pointX, float pointY, float zoomLevel) {
		moveMapPointAction(pointX, pointY, 83, zoomLevel, mZoomDuration);
	}

	/**
	 * zoomLevel arrives in density-independent units and is multiplied by density the same way the
	 * limits are. When scaleValue is above 1, 0.25 at density 2 gives 0.5, the mid level.
	 */
	public void moveMapPointZoomAction(float pointX, float pointY, float zoomLevel) {
		zoomLevel = zoomLevel * getContext().getResources().getDisplayMetrics().density;
		moveMapPointAction(pointX, pointY, 83, zoomLevel, mZoomDuration);
	}

	/**
	 * Moves a map point toward the view center while changing zoom. The target zoom is clamped to
	 * the min/max range and then turned into a factor relative to the current zoom.
	 */
	public void moveMapPointAction(float pointX, float pointY, float transY, float zoomLevel, int duration) {
		/*
		 	시작 좌표 선택후 출발역 -> 도착역이 같을때 등 타겟을 중앙으로 가져오기 위해 
		 	맵의 크기가 커서 중앙으로의 연산이 틀려지므로 아래와 같이 보정값 연산을 하도록 처리
		 */
		if (mMaxZoomLevel < zoomLevel) zoomLevel = mMaxZoomLevel;
		if (mMinZoomLevel > zoomLevel) zoomLevel = mMinZoomLevel;

		float orgZoomLevel = getCurrentZoomLevel();
		// Converts the map point into screen coordinates under the current matrix.
		// getCurrentTransX returns the negated translation, so subtracting it adds MTRANS_X. At
		// zoom 0.5 with MTRANS_X -200, map x 1000 lands at screen x 300.
		float x = (pointX * orgZoomLevel) - getCurrentTransX();
		// The y focus is computed for the map point transY units above pointY; callers pass 83 or
		// 0.
		float y = ((pointY - transY) * orgZoomLevel) - getCurrentTransY();
		float zoomLevelValue = zoomLevel / orgZoomLevel;

		mapScaleAnim = new ZoomScaleAnim(matrix, x, y, getWidth() / 2, getHeight() / 2, zoomLevelValue, duration);
		startZoomAnimation();
	}

	/**
	 * Reads only MSCALE_X, so it assumes equal x and y scaling with no rotation or skew.
	 */
	public float getCurrentZoomLevel() {
		matrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}
	
	/**
	 * Returns the negated MTRANS_X, the pan distance measured in screen pixels.
	 */
	public float getCurrentTransX() {
		matrix.getValues(matrixValues);
		return matrixValues[Matrix.MTRANS_X] * -1.0f;
	}
	public float getCurrentTransY() {
		matrix.getValues(matrixValues);
		return matrixValues[Matrix.MTRANS_Y] * -1.0f;
	}
	
	public void setMapImageListener(MapImageListener mapImageListener) {
		if (mapImageListener == null) {
			this.mapImageListener = NULL_MAP_IMAGE_LISTENER;
		} else {
			this.mapImageListener = mapImageListener;
		}
	}
	
	public void setMapMoveAnimationListener(MapMoveAnimationListener mapAnimationListener) {
		if (mapAnimationListener == null) {
			this.mapAnimationListener = NULL_MAP_MOVE_ANIMATION_LISTENER;
		} else {
			this.mapAnimationListener = mapAnimationListener;
		}
	}
	
	//// Getter & Setter
	
	protected float getZoomDuration(){
		return mZoomDuration;
	}

	protected float getMinZoomLevel() {
		return mMinZoomLevel;
	}
	
	protected float getMidZoomLevel() {
		return mMidZoomLevel;
	}
	
	protected float getMaxZoomLevel() {
		return mMaxZoomLevel;
	}
	
	/**
	 * The listener wrapper reads the mapAnimationListener field when each callback fires, so a
	 * listener set while an animation runs still receives the end event.
	 */
	protected void startZoomAnimation() {		
		mapScaleAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mapAnimationListener.onMoveAnimationStart();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				mapAnimationListener.onMoveAnimationEnd();
			}
		});
		
		// The animation is sized with the map's bounds and the view's size, then its start time is
		// set to now.
		mapScaleAnim.initialize((int)rectMapOrigin.width(), (int)rectMapOrigin.height(), getWidth(), getHeight());
		mapScaleAnim.startNow();
		// Hands control to handleMessage, which drives the frames on mapZoomHandler's thread.
		Message.obtain(mapZoomHandler, ZoomImageView.ANIM_START).sendToTarget();
	}
	
	/**
	 * Here level is a factor applied around the view center, not an absolute zoom.
	 */
	public void setZoomLevelAnimation(float level) {
		mapScaleAnim = new ZoomScaleAnim(matrix, getWidth() / 2, getHeight() / 2, level, mZoomDuration);
		startZoomAnimation();
	}
	
	/**
	 * Restores the zoom saved by moveScrollPoint as a relative factor; for example, a saved 0.5
	 * with a current 0.39 gives about 1.28.
	 */
	public void oidZoomLevel() {
		float level = mOldZoomLevel / getCurrentZoomLevel();
		mapScaleAnim = new ZoomScaleAnim(matrix, getWidth() / 2, getHeight() / 2, level, mZoomDuration);
		startZoomAnimation();
	}
		
	/**
	 * Skipped until tiles exist, because the origin depends on rectMapOrigin from the load.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		if (mapImages == null) {
			return;
		}
		
		// A running animation is stopped at the front of the queue on a size change, so no queued
		// ANIM_CONTINUE can apply a frame computed for the old size.
		if (mapScaleAnim != null && changed) {
			mapZoomHandler.sendMessageAtFrontOfQueue(Message.obtain(mapZoomHandler, ZoomImageView.ANIM_STOP));
		}
		
		// Keeps the old bounds to measure how far the view size changed.
		tmpRect.set(rectView);
		rectView.set(0, 0, right - left, bottom - top);
		resetOrigin();
		
		// An untouched matrix or a first layout snaps to the origin. Otherwise the user's pan and
		// zoom are kept.
		if (matrix.isIdentity() || tmpRect.isEmpty()) {
			resetPosition();
		} else {
			matrix.getValues(matrixValues);
			// Shifts the pan by half the size change so the same map point stays centered.
			// Rotating from 1080x1920 to 1920x1080 adds 420 to MTRANS_X and subtracts 420 from
			// MTRANS_Y. matrixValues must not be refreshed by a getter between getValues and
			// setValues here.
			matrixValues[Matrix.MTRANS_X] += (rectView.width() - tmpRect.width()) / 2;
			matrixValues[Matrix.MTRANS_Y] += (rectView.height() - tmpRect.height()) / 2;
			matrix.setValues(matrixValues);
		}
	}
	
	private void resetOrigin() {
		// 원본 좌표로 이동
		if (rectView.isEmpty()) {
			// IMAGE VIEW 크기가 0,0,0,0 일 경우
			matrixOrigin.reset();
		} else {
			// 처음에 시와 도를 바꾸거나, 폰을 회전했을 경우 처리 또는 정 중앙에 맵 위치 처리
			float x = rectView.centerX() - rectMapOrigin.right*0.5f;
			float y = rectView.centerY() - rectMapOrigin.bottom*0.5f;
			
			matrixOrigin.setRectToRect(rectMapOrigin, rectMapOrigin, Matrix.ScaleToFit.CENTER);
			matrixOrigin.getValues(matrixOriginValues);
			matrixOrigin.setScale(1.0f, 1.0f);
			matrixOrigin.setTranslate(x, y);
			
			// A postScale about the origin followed by this shift equals scaling about the view
			// center. With a 1000x2000 view, a 4000x3000 map and mid 0.5, the translation ends at
			// (-500, 250), which maps the map center (2000, 1500) to (500, 1000).
			x = rectView.centerX() * (mMidZoomLevel - 1.0f);
			y = rectView.centerY() * (mMidZoomLevel - 1.0f);
			
			matrixOrigin.postScale(mMidZoomLevel, mMidZoomLevel);
			matrixOrigin.postTranslate(-x, -y);
		}
	}
	
	/**
	 * 이동 좌표 초기화시 midzoom사이즈의 중심점에 오게 설정 (zoom상태일때 다시 zoom중앙으로 초기화 위해서)
	 */
	public void resetPosition() {
		// Copies the origin into the live matrix without animating.
		matrix.set(matrixOrigin);
	}
	
	public void mapReDraw(){
		invalidate();
	}
	
	boolean isFlag = false;
	public void clickTestIconFlag() {
		isFlag = !isFlag;
		invalidate();
	}
	
	/**
	 * Draws in map coordinates after concatenating the matrix. Icon rectangles divide their pixel
	 * size by the current zoom so they keep a constant screen size.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Nothing is drawn while tiles are being replaced on the worker thread.
		if (isLoading) {
			return ;
		}   
		
		canvas.concat(matrix);

	    // 출발/도착 지점표시 오버레이
	    if (mapImages != null) {
	    	
	    	int left, top;
	    	Bitmap bitmap;
	    	boolean isPathSearch = AppManager.shared().isSearchPath();
	    	
	    	// 배경 이미지 그리기
	    	// 길찾기 검색 결과시 alpha처리 해야 보이도록
	    	if (isPathSearch) {
	    		// Dims the map during a path search; icons are drawn with a null paint, so they
	    		// stay fully opaque.
	    		mapPaint.setAlpha(80);
	    	} else {
	    		mapPaint.setAlpha(255);
	    	}

	    	// Tiles are drawn at multiples of mTileSize; the smaller edge tiles still start on the
	    	// same grid.
	    	top = 0;
			for (int i=0; i<iHeightCount; i++) {
				left = 0;
				for (int j=0; j<iWidthCount; j++) {
					bitmap = this.mapImages[i][j];
					if (bitmap != null) {
						if (!bitmap.isRecycled()) {
							canvas.drawBitmap(bitmap, left, top, mapPaint);
						}
					}
					left += mTileSize;
				}
				top += mTileSize;
			}

			// 배경이미지 alpha처리 되있고 길찾기 기록 상태에서 환승역, 경로역 그려주기
			if (isPathSearch) {
				// 하나의 배열로 처리 할수 있도록 이미지 각각 처리
			    int pointIconType;
		    	// Each point is a Bundle with map coordinates PT_X and PT_Y and an iconType; type
		    	// 3 gets the transfer icon and every other type gets the route icon.
		    	for (Bundle pointBundle : appManager.getPointIconList()) {
		    		int ptX = pointBundle.getInt("PT_X");
		    		int ptY = pointBundle.getInt("PT_Y");
		    		pointIconType = pointBundle.getInt("iconType");
		    		
		    		// 3: 환승역
		    		if (pointIconType == 3) {
		    			if (transImageRect == null) {
							transImageRect = new Rect(0, 0, transImageWidth, transImageWidth);
						}
		    			
		    			float level = getCurrentZoomLevel();	
		    			
		    			// Half the icon's side in map units. transImageValue 60px at zoom 0.5
		    			// gives (60 / 0.5) * 0.5 = 60, a 120-unit square that appears 60px wide on
		    			// screen.
		    			int size = (int)((transImageValue / level) * 0.5f);

		    			Rect drawTransRect = new Rect(ptX - size, ptY - size, ptX + size, ptY + size);
		    			
		    			canvas.drawBitmap(transImage, transImageRect, drawTransRect, null);
		    			
		    		} else {
		    			if (pathImageRect == null) {
							pathImageRect = new Rect(0, 0, pathImageWidth, pathImageWidth);
						}
		    			
		    			float level = getCurrentZoomLevel();	
    			
		    			int size = (int)((pathImageValue / level) * 0.5f);
		    			
		    			Rect drawPathRect = new Rect(ptX - size, ptY - size, ptX + size, ptY + size);
	    				
						canvas.drawBitmap(pathImage, pathImageRect, drawPathRect, null);
		    		}
		    	}
			}
	    	
			// 출발역 지점아이콘 표시
			if (appManager.getStartPointData().getPID() > 0) {
				if (pointImageRect == null) {
					pointImageRect = new Rect(0, 0, pointImageWidth, pointImageHeight);
				}

				StationPointModel startPointData = appManager.getStartPointData();
				
				float level = getCurrentZoomLevel();	
    			
    			// Half the width and the full height, so the icon is horizontally centered with
    			// its bottom edge on the station point.
    			int w = (int)((pointImageWidth / level) * 0.5f);
    			int h = (int)(pointImageHeight / level);
				int l = startPointData.getPT_X() - w;
				int r = startPointData.getPT_X() + w;
				int t = startPointData.getPT_Y() - h;
				int b = startPointData.getPT_Y();
				
				Rect drawStartRect = new Rect(l, t, r, b);

				canvas.drawBitmap(startImage, pointImageRect, drawStartRect, null);	
			}
			
			// 도착역 지점아이콘 표시
			if (appManager.getFinishPointData().getPID() > 0) {
				if (pointImageRect == null) {
					pointImageRect = new Rect(0, 0, pointImageWidth, pointImageHeight);
				}

				StationPointModel finishPointData = appManager.getFinishPointData();
				
				float level = getCurrentZoomLevel();	
    			
    			int w = (int)((pointImageWidth / level) * 0.5f);
    			int h = (int)(pointImageHeight / level);
				int l = finishPointData.getPT_X() - w;
				int r = finishPointData.getPT_X() + w;
				int t = finishPointData.getPT_Y() - h;
				int b = finishPointData.getPT_Y();
				
				Rect drawFinishRect = new Rect(l, t, r, b);

				canvas.drawBitmap(finishImage, pointImageRect, drawFinishRect, null);	
			}
			
			// 출발/도착/환승역 지점아이콘 선택된 상태일때 안내메뉴 표시
			if (appManager.getSelectedPointData().getPID() > 0) {
				if (selectedMenuRect == null) {
					selectedMenuRect = new Rect(0, 0, selectedMenuWidth, selectedMenuHeight);
				}
				
				float level = getCurrentZoomLevel();	
    			
    			int w = (int)((selectedMenuWidth / level) * 0.5f);
    			int h = (int)(selectedMenuHeight / level);

				StationPointModel selectedPointData = appManager.getSelectedPointData();
				
				int l = selectedPointData.getPT_X() - w;
				int r = selectedPointData.getPT_X() + w;
				int t = selectedPointData.getPT_Y() - h;
				int b = selectedPointData.getPT_Y();
				
				Rect drawMenuRect = new Rect(l, t, r, b);

				canvas.drawBitmap(selectedMenuImage, selectedMenuRect, drawMenuRect, null);	
			}
	    }
    }
	
	// TODO 테스트 이미지 크롭
	private void imageFileCropTest() {
		
		// Splits the map file into PNG tiles on disk. BitmapRegionDecoder decodes one tile region
		// at a time, so the full map is never held in memory.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		String path = appManager.getAppFileDirectory("image");
		String areaString = mContext.getString(R.string.AREA_STRING);
		String fileName = path+"/subway_1000_" + areaString + ".png";
		String path2 = path+"/1000";
		
		// Tiles are written into a subfolder of the image directory, created here if it does not
		// exist.
		File mFile = new File(path2);
		
		if(!mFile.exists()) { 
            mFile.mkdir();  
        }
		
		try {
		      BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(fileName, false);
		      Bitmap bitmap;

		      // bitmap image info
		      
		      int iMapWidth = decoder.getWidth();
				// Uses the same tile-count and remainder logic as setMapImage, applied to the
				// decoder's reported size.
				int iMapHeight = decoder.getHeight();

				int iWidthCount2 = iMapWidth / mTileSize;		// 지도의 가로 분할 개수
				int iHeightCount2 = iMapHeight / mTileSize;	// 지도의 세로 분할 개수

				int iRemainWidth = iMapWidth % mTileSize;
				int iRemainHeight = iMapHeight % mTileSize;

				if (iRemainWidth > 0) {
					iWidthCount2++;
				}

				if (iRemainHeight > 0) {
					iHeightCount2++;
				}

				int tileWidth, tileHeight;
				int iDrawTop, iDrawLeft;
				for (int i=0; i<iHeightCount2; i++) {
					iDrawTop = i * mTileSize;
					tileHeight = mTileSize;
					if (i+1 >= iHeightCount2  && iRemainHeight > 0) {
						tileHeight = iRemainHeight;
					}

					for (int j=0; j<iWidthCount2; j++) {
						iDrawLeft = j * mTileSize;
						tileWidth = mTileSize;

						if (j+1 >= iWidthCount2 && iRemainWidth > 0) {
							tileWidth = iRemainWidth;
						}

						// 크롭
						bitmap = decoder.decodeRegion(new Rect(iDrawLeft, iDrawTop, iDrawLeft+tileWidth, iDrawTop+tileHeight), options);
						
						// Each file name carries the row and the column, the same [i][j] order as
						// mapImages.
						String fileNameResult = "subway_1000_" + i + "_" + j + ".png";
						
						File file2 = new File(mFile, fileNameResult);    

						// 저장
						FileOutputStream out = new FileOutputStream(file2);
						// PNG is lossless, so the quality argument of 0 has no effect on the
						// output.
						boolean compress = bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);

						if (compress) {
							Log.e(TAG, "File 성공");
						} else {
							Log.e(TAG, "File 실패");
						}
						out.flush();
						out.close();
					}
				}
				decoder.recycle();
		    
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Frame loop for the zoom animation, run on mapZoomHandler's thread. Every branch returns
	 * true.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case ANIM_START:
			if (DEBUG) {
				Log.d(TAG, "Animation Start");
			}
						
			// Drops messages queued by an earlier animation so two loops never run at once.
			msg.getTarget().removeMessages(ANIM_START);
			msg.getTarget().removeMessages(ANIM_CONTINUE);			
			onAnimationStart();
			
		// ANIM_START has no break and falls through here, so the first frame is applied
		// immediately.
		case ANIM_CONTINUE:
			// The next message is queued before this frame is applied. Once the animation has
			// ended it sends ANIM_STOP, but the final frame is still copied into matrix first.
			msg.getTarget().sendEmptyMessage(
					mapScaleAnim.hasEnded() ? ANIM_STOP : ANIM_CONTINUE);
			
			mapScaleAnim.getTransformation(
					AnimationUtils.currentAnimationTimeMillis(), transform);
			// The animation's frame replaces the live matrix entirely rather than combining with
			// it.
			matrix.set(transform.getMatrix());
			invalidate();
			return true;

		case ANIM_STOP:
			// Clears any stray ANIM_CONTINUE so no frame is applied after the stop.
			msg.getTarget().removeMessages(ANIM_CONTINUE);
			onAnimationEnd();
					
			if (DEBUG) {
				Log.d(TAG, "Animation End");
				invalidate();				
			}
			return true;
		}
		return true;
	}

	
	/**
	 * Bound to the Looper of the thread that constructs the view, with this view as its Callback,
	 * so animation frames run there.
	 */
	Handler mapZoomHandler = new Handler(this);
}
