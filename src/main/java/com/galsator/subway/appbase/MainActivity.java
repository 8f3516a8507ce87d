/*
 * Runs the main subway map screen. It wires a zoomable map view, several overlay sub-views and the
 * toolbar buttons to the shared AppManager singleton, which holds the start, finish and selected
 * station points and the current area. Station picks can come from map touches, local broadcasts,
 * deep links or sub-views, and all of them end in checkStationPoint, which refreshes both point
 * fields and, once both points have a PID above 0, requests a route over Retrofit and passes it to
 * getSearchPathData. Banners run as a state machine in iBannerAction (0 load list, 1 home banner,
 * 2 self banner, 9 AdMob) that restarts each time the map image finishes loading. The version
 * check and the location and notification permission flows return through callbacks that rejoin
 * these same methods.
 */
package com.galsator.subway.appbase;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsator.subway.AppUtil;
import com.galsator.subway.PreferenceManager;
import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.AlertErrorDialog;
import com.galsator.subway.appbase.alertdialog.AlertMessageDialog;
import com.galsator.subway.appbase.alertdialog.AlertUpdateDialog;
import com.galsator.subway.appbase.alertdialog.HomeBannerDialog;
import com.galsator.subway.appbase.alertdialog.SimpleProgressDialog;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.models.BannerModel;
import com.galsator.subway.appbase.models.DBHandler;
import com.galsator.subway.appbase.models.SearchDataModel;
import com.galsator.subway.appbase.models.StationModel;
import com.galsator.subway.appbase.models.StationPointModel;
import com.galsator.subway.appbase.models.TransitModel;
import com.galsator.subway.appbase.network.BannerResult;
import com.galsator.subway.appbase.network.RoutesResult;
import com.galsator.subway.appbase.network.SubwayNetworkClient;
import com.galsator.subway.appbase.network.VersionResult;
import com.galsator.subway.appbase.popupview.dccontintoview.DccontInfoActivity;
import com.galsator.subway.appbase.popupview.favoritesview.FavoritesActivity;
import com.galsator.subway.appbase.popupview.mylocationview.MyLocationActivity;
import com.galsator.subway.appbase.popupview.stationintoview.StationIntoView;
import com.galsator.subway.appbase.subviews.AreaMenuSubView;
import com.galsator.subway.appbase.subviews.BottomBannerView;
import com.galsator.subway.appbase.subviews.FCMPopupSubView;
import com.galsator.subway.appbase.subviews.SearchPathInfoSubView;
import com.galsator.subway.appbase.subviews.SearchTextSubView;
import com.galsator.subway.appbase.subviews.SelectedStationSubView;
import com.galsator.subway.appbase.subviews.SideMenuSubView;
import com.galsator.subway.appbase.subwaymapview.ZoomImageView;
import com.galsator.subway.appbase.subwaymapview.ZoomImageViewScalable;
import com.galsator.subway.appbase.subwaymapview.ZoomImageViewTouchable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements ZoomImageViewTouchable.TouchStationListener {

	/**
	 * Request codes that onRequestPermissionsResult and onActivityResult switch on; each must stay
	 * distinct from any other request code this activity uses, or a result would be routed to the
	 * wrong branch.
	 */
	final int REQUEST_CODE_LOCATION = 100;
	final int REQUEST_POST_NOTIFICATIONS = 101;
	final int REQUEST_LOCATION_SETTING = 900;

	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Stays null until _initAdmobAdView first runs; both banner setups destroy any existing
	 * instance before switching, so a non-null value only means a view was set up at some point.
	 */
	private AdView admobView = null;
	/**
	 * Assigned in _initSelfAdView only when stored bottom banner info exists.
	 */
	private BottomBannerView selfAdView = null;
	/**
	 * The AppManager singleton, set in initAppData; nearly every method dereferences it, so
	 * initAppData must run before the views and listeners are built.
	 */
	private AppManager appManager = null;
	/**
	 * Set in initMapImageView; reloadAppData and checkStationPoint call into it, so it must exist
	 * before either runs.
	 */
	ZoomImageViewScalable mMapImageView = null;
	RelativeLayout mainLayout = null, progressCircle = null;

	AreaMenuSubView areaMenuSubView = null;
	SearchTextSubView searchTextSubView = null;
	SelectedStationSubView selectedStationSubView = null;
	SearchPathInfoSubView searchPathInfoSubView = null;
	SideMenuSubView sideMenuSubView = null;
	FCMPopupSubView fcmPopupSubView = null;

	/**
	 * Double back-press exit state: the first press sets the flag and stamps iBackStartTime, and a
	 * second press within 2000 ms of that stamp exits.
	 */
	private boolean isPressedBackButton = false;
	private long iBackStartTime = 0, iBackEndTime = 0;

	/**
	 * True while the map button column is slid out, so repeated scroll events start the slide-out
	 * animation only once and the slide-in only undoes a real hide.
	 */
	private boolean mapButtonViewFlag = false;
	/**
	 * Banner state: 0 starts loading the list, 1 means the list is loaded and a home banner may
	 * show, 2 means the self banner is ready, and 9 means fall back to AdMob; setBannerAction also
	 * mirrors it into preferences.
	 */
	private int iBannerAction = 0;
	/**
	 * Set once the home banner dialog has closed, so later passes over the banner list in this
	 * activity skip picking another home banner.
	 */
	private boolean isHomeBanner = false;
	/**
	 * Home banner chosen by setHomeBannerData and waiting to be shown; null means none is pending,
	 * and onResume restarts the banner chain only while it is null.
	 */
	private BannerModel homeBannerModel = null;
	/**
	 * Passed to the self banner's reloadBannerView; set back to true on every map image load and
	 * cleared after the first self banner load that follows.
	 */
	private boolean isFirstBannerFlag = true;
	/**
	 * Becomes true once a version request has been sent, so later banner passes in this activity
	 * do not send another; it stays false while offline so a later pass can retry.
	 */
	private boolean isVersionCheck = false;

	/**
	 * Handles the return from the location settings screen opened by chkGpsService; only if GPS is
	 * now on does it retry getMyLocationService, which still checks the location permission before
	 * opening the location screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_LOCATION_SETTING) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				getMyLocationService();
			}
		}
	}

	@Override
	public void onDestroy(){
		// Unregisters the receiver registered in onCreate, so LocalBroadcastManager neither
		// delivers to nor keeps hold of this destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// When the banner chain has reached state 2 or 9 and the whole app, not just this screen,
		// has gone to the background, a flag is saved so onResume restarts the banner chain.
		boolean isAppWentToBg = AppUtil.isAppIsInBackground(this);
		if(iBannerAction > 1 && isAppWentToBg) {
			PreferenceManager.setBoolean(this, "BannerActionReloadFlag", true);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Consumes the reload flag set in onStop; while a home banner is still pending the flag is
		// kept, so the restart happens on a later resume once homeBannerModel is null.
		if(PreferenceManager.getBoolean(this, "BannerActionReloadFlag") && homeBannerModel == null) {
			checkBannerAction(0);
			PreferenceManager.removeKey(this, "BannerActionReloadFlag");
		}
	}

	private void checkDeepLinkFromIntent() {
		// Reads the data URI of the current intent; onNewIntent calls setIntent first, so this
		// sees the newest intent rather than the launch one.
		Uri data = getIntent().getData();
		if (data != null) {
			String urlString = data.toString();
			if(urlString.contains("/ssubway/")) {
				_checkAppUrlAction(urlString);
			}
		}
	}

	private void checkFCMFromIntent() {
		// A launch with a "urlPath" extra opens that URL in an external browser through
		// ACTION_VIEW, after logging it to analytics.
		if (getIntent().getExtras() != null) {
			String _urlString = getIntent().getStringExtra("urlPath");
			if (_urlString != null) {
				appManager.sendAnalyticsBrowser(mFirebaseAnalytics, _urlString);
				Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_urlString));
				startActivity( webIntent );
			}
		}
	}

	/**
	 * Parses a deep link of the form .../ssubway/SID1/SID2?opt=..&cid=..; for a link ending in
	 * /ssubway/123/456?opt=1&cid=1000 it yields sid1 "123", sid2 "456", opt "1" and cidString
	 * "1000". A link with no "?" leaves both ids null and does nothing.
	 */
	private void _checkAppUrlAction(String appUrlString) {
		if(appUrlString == null) {
			return;
		}

		if(appUrlString.contains("/ssubway/")) {
			String sid1 = null, sid2 = null, cidString = null, opt = null;
			String[] paramsString = appUrlString.split("\\?");
			if(paramsString.length > 1) {
				String kMainString = paramsString[0];
				String kTailString = paramsString[1];
				// Takes everything after "ssubway/" in the part before the query, so "123/456"
				// splits into the start id and an optional end id.
				String kSidString = kMainString.substring(kMainString.indexOf("ssubway/") + "ssubway/".length());
				String[] kSsid = kSidString.split("/");
				sid1 = kSsid[0];
				sid2 = kSsid.length > 1 ? kSsid[1] : null;
				String[] queryParams = kTailString.split("\\&");
				for(String param : queryParams) {
					// Each query pair is matched by substring, and "opt" is tested first, so a
					// pair containing both words is treated as opt; replace then strips the key
					// prefix.
					if(param.contains("opt")) {
						opt = param.replace("opt=", "");
					} else if(param.contains("cid")) {
						cidString = param.replace("cid=", "");
					}
				}
			}
			// Only one id needs to be present; the missing one stays 0 in the bundle.
			if(sid1 != null || sid2 != null) {
				int ssid = 0, esid = 0;
				String cid = null;
				try {
					if(sid1 != null) {
						ssid = Integer.parseInt(sid1);
					}
					if(sid2 != null) {
						esid = Integer.parseInt(sid2);
					}
				} catch (NumberFormatException e) {
					// Station ids that are not whole numbers drop the link.
					return;
				}
				// A cid that is not 3 to 9 digits, or a missing one, is replaced by the area code
				// that DBHandler finds for the two stations. If that code is 0 or less, the link
				// is dropped.
				if(cidString != null && cidString.matches("\\d{3,9}")) {
					cid = cidString;
				} else {
					int areaCode = DBHandler.shared().getSubwayAreaCode(ssid,esid);
					if(areaCode > 0) {
						cid = "" + areaCode;
					}
				}
				// A link without opt defaults to "2", which cmdSearchUrlAction turns into path
				// type 0.
				if(opt == null) {
					opt = "2";
				}
				// Here cid is either 3 to 9 digits or a positive area code, so parseInt cannot
				// overflow: the largest 9-digit value, 999,999,999, is below the int maximum of
				// 2,147,483,647.
				if(cid != null) {
					Bundle bundleData = new Bundle();
					bundleData.putInt("cid", Integer.parseInt(cid));
					bundleData.putInt("ssid", ssid);
					bundleData.putInt("esid", esid);
					bundleData.putString("opt", opt);
					showSearchUrlAction(bundleData, appUrlString);
				}
			}
		}
	}

	/**
	 * Runs the deep-link search at once when the link's area matches the current area. Otherwise
	 * it saves the URL under "DeepLinkUrl" and switches area; onMapImageLoadEnd later replays that
	 * saved URL through _checkAppUrlAction, and if the area then matches, the else branch clears
	 * the key and searches.
	 */
	private void showSearchUrlAction(Bundle bundleData, String appUrlString) {
		if(bundleData == null) {
			return;
		}

		int intentCid = bundleData.getInt("cid");
		if(appManager.cid != intentCid) {
			if(appUrlString != null) {
				appManager.setMySharedPreferences("DeepLinkUrl", appUrlString);
			}
			ArrayList<Bundle> cityAreaList = appManager.getArrSubwayAreaList();
			// If no area has the matching CID, index ends equal to the list size and the link is
			// dropped.
			int index = 0;
			for(Bundle indexData : cityAreaList) {
				if(intentCid == indexData.getInt("CID")) {
					break;
				}
				index ++;
			}
			if(index >= cityAreaList.size()) {
				appManager.deleteMySharedPreferences("DeepLinkUrl");
				return;
			}
			// Both the saved index and the live area info change, so the next app start also opens
			// in the linked area.
			AppManager.shared().saveSubwayAreaIndex(index);
			AppManager.shared().changeSubwayAreaInfo(cityAreaList.get(index));
		} else {
			appManager.deleteMySharedPreferences("DeepLinkUrl");
			cmdSearchUrlAction(bundleData);
		}
	}

	/**
	 * Looks each station up by its SID; a lookup that returns null leaves that point's previous
	 * data in place rather than clearing it. checkStationPoint then starts the route search when
	 * both points are set.
	 */
	private void cmdSearchUrlAction(Bundle bundleData) {
		if(bundleData == null) {
			return;
		}
		int ssid = bundleData.getInt("ssid");
		int esid = bundleData.getInt("esid");
		Bundle startBundle = DBHandler.shared().getArrStationPointInfo(ssid);
		if(startBundle != null) {
			appManager.setStartPointData(startBundle);
		}
		Bundle finishBundle = DBHandler.shared().getArrStationPointInfo(esid);
		if(finishBundle != null) {
			appManager.setFinishPointData(finishBundle);
		}
		// opt 1 is the fewest-transfer path (type 1); any other opt is the fastest one (type 0).
		checkStationPoint("1".equals(bundleData.getString("opt")) ? 1 : 0);
	}

	/**
	 * Closes every overlay that is visible, unlike checkBackPressed, which closes only the first
	 * one it finds; broadcast handlers use this before acting.
	 */
	private void closeSubView() {
		if(areaMenuSubView.getVisibility() == View.VISIBLE) {
			areaMenuSubView.closeMenuView();
		}
		if(searchTextSubView.getVisibility() == View.VISIBLE) {
			searchTextSubView.closeSubView();
		}
		if(selectedStationSubView.getVisibility() == View.VISIBLE) {
			closeSelectedMenuView();
		}
		if(searchPathInfoSubView.getVisibility() == View.VISIBLE) {
			searchPathInfoSubView.closeSubView();
		}
		if(sideMenuSubView.getVisibility() == View.VISIBLE) {
			sideMenuSubView.closeMenuView();
		}
	}

	/**
	 * Selects a station by PID and opens its menu; a PID of 0 or less, or one the database cannot
	 * find, changes nothing, and lid is passed through unchanged.
	 */
	private void setSelectedStationPID(int PID, int lid) {
		if(PID <= 0) {
			return;
		}
		Bundle bundleData = DBHandler.shared().getDicStationPointToPID(PID);
		if(bundleData != null) {
			appManager.setSelectedPointData(bundleData, lid);
			selectedStation();
		}
	}

	/**
	 * Both PIDs must be positive. A lookup that returns null leaves that point as it was, and
	 * checkStationPoint starts a fastest-path (type 0) search once both points are set.
	 */
	private void setSearchPathAction(int sPID, int fPID) {
		if(sPID <= 0 || fPID <= 0) {
			return;
		}
		Bundle sBeundleData = DBHandler.shared().getDicStationPointToPID(sPID);
		Bundle fBeundleData = DBHandler.shared().getDicStationPointToPID(fPID);
		if(sBeundleData != null) {
			appManager.setStartPointData(sBeundleData);
		}
		if(fBeundleData != null) {
			appManager.setFinishPointData(fBeundleData);
		}

		checkStationPoint();
	}

	/**
	 * Also called directly from onCreate with the launch intent, so a deep link is handled both on
	 * a fresh start and when a running instance receives a new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			setIntent(intent);
			checkDeepLinkFromIntent();
		}
	}

	/**
	 * Sets up the screen in dependency order: app data and AppManager first, then the sub-views,
	 * the map and the buttons, then area data and cleared points, which need the map view to
	 * redraw. The broadcast receiver, analytics and intent handling come last, once everything
	 * they touch exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppManager.setStatusBarColor(this, getString(R.string.statusBarColor));

		// Clears a reload flag left from an earlier run, so the first onResume does not start a
		// second banner chain alongside the one started by the map load.
		PreferenceManager.removeKey(this, "BannerActionReloadFlag");
		setBannerAction(0);

		initAppData();
		initMainView();
		initMapImageView();
		initButtonView();

		reloadAppData();
		clearPointData();
		clearSearchPathData();

		LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver,
				new IntentFilter("com.galsator.subway.LOCAL_BROAD_CASTING"));
		
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		appManager.sendAnalyticsScreenview(mFirebaseAnalytics,"main", "메인화면");

		onNewIntent(getIntent());
		checkFCMFromIntent();
		checkPushPermission();
	}

	/**
	 * Shows the saved area's "NAME" on the area label when the saved index is within the area
	 * list; an out-of-range index leaves the label unchanged. It then clears both points and
	 * resets the map image for the current area.
	 */
	public void reloadAppData() {
		int index = appManager.loadSubwayAreaIndex();
		ArrayList<Bundle> AreaList = appManager.getArrSubwayAreaList();
		if(AreaList.size() > index) {
			Bundle bundleData = AreaList.get(index);
			((TextView)findViewById(R.id.areaTextView)).setText(bundleData.getString("NAME"));
		}
		clearPointData();
		mMapImageView.resetMapImage(this);
	}

	private void initAppData() {
		isPressedBackButton = false;
		// Stamps the start time now, so the back-press window is measured from launch until the
		// first press replaces it.
		iBackStartTime = System.currentTimeMillis();

		appManager = AppManager.shared();
		appManager.initAppManager(this);
		appManager.setMainActivity(this);
	}

	/**
	 * Finds each overlay sub-view and attaches its listener, then hides the FCM popup, the station
	 * menu, the progress spinner and the banner container until they are needed.
	 */
	private void initMainView(){

		areaMenuSubView = findViewById(R.id.areaMenuSubView);
		areaMenuSubView.setOnClickSubViewListener(new AreaMenuSubView.OnClickSubViewListener() {
			@Override
			public void onSelectedStationData(Bundle selectedIndexData, int index) {
				AppManager.shared().saveSubwayAreaIndex(index);
				AppManager.shared().changeSubwayAreaInfo(selectedIndexData);
				// Positions 0 to 4 send an area-specific analytics event; any other index still
				// switches area but sends no event.
				switch (index) {
					case 0:
						appManager.sendAnalyticsButton(mFirebaseAnalytics,"main", "area_Seoul", "에리어 선택(서울)");
						break;
					case 1:
						appManager.sendAnalyticsButton(mFirebaseAnalytics,"main", "area_Busan", "에리어 선택(부산)");
						break;
					case 2:
						appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "area_Daegu", "에리어 선택(대구)");
						break;
					case 3:
						appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "area_Daejeon", "에리어 선택(대전)");
						break;
					case 4:
						appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "area_Gwangju", "에리어 선택(광주)");
						break;
				}
			}
		});


		searchTextSubView = findViewById(R.id.searchTextSubView);
		// Passes the toolbar search button to the sub-view through its public field before its
		// listener is set.
		searchTextSubView.sreachTextButton = findViewById(R.id.sreachTextButton);

		searchTextSubView.setOnClickSubViewListener(new SearchTextSubView.OnClickSubViewListener() {
			@Override
			public void onSelectedStationData(Bundle selectedIndexData, int index) { }
		});

		searchPathInfoSubView = findViewById(R.id.searchPathInfoSubView);
		searchPathInfoSubView.setOnClickSubViewListener(new SearchPathInfoSubView.OnClickSubViewListener() {
			@Override
			public void changeSearchPathType(int index) {
				// A new route request is sent only when the path type changes; tapping the current
				// type again does nothing.
				if(appManager.getiSearchPathType() != index) {
					appManager.setiSearchPathType(index);
					getSearchPathAction();
				}
			}
			@Override
			public void closeSearchPathView() {
				showMapButton(true);
				mMapImageView.oidZoomLevel();
				clearSearchPathData();
			}
		});

		sideMenuSubView = findViewById(R.id.sideMenuSubView);
		sideMenuSubView.setOnClickSubViewListener(new SideMenuSubView.OnClickSubViewListener() {
			@Override
			public void onSelectedMenuAction(int index) {
				// Only menu index 1, favorites, is handled here; other indexes do nothing in this
				// activity.
				switch (index) {
					case 1:{
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, FavoritesActivity.class);
						startActivity(intent);
					}break;
				}
			}
		});

		fcmPopupSubView = findViewById(R.id.fcmPopupSubView);
		fcmPopupSubView.setVisibility(View.GONE);

		selectedStationSubView = findViewById(R.id.selectedStationSubView);
		selectedStationSubView.closeStationView();

		selectedStationSubView.setOnClickSubViewListener(new SelectedStationSubView.OnClickSubViewListener() {
			@Override
			public void onMoveSelectedStationData(int sid, int lid) {
				// The station menu reports a SID; it is turned into a PID through the database so
				// the station can be reselected with the given line id.
				Bundle bundleData = DBHandler.shared().getArrStationPointInfo(sid);
				if(bundleData != null) {
					int PID = bundleData.getInt("PID");

					setSelectedStationPID(PID,lid);
				}
			}
		});

		mainLayout = findViewById(R.id.mainLayout);
		progressCircle = findViewById(R.id.progressCircle);
		progressCircle.setVisibility(View.GONE);

		// Removes bottom banner info left from before, so _initSelfAdView only sees info written
		// by this run's _setBannerListData.
		PreferenceManager.removeKey(this, "bottom_banner_info");
		hideBannerView();
	}

	/**
	 * Attaches click handlers to the toolbar, point fields and map buttons. Most of them first
	 * call closeSelectedMenuView, which also clears the selected station. The last step shows the
	 * tool menu at startup.
	 */
	private void initButtonView() {
		findViewById(R.id.areaTextButton).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			closeSelectedMenuView();
			areaMenuSubView.showMenuView();
			appManager.sendAnalyticsButton(mFirebaseAnalytics,"main", "area_bt", "에리어 버튼");
		}});
		findViewById(R.id.sideMenuButton).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			closeSelectedMenuView();
			sideMenuSubView.showMenuView();
			appManager.sendAnalyticsButton(mFirebaseAnalytics,"main", "menu_bt_burger", "버거메뉴 버튼");
		}});
		findViewById(R.id.sreachTextButton).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			closeSelectedMenuView();
			showSearchTextView(0);
			appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "main_bt_search", "메인 검색버튼");
		}});
		findViewById(R.id.favoritesButton).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			closeSelectedMenuView();
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, FavoritesActivity.class);
			startActivity(intent);
			appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "main_bt_favorites", "메인 즐겨찾기 버튼");
		}});

		// The search sub-view's start action tells it what to fill: 0 from the toolbar, 1 for the
		// start field and 2 for the finish field.
		findViewById(R.id.startPointText).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			showSearchTextView(1);
			appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "station_departure", "출발역 입력창 클릭 시");
		}});
		findViewById(R.id.startClearButton).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			clearPointButtonAction(1);
		}});
		findViewById(R.id.changePointButton).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			// Swaps the start and finish points, then checkStationPoint refreshes both fields and
			// searches again when both are set.
			appManager.changePointData();
			checkStationPoint();
			appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "station_switch", "교환 버튼");
		}});
		findViewById(R.id.finishPointText).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			showSearchTextView(2);
			appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "station_arrival", "도착역 입력창 클릭 시");
		}});
		findViewById(R.id.finishClearButton).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			clearPointButtonAction(2);
		}});

		findViewById(R.id.locationButton).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			getMyLocationService();
			appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "main_bt_position", "현재위치 버튼");
		}});

		// Button 1 switches to the larger map view by hiding the tool menu; button 2 switches
		// back. showScreenAction keeps exactly one of the two buttons visible.
		findViewById(R.id.screeButton1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			showScreenAction(true);
			appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "main_bt_larger view", "확대버튼");
		}});
		findViewById(R.id.screeButton2).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			showScreenAction(false);
			appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "main_bt_larger view2", "축소버튼");
		}});

		findViewById(R.id.mapIconButton1).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			closeSelectedMenuView();
			String eventName = MainActivity.this.getString(R.string.main_bt_red);
			String eventLabel = MainActivity.this.getString(R.string.플로팅버튼_레드);
			appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", eventName, eventLabel);
			showDccontInfoView();
		}});
		findViewById(R.id.mapIconButton2).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			closeSelectedMenuView();
			showMapToUrl("https://map.subway-maker.example/");
			String eventName = MainActivity.this.getString(R.string.main_bt_map);
			String eventLabel = MainActivity.this.getString(R.string.플로팅버튼_지도);
			appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", eventName, eventLabel);
		}});

		showScreenAction(false);
	}

	public void showWebViewToUrl(String _urlString) {
		showWebViewToUrl(_urlString, false);
	}

	/**
	 * With alertFlag set, the browser opens and analytics are logged only after the user confirms
	 * the dialog; without it, both happen at once. A null URL does nothing.
	 */
	public void showWebViewToUrl(String _urlString, boolean alertFlag) {
		if(_urlString == null) {
			return;
		}

		if(alertFlag) {
			String message1 = MainActivity.this.getString(R.string.브라우저로이동확인);
			new AlertMessageDialog(this, message1, 2, new AlertMessageDialog.OnResultListener() {
				@Override
				public void OnResult(boolean result) {
					if(result==true) {
						appManager.sendAnalyticsBrowser(mFirebaseAnalytics, _urlString);
						Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_urlString));
						startActivity( webIntent );
					}
				}
			}).show();
		}else {
			appManager.sendAnalyticsBrowser(mFirebaseAnalytics, _urlString);
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_urlString));
			startActivity( webIntent );
		}
	}

	/**
	 * Logs the URL to analytics, then AppManager starts the map screen for it.
	 */
	public void showMapToUrl(String _urlString) {
		if(_urlString == null) {
			return;
		}
		appManager.sendAnalyticsBrowser(mFirebaseAnalytics, _urlString);
		appManager.showMapStartActivityToUrl(_urlString);
	}

	public void showScreenAction(boolean screen_type) {
		if (screen_type) {
			findViewById(R.id.screeButton1).setVisibility(View.GONE);
			findViewById(R.id.screeButton2).setVisibility(View.VISIBLE);

			findViewById(R.id.toolMenuView).setVisibility(View.GONE);
		} else {
			findViewById(R.id.screeButton1).setVisibility(View.VISIBLE);
			findViewById(R.id.screeButton2).setVisibility(View.GONE);

			findViewById(R.id.toolMenuView).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Closes the station menu first, so a selected station and its highlight do not stay behind
	 * the search view.
	 */
	public void showSearchTextView(int startAction) {
		closeSelectedMenuView();
		searchTextSubView.showSubView(startAction);
		appManager.sendAnalyticsScreenview(mFirebaseAnalytics,"search", "검색 페이지");
	}

	public void showSearchPathInfoView() {
		closeSelectedMenuView();
		searchPathInfoSubView.showSubView();
	}

	/**
	 * Opens station details only while a station is selected (PID above 0), passing its PID and
	 * line id as extras.
	 */
	public void showStationIntoView() {
		int PID = appManager.getSelectedPointData().getPID();
		if(PID > 0) {
			int LID = appManager.getSelectedPointLID();
			Intent intent = new Intent();
			intent.putExtra("PID", PID);
			intent.putExtra("LID", LID);
			intent.setClass(this, StationIntoView.class);
			startActivity(intent);
			appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "pick_detail", "역선택_상세정보보기");
		}
	}

	public void showDccontInfoView() {
		Intent intent = new Intent();
		intent.setClass(this, DccontInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * Sets the start point from a station model. Choosing the current start again does nothing.
	 * Choosing the current finish clears the finish, so start and finish never hold the same
	 * station: with start A and finish B, picking B as start gives start B, no finish, and no
	 * search. PIDs of 0 or less are ignored.
	 */
	public void setStartStationAction(StationPointModel model) {
		if(model == null) {
			return;
		}

		if(model.getPID() > 0) {
			if(model.getPID() == appManager.getStartPointData().getPID()) {
				return;
			}
			if(model.getPID() == appManager.getFinishPointData().getPID()) {
				appManager.getFinishPointData().clearData();
			}
			appManager.getStartPointData().setPointModel(model);
			checkStationPoint();
			appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "pick_departure", "역선택_출발지지정");
		}
	}

	/**
	 * Mirror of setStartStationAction: choosing the current start as finish clears the start, and
	 * choosing the current finish again does nothing.
	 */
	public void setFinishStationAction(StationPointModel model) {
		if(model == null) {
			return;
		}

		if(model.getPID() > 0) {
			if(model.getPID() == appManager.getFinishPointData().getPID()) {
				return;
			}
			if(model.getPID() == appManager.getStartPointData().getPID()) {
				appManager.getStartPointData().clearData();
			}
			appManager.getFinishPointData().setPointModel(model);
			checkStationPoint();
			appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "pick_arrival", "역선택_도착지지정");
		}
	}

	/**
	 * Refreshes the point fields with path type 0; callers that need the fewest-transfer type use
	 * the private overload.
	 */
	public void checkStationPoint() {
		checkStationPoint(0);
	}

	/**
	 * Shows each point's name with its clear button VISIBLE, or an empty field with the button
	 * INVISIBLE so the layout keeps its space. It then redraws the map. Only when both PIDs are
	 * above 0 does it drop the old path, set pathType and start a new route request.
	 */
	private void checkStationPoint(int pathType) {
		StationPointModel startData = appManager.getStartPointData();
		if(startData.getPID() > 0) {
			findViewById(R.id.startClearButton).setVisibility(View.VISIBLE);
			((EditText)findViewById(R.id.startPointText)).setText(startData.getNAME());
		}else {
			findViewById(R.id.startClearButton).setVisibility(View.INVISIBLE);
			((EditText)findViewById(R.id.startPointText)).setText(null);
		}

		StationPointModel finishData = appManager.getFinishPointData();
		if(finishData.getPID() > 0) {
			findViewById(R.id.finishClearButton).setVisibility(View.VISIBLE);
			((EditText)findViewById(R.id.finishPointText)).setText(finishData.getNAME());
		}else {
			findViewById(R.id.finishClearButton).setVisibility(View.INVISIBLE);
			((EditText)findViewById(R.id.finishPointText)).setText(null);
		}

		mMapImageView.mapReDraw();

		if(startData.getPID() > 0 && finishData.getPID() > 0) {
			appManager.clearSearchPathData();
			appManager.setiSearchPathType(pathType);
			getSearchPathAction();
		}
	}

	/**
	 * Clears the points before the path data, so checkStationPoint blanks the fields and redraws
	 * with no search, because both PIDs are then 0.
	 */
	public void clearSearchPathData() {
		clearPointData();
		appManager.clearSearchPathData();
	}

	/**
	 * With both points cleared, the checkStationPoint call only refreshes the fields and the map
	 * and never starts a search.
	 */
	public void clearPointData() {
		appManager.getStartPointData().clearData();
		appManager.getFinishPointData().clearData();

		checkStationPoint();
	}

	/**
	 * actionType 1 clears the start and 2 clears the finish; any other value clears nothing but
	 * still closes the station menu and refreshes the fields.
	 */
	private void clearPointButtonAction(int actionType) {
		closeSelectedMenuView();
		if(actionType == 1) {
			appManager.getStartPointData().clearData();
		} else if(actionType == 2) {
			appManager.getFinishPointData().clearData();
		}

		checkStationPoint();
	}

	/**
	 * Registers this activity as the map's touch listener, which drives onSelectedStation,
	 * onSelectedMenuType and onScrollMoveAction. The move-animation callbacks are left empty.
	 */
	private void initMapImageView() {
		mMapImageView = (ZoomImageViewScalable)findViewById(R.id.mMapImageView);
		mMapImageView.setTouchStationListener(this);

		mMapImageView.setMapMoveAnimationListener(new ZoomImageView.MapMoveAnimationListener() {
			@Override
			public void onMoveAnimationStart() { }
			@Override
			public void onMoveAnimationEnd() { }
		});

		mMapImageView.setMapImageListener(new ZoomImageView.MapImageListener() {
			@Override
			public void onMapImageLoadStart() {
				progressCircle.setVisibility(View.VISIBLE);
			}
			@Override
			public void onMapImageLoadEnd() {
				progressCircle.setVisibility(View.GONE);
				String deepUrl = appManager.getMySharedPreferences("DeepLinkUrl", null);
				if(deepUrl != null) {
					_checkAppUrlAction(deepUrl);
				} else {
					mMapImageView.centerPointMove();
				}
				hideBannerView();
				isFirstBannerFlag = true;
				checkBannerAction(0);
			}
		});
	}

	/**
	 * Closes only the first visible overlay, in this fixed order: area menu, search text, station
	 * menu, path info, side menu. It returns true only when none was open, which lets
	 * onBackPressed go on to its exit logic.
	 */
	public boolean checkBackPressed() {
		if(areaMenuSubView.getVisibility() == View.VISIBLE) {
			areaMenuSubView.closeMenuView();
		} else if(searchTextSubView.getVisibility() == View.VISIBLE) {
			searchTextSubView.closeSubView();
		} else if(selectedStationSubView.getVisibility() == View.VISIBLE) {
			closeSelectedMenuView();
		} else if(searchPathInfoSubView.getVisibility() == View.VISIBLE) {
			searchPathInfoSubView.closeSubView();
		} else if(sideMenuSubView.getVisibility() == View.VISIBLE) {
			sideMenuSubView.closeMenuView();
		} else {
			return true;
		}

		return false;
	}

	/**
	 * Exits on a second back press within 2000 ms of the first. For example, a press at 0 ms shows
	 * the toast, and a press at 1500 ms exits. A press at 2500 ms instead resets the flag, shows
	 * the toast again and restarts the window from 2500.
	 */
	@Override
	public void onBackPressed() {
		if(!checkBackPressed()) {
			return;
		}

		iBackEndTime = System.currentTimeMillis();

		if (iBackEndTime - iBackStartTime > 2000)
			isPressedBackButton = false;

		if (!isPressedBackButton) {
			isPressedBackButton = true;
			iBackStartTime = System.currentTimeMillis();

			String message = MainActivity.this.getString(R.string.앱종료문구);
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else {
			finish();
			System.exit(0);
			Process.killProcess(Process.myPid());
			super.onBackPressed();
		}
	}

	/**
	 * Menu types 1 and 2 set the selected station as start or finish, 3 opens its details and 4
	 * only logs. Each case runs before closeSelectedMenuView, which clears the selection.
	 */
	@Override
	public void onSelectedMenuType(int menuType) {
		switch (menuType) {
			case 1:setStartStationAction(appManager.getSelectedPointData()); break;
			case 2:setFinishStationAction(appManager.getSelectedPointData()); break;
			case 3:showStationIntoView();break;
			case 4:
				appManager.sendAnalyticsButton(mFirebaseAnalytics, "main", "pick_close", "역선택_닫기");
				break;
		}
		closeSelectedMenuView();
	}

	/**
	 * A station tapped on the map is selected with line id 0; a null bundle is ignored.
	 */
	@Override
	public void onSelectedStation(Bundle loadDataModel) {
		if(loadDataModel == null) {
			return;
		}

		appManager.setSelectedPointData(loadDataModel, 0);
		selectedStation();
	}

	public void selectedStation() {
		// The map redraw is requested at once; the centering on the station and the menu opening
		// run 10 ms later on a Handler bound to the calling thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				StationPointModel selectedPointData = appManager.getSelectedPointData();
				mMapImageView.selectedStationData(selectedPointData.getPT_X(), selectedPointData.getPT_Y());
				showSelectedMenuView();
			}
		}, 10);
		mMapImageView.mapReDraw();
	}

	/**
	 * Map buttons hide during scrolling only while the station menu is GONE, so an open station
	 * menu keeps them as they are.
	 */
	@Override
	public void onScrollMoveAction() {
		if(selectedStationSubView.getVisibility() == View.GONE){
			hideMapButtonView();
		}
	}

	/**
	 * Hides the map buttons while the menu is open and logs the selected station's name, PID and
	 * line ids.
	 */
	public void showSelectedMenuView() {
		selectedStationSubView.showStationView();

		showMapButton(false);

		StationPointModel selectedPointData = AppManager.shared().getSelectedPointData();
		String name = selectedPointData.getNAME();
		String pid = "" + selectedPointData.getPID();
		String lidsData = selectedPointData.getLIDS();
		appManager.sendAnalyticsStation(mFirebaseAnalytics, name, pid, lidsData);
	}

	/**
	 * Restores the map buttons, clears the selected point and redraws so the selection highlight
	 * disappears; many handlers call it even when the menu is already closed.
	 */
	public void closeSelectedMenuView() {
		showMapButton(true);

		selectedStationSubView.closeStationView();
		appManager.clearSelectedPointData();
		mMapImageView.mapReDraw();
	}

	/**
	 * When offline, shows an error whose dismissal clears both points and any path, instead of
	 * sending a request.
	 */
	public void getSearchPathAction() {
		if(appManager.isNetWorkConnected()) {
			getRouteSubwayAction();
		} else {
			String message = MainActivity.this.getString(R.string.네트워크에러);
			new AlertErrorDialog(this, message, 1, new AlertErrorDialog.OnResultListener() {
				@Override
				public void OnResult(boolean result) {
					clearSearchPathData();
				}
			}).show();
		}
	}
	/*==============================================================================================
	 OpenApi - 경로탐색
	 ==============================================================================================*/
	void getRouteSubwayAction() {
		// Sends station SIDs, not PIDs. Path type 1 maps to opt "1" and every other type to opt
		// "2", the reverse of the mapping in cmdSearchUrlAction. The progress dialog is dismissed
		// in both callbacks.
		String sId = "" + appManager.getStartPointData().getSID();
		String eId = "" + appManager.getFinishPointData().getSID();
		String opt ;
		if(appManager.getiSearchPathType() == 1) {
			opt = "1";
		}else {
			opt = "2";
		}
		Call<RoutesResult> call = SubwayNetworkClient.getSubwayApiClient().getRouteSubway(opt, sId, eId, "transit", "true", "json");

		final SimpleProgressDialog mProgress = new SimpleProgressDialog(this,null);
		mProgress.show();
		call.enqueue(new Callback<RoutesResult>() {
			@Override
			public void onResponse(Call<RoutesResult> call, Response<RoutesResult> response) {
				if(mProgress != null) {
					mProgress.dismiss();
				}
				// A response that fails checkServiceResponseResult only dismisses the progress
				// dialog; no error is shown and the points stay set.
				if(checkServiceResponseResult(response)) {
					RoutesResult result = response.body();

					// A zero result_err with data marks the path as found and draws it. Otherwise
					// the server message is shown, and its dismissal clears the points; with no
					// message nothing else happens.
					if(result.getResult_err()==0 && result.getData() != null) {
						appManager.setSearchPath(true);
						getSearchPathData(result.getData());
					} else {
						if(result.getResult_msg() != null) {
							new AlertErrorDialog(MainActivity.this, result.getResult_msg(), 1, new AlertErrorDialog.OnResultListener() {
								@Override
								public void OnResult(boolean result) {
									clearSearchPathData();
								}
							}).show();
						}
					}
				}
			}

			@Override
			public void onFailure(Call<RoutesResult> call, Throwable t) {
				t.printStackTrace();
				if(mProgress != null) {
					mProgress.dismiss();
				}
				String message = MainActivity.this.getString(R.string.네트워크에러);
				new AlertErrorDialog(MainActivity.this, message, 1, new AlertErrorDialog.OnResultListener() {
					@Override
					public void OnResult(boolean result) {
						clearSearchPathData();
					}
				}).show();
			}
		});
	}

	/*==============================================================================================
	 OpenApi - 광고배너정보
	 ==============================================================================================*/
	private void checkBannerAction(int actionNumber) {
		// Sets the state and then runs a step of the state machine; 0 restarts it and 9 forces
		// AdMob.
		setBannerAction(actionNumber);
		checkBannerAction();
	}
	/**
	 * Runs one step of the banner state machine. State 0 hides banners and loads the list. State 1
	 * moves to 2 and shows a pending home banner, whose close re-enters here, or else recurses at
	 * once. State 2 or 9 sends a version check if none has been sent yet, then shows the self
	 * banner at 2 or AdMob at 9.
	 */
	private void checkBannerAction() {
		if(iBannerAction == 0) {
			//  0: 배너선택(초기값)
			hideBannerView();
			setBannerAction(1);
			getBannerList();
		} else if(iBannerAction == 1) {
			//  1: 배너정보 로딩
			setBannerAction(2);
			if(homeBannerModel != null) {
				showHomeBannerView();
			}else {
				checkBannerAction();
			}
		}else {
			//  2: 자체배너 준비완료
			//  그 외(9): ADMOB배너 사용
			if(isVersionCheck == false) {
				checkVersion();
			}
			if(iBannerAction == 2) {
				_initSelfAdView();
			} else {
				_initAdmobAdView();
			}
		}
	}
	private void setBannerAction(int actionNumber) {
		// Also mirrors the state into the "iBannerActionValue" preference.
		this.iBannerAction = actionNumber;
		PreferenceManager.setInt(this, "iBannerActionValue", iBannerAction);
	}

	/**
	 * Uses the cached banner list when it was saved under the current banner time stamp and moves
	 * on synchronously; otherwise it fetches the list over the network.
	 */
	private void getBannerList() {
		Map<String, ArrayList<BannerModel>> loadDataMap = loadBannerList();
		if(loadDataMap != null) {
			_setBannerListData(loadDataMap);
			checkBannerAction();
		}else {
			getBannerListAction();
		}
	}

	private void getBannerListAction() {
		// Caches, applies and continues on a successful response with data; any other response or
		// a failure switches the chain to AdMob (state 9).
		Call<BannerResult> call = SubwayNetworkClient.getSubwayApiClient().getSpcont();
		call.enqueue(new Callback<BannerResult>() {
			@Override
			public void onResponse(Call<BannerResult> call, Response<BannerResult> response) {
				if (checkServiceResponseResult(response)) {
					BannerResult result = response.body();
					if(result.getData() != null) {
						Map<String, ArrayList<BannerModel>> dataMap = result.getData();
						saveBannerList(dataMap);
						_setBannerListData(dataMap);
						checkBannerAction();
						return ;
					}
				}
				checkBannerAction(9);
			}

			@Override
			public void onFailure(Call<BannerResult> call, Throwable t) {
				t.printStackTrace();
				checkBannerAction(9);
			}
		});
	}

	/**
	 * Removes both the list and its time stamp, so loadBannerList returns null and the next pass
	 * fetches again.
	 */
	private void clearBannerList() {
		PreferenceManager.removeKey(this, "banner_result_list");
		PreferenceManager.removeKey(this, "banner_result_time");
	}

	/**
	 * Saves the map as JSON together with the current banner time stamp, which loadBannerList
	 * later compares against to decide whether the cache is still current.
	 */
	private void saveBannerList(Map<String, ArrayList<BannerModel>>  dataMap) {
		if(dataMap == null) {
			clearBannerList();
			return;
		}
		Type type = new TypeToken<Map<String, ArrayList<BannerModel>>>() {}.getType();
		String jsonString = new Gson().toJson(dataMap, type);
		PreferenceManager.setString(MainActivity.this, "banner_result_list", jsonString);
		PreferenceManager.setString(MainActivity.this, "banner_result_time", AppUtil.getBannerTimeDate());
	}

	private Map<String, ArrayList<BannerModel>> loadBannerList() {
		// No stored stamp, or a stamp different from the current one, returns null and forces a
		// network fetch; both stamps are parsed with Integer.parseInt, so they must be numeric.
		String datetime = PreferenceManager.getString(this, "banner_result_time");
		if(datetime == null) {
			return null;
		}
		String timeData = AppUtil.getBannerTimeDate();
		int iTimeData = Integer.parseInt(timeData);
		int iDateTime = Integer.parseInt(datetime);

		if(iTimeData != iDateTime) {
			return null;
		}
		String jsonString = PreferenceManager.getString(this, "banner_result_list");
		if(jsonString != null) {
			Gson gson = new Gson();
			// Reads the list back as a HashMap, which fits the declared Map return type.
			Type type = new TypeToken<HashMap<String, ArrayList<BannerModel>>>() {}.getType();
			return gson.fromJson(jsonString, type);
		}

		return null;
	}

	/**
	 * Picks a home banner only in state 1 and before one has been shown; otherwise it jumps
	 * straight to state 2. The bottom banner list is read under "bt" plus the area cid, so area
	 * 1000 uses "bt1000", after the old bottom info is removed.
	 */
	private void _setBannerListData(Map<String, ArrayList<BannerModel>> dataMap) {
		if(dataMap != null) {
			if(iBannerAction==1 && !isHomeBanner) {
				ArrayList<BannerModel> listData = dataMap.get("home");
				checkHomeBannerData(listData);
			}else {
				setBannerAction(2);
			}

			PreferenceManager.removeKey(this, "bottom_banner_info");
			String bannerCode = "bt" + appManager.cid;
			int oldId = PreferenceManager.getInt(this, "bottom_banner_adid");
			ArrayList<BannerModel> listData = dataMap.get(bannerCode);
			setBottomBannerData(listData, oldId);
		}
	}

	/**
	 * Filters out banners the user hid for today. The "home_banner_not_today" record holds a
	 * "timeData" stamp and a "key"+adid entry per hidden banner. With the same stamp, entries for
	 * adid 5 and adids [5, 7] in the list leave only 7. A different stamp drops the record and
	 * keeps every banner. If nothing is left, no home banner is set.
	 */
	private void checkHomeBannerData(ArrayList<BannerModel> listData) {
		if (listData == null || listData.size() <= 0) return;

		ArrayList<BannerModel> checkDataList = new ArrayList<>();
		String jsonString = PreferenceManager.getString(this, "home_banner_not_today");
		if (jsonString != null) {
			int tTimeData = Integer.parseInt(AppUtil.getBannerTimeDate());
			Bundle bundle = AppUtil.jsonStringToBundle(jsonString);
			if(tTimeData == Integer.parseInt(bundle.getString("timeData"))) {
				for(BannerModel indexData : listData) {
					if (bundle.getString("key" + indexData.getAdid()) == null) {
						checkDataList.add(indexData);
					}
				}
			} else {
				PreferenceManager.removeKey(this, "home_banner_not_today");
				checkDataList.addAll(listData);
			}
		} else {
			checkDataList.addAll(listData);
		}

		if (checkDataList.size() > 0) {
			int oldId = PreferenceManager.getInt(this, "home_banner_adid");
			setHomeBannerData(checkDataList, oldId);
		}
	}

	/**
	 * With two or more banners it picks a random index and draws again whenever the pick matches
	 * the last shown adid, so consecutive picks differ, then stores the new adid; a single banner
	 * is used as is.
	 */
	private void setHomeBannerData(ArrayList<BannerModel> listData, int oldId) {
		if(listData != null && listData.size() > 0) {
			if(listData.size() >= 2) {
				// Math.random() is below 1, so the index is always below the size: with 3 banners,
				// a draw of 0.7 gives index 2.
				int randomIndex = (int) (Math.random() * listData.size());
				if (listData.size() > randomIndex) {
					int randomId = listData.get(randomIndex).getAdid();
					if (oldId == randomId) {
						setHomeBannerData(listData, oldId);
					} else {
						PreferenceManager.setInt(MainActivity.this, "home_banner_adid", randomId);
						homeBannerModel = listData.get(randomIndex);
					}
				}
			}else {
				homeBannerModel = listData.get(0);
			}
		}
	}

	/**
	 * Same random choice as setHomeBannerData, drawing again while the pick equals the last bottom
	 * banner adid, then storing the pick as the bottom banner info.
	 */
	private void setBottomBannerData(ArrayList<BannerModel> listData, int oldId) {
		if(listData != null && listData.size() > 0) {
			if (listData.size() > 1) {
				int randomIndex = (int) (Math.random() * listData.size());
				if (listData.size() > randomIndex) {
					int randomId = listData.get(randomIndex).getAdid();
					if (oldId == randomId) {
						setBottomBannerData(listData, oldId);
					} else {
						PreferenceManager.setInt(MainActivity.this, "bottom_banner_adid", randomId);
						AppUtil.setBottomBannerInfo(this, listData.get(randomIndex));
					}
				}
			} else {
				AppUtil.setBottomBannerInfo(this, listData.get(0));
			}
		}
	}

	/*==============================================================================================
	 OpenApi - 홈 배너 정보
	 ==============================================================================================*/
	private void showHomeBannerView() {
		// The dialog gets the current banner time stamp along with the banner. On close it marks
		// the home banner as shown, drops the pending model and resumes the chain, which is in
		// state 2 by then.
		String timeData = AppUtil.getBannerTimeDate();
		new HomeBannerDialog(this, timeData, homeBannerModel, new HomeBannerDialog.OnResultListener() {
			@Override
			public void OnResult(boolean result) {
				isHomeBanner = true;
				homeBannerModel = null;
				checkBannerAction();
			}
		}).show();
	}

	/*==============================================================================================
	 OpenApi - 자체 광고배너정보
	 ==============================================================================================*/
	private void  _initSelfAdView() {
		// Without stored bottom banner info the chain falls back to AdMob. Otherwise the self
		// banner view is shown in front of AdMob and reloads with the first-load flag; a load
		// error from it also switches to AdMob, and any existing AdView is destroyed.
		if(AppUtil.getBottomBannerInfo(this) == null) {
			checkBannerAction(9);
			return;
		}

		selfAdView = findViewById(R.id.selfAdView);
		selfAdView.setBottomBannerListener(new BottomBannerView.BottomBannerListener() {
			@Override
			public void showBottomBannerView() {
				showBannerView();
			}

			@Override
			public void errorBottomBannerView() {
				checkBannerAction(9);
			}
		});

		showBannerView();
		findViewById(R.id.selfAdView).setVisibility(View.VISIBLE);
		findViewById(R.id.admobView).setVisibility(View.INVISIBLE);

		selfAdView.reloadBannerView(isFirstBannerFlag);
		isFirstBannerFlag = false;
		if(admobView != null) {
			admobView.destroy();
		}
	}

	private void _initAdmobAdView() {
		// Destroys any earlier AdView and keeps the banner container hidden until onAdLoaded shows
		// it; a failed load hides it again.
		if(admobView != null) {
			admobView.destroy();
		}
		hideBannerView();

		admobView = (AdView)findViewById(R.id.admobView);
		admobView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				showBannerView();
			}
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				hideBannerView();
			}
			@Override
			public void onAdOpened() {}
			@Override
			public void onAdClosed() {}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
		admobView.loadAd(adRequest);
		findViewById(R.id.selfAdView).setVisibility(View.INVISIBLE);
		findViewById(R.id.admobView).setVisibility(View.VISIBLE);
	}

	/**
	 * Only the container is made visible here; each banner setup chooses which of its two children
	 * shows.
	 */
	private void showBannerView() {
		findViewById(R.id.bannerView).setVisibility(View.VISIBLE);
	}

	private void hideBannerView() {
		// The container is GONE so it takes no space, and both banner views are INVISIBLE so
		// neither shows when the container is shown again.
		findViewById(R.id.bannerView).setVisibility(View.GONE);
		findViewById(R.id.selfAdView).setVisibility(View.INVISIBLE);
		findViewById(R.id.admobView).setVisibility(View.INVISIBLE);
	}

	/*==============================================================================================
	 OpenApi - Version
	 ==============================================================================================*/
	public void checkVersion() {
		// Does nothing while offline, leaving isVersionCheck false so the next banner pass tries
		// again.
		if(appManager.isNetWorkConnected()) {
			getVersionAction();
		}
	}
	void getVersionAction(){
		// Requests the version info with the current version time stamp. The flag is set right
		// after the call is queued, whatever the response turns out to be, so a failed request is
		// not retried in this activity.
		String timeData = AppUtil.getVersionTimeDate();
		Call<VersionResult> call = SubwayNetworkClient.getSubwayMapClient().getVersion(timeData);
		call.enqueue(new Callback<VersionResult>() {
			@Override
			public void onResponse(Call<VersionResult> call, Response<VersionResult> response) {
				if(checkServiceResponseResult(response)) {
					VersionResult result = response.body();
					if(result.getDATA() != null) {
						checkDataVersion(result);
					}
				}
			}

			@Override
			public void onFailure(Call<VersionResult> call, Throwable t) {
				t.printStackTrace();
			}
		});

		isVersionCheck = true;
	}

	/**
	 * Takes the image code for "jp" builds from IMAGE_JP and for all others from IMAGE_CN. Codes
	 * that need no update are nulled, so the dialog only receives changed ones. Confirming closes
	 * every open overlay, clears the points and reloads the area data.
	 */
	private void checkDataVersion(VersionResult versionResult) {
		if(versionResult == null) {
			return;
		}

		String newDataCode = versionResult.getDATA();
		String newImageCode = null;
		String languageMode = getString(R.string.AREA_STRING);
		if(languageMode.equals("jp")) {
			newImageCode = versionResult.getIMAGE_JP();
		} else {
			newImageCode = versionResult.getIMAGE_CN();
		}

		boolean isDataUpdate = appManager.checkAppDataFlag("DATA_CODE", newDataCode);
		boolean isImageUpdate = appManager.checkAppDataFlag("IMAGE_CODE",newImageCode);

		if(isDataUpdate == false) {
			newDataCode = null;
		}
		if(isImageUpdate == false) {
			newImageCode = null;
		}

		if(isDataUpdate || isImageUpdate) {
			new AlertUpdateDialog(this, newDataCode, newImageCode, new AlertUpdateDialog.OnResultListener() {
				@Override
				public void OnResult(boolean result) {
					if(result==true) {
						if(areaMenuSubView.getVisibility() == View.VISIBLE) {
							areaMenuSubView.closeMenuView();
						}
						if(searchTextSubView.getVisibility() == View.VISIBLE) {
							searchTextSubView.closeSubView();
						}
						if(selectedStationSubView.getVisibility() == View.VISIBLE) {
							closeSelectedMenuView();
						}
						if(searchPathInfoSubView.getVisibility() == View.VISIBLE) {
							searchPathInfoSubView.closeSubView();
						}
						if(sideMenuSubView.getVisibility() == View.VISIBLE) {
							sideMenuSubView.closeMenuView();
						}
						clearPointData();
						reloadAppData();
					}
				}
			}).show();
		}
	}
	/*==============================================================================================
 *   Response Check
 *==============================================================================================*/
	public boolean checkServiceResponseResult(Response response) {
		// True only for a non-null response with a successful HTTP status and a non-null body;
		// callers rely on this before reading body() without a null check.
		if(response == null) {
			return false;
		}
		if(response.isSuccessful() == false) {
			return false;
		}
		if(response.body() == null) {
			return false;
		}
		return true;
	}
	/*==============================================================================================
     *   SearchPathData OK
     *==============================================================================================*/
	private void getSearchPathData(SearchDataModel data) {
	    // Builds one map icon entry per station: 0 for the route start, 9 for stations between, 2
	    // for each leg's last station and 3 where a leg begins at a transfer. For legs [A,B,C] and
	    // [C,D], the first gives A0, B9, C2; the second removes C2 and adds C3, D2, leaving A0,
	    // B9, C3, D2.
	    ArrayList<TransitModel> transitModels = data.getTransits();
		ArrayList<Bundle> pointIconList = new ArrayList<>();

		int iconType = 0;
		for(TransitModel transitIndex : transitModels) {
			if(pointIconList.size() > 0) {
				pointIconList.remove(pointIconList.size()-1);
				iconType = 3;
			}

			// A leg counts as a transfer when its walk time description is non-empty.
			transitIndex.setTransfer(transitIndex.getTrans_walk_time_desc().length() > 0);
			ArrayList<StationModel> stations = transitIndex.getStations();
			int endLoc = stations.size() - 1;
			for(StationModel stationIndex : stations) {
				if(stationIndex.equals(stations.get(endLoc))) {
					iconType = 2;
				}
				pointIconList.add( DBHandler.shared().getDicStationPoint(stationIndex.getSid(), iconType) );
				iconType = 9;
			}
		}

		// The icon list and the path model are stored in AppManager before the panel opens, so the
		// map draws the same route the panel lists.
		appManager.setPointIconList(pointIconList);
		appManager.setSearchPathModel(data);
		searchPathInfoSubView.setSearchPathInfo(transitModels);
		showSearchPathInfoView();

		float pointX = appManager.getStartPointData().getPT_X();
		// Scrolls to a point 100 map units above the start station.
		float pointY = appManager.getStartPointData().getPT_Y() - 100;
		mMapImageView.moveScrollPoint(pointX, pointY);

		showMapButton(false);
	}

	/**
	 * Shows or hides the two map icon buttons, the screen button and the location button together.
	 */
	private void showMapButton(boolean visibleFlag) {
		if(visibleFlag) {
			findViewById(R.id.mapIconButton1).setVisibility(View.VISIBLE);
			findViewById(R.id.mapIconButton2).setVisibility(View.VISIBLE);
			findViewById(R.id.screeButton).setVisibility(View.VISIBLE);
			findViewById(R.id.locationButton).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.mapIconButton1).setVisibility(View.GONE);
			findViewById(R.id.mapIconButton2).setVisibility(View.GONE);
			findViewById(R.id.screeButton).setVisibility(View.GONE);
			findViewById(R.id.locationButton).setVisibility(View.GONE);
		}
	}

	/**
	 * Created lazily on first scroll; its single runnable slides the map buttons back in.
	 */
	Handler iconMenuHandler = null;
	Runnable iconMenuRunnable = new Runnable() {
		@Override
		public void run() {
			showMapButtonView();
		}
	};
	/**
	 * 지도 스크롤 중 버튼 감춤
	 */
	private void hideMapButtonView() {
		// Each scroll event reschedules the slide-in for 300 ms later, so the buttons return 300
		// ms after the last event: events at 0, 100 and 200 ms bring them back at 500 ms. The
		// slide-out, one button-width to the right over 150 ms, starts only on the first hide.
		if(iconMenuHandler == null) {
			iconMenuHandler = new Handler();
		}
		iconMenuHandler.removeCallbacks(iconMenuRunnable);
		iconMenuHandler.postDelayed(iconMenuRunnable, 300);

		if(mapButtonViewFlag) {
			return;
		}

		mapButtonViewFlag = true;
		Animation translationX1 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);

		// fillAfter keeps the slid-out position after the animation ends, so the buttons stay
		// hidden until the reverse animation runs.
		translationX1.setFillAfter(true);
		translationX1.setDuration(150);
		findViewById(R.id.mapButtonView).startAnimation(translationX1);
	}

	/**
	 * Runs only after a hide, sliding the buttons back from one width to the right over 150 ms and
	 * clearing the flag.
	 */
	private void showMapButtonView() {
		if(!mapButtonViewFlag) {
			return;
		}
		mapButtonViewFlag = false;
		Animation translationX1 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);

		translationX1.setFillAfter(true);
		translationX1.setDuration(150);
		findViewById(R.id.mapButtonView).startAnimation(translationX1);
	}

	/**
	 * Opens the location screen only when GPS is on and location permission is granted. Each
	 * failing check shows its own prompt, and the answer returns through onActivityResult or
	 * onRequestPermissionsResult, which call this again.
	 */
	private void getMyLocationService() {
		if(!chkGpsService() || !checkSelfPermission()){
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, MyLocationActivity.class);
		startActivity(intent);
	}

	private void checkPushPermission() {
		// A stored answer of 1 or 2 from an earlier permission result ends here, so the user is
		// asked at most once.
		int iFCM = appManager.getMySharedPreferences("SubwayPostNotifications", 0);
		if(iFCM > 0) {
			//1 허용, 2 비동의
			return;
		}
		// POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
		// are never asked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_POST_NOTIFICATIONS);
			}
		}
	}

	/**
	 * Checks only the GPS provider. When it is off, a dialog offers the location settings screen,
	 * opened with REQUEST_LOCATION_SETTING so onActivityResult can retry when the user returns.
	 */
	private boolean chkGpsService() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
			String msg1 = getString(R.string.위치서비스기능을설정되어있지않습니다);
			String msg2 = getString(R.string.설정);
			String msg3 = getString(R.string.닫기);

			AlertErrorDialog dialog = new AlertErrorDialog(this,msg1,msg2,msg3,new AlertErrorDialog.OnResultListener() {
				@Override
				public void OnResult(boolean result) {
					if(result==true){
						Intent mIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						mIntent.addCategory(Intent.CATEGORY_DEFAULT);
						startActivityForResult(mIntent, REQUEST_LOCATION_SETTING);
					}
				}
			});
			dialog.show();
			return false;
		}
		return true;
	}

	/**
	 * Checks fine location permission and requests it when missing, returning false so the caller
	 * stops; onRequestPermissionsResult resumes the flow.
	 */
	public boolean checkSelfPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
			ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_LOCATION);
			return false;
		}
		return true;
	}

	/**
	 * A granted location permission retries getMyLocationService; a denied one offers this app's
	 * details settings screen. The notification answer is saved as 1 (granted) or 2 (any other
	 * result, including an empty result array), so checkPushPermission stops asking.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_LOCATION: {
				if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
					getMyLocationService();
				} else {
					String msg1 = getString(R.string.위치서비스기능을설정되어있지않습니다);
					String msg2 = getString(R.string.설정);
					String msg3 = getString(R.string.닫기);

					AlertErrorDialog dialog = new AlertErrorDialog(this,msg1,msg2,msg3,new AlertErrorDialog.OnResultListener() {
						@Override
						public void OnResult(boolean result) {
							if(result==true){
								Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								mIntent.setData(Uri.parse("package:" + getPackageName()));
								startActivity(mIntent);
							}
						}
					});
					dialog.show();
				}
			}break;
			case REQUEST_POST_NOTIFICATIONS: {
				if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
					appManager.setMySharedPreferences("SubwayPostNotifications", 1);
				} else {
					appManager.setMySharedPreferences("SubwayPostNotifications", 2);
				}
			}break;
		}
	}

	/**
	 * Handles the local broadcasts registered in onCreate, dispatching on "TYPE". "STATION_ID"
	 * with ACTION 0 selects the station, and a non-zero ACTION sets it as start (1) or finish (any
	 * other value) 10 ms later on the main looper. "SEARCH_PATH" searches between PID1 and PID2,
	 * and "FCM" shows the popup only when urlPath is present.
	 */
	BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String BROADCAST_TYPE = intent.getStringExtra("TYPE");
			if("STATION_ID".equals(BROADCAST_TYPE)) {
				closeSubView();
				int PID = intent.getIntExtra("PID", 0);
				int action = intent.getIntExtra("ACTION", 0);
				if(action == 0) {
					setSelectedStationPID(PID, 0);
				} else {
					if(PID > 0) {
						Bundle bundleData = DBHandler.shared().getDicStationPointToPID(PID);
						if(bundleData != null) {
							StationPointModel pointModel = new StationPointModel();
							pointModel.setPointData(bundleData);
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									mMapImageView.selectedStationData(pointModel.getPT_X(), pointModel.getPT_Y());
									if (action == 1) {
										setStartStationAction(pointModel);
									}else{
										setFinishStationAction(pointModel);
									}
									// The selection is cleared after the start or finish is set,
									// so the station menu does not keep pointing at a station
									// picked from outside.
									appManager.clearSelectedPointData();
								}
							}, 10);
						}
					}
				}
			} else if("SEARCH_PATH".equals(BROADCAST_TYPE)) {
				closeSubView();
				appManager.clearSearchPathData();
				int sPID = intent.getIntExtra("PID1", 0);
				int fPID = intent.getIntExtra("PID2", 0);
				setSearchPathAction(sPID, fPID);
			} else if("FCM".equals(BROADCAST_TYPE)) {
				String urlPath = intent.getStringExtra("urlPath");
				if(urlPath != null) {
					fcmPopupSubView.showViewAnimation(intent.getStringExtra("message"), urlPath);
				}
			}
		}
	};

}
