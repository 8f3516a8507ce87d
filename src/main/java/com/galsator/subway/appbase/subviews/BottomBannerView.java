/*
 * A bottom banner that loads its image from the banner info AppUtil returns and opens the banner's
 * link when tapped. reloadBannerView loads the image with Glide and reports success or failure to
 * an optional BottomBannerListener. When the image is ready, it can also send a one-way request to
 * the banner's getExpurl() URL. A tap reads the banner info again, sends the getClkurl() request
 * the same way, and opens getUrl() with an ACTION_VIEW intent. Both requests go through
 * sendBannerLoad, which ignores the reply.
 */
package com.galsator.subway.appbase.subviews;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.galsator.subway.AppUtil;
import com.galsator.subway.R;
import com.galsator.subway.appbase.models.BannerModel;
import com.galsator.subway.appbase.network.SubwayNetworkClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BottomBannerView  extends RelativeLayout{
    Context mContext = null;

    private ImageView selfAdView = null;
    public interface BottomBannerListener {
        public void showBottomBannerView();
        public void errorBottomBannerView();
    }
    /**
     * This field may stay null, so every callback checks it before use. Setting it again replaces
     * the earlier listener.
     */
    protected BottomBannerListener listener = null;

    public BottomBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.listener = null;
        this.selfAdView = null;

        View subView = LayoutInflater.from(mContext).inflate(R.layout.subview_bottom_banner, null);
        addView (subView);

        selfAdView = subView.findViewById(R.id.selfAdView);
        selfAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSelfAdBanner();
            }
        });

    }

    public void setBottomBannerListener(BottomBannerListener _listener){

        this.listener = _listener;
    }

    /**
     * The call without an argument sends the getExpurl() request once the image has loaded.
     */
    public void reloadBannerView ()
    {
        reloadBannerView (true);

    }

    /**
     * With no banner info, only errorBottomBannerView is called and no load starts. With expFlag
     * false, the image still loads, but no request is sent for it.
     */
    public void reloadBannerView (boolean expFlag)
    {
        BannerModel bannerModel = AppUtil.getBottomBannerInfo(mContext);
        if (bannerModel == null)
        {
            if (listener != null) {
                listener.errorBottomBannerView();
            }

            return;
        }

        Glide.with(mContext)
                .load(bannerModel.getImg())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {

                        if (listener != null) {
                            listener.errorBottomBannerView();
                        }
                        // Returning false lets Glide carry on with its own handling of the result.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The getExpurl() request is sent only after the image is ready, so a
                        // failed image load sends nothing.
                        if (bannerModel != null && expFlag) {
                            String url = bannerModel.getExpurl();
                            sendBannerLoad(url);
                        }
                        if (listener != null) {
                            listener.showBottomBannerView();
                        }
                        return false;
                    }
                })
                .into(selfAdView);

    }
    /**
     * Sends a request that runs in the background and returns nothing. Null or empty URLs are
     * dropped before any call is made, and both the reply and any failure are ignored.
     */
    private void sendBannerLoad(String url)
    {
        if (url == null)
            return;

        if (url.length() <= 0)
            return;
        SubwayNetworkClient.getSubwayApiClient().getCheckUrl(url).enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

    }

    /**
     * The banner info is read again at tap time rather than kept from the last load, so the tap
     * acts on what AppUtil returns now. With no banner info, nothing happens.
     */
    private void clickSelfAdBanner ()
    {
        BannerModel bannerModel = AppUtil.getBottomBannerInfo(mContext);
        if (bannerModel == null)
        {
            return;
        }

        if (bannerModel.getClkurl() != null) {
            sendBannerLoad(bannerModel.getClkurl());
        }
        if (bannerModel.getUrl() != null) {
            String url = bannerModel.getUrl();
            if (url != null) {
                // The getClkurl() request is sent before the link is opened, so it goes out
                // whether or not an app can open the link.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    mContext.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // An empty link, or one that no app opens, leaves the banner as it is.
                }
            }
        }
    }

}
