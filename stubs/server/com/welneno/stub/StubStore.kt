// Stand-in for the app's backend and image host, written for tests and runs. It is not the real
// server: it keeps its state in memory, seeded from stubs/seed.json, and answers every call of
// WelnenoApiServices from that state and the request.
package com.welneno.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.Period
import java.time.temporal.ChronoUnit
import java.util.Random
import java.util.UUID

/** An answer of HTTP [code] with the body {"errors":[message]}. */
class ApiError(val code: Int, message: String) : Exception(message)

class StubStore(seed: JsonObject, seedDir: File) {

    companion object {
        const val PAGE_SIZE = 4

        /** The fields of the app's Model.profile, in its order. */
        val PROFILE_FIELDS = ("id fullname imageurl imageurlstatus imageurlstatus1 horoscope horoscopestatus " +
            "horoscopestatus1 about_me mid domainid buser_id buser_nick profile_createdby dob marital_status gender " +
            "height weight body_type complexion physical_status mother_tongue languages_known blood_group birth_time " +
            "place_of_birth religion caste subcaste subcaste1 gothra star raasi dosham highest_education " +
            "college_institution education_details employed_in occupation income residing_city residing_state " +
            "country_livingin citizenship country_code contact_no email family_value family_type family_status " +
            "parents_no no_of_brothers no_of_sisters married_brothers married_sisters asset_details interests music " +
            "sports food album1 album2 album3 album4 album5 album6 album7 album8 album9 album10 album1status " +
            "album2status album3status album4status album5status album6status album7status album8status " +
            "album9status album10status payment ph_access ph_access_other pay_date exp_date payamount paytype otp " +
            "otp_status blocked father_name mother_name fathers_occupation mothers_occupation about_myfamily " +
            "ancestrial title domain share url altimage photopassword pincode taluk district partner_preference " +
            "created_at").split(" ")
        val NUMBER_FIELDS = setOf("height", "weight", "income", "contact_no", "parents_no", "no_of_brothers",
            "no_of_sisters", "married_brothers", "married_sisters", "ph_access", "ph_access_other", "payamount")
        val IMAGE_FIELDS = setOf("imageurl", "horoscope") + (1..10).map { "album$it" }
        /** Search values that match everything; "null" is what the search form sends with no religion. */
        val WILDCARDS = setOf("", "any", "null")
    }

    private val random = Random()
    private val businesses = objects(seed, "businesses")
    private val businessUsers = objects(seed, "business_users")
    private val members = objects(seed, "members")
    private val pincodes = objects(seed, "pincodes")
    private val interests = objects(seed, "interests")     // send, receive, status
    private val shortlists = objects(seed, "shortlists")   // shortlister_id, shortlisted_id
    private val phoneViews = objects(seed, "phone_views")  // viewer_id, viewed_id
    private val otps = HashMap<String, JsonObject>()       // "<country code><number>" -> otp, details

    /** Stored blobs of the image host: id -> (content type, bytes). */
    private val images = HashMap<String, Pair<String, ByteArray>>()

    init {
        seed.getAsJsonObject("images")?.entrySet()?.forEach { (id, file) ->
            val name = file.asString
            images[id] = Pair(if (name.endsWith(".png")) "image/png" else "image/jpeg", File(seedDir, name).readBytes())
        }
    }

    @Synchronized
    fun storeImage(type: String, bytes: ByteArray): String {
        val id = UUID.randomUUID().toString().replace("-", "")
        images[id] = Pair(type, bytes)
        return id
    }

    @Synchronized
    fun image(id: String): Pair<String, ByteArray>? = images[id]

    /** Answers POST /api/<path>; [host] is the request's Host, used for image paths in the seed. */
    @Synchronized
    fun api(path: String, req: JsonObject, host: String): JsonElement = when (path) {
        "login" -> login(req, host)
        "presignup" -> presignup(req)
        "signup" -> signup(req, host)
        "resendotp" -> resendOtp(req)
        "preforgotpassword" -> preForgot(req)
        "forgotpassword" -> forgot(req)
        "getUser" -> profile(member(req.s("id")), host)
        "getBusiness" -> businesses.firstOrNull { it.s("id") == req.s("id") }
            ?: throw ApiError(404, "No business with id ${req.s("id")}")
        "getBusinessUser" -> businessUsers.firstOrNull { it.s("id") == req.s("id") }
            ?: throw ApiError(404, "No business user with id ${req.s("id")}")
        "search/id" -> members.firstOrNull { it.s("mid").equals(req.s("mid"), true) }?.let { profile(it, host) }
            ?: blankProfile().apply { addProperty("fullname", "nodata") }
        "dashboardkpis" -> dashboard(member(req.s("id")).s("id"))
        "profileslist/viewed" -> listed(req, host, phoneViews, "viewer_id", "viewed_id")
        "profileslist/whoviewed" -> listed(req, host, phoneViews, "viewed_id", "viewer_id")
        "profileslist/shortlisted" -> listed(req, host, shortlists, "shortlister_id", "shortlisted_id")
        "profileslist/whoshortlisted" -> listed(req, host, shortlists, "shortlisted_id", "shortlister_id")
        "interestlist/pending" -> listed(req, host, interests, "receive", "send", "pending")
        "interestlist/accepted" -> listed(req, host, interests, "receive", "send", "accepted")
        "interestlist/declined" -> listed(req, host, interests, "receive", "send", "declined")
        "interestlist/sentPending" -> listed(req, host, interests, "send", "receive", "pending")
        "interestlist/sentAccepted" -> listed(req, host, interests, "send", "receive", "accepted")
        "interestlist/sentDeclined" -> listed(req, host, interests, "send", "receive", "declined")
        "profileslist/suggestions" -> suggestions(req, host)
        "search/keyword" -> keyword(req, host)
        "search/regular" -> regular(req, host)
        "sentInterest" -> sentInterest(req)
        "interestAction" -> interestAction(req)
        "shortlistProfile" -> shortlist(req)
        "phoneView" -> phoneView(req)
        "phoneViewedCheck" -> phoneViewedCheck(req)
        "pincode" -> pincode(req)
        "updateimage" -> update(req, "imageurl imageurlstatus imageurlstatus1 horoscope horoscopestatus horoscopestatus1")
        "updateaboutme" -> update(req, "about_me")
        "updatebasicinfo" -> update(req, "fullname profile_createdby marital_status gender height weight body_type " +
            "complexion physical_status blood_group birth_time place_of_birth", dob = true)
        "updatereligioninfo" -> update(req, "religion caste subcaste star raasi dosham gothra")
        "updateprofessionalinfo" -> update(req, "highest_education college_institution education_details employed_in " +
            "occupation income")
        "updatecontactinfo" -> update(req, "residing_city residing_state country_livingin pincode taluk district " +
            "citizenship country_code contact_no email")
        "updatefamilyinfo" -> update(req, "family_value family_type family_status parents_no no_of_brothers " +
            "no_of_sisters married_brothers married_sisters father_name mother_name")
        "updatelifestyle" -> update(req, "food interests music sports")
        else -> throw ApiError(404, "Unknown endpoint $path")
    }

    // ---- account ----

    private fun login(req: JsonObject, host: String): JsonElement {
        val m = findMember(req.s("mid"), req.s("domainid"))
        if (m == null || m.s("password") != req.s("password")) throw ApiError(401, "Username and Password Incorrect")
        return profile(m, host)
    }

    private fun presignup(req: JsonObject): JsonElement {
        checkSignup(req)
        return newOtp(req.s("country_code"), req.s("contact_no"))
    }

    private fun signup(req: JsonObject, host: String): JsonElement {
        val business = checkSignup(req)
        val key = otpKey(req.s("country_code"), req.s("contact_no"))
        val pending = otps[key]
        if (pending == null || pending.s("otp") != req.s("otp") || pending.s("details") != req.s("otp_details")) {
            throw ApiError(400, "Invalid OTP")
        }
        otps.remove(key)
        val id = ((members.mapNotNull { it.s("id").toIntOrNull() }.maxOrNull() ?: 100) + 1).toString()
        val m = blankProfile()
        for (f in listOf("fullname", "email", "country_code", "marital_status", "gender", "mother_tongue", "religion",
                "caste", "residing_city", "residing_state", "country_livingin", "pincode", "taluk", "district",
                "citizenship", "buser_id", "buser_nick", "otp_status")) {
            m.addProperty(f, req.s(f))
        }
        m.addProperty("id", id)
        m.addProperty("mid", "WN$id")
        m.addProperty("domainid", business.s("id"))
        m.addProperty("contact_no", req.s("contact_no").toLong())
        m.addProperty("dob", dob(req.s("dob")))
        m.addProperty("payment", "unpaid")
        m.addProperty("blocked", "no")
        m.addProperty("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString())
        m.addProperty("password", req.s("password"))
        members.add(m)
        return profile(m, host)
    }

    /** The checks shared by presignup and signup; answers the member's business. */
    private fun checkSignup(req: JsonObject): JsonObject {
        val business = businesses.firstOrNull { it.s("id") == req.s("domainid") }
            ?: throw ApiError(400, "Unknown business ${req.s("domainid")}")
        val email = req.s("email").trim()
        if (email.isEmpty()) throw ApiError(400, "Enter Valid Email")
        if (members.any { it.s("email").equals(email, true) }) throw ApiError(409, "Email already registered")
        val number = req.s("contact_no").toLongOrNull() ?: throw ApiError(400, "Enter Valid Number")
        if (members.any { it.s("contact_no") == number.toString() && it.s("country_code") == req.s("country_code") }) {
            throw ApiError(409, "Mobile number already registered")
        }
        if (req.s("password").isEmpty()) throw ApiError(400, "Enter Password")
        dob(req.s("dob"))
        return business
    }

    private fun preForgot(req: JsonObject): JsonElement {
        val m = findMember(req.s("mid"), req.s("domainid"))
            ?: throw ApiError(404, "No member found for ${req.s("mid")}")
        val otp = newOtp(m.s("country_code"), m.s("contact_no"))
        return JsonObject().apply {
            addProperty("id", m.s("id"))
            addProperty("otp_status", "sent")
            addProperty("otp_details", otp.s("details"))
            addProperty("contact_no", m.get("contact_no").asLong)
            addProperty("country_code", m.s("country_code"))
        }
    }

    private fun forgot(req: JsonObject): JsonElement {
        val m = member(req.s("id"))
        val key = otpKey(m.s("country_code"), m.s("contact_no"))
        if (otps[key]?.s("otp") != req.s("otp")) throw ApiError(400, "Invalid OTP")
        if (req.s("password").isEmpty()) throw ApiError(400, "Enter Password")
        otps.remove(key)
        m.addProperty("password", req.s("password"))
        return status(m.s("id"), "success")
    }

    private fun resendOtp(req: JsonObject): JsonElement {
        if (otpKey(req.s("country_code"), req.s("contact_no")) !in otps) {
            throw ApiError(400, "No OTP was requested for this number")
        }
        return newOtp(req.s("country_code"), req.s("contact_no"))
    }

    @Synchronized
    fun otp(countryCode: String, number: String): Int? = otps[otpKey(countryCode, number)]?.get("otp")?.asInt

    private fun otpKey(countryCode: String, number: String) = countryCode.trim() + number.trim()

    /** Makes and keeps a new OTP for the number; the answer holds its details, not the code (that goes by SMS). */
    private fun newOtp(countryCode: String, number: String): JsonObject {
        val otp = JsonObject().apply {
            addProperty("otp", 100000 + random.nextInt(900000))
            addProperty("status", "success")
            addProperty("details", UUID.randomUUID().toString())
        }
        otps[otpKey(countryCode, number)] = otp
        println("SMS to ${otpKey(countryCode, number)}: OTP ${otp.s("otp")}")
        return otp.deepCopy().apply { remove("otp") }
    }

    // ---- profiles ----

    private fun findMember(user: String, domainid: String): JsonObject? = members.firstOrNull {
        it.s("domainid") == domainid &&
            (it.s("mid").equals(user.trim(), true) || it.s("email").equals(user.trim(), true))
    }

    private fun member(id: String): JsonObject =
        members.firstOrNull { it.s("id") == id } ?: throw ApiError(404, "No member with id $id")

    private fun blankProfile() = JsonObject().apply {
        PROFILE_FIELDS.forEach { if (it in NUMBER_FIELDS) addProperty(it, 0) else addProperty(it, "") }
    }

    /** A member as the app's Model.profile, with the business's title, domain and share. */
    private fun profile(m: JsonObject, host: String): JsonObject {
        val business = businesses.firstOrNull { it.s("id") == m.s("domainid") } ?: JsonObject()
        val out = JsonObject()
        for (f in PROFILE_FIELDS) {
            val value = m.s(f)
            when {
                f in NUMBER_FIELDS -> out.addProperty(f, value.toLongOrNull() ?: 0L)
                f == "title" || f == "domain" || f == "share" -> out.addProperty(f, business.s(f))
                f in IMAGE_FIELDS && value.startsWith("/") -> out.addProperty(f, "http://$host$value")
                else -> out.addProperty(f, value)
            }
        }
        return out
    }

    private fun update(req: JsonObject, fields: String, dob: Boolean = false): JsonElement {
        val m = member(req.s("id"))
        // Only basic info carries the real date of birth; the other edits send a fixed one.
        val newDob = if (dob) dob(req.s("dob")) else null
        for (f in fields.split(" ")) {
            val v = req.get(f) ?: continue
            if (f in NUMBER_FIELDS && (!v.isJsonPrimitive || v.asString.toLongOrNull() == null)) {
                throw ApiError(400, "Invalid $f")
            }
            m.add(f, v)
        }
        if (newDob != null) m.addProperty("dob", newDob)
        return JsonObject().apply {
            addProperty("id", m.s("id"))
            addProperty("mid", m.s("mid"))
            addProperty("status", "success")
        }
    }

    /** yyyy-MM-dd (or a longer ISO form) to the form the app parses, yyyy-MM-dd'T'HH:mm:ss'Z'. */
    private fun dob(text: String): String {
        val date = try { LocalDate.parse(text.take(10)) } catch (e: Exception) {
            throw ApiError(400, "Invalid date of birth")
        }
        return "${date}T00:00:00Z"
    }

    private fun age(m: JsonObject): Int =
        try { Period.between(LocalDate.parse(m.s("dob").take(10)), LocalDate.now()).years } catch (e: Exception) { -1 }

    // ---- interests, shortlists, contact views ----

    private fun sentInterest(req: JsonObject): JsonElement {
        val send = member(req.s("send")).s("id")
        val receive = member(req.s("receive")).s("id")
        val record = interests.firstOrNull { it.s("send") == send && it.s("receive") == receive }
            ?: JsonObject().apply {
                addProperty("send", send)
                addProperty("receive", receive)
                addProperty("status", req.s("status").ifEmpty { "pending" })
                interests.add(this)
            }
        return status(record.s("receive"), "success")
    }

    private fun interestAction(req: JsonObject): JsonElement {
        val newStatus = req.s("status")
        if (newStatus !in setOf("pending", "accepted", "declined")) throw ApiError(400, "Invalid status $newStatus")
        val record = interests.firstOrNull { it.s("send") == req.s("send") && it.s("receive") == req.s("receive") }
            ?: throw ApiError(404, "No interest from ${req.s("send")} to ${req.s("receive")}")
        record.addProperty("status", newStatus)
        return status(record.s("send"), "success")
    }

    private fun shortlist(req: JsonObject): JsonElement {
        val by = member(req.s("shortlister_id")).s("id")
        val who = member(req.s("shortlisted_id")).s("id")
        if (shortlists.none { it.s("shortlister_id") == by && it.s("shortlisted_id") == who }) {
            shortlists.add(JsonObject().apply { addProperty("shortlister_id", by); addProperty("shortlisted_id", who) })
        }
        return status(who, "success")
    }

    private fun phoneView(req: JsonObject): JsonElement {
        val viewed = member(req.s("id")).s("id")
        val viewer = member(req.s("lid"))
        if (phoneViews.none { it.s("viewer_id") == viewer.s("id") && it.s("viewed_id") == viewed }) {
            phoneViews.add(JsonObject().apply { addProperty("viewer_id", viewer.s("id")); addProperty("viewed_id", viewed) })
        }
        // The app sends the viewer's quotas already decremented.
        viewer.addProperty("ph_access", maxOf(0, req.s("ph_access").toIntOrNull() ?: 0))
        viewer.addProperty("ph_access_other", maxOf(0, req.s("ph_access_other").toIntOrNull() ?: 0))
        return status(viewed, "success")
    }

    private fun phoneViewedCheck(req: JsonObject): JsonElement {
        val seen = phoneViews.any { it.s("viewer_id") == req.s("user_id") && it.s("viewed_id") == req.s("viewed_id") }
        return status(req.s("viewed_id"), if (seen) "success" else "notviewed")
    }

    private fun dashboard(id: String): JsonElement = JsonObject().apply {
        addProperty("viewed", phoneViews.count { it.s("viewer_id") == id })
        addProperty("whoviewed", phoneViews.count { it.s("viewed_id") == id })
        addProperty("intsend", interests.count { it.s("send") == id })
        addProperty("intreceive", interests.count { it.s("receive") == id })
        addProperty("shortlist", shortlists.count { it.s("shortlister_id") == id })
        addProperty("whoshortlist", shortlists.count { it.s("shortlisted_id") == id })
    }

    /** The members on the other end of this member's records, newest record first. */
    private fun listed(req: JsonObject, host: String, records: List<JsonObject>, mine: String, other: String,
                       status: String? = null): JsonElement {
        val id = req.s("id")
        val found = records.filter { it.s(mine) == id && (status == null || it.s("status") == status) }
            .reversed().mapNotNull { r -> members.firstOrNull { it.s("id") == r.s(other) } }
        return page(found, req, host)
    }

    // ---- searches ----

    private fun wild(v: String) = v.trim().lowercase() in WILDCARDS

    private fun same(value: String, wanted: String) = wild(wanted) || value.equals(wanted.trim(), true)

    /** The other gender, in the requester's business, or in any sharing business when it shares too. */
    private fun candidates(gender: String, domainid: String, share: String): List<JsonObject> {
        val sharing = businesses.filter { it.s("share").equals("yes", true) }.map { it.s("id") }.toSet()
        return members.filter {
            it.s("gender") != gender && it.s("blocked") != "yes" &&
                (it.s("domainid") == domainid ||
                    (share.equals("yes", true) && domainid in sharing && it.s("domainid") in sharing))
        }
    }

    private fun suggestions(req: JsonObject, host: String): JsonElement {
        val found = candidates(req.s("gender"), req.s("domainid"), req.s("share"))
            .filter { it.s("id") != req.s("id") }
            .sortedBy { if (it.s("caste").equals(req.s("caste"), true)) 0 else 1 }
        return page(found, req, host)
    }

    private fun keyword(req: JsonObject, host: String): JsonElement {
        val term = req.s("searchTerm").trim()
        val fields = listOf("fullname", "mid", "occupation", "highest_education", "education_details",
            "college_institution", "residing_city", "residing_state", "district", "religion", "caste",
            "mother_tongue", "star", "about_me")
        val found = candidates(req.s("gender"), req.s("domainid"), req.s("share"))
            .filter { m -> fields.any { m.s(it).contains(term, true) } }
        return page(found, req, host)
    }

    private fun regular(req: JsonObject, host: String): JsonElement {
        val marital = req.getAsJsonArray("marital_status_list")?.map { it.asString } ?: emptyList()
        val ages = listOf(req.s("minage").toIntOrNull() ?: 0, req.s("maxage").toIntOrNull() ?: 200).sorted()
        val lowest = inches(req.s("height1"))
        val highest = inches(req.s("height2"))
        val found = candidates(req.s("gender"), req.s("domainid"), req.s("share")).filter { m ->
            (marital.isEmpty() || marital.any { it.equals(m.s("marital_status"), true) }) &&
                age(m) in ages[0]..ages[1] &&
                listOf("religion", "caste", "country_livingin", "mother_tongue", "highest_education", "dosham", "star")
                    .all { same(m.s(it), req.s(it)) } &&
                (lowest == null || (inches(m.s("height")) ?: 0) >= lowest) &&
                (highest == null || (inches(m.s("height")) ?: 0) <= highest)
        }
        return page(found, req, host)
    }

    /** A feet-then-inches code ("57" = 5 Ft 7 In, "510" = 5 Ft 10 In) in inches; null for "Any". */
    private fun inches(code: String): Int? {
        if (wild(code) || code.isEmpty() || !code.all { it.isDigit() }) return null
        return code.substring(0, 1).toInt() * 12 + (code.substring(1).toIntOrNull() ?: 0)
    }

    private fun page(found: List<JsonObject>, req: JsonObject, host: String): JsonElement {
        val pageNumber = maxOf(0, req.s("pagenumber").toIntOrNull() ?: 0)
        return JsonObject().apply {
            addProperty("count", found.size)
            add("profileslist", JsonArray().apply {
                found.drop(pageNumber * PAGE_SIZE).take(PAGE_SIZE).forEach { add(profile(it, host)) }
            })
        }
    }

    private fun pincode(req: JsonObject): JsonElement {
        val found = pincodes.filter { it.s("pincode") == req.s("pincode").trim() }
        return JsonObject().apply {
            addProperty("pincodestatus", if (found.isEmpty()) "no" else "yes")
            add("pincodelist", JsonArray().apply { found.forEach { add(it) } })
            add("areas", JsonArray().apply { found.forEach { add(it.s("area")) } })
        }
    }

    private fun status(id: String, status: String): JsonElement = JsonObject().apply {
        addProperty("id", id)
        addProperty("status", status)
    }

    private fun objects(seed: JsonObject, name: String): MutableList<JsonObject> =
        (seed.getAsJsonArray(name) ?: JsonArray()).map { it.asJsonObject }.toMutableList()

    private fun JsonObject.s(key: String): String {
        val v = get(key)
        return if (v == null || v.isJsonNull) "" else if (v.isJsonPrimitive) v.asString else v.toString()
    }
}
