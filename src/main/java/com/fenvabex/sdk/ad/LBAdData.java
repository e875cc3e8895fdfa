/*
 * Holds the interstitial campaigns and their images, and handles campaign lookup, sorting and
 * image cache upkeep. Each campaign carries an app id, launch target and store URL plus a list of
 * ImageInfo. Each ImageInfo holds a portrait and a landscape Image. An Image loads its bitmap
 * through a NoHttp request that serves a cached copy first, and hands the result to every callback
 * waiting at that time. When new data replaces old data, checkImageUrlCache removes cached images
 * whose version has changed, so the next load fetches them again.
 */
package com.fenvabex.sdk.ad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.fenvabex.sdk.ad.LBAdData.InterstitialCampaignInfo.ImageInfo;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.cache.CacheMode;
import com.yolanda.nohttp.cache.DiskCacheStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * sdk广告数据
 *
 */
public class LBAdData {

    // 插屏广告
    public List<InterstitialCampaignInfo> interstitialCampaignList = new ArrayList<InterstitialCampaignInfo>();

    public List<InterstitialCampaignInfo> getInterstitialCampaignList() {
        return interstitialCampaignList;
    }

    /**
     * Returns the first campaign with that id, or null if there is none.
     */
    public InterstitialCampaignInfo findInterstitialCampaignById(int campaignId) {
        for (InterstitialCampaignInfo campaignInfo : interstitialCampaignList) {
            if (campaignInfo.getCampaignId() == campaignId) {
                return campaignInfo;
            }
        }
        return null;
    }

    // 插屏，按照优先级排序
    protected void sortInterstitialByPriority() {
        // Uses compareTo, so priority 1 comes first.
        Collections.sort(interstitialCampaignList);
    }


    /**
     * For each new image, finds the old image with the same imageId and compares versions for each
     * orientation. If the versions differ, the old URL's disk cache entry is removed, because
     * Image requests use IF_NONE_CACHE_REQUEST and would otherwise keep showing the stale bitmap.
     */
    protected void checkImageUrlCache(LBAdData oldData) {
        List<ImageInfo> newImageList = this.getAllImageList();
        List<ImageInfo> oldImageList = oldData.getAllImageList();
        for (ImageInfo newImgInfo : newImageList) {
            // 如果图片版本号不同，删除缓存
            for (ImageInfo oldImgInfo : oldImageList) {
                if (oldImgInfo.getImageId() == newImgInfo.getImageId()) {
                    // Skipped when either side lacks that orientation, so a newly added or removed
                    // orientation never clears the cache.
                    if (newImgInfo.getPortraitImage() != null && oldImgInfo.getPortraitImage() != null
                            && newImgInfo.getPortraitImage().getImageVersion() != oldImgInfo.getPortraitImage().getImageVersion()) {
                        DiskCacheStore.INSTANCE.remove(oldImgInfo.getPortraitImage().getImageUrl());
                    }
                    if (newImgInfo.getLandscapeImage() != null && oldImgInfo.getLandscapeImage() != null
                            && newImgInfo.getLandscapeImage().getImageVersion() != oldImgInfo.getLandscapeImage().getImageVersion()) {
                        DiskCacheStore.INSTANCE.remove(oldImgInfo.getLandscapeImage().getImageUrl());
                    }
                    // Only the first old image with a matching id is checked.
                    break;
                }
            }
        }
    }

    /**
     * Flattens the images of every campaign in list order. Returns an empty list when there are no
     * campaigns.
     */
    protected List<ImageInfo> getAllImageList() {
        List<ImageInfo> imgList = new ArrayList<ImageInfo>();
        for (InterstitialCampaignInfo campaignInfo : this.interstitialCampaignList) {
            imgList.addAll(campaignInfo.getImageList());
        }
        return imgList;
    }

    /**
     * 插屏广告数据
     */
    public static class InterstitialCampaignInfo implements Comparable<InterstitialCampaignInfo> {

        private int campaignId; // id
        private int campaignPriority; // 优先级，1最优
        private int campaignFrequency; // 多久展示一次，单位：分钟
        private String appId; // id
        private String appName; // 名称
        private String appUrl; // 跳转到商店地址
        private boolean urlIsApk; // appurl是否直接访问自己服务器获取apk

        private String appIdChannel; // app_id的前半部分
        private String packageName; // 包名
        private String activityName; // activity名称
        private long waitTime; //展示间隔

        private List<ImageInfo> imageList = new ArrayList<ImageInfo>();

        /**
         * Ascending by priority. Equal priorities compare as 0, so sorting keeps their existing
         * order.
         */
        @Override
        public int compareTo(InterstitialCampaignInfo another) {
            return Integer.valueOf(getCampaignPriority()).compareTo(Integer.valueOf(another.getCampaignPriority()));
        }

        /**
         * 根据包名判断是否安装
         */
        public boolean isAppInstalled(Context context) {
            // Decided from packageName alone. A null or empty package name counts as not
            // installed.
            if (packageName != null && packageName.length() != 0) {
                return LBAdApkInstaller.isAppInstalled(packageName);
            } else {
                return false;
            }
        }

        /**
         * Starts the activity named by packageName and activityName. Any exception, such as a
         * missing activity or names never set by setLaunchUrl, falls back to opening appUrl.
         */
        public void runApp(Activity activity) {
            try {
                ComponentName cn = new ComponentName(packageName, activityName);
                Intent intent = new Intent();
                intent.setComponent(cn);
                activity.startActivity(intent);
            } catch (Exception e) {
                // 打开商店
                Utils.openURL(activity, getAppUrl());
            }
        }

        public void openAppUrl(Activity activity) {
            Utils.openURL(activity, getAppUrl());
        }

        // 格式: 包名|Activity名
        public void setLaunchUrl(String launchUrl) {
            // For example, "com.a|com.a.Main" sets both fields. A string without '|' leaves them
            // unchanged, and any parts after the second are ignored.
            String[] launchUrls = launchUrl.split("\\|");
            if (launchUrls.length >= 2) {
                this.packageName = launchUrls[0];
                this.activityName = launchUrls[1];
            }
        }

        public int getCampaignId() {
            return campaignId;
        }

        public void setCampaignId(int campaignId) {
            this.campaignId = campaignId;
        }


        public int getCampaignPriority() {
            return campaignPriority;
        }

        public void setCampaignPriority(int campaignPriority) {
            this.campaignPriority = campaignPriority;
        }

        public int getCampaignFrequency() {
            return campaignFrequency;
        }

        //分钟换算为毫秒，展示频率
        public long getCampaignFrequencyMillis() {
            // The 1000L makes the result a long. For example, 5 minutes gives 300000 ms.
            return campaignFrequency * 60 * 1000L;
        }

        public void setCampaignFrequency(int campaignFrequency) {
            this.campaignFrequency = campaignFrequency;
        }

        public String getAppId() {
            return appId;
        }

        /**
         * For example, "abc:def-12" gives appIdChannel "abc" and appId "abc:def". A separator at
         * position 0, or no separator, leaves the value whole.
         */
        public void setAppId(String appId) {
            this.appId = appId;
            this.appIdChannel = appId;
            if (appId != null && appId.length() > 0) {
                int pos = appId.lastIndexOf(':');
                if (pos > 0) {
                    this.appIdChannel = appId.substring(0, pos);
                }
                pos = appId.lastIndexOf('-');
                if (pos > 0) {
                    this.appId = appId.substring(0, pos);
                }
            }
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppUrl() {
            return appUrl;
        }

        public void setAppUrl(String appUrl) {
            this.appUrl = appUrl;
        }

        public boolean isUrlIsApk() {
            return urlIsApk;
        }

        public void setUrlIsApk(boolean urlIsApk) {
            this.urlIsApk = urlIsApk;
        }

        public List<ImageInfo> getImageList() {
            return imageList;
        }

        public String getAppIdChannel() {
            return appIdChannel;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getActivityName() {
            return activityName;
        }

        protected long getWaitTime() {
            return waitTime;
        }

        protected void setWaitTime(long waitTime) {
            this.waitTime = waitTime;
        }

        public static class ImageInfo {
            private int imageId; // id
            private int imageShowPercentage; // 规定出现次数，0~100
            private Image portraitImage; // 竖屏图片
            private Image landscapeImage; // 横屏图片
            private int showCount; //显示次数

            /**
             * 根据activity的信息，获取显示的图片
             */
            public Image getImageByOrientation(Activity activity) {
                if (Utils.isLandscape(activity)) {
                    return getLandscapeImage() != null ? getLandscapeImage() : getPortraitImage();
                } else {
                    return getPortraitImage() != null ? getPortraitImage() : getLandscapeImage();
                }
            }

            protected int getShowCount() {
                return showCount;
            }

            protected void setShowCount(int showCount) {
                this.showCount = showCount;
            }

            public int getImageId() {
                return imageId;
            }

            public void setImageId(int imageId) {
                this.imageId = imageId;
            }

            public int getImageShowPercentage() {
                return imageShowPercentage;
            }

            public float getImageShowPercentageFloat() {
                // For example, 25 gives 0.25f.
                return imageShowPercentage / 100f;
            }

            public void setImageShowPercentage(int imageShowPercentage) {
                this.imageShowPercentage = imageShowPercentage;
            }

            public Image getPortraitImage() {
                return portraitImage;
            }

            public void setPortraitImage(Image portraitImage) {
                this.portraitImage = portraitImage;
            }

            public Image getLandscapeImage() {
                return landscapeImage;
            }

            public void setLandscapeImage(Image landscapeImage) {
                this.landscapeImage = landscapeImage;
            }

            public static class Image {

                private String imageUrl; // url
                private int imageVersion; // 版本，同一url下图片变化时版本号改变
                private Request<Bitmap> request;
                List<CallbackInfo> callbackList = new ArrayList<CallbackInfo>();

                public String getImageUrl() {
                    return imageUrl;
                }

                /**
                 * Builds a new request on every call. IF_NONE_CACHE_REQUEST uses the disk cache
                 * when an entry exists and goes to the network otherwise.
                 */
                public void setImageUrl(String imageUrl) {
                    this.imageUrl = imageUrl;
                    request = NoHttp.createImageRequest(this.imageUrl);
                    request.setCacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
                }

                /**
                 * A null callback still queues the request, which only warms the cache. Callbacks
                 * pile up until the next success or failure answers them all.
                 */
                public void getBitmap(Callback callback, Object userObject) {
                    if (callback != null) {
                        callbackList.add(new CallbackInfo(callback, userObject));
                    }
                    // Every request is queued with "what" 0. The listener ignores it and answers
                    // from callbackList instead.
                    LBAdDataCenter.getInstance().addRequestQueue(0, request, responseListener);
                }

                public int getImageVersion() {
                    return imageVersion;
                }

                public void setImageVersion(int imageVersion) {
                    this.imageVersion = imageVersion;
                }

                /**
                 * On success or failure, each waiting callback gets its own userObject back, and
                 * then the list is cleared. The next getBitmap therefore starts with a new set of
                 * waiters.
                 */
                private OnResponseListener<Bitmap> responseListener = new OnResponseListener<Bitmap>() {

                    @Override
                    public void onStart(int what) {
                    }

                    @Override
                    public void onSucceed(int what, Response<Bitmap> response) {
                        Bitmap bitmap = response.get();
                        boolean isFromCache = response.isFromCache();
                        for (CallbackInfo callbackInfo : callbackList) {
                            callbackInfo.callback.onCompleted(Image.this, bitmap, isFromCache, callbackInfo.userObject);
                        }
                        callbackList.clear();
                    }

                    @Override
                    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                        for (CallbackInfo callbackInfo : callbackList) {
                            callbackInfo.callback.onFailed(Image.this, callbackInfo.userObject);
                        }
                        callbackList.clear();
                    }

                    @Override
                    public void onFinish(int what) {
                    }
                };

                /**
                 * onCompleted receives the bitmap and whether it came from cache. onFailed
                 * receives only the image and the caller's userObject.
                 */
                public interface Callback {
                    public void onCompleted(Image image, Bitmap bitmap, boolean isFromCache, Object userObject);

                    public void onFailed(Image image, Object userObject);
                }

                public static class CallbackInfo {
                    public Callback callback;
                    public Object userObject;

                    public CallbackInfo(Callback callback, Object userObject) {
                        this.callback = callback;
                        this.userObject = userObject;
                    }
                }

            }

        }

    }

}
