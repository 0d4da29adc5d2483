package com.welneno.connect.services

object Model {
    val welnenoApiServices: WelnenoApiServices =
        ServiceBuilder.buildService(WelnenoApiServices::class.java)

    /**
     * Same interface as welnenoApiServices, but built by AmbryServiceBuilder, so its calls follow
     * that builder's setup.
     */
    val welnenoImageServices : WelnenoApiServices =
        AmbryServiceBuilder.buildService(WelnenoApiServices::class.java)
    data class login_data(val mid: String, val password: String, val domainid: String)

    data class id_search_data(val mid: String)

    /**
     * Only pagenumber is mutable, so one query can be reused for later pages by changing it alone.
     */
    data class kerword_search_data(val domainid: String, val share: String, val searchTerm: String, val gender: String, var pagenumber: Int)

    /**
     * The generated equals and hashCode compare marital_status_list by reference, so two copies
     * with equal list contents are not equal.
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

    data class getUser_data(val id: String, val domainid: String)

}
