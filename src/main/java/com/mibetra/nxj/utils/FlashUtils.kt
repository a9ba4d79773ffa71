package com.mibetra.nxj.utils

import android.content.Context

/**
 * The torch switch that the method channels build; the work is done by FlashUtilsx.
 */
class FlashUtils {
    fun init(context: Context) = FlashUtilsx.init(context)

    fun open() = FlashUtilsx.open()

    fun close() = FlashUtilsx.close()
}
