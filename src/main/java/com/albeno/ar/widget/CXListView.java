/*
 * Extends the pull-to-refresh waterfall list with two fixed headers, a personal block and a
 * discover block, added after the pull header that XListView's constructor adds. Pages call the
 * update methods to show, hide or fill these blocks, and each method only forwards to the matching
 * block. Taps on the personal block's phone and address lines go to the single IHideShowAuthorIcon
 * listener, as does every scroll change. Nothing is passed on while no listener is set.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.albeno.ar.widget.waterfall.XListView;
import com.albeno.sdk.model.ISARPersonalInfo;

/**
 * The waterfall list of the old discover, personal and history pages, with the discover block
 * (praised and history strips, list title) and the author block (name, profile, phone, address)
 * as headers; the pages show or hide their parts.
 */
public class CXListView extends XListView {

    /**
     * Callbacks for the page; this class ignores their boolean results.
     */
    public interface IHideShowAuthorIcon {
        boolean updateAuthorState(int scrollY);

        boolean callPhone(String phone);

        boolean callGPS(String address, double x, double y);
    }

    private final DiscoverTopList discoverTop;
    private final PersonalTopList personalTop;
    private IHideShowAuthorIcon authorIconListener;

    public CXListView(Context context) {
        this(context, null);
    }

    public CXListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CXListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The personal block is added first, so it lies above the discover block; both sit below
        // the pull header added by the superclass constructor.
        personalTop = new PersonalTopList(context);
        discoverTop = new DiscoverTopList(context);
        addHeaderView(personalTop);
        addHeaderView(discoverTop);
        // The phone text is read at tap time, so it reflects the last updatePersonalTopInfo call.
        personalTop.getPersonalTelDetail().setOnClickListener(v -> {
            if (authorIconListener != null) authorIconListener.callPhone(personalTop.getPersonalTelDetail().getText().toString());
        });
        personalTop.getPersonalAddrDetail().setOnClickListener(v -> {
            // The block's location name, latitude and longitude go in as address, x and y.
            if (authorIconListener != null) authorIconListener.callGPS(personalTop.getmLocName(), personalTop.getmLat(), personalTop.getmLng());
        });
    }

    public void updateDiscoverHistoryLayout(int visible) {
        discoverTop.updateDiscoverHistoryLayout(visible);
    }

    public void updateDiscoverPraiseLayout(int visible) {
        discoverTop.updateDiscoverPraiseLayout(visible);
    }

    public void updateTopBottomTitleLayout(int visible) {
        discoverTop.updateTopBottomTitleLayout(visible);
    }

    public void updateDiscoverTopListTitle(int resId) {
        discoverTop.updateTopListTitle(resId);
    }

    /**
     * Takes a View visibility constant; GONE leaves the block out of the layout, since the
     * waterfall skips gone headers.
     */
    public void updatePersonalTopLayout(int visible) {
        personalTop.setVisibility(visible);
    }

    public void updatePersonalTopInfo(ISARPersonalInfo info) {
        personalTop.updatePersonalTopInfo(info);
    }

    public int getPersonalTopListHeight() {
        return personalTop.getPersonalTopListHeight();
    }

    public void setHideShowAuthorIconListener(IHideShowAuthorIcon listener) {
        authorIconListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the vertical scroll offset, reported after the superclass has handled the change.
        if (authorIconListener != null) authorIconListener.updateAuthorState(t);
    }
}
