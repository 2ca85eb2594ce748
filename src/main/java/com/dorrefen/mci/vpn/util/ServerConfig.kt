/*
 * Finds the VPN server configuration by sending HTTP requests to several endpoints at once. It
 * decrypts each reply with a key built in the constructor and parses it with Gson into
 * OriginalConfig. The raw encrypted reply is cached in a private file. When every request fails,
 * the code falls back to that cache and then to a built-in encrypted config. Each public selector
 * first calls getServerList, then filters by country, drops recently blacklisted IPs, optionally
 * pings, and picks at random among servers within allow_range of the fastest ping. originalConfig,
 * vpnServer and the companion fields configGot and failedTimes are shared state, and the
 * wait/notify handshake on GetServerListLock coordinates them.
 */
package com.dorrefen.mci.vpn.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import android.util.Base64

import com.google.gson.Gson
import com.dorrefen.mci.vpn.e_2
import com.utils.MyApplication

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.Serializable
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.TreeMap
import java.util.concurrent.Executors
import java.util.concurrent.ThreadLocalRandom
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The constructor is private, so the only way to get an instance is the companion's getInstance.
 */
class ServerConfig private constructor() {
    private var loadSuccess = false
    private var originalConfig: OriginalConfig? = null
    private var vpnServer: VpnServer? = null
    private val context: Context
    private val preferences: SharedPreferences
    private val secret: String
    private var requestURIS: MutableList<RequestURI>
    private val blackServerList: BlackServerList
    private var ghIndex: Int
    private val httpClient: OkHttpClient
    private val shortTimeoutHttpClient: OkHttpClient

    init {
        e_2.a
        context = MyApplication.instance
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val decoded = String(Base64.decode("b3JnLnNhbmN0dWFyeS5xdWlja2Nvbm5lY3Q", Base64.DEFAULT))
        // The key is a decoded prefix followed by characters 4 through 12 of a second decoded
        // string. substring(4, 13) throws if that decoded string is shorter than 13 characters.
        // Every decrypt call in this class uses this key.
        secret = StringBuilder(String(Base64.decode("MjAyMDEwLg", Base64.DEFAULT))).append(decoded.substring(4, 13)).toString()
        requestURIS = ArrayList()
        blackServerList = BlackServerList(context)
        // Picks a random starting index into the stored GitHub list, or into a one-element default
        // list when nothing is stored. An empty stored set makes the bound 0, and nextInt(0, 0)
        // throws IllegalArgumentException.
        ghIndex = ThreadLocalRandom.current()
            .nextInt(
                0,
                ArrayList(
                    preferences.getStringSet(
                        GhList,
                        HashSet(listOf("https://raw.githubusercontent.com/sample-owner/sample-repo/main/comm3.md"))
                    )!!
                ).size
            )
        // httpClient keeps OkHttp's default timeouts and is used by loadServerList. The
        // short-timeout client (1 s connect, 2 s read) serves the parallel requests in
        // getServerList, so one slow host cannot hold up the wait for long.
        httpClient = OkHttpClient()
        val builder = OkHttpClient.Builder()
        val unit = TimeUnit.SECONDS
        builder.connectTimeout(1L, unit)
        builder.readTimeout(2L, unit)
        shortTimeoutHttpClient = builder.build()
    }

    private fun getRandomFastServer(list: List<VpnServer>, i: Int): VpnServer? {
        // An allow_range of 0 is replaced by a 50 ms window. The result is null when no server is
        // in the list.
        return getRandomFastServer(list, if (i == 0) 50 else i, 1).firstOrNull()
    }

    // 并发请求所有配置地址，第一个成功的唤醒等待线程
    fun getServerList(context: Context) {
        // Hosts saved from a previous successful config (its ips field) replace the current list.
        // Without a saved list, the two built-in hosts are used.
        @Suppress("UNCHECKED_CAST")
        val cached = Utils.unserialize(context, "request_uris") as MutableList<RequestURI>?
        if (cached != null) {
            requestURIS = cached
        } else {
            requestURIS.clear()
            requestURIS.add(RequestURI("http", "203.0.113.1"))
            requestURIS.add(RequestURI("http", "203.0.113.2"))
        }
        val ghDefault1 = String(
            Base64.decode(
                "aHR0cHM6Ly9yYXcuZ2l0aHVidXNlcmNvbnRlbnQuY29tL2thbmdhdGVjL3RydW5rL21haW4vY29tbTMubWQ",
                Base64.DEFAULT
            )
        )
        val ghDefault2 = String(
            Base64.decode(
                "aHR0cHM6Ly9yYXcuZ2l0aHVidXNlcmNvbnRlbnQuY29tL2hhZG9vcGlyYy9tYWluL21haW4vY29tbTMubWQ",
                Base64.DEFAULT
            )
        )
        val ghDefault3 = String(
            Base64.decode(
                "aHR0cHM6Ly9yYXcuZ2l0aHVidXNlcmNvbnRlbnQuY29tL2NyYXRhbHNpbmMvbWFzdGVyL21haW4vY29tbTMubWQ",
                Base64.DEFAULT
            )
        )
        // This decoded path is appended to each host to form the request URL.
        val path = String(Base64.decode("L2Zhc3RfY29ubmVjdF92NC5waHA", Base64.DEFAULT))
        // The GitHub URL list comes from preferences, and each successful config can overwrite it.
        // The three decoded defaults are used only when nothing has been stored yet.
        val ghList = ArrayList(
            preferences.getStringSet(GhList, HashSet(listOf(ghDefault1, ghDefault2, ghDefault3)))!!
        )
        val urls = ArrayList<String>()
        for (uri in requestURIS) {
            urls.add(String.format(uri.getMethod() + "://" + uri.getHost() + path))
        }
        // One GitHub URL is added to the race, except when b().a equals 1.
        if (com.dorrefen.mci.vpn.b.b().a != 1) {
            // Each call takes the next GitHub URL in round-robin order. For example, with size 3
            // and ghIndex 2, item 2 is used and ghIndex becomes 3, so the next call resets it to 0
            // and uses item 0.
            if (ghIndex >= ghList.size) {
                ghIndex = 0
            }
            urls.add(ghList[ghIndex++].toString())
        }
        // configGot and failedTimes are companion (static) fields, so they are reset before any
        // request thread starts. The wait loop below relies on these fresh values.
        configGot = false
        failedTimes = 0
        for (url in urls) {
            // Starts one thread per URL. Each thread ends in exactly one of two ways: it sets
            // configGot, or it increments failedTimes. Either way it notifies the waiting caller
            // while holding the lock.
            Thread {
                try {
                    val requestBuilder = Request.Builder()
                    requestBuilder.url(url)
                    val response: Response = shortTimeoutHttpClient.newCall(requestBuilder.build()).execute()
                    val body = response.body()!!.string()
                    response.close()
                    val decrypted = DESUtils.decrypt(secret, body)
                    // A null parse result counts as a failure, the same as a network, decrypt or
                    // JSON exception caught below.
                    val config = parseConfigData(decrypted)
                    synchronized(GetServerListLock) {
                        if (config == null) {
                            // A failure wakes the caller only once every URL has failed. For
                            // example, with 3 URLs the third failure makes failedTimes equal 3.
                            if (incrementFailedTimes() >= urls.size) {
                                (GetServerListLock as java.lang.Object).notify()
                            }
                            return@Thread
                        }
                        // The raw encrypted body is cached, not the decrypted text, so
                        // loadServerConfig must decrypt it again.
                        storeServerConfig(body, context)
                        originalConfig = config
                        configGot = true
                        if (originalConfig!!.ips != null) {
                            // These hosts become requestURIS on the next getServerList call,
                            // through the unserialize at the top of this method.
                            Utils.serialize(context, "request_uris", originalConfig!!.ips)
                        }
                        if (originalConfig!!.gh_list != null) {
                            // The gh_list from the config replaces the stored GitHub URL list used
                            // by later calls and by the constructor.
                            preferences.edit()
                                .putStringSet(GhList, HashSet(originalConfig!!.gh_list!!)).apply()
                        }
                        (GetServerListLock as java.lang.Object).notify()
                    }
                } catch (e: Exception) {
                    synchronized(GetServerListLock) {
                        if (incrementFailedTimes() >= urls.size) {
                            (GetServerListLock as java.lang.Object).notify()
                        }
                    }
                }
            }.start()
        }
        synchronized(GetServerListLock) {
            try {
                // The loop condition guards against spurious wakeups. Waiting ends at the first
                // success or after all URLs have failed. For example, if two of three fail and the
                // third succeeds, configGot becomes true and the loop exits.
                while (!configGot && failedTimes < urls.size) {
                    (GetServerListLock as java.lang.Object).wait()
                }
                // With no remote success, the config comes from the cached file or, failing that,
                // the built-in config.
                if (!configGot) {
                    originalConfig = loadServerConfig(context)
                }
            } catch (e: InterruptedException) {
                originalConfig = loadServerConfig(context)
                if (originalConfig == null) {
                    loadServerConfig(context)
                }
            }
            if (originalConfig == null) {
                originalConfig = loadServerConfig(context)
            }
        }
    }

    /**
     * Keeps servers whose ping is at most the fastest ping plus i, shuffles them, and returns up
     * to count. For example, pings 40, 70 and 120 with i = 50 give a threshold of 90, so the 40
     * and 70 servers are kept. An empty input yields an empty list.
     */
    private fun getRandomFastServer(list: List<VpnServer>, i: Int, count: Int): List<VpnServer> {
        val shuffled = ArrayList<VpnServer>()
        val fastest = list.minOfOrNull { it.ping } ?: 0
        for (server in list) {
            if (server.ping <= fastest + i) shuffled.add(server)
        }
        Collections.shuffle(shuffled)
        return shuffled.subList(0, Math.min(count, shuffled.size))
    }

    private fun getServersPing(list: List<VpnServer>) {
        // Pings every server on its own pooled thread. shutdown stops new submissions, and the
        // caller then waits at most one second before selecting.
        val service = Executors.newCachedThreadPool()
        for (server in list) {
            service.execute { getServerPing(server) }
        }
        service.shutdown()
        try {
            service.awaitTermination(1L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Decrypts the config embedded in the code with the same key. It returns null when decryption
     * gives nothing or the JSON does not parse. This is the last fallback for every selector.
     */
    private fun getStaticConfig(): OriginalConfig? {
        val decrypted = DESUtils.decrypt(
            secret,
            "nTtqmhvAB4XHoprrQTCbYioYmR1LL27a6gPTvckP12DheapVJ454B5+uXzkX57Hhy7ficKemhH5FhCgfl1E0DhheJtO1Jkj8Z3F8mlFX4EJ6SuLq/8958og/5IC1Nl8d2ToHOrXj50x/WllJRvwVXRNYqkgtc7s6dA1W0yujG3ubdxSBBl1h8Px5VEkJrRYzWlIBQMMPfmZEWE6724ZTKtuzjhXvt9djFlnbf9ROxlI2RT4z6DqlDT2ryE3FFhDi0Q1WtRd7bpQGjy8JRAhMQamMAWSHPn0kyw0WbBLYbPzJTI6GSags5xM/9U0J1Q4em3wHzJ531Xa6iN+BbKByEntryEVVcA+nJBe5odIc7ak5pDoYVA3CEAVgW9RRsd5AILQu6AG9R6yq7OolbBrULGqP2sfIFufYFcZxXK1i3C4mGT3AghQo/iB/og0aSv7+pJqND/Ha2lDPfUanUBL0vZoKt06+PvlUtggQK5CHOJVAUtcjX3JqGoOG0toEyPXIt3RrfRUSS2z1nJC6uqchNHE21wgajmKt0Sjglx4TnZnZWFC/l2eVJcesgEE8n1Hq40KAFtpWa90Ixvk+2NjTcqgXRakdy85Mz3oPpOZZB4vTAwz9IVaxbt4t2rvIo3gfR66rayyFprM93eTBX7PYuA=="
        )
        if (decrypted != null && decrypted.length != 0) {
            return try {
                Gson().fromJson(decrypted, OriginalConfig::class.java)
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    // 读取本地缓存的配置，失败时使用内置配置
    private fun loadServerConfig(context: Context): OriginalConfig? {
        // The cache is read line by line and joined without newlines, matching the single body
        // string written by storeServerConfig.
        val buffer = StringBuffer()
        val decrypted: String?
        try {
            val reader = BufferedReader(InputStreamReader(context.openFileInput("server_list_cache")))
            while (true) {
                val line = reader.readLine() ?: break
                buffer.append(line)
            }
            reader.close()
            decrypted = DESUtils.decrypt(secret, buffer.toString())
        } catch (e: IOException) {
            // A missing or unreadable cache file, which is typical before the first successful
            // download, falls back to the built-in config.
            return getStaticConfig()
        }
        if (decrypted == null || decrypted.length == 0) {
            return getStaticConfig()
        }
        return try {
            val config = Gson().fromJson(decrypted, OriginalConfig::class.java)
            // Gson can return null for empty content, so a null result also falls back to the
            // built-in config.
            config ?: getStaticConfig()
        } catch (e: Exception) {
            getStaticConfig()
        }
    }

    private fun removeBlack(list: List<VpnServer>): List<VpnServer> {
        val result = ArrayList<VpnServer>()
        // Requires originalConfig to be set. Every caller goes through getServerList and the
        // static fallback first.
        val blackExpire = originalConfig!!.black_expire
        // A black_expire of 0 means the config did not set one, so 3600 is used. The value is in
        // the same units as Utils.getCurrentUnixTime.
        val expire: Long = if (blackExpire != 0) blackExpire.toLong() else 3600L
        for (server in list) {
            if (blackServerList.isValid(server.ip, expire)) {
                result.add(server)
            }
        }
        return result
    }

    fun addBlackIp(ip: String?) {
        blackServerList.add(ip)
    }

    /**
     * Blacklists the server last chosen by getFastServer, if there is one.
     */
    fun blackCurrentServer() {
        val server = this.vpnServer
        if (server != null) {
            blackServerList.add(server.ip)
        }
    }

    fun getAllServers(context: Context, country: String): List<VpnServer>? {
        getServerList(context)
        if (originalConfig == null) {
            originalConfig = getStaticConfig()
        }
        // An empty country name returns the whole server list. Any other name returns only servers
        // whose country matches exactly.
        if (!country.isEmpty()) {
            val list = ArrayList<VpnServer>()
            for (server in originalConfig!!.server_list!!) {
                if (server.country == country) {
                    list.add(server)
                }
            }
            return list
        }
        return originalConfig!!.server_list
    }

    fun getCountries(): List<Country> {
        // The TreeMap removes duplicate country names and sorts the result by name.
        val map = TreeMap<String?, Country>()
        getServerList(context)
        if (originalConfig == null) {
            originalConfig = getStaticConfig()
        }
        for (server in originalConfig!!.server_list!!) {
            if (!map.containsKey(server.country)) {
                val country = server.country
                map[country] = Country(country)
            }
        }
        return ArrayList(map.values)
    }

    /**
     * Unlike the other selectors, this one skips the blacklist and the open_ping flag, and always
     * pings the country's servers.
     */
    fun getCountryFastServer(context: Context, country: String?): VpnServer? {
        getServerList(context)
        if (originalConfig == null) {
            originalConfig = getStaticConfig()
        }
        val list = ArrayList<VpnServer>()
        for (server in originalConfig!!.server_list!!) {
            if (server.country == country) {
                list.add(server)
            }
        }
        getServersPing(list)
        return getRandomFastServer(list, originalConfig!!.allow_range)
    }

    fun getCountryFastServers(country: String?, count: Int): List<VpnServer> {
        getServerList(context)
        val list = ArrayList<VpnServer>()
        if (originalConfig == null) {
            originalConfig = getStaticConfig()
        }
        for (server in originalConfig!!.server_list!!) {
            if (server.country == country) {
                list.add(server)
            }
        }
        // If every server in the country is blacklisted, the unfiltered country list is used so
        // that a result can still be returned.
        val whiteList = removeBlack(list)
        if (originalConfig!!.open_ping == 1) {
            // Pings the full country list, including blacklisted servers, and only when the config
            // sets open_ping to 1. Otherwise the pings from the config are used as they stand.
            getServersPing(list)
        }
        return getRandomFastServer(if (whiteList.size >= 1) whiteList else list, originalConfig!!.allow_range, count)
    }

    fun getCurrentServer(): VpnServer? {
        return vpnServer
    }

    fun getFastServer(context: Context): VpnServer? {
        getServerList(context)
        if (this.originalConfig == null) {
            this.originalConfig = getStaticConfig()
        }
        val list = removeBlack(this.originalConfig!!.server_list!!)
        val config = this.originalConfig!!
        if (config.open_ping == 1) {
            getServersPing(config.server_list!!)
        }
        val server = getRandomFastServer(
            if (list.size < 1) this.originalConfig!!.server_list!! else list,
            this.originalConfig!!.allow_range
        )
        // The chosen server is remembered so that blackCurrentServer can blacklist it later.
        vpnServer = server
        return server
    }

    /**
     * Works the same as getFastServer, but returns up to count servers and does not record a
     * current server.
     */
    fun getFastServers(count: Int): List<VpnServer> {
        getServerList(context)
        if (this.originalConfig == null) {
            this.originalConfig = getStaticConfig()
        }
        val list = removeBlack(this.originalConfig!!.server_list!!)
        val config = this.originalConfig!!
        if (config.open_ping == 1) {
            getServersPing(config.server_list!!)
        }
        return getRandomFastServer(
            if (list.size < 1) this.originalConfig!!.server_list!! else list,
            this.originalConfig!!.allow_range, count
        )
    }

    fun getSSPass(): String? {
        return originalConfig!!.ss_pass
    }

    fun getSSPort(): Int {
        // Throws NumberFormatException when ss_port is null or not numeric.
        return Integer.parseInt(originalConfig!!.ss_port)
    }

    fun getSSUser(): String? {
        return originalConfig!!.ss_user
    }

    // 加载服务器列表
    fun loadServerList() {
        // Sends a request with device parameters from EnvConfig to each host. The first reply that
        // decrypts is written to the cache, and later replies are dropped by the loadSuccess check
        // under LoadServerListLock. This method does not parse the reply or set originalConfig, so
        // its result is only seen when loadServerConfig reads the cache.
        loadSuccess = false
        for (requestURI in requestURIS) {
            Thread {
                try {
                    val requestBuilder = Request.Builder()
                    requestBuilder.url(
                        String.format(
                            "http://" + requestURI.getHost()
                                    + "/fast_connect_v4.php?imei=%s&country=%s&lang=%s&mobile=%s&pk=%s&version=%s",
                            EnvConfig.getInstance(context).getIMEI(),
                            EnvConfig.getInstance(context).getCountry(),
                            EnvConfig.getInstance(context).getLang(),
                            EnvConfig.getInstance(context).getMobile(),
                            EnvConfig.getInstance(context).getPk(),
                            EnvConfig.getInstance(context).getVersion()
                        )
                    )
                    val response: Response = httpClient.newCall(requestBuilder.build()).execute()
                    val body = response.body()!!.string()
                    response.close()
                    val decrypted = DESUtils.decrypt(secret, body)
                    synchronized(LoadServerListLock) {
                        if (loadSuccess) {
                            return@Thread
                        }
                        if (decrypted != null) {
                            loadSuccess = true
                            storeServerConfig(body, context)
                        }
                    }
                } catch (e: IOException) {
                }
            }.start()
        }
    }

    fun parseConfigData(data: String?): OriginalConfig? {
        // Besides parsing, this saves cf_string and ph_string to preferences whenever they are
        // present. That happens even when the caller then discards the config.
        val config = Gson().fromJson(data, OriginalConfig::class.java)
        if (config != null) {
            if (config.cf_string != null) {
                preferences.edit().putString("private_connect.cf_string", config.cf_string).apply()
            }
            if (config.ph_string != null) {
                preferences.edit().putString("private_connect.ph_string", config.ph_string).apply()
            }
        }
        return config
    }

    fun storeServerConfig(data: String, context: Context) {
        try {
            // MODE_PRIVATE replaces any existing cache file with this body.
            val writer = BufferedWriter(OutputStreamWriter(context.openFileOutput("server_list_cache", Context.MODE_PRIVATE)))
            writer.write(data)
            writer.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Gson fills these fields by matching field names to JSON keys. A key the JSON lacks leaves
     * the field at 0 or null.
     */
    inner class OriginalConfig {
        @JvmField var allow_range: Int = 0
        @JvmField var black_expire: Int = 0
        @JvmField var cf_string: String? = null
        @JvmField var gh_list: ArrayList<String>? = null
        @JvmField var ips: ArrayList<RequestURI>? = null
        @JvmField var latest_version: String? = null
        @JvmField var oldest_version: String? = null
        @JvmField var open_ping: Int = 0
        @JvmField var ph_string: String? = null
        @JvmField var server_list: MutableList<VpnServer>? = null
        @JvmField var ss_pass: String? = null
        @JvmField var ss_port: String? = null
        @JvmField var ss_user: String? = null
    }

    class BlackServerList(private val context: Context) {
        @Suppress("UNCHECKED_CAST")
        private val blackServers: MutableList<BlackServer> =
            Utils.unserialize(context, "black_servers") as MutableList<BlackServer>? ?: ArrayList()

        /**
         * An IP already in the list has its timestamp refreshed instead of being added twice. The
         * whole list is serialized again after every call.
         */
        fun add(ip: String?) {
            var found = false
            for (server in blackServers) {
                if (ip == server.ip) {
                    server.created_time = Utils.getCurrentUnixTime()
                    found = true
                    break
                }
            }
            if (!found) {
                blackServers.add(BlackServer(ip, Utils.getCurrentUnixTime()))
            }
            Utils.serialize(context, "black_servers", blackServers as Serializable)
        }

        // 在有效期内被拉黑的地址返回 false
        fun isValid(ip: String?, expire: Long): Boolean {
            // Entries are never removed, only aged out. For example, with an expire of 3600, an IP
            // blacklisted 100 units ago is invalid, and one blacklisted 4000 units ago is valid
            // again.
            for (server in blackServers) {
                if (ip == server.ip && Utils.getCurrentUnixTime() - server.created_time < expire) {
                    return false
                }
            }
            return true
        }

        class BlackServer(@JvmField var ip: String?, @JvmField var created_time: Long) : Serializable
    }

    inner class VpnServer {
        @JvmField var country: String? = null
        @JvmField var ip: String? = null
        @JvmField var ping: Int = 0
        @JvmField var port: Int = 0
    }

    inner class Country(@JvmField var countryName: String?)

    class RequestURI(private val type: String, private val host: String) : Serializable {
        fun getHost(): String {
            return host
        }

        fun getMethod(): String {
            return type
        }
    }

    companion object {
        /**
         * These string constants serve as monitors for synchronized, wait and notify.
         */
        private const val GetServerListLock = "get_server_list_lock"
        private const val GhList = "server_config.gh_list"
        private const val LoadServerListLock = "load_server_list_lock"
        private const val MAX_PING = 460
        /**
         * Companion-level flags set by the getServerList request threads and read by the waiting
         * caller, always while holding GetServerListLock.
         */
        private var configGot = false
        private var failedTimes = 0

        @JvmField
        var instance: ServerConfig? = null

        @JvmStatic
        fun incrementFailedTimes(): Int {
            return ++failedTimes
        }

        @JvmStatic
        fun getInstance(): ServerConfig {
            // Creates the singleton on first use.
            if (instance == null) {
                instance = ServerConfig()
            }
            return instance!!
        }

        // 通过系统 ping 命令测量延迟，超出上限按上限计
        @JvmStatic
        fun getServerPing(server: VpnServer) {
            // Starting at MAX_PING means every early return or caught exception leaves the server
            // marked as slow.
            server.ping = MAX_PING
            val runtime = Runtime.getRuntime()
            val host = server.ip.toString()
            // Rejects empty hosts, hosts starting with "-" (which ping would read as an option),
            // and hosts with whitespace or control characters. The host is then passed as a single
            // argument-array element, with no shell involved.
            if (host.isEmpty() || host.startsWith("-") || host.any { Character.isWhitespace(it) || Character.isISOControl(it) }) {
                return
            }
            try {
                val buffer = ByteArray(4096)
                // -c 1 sends a single echo request, so at most one time= line is expected.
                val process = runtime.exec(arrayOf("/system/bin/ping", "-c", "1", host))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    com.dorrefen.bluespeed.vpn.viewmodel.a_2.s(process, TimeUnit.SECONDS)
                } else {
                    process.waitFor()
                }
                // Only one read of at most 4096 bytes is taken, which is enough for a single-echo
                // report.
                val read = process.inputStream.read(buffer)
                process.destroy()
                if (read <= 0) {
                    server.ping = MAX_PING
                    return
                }
                var count = 0
                val output = String(buffer, 0, read, StandardCharsets.UTF_8)
                // Captures the integer milliseconds and ignores any fraction. For example,
                // "time=23.4 ms" gives 23.
                val matcher = Pattern.compile("time=(\\d+)(?:\\.\\d+)? ms").matcher(output)
                var total = 0
                while (matcher.find()) {
                    count++
                    try {
                        total += Integer.parseInt(matcher.group(1))
                    } catch (e: NumberFormatException) {
                        total += MAX_PING
                    }
                }
                val ping: Int = if (count != 0) {
                    total / 1
                } else {
                    MAX_PING
                }
                server.ping = ping
                // Caps the result at MAX_PING. For example, a measured 600 ms is stored as 460, so
                // unreachable and very slow servers rank the same.
                if (ping > MAX_PING) {
                    server.ping = MAX_PING
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }
}
