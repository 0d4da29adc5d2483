package com.welneno.connect.services

// Nested data classes (card_payment, payment_calc, lists and list) that hold payment and list details.
class Model {
    /**
     * Amounts are Int, so only whole units fit.
     */
    data class card_payment(
        val title: String,
        val amount: Int,
        val offamount: Int,
        val months: Int,
        val numbers: Int,
        val buss_titile: String
    )
    data class payment_calc(val phoneout: Int,val balance: Int, val tax: Int, val per: Int)
    /**
     * count is stored apart from lists.size and nothing here keeps them equal. The generated
     * equals and hashCode compare the array by reference, so two instances holding equal elements
     * in different arrays are unequal.
     */
    data class lists(val count: Int,val lists: Array<list>)

/**
 * Every field is a non-null String or Int, so each value must be present when an instance is
 * built.
 */
data class list(val id: String, val user_id: String, val user_nick: String, val title: String, val domain: String, val share: String, val balance: Int, val tcount: Int, val total_offline: Int, val total_online: Int, val gold3: Int, val gold6: Int, val diamond3: Int, val diamond6: Int, val platinum3: Int, val platinum6: Int, val tillumarry: Int, val gold3off: Int, val gold6off: Int, val diamond3off: Int, val diamond6off: Int, val platinum3off: Int, val platinum6off: Int, val tillumarryoff: Int, val gm1: Int, val gm2: Int, val dm1: Int, val dm2: Int, val pm1: Int, val pm2: Int, val tmm: Int, val goldenb: String, val diamondenb: String, val platinumenb: String, val tillenb: String, val gname: String, val dname: String, val pname: String, val tname: String, val g3numbers: Int, val g6numbers: Int, val d3numbers: Int, val d6numbers: Int, val p3numbers: Int, val p6numbers: Int, val tmnumbers: Int, val hindu: String, val muslim: String, val christian: String, val kchristian: String, val sikh: String, val jain: String, val buddhist: String, val hcaste: String, val mcaste: String, val ccaste: String, val kcaste: String, val scaste: String, val jcaste: String, val bcaste: String)
}
