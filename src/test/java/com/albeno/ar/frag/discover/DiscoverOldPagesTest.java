/*
 * Drives the older Java author and history pages inside a real HomeActivity that Robolectric
 * builds, with LocalServer started at the top of each test. Each test prepares its data and then
 * adds the fragment straight onto the content view with commitNow. It then lets MainLooper run for
 * a fixed time so the network callbacks and animations land before the list view is checked. The
 * author test first gives the package a signing certificate. The history test seeds the
 * scan-history database with an item taken from a real recommend call.
 */
package com.albeno.ar.frag.discover;

import com.albeno.stub.MainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.view.View;

import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.adapter.PersonalRandomAdapter;
import com.albeno.ar.frag.HistoryFragment;
import com.albeno.ar.frag.PersonalFragment;
import com.albeno.ar.frag.data.HSDataSource;
import com.albeno.ar.util.DBUtils;
import com.albeno.ar.util.HSScanDetail;
import com.albeno.ar.util.ListModel;
import com.albeno.stub.NetResult;
import com.albeno.ar.widget.CXListView;
import com.albeno.stub.LocalServer;
import com.albeno.yixun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** The old Java author page (PersonalFragment) over the old API, with its waterfall adapter. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverOldPagesTest {

    private static void settle(int ms) throws InterruptedException {
        // Every wait in this class goes through here, so all of them pass the same second argument
        // to MainLooper.settle.
        MainLooper.settle(ms, 30);
    }

    @Test
    public void oldAuthorPageListsTopicsWithoutACacheAndAPraiseTapAnimates() throws Exception {
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The test package starts with no signatures; giving it one means code that reads the
        // signing certificate finds an entry.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("00")};
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(2000);
        // Selects author "e1" before the page exists, so PersonalFragment loads that author's
        // topics when it is added.
        home.onAuthorClicked("e1");
        settle(500);
        // a fresh install has no cached author page: the cache pass gives nothing and the network pass fills it
        PersonalFragment page = new PersonalFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        settle(2000);
        CXListView list = page.getView().findViewById(R.id.xlv_discover_bottom_list);
        // All three of this author's topics come from the network pass, because the cache pass had
        // nothing to show.
        assertEquals(3, ((PersonalRandomAdapter) list.getAdapter()).getCount());

        // the praise count takes the tap and plays the animation on a row not yet praised
        View bg = list.findViewById(R.id.iv_item_random_praise_bg);
        // The highlight starts hidden, which marks this first row as not yet praised.
        assertEquals(View.INVISIBLE, bg.getVisibility());
        list.findViewById(R.id.tv_item_random_praise).performClick();
        settle(1000);
        assertEquals(View.VISIBLE, bg.getVisibility());
    }

    @Test
    public void oldHistoryPageListsTheScanHistory() throws Exception {
        LocalServer.start();
        NetResult<ListModel<HSScanDetail>> hot = new NetResult<>();
        HSDataSource.getInstance((Application) RuntimeEnvironment.getApplication()).hsRecommend(0, null, hot);
        // Stores the second hot-list item as one scan-history row, so the history page should then
        // hold exactly one entry.
        DBUtils.updateScanHistory(RuntimeEnvironment.getApplication(), hot.await().value.getDataList().get(1));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle(2000);
        HistoryFragment page = new HistoryFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        settle(1500);
        CXListView list = page.getView().findViewById(R.id.xlv_discover_bottom_list);
        assertEquals(1, list.getAdapter().getCount());
    }
}
