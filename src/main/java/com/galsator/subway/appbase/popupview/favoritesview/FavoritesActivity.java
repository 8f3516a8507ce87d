/*
 * Shows the saved favorites, which are routes and stations, in a list. A tap on a row jumps to
 * that favorite, and in edit mode the user selects rows to delete or rename. Rows come from
 * DBHandler as Bundles held in arrListData. Selected rows are kept as row-id strings in
 * arrSelectRow, and isEditMode switches both what a tap does and how the adapter draws each row.
 * Every change that reaches the database (delete, delete-all or rename) reloads the list through
 * getListData, which also leaves edit mode and clears the selection. Outside edit mode, a tap
 * sends a local broadcast naming the route or station and then finishes the activity.
 */
package com.galsator.subway.appbase.popupview.favoritesview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsator.subway.AppUtil;
import com.galsator.subway.PreferenceManager;
import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.AlertErrorDialog;
import com.galsator.subway.appbase.alertdialog.AlertMessageDialog;
import com.galsator.subway.appbase.alertdialog.AlertTextInputDialog;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.models.DBHandler;
import com.galsator.subway.appbase.rowcell.FavoritesPathListRow;
import com.galsator.subway.appbase.rowcell.FavoritesStationListRow;

import java.util.ArrayList;

public class FavoritesActivity extends AppCompatActivity {

    // 파이어베이스 애널리틱스
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Shown only outside edit mode, while editMenuView is shown only inside it; showEditMenuView
     * always toggles the two together.
     */
    LinearLayout editMenuButton = null;
    LinearLayout editMenuView = null;
    /**
     * One Bundle per favorite as read from the database, read here through the keys rowid, TYPE,
     * PID1, PID2 and TITLE; the adapter reads this list directly.
     */
    ArrayList<Bundle> arrListData = null;
    /**
     * Selected rows as decimal strings of their rowid, e.g. rowid 7 is stored as "7"; because the
     * list holds Strings, contains and remove match by value, not by index.
     */
    ArrayList<String> arrSelectRow = null;
    ListViewAdapter listAdapter = null;
    LinearLayout noDataView = null;

    /**
     * True while the edit menu is shown; it is changed only through showEditMenuView.
     */
    boolean isEditMode = false;
    @Override
    protected void onStop() {
        super.onStop();

        // The flag is only set here; this activity never reads or clears it.
        if (AppUtil.isAppIsInBackground(this) == true) {
            // 앱이 백그라운드로 가면 배너 재로딩 플래그를 설정합니다.
            PreferenceManager.setBoolean(this, "BannerActionReloadFlag", true);
        }
    }

    /*---------------------------------------------------------------------------------------------
     TODO : 엑티비티 생성 로직
     ---------------------------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorites_view);
        AppManager.setStatusBarColor(this, getString(R.string.statusBarColor));

        // google firebase analytics init 작업 -------------------
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // 파이어 베이스 스크린 뷰 (사용자 화면 접속 기록)
        AppManager.shared().sendAnalyticsScreenview(mFirebaseAnalytics, "favorites", "즐겨찾기 페이지");

        // Order matters: initView creates arrSelectRow and the menu views, initListView creates
        // listAdapter, and getListData ends in showEditMenuView, which uses all of them.
        initView();
        initListView();
        getListData();
    }

    /*---------------------------------------------------------------------------------------------
     TODO : 초기화 작업
     ---------------------------------------------------------------------------------------------*/
    private void initView() {
        arrListData = new ArrayList<Bundle>();
        arrSelectRow = new ArrayList<String>();

        editMenuView = (LinearLayout)findViewById(R.id.editMenuView);
        // Starts hidden so the screen opens in normal mode, before getListData sets the mode
        // explicitly.
        editMenuView.setVisibility(View.INVISIBLE);
        noDataView = (LinearLayout)findViewById(R.id.noDataView);

        // 편집 버튼
        editMenuButton = (LinearLayout)findViewById(R.id.editMenuButton);
        editMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditMenuView(true);

                // 파이어 베이스 버튼 클릭 (UI와 non-UI 적용)
                AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "favorites", "favorites_bt_edit", "편집 버튼 클릭");
            }
        });


        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button doubles as cancel: in edit mode it only leaves edit mode, which
                // also drops the selection, and keeps the screen open.
                if (isEditMode) {
                    showEditMenuView(false);
                } else {
                    closeFavoritesView();
                }
            }
        });
        findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteButtonAction();

                // 파이어 베이스 버튼 클릭 (UI와 non-UI 적용)
                AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "favorites", "favorites_del_pop", "삭제 버튼 후 나오는 팝업창");
            }
        });
        findViewById(R.id.deleteAllButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllButtonAction();

                // 파이어 베이스 버튼 클릭 (UI와 non-UI 적용)
                AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "favorites", "favorites_del_all_pop", "전체 삭제 버튼 후 나오는 팝업창");
            }
        });
        findViewById(R.id.titleEditButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleEditButtonAction();

                // 파이어 베이스 버튼 클릭 (UI와 non-UI 적용)
                AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "favorites", "favoirtes_name_pop", "이름 변경 시 나오는 팝업창");
            }
        });
    }

    /*---------------------------------------------------------------------------------------------
     TODO : 삭제버튼 액션
     ---------------------------------------------------------------------------------------------*/
    private void deleteButtonAction() {

        // With nothing selected, only an error dialog is shown and nothing is deleted.
        if (arrSelectRow.size() > 0) {
            // 선택한 항목을 삭제하시겠습니까? , 삭제 , 취소
            String massage = getString(R.string.선택한항목을삭제하시겠습니까);
            String positive = getString(R.string.삭제);
            String negative = getString(R.string.취소);
            AlertMessageDialog alertDlg = new AlertMessageDialog(this, massage, positive, negative, new AlertMessageDialog.OnResultListener() {
                @Override
                public void OnResult(boolean isYesAction) {
                    if (isYesAction) {
                        // Joins the selected row ids with commas in selection order, e.g. "3" then
                        // "7" gives "3,7"; starting from null keeps a comma off the front.
                        String strDeleteList = null;
                        for (String value:arrSelectRow) {
                            if (strDeleteList == null) {
                                strDeleteList = "" + value;
                            } else {
                                strDeleteList += ("," + value);
                            }
                        }
                        // The list is reloaded only on success; on failure the list, edit mode and
                        // selection stay as they were, so the user can try again.
                        boolean result = AppManager.shared().deleteFavoritesDataToRowID(strDeleteList);
                        if (result == true) {
                            // 디비 갱신
                            getListData();
                        }else {
                            // 즐겨찾기 삭제가 실패하였습니다.
                            String massage = getString(R.string.즐겨찾기삭제가실패하였습니다);
                            new AlertErrorDialog(FavoritesActivity.this, massage, 1, null).show();
                        }
                    }

                    // 파이어 베이스 버튼 클릭 (UI와 non-UI 적용)
                    AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "favorites", "favorites_bt_delete", "편집>삭제 버튼 클릭");
                }
            });
            alertDlg.show();

        } else {
            // 삭제할 항목을 선택하여 주십시오
            String massage = getString(R.string.삭제할항목을선택하여주십시오);
            new AlertErrorDialog(this, massage , 1, null).show();
        }
    }

    /*---------------------------------------------------------------------------------------------
     TODO : 전체 삭제 버튼
     ---------------------------------------------------------------------------------------------*/
    private void deleteAllButtonAction() {
        // 모든 항목을 삭제하시겠습니까? , 삭제 , 취소
        String massage = getString(R.string.모든항목을삭제하시겠습니까);
        String positive = getString(R.string.삭제);
        String negative = getString(R.string.취소);
        AlertMessageDialog alertDlg = new AlertMessageDialog(this, massage, positive, negative, new AlertMessageDialog.OnResultListener() {
            @Override
            public void OnResult(boolean isYesAction) {
                if (isYesAction) {

                    // Deletes every favorite regardless of the current selection, so this works
                    // even with no rows selected.
                    boolean result = AppManager.shared().deleteFavoritesDataAll();
                    if (result == true) {
                        // 디비 갱신
                        getListData();

                        // 파이어 베이스 버튼 클릭 (UI와 non-UI 적용)
                        AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "favorites", "favorites_bt_del_all", "편집>전부삭제 버튼 클릭");

                    }else {
                        // 즐겨찾기 삭제가 실패하였습니다.
                        String massage = getString(R.string.즐겨찾기삭제가실패하였습니다);
                        new AlertErrorDialog(FavoritesActivity.this, massage, 1, null).show();
                    }
                }
            }
        });
        alertDlg.show();
    }

    /*---------------------------------------------------------------------------------------------
     TODO : 이름변경버튼 액션
     ---------------------------------------------------------------------------------------------*/
    private void titleEditButtonAction() {
        // Rename needs exactly one selected row; zero selections and two or more selections each
        // get their own error message.
        if (arrSelectRow.size() > 0) {
            if (arrSelectRow.size() == 1) {
                _cmdTitleEditAction();
            } else {
                // 변경할 항목을 한 개만 선택해주십시오.
                String massage = getString(R.string.변경할항목을한개만선택하여주십시오);
                new AlertErrorDialog(this, massage , 1, null).show();
            }
        } else {
            // 변경할 항목을 선택해주십시오.
            String massage = getString(R.string.변경할항목을선택하여주십시오);
            new AlertErrorDialog(this, massage , 1, null).show();
        }
    }

    private void _cmdTitleEditAction() {
        // Keys are built from getInt in the click handler, so parseInt always sees a decimal
        // integer here.
        int rowid = Integer.parseInt(arrSelectRow.get(0));
        String oldTitle = null;
        // Finds the current title by rowid; if no row matches, oldTitle stays null and is passed
        // to the dialog as is.
        for (Bundle bdleValue:arrListData) {
            if (bdleValue.getInt("rowid") == rowid) {
                oldTitle = bdleValue.getString("TITLE");
                break;
            }
        }
        new AlertTextInputDialog(this, oldTitle, new AlertTextInputDialog.OnResultListener() {
            @Override
            public void OnResult(String text) {
                // Reads the selected id again when the dialog returns instead of reusing the outer
                // value; both come from the first entry of arrSelectRow.
                int rowid = Integer.parseInt(arrSelectRow.get(0));
                boolean result = DBHandler.shared().updateFavoritesTitle(text,rowid);
                // On success, getListData reloads the titles and also leaves edit mode; on failure
                // the selection is kept.
                if (result == true) {
                    // 디비 갱신
                    getListData();
                }else {
                    // 이름 변경이 실패하였습니다.
                    String massage = getString(R.string.이름변경이실패하였습니다);
                    new AlertErrorDialog(FavoritesActivity.this, massage, 1, null).show();
                }
            }
        }).show();
    }

    /*---------------------------------------------------------------------------------------------
     TODO : 리스트뷰 초기화
     ---------------------------------------------------------------------------------------------*/
    private void initListView() {
        listAdapter = new ListViewAdapter(this);
        ListView listView = (ListView)findViewById(R.id.listView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Ignores positions beyond the loaded data.
                if (arrListData.size() > position) {
                    Bundle bdleValue = arrListData.get(position);
                    if (isEditMode == false) {
                        Intent intent;
                        // TYPE 1 rows are routes and send both endpoints as PID1 and PID2 with
                        // TYPE SEARCH_PATH; every other TYPE is treated as a single station and
                        // sends its PID1 under the key PID with TYPE STATION_ID.
                        if (bdleValue.getInt("TYPE") == 1) {
                            intent = new Intent("com.galsator.subway.LOCAL_BROAD_CASTING");
                            intent.putExtra("TYPE", "SEARCH_PATH");
                            intent.putExtra("PID1", bdleValue.getInt("PID1"));
                            intent.putExtra("PID2", bdleValue.getInt("PID2"));
                        } else {
                            intent = new Intent("com.galsator.subway.LOCAL_BROAD_CASTING");
                            intent.putExtra("TYPE", "STATION_ID");
                            intent.putExtra("PID", bdleValue.getInt("PID1"));
                        }
                        // Sent through LocalBroadcastManager, so only receivers registered in this
                        // app for the action see it; the activity then finishes at once without
                        // waiting for a reply.
                        LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);

                        closeFavoritesView();

                    } else {
                        // Toggles selection by rowid: a first tap on rowid 12 adds "12", and a
                        // second tap on the same row removes it.
                        String keyValue = "" + bdleValue.getInt("rowid");
                        if (arrSelectRow.contains(keyValue)) {
                            arrSelectRow.remove(keyValue);
                        } else {
                            arrSelectRow.add(keyValue);
                        }
                        checkNoDataView();
                        // Redraws the rows so each one's selected state follows arrSelectRow.
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /*---------------------------------------------------------------------------------------------
     TODO : 즐겨 찾기 디비에서 데이터 가져오기
     ---------------------------------------------------------------------------------------------*/
    private void getListData() {
        // Clears first so that a reload replaces the rows instead of adding to them; a null result
        // from the database leaves an empty list, which shows the no-data view.
        arrListData.clear();
        ArrayList<Bundle> arrData = DBHandler.shared().getArrFavoritesList();
        if (arrData != null) {
            arrListData.addAll(arrData);
        }
        // Always ends in normal mode with no selection, so any reload, including one after a
        // delete or rename, leaves edit mode.
        showEditMenuView(false);
    }

    /*---------------------------------------------------------------------------------------------
     TODO : 에딧뷰 띄우기
     ---------------------------------------------------------------------------------------------*/
    private void showEditMenuView(boolean isShow) {

        isEditMode = isShow;
        // The selection is dropped both when entering and when leaving edit mode, so every edit
        // session starts with nothing selected.
        arrSelectRow.clear();

        if (isEditMode) {
            editMenuButton.setVisibility(View.INVISIBLE);
            editMenuView.setVisibility(View.VISIBLE);
        } else {
            editMenuButton.setVisibility(View.VISIBLE);
            editMenuView.setVisibility(View.INVISIBLE);
        }
        checkNoDataView();
        listAdapter.notifyDataSetChanged();
    }

    private void checkNoDataView() {
        // Depends only on the loaded data, not on edit mode or on the selection.
        if (arrListData != null && arrListData.size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }
    /*---------------------------------------------------------------------------------------------
     TODO : 즐겨찾기 닫기 버튼
     ---------------------------------------------------------------------------------------------*/
    private void closeFavoritesView() {
        this.finish();
    }



    /*---------------------------------------------------------------------------------------------
     TODO : 즐겨찾기 리스트 뷰에 보여줄 리스트 어뎁터 클래스
     ---------------------------------------------------------------------------------------------*/
    public class ListViewAdapter extends BaseAdapter {
        /**
         * Holds the context passed to each row's setCellData; the adapter keeps no data of its own
         * and reads arrListData, arrSelectRow and isEditMode from the activity on each call.
         */
        Context mContext = null;
        private LayoutInflater inflater = null;


        public ListViewAdapter(Context context) {
            mContext = context;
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
            // The same id for every row; the item click handler works from position and does not
            // use this value.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Bundle bundle = arrListData.get(position);
            int nType = bundle.getInt("TYPE");
            String key = "" + bundle.getInt("rowid");

            // 뷰 아이디에 셀 타입을 저장해 두고, 타입이 다르면 새로 inflate 합니다.
            if (nType == 1) {
                FavoritesPathListRow cellview = null;
                // A recycled view is reused only when its id equals this row's TYPE; a fresh view,
                // or a station view handed back for a path position, is inflated anew, and its row
                // holder is stored in the tag.
                if (convertView == null || convertView.getId() != nType) {
                    convertView = inflater.inflate(R.layout.cell_favorites_path_row, parent, false);
                    cellview = new FavoritesPathListRow(convertView);
                    convertView.setTag(cellview);
                    convertView.setId(nType);
                }else {
                    cellview = (FavoritesPathListRow)convertView.getTag();
                }
                cellview.setCellData(mContext, bundle, isEditMode);
                // Selection is looked up by the rowid string, the same form the click handler
                // stores.
                cellview.setCellSelected(arrSelectRow.contains(key));
            } else {
                FavoritesStationListRow cellview = null;
                // Same reuse rule as for paths; the stored id is the row's own TYPE value, so
                // station rows with two different non-1 types do not share views.
                if (convertView == null || convertView.getId() != nType) {
                    convertView = inflater.inflate(R.layout.cell_favorites_station_row, parent, false);
                    cellview = new FavoritesStationListRow(convertView);
                    convertView.setTag(cellview);
                    convertView.setId(nType);
                }else {
                    cellview = (FavoritesStationListRow)convertView.getTag();
                }
                cellview.setCellData(mContext, bundle, isEditMode);
                cellview.setCellSelected(arrSelectRow.contains(key));
            }

            return convertView;
        }
    }
}
