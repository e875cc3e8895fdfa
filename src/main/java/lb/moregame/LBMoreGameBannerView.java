/*
 * Shows a horizontally scrolling banner carousel that loops without end. It lays three identical
 * copies of the banner row side by side and keeps the visible area in the middle copy. initBanner
 * first asks every BannerInfo for its bitmap, then builds the items and page dots once every
 * request has reported back. A posted runnable advances one page every five seconds; a touch stops
 * it, the released scroll snaps to a page, and auto scrolling then restarts. Scroll settling is
 * detected by a 100 ms runnable that onScrollChanged keeps postponing, and a shared status field
 * tells it whether the stop follows an auto step, a touch release or a snap correction.
 */
package lb.moregame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvabex.sdk.moregame.R;

import java.util.ArrayList;
import java.util.List;

import lb.moregame.LBMoreGameData.AppInfo;
import lb.moregame.LBMoreGameData.BannerInfo;
import lb.moregame.LBMoreGameData.GetIconBitmapCallback;

public class LBMoreGameBannerView extends HorizontalScrollView {

    /**
     * Sizes in dp, converted with Utils.dip2px; the button is square and the height is used only
     * in landscape.
     */
    private static final int BANNER_DOWNLOAD_BUTTON_SIZE = 30;
    /**
     * Delay in milliseconds between automatic page steps, passed to postDelayed.
     */
    private static final int AUTO_SCROLL_TIME = 5000;
    private static final int BANNER_SPACE = 2;
    private static final int BANNER_HEIGHT = 100;

    /**
     * Every banner item gets a download button with this same id; lookups still find the right one
     * because each search starts from that item's own frame.
     */
    private static final int DOWNLOAD_BUTTON_ID = 1001;

    /**
     * Outer horizontal row holding the three copies; their current order inside it defines blocks
     * 0, 1 and 2, and checkMoveBlock reorders them.
     */
    private LinearLayout bannerContent;
    private LinearLayout bannerContent1;
    private LinearLayout bannerContent2;
    private LinearLayout bannerContent3;

    /**
     * Pixel width of each shown page including its trailing spacing, in the same order as the page
     * dots; the entries sum to blockWidth.
     */
    private List<Integer> pagesWidth = new ArrayList<Integer>();
    private int pageCount;
    private int currentPageIdx;
    /**
     * Width of one full copy of the banner row; scroll positions are split into a block index and
     * a page offset by dividing by it.
     */
    private int blockWidth;

    private List<BannerInfo> bannerInfoList;
    private LBMoreGameApkDownloadService.DownloadBinder apkServiceBinder;
    private LinearLayout pageBar;
    /**
     * Index of the dot currently drawn white; starts at 0 to match the first dot created in
     * initBanner.
     */
    private int pageBarShowingIdx;
    /**
     * Height shared by every item; zero until the first item created sets it.
     */
    private int bannerHeight;

    public LBMoreGameBannerView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // All three copies start empty here and are filled later by initBanner, so the view must
        // be inflated before banners are built.
        bannerContent = new LinearLayout(getContext());
        bannerContent.setOrientation(LinearLayout.HORIZONTAL);
        addView(bannerContent,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        bannerContent1 = new LinearLayout(getContext());
        bannerContent1.setOrientation(LinearLayout.HORIZONTAL);
        bannerContent.addView(bannerContent1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        bannerContent2 = new LinearLayout(getContext());
        bannerContent2.setOrientation(LinearLayout.HORIZONTAL);
        bannerContent.addView(bannerContent2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        bannerContent3 = new LinearLayout(getContext());
        bannerContent3.setOrientation(LinearLayout.HORIZONTAL);
        bannerContent.addView(bannerContent3, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void createPageBar() {
        // The null check keeps a single dot row even if this is called again.
        if(pageBar == null) {
            pageBar = new LinearLayout(getContext());
            pageBar.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams pageBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            pageBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pageBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pageBar.setLayoutParams(pageBarParams);
            // The dot row goes into this view's parent rather than the scroll content, so it stays
            // fixed while banners scroll; its RelativeLayout rules only take effect if that parent
            // is a RelativeLayout.
            ViewGroup parentView = (ViewGroup) getParent();
            parentView.addView(pageBar);
        }
    }

    /**
     * Counts of bitmap requests that succeeded and failed; the build starts once their sum reaches
     * the list size.
     */
    private int bannerBitmapOKCount = 0;
    private int bannerBitmapNGCount = 0;
    public void initBanner(List<BannerInfo> bannerInfoList,LBMoreGameApkDownloadService.DownloadBinder apkServiceBinder) {
        this.bannerInfoList = bannerInfoList;
        this.apkServiceBinder = apkServiceBinder;

        bannerBitmapOKCount = 0;
        bannerBitmapNGCount = 0;
        // An empty list issues no requests, so neither callback runs and no banner is built.
        for(int i=0;i<bannerInfoList.size();i++) {
            BannerInfo bannerInfo = bannerInfoList.get(i);
            bannerInfo.getIconBitmap(new GetIconBitmapCallback() {
                @Override
                public void onCompleted(AppInfo appInfo,Bitmap bitmap,boolean isInit) {
                    bannerBitmapOKCount++;
                    // Counting both outcomes means a failed banner does not hold back the rest:
                    // with 3 banners, 2 loaded and 1 failed, the third callback to arrive triggers
                    // the build.
                    if(bannerBitmapOKCount + bannerBitmapNGCount >= LBMoreGameBannerView.this.bannerInfoList.size()) {
                        initBanner();
                    }
                }

                @Override
                public void onFailed(AppInfo appInfo) {
                    bannerBitmapNGCount++;
                    if(bannerBitmapOKCount + bannerBitmapNGCount >= LBMoreGameBannerView.this.bannerInfoList.size()) {
                        initBanner();
                    }
                }
            });
        }
    }

    private void initBanner() {
        // pageCount becomes nonzero once a build adds pages, so a later callback does not add the
        // items twice; if no bitmap loaded, nothing is built.
        if(this.pageCount != 0 || this.bannerBitmapOKCount == 0)
            return;
        this.pageCount = 0;
        this.currentPageIdx = 0;

        createPageBar();

        int dotSize = Utils.dip2px(getContext(),10);
        int dotMarginLeft = Utils.dip2px(getContext(),2);
        int dotMarginBottom = Utils.dip2px(getContext(),3);

        ImageView dotImageView;
        int idx = 0;
        for(int i=0;i<bannerInfoList.size();i++) {
            BannerInfo bannerInfo = bannerInfoList.get(i);
            Bitmap bitmap = bannerInfo.getIconBitmapCache();
            // Banners without a cached bitmap are left out of all three copies and of the dots, so
            // page indices count only loaded banners.
            if(bitmap == null) {
                Utils.LogDebug("lbmoregame banner load failed:" + bannerInfo.getIconUrl());
                continue;
            }
            // Only the first copy records widths, so each banner adds to blockWidth and pagesWidth
            // exactly once.
            bannerContent1.addView(createBannerItem(bannerInfo,true));
            bannerContent2.addView(createBannerItem(bannerInfo,false));
            bannerContent3.addView(createBannerItem(bannerInfo,false));
            dotImageView = new ImageView(getContext());
            dotImageView.setBackgroundColor(Color.TRANSPARENT);
            dotImageView.setImageResource(idx == 0 ? R.drawable.moregame_dot_white : R.drawable.moregame_dot_gray);
            LinearLayout.LayoutParams dotImageViewParams = new LinearLayout.LayoutParams(dotSize,dotSize);
            dotImageViewParams.setMargins(dotMarginLeft,0,0,dotMarginBottom);
            pageBar.addView(dotImageView,dotImageViewParams);

            pageCount++;
            idx++;
        }

        // The start position is applied after layout because a scroll made before the content has
        // its measured width would be clamped; checkMoveBlock reuses this listener for the same
        // reason.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view,int left,int top,int right,int bottom,int oldLeft,int oldTop,int oldRight,int oldBottom) {
                // Runs on every layout change but acts only while a target is armed, and clears it
                // so the position is applied once.
                if(isWaitLayerChangedToSetPos) {
                    isWaitLayerChangedToSetPos = false;
                    scrollTo(waitLayerChangedToSetPosX,0);
                }
            }
        });

        // Puts the centre of page 0 in the middle copy at the screen centre: with pages 400 and
        // 600 px wide, 4 px spacing and a 720 px screen, this is 1000 + 198 - 360 = 838.
        int defaultX = blockWidth + getBlockPageX(0) - Utils.getScreenSize().x / 2;
        startWaitLayerChangedToSetPos(defaultX);

        // A single page has nothing to rotate to; onTouchEvent also ignores touches in that case.
        if(pageCount > 1) {
            startAutoScroll();
        }
    }

    /**
     * Taps on the image are forwarded to the download button of the same item, found by its id
     * inside the image's parent frame.
     */
    private View.OnClickListener imageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup parent = (ViewGroup) v.getParent();
            LBMoreGameBannerDownloadButton button = (LBMoreGameBannerDownloadButton) parent.findViewById(DOWNLOAD_BUTTON_ID);
            button.onClick(button);
        }
    };

    /**
     * Requires a non-null cached bitmap, which initBanner checks before calling.
     */
    private View createBannerItem(BannerInfo bannerInfo,boolean hasLayout) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        int bannerSpace = Utils.dip2px(getContext(),BANNER_SPACE);

        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        frameLayoutParams.setMargins(0,0,bannerSpace,0);
        frameLayout.setLayoutParams(frameLayoutParams);

        Bitmap bitmap = bannerInfo.getIconBitmapCache();

        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        int w;
        // In landscape the height is fixed at BANNER_HEIGHT dp and the width follows the bitmap's
        // aspect ratio: an 800x400 bitmap at a 200 px height gives 400 px.
        if(Utils.isLandscape()) {
            if(this.bannerHeight == 0) {
                this.bannerHeight = Utils.dip2px(getContext(),BANNER_HEIGHT);
            }
            w = (int)(((float)bitmap.getWidth() / bitmap.getHeight()) * this.bannerHeight);
        } else {
            w = Utils.getScreenSize().x;
            if(this.bannerHeight == 0) {
                this.bannerHeight = (int)(((float)bitmap.getHeight() / bitmap.getWidth()) * w);
            }
        }

        imageView.setOnClickListener(imageViewClickListener);
        frameLayout.addView(imageView,new FrameLayout.LayoutParams(w,this.bannerHeight));

        LBMoreGameBannerDownloadButton downloadButton = new LBMoreGameBannerDownloadButton(getContext());
        downloadButton.setId(DOWNLOAD_BUTTON_ID);
        int downloadButtonSize = Utils.dip2px(getContext(),BANNER_DOWNLOAD_BUTTON_SIZE);
        FrameLayout.LayoutParams downloadButtonParams = new FrameLayout.LayoutParams(
                downloadButtonSize,downloadButtonSize,
                Gravity.BOTTOM | Gravity.RIGHT);
        frameLayout.addView(downloadButton,downloadButtonParams);
        downloadButton.init(bannerInfo,apkServiceBinder);

        // The width includes the right margin set above, so page widths tile the row without gaps.
        w += bannerSpace;
        if(hasLayout) {
            blockWidth += w;
            this.pagesWidth.add(w);
        }

        return frameLayout;
    }

    private boolean isWaitLayerChangedToSetPos = false;
    /**
     * Target scroll X, held until the next layout change applies it.
     */
    private int waitLayerChangedToSetPosX;
    private void startWaitLayerChangedToSetPos(int x) {
        isWaitLayerChangedToSetPos = true;
        waitLayerChangedToSetPosX = x;
    }

    private void stopWaitLayerChangedToSetPos() {
        isWaitLayerChangedToSetPos = false;
    }

    public void showCurrentPage() {
        showPage(currentPageIdx);
    }

    /**
     * Wraps from the last page to page 0, which showPage reaches in the next block, so the scroll
     * keeps moving right.
     */
    public void showNextPage() {
        int idx = currentPageIdx + 1;
        if(idx >= pageCount)
            idx = 0;
        showPage(idx);
    }

    /**
     * Wraps from page 0 to the last page.
     */
    public void showPrevPage() {
        int idx = currentPageIdx - 1;
        if(idx < 0)
            idx = pageCount - 1;
        showPage(idx);
    }

    /**
     * Finds the page under the screen centre, using the screen width as the visible width.
     */
    private int getPageIdxByScrollCurrentPos() {
        int screenWidth = Utils.getScreenSize().x;
        int showingCenterX = getScrollX() + screenWidth / 2;
        return getPageIdxByPos(showingCenterX);
    }

    /**
     * Reduces x to an offset inside one copy and returns the first page whose end passes it: with
     * pages 400 and 600, x = 1450 gives offset 450 and page 1. Requires blockWidth above zero.
     */
    private int getPageIdxByPos(int x) {
        int showingCenterX = x;
        int showingPageX = showingCenterX % blockWidth;
        int w = 0;
        int showingPageIdx = 0;
        for(int i=0;i<pageCount;i++) {
            w += this.pagesWidth.get(i);
            if(w > showingPageX) {
                showingPageIdx = i;
                break;
            }
        }
        return showingPageIdx;
    }

    /**
     * Returns the centre of the page's image within one copy: the widths before it plus half its
     * own, minus half the spacing so the trailing margin is not counted. With pages 400 and 600
     * and 4 px spacing, page 1 gives 1000 - 300 - 2 = 698.
     */
    private int getBlockPageX(int toPageIdx) {
        int toPageX = 0;
        for(int i=0;i<pageCount;i++) {
            toPageX += this.pagesWidth.get(i);
            if(i == toPageIdx) {
                toPageX -= this.pagesWidth.get(i) / 2;
                break;
            }
        }
        toPageX -= Utils.dip2px(getContext(),BANNER_SPACE) / 2;
        return toPageX;
    }

    private int getBlockIdxByScrollCurrentPos() {
        int screenWidth = Utils.getScreenSize().x;
        int showingCenterX = getScrollX() + screenWidth / 2;
        return getBlockIdxByPos(showingCenterX);
    }

    /**
     * Integer division gives the copy index 0, 1 or 2 for positions inside the content.
     */
    private int getBlockIdxByPos(int x) {
        return x / blockWidth;
    }

    /**
     * Scrolls so the chosen page's centre sits at the screen centre, staying in the block now
     * under the centre except for page 0, which is taken from the next block. From the last page
     * in block 1, showing page 0 targets 2000 + 198 - 360 = 1838.
     */
    public void showPage(int toPageIdx) {
        this.currentPageIdx = toPageIdx;
        int showingBlock = getBlockIdxByScrollCurrentPos();
        int toBlock = showingBlock;
        if(toPageIdx == 0) {
            // Block 2 wraps to block 0.
            if(++toBlock >= 3)
                toBlock = 0;
        }

        int toPageX = getBlockPageX(toPageIdx);
        int screenWidth = Utils.getScreenSize().x;
        int toX = blockWidth * toBlock + toPageX;
        toX -= screenWidth / 2;
        smoothScrollTo(toX,0);
        // When the smooth scroll settles, checkMoveBlock shifts the copies so the centre is back
        // in block 1.
        startWaitScrollStopped(WaitScrollStoppedStatus.WaitAutoScrollStopped);

        refreshPageDot();
    }

    private void refreshPageDot() {
        // Only the two dots that change are redrawn, and pageBarShowingIdx tracks the white one.
        if(pageBarShowingIdx != currentPageIdx) {
            ImageView imgView0 = (ImageView) pageBar.getChildAt(pageBarShowingIdx);
            imgView0.setImageResource(R.drawable.moregame_dot_gray);
            ImageView imgView = (ImageView) pageBar.getChildAt(this.currentPageIdx);
            imgView.setImageResource(R.drawable.moregame_dot_white);
            pageBarShowingIdx = this.currentPageIdx;
        }
    }

    // Rotates the three content copies so the visible one stays in the middle block
    private void checkMoveBlock() {
        // After an auto step to 1838 in the example, the centre is in block 2. Moving the first
        // copy to the end and scrolling back by blockWidth to 838 shows the same pixels, because
        // all copies are identical.
        int blockIdx = getBlockIdxByScrollCurrentPos();
        if(blockIdx == 1) {
            return;
        }
        int currentX = getScrollX();
        int newX = currentX;
        if(blockIdx == 0) {
            newX = currentX + this.blockWidth;
            View v = bannerContent.getChildAt(2);
            // The target is armed before each change to the children because removing a copy
            // shrinks the content and the next layout could clamp the scroll; the layout listener
            // then restores newX.
            startWaitLayerChangedToSetPos(newX);
            bannerContent.removeViewAt(2);
            startWaitLayerChangedToSetPos(newX);
            bannerContent.addView(v,0);
        } else if(blockIdx == 2) {
            newX = currentX - this.blockWidth;
            View v = bannerContent.getChildAt(0);
            startWaitLayerChangedToSetPos(newX);
            bannerContent.removeViewAt(0);
            startWaitLayerChangedToSetPos(newX);
            bannerContent.addView(v);
        }
        // Also applied at once, so the position is right before the pending layout arrives.
        scrollTo(newX,0);
    }

    /**
     * Which kind of scroll the settle runnable is waiting for; None means no wait is active.
     */
    private enum WaitScrollStoppedStatus {
        None,
        WaitAutoScrollStopped,
        WaitTouchScrollStopped,
        WaitCorrectScrollStopped,
    }

    private WaitScrollStoppedStatus waitScrollStoppedStatus = WaitScrollStoppedStatus.None;
    /**
     * The runnable runs once scrolling has produced no change for 100 ms, because onScrollChanged
     * keeps rescheduling it.
     */
    private void startWaitScrollStopped(WaitScrollStoppedStatus status) {
        waitScrollStoppedStatus = status;
        postDelayed(scrollStoppedRunnable,100);
    }
    private void stopWaitScrollStopped() {
        waitScrollStoppedStatus = WaitScrollStoppedStatus.None;
        removeCallbacks(scrollStoppedRunnable);
    }

    private int startTouchScrollX;
    private Runnable scrollStoppedRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads and clears the status first, so each settle is handled once and a new wait can
            // be started from inside.
            WaitScrollStoppedStatus status = waitScrollStoppedStatus;
            waitScrollStoppedStatus = WaitScrollStoppedStatus.None;
            if(status == WaitScrollStoppedStatus.WaitAutoScrollStopped) {
                checkMoveBlock();
            } else if(status == WaitScrollStoppedStatus.WaitTouchScrollStopped) {
                int screenWidth = Utils.getScreenSize().x;
                int x = getScrollX();
                // The drag distance is measured in dp from the scroll position at touch start.
                // Beyond 30 dp the release moves to the neighbouring page in the drag direction;
                // otherwise it snaps to the page under the centre.
                int subdp = Utils.px2dip(getContext(),getScrollX() - startTouchScrollX);
                if(Math.abs(subdp) > 30) {
                    int startTouchScreenCenter = startTouchScrollX + screenWidth / 2;
                    int startTouchPageIdx = getPageIdxByPos(startTouchScreenCenter);
                    int subX;
                    if(subdp > 0) {
                        int newPageIdx = startTouchPageIdx + 1;
                        if(newPageIdx >= pageCount)
                            newPageIdx = 0;
                        // The step between two page centres is half of each width: from page 0's
                        // centre at 1198 with pages 400 and 600, a drag that increases the scroll
                        // gives 1198 + 200 + 300 = 1698, which is page 1 and scrolls to 1000 + 698
                        // - 360 = 1338.
                        subX = pagesWidth.get(startTouchPageIdx) / 2 + pagesWidth.get(newPageIdx) / 2;
                    } else {
                        int newPageIdx = startTouchPageIdx - 1;
                        if(newPageIdx < 0)
                            newPageIdx = pageCount - 1;
                        subX = - (pagesWidth.get(startTouchPageIdx) / 2 + pagesWidth.get(newPageIdx) / 2);
                    }
                    x = startTouchScreenCenter + subX;
                } else {
                    x += screenWidth / 2;
                }
                int block = getBlockIdxByPos(x);
                int pageX = getBlockPageX(getPageIdxByPos(x));
                int toX = blockWidth * block + pageX;
                toX -= screenWidth / 2;
                smoothScrollTo(toX,0);
                startWaitScrollStopped(WaitScrollStoppedStatus.WaitCorrectScrollStopped);
            } else if(status == WaitScrollStoppedStatus.WaitCorrectScrollStopped) {
                // After the snap settles, the page index is read from the final position; then
                // auto scroll restarts, the copies are rotated and touches are accepted again.
                currentPageIdx = getPageIdxByScrollCurrentPos();
                refreshPageDot();
                startAutoScroll();
                checkMoveBlock();
                resumeTouchScroll();
            }
        }
    };

    /**
     * True while auto scrolling is scheduled; onTouchEvent uses it to tell the first touch of a
     * drag from later events.
     */
    private boolean isAutoScroll = false;
    @Override
    protected void onScrollChanged(int l,int t,int oldl,int oldt) {
        super.onScrollChanged(l,t,oldl,oldt);
        // While a wait is active, each scroll change postpones the settle check by another 100 ms.
        if(waitScrollStoppedStatus != WaitScrollStoppedStatus.None) {
            removeCallbacks(scrollStoppedRunnable);
            postDelayed(scrollStoppedRunnable,100);
        }
    }

    private boolean isTouchScrollPaused = false;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // With one page, or while a snap is in progress, touches are not passed to the scroll
        // view, so the content cannot be dragged.
        if(pageCount > 1 && !isTouchScrollPaused) {
            // The first down or move stops auto scroll, any pending settle check and any deferred
            // position, and records where the drag began.
            if(isAutoScroll && (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE)) {
                stopAutoScroll();
                stopWaitScrollStopped();
                stopWaitLayerChangedToSetPos();
                startTouchScrollX = getScrollX();
            } else if(!isAutoScroll && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
                pauseTouchScroll();
                startWaitScrollStopped(WaitScrollStoppedStatus.WaitTouchScrollStopped);
            }
            handled = super.onTouchEvent(ev);
        }
        return handled;
    }

    private void pauseTouchScroll() {
        isTouchScrollPaused = true;
    }

    private void resumeTouchScroll() {
        isTouchScrollPaused = false;
    }

    private void startAutoScroll() {
        // The flag prevents posting a second runnable, which would double the step rate.
        if(!isAutoScroll) {
            postDelayed(autoScrollRunnable,AUTO_SCROLL_TIME);
            isAutoScroll = true;
        }
    }

    private void stopAutoScroll() {
        removeCallbacks(autoScrollRunnable);
        isAutoScroll = false;
    }

    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself so steps continue every AUTO_SCROLL_TIME until stopAutoScroll removes
            // it.
            showNextPage();
            postDelayed(autoScrollRunnable,AUTO_SCROLL_TIME);
        }
    };

    @Override
    public void fling(int velocityX) {
        // A zero-velocity fling replaces every fling, so the scroll stops where the finger leaves
        // it and the release logic snaps to a page.
        super.fling(0);
    }
}
