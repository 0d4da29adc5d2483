package com.welneno.connect.services

/**
 * Nested data holders for search suggestion parameters, profile list parameters and pincode data.
 */
class Model {

    /**
     * Only pagenumber is var; changing it alters this object's equals and hashCode.
     */
    data class sugg_search_data(val id: String, val gender: String, val domainid: String, val caste: String, val share: String, var pagenumber: Int)

    data class profile_list_data(val id: String, val pagenumber: Int)

    data class pincode_data(val pincode: String)

}
