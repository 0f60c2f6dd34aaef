/*
 * Compound header for a discover screen with two sections, plus a title and a bottom area. Each
 * section pairs an enter button, a container and a horizontal list fed by its own adapter. Both
 * constructors inflate the layout into this view and look up each child once. Callers then toggle
 * section visibility, change the title, and fetch the buttons, containers and lists to wire up
 * behaviour. The adapters are created here and kept private, so only the list views can be reached
 * from outside.
 */
package com.albeno.ar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeno.ar.adapter.DiscoverTopPraisedAdapter;
import com.albeno.yixun.R;

public class DiscoverTopList extends RelativeLayout {

    // title tv
    private TextView titleText;

    // horizon listview
    private HorizontalListView praisedListView;
    private HorizontalListView historyListView;

    // discover praised adapter
    private DiscoverTopPraisedAdapter praisedAdapter;
    private DiscoverTopPraisedAdapter historyAdapter;

    // discover top section layouts
    private RelativeLayout praisedLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout bottomLayout;

    // enter button
    private ImageButton praisedButton;
    private ImageButton historyButton;

    // list containers
    private RelativeLayout praisedListContainer;
    private RelativeLayout historyListContainer;

    /**
     * Root of the inflated layout, which initView adds to this view.
     */
    private RelativeLayout inflatedView;

    public DiscoverTopList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public DiscoverTopList(Context context) {
        super(context);
        this.initView(context);
    }

    /**
     * This method is public and has no guard, so each call inflates and adds another copy of the
     * layout.
     */
    public void initView(Context context) {
        // layout param
        RelativeLayout.LayoutParams pams = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // inflate view
        inflatedView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.inc_discover_top_list, null);
        // The layout is inflated without a parent, so its params are set here: full width, with
        // height wrapping the content. The lookups below search through this view, so they must
        // come after addView.
        this.addView(this.inflatedView, pams);

        this.titleText = (TextView) this.findViewById(R.id.tv_discover_bottom_list_title);
        this.praisedButton = (ImageButton) this.findViewById(R.id.ib_discover_top_praised_enter);
        this.historyButton = (ImageButton) this.findViewById(R.id.ib_discover_top_history_enter);

        this.praisedLayout = (RelativeLayout) this.findViewById(R.id.rl_discover_top_praised);
        this.historyLayout = (RelativeLayout) this.findViewById(R.id.rl_discover_top_history);
        this.bottomLayout = (RelativeLayout) this.findViewById(R.id.rl_discover_top_bottom);

        this.praisedListContainer = (RelativeLayout) this.findViewById(R.id.rl_discover_top_praised_list);
        this.historyListContainer = (RelativeLayout) this.findViewById(R.id.rl_discover_top_history_list);

        // horizon listview
        this.praisedListView = (HorizontalListView) this.findViewById(R.id.horizon_listview_top_praised);
        this.historyListView = (HorizontalListView) this.findViewById(R.id.horizon_listview_top_history);

        // Both lists use the same adapter class and differ only in the integer passed to it.
        this.praisedAdapter = new DiscoverTopPraisedAdapter(context, 3002);
        this.historyAdapter = new DiscoverTopPraisedAdapter(context, 3003);

        // add to listview
        this.praisedListView.setAdapter(praisedAdapter);
        // Notifying right after setAdapter makes each list query its adapter at once.
        this.praisedAdapter.notifyDataSetChanged();

        // history list
        this.historyListView.setAdapter(historyAdapter);
        this.historyAdapter.notifyDataSetChanged();
    }

    /**
     * discover's top history layout
     */
    public void updateDiscoverHistoryLayout(int visible) {
        // Takes a View visibility constant such as VISIBLE or GONE and passes it straight through.
        this.historyLayout.setVisibility(visible);
    }

    /**
     * discover's top praised layout
     * @param visible
     */
    public void updateDiscoverPraiseLayout(int visible) {
        this.praisedLayout.setVisibility(visible);
    }

    /**
     * discover's top bottom title
     * @param visible
     */
    public void updateTopBottomTitleLayout(int visible) {
        this.bottomLayout.setVisibility(visible);
    }

    /**
     * get button
     * @return
     */
    public ImageButton getTopPraisedButton() {
        return this.praisedButton;
    }

    public ImageButton getTopHistoryButotn() {
        return this.historyButton;
    }

    public RelativeLayout getTopPraisedListLayout() {
        return this.praisedListContainer;
    }

    public RelativeLayout getTopHistoryListLayout() {
        return this.historyListContainer;
    }

    public HorizontalListView getTopHistoryListViewLayout() {
        return this.historyListView;
    }

    public HorizontalListView getTopPraisedListViewLayout() {
        return this.praisedListView;
    }

    /**
     * update top list title
     * @param resId
     */
    public void updateTopListTitle(int resId) {
        // Takes a string resource id, not text.
        this.titleText.setText(resId);
    }
}
