/*
 * Receives each time string TimeWorker emits, called on its timer thread.
 */
package com.mibetra.nxj.flutter

interface TimerWorkCallback  {
    fun onResult(data: String)
}
