/*
 * Switches the device torch on and off and records the result in status. init must run before open
 * or close. From Android M onward, both calls set the torch mode of camera "0" through
 * CameraManager. On older versions, open opens the legacy Camera in torch mode with preview
 * running, and close stops the preview and releases the camera. Both calls return early when
 * status already matches the request, so repeated calls do nothing.
 */
package com.mibetra.nxj.utils

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.os.Build

object FlashUtilsx {
    private lateinit var mCamera: Camera
    private lateinit var manager: CameraManager
    var status = false
        private set
    private lateinit var mContext: Context

    fun init(context: Context) {
        this.mContext = context
        // The manager is set only from Lollipop onward, but it is used only on M and later, so
        // older paths never read it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            this.manager = this.mContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    fun open() {
        if (status) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断当前安卓系统
            try {
                // Camera id "0" is assumed to own the flash. On an error status stays false.
                this.manager.setTorchMode("0", true)//第一个参数是摄像头ID
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return
            }
        } else {
            val ps = mContext.packageManager
            val features = ps.systemAvailableFeatures
            // The camera is opened only when the flash feature is listed among the system
            // features.
            for (f in features) {
                //判断设备是否支持闪光灯
                if (PackageManager.FEATURE_CAMERA_FLASH == f.name) {
                    // The camera is kept in a field so that close can stop its preview and release
                    // it.
                    mCamera = Camera.open()
                    val param = mCamera.parameters
                    param.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    mCamera.parameters = param  //setParameter
                    mCamera.startPreview()
                }
            }
        }
        status = true
    }

    //在需要关闭闪光灯的时候调用此方法
    fun close() {
        if (!status) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                this.manager.setTorchMode("0", false)
            } catch (e: CameraAccessException) {
                e.printStackTrace()
            }
        } else {
            mCamera.stopPreview()
            mCamera.release()
        }
        status = false
    }
}
