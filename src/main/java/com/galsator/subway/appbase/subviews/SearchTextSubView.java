/*
 * A search panel for stations that switches one list between stored recent picks and database
 * search results, depending on whether the trimmed query text is empty. cmdSearchAction is the
 * hub: text edits, the search and clear buttons and showSubView all run it, and it sets
 * isHistoryList, refills the matching list and toggles the buttons. The adapter reads getListData
 * on every call, so the mode flag and the two lists are the state it renders. Picking a row
 * broadcasts the station inside the app, records it in a history saved as JSON per AppManager cid,
 * and closes the panel. showSubView and closeSubView toggle the panel's visibility and the soft
 * keyboard.
 */
package com.galsator.subway.appbase.subviews;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsator.subway.R;
import com.galsator.subway.appbase.alertdialog.AlertMessageDialog;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.models.DBHandler;
import com.galsator.subway.appbase.models.StationPointModel;
import com.galsator.subway.appbase.rowcell.SearchTextListRow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchTextSubView extends RelativeLayout {
    /**
     * Recent picks, reloaded from storage each time history mode is entered; setHistoryData writes
     * this whole list back, so it must hold the stored history before it is changed.
     */
    ArrayList<StationPointModel> arrHistoryList = null;
    /**
     * Results of the last non-blank query, cleared and refilled on each search.
     */
    ArrayList<StationPointModel> arrSearchList = null;

    SearchListAdapter listAdapter = null;
    ListView listView = null;
    EditText searchEditText = null;
    ImageButton clearTextButton = null;
    RelativeLayout deleteAllButton = null;

    /**
     * Selects which list getListData returns and so what the adapter shows; true while the trimmed
     * query is empty.
     */
    boolean isHistoryList = true;

    Context mContext;

    /**
     * Sent as ACTION in the station broadcast; set by showSubView and reset to 0 by closeSubView.
     */
    int   actionType = 0;

    /**
     * Not assigned in this class; the owner must set it before showSubView or closeSubView runs,
     * since both call setSelected on it.
     */
    public ImageButton sreachTextButton = null;
    public SearchTextSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // With a null parent the root element's layout_ attributes are not applied; the inflated
        // tree is then added as this layout's child.
        View view = LayoutInflater.from(context).inflate(R.layout.subview_search_text_view, null);
        addView(view);

        initView(view);
    }

    /**
     * Callback type for station choices; a null listener is replaced by the no-op
     * NULL_SUBVIEW_LISTENER.
     */
    public interface OnClickSubViewListener {
        public void onSelectedStationData(Bundle bundle, int pnum);
    }

    private static final OnClickSubViewListener NULL_SUBVIEW_LISTENER = new OnClickSubViewListener() {
        @Override
        public void onSelectedStationData(Bundle bundle, int pnum) {

        }
    };
    protected OnClickSubViewListener subViewListener = NULL_SUBVIEW_LISTENER;


    //' 초기화 ---------------------------------------------------------------
    private void initView(View view) {
        arrSearchList = new ArrayList<StationPointModel>();
        arrHistoryList = new ArrayList<StationPointModel>();

        view.findViewById(R.id.closeButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSubView();
            }
        });

        view.findViewById(R.id.searchButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // The trimmed text is compared with a fixed string; on a match the Firebase
                // messaging token is fetched asynchronously and copied to the clipboard, while the
                // normal search below still runs at once.
                String text = searchEditText.getText().toString().trim();
                if (text.equals("테스트앱!11111")) {
                    FirebaseMessaging.getInstance().getToken()
                            .addOnSuccessListener(new OnSuccessListener<String>() {
                                @Override
                                public void onSuccess(String token) {
                                    String msg = "";
                                    // A null token is copied as a fixed message instead of the
                                    // token.
                                    if (token == null) {
                                        msg = "토큰 없음";
                                    } else {
                                        msg = token;
                                    }

                                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    //클립보드에 토큰 값을 복사하여 저장
                                    ClipData clip = ClipData.newPlainText("label", msg);
                                    clipboard.setPrimaryClip(clip);
                                }
                            });
                }

                cmdSearchAction();
            }
        });

        // Found through this layout rather than the inflated view, which works because the
        // inflated view is already a child. Hidden at start, matching history mode.
        clearTextButton = (ImageButton) findViewById(R.id.clearTextButton);
        clearTextButton.setVisibility(INVISIBLE);
        clearTextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires the TextWatcher, which also runs cmdSearchAction and switches to
                // history mode.
                searchEditText.setText("");
                cmdSearchAction();
            }
        });

        deleteAllButton = (RelativeLayout) findViewById(R.id.deleteAllButton);
        deleteAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // With no history the button does nothing and no confirmation appears.
                if ( arrHistoryList.size() > 0 ) {
                    String msg = mContext.getString(R.string.모든항목을삭제하시겠습니까);
                    String yes = mContext.getString(R.string.삭제);
                    String no = mContext.getString(R.string.취소);
                    AlertMessageDialog notice = new AlertMessageDialog(mContext, msg, yes, no, new AlertMessageDialog.OnResultListener() {
                        @Override
                        public void OnResult(boolean result) {
                            if ( result ) {
                                // Clearing and then saving stores an empty JSON list, so the
                                // deletion holds when history is next reloaded from storage.
                                arrHistoryList.clear();
                                setHistoryData(arrHistoryList);
                                listAdapter.notifyDataSetChanged();
                                listView.requestLayout();

                                //' firebase analyzer --------------------------------------------
                                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                                AppManager.shared().sendAnalyticsButton(mFirebaseAnalytics, "searchText", "search_bt_delete", "검색이력삭제(하단)");
                                //'---------------------------------------------------------------
                            }
                        }
                    });
                    notice.show();
                }
            }
        });

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        // Each edit reruns the query, so results follow the text as it is typed.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                cmdSearchAction();
            }
        });

        initListView();
    }

    private void initListView() {
        listAdapter = new SearchListAdapter(mContext);

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Skips a position that is no longer in the list being shown.
                if (getListData().size() <= position)
                    return;

                StationPointModel pointModel = getListData().get(position);

                // LocalBroadcastManager delivers the chosen station's PID and the current
                // actionType only to receivers in this app.
                Intent intent = new Intent("com.galsator.subway.LOCAL_BROAD_CASTING");
                intent.putExtra("TYPE", "STATION_ID");
                intent.putExtra("PID", pointModel.getPID());
                intent.putExtra("ACTION", actionType);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                //' 히스토리에 추가 ---------------------------------------------------------
                addHistoryData(pointModel);

                // Closing comes last because closeSubView resets actionType to 0 and clears the
                // lists read above.
                closeSubView();
            }
        });
    }

    //' 이력 추가 --------------------------------------------------------------------------
    private void addHistoryData(StationPointModel pointModel) {
        if (pointModel == null)
            return;

        // An entry with the same PID is removed and the pick moves to the front, so the newest is
        // first: picking B in [A, B, C] gives [B, A, C]. The list has no size limit.
        for (int i = arrHistoryList.size() - 1; i >= 0; i--) {
            if (arrHistoryList.get(i).getPID() == pointModel.getPID()) arrHistoryList.remove(i);
        }

        arrHistoryList.add(0, pointModel);
        setHistoryData(arrHistoryList);
    }

    /**
     * index comes from the delete button's tag set in getView; an index at or past the size is
     * ignored. The change is saved before the list is redrawn.
     */
    private void deleteHistoryData(int index) {
        if (arrHistoryList.size() > index) {
            arrHistoryList.remove(index);
            setHistoryData(arrHistoryList);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Serializes the whole list with Gson and overwrites the stored value under userHistoryList_
     * followed by the current AppManager cid, so each cid keeps its own history. A null list
     * leaves storage untouched.
     */
    private void setHistoryData(ArrayList<StationPointModel> list) {
        if (list == null)
            return;

        Gson gson = new Gson();
        String json = gson.toJson(list);

        String key = "userHistoryList_" + AppManager.shared().cid;
        AppManager.shared().setMySharedPreferences(key, json);
    }

    /**
     * Reads the same per-cid key; with nothing stored, the null default reaches Gson, which
     * returns null, so callers must handle a null list.
     */
    private List<StationPointModel> getHistoryData() {
        String key = "userHistoryList_" + AppManager.shared().cid;
        String json = AppManager.shared().getMySharedPreferences(key, null);

        Gson gson = new Gson();
        Type listType = new TypeToken<List<StationPointModel>>(){}.getType();
        List<StationPointModel> list = gson.fromJson(json, listType);

        return list;
    }
    //'------------------------------------------------------------------------------------


    private ArrayList<StationPointModel> getListData() {
        // Shared by the adapter and the item click handler, so both index the same list.
        if ( isHistoryList )
            return arrHistoryList;
        return arrSearchList;
    }

    /**
     * Chooses the mode from the trimmed text: non-blank text searches DBHandler and replaces
     * arrSearchList, blank text reloads history from storage. The target list is cleared first, so
     * a null or empty result leaves it empty; for example "  " trims to empty and shows history.
     */
    public void cmdSearchAction() {
        String text = searchEditText.getText().toString().trim();
        if (text.length() > 0 ) {
            //=== 검색 -----------------------------------------------------------------
            isHistoryList = false;
            arrSearchList.clear();
            ArrayList<StationPointModel> searchList = DBHandler.shared().getArrSearchText(text);
            if ( searchList != null && searchList.size() > 0 ) {
                arrSearchList.addAll(searchList);
            }
        }
        else {
            isHistoryList = true;
            //=== 최근 검색 이력 보여주기 -------------------------------------------------
            arrHistoryList.clear();
            List<StationPointModel> historyList = getHistoryData();
            if ( historyList != null && historyList.size() > 0 ) {
                arrHistoryList.addAll(historyList);
            }
        }

        // History mode shows delete-all and hides clear, search mode the reverse; GONE takes
        // delete-all out of the layout, while INVISIBLE keeps the clear button's space.
        if ( isHistoryList ) {
            clearTextButton.setVisibility(INVISIBLE);
            deleteAllButton.setVisibility(VISIBLE);
        }
        else {
            clearTextButton.setVisibility(VISIBLE);
            deleteAllButton.setVisibility(GONE);
        }

        checkNoDataView();
        // Needed because the adapter reads the lists directly and only redraws when notified.
        listAdapter.notifyDataSetChanged();
    }

    private void checkNoDataView() {
        // The list is hidden only for a search with no results and at least two characters after
        // trimming; e.g. "a" with no hits keeps an empty list visible, "ab" with no hits hides it.
        if (isHistoryList == false && arrSearchList.size() == 0 && searchEditText.getText().toString().trim().length() > 1) {
            listView.setVisibility(View.INVISIBLE);
            return;
        }

        listView.setVisibility(View.VISIBLE);
    }

    //' 검색 뷰 보여주기 -------------------------------------------------------------------
    public void showSubView(int action) {
        // Works as a toggle: a hidden panel opens, and since a close leaves the text empty it
        // opens in history mode; a visible panel closes.
        if (getVisibility() == View.GONE) {
            actionType = action;
            sreachTextButton.setSelected(true);
            setVisibility(View.VISIBLE);
            cmdSearchAction();

            // Focus and the forced soft keyboard are requested 100 ms later on a Handler bound to
            // the calling thread's looper, not right after setVisibility.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchEditText.requestFocus();
                    // 키보드 보여주기
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }, 100);
        } else {
            closeSubView();
        }
    }

    private void hideKeyboard() {
        //' 키보드 비활성화 시키기 -------------------------------------------------------------
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that holds the edit text.
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    //' 닫기 --------------------------------------------------------------------------
    public void closeSubView() {
        sreachTextButton.setSelected(false);
        actionType = 0;
        // setText fires the watcher, which reloads history into arrHistoryList; the clears below
        // run after it, so both lists end empty while the panel is hidden.
        searchEditText.setText("");
        if ( arrSearchList != null ) {
            arrSearchList.clear();
        }
        if ( arrHistoryList != null ) {
            arrHistoryList.clear();
        }

        //' 키보드 비활성화 시키기 ---------------------------------------------------------------------
        hideKeyboard();

        setVisibility(View.GONE);
    }


    //' Listener -----------------------------------------------------------------------------------------------------------------------
    public void setOnClickSubViewListener(OnClickSubViewListener listener) {
        // A null listener restores the no-op instance, so subViewListener is never null.
        if (listener == null)
            subViewListener = NULL_SUBVIEW_LISTENER;
        else
            subViewListener = listener;
    }


    //==============================================================================================================
    public class SearchListAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * The adapter renders getListData, so its rows follow isHistoryList; getItemId returns 0
         * for every row.
         */
        private LayoutInflater inflater = null;

        public SearchListAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return getListData().size();
        }

        @Override
        public Object getItem(int position) {
            return getListData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            final int layoutId = R.layout.cell_search_text_row;

            SearchTextListRow row;
            // Recycles convertView, keeping the SearchTextListRow holder in its tag so the row's
            // views are looked up once per inflated view.
            if (v == null) {
                v = inflater.inflate(layoutId, parent, false);
                row = new SearchTextListRow(v);
                v.setTag(row);
            } else {
                row = (SearchTextListRow) v.getTag();
            }

            StationPointModel pointModel = getListData().get(position);
            row.setCellData(mContext, pointModel);

            // Delete buttons are visible only in history mode, so their positions refer to
            // arrHistoryList.
            if ( isHistoryList ) {
                row.deleteButton.setVisibility(VISIBLE);
                row.arrowIconView.setVisibility(GONE);
            } else {
                row.deleteButton.setVisibility(GONE);
                row.arrowIconView.setVisibility(VISIBLE);
            }
            // The listener and position tag are reset on every bind because a recycled view may
            // now show another position.
            row.deleteButton.setOnClickListener(this);
            row.deleteButton.setTag(position);

            return v;
        }

        @Override
        public void onClick(View v) {
            // The tag is the Integer position boxed in getView, unboxed here as the history index.
            deleteHistoryData((int)v.getTag());
        }
    }
}
