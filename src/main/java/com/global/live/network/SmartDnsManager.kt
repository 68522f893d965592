package com.global.live.network

import okhttp3.Dns
import java.net.InetAddress
import java.util.Collections

/**
 * DNS for the API client that steers away from addresses found unreachable: an address reported
 * through invalidCurrentIp is skipped as long as the host has another one.
 */
class SmartDnsManager private constructor() : Dns {

    private val invalidIps: MutableSet<String> = Collections.synchronizedSet(HashSet())

    override fun lookup(hostname: String): List<InetAddress> {
        val all = Dns.SYSTEM.lookup(hostname)
        val usable = all.filter { it.hostAddress !in invalidIps }
        return usable.ifEmpty { all }
    }

    fun invalidCurrentIp(ip: String) {
        invalidIps.add(ip)
    }

    companion object {
        private val shared by lazy { SmartDnsManager() }

        @JvmStatic
        fun getInstance(): SmartDnsManager = shared
    }
}
