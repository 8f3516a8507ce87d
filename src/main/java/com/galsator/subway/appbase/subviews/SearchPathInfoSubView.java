/*
 * Shows the result of a route search inside a layout: a summary of distance, time, stop count,
 * transfers and fares, start and finish names with line icons, and a list of rows built from the
 * search's transits. Callers hand in transits with setSearchPathInfo and open the panel with
 * showSubView. showSubView restores favorite, path-type and list-visibility state, then
 * reloadListData flattens the transits into arrListData. The adapter reads arrListData directly,
 * so every rebuild clears it and notifies the adapter. Share, map and favorites actions take the
 * route's ends from the first and last rows, and button taps go to a listener that defaults to a
 * no-op.
 */
package com.galsator.subway.appbase.subviews;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.AlertShereDialog;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.appmanager.StationImagFile;
import com.galsator.subway.appbase.models.PathPointModel;
import com.galsator.subway.appbase.models.SearchPathModel;
import com.galsator.subway.appbase.models.StationModel;
import com.galsator.subway.appbase.models.TransitModel;
import com.galsator.subway.appbase.rowcell.SearchPathListRow1;
import com.galsator.subway.appbase.rowcell.SearchPathListRow2;
import com.galsator.subway.appbase.rowcell.SearchPathListRow3;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class SearchPathInfoSubView extends RelativeLayout {

	Context mContext;

	/**
	 * Set by cmdSearchPathType to 1 for the second path type and to 2 for any other value; it
	 * stays 0 until then. The share link sends opt 1 only when this is 1.
	 */
	int iSearchPathOpt = 0;
	ImageButton favoritesButton = null;
	ImageView startIconView = null;
	TextView startNameView = null;
	ImageView finishIconView = null;
	TextView finishNameView = null;
	Button pathTypeButton1 = null;
	Button pathTypeButton2 = null;

	TextView valueTextView1 = null;
	TextView valueTextView2 = null;
	TextView valueTextView3 = null;
	TextView valueTextView4 = null;
	TextView valueTextView5 = null;
	TextView valueTextView6 = null;
	TextView pathListTextView = null;
	LinearLayout pathListView = null;

	LinearLayout listView = null;

	SearchPathListAdapter listAdapter = null;

	/**
	 * Transits copied in by setSearchPathInfo; showListButtonAction flips their show-list flag, so
	 * they are the state each rebuild starts from.
	 */
	ArrayList<TransitModel> transits = null;
	/**
	 * Flat rows rebuilt from transits by reloadListData and read by the adapter by position; the
	 * first row is the route's start and the last its finish.
	 */
	ArrayList<PathPointModel> arrListData = null;

	/**
	 * No-op listener used while none is set, so the close and path-type handlers can call
	 * subViewListener without null checks.
	 */
	private static final OnClickSubViewListener NULL_SUBVIEW_LISTENER = new OnClickSubViewListener() {
		@Override
		public void closeSearchPathView() {

		}

		@Override
		public void changeSearchPathType(int type) {

		}
	};
	protected OnClickSubViewListener subViewListener = NULL_SUBVIEW_LISTENER;

	public SearchPathInfoSubView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		View view = null;
		view = LayoutInflater.from(context).inflate(R.layout.subview_search_path_view, null);
		// The inflated tree is attached before initView, so initListView, which searches this
		// layout rather than the inflated view, can find the list.
		this.addView(view);
		initView(view);
	}

	private void initView(View v) {
		transits = new ArrayList<TransitModel>();
		arrListData = new ArrayList<PathPointModel>();

		v.findViewById(R.id.closeButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSubView();
			}
		});
		v.findViewById(R.id.pathListButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the list: a hidden or gone list is shown, a visible one is hidden.
				boolean bShowListView = pathListView.getVisibility() != View.VISIBLE;
				cmdSearchPathListAction(bShowListView);
			}
		});
		v.findViewById(R.id.shereButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share, map and favorites actions read the first and last rows as the route's
				// start and finish, so with no rows they do nothing.
				if (arrListData.isEmpty()) {
					return;
				}
				PathPointModel sData = arrListData.get(0);
				PathPointModel fData = arrListData.get(arrListData.size() - 1);

				String sid = "" + sData.getSid();
				String fid = "" + fData.getSid();
				// Path type 1 maps to opt 1; both 0, before any selection, and 2 send opt 2.
				int opt = 2;
				if (iSearchPathOpt == 1) opt = 1;

				String url = String.format("/ssubway/%s/%s?lng=%s&opt=%d&cid=%d", sid, fid, mContext.getString(R.string.AREA_STRING), opt, AppManager.shared().cid);
				try {
					// The whole path and query are encoded as one value so they survive as the url
					// parameter of the share page; on failure the trace is printed and the raw
					// string is kept.
					url = URLEncoder.encode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String appUrl = "https://map.metro-app.example/share_link.html?url=" + url;

				AlertShereDialog alertDialog = new AlertShereDialog(mContext, appUrl, new AlertShereDialog.OnResultListener() {
					@Override
					public void OnResult(boolean result) {
					}
				});
				alertDialog.show();

				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "search_result", "result_bt_share", "검색결과_공유버튼");
			}
		});
		v.findViewById(R.id.pathMapButton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (arrListData.isEmpty()) {
					return;
				}
				PathPointModel sData = arrListData.get(0);
				PathPointModel fData = arrListData.get(arrListData.size() - 1);
				float sx, sy, fx, fy;
				String n1, n2;
				sx = (float) sData.getX();
				sy = (float) sData.getY();
				fx = (float) fData.getX();
				fy = (float) fData.getY();
				n1 = sData.getName();
				n2 = fData.getName();

				// Locale.US keeps a dot as the decimal separator in the four coordinates whatever
				// the device locale, and Uri.encode escapes the station names for the query.
				String url = String.format(Locale.US, "%s/%f/%f/%f/%f?n1=%s&n2=%s", "https://map.metro-app.example/swalk", sx, sy, fx, fy, Uri.encode(n1), Uri.encode(n2));
				AppManager.shared().showMapStartActivityToUrl(url);

				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "search_result", "result_map", "검색결과_지도");
				AppManager.shared().sendAnalyticsBrowser(mFirebaseAnalytics, url);
			}
		});
		favoritesButton = v.findViewById(R.id.favoritesButton);
		favoritesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				// The button's selected state stands for whether this start and finish pair is
				// stored, so one tap removes it or adds it.
				if (favoritesButton.isSelected()) {
					_deleteFavoritesAction();
					AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "역선택", "result_bt_favorites_del", "경로검색 즐겨찾기 제거");
				} else {
					_insertFavoritesAction();
					AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "역선택", "result_bt_favorites", "경로검색 즐겨찾기");
				}
			}
		});
		pathTypeButton1 = v.findViewById(R.id.pathTypeButton1);
		pathTypeButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Highlights the button locally, then lets the listener act on the new type 0.
				SearchPathInfoSubView.this.cmdSearchPathType(0);
				subViewListener.changeSearchPathType(0);

				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "search_result", "result_time", "검색결과_최소시간");
			}
		});
		pathTypeButton2 = v.findViewById(R.id.pathTypeButton2);
		pathTypeButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchPathInfoSubView.this.cmdSearchPathType(1);
				subViewListener.changeSearchPathType(1);

				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "search_result", "result_trasfer", "검색결과_최소환승");
			}
		});

		startIconView = (ImageView)v.findViewById(R.id.startIconView);
		startNameView = (TextView)v.findViewById(R.id.startNameView);
		finishIconView = (ImageView)v.findViewById(R.id.finishIconView);
		finishNameView = (TextView)v.findViewById(R.id.finishNameView);

		valueTextView1 = (TextView)v.findViewById(R.id.valueTextView1);
		valueTextView2 = (TextView)v.findViewById(R.id.valueTextView2);
		valueTextView3 = (TextView)v.findViewById(R.id.valueTextView3);
		valueTextView4 = (TextView)v.findViewById(R.id.valueTextView4);
		valueTextView5 = (TextView)v.findViewById(R.id.valueTextView5);
		valueTextView6 = (TextView)v.findViewById(R.id.valueTextView6);
		pathListView = (LinearLayout)v.findViewById(R.id.pathListView);
		pathListTextView = v.findViewById(R.id.pathListTextView);

		// Starts with the list hidden, which also logs the hide analytics event.
		cmdSearchPathListAction(false);


		initListView();
	}

	private void initListView() {

		listAdapter = new SearchPathListAdapter(mContext);

		ListView list = findViewById(R.id.listView);
		list.setAdapter(listAdapter);
	}

	/**
	 * Keeps exactly one of the two type buttons selected; any value other than 1, such as 0,
	 * selects the first button and records 2 in iSearchPathOpt.
	 */
	private void cmdSearchPathType(int opt) {

		if (opt == 1) {
			pathTypeButton1.setSelected(false);
			pathTypeButton2.setSelected(true);
			iSearchPathOpt = 1;
		}
		else {
			pathTypeButton1.setSelected(true);
			pathTypeButton2.setSelected(false);
			iSearchPathOpt = 2;
		}
	}

	/**
	 * Sets the toggle label and the list visibility together and logs an event on every call,
	 * including calls that keep the current state, such as those from initView and closeSubView.
	 */
	private void cmdSearchPathListAction(boolean bShow) {

		if (bShow) {
			pathListTextView.setText(mContext.getText(R.string.목록숨김));
			pathListView.setVisibility(View.VISIBLE);

			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
			AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "search_result", "result_route", "검색결과_목록보기");
		}
		else {
			pathListTextView.setText(mContext.getText(R.string.목록보기));
			pathListView.setVisibility(View.GONE);

			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
			AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "search_result", "result_route", "검색결과_목록숨김");
		}
	}

	/**
	 * Favorite state is keyed on the start and finish point ids held by AppManager, not on the
	 * rows' station ids.
	 */
	private void checkFavoritesCode() {
		int sid = AppManager.shared().getStartPointData().getPID();
		int fid = AppManager.shared().getFinishPointData().getPID();

		boolean favorites = AppManager.shared().checkFavoritesCode(sid, fid);
		favoritesButton.setSelected(favorites);
	}

	private void _insertFavoritesAction() {
		// Line ids come from the first and last rows, so nothing is stored while the list is
		// empty. Point ids and names come from AppManager's start and finish points. The button
		// turns selected only when the insert reports success.
		if (arrListData.isEmpty()) {
			return;
		}
		PathPointModel sData = arrListData.get(0);
		PathPointModel fData = arrListData.get(arrListData.size() - 1);
		int sPid = AppManager.shared().getStartPointData().getPID();
		int fPid = AppManager.shared().getFinishPointData().getPID();
		int sLid = sData.getLid();
		int fLid = fData.getLid();
		String sName = AppManager.shared().getStartPointData().getNAME();
		String fName = AppManager.shared().getFinishPointData().getNAME();
		boolean b = AppManager.shared().insertFavoritesPath(sPid, fPid, sLid, fLid, sName, fName);
		if (b) {
			favoritesButton.setSelected(true);
		}
	}

	private void _deleteFavoritesAction() {
		int sPid = AppManager.shared().getStartPointData().getPID();
		int fPid = AppManager.shared().getFinishPointData().getPID();

		// The button is cleared only when the delete reports success, so a failed delete leaves it
		// selected.
		boolean b = AppManager.shared().deleteFavoritesData(sPid, fPid);
		if (b) {
			favoritesButton.setSelected(false);
		}
	}

	public void setSearchPathInfoView() {

		SearchPathModel mSearchPath = AppManager.shared().getSearchPathModel();
		
		if (mSearchPath != null) {
			// Distance is divided by 1000 and shown with two decimals, so 12340 gives 12.34.
			// String.format uses the default locale here, so the separator follows the device.
			String total_dis = String.format("%.2f", mSearchPath.getTotal_distance() / 1000f);
			valueTextView1.setText(total_dis);
			valueTextView2.setText("" + mSearchPath.getTotal_time());
			valueTextView3.setText("" + mSearchPath.getStation_count());
			valueTextView4.setText("" + mSearchPath.getTrans_count());
			// A card fare of zero or below puts the same placeholder text in both fare fields and
			// hides their two labels; a positive fare shows both amounts and the labels.
			if (mSearchPath.getTotal_card_pay() > 0) {
				valueTextView5.setText("" + mSearchPath.getTotal_card_pay());
				valueTextView6.setText("" + mSearchPath.getTotal_cash_pay());

				findViewById(R.id.descTextView5).setVisibility(View.VISIBLE);
				findViewById(R.id.descTextView6).setVisibility(View.VISIBLE);
			}
			else {
				String str = mContext.getString(R.string.조정중);
				valueTextView5.setText(str);
				valueTextView6.setText(str);

				findViewById(R.id.descTextView5).setVisibility(View.GONE);
				findViewById(R.id.descTextView6).setVisibility(View.GONE);
			}
		}
		else {
			// With no search model the summary fields are emptied, while the names and icons below
			// still follow the rows.
			valueTextView1.setText(null);
			valueTextView2.setText(null);
			valueTextView3.setText(null);
			valueTextView4.setText(null);
			valueTextView5.setText(null);
			valueTextView6.setText(null);
		}

		if (arrListData.size() > 0) {

			// Start Finish Info
			PathPointModel sData = arrListData.get(0);
			PathPointModel fData = arrListData.get(arrListData.size() - 1);

			startNameView.setText(sData.getName());
			finishNameView.setText(fData.getName());

			String fileName;
			int mID;
			
			// Icons are found by a resource name built from the city id and the row's line id,
			// then looked up as drawables in the app package.
			fileName = StationImagFile.getStationIconName("small", AppManager.shared().cid, sData.getLid());
			mID = mContext.getResources().getIdentifier(fileName, "drawable", mContext.getPackageName());
			startIconView.setImageResource(mID);

			fileName = StationImagFile.getStationIconName("small", AppManager.shared().cid, fData.getLid());
			mID = mContext.getResources().getIdentifier(fileName, "drawable", mContext.getPackageName());
			finishIconView.setImageResource(mID);
		}
	}
	public void setSearchPathInfo(ArrayList<TransitModel> data) {
		// The caller's list is copied in, so later changes to that list do not touch transits, and
		// null simply empties it. Rows are rebuilt only while this view is visible; otherwise
		// showSubView rebuilds them.
		transits.clear();
		if (data != null) {
			transits.addAll(data);
		}
		if (getVisibility() == View.VISIBLE) {
			reloadListData();
		}
	}
	public void reloadListData() {
		arrListData.clear();
		listAdapter.notifyDataSetChanged();

		// Each transit becomes a start cell of type 1 for its first station, then, when its list
		// is shown, one row per middle station, then an end cell of type 2. With stations A, B, C,
		// D shown this gives A, B, C and an end cell D; collapsed it gives A and an end cell D; a
		// transit with one station gives only its start cell.
		for (TransitModel transit : transits) {

			ArrayList<StationModel> stations = transit.getStations();

			PathPointModel p;

			int i = 0;
			for (StationModel station : stations) {

				p = new PathPointModel();

				if (i == 0) {
					p.setCellType(1);
					p.setLine_name(transit.getLine_name());
					p.setShowList(transit.isShowList());
					p.setLid(transit.getLid());
					p.setSid(station.getSid());
					p.setX(station.getX());
					p.setY(station.getY());
					p.setTotal_time_desc(transit.getTotal_time_desc());
					p.setTrans_gate_desc(transit.getTrans_gate_desc());
					p.setStation_count(transit.getStation_count());
					p.setName(station.getName());
					p.setNameKr(station.getName_kr());
					p.setSt_number(station.getSt_number());

					arrListData.add(p);
				}
				else {
					// Middle rows set no cell type; the adapter draws any row whose type is not
					// positive with the third row layout.
					if (transit.isShowList() && stations.size() > (i + 1)) {
						p.setName(station.getName());
						p.setNameKr(station.getName_kr());
						p.setTime_desc(station.getTime_desc());
						p.setX(station.getX());
						p.setY(station.getY());
						p.setLid(transit.getLid());
						p.setSid(station.getSid());
						p.setSt_number(station.getSt_number());

						arrListData.add(p);
					} else {
						// A collapsed transit or its last station closes the segment with an end cell
						if (!transit.isShowList()) {
							// When collapsed, the second station is replaced by the last one, so
							// the end cell takes the last station's id, coordinates and number;
							// the break then skips the rest.
							station = stations.get(stations.size() - 1);
						}
						p.setCellType(2);
						p.setLine_name(transit.getLine_name());
						p.setLid(transit.getLid());
						p.setSid(station.getSid());
						p.setX(station.getX());
						p.setY(station.getY());
						p.setTrans_walk_time_desc(transit.getTrans_walk_time_desc());
						p.setTransfer(transit.isTransfer());
						p.setStation_count(transit.getStation_count());
						p.setName(stations.get(stations.size() - 1).getName());
						p.setNameKr(stations.get(stations.size() - 1).getName_kr());
						p.setSt_number(station.getSt_number());

						arrListData.add(p);
						break;
					}
				}

				i++;
			}
		}

		listAdapter.notifyDataSetChanged();

		// Refreshes the summary so the start and finish names and icons match the new first and
		// last rows.
		setSearchPathInfoView();
	}

	/**
	 * Favorites and path type come from AppManager, the list keeps its current visibility, and
	 * only then are rows rebuilt, which also refreshes the summary.
	 */
	private void setSearchPathData() {

		int pathType = AppManager.shared().getiSearchPathType();
		boolean showPathList = pathListView.getVisibility() == VISIBLE;

		checkFavoritesCode();
		cmdSearchPathType(pathType);

		cmdSearchPathListAction(showPathList);

		reloadListData();
	}

	public void showSubView() {
		setVisibility(View.VISIBLE);
		setSearchPathData();

		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
		AppManager.shared().sendAnalyticsScreenview(mFirebaseAnalytics, "search_result", "경로탐색결과 페이지");
	}
	/**
	 * Hides the panel, drops all rows and transits, then tells the listener; a later showSubView
	 * has nothing to list until setSearchPathInfo supplies transits again.
	 */
	public void closeSubView() {
		setVisibility(View.GONE);
		cmdSearchPathListAction(false);
		clearSearchPathData();

		subViewListener.closeSearchPathView();
	}
	private void clearSearchPathData() {
		arrListData.clear();
		transits.clear();
		cmdSearchPathListAction(false);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Adapter over the enclosing view's arrListData; it also handles taps on the start cells'
	 * expand buttons.
	 */
	public class SearchPathListAdapter extends BaseAdapter implements OnClickListener {
		private LayoutInflater inflater;

		public SearchPathListAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arrListData.size();
		}

		@Override
		public Object getItem(int position) {
			return arrListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PathPointModel mm = arrListData.get(position);

			int cellType = mm.getCellType();

			View view = null;

			// Rows are split by cell type: 1 uses the first row layout, other positive types the
			// second, and zero or below the third.
			if (cellType > 0) {

				if (cellType == 1) {

					SearchPathListRow1 r1 = null;

					// Each inflated row gets its cell type as its view id, so a recycled view is
					// reused only when its id matches this row's type; otherwise a new row of the
					// right layout is inflated.
					if ((convertView != null) && (convertView.getId() == cellType)) {
						view = convertView;
						r1 = (SearchPathListRow1) view.getTag();
					} else {
						view = inflater.inflate(R.layout.cell_search_path_list_row1, parent, false);
						r1 = new SearchPathListRow1(view);
						view.setTag(r1);
						view.setId(cellType);
					}

					// The expand button appears only for segments whose station count is above
					// one.
					if (mm.getStation_count() > 1) {
						r1.showListButton.setVisibility(View.VISIBLE);
					} else {
						r1.showListButton.setVisibility(View.GONE);
					}

					r1.setCellData(mContext, mm, mm.isShowList(), position);

					// The position is stored in the button's tag for onClick and is reset on every
					// bind, because recycled rows move between positions.
					r1.showListButton.setOnClickListener(this);
					r1.showListButton.setTag(position);
				} else {

					SearchPathListRow2 r2 = null;

					if ((convertView != null) && (convertView.getId() == cellType)) {
						view = convertView;
						r2 = (SearchPathListRow2) view.getTag();
					} else {
						view = inflater.inflate(R.layout.cell_search_path_list_row2, parent, false);
						r2 = new SearchPathListRow2(view);
						view.setTag(r2);
						view.setId(cellType);
					}

					r2.setCellData(mContext, mm);
				}
			} else {

				SearchPathListRow3 r3 = null;

				if ((convertView != null) && (convertView.getId() == cellType)) {
					view = convertView;
					r3 = (SearchPathListRow3) view.getTag();
				} else {
					view = inflater.inflate(R.layout.cell_search_path_list_row3, parent, false);
					r3 = new SearchPathListRow3(view);
					view.setTag(r3);
					view.setId(cellType);
				}

				r3.setCellData(mContext, mm);
			}

			return view;
		}

		@Override
		public void onClick(View v) {
			// Reads the position stored at bind time.
			int tag = (Integer) v.getTag();
			showListButtonAction(tag);
		}
	}

	private void showListButtonAction(int tag) {
		// Positions past the rows are ignored. The row is matched to the transit whose first
		// station has the same id, and the first match wins. That transit's flag is set to the
		// opposite of the row's, then the list is rebuilt.
		if (arrListData.size() > tag) {
			PathPointModel pointObj = arrListData.get(tag);
			for (TransitModel t : transits) {
				ArrayList<StationModel> sArr = t.getStations();
				if (pointObj.getSid() == sArr.get(0).getSid()) {
					t.setShowList(!pointObj.isShowList());
					break;
				}
			}
			reloadListData();

			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
			AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "search_result", "result_bt_allroute", "검색결과_경유지보기");
		}
	}

	/**
	 * Null restores the no-op listener, so subViewListener is never null.
	 */
	public void setOnClickSubViewListener(OnClickSubViewListener listener) {
		if (listener == null) {
			subViewListener = NULL_SUBVIEW_LISTENER;
		} else {
			subViewListener = listener;
		}
	}

	/**
	 * Receives the close event and the newly chosen path type, 0 or 1, from the type buttons.
	 */
	public interface OnClickSubViewListener {
		void closeSearchPathView();
		void changeSearchPathType(int type);
	}
}
