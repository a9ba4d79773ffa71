package com.quanonor.safebox.app.core

/**
 *    desc   : 保留用户信息
 */
class SafeBoxBean {
    /**
     * 用户
     */
    var uid = ""
    /**
     * 密钥
     */
    var secretKey = ""
    /**
     * 域名
     */
    var domain = ""
    /**
     * 应用名
     */
    var application = ""
    /**
     * 获取最新的密钥时间戳
     */
    var getSecretKeyTime = 0L
    var backTime = 0
}
