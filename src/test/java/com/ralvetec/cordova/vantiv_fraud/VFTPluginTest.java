/*
 * Robolectric tests of the VFTPlugin Cordova plug-in as loaded in MainActivity. Each test clears
 * the SDK's config, starts the activity, and takes the plug-in from the web view's plug-in
 * manager. It then calls actions through execute and records the answers. The tests cover init
 * with and without location, and one permission request shared by waiting inits. They also cover
 * profiling, the package scan delay, pausing location with the activity, and unknown actions.
 */
package com.ralvetec.cordova.vantiv_fraud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.threatmetrix.TrustDefender.TrustDefender;
import com.zallavel.tgif.MainActivity;
import com.zallavel.tgif.MainActivityTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class VFTPluginTest {
    private final TrustDefender sdk = TrustDefender.getInstance();
    private ActivityController<MainActivity> controller;
    private CordovaWebView appView;
    private VFTPlugin plugin;

    /** Keeps what the plug-in answers a call. */
    private class Answers extends CallbackContext {
        final List<PluginResult> results = new ArrayList<>();

        Answers() {
            super("test", appView);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        void assertAnswered(PluginResult.Status status) {
            assertEquals(1, results.size());
            // getStatus returns the status as an int, so it is compared with the enum's ordinal.
            assertEquals(status.ordinal(), results.get(0).getStatus());
        }
    }

    @Before
    public void launch() throws Exception {
        // config is cleared first so a test can tell whether init set it.
        sdk.config = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        appView = MainActivityTest.appView(controller.get());
        plugin = (VFTPlugin) appView.getPluginManager().getPlugin("VFTPlugin");
    }

    private Answers call(String action, Object... args) {
        Answers answers = new Answers();
        // Arguments become a JSONArray in order; execute must return true, meaning the action was
        // taken.
        assertTrue(plugin.execute(action, new JSONArray(Arrays.asList(args)), answers));
        return answers;
    }

    @Test
    public void initWithoutLocationAnswersOk() {
        call("init", false).assertAnswered(PluginResult.Status.OK);
        assertEquals("tgif-org", sdk.config.orgId);
        assertFalse(sdk.config.registerForLocationServices);
    }

    @Test
    public void initWithoutOrgIdAnswersError() {
        // Clearing the org id preference makes init answer with an error naming the missing key,
        // and leaves the SDK unconfigured.
        appView.getPreferences().set("com.ralvetec.cordova.vantiv_fraud.org_id", null);
        Answers answers = call("init", false);
        answers.assertAnswered(PluginResult.Status.ERROR);
        assertTrue(answers.results.get(0).getStrMessage().contains("com.ralvetec.cordova.vantiv_fraud.org_id"));
        assertNull(sdk.config);
    }

    @Test
    public void initWithLocationAsksOnceAndAnswersEveryWaitingInit() throws Exception {
        // With fine location denied, init with location asks for the permission and does not
        // answer yet.
        shadowOf(controller.get().getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Answers first = call("init", true);
        PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // A second init while the request is open does not ask again; the last request is still
        // the same object.
        Answers second = call("init", true);
        assertSame(request, shadowOf(controller.get()).getLastRequestedPermission());
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        assertTrue(first.results.isEmpty() && second.results.isEmpty());

        // Delivering the denial answers both waiting inits with OK, and location registration is
        // turned off.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        first.assertAnswered(PluginResult.Status.OK);
        second.assertAnswered(PluginResult.Status.OK);
        assertFalse(sdk.config.registerForLocationServices);
    }

    @Test
    public void profileAnswersTheNewSessionIdWhenProfilingEnds() {
        assertEquals(PluginResult.Status.ERROR.ordinal(), call("profile").results.get(0).getStatus());
        appView.getPreferences().set("com.ralvetec.cordova.vantiv_fraud.prefix", "tg");
        call("init", false);

        Answers profile = call("profile");
        // profile answers only when profiling ends on the main looper, so nothing is there until
        // the looper is idled.
        assertTrue(profile.results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        profile.assertAnswered(PluginResult.Status.OK);
        String sessionId = profile.results.get(0).getStrMessage();
        // The session id is the configured prefix tg followed by 32 lower-case hex digits, and
        // getSessionID returns the same value.
        assertTrue(sessionId, sessionId.matches("tg[0-9a-f]{32}"));
        assertEquals(sessionId, call("getSessionID").results.get(0).getStrMessage());
    }

    @Test
    public void packageScanHandsTheSdkItsDelay() {
        call("packageScan", 7).assertAnswered(PluginResult.Status.OK);
        assertEquals(Integer.valueOf(7), sdk.packageScanDelay);
        // Without an argument the delay handed to the SDK is 0.
        call("packageScan").assertAnswered(PluginResult.Status.OK);
        assertEquals(Integer.valueOf(0), sdk.packageScanDelay);
    }

    @Test
    public void locationServicesFollowTheActivityOnlyWhenInitUsedLocation() {
        sdk.locationServicesPaused = null;
        call("init", false);
        // After init without location, pausing and resuming the activity leave the paused flag at
        // null.
        controller.pause().resume();
        assertNull(sdk.locationServicesPaused);

        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission already granted, init with location answers at once; afterwards
        // pause sets the flag true and resume sets it false.
        call("init", true).assertAnswered(PluginResult.Status.OK);
        controller.pause();
        assertEquals(Boolean.TRUE, sdk.locationServicesPaused);
        controller.resume();
        assertEquals(Boolean.FALSE, sdk.locationServicesPaused);
    }

    @Test
    public void unknownActionIsRefused() {
        // execute returns false for an action it does not know.
        assertFalse(plugin.execute("scan", new JSONArray(), new Answers()));
    }
}
