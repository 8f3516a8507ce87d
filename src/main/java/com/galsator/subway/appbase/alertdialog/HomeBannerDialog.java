/*
 * Shows a promotional banner image as a popup over the home screen. Glide loads the image from the
 * model while the popup stays invisible. When the image is ready, the impression URL is pinged and
 * the popup animates in. If the model is null or the image fails to load, the listener gets false
 * and the dialog dismisses without ever showing. Tapping the banner pings its click URL and opens
 * its link. "Not today" records the banner's ad id in a date-stamped JSON preference, and every
 * route through closePopupView reports true.
 */
package com.galsator.subway.appbase.alertdialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galsator.subway.AppUtil;
import com.galsator.subway.PreferenceManager;
import com.galsator.subway.R;
import com.galsator.subway.appbase.appmanager.AppManager;
import com.galsator.subway.appbase.models.BannerModel;
import com.galsator.subway.appbase.network.SubwayNetworkClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeBannerDialog extends Dialog {
    Context mContext = null;
    ImageView bannerImageView = null;
    /**
     * Must parse with Integer.parseInt, because notTodayButtonAction compares it numerically with
     * the stored date.
     */
    String todayDate;

    /**
     * May be null. loadBannerInfo handles that case before anything else reads it.
     */
    BannerModel bannerModel;
    OnResultListener listener;

    public interface OnResultListener {
        void OnResult(boolean result);
    }

    public HomeBannerDialog(Context context, String _todayDate, BannerModel _bannerModel, OnResultListener _listener) {
        super(context,android.R.style.Theme_Translucent_NoTitleBar);

        AppManager.setStatusBarColor(this, context.getString(R.string.statusBarColor));

        mContext = context;
        todayDate = _todayDate;
        bannerModel = _bannerModel;

        listener = _listener;

        this.setCanceledOnTouchOutside(true) ;
        this.setCancelable(true) ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_banner_dialog);

        setLayout();
        // May dismiss the dialog from inside onCreate when there is no model or the image fails.
        loadBannerInfo();
    }

    private void setLayout(){
        bannerImageView = (ImageView) findViewById(R.id.bannerImageView);
        bannerImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickBannerAction();
            }
        });

        findViewById(R.id.notTodayButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notTodayButtonAction();
            }
        });

        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closePopupView();
            }
        });

        // Invisible rather than gone, so the layout keeps its size while Glide loads the image
        // into the view.
        findViewById(R.id.alertPopupView).setVisibility(View.INVISIBLE);
    }

    /**
     * The click ping is sent and the link opened, but the popup itself stays open.
     */
    private void clickBannerAction(){
        if( bannerModel.getClkurl() != null ) {
            sendBannerLoad( bannerModel.getClkurl() );
        }

        if( bannerModel.getUrl() != null ) {
            // The link is opened with ACTION_VIEW, so any app that handles the URI can take it.
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( bannerModel.getUrl() ) );
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // An empty link, or one that no app opens, leaves the banner as it is.
            }
        }
    }

    private void loadBannerInfo() {
        if( bannerModel == null ){
            if( listener != null )
                listener.OnResult(false);

            // With no model there is nothing to show, so the dialog reports false and dismisses.
            dismiss();
        } else {
            Glide.with( mContext )
                    .load( bannerModel.getImg() )
                    .listener( new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The popup is never shown; the dialog reports false and goes, as with
                            // no banner model.
                            if( listener != null )
                                listener.OnResult(false);

                            dismiss();
                            // Returning false lets Glide go on with its own failure handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // Guards the impression ping. The popup is shown whether or not the
                            // model is present.
                            if( bannerModel != null ) {
                                String expUrl = bannerModel.getExpurl();
                                sendBannerLoad(expUrl);
                            }
                            showPopupView();
                            // Returning false lets Glide place the image into bannerImageView as
                            // usual.
                            return false;
                        }
                    })
                    .into(bannerImageView);
        }

    }

    /**
     * A fire-and-forget request used as a tracking ping. Null or empty URLs are skipped, and the
     * response or failure is ignored.
     */
    private void sendBannerLoad( String aUrl ){
        if( (aUrl != null) && (aUrl.length() > 0) ){
            SubwayNetworkClient _client = SubwayNetworkClient.getSubwayApiClient();
            Call<ResponseBody> _call = _client.getCheckUrl( aUrl );

            _call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }
    }

    /**
     * The preference stores a bundle as JSON that holds "timeData" and one "key<adid>" = true flag
     * per banner dismissed for that date. For example, with a stored 101 and today 102, the old
     * flags are dropped and a fresh bundle dated 102 gets this banner's key. With a stored 102 and
     * today 102, the key is added to the existing flags.
     */
    private void notTodayButtonAction(){

        Bundle oldBundle = new Bundle();

        String json = PreferenceManager.getString( mContext, "home_banner_not_today" );
        if( json != null ){
            oldBundle = AppUtil.jsonStringToBundle( json );

            String bannerDate = oldBundle.getString("timeData");
            // The stored timeData must be present and numeric, or parseInt throws.
            int iSaveDate = Integer.parseInt( bannerDate );
            int iTodayDate = Integer.parseInt( todayDate );

            if( iTodayDate > iSaveDate ){
                PreferenceManager.removeKey( mContext, "home_banner_not_today" );

                oldBundle = new Bundle();
                oldBundle.putString("timeData", todayDate);
            }

        } else {
            oldBundle.putString("timeData", todayDate);
        }


        // An ad id of 7 gives the key "key7".
        String key = "key" + bannerModel.getAdid();

        oldBundle.putBoolean( key, true );
        json = AppUtil.bundleToJson( oldBundle );
        // The preference is only written when the bundle converts to JSON.
        if( json != null ){
            PreferenceManager.setString( mContext, "home_banner_not_today", json );
        }

        closePopupView();
    }

    @Override
    public void onBackPressed() {
        // Back always closes the popup and reports true, even while the image is still loading.
        closePopupView();
    }

    private void showPopupView(){
        // The popup is made visible here, on the first frame of the show animation.
        findViewById(R.id.alertPopupView).setVisibility(View.VISIBLE);
        findViewById(R.id.backgroundView).setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);

        Animation scaleAnimation = new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));

        AnimationSet animationSet = new AnimationSet(false);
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

    private void closePopupView(){
        // The listener hears true before the close animation starts, from the close button, the
        // back key and "not today" alike.
        if( listener != null )
            listener.OnResult(true);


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
                // The dialog is dismissed only when the shrink animation ends, so the popup stays
                // up until then.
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

}
