// Stand-in for Flutter's Application base class (part of the Flutter engine, a host not rebuilt here).
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
