/*
 * Reads and writes two SQLite database files through one shared instance: a user file with a
 * favoritesList table, and a data file with the subwayarea, subwaypoint, subwayinfo and subwaycode
 * tables. initDBHandler must run first, because DBOpen needs the stored Context and the queries
 * use appManager.cid and the AREA_CODE column prefix it sets. Each public method opens its file
 * with DBOpen, runs its SQL, closes its cursor and then calls DBClose before returning. Results
 * come back as Bundles or StationPointModel objects, with stored PT_X/PT_Y values multiplied by
 * AppManager.scaleValue.
 */
package com.galsator.subway.appbase.models;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.galsator.subway.AppConfig;
import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;

import java.util.ArrayList;
import java.util.Locale;

public class DBHandler {
	
	AppManager appManager;
	private Context mContext;
	private SQLiteDatabase db = null;
	private DBHelper helper = null;
    
    /**
     * Column-name prefix loaded from the AREA_CODE string resource in initDBHandler; queries
     * splice it into names such as <prefix>_NAME and <prefix>_KEYWORDS, so it stays null until
     * that call.
     */
    static String AREA_CODE = null;       
	
	static DBHandler _shared = null;
	/**
	 * Creates the single instance on the first call; the null check runs under a lock on
	 * AppManager.class, so concurrent first calls still build only one instance.
	 */
	public static DBHandler shared() {
		synchronized (AppManager.class) {
			if (_shared == null) {
				_shared = new DBHandler();
			}
		}
		return _shared;
	}
	
	/**
	 * Must run before any query: it stores the Context that DBOpen needs, the AppManager whose cid
	 * filters most queries, and the AREA_CODE prefix.
	 */
	public void initDBHandler(Context context) {
		this.mContext = context;
		this.appManager = AppManager.shared();
		AREA_CODE = mContext.getString(R.string.AREA_CODE);
	}

	// ■ DB open  (Write)
    private void DBOpen(String filename) throws SQLException {
        // A fresh DBHelper is made on every open, and the file name picks between
        // AppConfig.USER_FILE and AppConfig.DATA_FILE.
        helper = new DBHelper(mContext, filename);
        db = helper.getWritableDatabase();
    }
    
	// ■ DB close
    private void DBClose() {
        // Each public method calls this only after closing its own cursors.
        helper.close(); 
        helper = null;
    }
    
    // ■ get Favorites List
 	public ArrayList<Bundle> getArrFavoritesList() {
    	// Returns all favourites of the current cid, newest DATETIME first; rowid is included so
    	// callers can pass it to updateFavoritesTitle or deleteFavoritesDataToRowID.
    	DBOpen(AppConfig.USER_FILE);

    	String SQL = "SELECT rowid, CID, PID1, PID2, TYPE, TITLE, DESC, NAME1, NAME2, LINEDATA1, LINEDATA2 FROM favoritesList WHERE CID = " + appManager.cid + " ORDER BY DATETIME DESC";
    	Cursor cursor = db.rawQuery(SQL, null);

    	ArrayList<Bundle> arrItems = new ArrayList<Bundle>();
        while(cursor.moveToNext()) {
        	Bundle item = new Bundle();
        	item.putInt("rowid", cursor.getInt(0));
	    	item.putInt("CID", cursor.getInt(1));
	    	item.putInt("PID1", cursor.getInt(2));
	    	item.putInt("PID2", cursor.getInt(3));
	    	item.putInt("TYPE", cursor.getInt(4));
	    	item.putString("TITLE", cursor.getString(5));
	    	item.putString("DESC", cursor.getString(6));
	    	item.putString("NAME1", cursor.getString(7));
	    	item.putString("NAME2", cursor.getString(8));
	    	item.putString("LINEDATA1", cursor.getString(9));
	    	item.putString("LINEDATA2", cursor.getString(10));
        	
	    	arrItems.add(item);
        }
        cursor.close();
        DBClose();
    	return arrItems;
    }
    
	public boolean insertFavoritesStation(Bundle bData) {
		
		// A null Bundle returns false before any database is opened.
		if (bData == null) return false;
		
    	DBOpen(AppConfig.USER_FILE);
    	
    	boolean ret = false;
    	int PID = bData.getInt("PID");
    	// String.valueOf turns a missing DESC or LINEDATA into the text "null" rather than a SQL
    	// NULL.
    	String DESC = String.valueOf(bData.getString("DESC"));
    	String LINEDATA = String.valueOf(bData.getString("LINEDATA"));
    	// Station entries are stored with PID2 0 and TYPE 0, which is what
    	// deleteFavoritesData(pid1) matches; DESC and LINEDATA go in as bound parameters and
    	// SQLite sets DATETIME to local time.
    	String SQL = "INSERT INTO favoritesList (CID, PID1, PID2, TYPE, DESC, LINEDATA1, DATETIME)" + " VALUES ("
    			  + appManager.cid + ","+ PID + ",0,0,?,?,strftime('%Y-%m-%d %H:%M:%S','NOW','LOCALTIME'))";
        
  		// Any exception from execSQL yields false instead of propagating, and DBClose still runs
  		// afterwards.
  		try {
  			db.execSQL(SQL, new Object[] { DESC, LINEDATA });
  	    	ret = true;
  		} catch (Exception e) {
  	    	ret = false;
  		} 

  	    DBClose();
        return ret;
    }
    
	public boolean insertFavoritesPath(int PID1, int PID2, int LID1, int LID2, String NAME1, String NAME2) {
    	DBOpen(AppConfig.USER_FILE);
    	
    	// Path entries use TYPE 1 and store the two line ids in LINEDATA1 and LINEDATA2;
    	// deleteFavoritesData(pid1, pid2) removes them by the same PID1, PID2 and TYPE.
    	String SQL = "INSERT INTO favoritesList (CID, PID1, PID2, LINEDATA1, LINEDATA2, TYPE, NAME1, NAME2, DATETIME)" + " VALUES ("
    			     + appManager.cid + ","+ PID1 + "," + PID2 + "," + LID1 + "," + LID2 + ",1,?,?,strftime('%Y-%m-%d %H:%M:%S','NOW','LOCALTIME'))";
        boolean ret = false;
  		try {
  			db.execSQL(SQL, new Object[] { String.valueOf(NAME1), String.valueOf(NAME2) });
  	    	ret = true;
  		} catch (Exception e) {
  	    	ret = false;
  		} 
  		
  	    DBClose();
        return ret;
    }
	
	public boolean updateFavoritesTitle(String title, int rowid) {
    	DBOpen(AppConfig.USER_FILE);
    	
    	// The cid condition leaves a rowid belonging to another cid unchanged.
    	String SQL = "UPDATE favoritesList SET TITLE = ? WHERE CID = " + appManager.cid + " AND rowid = " + rowid;
        boolean ret = false;
    	try {
    		db.execSQL(SQL, new Object[] { String.valueOf(title) });
  	    	ret = true;
  		} catch (Exception e) {
  	    	ret = false;
  		}
  	    DBClose();
        return ret;
    }
    
    /**
     * Deletes station favourites, PID2 0 and TYPE 0, matching what insertFavoritesStation writes.
     */
    public boolean deleteFavoritesData(int pid1) {
    	return deleteFavoritesData(pid1, 0, 0);
    }
    /**
     * Deletes path favourites, TYPE 1, matching what insertFavoritesPath writes.
     */
    public boolean deleteFavoritesData(int pid1, int pid2) {
    	return deleteFavoritesData(pid1, pid2, 1);
    }
    public boolean deleteFavoritesData(int pid1, int pid2, int type) {
    	DBOpen(AppConfig.USER_FILE);
    	
    	// Every matching row goes, so duplicates of the same station or path are removed together;
    	// deleting no rows still returns true.
    	String SQL = "DELETE FROM favoritesList WHERE CID = " + appManager.cid + " AND PID1 = " + pid1 + " AND PID2 = " + pid2 + " AND TYPE = " + type;
    	boolean ret = false;
    	try {
              db.execSQL(SQL);
              ret = true;
	    } catch(Exception e) {
	          ret = false;
	    }
        DBClose();
        return ret;
    }
    
    /**
     * rowids is a comma-separated list such as "3,7,9" spliced into the IN clause, giving rowid in
     * (3,7,9); only rows of the current cid are deleted.
     */
    public boolean deleteFavoritesDataToRowID(String rowids) {
    	DBOpen(AppConfig.USER_FILE);
    	
    	String SQL = "DELETE FROM favoritesList WHERE CID = " + appManager.cid + " AND rowid in (" + rowids + ")";
    	boolean ret = false;
    	try {
              db.execSQL(SQL);
              ret = true;
	    } catch(Exception e) {
	          ret = false;
	    }
        DBClose();
        return ret;
    }
    
    public boolean deleteFavoritesDataAll() {
    	DBOpen(AppConfig.USER_FILE);
    	
    	// Clears favourites for the current cid only; rows of other cids stay.
    	String SQL = "DELETE FROM favoritesList WHERE CID = " + appManager.cid;
    	boolean ret = false;
    	try {
              db.execSQL(SQL);
              ret = true;
	    } catch(Exception e) {
	          ret = false;
	    }
        DBClose();
        return ret;
    }
    
	public ArrayList<Bundle> getArrSubwayAreaList() {
    	DBOpen(AppConfig.DATA_FILE);
    	
    	// Reads the <AREA_CODE>_NAME column, so NAME comes from whichever name columns the
    	// resource prefix selects; rows follow SORD order.
    	String SQL = "SELECT CID, " + AREA_CODE + "_NAME FROM subwayarea ORDER BY SORD";
    	Cursor cursor = db.rawQuery(SQL, null);

    	ArrayList<Bundle> arrItems = new ArrayList<Bundle>();
        while(cursor.moveToNext()) {
        	Bundle item = new Bundle();
	    	item.putInt("CID", cursor.getInt(0));
	    	item.putString("NAME", cursor.getString(1));
	    	arrItems.add(item);
        }
        cursor.close();
        DBClose();
    	return arrItems;
    }
    
	public ArrayList<Bundle> getArrStationPoint(float x, float y) {
    	DBOpen(AppConfig.DATA_FILE);
    	
    	// Screen coordinates are divided by AppManager.scaleValue and truncated to ints to get
    	// stored map coordinates; with scaleValue 2 and x 601, _x is 300 and the query accepts
    	// PT_X strictly between 160 and 440.
    	int _x = (int)(x / AppManager.scaleValue);
    	int _y = (int)(y / AppManager.scaleValue);
    	// Only open points of the current cid inside the ±140 square are returned, in no specified
    	// order; IFNULL makes a missing NAME_ETC come back as an empty string.
    	String SQL = "SELECT PID, SID, TID, PT_X, PT_Y, LIDS, " + AREA_CODE + "_NAME, IFNULL(" + AREA_CODE + "_NAME_ETC, '')" +
    			" FROM subwaypoint" +
    			" WHERE IS_OPEN = 1 AND CID = " + appManager.cid +
    			" AND (PT_X > " + (_x - 140) + " AND PT_X < " + (_x + 140) +
    			" AND PT_Y > " + (_y - 140) + " AND PT_Y < " + (_y + 140) + " )";
    	Cursor cursor = db.rawQuery(SQL, null);

    	ArrayList<Bundle> arrItems = new ArrayList<Bundle>();
        while(cursor.moveToNext()) {
        	Bundle item = new Bundle();
	    	item.putInt("PID", cursor.getInt(0));
	    	item.putInt("SID", cursor.getInt(1));
	    	item.putInt("TID", cursor.getInt(2));
	    	// Stored coordinates are scaled back to screen units, the inverse of the division
	    	// above.
	    	item.putInt("PT_X", (int)(cursor.getFloat(3) * AppManager.scaleValue));
	    	item.putInt("PT_Y", (int)(cursor.getFloat(4) * AppManager.scaleValue));
	    	item.putString("LIDS", cursor.getString(5));
	    	item.putString("NAME", cursor.getString(6));
	    	item.putString("NAME_ETC", cursor.getString(7));
	    	arrItems.add(item);
        }
        cursor.close();
        DBClose();
    	return arrItems;
    }
	
	public Bundle getArrStationPointInfo(int sid) {
    	DBOpen(AppConfig.DATA_FILE);
    	
    	// Joins the subwayinfo row for sid to its subwaypoint: when B.TID is 0 the point is
    	// matched by SID, otherwise by the shared TID, so stations with the same TID map to the
    	// same point.
    	String SQL = "SELECT A.PID, A.SID, A.TID, A.PT_X, A.PT_Y, A.LIDS, B." + AREA_CODE + "_NAME, IFNULL(B." + AREA_CODE + "_NAME_ETC, '')" +
    			" FROM subwaypoint A, subwayinfo B" +
    			" WHERE B.IS_OPEN = 1 AND A.CID = " + appManager.cid + " AND A.CID = B.CID AND B.SID = " + sid + " AND (Case When B.TID = 0 Then (A.SID = B.SID) Else (A.TID = B.TID) End)";
		Cursor cursor = db.rawQuery(SQL, null);
    	
        Bundle item = null;
        // Only the first row is used; null is returned when sid is unknown, not open, or in
        // another cid.
        if (cursor.moveToFirst()) {
        	item = new Bundle();
	    	item.putInt("PID", cursor.getInt(0));
	    	item.putInt("SID", cursor.getInt(1));
	    	item.putInt("TID", cursor.getInt(2));
	    	item.putInt("PT_X", (int)(cursor.getFloat(3) * AppManager.scaleValue));
	    	item.putInt("PT_Y", (int)(cursor.getFloat(4) * AppManager.scaleValue));
	    	item.putString("LIDS", cursor.getString(5));
	    	item.putString("NAME", cursor.getString(6));
	    	item.putString("NAME_ETC", cursor.getString(7));
        }
    	cursor.close();
		DBClose();
		
    	return item;
    }
    
	public int getSubwayAreaCode(int sid1, int sid2) {
    	int cid = 0;
    	DBOpen(AppConfig.DATA_FILE);
    	
    	// Not filtered by appManager.cid, so it can find the cid of either station; returns 0 when
    	// neither sid exists, and with two hits LIMIT 1 keeps whichever row SQLite returns first.
    	String SQL = "SELECT CID FROM subwayinfo WHERE SID = " + sid1 + " OR SID = " + sid2 + " LIMIT 1";
    	Cursor cursor = db.rawQuery(SQL, null);
        
		if (cursor.moveToFirst()) {
			cid = cursor.getInt(0);
		}
		cursor.close();
	    DBClose();
		
		return cid;
    }
    
	public Bundle getDicStationPointToPID(int pid) {
    	DBOpen(AppConfig.DATA_FILE);
    	String SQL = "SELECT PID, SID, TID, PT_X, PT_Y, LIDS, " + AREA_CODE + "_NAME, IFNULL(" + AREA_CODE + "_NAME_ETC, '')" +
    			" FROM subwaypoint" +
    			" WHERE IS_OPEN = 1 AND CID = " + appManager.cid +
    			"  AND PID = " + pid;
		
		Cursor cursor = db.rawQuery(SQL, null);
    	
        // Stays null when pid is missing, not open, or in another cid.
        Bundle item = null;
        if (cursor.moveToFirst()) {
	    	item = new Bundle();
	    	item.putInt("PID", cursor.getInt(0));
	    	item.putInt("SID", cursor.getInt(1));
	    	item.putInt("TID", cursor.getInt(2));
	    	item.putInt("PT_X", (int)(cursor.getFloat(3) * AppManager.scaleValue));
	    	item.putInt("PT_Y", (int)(cursor.getFloat(4) * AppManager.scaleValue));
	    	item.putString("LIDS", cursor.getString(5));
	    	item.putString("NAME", cursor.getString(6));
	    	item.putString("NAME_ETC", cursor.getString(7));
        }
		cursor.close();
		DBClose();
		
    	return item;
    }
    
	/**
	 * pids is a comma-separated PID list spliced into IN; the models carry names and LIDS but no
	 * coordinates.
	 */
	public ArrayList<StationPointModel> getDicStationPointToPIDs(String pids) {
    	DBOpen(AppConfig.DATA_FILE);
    	ArrayList<StationPointModel> items = new ArrayList<StationPointModel>();
    	String SQL = "SELECT PID, SID, LIDS, " + AREA_CODE + "_NAME, IFNULL(" + AREA_CODE + "_NAME_ETC, '')" +
    			" FROM subwaypoint" +
    			" WHERE IS_OPEN = 1 AND CID = " + appManager.cid +
    			"  AND PID in (" + pids + ")";
    	
		Cursor cursor = db.rawQuery(SQL, null);
        while(cursor.moveToNext()) {
        	StationPointModel item = new StationPointModel();
	    	item.setPID(cursor.getInt(0));
	    	item.setSID(cursor.getInt(1));
	    	item.setLIDS(cursor.getString(2));
	    	item.setNAME(cursor.getString(3));
	    	item.setNAME_ETC(cursor.getString(4));
	    	items.add(item);
        }
		cursor.close();
		DBClose();
		
    	return items;
    }
 
	/**
	 * Uses the same SID/TID join as getArrStationPointInfo; iconType is copied into the Bundle
	 * unchanged so the caller gets it back with the position.
	 */
	public Bundle getDicStationPoint(int sid, int iconType) {
    	DBOpen(AppConfig.DATA_FILE);
    	String SQL = "SELECT A.PT_X, A.PT_Y, B.LID" +
    			" FROM subwaypoint A, subwayinfo B" +
    			" WHERE B.IS_OPEN = 1 AND A.CID = " + appManager.cid + " AND A.CID = B.CID AND B.SID = " + sid + " AND (Case When B.TID = 0 Then (A.SID = B.SID) Else (A.TID = B.TID) End)";
		
		Cursor cursor = db.rawQuery(SQL, null);
    	
        Bundle item = null;
        if (cursor.moveToFirst()) {
        	item = new Bundle();
	    	item.putInt("PT_X", (int)(cursor.getFloat(0) * AppManager.scaleValue));
	    	item.putInt("PT_Y", (int)(cursor.getFloat(1) * AppManager.scaleValue));
	    	item.putInt("LID", cursor.getInt(2));
	    	item.putInt("iconType", iconType);
        }
		cursor.close();
		DBClose();
		
    	return item;
    }
    
	public ArrayList<Bundle> getArrStationCode(int pid) {
    	DBOpen(AppConfig.DATA_FILE);
    	
    	// Lists every open subwayinfo row at point pid, ordered by the matching subwaycode SORD;
    	// prefixed name columns that are missing become empty strings.
    	String SQL = "SELECT A.SID, A.PID, A.LID, A.TID, A.IS_TRANS, A.SNUM, A." + AREA_CODE + "_NAME, IFNULL(A." + AREA_CODE + "_NAME_ETC, ''), A.PREV_SID, A.NEXT_SID, A.INFO_DOOR, A.INFO_ELEVATOR, A.INFO_LOCKER, A.INFO_TOILET" +
    			", LATITUDE, A.LONGITUDE, IFNULL(A." + AREA_CODE + "_TT_PREV_NAME, ''), IFNULL(A." + AREA_CODE + "_TT_NEXT_NAME, '')" +
    			" FROM subwayinfo A, subwaycode B" +
    			" WHERE A.IS_OPEN = 1 AND A.CID = " + appManager.cid + " AND A.PID = " + pid + " AND A.CID = B.CID AND A.LID = B.LID ORDER BY B.SORD";
    	
        Cursor cursor = db.rawQuery(SQL, null);
    	ArrayList<Bundle> arrItems = new ArrayList<Bundle>();
    	while(cursor.moveToNext()) {
        	
	    	// PREV_SID and NEXT_SID hold ID lists that are spliced into IN for the name lookup; a
	    	// value of one character or less, such as "0", counts as no neighbour and gets the
	    	// R.string.역없음 resource instead.
	    	String PREV_SID = cursor.getString(8);
	    	String NEXT_SID = cursor.getString(9);
	    	String PREV_NAME = null;
	    	String NEXT_NAME = null;
	    	
	    	// 이전/다음 역 ID 목록으로 역 이름 조회
	    	if (PREV_SID.length() > 1) {
				// GROUP_CONCAT yields a single row, so SIDs "12,15" become one comma-joined string
				// of both names; this sub-query runs on the same database while the outer cursor
				// is still open.
				Cursor SubCursor = db.rawQuery("SELECT GROUP_CONCAT(b." + AREA_CODE + "_NAME, ',') FROM subwayinfo b WHERE b.SID in (" + PREV_SID + ")", null);
				while(SubCursor.moveToNext()) {
					PREV_NAME = SubCursor.getString(0);
				}
				SubCursor.close();
			} else {
				PREV_NAME = mContext.getString(R.string.역없음);
			}
			
			if (NEXT_SID.length() > 1) {
				Cursor SubCursor = db.rawQuery("SELECT GROUP_CONCAT(b." + AREA_CODE + "_NAME, ',') FROM subwayinfo b WHERE b.SID in (" + NEXT_SID + ")", null);
				while(SubCursor.moveToNext()) {
					NEXT_NAME = SubCursor.getString(0);
				}
				SubCursor.close();
			} else {
				NEXT_NAME = mContext.getString(R.string.역없음);
			}
	    	
			Bundle item = new Bundle();
        	item.putInt("SID", cursor.getInt(0));
	    	item.putInt("PID", cursor.getInt(1));
	    	item.putInt("LID", cursor.getInt(2));
	    	item.putInt("TID", cursor.getInt(3));
	    	item.putInt("IS_TRANS", cursor.getInt(4));
	    	item.putString("SNUM", cursor.getString(5));
	    	item.putString("NAME", cursor.getString(6));
	    	item.putString("NAME_ETC", cursor.getString(7));
	    	item.putString("PREV_SID", cursor.getString(8));
	    	item.putString("NEXT_SID", cursor.getString(9));
	    	item.putString("INFO_DOOR", cursor.getString(10));
	    	item.putString("INFO_ELEVATOR", cursor.getString(11));
            item.putString("INFO_LOCKER", cursor.getString(12));
	    	item.putString("INFO_TOILET", cursor.getString(13));
	    	item.putString("LATITUDE", cursor.getString(14));
	    	item.putString("LONGITUDE", cursor.getString(15));
	    	item.putString("TT_PREV_NAME", cursor.getString(16));
	    	item.putString("TT_NEXT_NAME", cursor.getString(17));
            
	    	// The looked-up neighbour names are stored next to the raw ID lists.
	    	item.putString("PREV_NAME", PREV_NAME);
	    	item.putString("NEXT_NAME", NEXT_NAME);
	    	
	    	arrItems.add(item);
        }
        cursor.close();
        DBClose();
    	return arrItems;
    }
    
	// 특수문자 패턴 및 작은따옴표 제거
    public static String StringReplace(String str){
    	// Removes matches of this regex, then every remaining single quote, so the result never
    	// contains a quote character; getArrSearchText binds the cleaned text.
    	String match ="!\"#[$]%&\\(\\)\\{\\}@`[*]:[+];-.<>,\\^~|\'\\[\\]"; 
    	String tempSTR = str.replaceAll(match,"");
    	return tempSTR.replaceAll("\'", "");
    }
    
	public ArrayList<StationPointModel> getArrSearchText(String searchText) {
    	DBOpen(AppConfig.DATA_FILE);
    	
    	// keyword is bound four times and wrapped in % on both sides, so an empty keyword matches
    	// any row whose NAME is not null.
    	String keyword = StringReplace(searchText);
    	// A row matches on NAME, the prefixed name, the prefixed keywords, or when its PID is
    	// among up to 200 subwayinfo PIDs with a matching SNUM; GROUP BY A.NAME collapses
    	// same-named points into one row, with GROUP_CONCAT listing all their SNUMs.
    	String SQL = "SELECT A.PID, A.SID, A.LIDS, A." + AREA_CODE + "_NAME, IFNULL(A." + AREA_CODE + "_NAME_ETC, ''), A.NAME, GROUP_CONCAT(B.SNUM) FROM subwaypoint A inner join subwayinfo B on(A.PID=B.PID)" +
    			" WHERE A.CID = " + appManager.cid +
    			" AND (A.NAME LIKE '%' || ? || '%' OR A." + AREA_CODE + "_NAME LIKE '%' || ? || '%' OR A." + AREA_CODE + "_KEYWORDS LIKE '%' || ? || '%'" +
    			" OR A.PID in (SELECT PID FROM subwayinfo WHERE SNUM LIKE '%' || ? || '%' LIMIT 200))" +
    			" GROUP BY A.NAME ORDER BY A.NAME";
    	
		Cursor cursor = db.rawQuery(SQL, new String[] { keyword, keyword, keyword, keyword });
    	ArrayList<StationPointModel> arrItems = new ArrayList<StationPointModel>();
    	while(cursor.moveToNext()) {
        	StationPointModel item = new StationPointModel();
        	item.setPID(cursor.getInt(0));
	    	item.setSID(cursor.getInt(1));
	    	item.setLIDS(cursor.getString(2));
	    	item.setNAME(cursor.getString(3));
	    	item.setNAME_ETC(cursor.getString(4));
	    	item.setNAME_KR(cursor.getString(5));
	    	item.setSNUMS(cursor.getString(6));
	    	
	    	arrItems.add(item);
        }
        cursor.close();
	    DBClose();
    	return arrItems;
    }
    
	public ArrayList<Bundle> getArrStationLocation(float latitude, float longitude) {
    	DBOpen(AppConfig.DATA_FILE);
    	
    	// Builds a box of ±0.08 degrees; Locale.US keeps a dot as the decimal separator, so the
    	// SQL stays valid where the default locale writes a comma. For latitude 37.5 the bounds
    	// are about 37.42 and 37.58.
    	String minLatitude = String.format(Locale.US, "%f", latitude - 0.08f);
		String maxLatitude = String.format(Locale.US, "%f", latitude + 0.08f);
		String minLongitude = String.format(Locale.US, "%f", longitude - 0.08f);
		String maxLongitude = String.format(Locale.US, "%f", longitude + 0.08f);
		
		// Same SID/TID join as the other point queries, limited to open stations strictly inside
		// the box; GROUP BY A.PID returns one row per point even when several stations share it.
		String SQL = "SELECT A.PID, A.SID, A.TID, A.PT_X, A.PT_Y, A.LIDS, B." + AREA_CODE + "_NAME, IFNULL(B." + AREA_CODE + "_NAME_ETC, ''), B.LATITUDE, B.LONGITUDE" +
    			" FROM subwaypoint A, subwayinfo B WHERE B.IS_OPEN = 1 AND A.CID = " + appManager.cid + " AND A.CID = B.CID AND (B.LATITUDE > " + minLatitude + " AND B.LATITUDE < " + maxLatitude + ") AND (B.LONGITUDE > " + minLongitude + " AND B.LONGITUDE < " + maxLongitude + ")" +
    			" AND (Case When B.TID = 0 Then (A.SID = B.SID) Else (A.TID = B.TID) End)" +
    			" GROUP BY A.PID";
		
		Cursor cursor = db.rawQuery(SQL, null);
    	ArrayList<Bundle> arrItems = new ArrayList<Bundle>();
    	while(cursor.moveToNext()) {
        	Bundle item = new Bundle();
        	item.putInt("PID", cursor.getInt(0));
	    	item.putInt("SID", cursor.getInt(1));
	    	item.putInt("TID", cursor.getInt(2));
	    	item.putInt("PT_X", (int)(cursor.getFloat(3) * AppManager.scaleValue));
	    	item.putInt("PT_Y", (int)(cursor.getFloat(4) * AppManager.scaleValue));
	    	item.putString("LIDS", cursor.getString(5));
	    	item.putString("NAME", cursor.getString(6));
	    	item.putString("NAME_ETC", cursor.getString(7));
	    	item.putString("LATITUDE", cursor.getString(8));
            item.putString("LONGITUDE", cursor.getString(9));
	    	arrItems.add(item);
        }
        cursor.close();
	    DBClose();
    	return arrItems;
    }
}
