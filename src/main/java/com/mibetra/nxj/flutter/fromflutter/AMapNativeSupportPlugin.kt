/*
 * Handles the kSetAreaDarw call from the Flutter channel kMapNativeSupportChannel by drawing a
 * circle on a map view that is already on screen. No map reference is passed in. Instead,
 * onMethodCall reflects into the platform's WindowManagerGlobal to list every window root view,
 * flattens each root's hierarchy with getAllChildViews, and adds the circle to the first
 * TextureMapView it finds. The handler is registered in init, so the channel sends calls here as
 * soon as the object is built.
 */
package com.mibetra.nxj.flutter.fromflutter

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// this plugin create for native map extension function support!
class AMapNativeSupportPlugin(messenger: BinaryMessenger, context: Activity): MethodChannel.MethodCallHandler {
    /**
     * Argument keys the Dart caller must use in the call's map; each value is read as a Double.
     */
    val kSetAreaDraw_Latitude = "kSetAreaDraw_Latitude"
    val kSetAreaDraw_Longitude = "kSetAreaDraw_Longitude"
    val kSetAreaDraw_Radius = "kSetAreaDraw_Radius"

    var channel = MethodChannel(messenger, "kMapNativeSupportChannel")
    var myContext: Activity?

    init {
        channel.setMethodCallHandler(this);
        myContext = context;
    }

    /**
     * Only kSetAreaDarw is handled, and its reply is sent after the drawing step, so the Dart
     * future completes only once a circle has been added or skipped.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "kSetAreaDarw" -> {
                val kSetAreaDraw_Latitude_Value = call.argument<Double>(kSetAreaDraw_Latitude)
                val kSetAreaDraw_Longitude_Value = call.argument<Double>(kSetAreaDraw_Longitude)
                val kSetAreaDraw_Radius_Value = call.argument<Double>(kSetAreaDraw_Radius)
                // All three values must be present. If any is missing or null, nothing is drawn,
                // but the call still gets a null success reply.
                if((kSetAreaDraw_Latitude_Value != null) && kSetAreaDraw_Longitude_Value != null && kSetAreaDraw_Radius_Value != null){
                    // 获取 WindowManagerGlobal 类
                    val windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal")

                    // 获取 mViews、mRoots、mParams 字段
                    val mViewsField = windowManagerGlobalClass.getDeclaredField("mViews")
                    // These fields are not public, so access checks must be turned off before get
                    // can read them.
                    mViewsField.isAccessible = true
                    val mRootsField = windowManagerGlobalClass.getDeclaredField("mRoots")
                    mRootsField.isAccessible = true
                    val mParamsField = windowManagerGlobalClass.getDeclaredField("mParams")
                    mParamsField.isAccessible = true

                    // 获取 WindowManagerGlobal 实例
                    val getInstanceMethod = windowManagerGlobalClass.getMethod("getInstance")
                    // getInstance is static, so it is invoked with a null receiver.
                    val windowManagerGlobal = getInstanceMethod.invoke(null)

                    // 获取所有 View 视图
                    val viewsArray = mViewsField.get(windowManagerGlobal)

                    // 如果是 ArrayList<View> 类型，直接遍历
                    if (viewsArray is List<*>) {
                        // Only descendants of each root are collected, because getAllChildViews
                        // does not include the view it is given, so a root that is itself a
                        // TextureMapView is never matched.
                        val allViews = mutableListOf<View>()
                        for (rootView in viewsArray) {
                            allViews.addAll(getAllChildViews(rootView as View))
                        }
                        // 只在第一个 TextureMapView 上绘制
                        for (view in allViews) {
                            // The search goes in window order and then depth-first within each
                            // root. With two maps present, the one in the earlier window, or
                            // earlier in its layout, gets the circle.
                            if (view is TextureMapView) {
                                val latLng = LatLng(kSetAreaDraw_Latitude_Value, kSetAreaDraw_Longitude_Value)
                                // The fill uses the stroke's RGB with an alpha byte of 0x5a out of
                                // 0xff, so the area is tinted while the dashed border stays
                                // opaque.
                                view.map.addCircle(
                                    CircleOptions()
                                    .center(latLng)
                                    .radius(kSetAreaDraw_Radius_Value)
                                    .fillColor(Color.parseColor("#5a3180FF"))
                                    .strokeColor(Color.parseColor("#3180FF"))
                                    .setStrokeDottedLineType(1) //虚线
                                    .strokeWidth(8f))
                                break
                            }
                        }
                    }
                }
                // Replies null in every handled case, including when no map view was found, so the
                // caller cannot tell whether anything was drawn.
                result.success(null)
            }
        }
    }

    /**
     * Returns every descendant of view in depth-first pre-order, without view itself; a null or
     * non-group view yields an empty list. Example: a root with children A (holding C) and B gives
     * [A, C, B].
     */
    private fun getAllChildViews(view: View?): List<View> {
        val allViews = mutableListOf<View>()
        if (view != null && view is ViewGroup) {
            val viewCount = view.childCount
            for (i in 0 until viewCount) {
                val childView = view.getChildAt(i)

                allViews.add(childView)
                // Recursing right after adding a child keeps each subtree's views together before
                // the next sibling.
                allViews.addAll(getAllChildViews(childView)) // 递归遍历子布局
            }
        }
        return allViews
    }
}
