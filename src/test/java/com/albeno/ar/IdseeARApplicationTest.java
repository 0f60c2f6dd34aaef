/*
 * Robolectric tests of the application's start-up. The first test checks that the running
 * Application is the singleton, that start-up filled the shared constants and created the cache
 * and video folders, and that it built the API object. The second test checks that a saved access
 * record in user_info is read back when onCreate runs again.
 */
package com.albeno.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.albeno.ar.activity.account.AccountDataSource;
import com.albeno.sdk.util.ISARConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IdseeARApplicationTest {

    @Test
    public void startFillsConstantsAndCreatesFolders() {
        IdseeARApplication app = (IdseeARApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, IdseeARApplication.getInstance());
        assertEquals("yixun", ISARConstants.APP_KEY);
        assertTrue(new File(ISARConstants.APP_CACHE_DIRECTORY).isDirectory());
        assertTrue(new File(ISARConstants.APP_VIDEO_DIRECTORY).isDirectory());
        assertNotNull(app.getApi());
    }

    @Test
    public void startRestoresTheSavedSignIn() {
        IdseeARApplication app = (IdseeARApplication) RuntimeEnvironment.getApplication();
        // A fresh test application starts with no saved sign-in, so any access info found later
        // must come from the preference written next.
        assertNull(AccountDataSource.getInstance(app).getAccessInfo());
        // commit writes synchronously, so the value is stored before onCreate runs.
        app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("accessInfo", "{}").commit();
        // Clearing the singleton forces getInstance to build a new data source after start-up
        // reruns. A non-null result therefore comes from the restore and not from the earlier
        // instance.
        AccountDataSource.Companion.setINSTANCE(null);
        app.onCreate();
        assertNotNull(AccountDataSource.getInstance(app).getAccessInfo());
    }
}
