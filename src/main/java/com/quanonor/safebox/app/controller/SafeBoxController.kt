/*
 * Holds the state behind asset lookups: a SafeBoxBean with uid, domain, application and the cached
 * secret key, plus the key's fetch time and lifetime. getSecretKey refetches from
 * security/v2/get/cipher when the lifetime has run out or no key is held. getAssetId AES-encrypts
 * the caller's value with that key and posts it to security/save. Every request body carries uid,
 * application and domain from addParam, where getUid falls back to a stored or generated id.
 */
package com.quanonor.safebox.app.controller

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.quanonor.safebox.app.core.AesUtil
import com.quanonor.safebox.app.core.ModelBean
import com.quanonor.safebox.app.core.NetManage
import com.quanonor.safebox.app.core.SafeBoxBean
import com.quanonor.safebox.app.core.StringUtil
import com.quanonor.safebox.app.core.TimeStamp
import org.json.JSONObject

class SafeBoxController {
    private var preferences: SharedPreferences? = null


    private val SHARED_PREFERENCES_NAME = "SafeBoxSharedPreferences"
    private val SHARED_PREFERENCES_NAME_UID = "SafeBoxSharedPreferences_uid"

    private var safeBean:SafeBoxBean = SafeBoxBean()

    fun initController(dataBean:SafeBoxBean){
        this.safeBean = dataBean

    }

    fun getSecretKey():String{
        val timeStamp = TimeStamp.getSysTime()
        // Refresh rule: a key fetched at 1000 with ttl 300 is reused until TimeStamp reads 1300,
        // and is then fetched again.
        if (timeStamp - safeBean.getGetSecretKeyTime() >= safeBean.getBackTime()
            || TextUtils.isEmpty(safeBean.getSecretKey())) {
            val result = doGetSecretKey()
            if(result.getBoolean("success")){
                safeBean.setSecretKey(result.getModel("data").getString("cipher"))

                safeBean.setBackTime(result.getModel("data").getInt("ttl"))
                safeBean.setGetSecretKeyTime(TimeStamp.getSysTime())
            }else{
                //重新设置系统时间

                TimeStamp.initSysTime()
                // After a failed fetch the clock is resynced and the request is repeated once;
                // this path keeps the earlier backTime.
                val result2 = doGetSecretKey()
                if (result2.getBoolean("success")) {
                    safeBean.setSecretKey(result2.getModel("data").getString("cipher"))
                    safeBean.setGetSecretKeyTime(TimeStamp.getSysTime())
                }
            }
        }
        return safeBean.getSecretKey()
    }


    private fun doGetSecretKey():ModelBean{
        val keyJson = JSONObject()
        addParam(keyJson)
        return NetManage.doPost("security/v2/get/cipher",keyJson)
    }

    private fun addParam(keyJson: JSONObject){
        keyJson.put("uid",getUid())
        if (TextUtils.isEmpty(safeBean.getApplication())) {
            keyJson.put("application","nxj-android")
        } else {
            keyJson.put("application",safeBean.getApplication())
        }
        if (TextUtils.isEmpty(safeBean.getDomain())) {
            keyJson.put("domain","nxj")
        } else {
            keyJson.put("domain",safeBean.getDomain())
        }
    }

    fun getAssetId(key:String,assetKey:String):ModelBean {
        val timeStamp = TimeStamp.getSysTime()
        if (timeStamp - safeBean.getGetSecretKeyTime() >= safeBean.getBackTime()
            || TextUtils.isEmpty(safeBean.getSecretKey())) {
            safeBean.setSecretKey(getSecretKey())
        }
        // Both the IV and the key come from the secret: its first 16 characters are the IV, so
        // shorter keys are not used.
        if(!TextUtils.isEmpty(safeBean.getSecretKey()) && safeBean.getSecretKey().length>=16){
            val cipher = AesUtil.encode(safeBean.getSecretKey().substring(0,16), safeBean.getSecretKey(), key)
            val operationBean = JSONObject()
            operationBean.put("assetKey",assetKey)
            val json = JSONObject()
            json.put("cipher",cipher)
            json.put("operationBean",operationBean)
            addParam(json)
            return NetManage.doPost("security/save",json)
        }else{
            // Without a usable key a fetch is still made, but its result is returned marked as
            // failed, which makes SafeBoxSDK reset the key and retry.
            val result = doGetSecretKey()
            result.setBoolean("success", false)
            return result
        }
    }

    fun reSetSecretKey(){
        // A zero lifetime plus an empty key makes the next getSecretKey or getAssetId call
        // refetch.
        safeBean.setBackTime(0)
        safeBean.setSecretKey("")
    }

    /// UID获取

    fun uidInit(context: Context?){
        if (context == null) return
        // Without this call, preferences stay null and a generated uid is kept only in memory.
        this.preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    fun getUid():String{
        // Sources are tried in order: the uid already in the bean, then the stored one, then an
        // MD5 of application, domain and current time saved for reuse, and last an MD5 of a fixed
        // text.
        if (!TextUtils.isEmpty(safeBean.getUid())) {
            return safeBean.getUid()
        } else {
            val spUid = preferences?.getString(SHARED_PREFERENCES_NAME_UID, "")
            if (spUid != null && !TextUtils.isEmpty(spUid)) {
                safeBean.setUid(spUid)
            }
        }
        if (TextUtils.isEmpty(safeBean.getUid())) {
            val md5Uid = StringUtil.toMd5(safeBean.getApplication() + safeBean.getDomain() + TimeStamp.getSysTime())
            preferences?.edit()?.putString(SHARED_PREFERENCES_NAME_UID, md5Uid)?.apply()
            safeBean.setUid(md5Uid)
        }
        if (TextUtils.isEmpty(safeBean.getUid())) {
            val md5Uid = StringUtil.toMd5("nxj-android")
            preferences?.edit()?.putString(SHARED_PREFERENCES_NAME_UID, md5Uid)?.apply()
            safeBean.setUid(md5Uid)
        }
        return safeBean.getUid()
    }
}
