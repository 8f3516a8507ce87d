/*
 * Runs an in-app update of subway data and map images as a popup that moves from a prompt, to a
 * progress view, to a result view. Pressing done counts the non-null codes, and then
 * fileUpdateAction picks the next code whose flag is unset. fileDownloadWithType fetches that code
 * through SubwayNetworkClient, downloadFile saves it as a temp zip, and unZipAction extracts it,
 * sets its flag and calls fileUpdateAction again. When every part is done, cmdCopyFileAction
 * installs the files and saves the codes. Both the success view and the failure view delete the
 * temp directory, and the listener hears the outcome when the user leaves the popup.
 */
package com.galsator.subway.appbase.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.network.SubwayNetworkClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertUpdateDialog extends Dialog {
    private static final int BUFFER_SIZE = 2048;

    Context mContext;
    /**
     * A null code means that part is neither counted nor downloaded. On a successful install the
     * code is saved under DATA_CODE or IMAGE_CODE.
     */
    String dataCode = null;
    String imageCode = null;
    /**
     * 0 is the prompt, 1 is the progress view and 2 is a result view. onBackPressed ignores the
     * back key while this is 1.
     */
    int iViewType = 0;

    /**
     * Only set by the two result views, and passed to the listener when back is pressed.
     */
    boolean isSuccess = false;

    /**
     * 1 means data and 2 means image. It selects the request, the temp zip name and which flag
     * unZipAction sets.
     */
    int iDownFileType = 0;
    /**
     * Each fileUpdateAction call adds one to the count, the final call included. With both codes
     * set, the total is 2, the counter shows "(1/2)" and then "(2/2)", and the last call leaves
     * the count at 3.
     */
    int iDownloadCount = 0;
    int iDownloadTotal = 0;

    /**
     * Set only by unZipAction after an archive extracts without error. The flags tell
     * fileUpdateAction what is left and tell cmdCopyFileAction what to install.
     */
    boolean isDataFlag = false;
    boolean isImageFlag = false;

    /**
     * Bound in setLayout, so they are null until onCreate has run.
     */
    ProgressBar progressBar = null;
    TextView countTextView  = null;

    OnResultListener listener;
    public interface OnResultListener {
        void OnResult(boolean result);
    }

    /**
     * The screen-view event is sent as soon as the dialog is constructed, before it is shown.
     */
    public AlertUpdateDialog(Context context, String _dataCode, String _imageCode, OnResultListener _listener) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar);

        AppManager.setStatusBarColor(this, context.getString(R.string.statusBarColor));


        mContext = context;
        listener = _listener;

        this.dataCode = _dataCode;
        this.imageCode = _imageCode;

        // Touching outside lets the platform cancel the dialog, which does not go through
        // onBackPressed or the listener.
        this.setCanceledOnTouchOutside(true) ;
        this.setCancelable(true) ;

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        AppManager.shared().sendAnalyticsScreenview(analytics,"share_pop","공유 팝업창");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_update_dialog);

        // Starts on the prompt view, with only the done and cancel buttons shown.
        setLayout();
        // Scales and fades the popup in over 200 ms while the background fades in alongside it.
        showPopupView();
    }

    private void setLayout(){
        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the whole download chain, and the done button is hidden from then on.
                showUpdateView();
            }
        });

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Declining the update reports false before the popup closes.
                if( listener != null )
                    listener.OnResult( false );

                closePopupView();
            }
        });

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button is visible from the progress view on, but it is only enabled on
                // a result view. It reports true.
                if( listener != null )
                    listener.OnResult( true );

                closePopupView();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        countTextView  = (TextView) findViewById(R.id.countTextView);

        findViewById(R.id.updateView1).setVisibility(View.VISIBLE);
        findViewById(R.id.updateView2).setVisibility(View.GONE);
        findViewById(R.id.updateView3).setVisibility(View.GONE);

        findViewById(R.id.buttonView).setVisibility(View.VISIBLE);
        findViewById(R.id.closeButton).setVisibility(View.GONE);
    }

    /**
     * Stores the type first, because downloadFile and unZipAction read iDownFileType later to name
     * the temp zip and set the matching flag.
     */
    private void fileDownloadWithType(int aType){
        iDownFileType = aType;

        String countString = "(" + iDownloadCount + "/" + iDownloadTotal + ")";
        countTextView.setText(countString);

        Call<ResponseBody> _call = null;
        // Any value other than 1 downloads the image archive.
        if( iDownFileType == 1 ) {
            SubwayNetworkClient _client = SubwayNetworkClient.getSubwayMapClient();
            _call = _client.downloadData(dataCode);
        } else {
            SubwayNetworkClient _client = SubwayNetworkClient.getSubwayMapClient();
            _call = _client.downloadImage(imageCode);
        }

        // The call runs asynchronously, and Retrofit on Android delivers the callbacks on the main
        // thread, which is what lets them touch the views.
        _call.enqueue( new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                // A successful response only triggers the download. The flag is set and the next
                // step chained later, from unZipAction. An IOException here ends the sequence on
                // the failure view.
                if( response.isSuccessful() ) {
                    try {
                        downloadFile(response.body());
                    } catch (IOException e) {
                        e.printStackTrace();
                        showUpdateFailedView( mContext.getString(R.string.업데이트실패) );
                    }

                } else {
                    showUpdateFailedView( mContext.getString(R.string.업데이트실패) );
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                // A transport failure shows the throwable's own message instead of the fixed
                // failure string.
                showUpdateFailedView( t.getLocalizedMessage() );
            }
        });
    }

    private void fileUpdateAction(){

        // The count goes up before the checks, so the counter text reflects the download about to
        // start.
        iDownloadCount++;
        // Data is always fetched before images. Each branch returns so that only one download is
        // in flight at a time.
        if( ( dataCode != null ) && ( ! isDataFlag ) ) {
            fileDownloadWithType( 1 );
            return;
        } else if( ( imageCode != null ) && ( ! isImageFlag ) ) {
            fileDownloadWithType( 2 );
            return;
        }

        // This is reached only after every non-null code has its flag set. With both codes null,
        // the total is 0 and the count is 1, so this still reports success without copying
        // anything. A failed copy shows the failure view.
        if( iDownloadCount >= iDownloadTotal && cmdCopyFileAction() ){
            showUpdateSuccessView();
        } else {
            showUpdateFailedView( mContext.getString(R.string.업데이트실패) );
        }

    }

    /**
     * Switches to the progress view with close shown but disabled. Setting iViewType to 1 makes
     * the back key do nothing until a result appears.
     */
    private void showUpdateView(){
        findViewById(R.id.updateView1).setVisibility(View.GONE);
        findViewById(R.id.updateView2).setVisibility(View.VISIBLE);
        findViewById(R.id.updateView3).setVisibility(View.GONE);

        findViewById(R.id.buttonView).setVisibility(View.GONE);
        findViewById(R.id.closeButton).setVisibility(View.VISIBLE);
        findViewById(R.id.closeButton).setEnabled(false);

        iViewType = 1;

        progressBar.setProgress(0);

        // The total is only computed here, from the codes given to the constructor.
        if( dataCode != null ) iDownloadTotal++;
        if( imageCode != null ) iDownloadTotal++;

        String strPath = AppManager.shared().getAppFileDirectory( "temp" );

        File tempDir = new File(strPath);
        if(!tempDir.exists()){
            // mkdir creates only the last level, so the parent of the app file directory must
            // already exist.
            tempDir.mkdir();
        }

        // Starts the chain. Everything after this is driven from the network and unzip callbacks.
        fileUpdateAction();
    }

    private void showUpdateSuccessView(){
        findViewById(R.id.updateView1).setVisibility(View.GONE);
        findViewById(R.id.updateView2).setVisibility(View.GONE);
        findViewById(R.id.updateView3).setVisibility(View.VISIBLE);

        findViewById(R.id.buttonView).setVisibility(View.GONE);
        findViewById(R.id.closeButton).setVisibility(View.VISIBLE);
        findViewById(R.id.closeButton).setEnabled(true);

        // Type 2 lets the back key close the popup and report isSuccess.
        iViewType = 2;
        isSuccess = true;

        TextView textView = (TextView) findViewById(R.id.resultTextView);
        textView.setText( mContext.getString(R.string.업데이트완료) );

        // Runs after cmdCopyFileAction has copied the extracted files out, so nothing needed is
        // lost.
        _removeTempFile();
    }

    private void showUpdateFailedView(String aMsg){
        findViewById(R.id.updateView1).setVisibility(View.GONE);
        findViewById(R.id.updateView2).setVisibility(View.GONE);
        findViewById(R.id.updateView3).setVisibility(View.VISIBLE);

        findViewById(R.id.buttonView).setVisibility(View.GONE);
        findViewById(R.id.closeButton).setVisibility(View.VISIBLE);
        findViewById(R.id.closeButton).setEnabled(true);

        iViewType = 2;
        isSuccess = false;

        TextView textView = (TextView) findViewById(R.id.resultTextView);
        textView.setText( aMsg );

        // Also discards any archive already extracted for the other part, while the flags keep
        // their values.
        _removeTempFile();
    }

    private String getTempFile( int aType ){
        // Type 1 maps to the data zip and any other value to the image zip, the same split that
        // fileDownloadWithType uses.
        if( aType == 1 )
            return "tempData.zip";

        return "tempImage.zip";
    }

    /**
     * The file names listed here must match the entries inside the archives. An image name that
     * the archive lacks is skipped; a database that fails to copy keeps the old code and returns
     * false.
     */
    private boolean cmdCopyFileAction() {
        String fromPath = AppManager.shared().getAppFileDirectory("temp");
        boolean isCopied = true;

        // Only parts whose archive extracted successfully are installed.
        if( isDataFlag ){
            String toPath = AppManager.shared().getAppFileDirectory("databases");
            String dbFileName = "subway_db.sqlite";

            isCopied = copyFile(fromPath, dbFileName, toPath);

            if( isCopied ) {
                // The data code is stored only after a good copy, so a failed copy leaves the old
                // code in place.
                AppManager.shared().saveUserDefaults(dataCode, "DATA_CODE");
            }
        }

        if( isImageFlag ){
            String cityName = mContext.getString(R.string.AREA_STRING);
            String toPath = AppManager.shared().getAppFileDirectory("image");
            // With an area string of "A", the names copied are subway_1000_A.png through
            // subway_7000_A.png, five sizes in all.
            String imgFileName = "subway_1000_"+ cityName + ".png";
            copyFile(fromPath, imgFileName, toPath);

            imgFileName = "subway_3000_"+ cityName + ".png";
            copyFile(fromPath, imgFileName, toPath);

            imgFileName = "subway_4000_"+ cityName + ".png";
            copyFile(fromPath, imgFileName, toPath);

            imgFileName = "subway_5000_"+ cityName + ".png";
            copyFile(fromPath, imgFileName, toPath);

            imgFileName = "subway_7000_"+ cityName + ".png";
            copyFile(fromPath, imgFileName, toPath);

            // Saved after the five copies, whatever each one returned.
            AppManager.shared().saveUserDefaults(imageCode, "IMAGE_CODE");
        }
        // The result reflects only the database copy.
        return isCopied;
    }

    /**
     * The source is opened first, so a missing one leaves the target as it was. Then any existing
     * target is deleted and the file is copied in 1 KB chunks. Returns false when the copy fails;
     * the streams are not closed if the copy throws.
     */
    private boolean copyFile(String fromPath, String fromFileName, String toPath) {
        try {

            File toFilePath = new File(toPath);
            if (!toFilePath.exists()) {
                // mkdirs creates the whole target path, unlike the single mkdir used for temp.
                toFilePath.mkdirs();
            }

            InputStream inputStream = new FileInputStream(fromPath + "/" + fromFileName);
            File toFile = new File(toPath, fromFileName);
            if (toFile.exists()) {
                toFile.delete();
            }

            OutputStream outputStream = new FileOutputStream(toPath + "/" + fromFileName);


            byte[] buf = new byte[1024];
            int byteCount = 0;

            // read returns the number of bytes filled, so only that many are written, and it
            // returns -1 at end of file.
            while ((byteCount = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, byteCount);
            }

            inputStream.close();
            outputStream.flush();
            outputStream.close();

        }catch (Exception e) {
            return false;
        }
        return true;
    }

    private void _removeTempFile() {
        // The temp directory includes any subdirectories that unZipAction created from archive
        // entries.
        removeDir( "temp" );
    }

    /**
     * Deletes the directory's contents recursively and then the directory itself. Recursive calls
     * pass the subdirectory's path under the app directory. listFiles returns null for a path
     * that does not exist.
     */
    public static void removeDir(String removeDir){
        String fullPath = AppManager.shared().getAppFileDirectory(removeDir);
        File path = new File(fullPath);
        File[] flist = path.listFiles();

        for(File eachfile : flist){
            if(eachfile.isDirectory()){
                // The relative path is passed rather than the File, because removeDir resolves
                // every name through getAppFileDirectory.
                removeDir(removeDir + "/" + eachfile.getName());
            }else{
                eachfile.delete();
            }
        }

        // Runs after the loop, when the directory is empty and can be deleted.
        path.delete();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a download runs. On the prompt view it reports isSuccess, which is
        // still false, and on a result view it reports the real outcome.
        if( iViewType != 1) {
            if (listener != null)
                listener.OnResult(isSuccess);

            closePopupView();
        }
    }

    private void showPopupView(){
        findViewById(R.id.backgroundView).setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);

        // A pivot at 0.5 of its own width and height makes the popup grow from its center.
        Animation scaleAnimation = new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));

        AnimationSet animationSet = new AnimationSet(false);
        // The fill settings hold the start frame before the animation and the end frame after it,
        // so the popup does not flash at full size.
        animationSet.setFillBefore(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(200);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        findViewById(R.id.alertPopupView).startAnimation(animationSet);

        Animation bgAnimation = new AlphaAnimation(0,1);
        bgAnimation.setDuration(200);
        bgAnimation.setFillAfter(true);
        findViewById(R.id.backgroundView).startAnimation(bgAnimation);
    }

    /**
     * Plays the show animation in reverse over 100 ms.
     */
    private void closePopupView(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        Animation scaleAnimation = new ScaleAnimation(1,0,1,0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        animationSet.setDuration(100);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        findViewById(R.id.alertPopupView).startAnimation(animationSet);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.backgroundView).setVisibility(View.INVISIBLE);
                // Dismissing here, rather than right after startAnimation, keeps the dialog on
                // screen until the popup has finished shrinking.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation bgAnimation = new AlphaAnimation(1,0);
        bgAnimation.setDuration(100);
        bgAnimation.setFillAfter(true);
        findViewById(R.id.backgroundView).startAnimation(bgAnimation);
    }

    /**
     * Streams the response body into the temp zip named for iDownFileType, then hands off to
     * onDownloadComplete.
     */
    private void downloadFile(ResponseBody body) throws IOException {
        InputStream input = null;
        OutputStream output = null;

        String strPath = AppManager.shared().getAppFileDirectory( "temp" );
        strPath += "/" + getTempFile(iDownFileType);

        byte[] fileReader = new byte[4096];

        // contentLength is the total byte count the progress percentage divides by.
        long fileSize = body.contentLength();
        long fileSizeDownloaded = 0;

        input = new BufferedInputStream(body.byteStream(), 8192);
        output = new FileOutputStream( new File( strPath ) );

        long startTime = System.currentTimeMillis();
        int timeCount = 1;

        while (true) {
            int read = input.read(fileReader);

            if (read == -1) break;

            fileSizeDownloaded += read;

            // For example, 512000 bytes read out of 1024000 gives 51200000 / 1024000 = 50. The
            // multiplication is done in long, so it does not overflow for large files.
            int progress = (int) ((fileSizeDownloaded * 100) / fileSize);

            long downloadTime = (System.currentTimeMillis() - startTime);

            // timeCount spaces the progress updates at most once a second: the first after 1000
            // ms, the next after 2000 ms, and so on.
            if (downloadTime > (timeCount * 1000)) {
                progressBar.setProgress (progress);
                timeCount++;
            }

            output.write(fileReader, 0, read);
        }

        // This unzips and moves the chain on to the next download or the install before this
        // method flushes and closes its streams.
        onDownloadComplete();
        output.flush();

        output.close();
        input.close();
    }

    private void onDownloadComplete(){
        // Fills the bar, because the loop only updates it once a second and may never reach 100.
        progressBar.setProgress (100);
        unZipAction();
    }

    private void unZipAction(){
        String strPath = AppManager.shared().getAppFileDirectory( "temp" );
        String zipPath = strPath + "/" + getTempFile( iDownFileType );

        try {
            FileInputStream fis = new FileInputStream( zipPath );
            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            // The trailing separator makes the prefix test match only paths inside temp, not a
            // sibling whose name merely starts the same way.
            String baseDir = new File(strPath).getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                // Reject entries that would be written outside the temp directory
                if (!new File(strPath, ze.getName()).getCanonicalPath().startsWith(baseDir)) {
                    throw new IOException("Invalid zip entry");
                }
                if (ze.isDirectory()) {
                    File entryDir = new File(strPath+"/"+ze.getName());
                    if(!entryDir.isDirectory())
                        entryDir.mkdirs();
                }else{
                    FileOutputStream fout = new FileOutputStream( strPath+"/"+ze.getName() );
                    BufferedInputStream bufinstream = new BufferedInputStream(zis);
                    BufferedOutputStream bufOutStream = new BufferedOutputStream(fout);

                    // A ZipInputStream read returns -1 at the end of the current entry, so this
                    // loop copies one entry only.
                    while ((count = bufinstream.read(buffer, 0, 1024)) >= 0) {
                        bufOutStream.write(buffer,0,count);
                    }

                    zis.closeEntry();
                    bufOutStream.close();
                }
            }
            zis.close();
        } catch (Exception e) {
            showUpdateFailedView( mContext.getString(R.string.업데이트실패) );
            return;
        }


        // The flag is set only after a complete extraction, and then fileUpdateAction picks the
        // next part or installs.
        if( iDownFileType == 1 ){
            isDataFlag = true;
        } else if( iDownFileType == 2 ){
            isImageFlag = true;
        }

        fileUpdateAction();
    }
}
