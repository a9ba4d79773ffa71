/*
 * Asset kinds; SafeBoxSDK sends each value's name as the assetKey.
 */
package com.quanonor.safebox.app.core

    enum class AssetType {
        PN,//phone
        BC,
        FP,
        ARS,
        CN,
        EM,
        MID,
        OH
    }
