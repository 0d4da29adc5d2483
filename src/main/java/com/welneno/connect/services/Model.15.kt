package com.welneno.connect.services

// Nested edit records for contact, family and lifestyle information.
class Model {
    /**
     * All fields are non-null, so every value is required; contact_no is a Long, which keeps no
     * leading zeros, and the dialling prefix is held separately in country_code.
     */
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
     * Data-class equality compares every field, including id and dob.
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
