/*
 * Follows the first start of the app under Robolectric: ActivityTMain shows a consent dialog
 * fragment, agreeing leads through the picture guide and the permission screen to home, and
 * disagreeing or pressing back finishes without starting anything. next() checks both that the
 * expected screen was started and that the current one is finishing, then hands back the captured
 * intent so the flow continues with the same extras. What was agreed and shown in one screen
 * carries over to screens built later in the same test, and the last step of each test relies on
 * that.
 */
package com.albeno.ar.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albeno.ar.frag.RuleDialogFragment;
import com.albeno.ar.permission.PermissionActivity;
import com.albeno.stub.LocalServer;
import com.albeno.yixun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() {
        // A fresh stub server for every test; the returned instance is not kept.
        LocalServer.start();
    }

    private static View rule(ActivityTMain main) {
        // The consent fragment is added in a posted transaction, so the main looper is idled
        // before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RuleDialogFragment) main.getSupportFragmentManager().findFragmentByTag("tag_rule_dialog")).getView();
    }

    private static Intent next(android.app.Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent;
    }

    @Test
    public void consentGuidePermissionsThenHome() {
        ActivityTMain main = Robolectric.buildActivity(ActivityTMain.class).setup().get();
        rule(main).findViewById(R.id.btnPositive).performClick();
        Intent guide = next(main, GuidePictureActivity.class);

        GuidePictureActivity guideActivity = Robolectric.buildActivity(GuidePictureActivity.class, guide).setup().get();
        ImageView firstDot = (ImageView) ((ViewGroup) guideActivity.findViewById(R.id.ll_weather_indicator)).getChildAt(0);
        // The first indicator dot is fully opaque by both measures, view alpha and image alpha.
        assertEquals(1.0f, firstDot.getAlpha(), 0);
        assertEquals(255, firstDot.getImageAlpha());
        // The guide's back text moves on to the permission screen rather than back to the consent.
        guideActivity.findViewById(R.id.tv_weather_guide_back).performClick();
        Intent permission = next(guideActivity, PermissionActivity.class);

        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, permission).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissionActivity).getLastRequestedPermission();
        // Four permissions are asked in a single request, and all four are answered as granted.
        assertEquals(4, request.requestedPermissions.length);
        int[] granted = new int[4];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Calls the result callback directly with the request's own code, as the system does after
        // the user allows them.
        permissionActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Intent home = next(permissionActivity, HomeActivity.class);

        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Idles the looper so the tip fragment's transaction commits before its visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(homeActivity.getSupportFragmentManager().findFragmentByTag("tag_tipfragment").isVisible());

        // agreed and guided once: the next start goes straight home
        next(Robolectric.buildActivity(ActivityTMain.class).setup().get(), HomeActivity.class);
    }

    @Test
    public void disagreeOrBackClosesTheApp() {
        ActivityTMain main = Robolectric.buildActivity(ActivityTMain.class).setup().get();
        rule(main).findViewById(R.id.btnNegative).performClick();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        main = Robolectric.buildActivity(ActivityTMain.class).setup().get();
        // Back pressed on the dialog's view also finishes the app without starting anything.
        rule(main).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        // not agreed: the consent shows again
        assertNotNull(rule(Robolectric.buildActivity(ActivityTMain.class).setup().get()));
    }
}
