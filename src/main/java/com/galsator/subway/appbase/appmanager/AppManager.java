/*
 * Holds shared app state for a subway map app as a process-wide singleton, and prepares the app's
 * files on start. initAppManager picks a map image scale from the GPU's texture limit, copies the
 * database and per-area map image assets into the app data directory when they are missing or
 * their stored version code is older, opens the DB handler and selects the saved subway area.
 * After that it holds the favorite key codes cached from the database, the selected, start and
 * finish station points and the current path-search result. It also offers helpers for
 * preferences, file copying, bitmap resizing, menu hit-testing, connectivity checks, launching a
 * map, status bar colors and analytics events. Most members need initAppManager to have run first,
 * since they use the context, DB handler and lists it creates.
 */
package com.galsator.subway.appbase.appmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsator.subway.AppConfig;
import com.galsator.subway.R;
import com.galsator.subway.appbase.MainActivity;
import com.galsator.subway.appbase.models.DBHandler;
import com.galsator.subway.appbase.models.SearchDataModel;
import com.galsator.subway.appbase.models.SearchPathModel;
import com.galsator.subway.appbase.models.StationPointModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class AppManager
{
    /**
     * Map image scale factor, 1 or 0.5, set by initAppManager. resizeBitmaptoPNG uses it for the
     * scaled file's pixel size and its file name.
     */
    public static float scaleValue;
    static AppManager _shared;
    private SharedPreferences mPreference;
    /**
     * Name of the private SharedPreferences file that every preference helper below reads and
     * writes, opened lazily into mPreference.
     */
    private String preName = "app_config";
    Context mContext = null;
    private DBHandler dbHandler = null;

    /**
     * CID of the subway area now shown. It starts at 0, so the first changeSubwayAreaInfo call
     * with a nonzero CID triggers a reload.
     */
    public int cid = 0;

    //선호경로 및 선호정류장KeyCode Backup temp
    ArrayList<String> arrFavoritesKeyCode = null;

    MainActivity mainActivity = null;

    /**
     * Pixel size of the point pop-up menu at map scale 1. initAppManager derives it from 195 x 80
     * dp, and checkSelectedMenuButton divides it by the current zoom.
     */
    public static int mapMenuWidth;
    public static int mapMenuHeight;

    /**
     * Line id stored separately from selectedPointData; setSelectedPointData passes its own lid to
     * the model instead of using this field.
     */
    private int selectedPointLID = 0;
    private StationPointModel selectedPointData = null;

    private StationPointModel startPointData = null;
    private StationPointModel finishPointData = null;

    /**
     * Path-search state: the result model, the icons to draw along it, whether a path is shown and
     * its type. clearSearchPathData resets all four together.
     */
    SearchPathModel searchPathModel = null;
    ArrayList<Bundle> pointIconList = null;
    boolean isSearchPath = false;
    int iSearchPathType = 0;

    public AppManager() { }

    /**
     * Lazily creates the single instance under a class lock, so concurrent first calls still share
     * one object.
     */
    public static AppManager shared() {
        synchronized(AppManager.class) {
            if (_shared == null) {
                _shared = new AppManager();
            }
        }
        return _shared;
    }

    /**
     * Estimates the device's largest texture size from the biggest EGL_MAX_PBUFFER_WIDTH reported
     * by any EGL config on the default display. The result is never below 2048: with no configs,
     * or configs reporting 1024, it returns 2048; a config reporting 8192 yields 8192.
     */
    public static int getMaxTextureSize()
    {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // eglInitialize writes the EGL major and minor version into this two-slot array; the
        // values are not used afterwards.
        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] totalConfigurations = new int[1];
        // Passing a null list with size 0 only returns the number of configs, which sizes the
        // array for the second call.
        egl.eglGetConfigs(display, null, 0, totalConfigurations);

        EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
        egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);

        int[] textureSize = new int[1];
        int maximumTextureSize = 0;

        for (int i = 0; i < totalConfigurations[0]; i++)
        {
            egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);

            if (maximumTextureSize < textureSize[0])
                maximumTextureSize = textureSize[0];
        }

        // Releases the display initialised above before returning, so the check leaves no EGL
        // connection open.
        egl.eglTerminate(display);
        return Math.max(maximumTextureSize, 2048);
    }

    /**
     * Must run once with a context before other members. The order of steps matters: the database
     * asset is copied before the DB handler opens it, the user file is checked after the handler
     * exists, and image checking comes last because it reads the area list from the database.
     */
    public void initAppManager(Context context) {
        //기본 변수 초기화 작업
        mContext = context;

        //최대 텍스처 크기에 따라 지도 해상도 배율 설정
        int maxTextureSize = getMaxTextureSize();
        // A max texture above 7600 gives full-size maps (1.0); anything else gives half size
        // (0.5). For example, 8192 selects 1.0 and 4096 selects 0.5.
        scaleValue = 0.5f;
        if (maxTextureSize > 7600) {
            ActivityManager actManager  = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
            actManager.getLargeMemoryClass();
            if (maxTextureSize > 256) {
                scaleValue = 1f;
            }
        }
        else {
            scaleValue = 0.5f;
        }

        //기본 파일 Check모듈
        _checkAppDataFile();

        //기본 DB Handler 초기화
        _initDBHandler();

        //기본 파일 Check모듈
        _checkAppUserFile();

        //기본 파일 Check모듈
        _checkAppImageFile();

        //선호경로 및 선호경로 Backup 초기화
        arrFavoritesKeyCode = new ArrayList<String>();
        searchPathModel = new SearchPathModel();
        pointIconList = new ArrayList<Bundle>();

        // The favorites list and search containers must exist before this point, because
        // changeSubwayAreaInfo may call reloadAppData, which clears and refills
        // arrFavoritesKeyCode.
        ArrayList<Bundle> areaList = dbHandler.getArrSubwayAreaList();
        if ( areaList.size() > 0 ) {
            // The saved area index comes from preferences and defaults to 0, the first area in the
            // list.
            Bundle bundle = areaList.get(loadSubwayAreaIndex());
            changeSubwayAreaInfo(bundle);
        }

        //Setting Default Values
        mapMenuWidth = (int)convertDpToPixel(195.0f, mContext);
        // Sizes scale with screen density: at densityDpi 320 the menu becomes 390 x 160 px, and at
        // 160 it stays 195 x 80.
        mapMenuHeight = (int)convertDpToPixel(80.0f, mContext);

    }

    public void resetDBHandler() {
    }

    public void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    public ArrayList<Bundle> getArrSubwayAreaList() {
        return dbHandler.getArrSubwayAreaList();
    }

    public int loadSubwayAreaIndex() {
        return getMySharedPreferences("SubwayAreaIndex", 0);
    }

    public void saveSubwayAreaIndex(int index) {
        setMySharedPreferences("SubwayAreaIndex", index);
    }

    /**
     * Switches the current area only when the bundle's CID differs from cid. Passing the same area
     * again does not reload data or refresh the favorites cache.
     */
    public void changeSubwayAreaInfo(Bundle bundle)
    {
        int tempCID = bundle.getInt("CID");
        if ( cid != tempCID ) {
            cid = tempCID;
            reloadAppData();
        }
    }

    /**
     * Lets the main activity reload its data when one is registered, then rebuilds the favorites
     * cache from the database for the new state.
     */
    public void reloadAppData() {
        if ( mainActivity != null ) {
            mainActivity.reloadAppData();
        }
        resetFavoritesKeyCode();
    }

    /**
     * Rebuilds arrFavoritesKeyCode from the database as "PID1_PID2" strings. A favorite station is
     * stored with PID2 of 0, so station 12 becomes "12_0" and a path from 12 to 34 becomes
     * "12_34"; the check, insert and delete methods below rely on this same format.
     */
    public  void resetFavoritesKeyCode() {
        // 선호 정류소 및 선호경로 데이터 초기화작업 실시
        // 1. 선호 정류소 및 선호경로중 PID1 PID2만 가져와서 스트링으로 저장
        arrFavoritesKeyCode.clear();
        ArrayList<Bundle> arrList = dbHandler.getArrFavoritesList();
        for(Bundle bundle : arrList) {
            String keyCode = bundle.getInt("PID1") + "_" + bundle.getInt("PID2");
            arrFavoritesKeyCode.add(keyCode);
        }
    }

    /**
     * Single-station lookup builds "PID_0", so it matches only entries saved as stations and not
     * paths that start at that PID.
     */
    public  boolean checkFavoritesCode(int iPID) {
        String keyCode = iPID + "_" + 0;
        return arrFavoritesKeyCode.contains(keyCode);
    }

    public  boolean checkFavoritesCode(int iPID1, int iPID2) {
        String keyCode = iPID1 + "_" + iPID2;
        return arrFavoritesKeyCode.contains(keyCode);
    }

    /**
     * Updates the in-memory cache only when the database insert succeeds, so cache and table stay
     * in step without a full reload.
     */
    public  boolean insertFavoritesStation(Bundle bundle) {
        boolean result = dbHandler.insertFavoritesStation(bundle);
        if (result) {
            String keyCode = (bundle.getInt("PID")) + "_" + 0;
            arrFavoritesKeyCode.add(keyCode);
        }
        return result;
    }

    //insertFavoritesPath(PID1, PID2, PT_X, PT_Y. PNAME, PADDR) : boolean
    public  boolean insertFavoritesPath(int iPID1, int iPID2, int iPT_X, int iPT_Y, String pName, String pAddr) {
        boolean result = dbHandler.insertFavoritesPath(iPID1, iPID2, iPT_X, iPT_Y, pName, pAddr);
        if (result) {
            String keyCode = iPID1 + "_" + iPID2;
            arrFavoritesKeyCode.add(keyCode);
        }
        return result;
    }

    //deleteFavoritesData(iPID) : boolean
    public  boolean deleteFavoritesData(int iPID) {

        // Deletes from the database first; the cache entry is dropped only when the database
        // reports success.
        boolean result = dbHandler.deleteFavoritesData(iPID);
        if (result) {
            String keyCode = iPID + "_" + 0;
            // ArrayList.remove removes just the first matching string; if the same key was added
            // twice, one copy stays in the cache.
            arrFavoritesKeyCode.remove(keyCode);
        }
        return result;
    }

    //deleteFavoritesData(int iPID1, int iPID2) : boolean
    public  boolean deleteFavoritesData(int iPID1, int iPID2) {
        boolean result = dbHandler.deleteFavoritesData(iPID1, iPID2);
        if (result) {
            String keyCode = iPID1 + "_" + iPID2;
            arrFavoritesKeyCode.remove(keyCode);
        }
        return result;
    }

    /**
     * The row id does not tell which key code to drop, so a successful delete rebuilds the whole
     * cache from the database.
     */
    public boolean deleteFavoritesDataToRowID(String rowId) {
        boolean result = dbHandler.deleteFavoritesDataToRowID(rowId);
        if (result) {
            resetFavoritesKeyCode();
        }
        return result;
    }

    //deleteFavoritesDataAll() : boolean
    public  boolean deleteFavoritesDataAll() {
        // Clears the cache only after the database reports that every row was removed.
        boolean result = dbHandler.deleteFavoritesDataAll();
        if (result) {
            arrFavoritesKeyCode.clear();
        }
        return result;
    }

    //convertPixelsToDp(float, context) -> float
    public float convertPixelsToDp(float pixels, Context c){
        Resources resources = c.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Android treats 160 dpi as 1 px per dp; at densityDpi 480, 300 px becomes 300 / 3 = 100
        // dp. convertDpToPixel below is the inverse.
        return pixels / (metrics.densityDpi / 160f);
    }

    //convertDpToPixel(float, context) -> float
    public float convertDpToPixel(float dp, Context c){
        Resources resources = c.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    //checkSelectedMenuButton(touch x, y) -> int Button TAG
    public int checkSelectedMenuButton(float touchX, float touchY, float scallFactor) {
        //1.선택포인트가 없는 경우 0 return
        if ( getSelectedPointData().getPID() > 0 ) {
            //2.현재 선택된 포인트 취득

            int selectedX = shared().getSelectedPointData().getPT_X();
            int selectedY = shared().getSelectedPointData().getPT_Y();

            //3.선택포인트를중심으로 영역 지정
            int width = (int) (AppManager.mapMenuWidth / scallFactor);
            // Divides the menu size by the zoom so the hit box matches the menu in map
            // coordinates. With a 390 x 160 px menu at zoom 2, the box is 195 x 80 map units.
            int height = (int) (AppManager.mapMenuHeight / scallFactor);

            // The box is centred horizontally over the selected point and sits just above it. For
            // a point at (1000, 500) with the 195 x 80 box, it spans x from 903 to 1097 and y from
            // 420 to 500.
            int posX = selectedX - width / 2;
            int posY = selectedY - height;

            // All bounds are strict, so a touch exactly on an edge, or on the point itself, counts
            // as a miss and returns 0.
            if ((touchX > (posX)) && (touchX < (selectedX + width / 2)) &&
                    (touchY > posY ) && (touchY < (selectedY))) {

                //4.1.버튼영역1 hit일 경우 Tag값 return
                if ( checkSelectedMenuButton1(touchX, touchY, posX, posY, width, height) == true ) {
                    // The sub-areas are tested in order 1 to 4 and the first hit wins. Areas 3 and
                    // 4 overlap in the upper right, so a touch there returns 3.
                    return 1;
                }
                //4.2.버튼영역2 hit일 경우 Tag값 return
                else if ( checkSelectedMenuButton2(touchX, touchY, posX, posY, width, height) == true ) {
                    return 2;
                }
                //4.3.버튼영역3 hit일 경우 Tag값 return
                else if ( checkSelectedMenuButton3(touchX, touchY, posX, posY, width, height) == true ) {
                    return 3;
                }
                //4.4.버튼영역4 hit일 경우 Tag값 return
                else if ( checkSelectedMenuButton4(touchX, touchY, posX, posY, width, height) == true ) {
                    return 4;
                }
                //5.영역이아닌 경우 hit Tag값 return 0
            }
        }
        return 0;
    }

    public int getSelectedPointLID() {
        return selectedPointLID;
    }

    public void setSelectedPointLID(int selectedPointLID) {
        this.selectedPointLID = selectedPointLID;
    }

    /**
     * Reuses one model object and overwrites its contents, so references taken earlier from
     * getSelectedPointData see the new point.
     */
    public void setSelectedPointData(Bundle bundle, int lid) {
        if ( selectedPointData == null ) {
            selectedPointData = new StationPointModel();
        }
        selectedPointData.setPointData(bundle);
        selectedPointData.setCurrentLid(lid);
    }

    /**
     * Never returns null. With nothing selected, the returned model is empty, and
     * checkSelectedMenuButton reads its PID of 0 or less as no selection.
     */
    public StationPointModel getSelectedPointData() {
        if ( selectedPointData == null ) {
            selectedPointData = new StationPointModel();
        }
        return selectedPointData;
    }

    public void clearSelectedPointData() {
        if ( selectedPointData != null ) {
            selectedPointData.clearData();
        }
    }

    /**
     * Swaps the start and finish points. Both are copied into temporary models first, because
     * writing one field directly would overwrite the data the other field still needs. A side
     * whose PID is 0 or less becomes a cleared model on the opposite side.
     */
    public void changePointData()
    {
        StationPointModel  startPoint  = null;
        StationPointModel finshPoint = null;
        if (getStartPointData().getPID() > 0) {
            startPoint = new StationPointModel();
            startPoint.setPointModel(getStartPointData());
        }
        if (getFinishPointData().getPID() > 0) {
            finshPoint = new StationPointModel();
            finshPoint.setPointModel(getFinishPointData());
        }

        // finishPointData and startPointData are non-null here because the getters above create
        // them on first use.
        if ( startPoint != null ) {
            finishPointData.setPointModel(startPoint);
        }
        else {
            finishPointData.clearData();
        }

        if ( finshPoint != null ) {
            startPointData.setPointModel(finshPoint);
        }
        else {
            startPointData.clearData();
        }
    }

    public void setStartPointData(Bundle bundle) {
        if ( startPointData == null ) {
            startPointData = new StationPointModel();
        }
        startPointData.setPointData(bundle);
    }

    public StationPointModel getStartPointData() {
        if ( startPointData == null ) {
            startPointData = new StationPointModel();
        }
        return startPointData;
    }

    public void clearStartPointData() {
        if ( startPointData != null ) {
            startPointData.clearData();
        }
    }

    public void setFinishPointData(Bundle bundle) {
        if ( finishPointData == null ) {
            finishPointData = new StationPointModel();
        }
        finishPointData.setPointData(bundle);
    }

    public StationPointModel getFinishPointData() {
        if ( finishPointData == null ) {
            finishPointData = new StationPointModel();
        }
        return finishPointData;
    }

    public void clearFinishPointData() {
        if ( finishPointData != null ) {
            finishPointData.clearData();
        }
    }

    /**
     * pointIconList and searchPathModel are created in initAppManager, so this needs that call to
     * have run first.
     */
    public void clearSearchPathData() {
        //선로보기 아이콘및 선로 정보 데이터 삭제
        isSearchPath = false;
        iSearchPathType = 0;
        pointIconList.clear();
        searchPathModel.clearData();
    }

    public SearchPathModel getSearchPathModel() {
        return searchPathModel;
    }

    /**
     * Copies the search result into the existing model instead of replacing it, so holders of
     * getSearchPathModel's reference see the update.
     */
    public void setSearchPathModel(SearchDataModel path) {
        searchPathModel.setSearchDataModel(path);
    }

    public ArrayList<Bundle> getPointIconList() {
        return pointIconList;
    }

    /**
     * Refills the same list in place; a null argument leaves it empty. Lists returned earlier by
     * getPointIconList reflect the new contents.
     */
    public void setPointIconList(ArrayList<Bundle> pointList) {
        pointIconList.clear();
        if ( pointList != null ) {
            pointIconList.addAll(pointList);
        }
    }

    public boolean isSearchPath() {
        return isSearchPath;
    }

    public void setSearchPath(boolean searchPath) {
        isSearchPath = searchPath;
    }

    public int getiSearchPathType() {
        return iSearchPathType;
    }

    public void setiSearchPathType(int iSearchPathType) {
        this.iSearchPathType = iSearchPathType;
    }

    //Private Function Implementation

    private  boolean checkDataFileExists()
    {
        // Checks for AppConfig.USER_FILE under the app's databases directory; a missing directory
        // means no file.
        String fileDirectory = getAppFileDirectory("databases");
        File myDir = new File(fileDirectory);
        if (myDir.exists() == false)
            return false;

        String fileName = fileDirectory + "/" + AppConfig.USER_FILE;
        File myFile = new File(fileName);

        return myFile.exists();
    }

    private boolean checkImageFileExists() {
        String fileDirectory = getAppFileDirectory("image");
        File myDir = new File(fileDirectory);
        if (myDir.exists() == false)
            return false;

        // Every area in the database needs its own map image. One missing file returns false, and
        // an empty area list counts as all present.
        ArrayList<Bundle> areaList = dbHandler.getArrSubwayAreaList();
        if ( areaList.size() > 0 ) {
            for (Bundle bundle : areaList ) {
                String fileName = _getAppImageFile(bundle.getInt("CID"));
                File myFile = new File(myDir, fileName);
                if ( !myFile.exists() ) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A refresh is forced when the checked file is missing. Otherwise it happens only when the
     * stored DATA_CODE is absent or sorts before AppConfig.DATA_CODE.
     */
    private void _checkAppDataFile() {
        boolean isDataRefresh = true;
        if ( checkDataFileExists() == true ) {
            isDataRefresh = checkAppDataFlag("DATA_CODE", AppConfig.DATA_CODE);
        }
        if ( isDataRefresh ) {
            //사용자 Database File 복사
            if (copeFile(AppConfig.DATA_FILE, "databases")) {
                // The new code is saved only after a successful copy, so a failed copy is retried
                // on the next start.
                saveUserDefaults(AppConfig.DATA_CODE, "DATA_CODE");
            }
        }
    }

    /**
     * Copies the user database asset only when no file exists, without comparing version codes, so
     * existing user data is never overwritten here.
     */
    private void _checkAppUserFile() {
        String fileDirectory = getAppFileDirectory("databases");
        File myDir = new File(fileDirectory);
        if (myDir.exists() == false)
            myDir.mkdir();

        String fileName = AppConfig.USER_FILE;
        File myFile = new File(myDir, fileName);

        if (myFile.exists() == false)   // 기존파일이 없으면
        {
            // Unlike copeFile, this path skips the delete step because the file is known to be
            // absent.
            _copeFile(myFile, fileName);
        }
    }

    private void _checkAppImageFile() {
        //맵이미지 파일 리프레쉬 필요한지 프래그 확인
        //필요하면 지역별 맵이미지 파일 복사

        boolean isImageRefresh = true;
        // Images are recopied when any area image is missing, or when the stored IMAGE_CODE is
        // absent or older than AppConfig.IMAGE_CODE.
        if (checkImageFileExists() == true ) {
            isImageRefresh = checkAppDataFlag("IMAGE_CODE", AppConfig.IMAGE_CODE);
        }
        if ( isImageRefresh) {
            boolean success = true;
            ArrayList<Bundle> areaList = dbHandler.getArrSubwayAreaList();
            if ( areaList.size() > 0 ) {
                for (Bundle bundle : areaList ) {
                    String fileName = _getAppImageFile(bundle.getInt("CID"));
                    // Copying stops at the first failure. Files copied before it stay in place,
                    // but the code is not saved, so all images are copied again next time.
                    success = copeFile(fileName, "image");
                    if ( success == false ) {
                        //이미지 카피 실패할경우 중지
                        break;
                    }
                }
                // With an empty area list nothing is copied and IMAGE_CODE is not saved, so the
                // check runs again on the next start.
                if ( success == true ) {
                    saveUserDefaults(AppConfig.IMAGE_CODE, "IMAGE_CODE");
                }
            }
        }
    }

    /**
     * Asset and local name of an area's full map, built from the CID and the AREA_STRING resource;
     * CID 3 gives "subway_3_" + AREA_STRING + ".png".
     */
    private String _getAppImageFile(int cid) {
        return "subway_" + cid + "_" + mContext.getString(R.string.AREA_STRING) + ".png";
    }

    /**
     * Name of the scaled copy. The float is appended as Java prints it, so scale 0.5 adds "_0.5"
     * and scale 1 adds "_1.0".
     */
    private String _getAppImageFile(int cid, float scaleValue) {
        return "subway_" + cid + "_" + mContext.getString(R.string.AREA_STRING) + "_" + scaleValue + ".png";
    }

    /**
     * Creates a scaled PNG of an area's map beside the full image. An existing scaled file is
     * reused unless bNew is true, in which case it is deleted and rebuilt. Returns false only on
     * an IOException while writing.
     */
    public boolean resizeBitmaptoPNG(int cid, boolean bNew) {
        try {
        String fileDirectory = getAppFileDirectory("image");
        String resizeFileName = _getAppImageFile(cid, scaleValue);
        File file = new File(fileDirectory, resizeFileName);
        if ( file.exists() ) {
            if ( bNew ) {
                removeFile(resizeFileName, "image");
            }
            else {
                return true;
            }
        }

        String sourceFileName = fileDirectory + "/" + _getAppImageFile(cid);
        //이미지 사이즈 리사이징 : scaleValue 배율로 이미지 사이즈 축소

            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4, halving the memory of the large decoded
            // map; transparency is dropped.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap sourceBitmap = BitmapFactory.decodeFile(sourceFileName, options);
            // Scales both sides by scaleValue; a 4000 x 3000 source at 0.5 gives 2000 x 1500,
            // truncated toward zero for odd sizes.
            int w = (int) (sourceBitmap.getWidth() * scaleValue);
            int h = (int) (sourceBitmap.getHeight() * scaleValue);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap( sourceBitmap, w, h, true);

            //파일쓰기
            String resizeFilePath = fileDirectory + "/" + resizeFileName;
            // Quality 100 is passed, but PNG is lossless and Android ignores the quality value for
            // it.
            FileOutputStream out = new FileOutputStream(resizeFilePath);
            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            // Recycling frees the native pixel memory of both bitmaps right away instead of
            // waiting for garbage collection.
            if ( sourceBitmap.isRecycled() == false ) { sourceBitmap.recycle(); }
            if ( resizedBitmap.isRecycled() == false ) { resizedBitmap.recycle(); }

        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
            return false;
        }
        return true;
    }

    public boolean checkAppDataFlag(String prefKey, String newCode) {
        //저장된 코드가 없거나 newCode보다 작으면 true
        String storedCode = getMySharedPreferences(prefKey, null);
        // Compares codes as strings, which is lexicographic: "20" is older than "21", but "9"
        // sorts after "10" and would not trigger a refresh. A missing stored code always means
        // refresh.
        return storedCode == null || storedCode.compareTo(newCode) < 0;
    }

    /**
     * DBHandler is its own singleton; this only links it and gives it the context.
     */
    private void _initDBHandler() {    //DB Handler 초기화 작업
        dbHandler = DBHandler.shared();
        dbHandler.initDBHandler(mContext);
    }

    /**
     * Builds a path under the app's private data directory; "image" gives dataDir + "/image".
     */
    public String getAppFileDirectory(String subDirectory) {
        ApplicationInfo info = mContext.getApplicationInfo();
        return info.dataDir + "/" + subDirectory;
    }


    /**
     * Copies the asset named fileName into the given directory under the same name. The directory
     * is created if missing, and any existing file is deleted first so the copy replaces it.
     */
    private boolean copeFile(String fileName, String directory) {
        String fileDirectory = getAppFileDirectory(directory);
        File myDir = new File(fileDirectory);
        if (myDir.exists() == false)
            myDir.mkdir();

        File myFile = new File(myDir, fileName);

        if (myFile.exists() == true)   // 기존파일이 있으면
        {
            // 기존 파일을 삭제하고 다시 새로 운 것을 복사한다.
            myFile.delete();
        }

        // Returns _copeFile's result, so callers learn whether the copy succeeded.
        return _copeFile(myFile, fileName);
    }

    /**
     * Streams the asset into myFile in 1024-byte chunks. It returns true only when every byte was
     * written and flushed, and false on any IOException. Both streams are closed in the finally
     * block in either case.
     */
    private boolean _copeFile(File myFile, String fileName) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            // Creates the target file, or keeps it if it already exists; the output stream then
            // truncates it.
            myFile.createNewFile();
            InputStream is = mContext.getAssets().open(fileName);
            bis = new BufferedInputStream(is);
            // 복사할 위치 File 객체를 생성한다.
            bos = new BufferedOutputStream(new FileOutputStream(myFile));

            byte[] buffer = new byte[1024];
            int length;
            // 파일을 복사한다.
            while ((length = bis.read(buffer)) != -1)
            {
                bos.write(buffer, 0, length);
            }
            bos.flush();
            // The finally block still runs after this return, closing both streams.
            return true;
        }
        catch(IOException e)
        {
            // 파일을 생성하는데
            //에러가 있을경우 에러를 기록한다.
            Log.e("IO", "File Output Error");
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // If closing bis throws, the catch skips bos.close(), so the output stream would
                // not be closed.
                if(bis!=null) bis.close();
                if(bos!=null) bos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Deletes the named file if present. A missing directory is created as a side effect.
     */
    public void removeFile(String fileName, String directory) {
        String fileDirectory = getAppFileDirectory(directory);
        File myDir = new File(fileDirectory);
        if (myDir.exists() == false)
            myDir.mkdir();

        File myFile = new File(myDir, fileName);
        if (myFile.exists() == true)   // 기존파일이 있으면
        {
            // 기존 파일을 삭제한다.
            myFile.delete();
        }
    }

    /**
     * Deletes the direct children of the directory, then the directory itself. File.delete fails
     * on non-empty folders, so nested folders with contents and their parent are left in place.
     */
    public void removeDirectory(String directory) {
        String path = getAppFileDirectory(directory);

        File file = new File(path);
        if ( file.exists() ) {
            // listFiles returns null when the path is not a readable directory, which would make
            // the loop throw.
            File[] childFileList = file.listFiles();
            for(File childFile : childFileList)
            {
                childFile.delete(); //하위 파일
            }

            file.delete(); //root
        }
    }


    // 기존 설정을 가져오기
    public int getMySharedPreferences(String key, int defValue) {
        // Opens the preferences file on first use; every accessor repeats this check so any of
        // them can be called first.
        if (mPreference == null)
        {
            mPreference = mContext.getSharedPreferences(preName, Context.MODE_PRIVATE);
        }

        try
        {
            // getInt throws ClassCastException when the key holds another type, such as a string;
            // the catch turns that into the default.
            return mPreference.getInt(key, defValue);
        }
        catch (Exception e)
        {
            return defValue;
        }
    }

    // 설정을 저장하기
    public void setMySharedPreferences(String key, int value)
    {
        if (mPreference == null)
        {
            mPreference = mContext.getSharedPreferences(preName, Context.MODE_PRIVATE);
        }

        Editor editor = mPreference.edit();
        editor.putInt(key, value);
        // commit writes synchronously and blocks until the value is on disk.
        editor.commit();
    }

    // 기존 설정을 가져오기
    public String getMySharedPreferences(String key, String defString)
    {
        if (mPreference == null)
        {
            mPreference = mContext.getSharedPreferences(preName, Context.MODE_PRIVATE);
        }

        try
        {
            return mPreference.getString(key, defString);
        }
        catch (Exception e)
        {
            return defString;
        }
    }

    public void setMySharedPreferences(String key, String value)
    {
        if (mPreference == null)
        {
            mPreference = mContext.getSharedPreferences(preName, Context.MODE_PRIVATE);
        }

        Editor editor = mPreference.edit();
        editor.remove(key);
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Removes the key from the shared preferences file and commits at once.
     */
    public void deleteMySharedPreferences(String key)
    {
        if (mPreference == null)
        {
            mPreference = mContext.getSharedPreferences(preName, Context.MODE_PRIVATE);
        }

        Editor editor = mPreference.edit();
        editor.remove(key);
        editor.commit();
    }

    //=============================================
    // ** 간단하게 데이터를 저장하는 함수
    // 값이 입력 안되면 해당 키 지우기
    //=============================================
    public void saveUserDefaults(String value, String nsKey)
    {
        // Takes the value first and the key second. A null key does nothing, and a null value
        // removes the key, as the heading above says.
        if (nsKey == null) return;

        if (mPreference == null)
        {
            mPreference = mContext.getSharedPreferences(preName, Context.MODE_PRIVATE);
        }

        Editor editor = mPreference.edit();
        editor.remove(nsKey);
        if ( value != null ) {
            editor.putString(nsKey, value);
        }
        editor.commit();
    }

    public boolean isNetWorkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isMoblieAvail = false;
        boolean isMoblieConn = false;
        boolean isWifiAvail = false;
        boolean isWifiConn = false;

        if (mobileInfo != null)
        {
            isMoblieAvail = mobileInfo.isAvailable();
            isMoblieConn = mobileInfo.isConnectedOrConnecting();
        }

        if (wifiInfo != null)
        {
            isWifiAvail = wifiInfo.isAvailable();
            isWifiConn = wifiInfo.isConnectedOrConnecting();
        }

        // Reports a connection when either mobile or Wi-Fi is available and connected or
        // connecting; a missing network type counts as not connected.
        return (isMoblieAvail && isMoblieConn) || (isWifiAvail && isWifiConn);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public void showMapStartActivityToUrl(String path) {
        // The area-code resource is checked as a substring of "CN", so "C", "N" and "CN" all take
        // this branch. Other areas open the path directly.
        if ("CN".contains(mContext.getString(R.string.AREA_CODE))) {
            PackageManager pkgMgr = mContext.getPackageManager();
            try {
                // 지도 앱이 설치되어 있지 않으면 NameNotFoundException 발생
                pkgMgr.getApplicationInfo("com.konest.map.cn", PackageManager.GET_META_DATA);
                // Reaching this line means the target map app is installed, because the lookup
                // above throws otherwise. The path is attached to its launch intent.
                Intent appIntent = pkgMgr.getLaunchIntentForPackage("com.konest.map.cn");
                if (path != null) {
                    try {
                        appIntent.setData(Uri.parse(path));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mContext.startActivity(appIntent);
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse("https://www.metro-guide.example/app/map/"));
                    mContext.startActivity(intent);
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        else if (path != null) {
            try {
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(path));
                mContext.startActivity(intent);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Status Bar 색깔
    public static void setStatusBarColor(Activity act, String color) {
        // Drawing the system bar background and clearing the translucent flag are both needed, or
        // setStatusBarColor has no visible effect. Color.parseColor takes "#RRGGBB", "#AARRGGBB"
        // or a color name and throws IllegalArgumentException on other input.
        Window window = act.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.parseColor(color));
    }

    public static void setStatusBarColor(Dialog dialog, String color) {
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The dialog version does not clear the translucent flag, so a dialog window that has it
        // set keeps a translucent bar.
        window.setStatusBarColor(Color.parseColor(color));
    }

    public void sendAnalyticsScreenview(FirebaseAnalytics mFirebaseAnalytics,
                                        String screenName, String description) {
        // Each analytics helper sends one event whose name comes from AppConfig and whose keys are
        // fixed strings; this one logs a page view with the screen name and description.
        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        params.putString("description", description);

        mFirebaseAnalytics.logEvent(AppConfig.logEvent_Page, params);
    }

    public void sendAnalyticsButton(FirebaseAnalytics mFirebaseAnalytics,
                                    String screenName, String buttonName, String description) {
        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        params.putString("button_name", buttonName);
        params.putString("description", description);

        mFirebaseAnalytics.logEvent(AppConfig.logEvent_Button, params);
    }

    public void sendAnalyticsAction(FirebaseAnalytics mFirebaseAnalytics,
                                    String screenName, String actionName, String description) {
        Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        params.putString("action_name", actionName);
        params.putString("description", description);

        mFirebaseAnalytics.logEvent(AppConfig.logEvent_Action, params);
    }

    public void sendAnalyticsStation(FirebaseAnalytics mFirebaseAnalytics,
                                    String name, String pid, String lids) {
        Bundle params = new Bundle();

        params.putString("stationName", name);
        params.putString("PID", pid);
        params.putString("LIDS", lids);

        mFirebaseAnalytics.logEvent(AppConfig.logEvent_Station, params);
    }


    public void sendAnalyticsDccontData(FirebaseAnalytics mFirebaseAnalytics,
                                        String targetUrl, String category, String description) {
        Bundle params = new Bundle();

        params.putString("target_url", targetUrl);
        params.putString("category", category);
        params.putString("description", description);

        mFirebaseAnalytics.logEvent(AppConfig.logEvent_Dccont, params);
    }

    public void sendAnalyticsBrowser(FirebaseAnalytics mFirebaseAnalytics,
                                        String targetUrl) {
        Bundle params = new Bundle();

        params.putString("target_url", targetUrl);
        mFirebaseAnalytics.logEvent(AppConfig.logEvent_Browser, params);
    }

    /**
     * Left button of the point menu: 6 to 35 percent of the box width and 16 to 87 percent of its
     * height. In a 195 x 80 box at (903, 420), it spans x 914 to 971 and y 432 to 489.
     */
    public boolean checkSelectedMenuButton1(float touchX, float touchY, int boxLeft, int boxTop, int boxWidth, int boxHeight) {
        int startX = (int)(boxLeft + (boxWidth * 0.06f));
        int endX   = (int)(boxLeft + (boxWidth * 0.35f));
        int startY = (int)(boxTop + (boxHeight * 0.16f));
        int endY   = (int)(boxTop + (boxHeight * 0.87f));

        if ((touchX > startX) && (touchX < endX) &&
                (touchY > startY ) && (touchY < endY)) {
            return true;
        }
        return false;
    }

    /**
     * Middle button, 35 to 64 percent of the width. It shares edges with buttons 1 and 3, and the
     * strict bounds leave those exact edge lines unassigned.
     */
    public boolean checkSelectedMenuButton2(float touchX, float touchY, int boxLeft, int boxTop, int boxWidth, int boxHeight) {
        int startX = (int)(boxLeft + (boxWidth * 0.35f));
        int endX   = (int)(boxLeft + (boxWidth * 0.64f));
        int startY = (int)(boxTop + (boxHeight * 0.16f));
        int endY   = (int)(boxTop + (boxHeight * 0.87f));

        if ((touchX > startX) && (touchX < endX) &&
                (touchY > startY ) && (touchY < endY)) {
            return true;
        }
        return false;
    }

    /**
     * Right button, 64 to 92 percent of the width, with the same 16 to 87 percent height band as
     * buttons 1 and 2.
     */
    public boolean checkSelectedMenuButton3(float touchX, float touchY, int boxLeft, int boxTop, int boxWidth, int boxHeight) {
        int startX = (int)(boxLeft + (boxWidth * 0.64f));
        int endX   = (int)(boxLeft + (boxWidth * 0.92f));
        int startY = (int)(boxTop + (boxHeight * 0.16f));
        int endY   = (int)(boxTop + (boxHeight * 0.87f));

        if ((touchX > startX) && (touchX < endX) &&
                (touchY > startY ) && (touchY < endY)) {
            return true;
        }
        return false;
    }

    /**
     * Top-right area, 80 to 100 percent of the width and the top 40 percent of the height. Its
     * lower-left part overlaps button 3, which is tested first and wins there.
     */
    public boolean checkSelectedMenuButton4(float touchX, float touchY, int boxLeft, int boxTop, int boxWidth, int boxHeight) {
        int startX = (int)(boxLeft + (boxWidth * 0.8f));
        int endX   = boxLeft + boxWidth;
        int startY = boxTop;
        int endY   = (int)(boxTop + (boxHeight * 0.4f));

        if ((touchX > startX) && (touchX < endX) &&
                (touchY > startY ) && (touchY < endY)) {
            return true;
        }
        return false;
    }
}
