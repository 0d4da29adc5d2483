package com.welneno.connect.services

// Nested data holders for password recovery, OTP resend, business, phone-view and interest records.
class Model {

    /**
     * No field here is nullable or defaulted, so every value must be supplied; data class equality
     * compares all fields.
     */
    data class forgot_data(
            val mid: String,
            val domainid: String,)
    data class otp_resend_data(
            val contact_no: String,
            val country_code: String,
            val otp : String,)

    data class reset_pwd_data(
        val id: String,
        val password: String,
        val dob : String,)

    data class business_data(
            val id: String,
        )

    data class phone_viewed_check(
            val user_id: String,
            val viewed_id: String,
        )

    /**
     * Each l-prefixed field mirrors id, name, mid, domain or title; ph_access and ph_access_other
     * are the only Int fields.
     */
    data class phone_viewed(
            val id: String,
            val name: String,
            val mid: String,
            val domain: String,
            val title: String,
            val lid: String,
            val lname: String,
            val lmid: String,
            val ldomain: String,
            val ltitle: String,
            val ph_access: Int,
            val ph_access_other: Int,)




    data class interest_data(
            val send: String,
            val receive: String,
            val status: String,)
}
