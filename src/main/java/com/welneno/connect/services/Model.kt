/*
 * Holds two shared service instances and the value types passed to and from them. Both instances
 * implement WelnenoApiServices, one built by ServiceBuilder and one by AmbryServiceBuilder. They
 * are created once and reused by every caller. The nested data classes hold no logic of their own
 * beyond generated equals, hashCode, toString, copy and componentN. Each is built through Model
 * (for example Model.login_data(...)) without any Model instance, because they are nested classes,
 * not inner ones.
 */
package com.welneno.connect.services

/**
 * As a Kotlin object, Model has a single instance per class loader. It is initialized on first
 * access, and its two service properties are built then, in declaration order. If either builder
 * throws, initialization of Model fails, and later accesses to Model fail as well.
 */
object Model {
    /**
     * Built once from the interface's Class object, so repeated reads of this property return the
     * same instance rather than calling buildService again.
     */
    val welnenoApiServices: WelnenoApiServices =
        ServiceBuilder.buildService(WelnenoApiServices::class.java)

    /**
     * Same interface as welnenoApiServices, but built by AmbryServiceBuilder, so its calls follow
     * that builder's setup.
     */
    val welnenoImageServices : WelnenoApiServices =
        AmbryServiceBuilder.buildService(WelnenoApiServices::class.java)
    /**
     * All three fields are non-null Strings with no defaults, so a caller must supply mid,
     * password and domainid every time one is built.
     */
    data class login_data(val mid: String, val password: String, val domainid: String)

    /**
     * Wraps a single mid so it can be sent as one object.
     */
    data class id_search_data(val mid: String)

    /**
     * pagenumber is a var so one instance can be stepped through pages by assigning it. Because it
     * is a data-class property, hashCode changes with it, so an instance should not be mutated
     * while it is a key in a hash-based set or map.
     */
    data class keyword_search_data(val domainid: String, val share: String, val searchTerm: String, val gender: String, var pagenumber: Int)

    /**
     * marital_status_list is an Array, and data-class equals and hashCode use the array's
     * identity, not its contents. Two searches with equal lists in separate arrays compare
     * unequal, and toString prints the array reference rather than its elements. pagenumber is a
     * var here as in keyword_search_data.
     */
    data class regular_search_data(val domainid: String, val share: String,
                                   val marital_status_list: Array<String>,
                                   val religion: String,
                                   val caste: String,
                                   val gender: String,
                                   val minage: Int,
                                   val maxage: Int,
                                   val country_livingin: String,
                                   val mother_tongue: String,
                                   val highest_education: String,
                                   val dosham: String,
                                   val height1: String,
                                   val height2: String,
                                   val star: String,
                                   var pagenumber: Int)

    /**
     * Pairs a user id with its domainid; both are required Strings.
     */
    data class getUser_data(val id: String, val domainid: String)

// Nested data holders for search suggestion parameters, profile list parameters and pincode data.

    data class sugg_search_data(val id: String, val gender: String, val domainid: String, val caste: String, val share: String, var pagenumber: Int)

    /**
     * Unlike the search classes, pagenumber here is a val, so moving to the next page means
     * building a new instance, for example copy(pagenumber = 2) from one with pagenumber 1.
     */
    data class profile_list_data(val id: String, val pagenumber: Int)

    /**
     * pincode is a String, so leading zeros survive, unlike the Long phone fields elsewhere in
     * Model.
     */
    data class pincode_data(val pincode: String)


    // Holds the fields collected during sign-up.
    data class signup_data(
        var domainid : String,
        var buser_id : String,
        var buser_nick : String,
        var fullname : String,
        var email : String,
        var country_code : String,
        var contact_no : String,
        var password : String,
        var dob : String,
        var marital_status : String,
        var gender : String,
        var mother_tongue : String,
        var religion : String,
        var caste : String,
        var residing_city : String,
        var residing_state : String,
        var country_livingin : String,
        var pincode : String,
        var taluk : String,
        var district : String,
        var citizenship : String,
        var otp : Int,
        var otp_status : String,
        var otp_details : String
    )



// Nested data holders for password recovery, OTP resend, business, phone-view and interest records.

    data class forgot_data(
            val mid: String,
            val domainid: String,)
    /**
     * otp is a String here while signup_data.otp and otpres.otp are Int. Moving a value between
     * them needs toString() or toInt(), and toInt() throws NumberFormatException on any non-digit
     * text.
     */
    data class otp_resend_data(
            val contact_no: String,
            val country_code: String,
            val otp : String,)

    /**
     * Carries id, the new password, dob and otp, all as Strings with no defaults.
     */
    data class reset_pwd_data(
        val id: String,
        val password: String,
        val dob : String,
        val otp : String,)

    /**
     * Holds only an id.
     */
    data class business_data(
            val id: String,
        )

    /**
     * The two ids are ordered, so (a, b) and (b, a) are different values under the generated
     * equals.
     */
    data class phone_viewed_check(
            val user_id: String,
            val viewed_id: String,
        )

    /**
     * The second six fields repeat the first six names with an l prefix, and all twelve are
     * required. Many of them are same-typed Strings, so swapping, say, id and lid still compiles;
     * named arguments keep the positions straight. ph_access and ph_access_other share names and
     * Int type with the fields in profile.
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




    /**
     * send, receive and status are all Strings, so the compiler cannot catch their order being
     * mixed up in a positional call.
     */
    data class interest_data(
            val send: String,
            val receive: String,
            val status: String,)

    //shortlist
    data class shortlist_data(
        val shortlister_id:String,
        val shortlisted_id:String
    )
    /**
     * The field spelled nikc is the second constructor parameter and the second component in
     * destructuring. All ten fields are non-null Strings, including pincode.
     */
    data class buser(
        val id:String,
        val nikc:String,
        val name:String,
        val email:String,
        val contact_no:String,
        val country_code:String,
        val addr1:String,
        val city:String,
        val state:String,
        val pincode:String
    )
    /**
     * Six Int counters. Positional construction must follow this order: viewed, whoviewed,
     * intsend, intreceive, shortlist, whoshortlist.
     */
    data class home_dash(
        val viewed:Int,
        val whoviewed:Int,
        val intsend:Int,
        val intreceive:Int,
        val shortlist:Int,
        val whoshortlist:Int
    )


    /**
     * otp is an Int, so passing it to otp_resend_data, whose otp is a String, needs
     * otp.toString().
     */
    data class otpres(val otp:Int,
                      val status:String,
                      val details:String)

    /**
     * contact_no is a Long while otp_resend_data takes contact_no as a String. Reusing this result
     * for a resend needs contact_no.toString(), which drops any leading zero. country_code is
     * already a String and passes through unchanged.
     */
    data class forgot_res(val id:String, val otp:Int,val otp_status:String,val otp_details:String,val contact_no:Long,val country_code:String)

    /**
     * Pairs an id with a status String.
     */
    data class resetPwdRes(val id:String,val status:String)


    /**
     * count is stored separately from profileslist, and nothing here ties count to
     * profileslist.size. profileslist is an Array, so generated equality compares it by identity.
     */
    data class profile_list(val count:Int, val profileslist:Array<profile>)

// Nested data classes (card_payment, payment_calc, lists and list) that hold payment and list details.
    data class card_payment(
        val title: String,
        val amount: Int,
        val offamount: Int,
        val months: Int,
        val numbers: Int,
        val buss_titile: String
    )
    /**
     * Four Int fields; this class only stores them and computes nothing.
     */
    data class payment_calc(val phoneout: Int,val balance: Int, val tax: Int, val per: Int)
    /**
     * The element type is the nested class list declared in Model, not kotlin.collections.List.
     * The two names differ only in case, and inside Model the unqualified list resolves to the
     * nested class.
     */
    data class lists(val count: Int,val lists: Array<list>)

    /**
     * Inside Model this nested Result shadows kotlin.Result. Code outside Model that writes Result
     * without qualifying it gets kotlin.Result, so it must use Model.Result. Both array fields use
     * identity in the generated equals.
     */
    data class Result(
        val pincodestatus: String, val pincodelist: Array<pincodelist>, val areas: Array<String>
    )


    /**
     * Every field is a non-null String or Int, so each value must be present when an instance is
     * built. The generated componentN functions follow this declaration order, so reordering or
     * inserting fields changes what destructuring callers receive.
     */
    data class list(
        val id: String, val user_id: String, val user_nick: String,val title: String, val domain: String, val share: String,
        val balance: Int,val tcount: Int,
        val total_offline: Int,val total_online: Int,
        val gold3: Int,val gold6: Int,val diamond3: Int,val diamond6: Int,val platinum3: Int,val platinum6: Int,val tillumarry: Int,
        val gold3off: Int,val gold6off: Int,val diamond3off: Int,val diamond6off: Int,val platinum3off: Int,val platinum6off: Int,val tillumarryoff: Int,
        val gm1: Int,val gm2: Int,val dm1: Int,
        val dm2: Int,val pm1: Int,val pm2: Int,val tmm: Int,
        val goldenb: String,val diamondenb: String,
        val platinumenb: String,val tillenb: String,
        val gname: String,val dname: String,val pname: String,val tname: String,
        val g3numbers: Int,val g6numbers: Int,val d3numbers: Int,val d6numbers: Int,val p3numbers: Int,val p6numbers: Int,val tmnumbers: Int,
        val hindu: String,val muslim: String,
        val christian: String,val kchristian: String,val sikh: String,val jain: String,val buddhist: String,
        val hcaste: String,val mcaste: String,val ccaste: String,val kcaste: String,
        val scaste: String,val jcaste: String,val bcaste: String
    )

    /**
     * Holds id, mid and status Strings with no defaults.
     */
    data class newProfileRes(
        val id: String,
        val mid: String,
        val status: String
    )

    /**
     * Element type of Result.pincodelist. Every field is a required String, so pincode keeps any
     * leading zeros.
     */
    data class pincodelist(
        val area: String,
        val pincode: String,
        val taluk: String,
        val district: String,
        val state: String
    )

    // ── profile ───────────────────────────────────────────────
    /**
     * A profile is built as Model.profile() with no Model instance. Every profile parameter has a
     * default, so Kotlin also generates a no-argument constructor. A record built without some
     * fields gets "" for text and 0 for numbers, and these read the same as a value that was really
     * set to empty or zero. Because it is a data class, equals and hashCode compare all the fields,
     * so two profiles with the same id still differ if any other field differs. contact_no and
     * parents_no are Long, so they can hold ten-digit values above Int's limit of 2,147,483,647,
     * but any leading zero is lost.
     */
    data class profile(
        val id: String = "",
        val fullname: String = "",
        val imageurl: String = "",
        val imageurlstatus: String = "",
        val imageurlstatus1: String = "",
        val horoscope: String = "",
        val horoscopestatus: String = "",
        val horoscopestatus1: String = "",
        val about_me: String = "",
        val mid: String = "",
        val domainid: String = "",
        val buser_id: String = "",
        val buser_nick: String = "",
        val profile_createdby: String = "",
        val dob: String = "",
        val marital_status: String = "",
        val gender: String = "",
        val height: Int = 0,
        val weight: Int = 0,
        val body_type: String = "",
        val complexion: String = "",
        val physical_status: String = "",
        val mother_tongue: String = "",
        val languages_known: String = "",
        val blood_group: String = "",
        val birth_time: String = "",
        val place_of_birth: String = "",
        val religion: String = "",
        val caste: String = "",
        val subcaste: String = "",
        val subcaste1: String = "",
        val gothra: String = "",
        val star: String = "",
        val raasi: String = "",
        val dosham: String = "",
        val highest_education: String = "",
        val college_institution: String = "",
        val education_details: String = "",
        val employed_in: String = "",
        val occupation: String = "",
        val income: Int = 0,
        val residing_city: String = "",
        val residing_state: String = "",
        val country_livingin: String = "",
        val citizenship: String = "",
        val country_code: String = "",
        val contact_no: Long = 0,
        val email: String = "",
        val family_value: String = "",
        val family_type: String = "",
        val family_status: String = "",
        val parents_no: Long = 0,
        val no_of_brothers: Int = 0,
        val no_of_sisters: Int = 0,
        val married_brothers: Int = 0,
        val married_sisters: Int = 0,
        val asset_details: String = "",
        val interests: String = "",
        val music: String = "",
        val sports: String = "",
        val food: String = "",
        val album1: String = "",
        val album2: String = "",
        val album3: String = "",
        val album4: String = "",
        val album5: String = "",
        val album6: String = "",
        val album7: String = "",
        val album8: String = "",
        val album9: String = "",
        val album10: String = "",
        val album1status: String = "",
        val album2status: String = "",
        val album3status: String = "",
        val album4status: String = "",
        val album5status: String = "",
        val album6status: String = "",
        val album7status: String = "",
        val album8status: String = "",
        val album9status: String = "",
        val album10status: String = "",
        val payment: String = "",
        val ph_access: Int = 0,
        val ph_access_other: Int = 0,
        val pay_date: String = "",
        val exp_date: String = "",
        val payamount: Int = 0,
        val paytype: String = "",
        val otp: String = "",
        val otp_status: String = "",
        val blocked: String = "",
        val father_name: String = "",
        val mother_name: String = "",
        val fathers_occupation: String = "",
        val mothers_occupation: String = "",
        val about_myfamily: String = "",
        val ancestrial: String = "",
        val title: String = "",
        val domain: String = "",
        val share: String = "",
        val url: String = "",
        val altimage: String = "",
        val photopassword: String = "",
        val pincode: String = "",
        val taluk: String = "",
        val district: String = "",
        val partner_preference: String = "",
        val created_at: String = ""
    )


    /**
     * Unlike profile, this class has no id field and no defaults, so every field must be given. It
     * carries astrourl, a name profile does not have. contact_no and parents_no are Long here too.
     */
    data class newProfile(
        val fullname:String,
        val imageurl:String,
        val domainid:String,
        val buser_id:String,
        val buser_nick:String,
        val profile_createdby:String,
        val dob:String,
        val marital_status:String,
        val gender:String,
        val height:Int,
        val weight:Int,
        val body_type:String,
        val complexion:String,
        val physical_status:String,
        val mother_tongue:String,
        val blood_group:String,
        val birth_time:String,
        val place_of_birth:String,
        val religion:String,
        val caste:String,
        val star:String,
        val raasi:String,
        val dosham:String,
        val highest_education:String,
        val college_institution:String,
        val education_details:String,
        val employed_in:String,
        val occupation:String,
        val income:Int,
        val residing_city:String,
        val residing_state:String,
        val country_livingin:String,
        val pincode:String,
        val taluk:String,
        val district:String,
        val citizenship:String,
        val country_code:String,
        val contact_no:Long,
        val email:String,
        val family_value:String,
        val family_type:String,
        val family_status:String,
        val parents_no:Long,
        val no_of_brothers:Int,
        val no_of_sisters:Int,
        val married_brothers:Int,
        val married_sisters:Int,
        val father_name:String,
        val mother_name:String,
        val astrourl:String,
    )


    /**
     * Each of the eight *_edit classes from here to the end carries both id and dob next to the
     * fields it changes. Here the image and horoscope URLs travel with their two status fields
     * each.
     */
    data class image_edit(
        val id:String,
        val imageurl:String,
        val horoscope:String,
        val imageurlstatus:String,
        val imageurlstatus1:String,
        val horoscopestatus:String,
        val horoscopestatus1:String,
        val dob:String
    )


    /**
     * The smallest edit record, holding only id, about_me and dob.
     */
    data class about_me_edit(val id: String,
                             val about_me: String,
                             val dob: String)

// Nested data classes that carry the basic, religion and professional information edits.

    data class basic_info_edit(
        val id: String,
        val fullname: String,
        val profile_createdby: String,
        val dob: String,
        val marital_status: String,
        val gender: String,
        val height: Int,
        val weight: Int,
        val body_type: String,
        val complexion: String,
        val physical_status: String,
        val blood_group: String,
        val birth_time: String,
        val place_of_birth: String
    )

    /**
     * Includes subcaste and gothra but not subcaste1, which profile also has.
     */
    data class religion_info_edit(
        val id:String,
        val religion: String,
        val caste: String,
        val subcaste: String,
        val star: String,
        val raasi: String,
        val dosham: String,
        val gothra: String,
        val dob:String
    )

    /**
     * income is an Int, matching profile.income, so values above 2,147,483,647 cannot be held.
     */
    data class professional_info_edit(
        val id: String,
        val highest_education: String,
        val college_institution: String,
        val education_details: String,
        val employed_in: String,
        val occupation: String,
        val income: Int,
        val dob:String
    )



// Nested edit records for contact, family and lifestyle information.
    data class contact_info_edit(
        val id:String,
        val residing_city:String,
        val residing_state:String,
        val country_livingin:String,
        val pincode:String,
        val taluk:String,
        val district: String,
        val citizenship:String,
        val country_code:String,
        val contact_no:Long,
        val email:String,
        val dob:String
    )
    /**
     * parents_no is a Long, the same type as in profile and newProfile. The four sibling counts
     * are Ints in the same order as profile: brothers, sisters, married brothers, married sisters.
     */
    data class family_info_edit(
        val id: String,
        val family_value: String,
        val family_type: String,
        val family_status: String,
        val parents_no: Long,
        val no_of_brothers: Int,
        val no_of_sisters: Int,
        val married_brothers: Int,
        val married_sisters: Int,
        val father_name: String,
        val mother_name: String,
        val dob: String
    )
    /**
     * The field order is food, interests, music, sports, which differs from profile's interests,
     * music, sports, food. Positional calls and destructuring must follow this class's order.
     */
    data class life_style_edit(
        val id: String,
        val food:String,
        val interests:String,
        val music:String,
        val sports:String,
        val dob:String
    )
}
