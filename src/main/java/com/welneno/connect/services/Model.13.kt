package com.welneno.connect.services

/**
 * Model holds no state and only groups the nested classes. They are not inner classes, so
 * Model.newProfile and the others can be built without a Model instance.
 */
class Model {

    /**
     * Every property is non-null and has no default, so each value must be given when an instance
     * is built. contact_no and parents_no are Long, so they hold digits only and cannot keep
     * leading zeros or a plus sign.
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


    data class about_me_edit(val id: String,
                             val about_me: String,
                             val dob: String)
}
