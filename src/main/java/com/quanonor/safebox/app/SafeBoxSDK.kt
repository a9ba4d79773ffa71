/*
 * Public entry point that wraps one shared SafeBoxController: callers run uidInit with a Context,
 * then a safeBoxInit overload, then request asset ids. safeBoxInit picks the server address, hands
 * uid, domain and application to the controller, syncs TimeStamp and fetches a secret key up
 * front. Each asset lookup that reports no success clears the cached key and is tried exactly once
 * more, so a stale or expired key is replaced by a fresh one.
 */
package com.quanonor.safebox.app

import android.content.Context
import com.quanonor.safebox.app.controller.SafeBoxController
import com.quanonor.safebox.app.core.AssetType
import com.quanonor.safebox.app.core.ModelBean
import com.quanonor.safebox.app.core.NetManage
import com.quanonor.safebox.app.core.SafeBoxBean
import com.quanonor.safebox.app.core.TimeStamp

object SafeBoxSDK {

    /**
     * Single controller for the whole process; the cached key and the uid live in it, so every
     * call here shares them.
     */
    private val controller:SafeBoxController = SafeBoxController()

    fun getController():SafeBoxController{
        return controller
    }

    fun uidInit(context: Context?){
        controller.uidInit(context)
    }


    fun safeBoxInit(uid:String,domain:String, application:String){
        val safeBoxBean = SafeBoxBean()
        safeBoxBean.setUid(uid)
        safeBoxBean.setDomain(domain)
        safeBoxBean.setApplication(application)
        controller.initController(safeBoxBean)
        // Time is synced before getSecretKey because the key's expiry check reads
        // TimeStamp.getSysTime.
        TimeStamp.initSysTime()
        controller.getSecretKey()
    }

    fun safeBoxInit(uid:String,domain:String, application:String,debug:Boolean,url:String){
        // A non-empty url takes precedence over the debug flag; with an empty url, NetManage picks
        // its address from debug.
        if(url.isNotEmpty()){
            NetManage.initUrl(url)
        }else{
            NetManage.setDebugUrl(debug)
        }

        val safeBoxBean = SafeBoxBean()
        safeBoxBean.setUid(uid)
        safeBoxBean.setDomain(domain)
        safeBoxBean.setApplication(application)
        controller.initController(safeBoxBean)
        TimeStamp.initSysTime()
        controller.getSecretKey()
    }

    fun getSecretKey():String{
        return controller.getSecretKey()
    }


    fun getPhoneAssetId(phone:String):ModelBean{
       var modelBean = controller.getAssetId(phone,AssetType.PN.toString());
        if(modelBean.getBoolean("success")){
            return modelBean
        }else{
            // reSetSecretKey empties the key and zeroes its lifetime, so the second getAssetId has
            // to fetch a new key first.
            controller.reSetSecretKey()
            modelBean = controller.getAssetId(phone,AssetType.PN.toString());
            return modelBean
        }
    }

    fun getAssetId(phone:String,assetKey:String):ModelBean{
        var modelBean = controller.getAssetId(phone,assetKey);
        if(modelBean.getBoolean("success")){
            return modelBean
        }else{
            controller.reSetSecretKey()
            modelBean = controller.getAssetId(phone,assetKey);
            return modelBean
        }
    }

    fun getAssetId(phone:String,value: AssetType):ModelBean{
        var modelBean = controller.getAssetId(phone,getAssetKey(value));
        if(modelBean.getBoolean("success")){
            return modelBean
        }else{
            controller.reSetSecretKey()
            modelBean = controller.getAssetId(phone,getAssetKey(value));
            return modelBean
        }
    }

    private fun getAssetKey(value: AssetType):String{
        return when(value){
            AssetType.PN ->  "PN"
            AssetType.BC -> "BC"
            AssetType.FP ->"FP"
            AssetType.ARS ->"ARS"
            AssetType.CN ->"CN"
            AssetType.EM ->"EM"
            AssetType.MID ->"MID"
            AssetType.OH ->"OH"
        }
    }
}
