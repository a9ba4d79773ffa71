/*
 * Draws a circle on an AMap map view found anywhere in the app's windows when Flutter asks for it
 * over a method channel. The constructor registers this object as the channel's handler. For the
 * kSetAreaDarw method, onMethodCall reads latitude, longitude and radius, uses reflection on
 * WindowManagerGlobal to reach every window's root view, and flattens each view tree with
 * getAllChildViews. It adds the circle to the first TextureMapView it finds. Each return path
 * replies null whether or not a circle was drawn, and other method names get no reply.
 */
package com.mibetra.nxj.flutterplugin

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

class AMapNativeSupportPlugin(messenger: BinaryMessenger, context: Activity) : MethodChannel.MethodCallHandler {
    lateinit var channel:MethodChannel
    var myContext: Activity? = null

    init {
        channel = MethodChannel(messenger, "kMapNativeSupportChannel")
        channel.setMethodCallHandler(this)
        myContext = context
    }

    /**
     * Argument keys looked up in the call; the Dart side must send values under these exact
     * strings.
     */
    val _kSetAreaDraw_Latitude = "kSetAreaDraw_Latitude"
    val _kSetAreaDraw_Longitude = "kSetAreaDraw_Longitude"
    val _kSetAreaDraw_Radius = "kSetAreaDraw_Radius"



    private var btnCount: Int = 0


    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when(call.method) {
            "kSetAreaDarw" -> {
                val latitude = call.argument<Double>(_kSetAreaDraw_Latitude)
                val longitude = call.argument<Double>(_kSetAreaDraw_Longitude)
                val radius = call.argument<Double>(_kSetAreaDraw_Radius)
                // If any of the three values is missing, the call ends without drawing anything.
                if (latitude == null || longitude == null || radius == null) {
                    return result.success(null)
                }

                //通过反射机制，达到获取WindowMananger实例对象的mViews和mParams列表数据的目的
                val windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal")
                //获取WindowManagerGlobal全局类
                //获取WindowManagerGlobal类中的成员变量mViews
                val viewsField = windowManagerGlobalClass.getDeclaredField("mViews")
                viewsField.isAccessible = true
                //获取WindowManagerGlobal实例中的另一个成员变量mRoots
                val mRootsField = windowManagerGlobalClass.getDeclaredField("mRoots")
                mRootsField.isAccessible = true
                //获取WindowManagerGlobal实例中的另一个成员变量mParams
                val mParamsField = windowManagerGlobalClass.getDeclaredField("mParams")
                mParamsField.isAccessible = true
                val windowManagerGlobalGetInstanceMethod = windowManagerGlobalClass.getMethod("getInstance")
                // getInstance is static, so it is invoked with a null receiver.
                val windowManagerGlobalObject = windowManagerGlobalGetInstanceMethod.invoke(null)
                //获取WindowManagerGlobal实例中的成员变量mViews的值
                val viewList = viewsField.get(windowManagerGlobalObject)
                if (viewList is List<*>) {
                    val allChildViewList = arrayListOf<View>()
                    for (view in viewList as List<View>) {
                        // Only the descendants of each root are collected, not the root view
                        // itself.
                        allChildViewList.addAll(getAllChildViews(view))
                    }
                    for (v in allChildViewList) {
                        // Views are checked in depth-first order, and the early return below stops
                        // at the first match, so one call adds at most one circle.
                        if (v is TextureMapView) {
                            val center = LatLng(latitude, longitude)
                            val options = CircleOptions()
                                .center(center)
                                .radius(radius)
                                .fillColor(Color.parseColor("#5a3180FF"))
                                .strokeColor(Color.parseColor("#3180FF"))
                                .setStrokeDottedLineType(0)
                                .strokeWidth(2f)

                            // 可以通过textureMapView.getMap()获取AMap实例
                            val aMap = v.map
                            // Nothing removes earlier circles, so repeated calls stack circles on
                            // the map.
                            aMap.addCircle(options)
                            return@onMethodCall result.success(null)
                        }
                    }

                }
                // Reached when no TextureMapView exists in any window.
                result.success(null)
            }

        }

    }


    /**
     * Walks the tree pre-order, adding each child and then its descendants. For a root with
     * children A, which holds A1, and B, the result is [A, A1, B]. A null view or a leaf view
     * yields an empty list.
     */
    private fun getAllChildViews(view: View?): List<View> {
        val allChildren = ArrayList<View>()
        if (view == null || view !is ViewGroup) {
            return allChildren
        }
        // 获取当前父View直接包含的所有子View
        for (i in 0 until view.childCount) {
            val childView = view.getChildAt(i)
            allChildren.add(childView)
            //递归调用当前方法，去遍历子View
            allChildren.addAll(getAllChildViews(childView))
        }
        return allChildren
    }
}
