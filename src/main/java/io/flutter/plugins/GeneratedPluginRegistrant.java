/*
 * Adds one new instance of each of three plug-ins to a FlutterEngine's plug-in registry, so that
 * their channels exist once the engine is set up.
 */
package io.flutter.plugins;

import com.example.nxj_dio_tool.NxjDioToolPlugin;
import com.mj.flutter_hotfix.FlutterHotfixPlugin;
import com.quanonor.safebox.MijuFlutterSafeboxPlugin;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plug-ins with the engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new NxjDioToolPlugin());
        flutterEngine.getPlugins().add(new FlutterHotfixPlugin());
        flutterEngine.getPlugins().add(new MijuFlutterSafeboxPlugin());
    }
}
