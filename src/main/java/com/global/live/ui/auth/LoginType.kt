/*
 * Integer login-type constants in separate numeric groups; for example, Google is 2 while
 * TYPE_GOOGLE is 5.
 */
package com.global.live.ui.auth

object LoginType {
    val facebook = 1
    val Google = 2
    val Phone = 3
    val accountPwd = 6
    val phonePwd = 7
    val accountForget = 8
    val facebook_1000 = 1000
    val facebook_1001 = 1001

    val tiktok = 22
    val TYPE_FAST = 23

    val TYPE_FB = 4
    val TYPE_GOOGLE = 5

    val TYPE_PHONE = 10
    val TYPE_HABI = 11
}
