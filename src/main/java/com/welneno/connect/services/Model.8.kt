package com.welneno.connect.services

/**
 * Model has no members of its own. Its classes are nested, not inner, so they are built as
 * Model.profile(...) without a Model instance.
 */
class Model {

    /**
     * This is a plain class, not a data class, so two instances are equal only if they are the
     * same object, and there is no copy() or field-listing toString(). Every parameter is required
     * and non-null, with no defaults, so each caller must supply all of them. The album fields run
     * 1 to 10, each with a matching status field.
     */
    class profile(
        val id: String,
        val fullname: String,
        val imageurl: String,
        val imageurlstatus: String,
        val imageurlstatus1: String,
        val horoscope: String,
        val horoscopestatus: String,
        val horoscopestatus1: String,
        val about_me: String,
        val mid: String,
        val domainid: String,
        val buser_id: String,
        val buser_nick: String,
        val profile_createdby: String,
        val dob: String,
        val marital_status: String,
        val gender: String,
        val height: Int,
        val weight: Int,
        val body_type: String,
        val complexion: String,
        val physical_status: String,
        val mother_tongue: String,
        val languages_known: String,
        val blood_group: String,
        val birth_time: String,
        val place_of_birth: String,
        val religion: String,
        val caste: String,
        val subcaste: String,
        val subcaste1: String,
        val gothra: String,
        val star: String,
        val raasi: String,
        val dosham: String,
        val highest_education: String,
        val college_institution: String,
        val education_details: String,
        val employed_in: String,
        val occupation: String,
        val income: Int,
        val residing_city: String,
        val residing_state: String,
        val country_livingin: String,
        val citizenship: String,
        val country_code: String,
        val contact_no: Long,
        val email: String,
        val family_value: String,
        val family_type: String,
        val family_status: String,
        val parents_no: Long,
        val no_of_brothers: Int,
        val no_of_sisters: Int,
        val married_brothers: Int,
        val married_sisters: Int,
        val asset_details: String,
        val interests: String,
        val music: String,
        val sports: String,
        val food: String,
        val album1: String,
        val album2: String,
        val album3: String,
        val album4: String,
        val album5: String,
        val album6: String,
        val album7: String,
        val album8: String,
        val album9: String,
        val album10: String,
        val album1status: String,
        val album2status: String,
        val album3status: String,
        val album4status: String,
        val album5status: String,
        val album6status: String,
        val album7status: String,
        val album8status: String,
        val album9status: String,
        val album10status: String,
        val payment: String,
        val ph_access: Int,
        val ph_access_other: Int,
        val pay_date: String,
        val exp_date: String,
        val payamount: Int,
        val paytype: String,
        val otp: String,
        val otp_status: String,
        val blocked: String,
        val father_name: String,
        val mother_name: String,
        val fathers_occupation: String,
        val mothers_occupation: String,
        val about_myfamily: String,
        val ancestrial: String,
        val title: String,
        val domain: String,
        val share: String,
        val url: String,
        val altimage: String,
        val photopassword: String,
        val pincode: String,
        val taluk: String,
        val district: String,
        val partner_preference: String,
        val created_at: String
    )


    /**
     * As a data class, equals and hashCode compare id, mid and status by value.
     */
    data class newProfileRes(
        val id: String,
        val mid: String,
        val status: String
    )

    /**
     * Value equality covers all five fields, so two entries with the same pincode but a different
     * area are distinct, and a Set keeps both.
     */
    data class pincodelist(
        val area: String,
        val pincode: String,
        val taluk: String,
        val district: String,
        val state: String
    )
}
