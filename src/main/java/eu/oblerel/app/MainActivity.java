package eu.oblerel.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * Entry point of the Capacitor shell; BridgeActivity hosts the bundled web app
 * in a {@code WebView}.
 */
public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Native SMS code plugin, registered before the bridge starts.
        registerPlugin(SmsCodePlugin.class);
        // super.onCreate starts the bridge, so plugins registered after it would never be loaded.
        super.onCreate(savedInstanceState);
    }
}
