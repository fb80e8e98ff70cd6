/*
 * Boots the app under Robolectric, takes the live BarcodeListener plugin from Cordova's plugin
 * manager and drives it by action name, with the scanner stubs as the device. Tests share one
 * start callback; the connection completes only when the main looper is idled, and the stub
 * wedge's static flag shows whether the plugin holds the scanner.
 */
package nz.co.valvizo.cordova.barcode;

import static org.apache.cordova.PluginResult.Status.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.intermec.aidc.BarcodeReadEvent;
import com.intermec.aidc.BarcodeReader;
import com.intermec.aidc.VirtualWedge;

import java.util.ArrayList;
import java.util.List;

import nz.co.valvizo.Mobility.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as Cordova does and drives the plugin as the page's JavaScript does. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeListenerTest {

    /**
     * Collects each result in order for inspection by index; the null web view is bypassed because
     * sendPluginResult is overridden.
     */
    static class Recorder extends CallbackContext {
        final List<PluginResult> results = new ArrayList<>();

        Recorder() {
            super("callback", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        void assertResult(int index, PluginResult.Status status, boolean keepCallback, String message) {
            PluginResult result = results.get(index);
            // getStatus returns an int, hence the ordinal; messages compare in JSON-encoded form,
            // so a plain string arrives quoted.
            assertEquals(status.ordinal(), result.getStatus());
            assertEquals(keepCallback, result.getKeepCallback());
            assertEquals(message, result.getMessage());
        }
    }

    private ActivityController<MainActivity> app;
    private BarcodeListener plugin;
    private final Recorder started = new Recorder();

    @Before
    public void startApp() {
        // setup runs create, start and resume, so Cordova has loaded its plugins before the lookup
        // below.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        // appView is a protected field of CordovaActivity, hence the reflective read.
        CordovaWebView appView = ReflectionHelpers.getField(app.get(), "appView");
        plugin = (BarcodeListener) appView.getPluginManager().getPlugin("BarcodeListener");
    }

    @After
    public void release() {
        // Also runs after a test that already destroyed the activity, so the plugin must accept a
        // second onDestroy.
        plugin.onDestroy();
    }

    private Recorder call(String action, boolean handled) throws Exception {
        Recorder callback = new Recorder();
        assertEquals(handled, plugin.execute(action, "[]", callback));
        return callback;
    }

    private void start() throws Exception {
        assertTrue(plugin.execute("start", "[]", started));
        // The stub posts onConnect to the main looper, so only this idle completes the connection.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void scan() {
        BarcodeReader.scan(new BarcodeReadEvent("d", "4711", "i", "n", "u", "a", "c", "t"));
    }

    @Test
    public void appStartRegistersThePluginFromConfigXml() {
        assertNotNull(plugin);
    }

    @Test
    public void startConnectsAndKeepsTheCallbackOpen() throws Exception {
        assertTrue(plugin.execute("start", "[]", started));
        // The first reply carries nothing but keeps the callback open for later scans.
        started.assertResult(0, NO_RESULT, true, "\"No result\"");
        assertTrue(VirtualWedge.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VirtualWedge.isEnabled());

        // A start while running is accepted yet answers neither callback.
        assertTrue(call("start", true).results.isEmpty());
        assertEquals(1, started.results.size());
    }

    @Test
    public void scanIsRelayedOnTheStartCallback() throws Exception {
        start();
        scan();
        started.assertResult(1, OK, true, "{\"DeviceID\":\"d\",\"Barcodedata\":\"4711\",\"SymbolgyID\":\"i\","
                + "\"SymbolgyName\":\"n\",\"Udsi\":\"u\",\"Aim\":\"a\",\"Codemark\":\"c\",\"Timestamp\":\"t\"}");
    }

    @Test
    public void stopReleasesTheScannerAndTheStartCallback() throws Exception {
        // Stop succeeds even with nothing started.
        call("stop", true).assertResult(0, OK, false, "\"OK\"");
        start();
        call("stop", true).assertResult(0, OK, false, "\"OK\"");
        assertTrue(VirtualWedge.isEnabled());
        // Stopping closes the start callback with an empty object.
        started.assertResult(1, OK, false, "{}");

        start();
        // Three results: first keep-alive, the closing empty object, the new keep-alive.
        assertEquals(3, started.results.size());
    }

    @Test
    public void unknownActionIsAnError() throws Exception {
        call("pause", false).assertResult(0, ERROR, false, "\"Invalid action\"");
    }

    @Test
    public void destroyingTheActivityReleasesTheScanner() throws Exception {
        start();
        // Cordova forwards the destroy to its plugins; unlike stop, it sends nothing to the start
        // callback.
        app.pause().stop().destroy();
        assertTrue(VirtualWedge.isEnabled());
        scan();
        assertEquals(1, started.results.size());
    }

    @Test
    public void aResetPageCanStartAgain() throws Exception {
        start();
        // Reset releases the scanner and drops the old callback without answering it.
        plugin.onReset();
        assertTrue(VirtualWedge.isEnabled());
        Recorder restarted = call("start", true);
        shadowOf(Looper.getMainLooper()).idle();
        scan();
        // Keep-alive plus the scan; the old callback receives neither.
        assertEquals(2, restarted.results.size());
        assertEquals(1, started.results.size());
    }

    @Test
    public void isClassTellsWhetherAClassLoads() {
        assertTrue(plugin.isClass("nz.co.valvizo.Mobility.MainActivity"));
        assertFalse(plugin.isClass("nz.co.valvizo.Mobility.Missing"));
    }
}
