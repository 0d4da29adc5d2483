package com.welneno.connect.services

public class Model {
    /**
     * As a data class with Array properties, equals and hashCode compare pincodelist and areas by
     * reference, not by contents, so two Results holding equal elements are unequal.
     */
    data class Result(
        val pincodestatus: String, val pincodelist: Array<pincodelist>, val areas: Array<String>
    )

    /**
     * The generated componentN functions follow this declaration order, so reordering or inserting
     * fields changes what destructuring callers receive.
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
}
