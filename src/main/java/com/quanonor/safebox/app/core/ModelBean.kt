/*
 * String-keyed map of loosely typed values, read through typed getters that fall back to defaults
 * when a key is missing. Setters ignore null, so a key can only be dropped with remove or clear.
 * Nested objects are read as ModelBean and arrays as lists, as SafeBoxController does with the
 * data of a server reply.
 */
package com.quanonor.safebox.app.core

import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class ModelBean {
    private val paraMap = HashMap<String, Any?>()

    fun getString(name: String): String {
        val returnValue = paraMap[name]
        return returnValue?.toString() ?: ""
    }

    fun getBoolean(name: String): Boolean {
        val returnValue = paraMap[name]
        // Casts without converting: a stored non-Boolean throws ClassCastException, while a
        // missing key gives false.
        return if (returnValue != null) returnValue as Boolean else false
    }

    fun setBoolean(name: String, value: Boolean?) {
        if (value == null) return
        paraMap[name] = value
    }

    fun getLong(name: String): Long {
        val returnValue = paraMap[name]
        return if (returnValue != null) returnValue as Long else 0L
    }

    fun getInt(name: String): Int {
        val returnValue = paraMap[name]
        // A Long stored under the name also throws here, since only a boxed Int passes the cast.
        return if (returnValue != null) returnValue as Int else 0
    }

    fun getDouble(name: String): Double? {
        val returnValue = paraMap[name]
        return if (returnValue != null) returnValue as Double else null
    }

    fun getDate(name: String): Date? {
        val returnValue = paraMap[name]
        return if (returnValue != null) returnValue as Date else null
    }

    fun setString(name: String, value: String?) {
        if (value == null) return
        paraMap[name] = value
    }

    fun setDouble(name: String, value: Double?) {
        if (value == null) return
        paraMap[name] = value
    }

    fun setLong(name: String, value: Long?) {
        if (value == null) return
        paraMap[name] = value
    }

    fun setInt(name: String, value: Int?) {
        if (value == null) return
        paraMap[name] = value
    }

    fun setDate(name: String, value: Date?) {
        if (value == null) return
        paraMap[name] = value
    }

    operator fun set(name: String, value: Any?) {
        if (value == null) return
        paraMap[name] = value
    }

    fun remove(name: String) {
        paraMap.remove(name)
    }

    operator fun get(name: String): Any? {
        return paraMap[name]
    }

    fun keys(): Iterator<String> {
        return paraMap.keys.iterator()
    }

    fun clear() {
        paraMap.clear()
    }

    /**
     * A missing key yields a new empty ModelBean that is not stored, so writing to it leaves this
     * map unchanged.
     */
    fun getModel(name: String): ModelBean {
        val `object` = paraMap[name]
        return if (`object` != null) {
            `object` as ModelBean
        } else {
            ModelBean()
        }
    }

    fun getList(name: String): List<ModelBean> {
        val list = paraMap[name]
        return if (list != null) {
            // The cast is unchecked; a list with other element types is only caught when an item
            // is read.
            list as List<ModelBean>
        } else {
            ArrayList()
        }
    }

    /**
     * Reads a list nested one level down, e.g. getList("data", "items") reads items inside data; a
     * missing level gives an empty list.
     */
    fun getList(name: String, itemName: String): List<ModelBean> {
        val child = getModel(name)
        return child.getList(itemName)
    }

    fun setArrayList(key: String, list: List<ModelBean>?) {
        if (list == null) return
        paraMap[key] = list
    }

    /**
     * Unlike getList, this returns null when the key is absent.
     */
    fun getArrayList(key: String): List<ModelBean>? {
        return paraMap[key] as List<ModelBean>?
    }

    fun getStringList(name: String): List<String> {
        val list = paraMap[name]
        return if (list != null) {
            list as List<String>
        } else {
            ArrayList()
        }
    }

    fun getStringList(name: String, itemName: String): List<String> {
        val child = getModel(name)
        return child.getStringList(itemName)
    }

    fun getIntegerList(name: String): List<Int> {
        val list = paraMap[name]
        return if (list != null) {
            list as List<Int>
        } else {
            ArrayList()
        }
    }
}
