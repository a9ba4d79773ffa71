/*
 * Produces the current local time as text once per second and hands it to a callback. startTimer
 * cancels any running Timer and starts a new one that ticks at once and then every 1000 ms on the
 * Timer's background thread. stopTimer cancels it, and both methods always return true.
 */
package com.mibetra.nxj.flutter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class TimeWorker(var callback: TimerWorkCallback?) {


    var timer: Timer? = null
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    fun startTimer(): Boolean {
        stopTimer()
        if (timer == null) {
            timer = Timer()
        }

        timer?.schedule(object : TimerTask() {
            override fun run() {
                callback?.onResult(getCurrentTimeStr())
            }
        }, Calendar.getInstance().time, 1000)

        return true
    }
    fun stopTimer(): Boolean {
        timer?.cancel()
        timer = null
        return true
    }


    private  fun getCurrentTimeStr(): String {
        val now = Calendar.getInstance()
        return format.format(now.time)
    }

}
