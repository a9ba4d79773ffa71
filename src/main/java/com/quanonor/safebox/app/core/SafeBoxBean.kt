/*
 * Mutable holder for one user's values: the uid, the secret key, the domain, the application name,
 * the time the secret key was last fetched, and a back time. Each value has a plain getter and
 * setter pair and defaults to an empty string or zero.
 */
package com.quanonor.safebox.app.core

/**
 *    desc   : 保留用户信息
 */
class SafeBoxBean {
    /**
     * 用户
     */
    private var uid = ""
    /**
     * 密钥
     */
    private var secretKey = ""
    /**
     * 域名
     */
    private var domain = ""
    /**
     * 应用名
     */
    private var application = ""
    /**
     * 获取最新的密钥时间戳
     */
    private var getSecretKeyTime = 0L
    private var backTime = 0

    fun getUid() = uid
    fun setUid(value: String) { uid = value }
    fun getSecretKey() = secretKey
    fun setSecretKey(value: String) { secretKey = value }
    fun getDomain() = domain
    fun setDomain(value: String) { domain = value }
    fun getApplication() = application
    fun setApplication(value: String) { application = value }
    fun getGetSecretKeyTime() = getSecretKeyTime
    fun setGetSecretKeyTime(value: Long) { getSecretKeyTime = value }
    fun getBackTime() = backTime
    fun setBackTime(value: Int) { backTime = value }
}
