package com.welneno.connect.services

/**
 * Model only groups the nested profile class. Because profile is nested rather than inner, it is
 * built as Model.profile with no Model instance needed.
 */
class Model{
    // profile holds the fields of a user's profile, such as personal details,
    // family, education, photo albums and payment status.
    data class profile(val id:String,
                       val fullname:String,
                       val imageurl:String,
                       val imageurlstatus:String,
                       val imageurlstatus1:String,
                       val horoscope:String,
                       val horoscopestatus:String,
                       val horoscopestatus1:String,
                       val about_me:String,
                       val mid:String,
                       val domainid:String,
                       val buser_id:String,
                       val buser_nick:String,
                       val profile_createdby:String,
                       val dob:String, val marital_status:String, val gender:String, val height:Int, val weight:Int, val body_type:String,
                       val complexion:String, val physical_status:String,
                       val mother_tongue:String, val languages_known:String,
                       val blood_group:String, val birth_time:String, val place_of_birth:String, val religion:String, val caste:String,
                       val subcaste:String, val subcaste1:String, val gothra:String,
                       val star:String, val raasi:String, val dosham:String, val highest_education:String, val college_institution:String,
                       val education_details:String, val employed_in:String,
                       val occupation:String, val income:Int, val residing_city:String, val residing_state:String,val country_livingin:String,val citizenship:String, val country_code:String,
                       val contact_no:Long, val email:String, val family_value:String,
                       val family_type:String, val family_status:String, val parents_no:Long, val no_of_brothers:Int, val no_of_sisters:Int,
                       val married_brothers:Int, val married_sisters:Int, val asset_details:String,
                       val interests:String, val music:String, val sports:String, val food:String,
                       val album1:String,
                       val album2:String,
                       val album3:String,
                       val album4:String,
                       val album5:String,
                       val album6:String,
                       val album7:String,
                       val album8:String,
                       val album9:String,
                       val album10:String,
                       val album1status:String,
                       val album2status:String,
                       val album3status:String,
                       val album4status:String,
                       val album5status:String,
                       val album6status:String,
                       val album7status:String,
                       val album8status:String,
                       val album9status:String,
                       val album10status:String,
                       val payment:String, val ph_access:Int, val ph_access_other:Int, val pay_date:String, val exp_date:String, val payamount:Int,val paytype:String,val otp:String,
                       val otp_status:String, val blocked:String, val father_name:String, val mother_name:String, val fathers_occupation:String, val mothers_occupation:String,
                       val about_myfamily:String, val ancestrial:String, val title:String, val domain:String, val share:String, val url:String, val altimage:String, val photopassword:String,
                       val pincode:String, val taluk:String, val district:String, val partner_preference:String,
                       val created_at:String)
{
    // The no-argument constructor fills every field with "" for String and 0 for Int and Long
    // fields. The arguments are positional, so adding, removing or reordering a field in the
    // primary constructor needs the matching literal changed at the same place. If the types still
    // line up, a misplaced literal compiles and puts empty values into the wrong fields. A profile
    // built this way cannot tell an unset height, weight, income or count from a real zero. Fields
    // are val, so changing one means making a new profile, for example with copy().
    constructor():this("","","","","","","","","","","","","","","","","",0,0,"","","","","","","",
        "","","","","","","","","","","","","","",0,"","","","","",0,"","","",""
        ,0,0,0,0,0,"","","","","",
        "","","","","","","","","","","","","","","","","","","","",
        "",0,0,"","",0,"","","","","","","","","","",
        "","","","","","","","","","",""
    )

}
}
