/*
 * Decides whether the device clock can be used for request timestamps. initSysTime compares the
 * server time with the local clock and sets the flag when they differ by more than 1,700,000 ms.
 * After that, getSysTime asks the server on every call and falls back to the local clock on
 * failure.
 */
package com.quanonor.safebox.app.core

import kotlin.math.abs

/**
 * @desc: 时间校验
 */
object TimeStamp {
    var sysTimeIsNotOk = false
    fun initSysTime() {
        val time: Long = getServerSysTime()
        // getServerSysTime returns 0 when its request fails, so this path clears the flag.
        if (time < 1) {
            sysTimeIsNotOk = false
            return
        }
        if (abs(time - System.currentTimeMillis()) > 1700000) {
            sysTimeIsNotOk = true
        }
    }

    fun getSysTime(): Long {
        if (!sysTimeIsNotOk) {
            return System.currentTimeMillis()
        }
        val modelBean: ModelBean =
            NetManage.doGet("system/timestamp")
        if (!modelBean.getBoolean("success")) {
            return System.currentTimeMillis()
        }
        return modelBean.getLong("data")
    }

    private fun getServerSysTime(): Long {
        val modelBean: ModelBean =
            NetManage.doGet("system/timestamp")
        if (modelBean.getBoolean("success")) {
            return modelBean.getLong("data")
        }
        return 0
    }

}
