/*
 * Bridges Cordova JavaScript commands to the TrustDefender SDK. init configures the SDK with an
 * org ID read from config.xml preferences, and first asks for fine-location permission when
 * location is wanted and not yet granted. profile starts a request with a fresh session ID and
 * answers once the SDK reports completion, while packageScan and getSessionID forward to the SDK
 * and answer at once. Init callbacks wait in one list for the permission result and profile
 * callbacks wait in another for completion; each list is answered in one pass and then cleared.
 * The location choice of the last init decides whether pause and resume toggle the SDK's location
 * services.
 */
package com.ralvetec.cordova.vantiv_fraud;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import com.threatmetrix.TrustDefender.Config;
import com.threatmetrix.TrustDefender.EndNotifier;
import com.threatmetrix.TrustDefender.ProfilingOptions;
import com.threatmetrix.TrustDefender.ProfilingResult;
import com.threatmetrix.TrustDefender.THMStatusCode;
import com.threatmetrix.TrustDefender.TrustDefender;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class VFTPlugin extends CordovaPlugin {

	private static final String LOG_ID = "VantivFraudToolkit";
	/**
	 * Optional; when set, it is prepended to every generated session ID.
	 */
	private static final String PREFERENCE_PREFIX = "com.ralvetec.cordova.vantiv_fraud.prefix";
	/**
	 * Required; doInit fails with an error naming this key when it is absent.
	 */
	private static final String PREFERENCE_ORG_ID = "com.ralvetec.cordova.vantiv_fraud.org_id";
	/**
	 * Passed unchanged to Config.setTimeout.
	 */
	private static final int CONFIG_TIMEOUT = 15;
	
	private static final String COMMAND_INIT = "init";
	private static final String COMMAND_PROFILE = "profile";
	private static final String COMMAND_PACKAGE_SCAN = "packageScan";
	private static final String COMMAND_GET_SESSION_ID = "getSessionID";
	
	/**
	 * Lets onRequestPermissionResult ignore answers to permission requests that this plugin did
	 * not make.
	 */
	private static final int PERMISSION_REQUEST_CODE_LOCATION = 0;
	
	/**
	 * Init calls waiting for the location permission answer; they are answered and cleared in
	 * onRequestPermissionResult.
	 */
	private List<CallbackContext> pendingInitCallbacks = new ArrayList<CallbackContext>();
	/**
	 * Profile calls whose request started; they are only touched inside the synchronized profile
	 * and handler_profile_complete.
	 */
	private List<CallbackContext> pendingProfileCallbacks = new ArrayList<CallbackContext>();
	/**
	 * True while a permission prompt is outstanding, so several inits made during that time share
	 * one system request.
	 */
	private boolean isPermissionRequested = false;
	/**
	 * Updated by every doInit, and also the fallback when init gets no usable first argument.
	 */
	private boolean isUsingLocation = true; // default to true
	
	// initialize
	
	@Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    // commands
    
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
    	boolean isValidAction = false;
    	if (COMMAND_INIT.equalsIgnoreCase(action)) {
    		isValidAction = true;
    		// A missing or non-boolean first argument keeps the last setting; for example, init()
    		// called after init(false) still initialises without location.
    		boolean useLocation = isUsingLocation;
    		try {
    			useLocation = args.getBoolean(0);
    		} catch (JSONException ex) {
    		}
    		init(callbackContext, useLocation);
    	} else if (COMMAND_PROFILE.equalsIgnoreCase(action)) {
    		isValidAction = true;
    		profile(callbackContext);
    	} else if (COMMAND_PACKAGE_SCAN.equalsIgnoreCase(action)) {
    		isValidAction = true;
    		// A missing or non-integer argument falls back to a delay of 0.
    		int delay = 0;
    		try {
    			delay = args.getInt(0);
    		} catch (JSONException ex) {
    		}
    		packageScan(callbackContext, delay);
    	} else if (COMMAND_GET_SESSION_ID.equalsIgnoreCase(action)) {
    		isValidAction = true;
    		getSessionID(callbackContext);
    	}
    	// For an unknown action no callback is sent here, and false tells Cordova the action was
    	// not recognised.
    	return isValidAction;
    }
    
    // commands
    
	private void init(CallbackContext callbackContext, boolean useLocation) {
		// Without location no permission is needed, so the SDK is initialised right away.
		if (!useLocation) {
			doInit(callbackContext, false);
			return;
		}
		
		if (cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
			doInit(callbackContext, true);
			return;
		}
		
		// Queued before the request so that the result can answer it; a second init during an open
		// prompt only queues.
		this.pendingInitCallbacks.add(callbackContext);
		if (!this.isPermissionRequested) {
			this.isPermissionRequested = true;
			String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION };
			cordova.requestPermissions(this, PERMISSION_REQUEST_CODE_LOCATION, permissions);
		}
	}

	private void doInit(CallbackContext callbackContext, boolean useLocation) {
		
		// Stored before the org ID check, so even a failed init changes what onPause and onResume
		// do.
		this.isUsingLocation = useLocation;
		
        String orgID = preferences.getString(PREFERENCE_ORG_ID, null);
		Log.i(LOG_ID, "initializing - orgID: " + orgID + " - useLocation: " + useLocation);
		
		if (orgID == null) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, PREFERENCE_ORG_ID + " is undefined in config.xml"));
			return;
		}
		
		Config config = new Config()
			.setOrgId(orgID)
			.setContext(cordova.getActivity().getApplicationContext())
			.setTimeout(CONFIG_TIMEOUT)
			.setRegisterForLocationServices(useLocation);

		THMStatusCode status = TrustDefender.getInstance().init(config);
		Log.i(LOG_ID, "init status: " + status.toString() + " - " + status.getDesc());

		// An already-initialised SDK counts as success, so repeated init calls resolve OK.
		if (status == THMStatusCode.THM_OK || status == THMStatusCode.THM_Already_Initialised) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
		} else {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, status.getDesc()));
		}
	}

	private synchronized void profile(CallbackContext callbackContext) {
		Log.i(LOG_ID, "profiling...");
		
		// Each request gets a new session ID and its own notifier, but completion answers every
		// queued profile callback, not only this one.
		ProfilingOptions options = new ProfilingOptions().setSessionID(generateSessionID()).setEndNotifier(new CompletionNotifier());
		THMStatusCode status = TrustDefender.getInstance().doProfileRequest(options);
		Log.i(LOG_ID, "profile request status: " + status.toString() + " - " + status.getDesc());
		// The callback is queued only if the request started. Otherwise it fails at once. The lock
		// makes a completion on the SDK's thread wait until the callback is queued.
		if (status == THMStatusCode.THM_OK) {
			this.pendingProfileCallbacks.add(callbackContext);
		} else {
			// The profile request did not kick off successfully.
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, status.getDesc()));
		}
	}
	
	private void packageScan(CallbackContext callbackContext, int delay) {
		Log.i(LOG_ID, "package scan timeout: " + delay);
		// OK is sent right after the delay is handed over, without a status check or waiting for
		// the scan.
		TrustDefender.getInstance().doPackageScan(delay);
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}
	
	private String generateSessionID() {
		// Stripping the dashes from a random UUID leaves 32 hex characters; with prefix "abc" the
		// ID is "abc" followed by those 32.
		String guid = UUID.randomUUID().toString().replace("-", "");
		String prefix = preferences.getString(PREFERENCE_PREFIX, null);
		if (prefix != null) {
			guid = prefix + guid;
		}
		Log.i(LOG_ID, "generated sessionID: " + guid);
		return guid;
	}
	
	private String getSessionID() {
		// Read from the SDK's current result instead of a stored value, so it reflects whatever
		// session the SDK last recorded.
		String sessionID = TrustDefender.getInstance().getResult().getSessionID();
		Log.i(LOG_ID, "sessionID: " + sessionID);
		return sessionID;
	}
	
	private void getSessionID(CallbackContext callbackContext) {
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, getSessionID()));
	}
    
    // Cordova lifecycle events
    
    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        // Location services are only paused if the last init enabled them; onResume mirrors this
        // check.
        if (this.isUsingLocation) {
        	TrustDefender.getInstance().pauseLocationServices(true);
        }
    }
    
    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        if (this.isUsingLocation) {
        	TrustDefender.getInstance().pauseLocationServices(false);
        }
    }

    // profile handler
    
	private class CompletionNotifier implements EndNotifier {
		@Override
		public void complete(ProfilingResult result) {
			 // The status is only logged; queued callbacks get OK whatever it is.
			 THMStatusCode status = result.getStatus();
			 Log.i(LOG_ID, "profile complete status: " + status.toString() + " - " + status.getDesc());
             handler_profile_complete(status);
		}
	}

	private synchronized void handler_profile_complete(THMStatusCode status) {
		for (CallbackContext callbackContext : this.pendingProfileCallbacks) {
			// Each waiting caller receives the SDK's current session ID rather than the ID
			// generated for its own request.
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, getSessionID()));
		}
		this.pendingProfileCallbacks.clear();
	}
	
    // permission handler
    
    @Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
		if (requestCode == PERMISSION_REQUEST_CODE_LOCATION) {
			// Reset first so that a later init can prompt again.
			this.isPermissionRequested = false;
			// This local shadows the field; the field itself is set inside doInit.
			boolean isUsingLocation = true;
			// Any single denial turns location off for every queued init; an empty grantResults
			// array leaves it on.
			for (int grantResult : grantResults) {
				if (grantResult == PackageManager.PERMISSION_DENIED) {
					isUsingLocation = false;
					break;
				}
			}
			for (CallbackContext callbackContext : this.pendingInitCallbacks) {
				doInit(callbackContext, isUsingLocation);
			}
			this.pendingInitCallbacks.clear();
		}
	}
}
