package com.welneno.connect.services

/**
 * Model has no state of its own and only groups types; signup_data is nested, not inner, so it
 * needs no Model instance and takes every field explicitly.
 */
class Model {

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


}
