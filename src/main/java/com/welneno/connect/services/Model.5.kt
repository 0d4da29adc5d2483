package com.welneno.connect.services

class Model
{
    //shortlist
    data class shortlist_data(
        val shortlister_id:String,
        val shortlisted_id:String
    )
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
    data class home_dash(
        val viewed:Int,
        val whoviewed:Int,
        val intsend:Int,
        val intreceive:Int,
        val shortlist:Int,
        val whoshortlist:Int
    )


    data class otpres(val otp:Int,
                      val status:String,
                      val details:String)

    // contact_no is a Long here, unlike the String in buser, so leading zeros are lost.
    data class forgot_res(val id:String, val otp:Int,val otp_status:String,val otp_details:String,val contact_no:Long,val country_code:String)

    data class resetPwdRes(val id:String,val status:String)


    // Array fields are compared by reference, so two lists with the same profiles are not equal
    // and hash differently.
    data class profile_list(val count:Int, val profileslist:Array<profile>)
}
