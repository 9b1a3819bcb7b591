/*
 * Builds a minimal Cordova environment for the plugin. A dynamic proxy plays CordovaWebView and
 * answers only the calls the plugin path needs. A real PluginManager holds a single Print entry
 * and is initialised. exec sends one action through the manager and blocks on the answers queue,
 * which the proxy fills whenever the plugin reports a result.
 */
package cordova.plugin.print;

import android.content.Context;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Does Cordova's part for Print: a web view that hands on the application context and receives
 * the answers, and a real PluginManager that registers Print as config.xml would and runs its
 * actions as the JavaScript bridge does.
 */
class CordovaHost {
    /**
     * A blocking queue, because answers can arrive from whichever thread the plugin uses.
     */
    final BlockingQueue<PluginResult> answers = new LinkedBlockingQueue<>();
    final PluginManager pluginManager;
    /**
     * Gives each call its own id: Print1, Print2 and so on.
     */
    private int callbackId;

    CordovaHost() {
        Context application = RuntimeEnvironment.getApplication();
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(
                CordovaWebView.class.getClassLoader(), new Class<?>[]{CordovaWebView.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getContext":
                            return application;
                        case "getPreferences":
                            return new CordovaPreferences();
                        case "sendPluginResult":
                            PluginResult answer = (PluginResult) args[0];
                            System.out.println("answer to " + args[1] + ": status " + answer.getStatus()
                                    + ", " + answer.getStrMessage());
                            answers.add(answer);
                            return null;
                        default:
                            return null;
                    }
                });
        // The false onload flag means Print is created on its first exec, not at init.
        pluginManager = new PluginManager(webView, null, Collections.singletonList(
                new PluginEntry("Print", "cordova.plugin.print.Print", false)));
        pluginManager.init();
    }

    /**
     * Runs the action with data as its one argument and waits up to ten seconds for the answer;
     * null when none comes.
     */
    PluginResult exec(String action, String data) throws InterruptedException {
        // Drops answers from an earlier call so a late one is not taken as this call's answer.
        answers.clear();
        // The data is wrapped in brackets to form the JSON argument array the bridge would pass.
        pluginManager.exec("Print", action, "Print" + ++callbackId, "[" + data + "]");
        return answers.poll(10, TimeUnit.SECONDS);
    }
}
