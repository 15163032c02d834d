/*
 * Checks that starting MainActivity loads the VFTPlugin, with its org id preference from Cordova's
 * configuration. It also checks that the app both declares and requests the C2D_MESSAGE
 * permission. appView gives other tests the activity's web view.
 */
package com.zallavel.tgif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.ralvetec.cordova.vantiv_fraud.VFTPlugin;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The web view that Cordova made for the activity, with its plug-ins and preferences. */
    public static CordovaWebView appView(CordovaActivity activity) throws ReflectiveOperationException {
        // CordovaActivity keeps its web view in a non-public field named appView, so it is read by
        // reflection on that class.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return (CordovaWebView) appView.get(activity);
    }

    @Test
    public void startLoadsThePluginFromConfigWithItsOrgId() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = appView(activity);

        assertTrue(appView.getPluginManager().getPlugin("VFTPlugin") instanceof VFTPlugin);
        assertEquals("tgif-org", appView.getPreferences().getString("com.ralvetec.cordova.vantiv_fraud.org_id", null));

        PackageInfo app = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        assertNotNull(app.permissions);
        boolean declared = false;
        for (PermissionInfo permission : app.permissions) {
            // Manifest here is the class in this package, since android.Manifest is not imported;
            // |= stays true once any declared permission matches.
            declared |= Manifest.permission.C2D_MESSAGE.equals(permission.name);
        }
        assertTrue(declared);
        // Declaring the permission is not enough; it must also be among those the app requests.
        assertTrue(Arrays.asList(app.requestedPermissions).contains(Manifest.permission.C2D_MESSAGE));
    }
}
