/*
 * Singleton HTTP helper that sends GET requests and signed JSON POST requests to a switchable base
 * URL, turning each JSON reply into a nested ModelBean tree. doGet and doPost use OkHttp's
 * blocking execute, so they hold the calling thread until the server answers. Exceptions become a
 * bean with success false and a fixed message, while non-2xx replies return an empty bean.
 * getJsonParseData and parse convert JSON objects into child beans and arrays into lists.
 */
package com.quanonor.safebox.app.core

import android.text.TextUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object NetManage {
    private const val BASE_URL = "https://security-gateway.example/"
    private const val BASE_URL_DEBUG = "https://security-gateway-fat.example/"
    /**
     * Starts as the production base. initUrl and setDebugUrl overwrite it, and the last call wins.
     * apiPath is appended with no separator, so the base supplies the trailing slash.
     */
    private var url = BASE_URL
    fun initUrl(newUrl: String) {
        url = newUrl
    }

    fun setDebugUrl(debug: Boolean) {
        url = if (debug) {
            BASE_URL_DEBUG
        } else {
            BASE_URL
        }
    }

    private val JSON = "application/json".toMediaType()
    /**
     * A public var, so replacing the client changes every later request from both doGet and
     * doPost.
     */
    var client = OkHttpClient()
    fun doGet(apiPath: String): ModelBean {
        val actionUrl: String = url + apiPath
        val request: Request = Request.Builder()
            .url(actionUrl)
            .get()
            .build()
        var modelBean: ModelBean
        try {
            val response: Response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val code: Int = response.code
                // isSuccessful covers every 2xx code, so this branch catches codes such as 204. It
                // reports success false and puts the code into data.
                if (code != 200) {
                    modelBean = ModelBean()
                    modelBean.setBoolean("success", false)
                    modelBean.setString("data", "获取失败" + code)
                    response.close()
                    return modelBean
                }
                // A body that is not a JSON object gives an empty bean, because getJsonParseData
                // catches the parse error.
                return getJsonParseData(response.body!!.string())
            }
            response.close()
            // Non-2xx responses return an empty bean with nothing set.
            return ModelBean()
        } catch (e: Exception) {
            e.printStackTrace()
            modelBean = ModelBean()
            modelBean.setBoolean("success", false)
            modelBean.setString("data", "请检查网络再试")
            return modelBean
        }
    }

    fun doPost(apiPath: String, json: JSONObject): ModelBean {
        // The sign header is StringUtil.toMd5 of the timestamp digits followed by the JSON text.
        // For example, timestamp 1000 and body {"a":1} sign "1000{"a":1}". getSysTime may itself
        // make a GET when the local clock was flagged.
        val timeStamp: Long = TimeStamp.getSysTime()
        val actionUrl: String = url + apiPath
        val request: Request = Request.Builder()
            .url(actionUrl)
            .post(json.toString().toRequestBody(JSON))
            .addHeader("timestamp", timeStamp.toString())
            .addHeader("sign", StringUtil.toMd5("" + timeStamp + json))
            .build()
        var modelBean: ModelBean
        try {
            val response: Response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val code: Int = response.code
                // Unlike doGet, this branch stores the numeric code under "code" and does not set
                // success false.
                if (code != 200) {
                    modelBean = ModelBean()
                    modelBean.set("code", code)
                    modelBean.setString("data", "获取失败" + code)
                    response.close()
                    return modelBean
                }
                return getJsonParseData(response.body!!.string())
            }
            response.close()
            return ModelBean()
        } catch (e: Exception) {
            e.printStackTrace()
            modelBean = ModelBean()
            modelBean.setBoolean("success", false)
            modelBean.setString("data", "请检查网络再试")
            return modelBean
        }
    }

    fun getJsonParseData(json: String): ModelBean {
        // Empty text returns an empty bean. Text that is not a JSON object also ends up empty,
        // because the JSONObject constructor throws before parse runs.
        return if (TextUtils.isEmpty(json)) ModelBean() else {
            val result = ModelBean()
            try {
                parse(result, JSONObject(json))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            result
        }
    }

    /**
     * Recursive walk over the object's keys. {"a":{"b":1},"c":[{"d":2},3],"e":null} becomes a =
     * bean{b=1}, c = [bean{d=2}, 3], and e is left out. Array items other than objects, including
     * nested arrays and JSON nulls, are added unchanged.
     */
    private fun parse(result: ModelBean, obj: JSONObject) {
        try {
            val keys: Iterator<*> = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next() as String
                val value = obj.get(key)
                if (value == null) {
                    continue
                }
                if (value is JSONObject) {
                    val child: ModelBean = ModelBean()
                    parse(child, value)
                    result[key] = child
                } else if (value is JSONArray) {
                    val list: MutableList<Any> = ArrayList()
                    // The list is stored before it is filled. Because the catch wraps the whole
                    // loop, an exception stops the current array and every remaining key, and
                    // keeps what was already added.
                    result[key] = list
                    var i = 0
                    val len = value.length()
                    while (i < len) {
                        val item = value[i]
                        if (item is JSONObject) {
                            val itemBean = ModelBean()
                            parse(itemBean, item)
                            list.add(itemBean)
                        } else {
                            list.add(item)
                        }
                        ++i
                    }
                } else if (value !== JSONObject.NULL) {
                    result[key] = value
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
