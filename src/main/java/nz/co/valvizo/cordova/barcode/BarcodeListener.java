/*
 * Connects to the Intermec AIDC service, opens a barcode reader, and streams each scan to
 * JavaScript as a JSON object over one kept-open Cordova callback. The "start" action stores that
 * callback and connects the service. When the service connects, doBarcodReader creates the reader
 * and wedge, disables the wedge and registers this plugin as the scan listener. Each barcodeRead
 * goes through relayBarcodeInfo and getBarcodeInfo to sendUpdate with keepCallback true. The
 * "stop" action, onReset and onDestroy all tear down through removeBarcodeListener, and only
 * "stop" sends a closing result.
 */
package nz.co.valvizo.cordova.barcode;

import android.content.BroadcastReceiver;
import android.util.Log;

import com.intermec.aidc.AidcManager;
import com.intermec.aidc.BarcodeReadEvent;
import com.intermec.aidc.BarcodeReadListener;
import com.intermec.aidc.BarcodeReader;
import com.intermec.aidc.BarcodeReaderException;
import com.intermec.aidc.SymbologyException;
import com.intermec.aidc.SymbologyOptionsException;
import com.intermec.aidc.VirtualWedge;
import com.intermec.aidc.VirtualWedgeException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeListener extends CordovaPlugin implements
		BarcodeReadListener {

    private static final String LOG_TAG = "BarcodeManager";
	private CallbackContext barcodeCallbackContext = null;

    /**
     * Reports whether Class.forName can load the named class, returning false on
     * ClassNotFoundException.
     */
    public boolean isClass(final String className)
    {
        try
        {
            Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
        return true;
    }

	/**
	 * Unregistered and set to null in removeBarcodeListener when it is non-null.
	 */
	BroadcastReceiver receiver = null;

	@Override
	public boolean execute(String action, JSONArray args,final CallbackContext callbackContext)
			throws JSONException {

        try {
            if (action.equals("start")) {

                // A second start while a callback is held returns true without connecting again,
                // so that new callbackContext never receives a result.
                if (this.barcodeCallbackContext != null) {
                    // we were already given the one callback
                    return true;
                }


                // Stored before connectService because doBarcodReader, run from onConnect, reports
                // its errors through this field.
                this.barcodeCallbackContext = callbackContext;

                AidcManager.connectService(cordova.getActivity().getApplicationContext(), new AidcManager.IServiceListener(){
                    @Override
                    public void onConnect() {
                        BarcodeListener.this.doBarcodReader();
                    }

                    @Override
                    public void onDisconnect() {

                    }

                });

                // NO_RESULT with keepCallback leaves the JavaScript callback open so later scans
                // can be delivered on it.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
                return true;
            }
            else if (action.equals("stop")) {
                removeBarcodeListener();
                // Sent before the field is cleared, because sendUpdate does nothing once the field
                // is null. With keepCallback false, this empty object closes the JavaScript
                // callback.
                sendUpdate(new JSONObject(), false); // release status callback in JS side
                this.barcodeCallbackContext = null;
                callbackContext.success();
                return true;
            } else {
                callbackContext.error("Invalid action");
                return false;
            }
        } catch(Exception e) {
            // Any exception is reported to the caller and falls through to return false.
            System.err.println("Exception: " + e.getMessage());
            callbackContext.error(e.getMessage());
        }
        return false;
	}


    @Override
    public void onDestroy() {
        removeBarcodeListener();
    }

    @Override
    public void onReset() {
        removeBarcodeListener();
        // Also drops the callback so that a later start is accepted, which onDestroy does not do.
        this.barcodeCallbackContext = null;
    }


    private void removeBarcodeListener() {

        if (this.receiver != null) {
            try {
                cordova.getActivity().unregisterReceiver(this.receiver);
                this.receiver = null;
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error unregistering barcode receiver: " + e.getMessage(), e);
            }
        }
        try {
            if (wedge != null) {
                // Turns the wedge back on, undoing the setEnable(false) in doBarcodReader.
                wedge.setEnable(true);
                wedge = null;
            }

            if (bcr != null) {
                bcr.close();
                bcr = null;
            }
        }
        catch (VirtualWedgeException e) {
            e.printStackTrace();
        }

        // Runs even when no reader was ever created or the wedge calls threw.
        AidcManager.disconnectService();
    }

    /**
     * Both fields are static and therefore shared by every instance, so one instance's teardown
     * closes the reader another instance opened.
     */
    private static BarcodeReader bcr;
    private static VirtualWedge wedge;

    /**
     * does all the initialization required for using the bar code reader
     */
    public void doBarcodReader() {

        try {

            bcr = new BarcodeReader();
            wedge = new VirtualWedge();
            // Kept disabled while this plugin listens; removeBarcodeListener re-enables it.
            wedge.setEnable(false);

            /* add the listener*/
            bcr.addBarcodeReadListener(this);


        } catch (BarcodeReaderException bcrexp) {
            // Each failure is sent as an error on the stored start callback.
            barcodeCallbackContext.error(bcrexp.getErrorMessage());
        } catch (SymbologyException sym) {
            barcodeCallbackContext.error(sym.getErrorMessage());
        } catch (SymbologyOptionsException symOp) {
            barcodeCallbackContext.error(symOp.getErrorMessage());
        } catch (VirtualWedgeException e) {
            e.printStackTrace();
            barcodeCallbackContext.error(e.getMessage());
        }
    }

	/**
	 * Used to relay the barcode information to the JavaScript callback
	 *
	 * @param barcodeReadEvent : The BarcodeReadEvent from the barcode scan.
	 */
	private void relayBarcodeInfo(BarcodeReadEvent barcodeReadEvent) {
		sendUpdate(getBarcodeInfo(barcodeReadEvent), true);
	}

	/**
	 * Returns the JSONObject with the Barcode scan components
	 *
	 * @param barcodeReadEvent : The BarcodeReadEvent from the barcode scan.
	 * @return the JSONObject with the barcode information
	 */
	private JSONObject getBarcodeInfo(BarcodeReadEvent barcodeReadEvent) {
		JSONObject obj = new JSONObject();

		try {
			obj.put("DeviceID", barcodeReadEvent.getDeviceId());
			obj.put("Barcodedata", barcodeReadEvent.getBarcodeData());
			obj.put("SymbolgyID", barcodeReadEvent.getSymbolgyId());
			obj.put("SymbolgyName", barcodeReadEvent.getSymbologyName());
			obj.put("Udsi", barcodeReadEvent.getUdsi());
			obj.put("Aim", barcodeReadEvent.getAim());
			obj.put("Codemark", barcodeReadEvent.getCodeMark());
			obj.put("Timestamp", barcodeReadEvent.getTimestamp());

		} catch (JSONException e) {
			// The partly filled object is still returned, and its keys up to the failing put are
			// kept.
			Log.e(LOG_TAG, e.getMessage(), e);
		}
		return obj;
	}

	private void sendUpdate(JSONObject info, boolean keepCallback) {
		// The field is null after stop or reset, so scans that arrive then are dropped.
		if (this.barcodeCallbackContext != null) {
			PluginResult result = new PluginResult(PluginResult.Status.OK, info);
			result.setKeepCallback(keepCallback);
			this.barcodeCallbackContext.sendPluginResult(result);
		}
	}

	@Override
	public void barcodeRead(BarcodeReadEvent barcodeReadEvent) {

		// The reader calls this once for each scan after doBarcodReader registers the listener.
		relayBarcodeInfo(barcodeReadEvent);

	}
}
