package standin.server

import org.json.JSONObject
import standin.server.LiveServerStandIn.Account
import standin.server.LiveServerStandIn.Companion.ERR
import standin.server.LiveServerStandIn.Refused

/**
 * The stand-in server's paths for account and security (login by password, third-party sign-in, quick login, feedback, verification, bindings, devices, account deletion, invitation codes).
 *
 * Passwords, bindings and devices are kept on the shared Account; proofs of identity (ucode) and
 * invitation codes are kept here.
 */
internal class AccountRoutes(server: LiveServerStandIn) : LiveServerStandIn.Area(server) {
    override val routes: Map<String, (JSONObject) -> Any> = mapOf(
        "/live/account/get_login_type" to ::loginTypes,
        "/live/account/login_by_pwd" to ::loginByPwd,
        "/live/account/set_pwd" to ::setPwd,
        "/live/account/login_third" to ::loginThird,
        "/live/account/unbound_facebook_list" to ::unboundFacebookList,
        "/live/account/bind_facebook_and_login" to ::bindFacebookAndLogin,
        "/live/account/quick_login_list" to { body -> server.obj("list" to server.arr(usedOn(body).map { server.member(it, null) })) },
        "/live/account/quick_login" to ::quickLogin,
        "/live/misc/login_feedback" to ::loginFeedback
    )

    /** Feedback sent from the login screens: the text (remark) and the uploaded picture's id (0: none), with the device. */
    internal class Feedback(val did: String?, val remark: String, val image: Long)

    internal val feedback = ArrayList<Feedback>()

    private fun loginFeedback(body: JSONObject): JSONObject {
        val content = body.optJSONObject("content") ?: JSONObject()
        val remark = server.need(server.str(content, "remark"), "remark")
        val image = server.long(content, "prove_img") ?: 0L
        if (image < 0 || image >= server.nextFileId) throw Refused(ERR, "The picture was not uploaded")
        feedback.add(Feedback(server.str(body, "h_did"), remark, image))
        return JSONObject()
    }

    /**
     * Phone (the large button), Google, Facebook and ID; quick login too when an account signed in
     * on the caller's device before.
     */
    private fun loginTypes(body: JSONObject): JSONObject {
        val types = arrayListOf(LOGIN_PHONE, LOGIN_GOOGLE, LOGIN_FACEBOOK, LOGIN_ID)
        if (usedOn(body).isNotEmpty()) types.add(LOGIN_FAST)
        return server.obj("login_type" to server.arr(types))
    }

    /** Accounts that signed in on the caller's device, the latest first. */
    private fun usedOn(body: JSONObject): List<Account> {
        val did = server.str(body, "h_did") ?: return emptyList()
        return server.accounts.values.filter { did in it.devices }.sortedByDescending { it.devices.getValue(did).time }
    }

    /** One tap signs in again an account used on the caller's device, as the quick login list offers. */
    private fun quickLogin(body: JSONObject): JSONObject {
        val mid = server.need(server.long(body, "mid"), "mid")
        val account = usedOn(body).firstOrNull { it.mid == mid } ?: throw Refused(ERR, "This account was not used on this device, please log in another way")
        return server.signIn(account, body)
    }

    /**
     * By account id (mid) or by phone number and region, with the account's password.
     */
    private fun loginByPwd(body: JSONObject): JSONObject {
        val pwd = server.need(server.str(body, "pwd"), "pwd")
        val mid = server.long(body, "mid")
        val account = if (mid != null && mid > 0) server.accounts[mid] else {
            val phone = server.phoneOf(body)
            val region = server.regionOf(body)
            server.accounts.values.firstOrNull { it.phone == phone && it.phoneRegion == region }
        }
        if (account == null || account.password == null) throw Refused(ERR, "This account has no password, please log in another way")
        if (account.password != pwd) throw Refused(ERR, "The account or password is wrong")
        return server.signIn(account, body)
    }

    /**
     * Proofs of identity verify_identity handed out (ucode to the account it proves), each good for
     * one change.
     */
    private val proofs = HashMap<String, Long>()

    /**
     * A first password needs no proof; changing one needs a ucode from verify_identity.
     */
    private fun setPwd(body: JSONObject): JSONObject {
        val me = server.caller(body)
        val pwd = server.need(server.str(body, "pwd"), "pwd")
        if (pwd.length !in PWD_MIN..PWD_MAX) throw Refused(ERR, "The password must have $PWD_MIN to $PWD_MAX characters")
        if (me.password != null && proofs.remove(server.str(body, "ucode")) != me.mid) throw Refused(ERR, "Please verify your identity first")
        me.password = pwd
        return server.obj("ok" to true)
    }

    /*************************************THIRD-PARTY SIGN-IN***************************************/

    /**
     * The platform a sign-in result (opentype) comes from: Google (7, or 8 without Firebase), TikTok,
     * Facebook. The platform's stand-in vouches for its auth_token as the account it names.
     */
    private fun platformOf(body: JSONObject): Int = when (server.int(body, "opentype")) {
        OPEN_GOOGLE, OPEN_GOOGLE_DIRECT -> OPEN_GOOGLE
        OPEN_TIKTOK -> OPEN_TIKTOK
        OPEN_FACEBOOK -> OPEN_FACEBOOK
        else -> throw Refused(ERR, "This way of signing in is not supported")
    }

    private fun thirdId(body: JSONObject) = server.need(server.str(body, "auth_token"), "auth_token")

    private fun boundTo(platform: Int, id: String) = server.accounts.values.firstOrNull { it.thirds[platform] == id }

    /**
     * Signs in the account the platform's account is bound to; one not bound yet gets a new account
     * (register 0, to complete its profile).
     */
    private fun loginThird(body: JSONObject): JSONObject {
        val platform = platformOf(body)
        val id = thirdId(body)
        val account = boundTo(platform, id) ?: server.newAccount(server.countries.first().code, null).also { it.thirds[platform] = id }
        return server.signIn(account, body)
    }

    /**
     * A Facebook account already bound signs in at once (login_data); otherwise the accounts used on
     * this device that have no Facebook yet are offered to bind it to (verify: the device vouches for
     * them, no further proof needed).
     */
    private fun unboundFacebookList(body: JSONObject): JSONObject {
        val id = thirdId(body)
        boundTo(OPEN_FACEBOOK, id)?.let { return server.obj("login_data" to server.signIn(it, body)) }
        val list = usedOn(body).filter { it.registered && OPEN_FACEBOOK !in it.thirds }
            .map { server.obj("member" to server.member(it, null), "verify" to true) }
        return server.obj("list" to server.arr(list))
    }

    /** Binds the Facebook account to one of this device's accounts (bind_mid) and signs that one in. */
    private fun bindFacebookAndLogin(body: JSONObject): JSONObject {
        val id = thirdId(body)
        val mid = server.need(server.long(body, "bind_mid"), "bind_mid")
        val account = usedOn(body).firstOrNull { it.mid == mid } ?: throw Refused(ERR, "This account cannot be bound here")
        if (OPEN_FACEBOOK in account.thirds) throw Refused(ERR, "This account is already bound to Facebook")
        if (boundTo(OPEN_FACEBOOK, id) != null) throw Refused(ERR, "This Facebook account is bound to another account")
        account.thirds[OPEN_FACEBOOK] = id
        return server.signIn(account, body)
    }

    companion object {
        const val OPEN_GOOGLE = LiveServerStandIn.OPEN_GOOGLE
        const val OPEN_GOOGLE_DIRECT = 8
        const val OPEN_TIKTOK = LiveServerStandIn.OPEN_TIKTOK
        const val OPEN_FACEBOOK = LiveServerStandIn.OPEN_FACEBOOK
        const val LOGIN_FACEBOOK = 4
        const val LOGIN_GOOGLE = 5
        const val LOGIN_PHONE = 10
        const val LOGIN_ID = 11
        const val LOGIN_FAST = 23
        const val PWD_MIN = 8
        const val PWD_MAX = 16
    }
}
