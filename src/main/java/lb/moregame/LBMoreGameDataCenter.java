/*
 * Keeps one shared copy of the more-games list, which is parsed from an XML feed, and tells
 * registered listeners when it is refreshed. updateMoreGameData first loads any cached XML into
 * memory and then queues an HTTP request under a fixed cache key. The queue listener parses the
 * reply with a SAX handler, drops stale icon cache entries and shows notifications and shortcuts
 * before firing the completion callbacks. Readers get the data through getCurrentMoreGameData,
 * which falls back to a cache-only synchronous read. The class also holds one native ad view and
 * tells a single observer when it changes.
 */
package lb.moregame;

import android.util.Log;
import android.view.View;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestQueue;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.cache.CacheMode;
import com.yolanda.nohttp.cache.DiskCacheStore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Lazily created singleton; every field below is per-instance state shared by the update,
 * cache-read and parse paths.
 */
public class LBMoreGameDataCenter {
    private static LBMoreGameDataCenter instance = null;
    /**
     * Only the first call creates the instance, so the installed-package list is refreshed once
     * per process from here.
     */
    public static LBMoreGameDataCenter getInstance() {
        if( instance == null ) {
            instance = new LBMoreGameDataCenter();
            LBMoreGameApkInstaller.refreshPackageList(Utils.getActivity());
        }
        return instance;
    }

    /**
     * Listeners for one XML update; onStarted fires before the request is queued, and exactly one
     * of onCompleted or onFailed follows for that request.
     */
    public interface UpdateMoreGameXmlDataCallback {
        void onStarted();
        void onCompleted(LBMoreGameData data, boolean isFromCache);
        void onFailed(String error);
    }
    /**
     * Size passed to NoHttp for the shared queue, which also serves outside requests added through
     * addRequestQueue.
     */
    private static final int DOWNLOAD_QUEUE_SIZE = 5;
    /**
     * The network request and the cache-only read both use this key, so the cache-only read finds
     * whatever the last download stored.
     */
    private static final String XML_CACHE_KEY = "moregamexml";
    private String thisAppId = "";
    private RequestQueue requestQueue;
    /**
     * Set once any XML response succeeds, including one served from cache; it lifts the
     * disabled-platform gate in getCurrentMoreGameData.
     */
    private boolean downloadXmlSuccessful;
    /**
     * Blocks overlapping updates; each of the listener's onSucceed, onFailed and onFinish clears
     * it.
     */
    private boolean isUpdatingXml;
    private LBMoreGameData currentMoreGameData;
    public LBMoreGameDataCenter() {
        Utils.LogDebug("lbmoregame datacenter create.");
        requestQueue =  NoHttp.newRequestQueue(DOWNLOAD_QUEUE_SIZE);
    }
    //--------------------- update more game log -----------------------
    public void updateMoreGameData(String xmlUrl, String thisAppId) {
        int currentVersion = Utils.getMetaDataInt("LBMOREGAME_VERSION", 0);
        // A manifest version below 2, or a missing one that defaults to 0, stops the update with
        // an error dialog, and no callbacks fire.
        if( currentVersion < 2 ) {
            Utils.showMsgDialog("错误|请在AndroidManifest.xml中使用新的MoreGame配置!");
            return;
        }
        if( isUpdatingXml ) {
            return;
        }
        // Listeners hear onStarted before the busy flag is set, so they must not start a second
        // update from inside it.
        invokeUpdateMoreGameXmlCallbackStarted();
        
        // Must come before the cache read, because parsing removes entries carrying this app's own
        // ID.
        this.thisAppId = thisAppId;
        // Loads any cached data now so onSucceed has old data to compare icon versions against.
        readCurrentMoreGameDataFromXmlCache();
        Log.d("LBMG", "lbmoregame update: " + xmlUrl);
        isUpdatingXml = true;
        Request<String> request = NoHttp.createStringRequest(xmlUrl);
        request.setCacheKey(XML_CACHE_KEY);
        // With DEFAULT mode the reply may come from the HTTP cache, which onSucceed tells apart
        // with isFromCache.
        request.setCacheMode(CacheMode.DEFAULT);
        requestQueue.add(0, request, updateXmlListener);
    }
    public String getThisAppId() {
        return this.thisAppId;
    }
    public boolean isMoregameEnabled() {
        LBMoreGameData moregamedata = getCurrentMoreGameData();
        if( moregamedata == null ) {
            moregamedata = this.readCurrentMoreGameDataFromXmlCache();
        }
        // Returns false only when the platform is on the disabled list and no data with at least
        // one app exists; for example, a disabled platform with three cached apps gives true, and
        // any other platform always gives true.
        return !(moregamedata != null && moregamedata.getAppInfoList().size() > 0) && this.isMoregameDisabledPlatform() ? false : true;
    }
    /**
     * Exact, case-sensitive match against a fixed set of store names; for these stores, cached
     * data is hidden until a download succeeds.
     */
    private boolean isMoregameDisabledPlatform() {
        String platformName = Utils.getPlatformStoreName();
        return platformName.equals("360")
                || platformName.equals("4399")
                || platformName.equals("Huawei")
                || platformName.equals("GOOGLE_PLAY")
                ;
    }
    public <T> void addRequestQueue(int what, Request<T> request, OnResponseListener<T> listener) {
        requestQueue.add(what, request, listener);
    }
    private OnResponseListener<String> updateXmlListener = new OnResponseListener<String>() {

        @Override
        public void onStart(int what) {
        }
        @Override
        public void onSucceed(int what, Response<String> response) {
            isUpdatingXml = false;
            boolean isFromCache = response.isFromCache();
            Log.d("LBMG", "lbmoregame update moregame xml succeed, fromcache:" + isFromCache );
            LBMoreGameData newData, oldData = currentMoreGameData;
            // A cached reply is the same XML already loaded, so the in-memory object is reused
            // rather than parsed again; if nothing was loaded yet, it is parsed like a fresh
            // reply.
            if( isFromCache && oldData != null ) {
                newData = oldData;
            } else {
                String xmlString = response.get();
                if( xmlString == null || xmlString.length() == 0) {
                    Utils.LogDebug("lbmoregame error, xmlstring length=" + (xmlString == null ? "null" : xmlString.length()));
                    invokeUpdateMoreGameXmlCallbackFailed("empty xml");
                    return;
                }
                newData = parseMoreGameDataFromString(xmlString);
                // A parse failure, including a non-numeric iconVersion or cellIndex, leaves
                // currentMoreGameData untouched.
                if( newData == null ) {
                    invokeUpdateMoreGameXmlCallbackFailed("xml parse error");
                    return;
                }
                currentMoreGameData = newData;
            }
            downloadXmlSuccessful = true;
            // 对比icon版本号的差异
            if( oldData != null ) {
                checkAppIconUrlCache(newData.getAppInfoList(), oldData.getAppInfoList());
                checkAppIconUrlCache(newData.getBannerInfoList(), oldData.getBannerInfoList());
            }
            // 显示消息通知
            if( !Utils.isAppPaused() ) {
                // Notifications are skipped while the app is paused, but the shortcut step below
                // still runs.
                newData.showNextNotificationMsg();
            }
            // 创建桌面图标
            newData.createShortcutOnce(); 
            invokeUpdateMoreGameXmlCallbackCompleted(newData, isFromCache);
        }
        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            // Clearing the flag here lets failure callbacks start a new update at once.
            isUpdatingXml = false;
            Log.e("LBMG", "lbmoregame update moregame xml failed:" + exception.getMessage() );
            invokeUpdateMoreGameXmlCallbackFailed(exception.getMessage());
        }
        @Override
        public void onFinish(int what) {
            // Final clear of the busy flag once the request ends.
            isUpdatingXml = false;
        }
    };
    //--------------------------------------------------------
    private List<UpdateMoreGameXmlDataCallback> updateMoreGameCallbackList = new ArrayList<UpdateMoreGameXmlDataCallback>();
    /**
     * Null is ignored, and adding the same callback twice makes it fire twice.
     */
    public void addUpdateMoreGameXmlCallback(UpdateMoreGameXmlDataCallback callback) {
        if( callback != null ) {
            updateMoreGameCallbackList.add(callback);
        }
    }
    public void removeUpdateMoreGameXmlCallback(UpdateMoreGameXmlDataCallback callback) {
        updateMoreGameCallbackList.remove(callback);
    }
    public void removeAllUpdateMoreGameXmlCallback() {
        updateMoreGameCallbackList.clear();
    }
    private void invokeUpdateMoreGameXmlCallbackCompleted(LBMoreGameData newData, boolean isFromCache) {
        // Callbacks fire in registration order on whatever thread the queue delivers results on.
        for( UpdateMoreGameXmlDataCallback callback : updateMoreGameCallbackList ) {
            callback.onCompleted(newData, isFromCache);
        }
    }
    private void invokeUpdateMoreGameXmlCallbackStarted() {
        for( UpdateMoreGameXmlDataCallback callback : updateMoreGameCallbackList ) {
            callback.onStarted();
        }   
    }
    private void invokeUpdateMoreGameXmlCallbackFailed(String errMessage) {
        for( UpdateMoreGameXmlDataCallback callback : updateMoreGameCallbackList ) {
            callback.onFailed(errMessage);
        }
    }
    //--------------------- data center -----------------------
    private LBMoreGameData readCurrentMoreGameDataFromXmlCache() {
        // Once data is in memory this never touches the cache again; a fresh download replaces it
        // only through onSucceed.
        if( currentMoreGameData != null ) {
            return currentMoreGameData;
        }
        // The lookup goes by the cache key under ONLY_READ_CACHE, so this URL is never fetched,
        // and the call blocks until the cache read ends.
        Request<String> request = NoHttp.createStringRequest("http://anything");
        request.setCacheKey(XML_CACHE_KEY);
        request.setCacheMode(CacheMode.ONLY_READ_CACHE);
        Response<String> response = NoHttp.startRequestSync(request);
        if( !response.isSucceed() ) {
            Utils.LogDebug("lbmoregame no xml cache data.");
            return null;
        }
        Utils.LogDebug("lbmoregame get xml from cache.");
        String xmlString = response.get();
        // A cached but unparsable XML stores and returns null, so the next call tries the cache
        // again.
        currentMoreGameData = parseMoreGameDataFromString(xmlString);
        return currentMoreGameData;
    }
    public LBMoreGameData getCurrentMoreGameData() {
        // On a disabled platform, nothing is returned until a download has succeeded, even if data
        // sits in the cache.
        if( !downloadXmlSuccessful && isMoregameDisabledPlatform() ) {
            Utils.LogDebug("lbmoregame don't read xml cache." );
            return null;
        }
        if( currentMoreGameData != null ) {
            return currentMoreGameData;
        }
        return readCurrentMoreGameDataFromXmlCache();
    }
    /**
     * For each new entry, finds the old entry with the same app ID; if the icon versions differ,
     * the old icon URL's disk-cache entry is removed so the new icon is fetched, for example ID
     * "a" with version 2 in the old data and 3 in the new.
     */
    private void checkAppIconUrlCache(List<? extends LBMoreGameData.AppInfo> newAppInfo, List<? extends LBMoreGameData.AppInfo> oldAppInfo) {
        for( LBMoreGameData.AppInfo newInfo : newAppInfo ) {
            for( LBMoreGameData.AppInfo oldInfo : oldAppInfo ) {
                if( newInfo.getAppID().equals(oldInfo.getAppID())
                        && newInfo.getIconVersion() != oldInfo.getIconVersion() ) {
                    // remove icon cache.
                    DiskCacheStore.INSTANCE.remove(oldInfo.getIconUrl());
                    // Stops at the first ID match whose version differs; matches with the same
                    // version keep scanning.
                    break;
                }
            }
        }
    }
    
    //------------------------- xml parser ----------------------------
    private static class XMLParser extends DefaultHandler {
        
        /**
         * Target object that the parse fills directly, so entries are added as soon as their
         * opening tag is seen.
         */
        private LBMoreGameData moreGameData;
        /**
         * Text of the current element; it is cleared at each start tag and appended to by
         * characters, which may be called several times for one element.
         */
        private StringBuilder sbLastTagText = new StringBuilder();
        private enum APP_CATEGORY {
            APPS,
            BANNERS,
            SHORTCUTS,
            NOTIFICATIONS,
        };
        /**
         * Set by the last container tag seen and kept until another container tag opens, so a
         * child tag only counts under its own container.
         */
        private APP_CATEGORY lastAppCategory;
        /**
         * Sends endElement's field tags to lastAppInfo when true or to lastNotifiInfo when false.
         */
        private boolean isAppTag;
        private LBMoreGameData.AppInfo lastAppInfo;
        private LBMoreGameData.NotificationInfo lastNotifiInfo;
        public XMLParser(LBMoreGameData moreGameData) {
            super();
            this.moreGameData = moreGameData;
        }

        @Override
        public void startDocument() throws SAXException {
        }

        /** 接收开始元素事件通知 */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // 清空上一个元素的文本
            sbLastTagText.setLength(0);

            if ("apps".equals(localName)) {
                lastAppCategory = APP_CATEGORY.APPS;
            } else if ("banners".equals(localName)) {
                lastAppCategory = APP_CATEGORY.BANNERS;
            } else if ("shortcuts".equals(localName)) {
                lastAppCategory = APP_CATEGORY.SHORTCUTS;
            } else if ("notifications".equals(localName)) {
                lastAppCategory = APP_CATEGORY.NOTIFICATIONS;
            }
            // Banner and shortcut entries go into the same lastAppInfo slot, so one set of field
            // handlers fills all three kinds.
            if( lastAppCategory == APP_CATEGORY.APPS && "app".equals(localName) ) {
                isAppTag = true;
                lastAppInfo = new LBMoreGameData.AppInfo();
                moreGameData.getAppInfoList().add(lastAppInfo);
            } else
            if( lastAppCategory == APP_CATEGORY.BANNERS && "banner".equals(localName) ) {
                isAppTag = true;
                lastAppInfo = new LBMoreGameData.BannerInfo();
                moreGameData.getBannerInfoList().add((LBMoreGameData.BannerInfo)lastAppInfo);
            } else
            if( lastAppCategory == APP_CATEGORY.SHORTCUTS && "shortcut".equals(localName) ) {
                isAppTag = true;
                lastAppInfo = new LBMoreGameData.ShortcutInfo();
                moreGameData.getShortcutInfoList().add((LBMoreGameData.ShortcutInfo)lastAppInfo);
            } else
            if( lastAppCategory == APP_CATEGORY.NOTIFICATIONS && "notification".equals(localName) ) {
                // Turns app-field routing off so that appUrl and appID inside a notification go to
                // the notification.
                isAppTag = false;
                lastNotifiInfo = new LBMoreGameData.NotificationInfo();
                moreGameData.getNotificationInfoList().add(lastNotifiInfo);
            }
            
        }

        /** 接收结束元素事件通知 */
        @Override
        public void endElement(String uri, String localName, String qName)  throws SAXException {
            // Trimming drops the indentation whitespace between tags, so fields are stored without
            // surrounding whitespace.
            String lastTagText = sbLastTagText.toString().trim();
            
            if( isAppTag ) {
            	if("iconUrl".equals(localName) || "bannerUrl".equals(localName)) {
            		lastAppInfo.setIconUrl(lastTagText);
            	} else
                if("iconVersion".equals(localName)) {
                    lastAppInfo.setIconVersion(Integer.parseInt(lastTagText));
                } else
                if("cellIndex".equals(localName)) {
                    lastAppInfo.setCellIndex(Integer.parseInt(lastTagText));
                } else
                if("appName".equals(localName)) {
                    lastAppInfo.setAppName(lastTagText);
                } else
                if("appID".equals(localName)) {
                    lastAppInfo.setAppID(lastTagText);
                } else
                if("appDescription".equals(localName)) {
                    lastAppInfo.setAppDescription(lastTagText);
                } else
            	if("appUrl".equals(localName)) {
                    lastAppInfo.setAppUrl(lastTagText);
                } else
                if("launchUrl".equals(localName)) {
                    lastAppInfo.setLaunchUrl(lastTagText);
                } else
                if("urlIsApk".equals(localName)) {
                    // Only the exact text "1" means true; "true" or "yes" give false.
                    lastAppInfo.setUrlIsApk( "1".equals(lastTagText) );
                } 
            } else {
                if("title".equals(localName)) {
                    lastNotifiInfo.setTitle(lastTagText);
                } else
                if("content".equals(localName)) {
                    lastNotifiInfo.setContent(lastTagText);
                } else
                if("appUrl".equals(localName)) {
                    lastNotifiInfo.setAppUrl(lastTagText);
                } else
                if("appID".equals(localName)) {
                    lastNotifiInfo.setAppID(lastTagText);
                }
            }
        }

        /** 接收字符数据的通知 */
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            sbLastTagText.append(ch, start, length);
        }
    }
    //--------------------------------------------------------
    private LBMoreGameData parseMoreGameDataFromString(String xmlString) {
        Utils.LogDebug("lbmoregame parse xml, string length=" + (xmlString == null ? "null" : xmlString.length()));
        // A fresh object per parse, so a failed parse never leaves partial entries in the current
        // data.
        LBMoreGameData moreGameData = new LBMoreGameData();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Without namespace awareness the handler's localName may be empty, and no tag would
            // match.
            factory.setNamespaceAware(true); // the handler matches tags by localName
            try {
                // keep the parser from resolving external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // feature not supported by this parser
            }
            SAXParser parser = factory.newSAXParser();
            XMLParser xmlParser = new XMLParser(moreGameData);
            // getBytes uses the platform's default charset, and the parser then reads the bytes as
            // XML.
            InputStream is = new ByteArrayInputStream(xmlString.getBytes());
            parser.parse(is, xmlParser);
            is.close();
        } catch (Exception e) {
            Utils.LogDebug("lbmoregame parse xml error: " + e.getMessage());
            return null;
        }
        // Runs after a successful parse only, using the ID stored by the latest
        // updateMoreGameData, which is empty before the first update.
        moreGameData.removeAllThisAppId(thisAppId);
        moreGameData.sortAppInfoList();
        return moreGameData;
    }
    
    //------------- native ad view --------------------
    private OnNativeAdViewChangedCallback nativeAdViewCallback = null;
    public interface OnNativeAdViewChangedCallback {
        void onNativeAdViewChanged(View newNativeAdView);
    }
    private View nativeAdView = null;
    public View getNativeAdView() {
        return nativeAdView;
    }
    public void setNativeAdView(View newAdView) {
        // Compares references, so setting the same view again does not notify, while null clears
        // the view and does notify.
        if( nativeAdView != newAdView ) {
            nativeAdView = newAdView;
            if( nativeAdViewCallback != null ) {
                nativeAdViewCallback.onNativeAdViewChanged(nativeAdView);
            }
        }
    }
    /**
     * Only one observer is kept; a new one replaces the old, and null stops notifications.
     */
    public void setOnNativeAdViewChangedCallback(OnNativeAdViewChangedCallback callback) {
        nativeAdViewCallback = callback;
    }
}
