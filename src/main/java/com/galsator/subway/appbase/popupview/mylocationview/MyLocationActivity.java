/*
 * Searches for subway stations near the device through SearchLocationManager and shows them in a
 * list. Tapping a row sends that station's PID as a local broadcast and closes the screen. Each
 * search arms a 20 second timeout message on timeoutHandler, and the search callbacks remove it.
 * If the timeout fires, the search is cancelled and a dialog offers the system location settings;
 * on return the search restarts if GPS is on. onDestroy drops any pending timeout and cancels a
 * running search.
 */
package com.galsator.subway.appbase.popupview.mylocationview;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsator.subway.AppUtil;
import com.galsator.subway.PreferenceManager;
import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.AlertErrorDialog;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.appmanager.SearchLocationManager;
import com.galsator.subway.appbase.rowcell.MyLocationListRow;

import java.util.ArrayList;

public class MyLocationActivity extends AppCompatActivity {

    /**
     * Links the settings screen started in showLocationTimeout to the check in onActivityResult.
     */
    final int REQUEST_LOCATION_SETTING = 901;
    /**
     * Null until a search starts, and reset to null after a result or a failure, so the next
     * myLocationUpdates builds a fresh manager.
     */
    SearchLocationManager locationManager = null;
    ArrayList<Bundle> arrListData = null;
    ListViewAdapter listAdapter = null;
    ListView listView = null;

    /**
     * Messages with what 1 carry a Runnable in obj, which is run when the message arrives.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ((Runnable) msg.obj).run();
            }
        }
    };
    /**
     * Delay in milliseconds, so a search gets 20 seconds before the timeout dialog appears.
     */
    private static final long TIMEOUT = 20000;

    //Firebase Analytics
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_LOCATION_SETTING) {
            // This local variable hides the field and refers to the system location service.
            LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            // The search restarts only if GPS is on after the user returns from settings;
            // otherwise the screen stays as it was.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                myLocationUpdates();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is set only when the whole app went to the background, not when another screen
        // of the app covers this one.
        if (AppUtil.isAppIsInBackground(this)) {
            PreferenceManager.setBoolean(this, "BannerActionReloadFlag", true);
        }
    }

    @Override
    protected void onDestroy() {
        // A search still running when the screen closes stops with it, timeout included.
        timeoutHandler.removeMessages(1);
        if (locationManager != null) {
            locationManager.cancelLocationUpdates();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_location_view);
        AppManager.setStatusBarColor(this, getString(R.string.statusBarColor));

        initView();
        initListView();

        // Runs after initListView because the search listener writes into arrListData and
        // listAdapter.
        myLocationUpdates();

        //Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AppManager.shared().sendAnalyticsScreenview(mFirebaseAnalytics, "myposition_subway", "내 주변 지하철");
    }

    private void initView() {

        arrListData = new ArrayList<>();

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeView();
            }
        });
        findViewById(R.id.closeButton2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeView();
            }
        });
    }

    private void myLocationUpdates() {

        // A manager left over from a timed-out search is not reset to null, so a retry from
        // settings reuses it.
        if (locationManager == null) {
            locationManager = new SearchLocationManager();
            locationManager.initLocation(this);
        }

        // The listener is set again on every call, so each retry installs fresh callbacks.
        locationManager.setSearchLocationListener(new SearchLocationManager.SearchLocationListener() {
            @Override
            public void onSearchLocationListener(ArrayList<Bundle> arr) {

                // Clearing first makes each result replace the list instead of adding to it; an
                // empty or null result hides the list.
                arrListData.clear();

                if (arr != null && arr.size() > 0) {
                    arrListData.addAll(arr);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.INVISIBLE);

                    //Firebase - 내주변지하철 검색결과없음
                    AppManager.shared().sendAnalyticsScreenview(mFirebaseAnalytics, "myposition_subway_noresult", "내 주변 지하철_검색결과없음");
                }
                listAdapter.notifyDataSetChanged();

                // Dropping the manager and removing the timeout stops the timeout dialog from
                // appearing after results have arrived.
                locationManager = null;
                timeoutHandler.removeMessages(1);
            }

            @Override
            public void onFailedLocationListener() {
                String message = getString(R.string.위치정보를가져오지못했습니다);
                AlertErrorDialog dialog = new AlertErrorDialog(MyLocationActivity.this, message, 1,
                        new AlertErrorDialog.OnResultListener() {
                            @Override
                            public void OnResult(boolean isPositive) {
                                closeView();
                            }
                        });
                dialog.show();
                locationManager = null;
                timeoutHandler.removeMessages(1);
            }

            @Override
            public void onCancelLocationListener() {
                // On cancel the manager is not reset; the screen just closes without the timeout
                // firing.
                timeoutHandler.removeMessages(1);
                closeView();
            }
        });
        locationManager.searchLocationUpdates(25);

        // The timeout Runnable reads the locationManager field when it fires, not when it is
        // created.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = new Runnable() {
            @Override
            public void run() {
                // Stops the unfinished search before offering settings, so a late result cannot
                // arrive behind the dialog.
                locationManager.cancelLocationUpdates();
                showLocationTimeout();
            }
        };
        // Any callback that removes what 1 messages disarms this timeout.
        timeoutHandler.sendMessageDelayed(msg, TIMEOUT);
    }

    private void initListView() {
        listView = (ListView)findViewById(R.id.listView);
        listAdapter = new ListViewAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long id) {

                // Ignores a tap on a position that is no longer in arrListData.
                if (arrListData.size() > idx) {
                    Bundle bundle = arrListData.get(idx);

                    // Receivers of this local action get TYPE STATION_ID and the station's PID
                    // read from the row's Bundle.
                    Intent intent = new Intent("com.galsator.subway.LOCAL_BROAD_CASTING");
                    intent.putExtra("TYPE", "STATION_ID");
                    intent.putExtra("PID", bundle.getInt("PID"));
                    LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);

                    closeView();
                }
            }
        });
    }

    private void closeView() {
        finish();
    }

    private void showLocationTimeout() {
        // Skips the dialog if the screen is already closing, for example after back or close was
        // pressed during the search.
        if (isFinishing() == false) {
            String message = getString(R.string.위치정보를받아오지);
            String ok = getString(R.string.설정);
            String cancel = getString(R.string.닫기);
            AlertErrorDialog dialog = new AlertErrorDialog(this, message, Gravity.LEFT,
                    ok, cancel,
                    new AlertErrorDialog.OnResultListener() {
                        @Override
                        public void OnResult(boolean isPositive) {
                            // Positive opens location settings, and onActivityResult handles the
                            // return; negative closes the screen.
                            if (isPositive) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                startActivityForResult(intent, REQUEST_LOCATION_SETTING);
                            } else {
                                closeView();
                            }
                        }
                    });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        closeView();
    }


    //List Adapter
    public class ListViewAdapter extends BaseAdapter {

        Context mContext;

        private LayoutInflater inflater;

        public ListViewAdapter(Context context) {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // Reads the activity's arrListData directly, so the search listener must call
            // notifyDataSetChanged after changing it.
            return arrListData.size();
        }

        @Override
        public Object getItem(int i) {
            return arrListData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every id is 0; the item click handler works only from the position.
            return 0;
        }

        @Override
        public View getView(int idx, View convertView, ViewGroup viewGroup) {

            // CELL_TYPE is fixed at 0, so the switch always takes case 0 and cell is always set
            // before setCellData.
            final int CELL_TYPE = 0;
            Bundle data = arrListData.get(idx);
            MyLocationListRow cell = null;
            switch (CELL_TYPE) {
                case 0:
                    // A new row is inflated and its MyLocationListRow is stored as the tag; a
                    // recycled view gets its holder back from the tag.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.cell_my_location_row, viewGroup, false);
                        cell = new MyLocationListRow(convertView);
                        convertView.setTag(cell);
                    } else {
                        cell = (MyLocationListRow)convertView.getTag();
                    }
                    break;
            }
            cell.setCellData(mContext, data);

            return convertView;
        }
    }
}
