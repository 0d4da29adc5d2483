/*
 * Holds the option lists that spinners show, as plain string arrays shared by every reader. Some
 * lists come in pairs of equal length: a label array to display and a value array at the same
 * index, so a position chosen in one picks the matching entry in the other. Array elements are
 * mutable, so writing into one would change it for every reader.
 */
package com.welneno.connect.services

/**
 * Fixed lists behind the spinners. Where a list starts with "Any", that first entry is the
 * search placeholder; the edit and signup screens drop or replace it.
 */
object Data {

    /**
     * A compile-time constant; the tests pass it as the domain argument of the forgot-password
     * request.
     */
    const val domainid: String = "1001"

    /**
     * The signup screen shows this list without its first entry, so its mother-tongue spinner
     * starts at "Tamil".
     */
    val lang: Array<String> = arrayOf(
        "Any", "Tamil", "Malayalam", "Telugu", "Kannada", "Hindi", "Marathi", "Bengali",
        "Gujarati", "Punjabi", "Urdu", "Odia", "English"
    )

    val country: Array<String> = arrayOf(
        "Any", "India", "Sri Lanka", "Nepal", "United Arab Emirates", "Saudi Arabia", "Qatar",
        "Kuwait", "Oman", "Bahrain", "Singapore", "Malaysia", "United Kingdom", "United States",
        "Canada", "Australia", "Germany"
    )

    /**
     * Holds 15 codes, one per dialling code, while country has 16 countries after "Any". "+1"
     * stands for both United States and Canada, so positions in the two arrays do not line up.
     */
    val country_code: Array<String> = arrayOf(
        "+91", "+94", "+977", "+971", "+966", "+974", "+965", "+968", "+973", "+65", "+60",
        "+44", "+1", "+61", "+49"
    )

    /**
     * Ages 18 to 60 inclusive, 43 entries, with no "Any" placeholder.
     */
    val agelist: Array<String> = arrayOf(
        "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
        "31", "32", "33", "34", "35", "36", "37", "38", "39", "40", "41", "42", "43", "44", "45",
        "46", "47", "48", "49", "50", "51", "52", "53", "54", "55", "56", "57", "58", "59", "60"
    )

    val education: Array<String> = arrayOf(
        "Any", "Doctorate", "M.E / M.Tech", "MBA", "MCA", "M.Sc", "M.A", "M.Com", "MBBS",
        "B.E / B.Tech", "B.Sc", "B.A", "B.Com", "BCA", "BBA", "Diploma", "Higher Secondary",
        "Secondary", "Others"
    )

    val employedin: Array<String> = arrayOf(
        "Government", "Private", "Business", "Self Employed", "Defence", "Not Working"
    )

    val dosham: Array<String> = arrayOf(
        "No", "Chevvai Dosham", "Rahu Dosham", "Kethu Dosham", "Sarpa Dosham", "Don't Know"
    )

    /**
     * Paired by index with heightvalue; both have 24 entries, with "Any" first.
     */
    val heightname: Array<String> = arrayOf(
        "Any", "4 Ft 8 In", "4 Ft 9 In", "4 Ft 10 In", "4 Ft 11 In",
        "5 Ft 0 In", "5 Ft 1 In", "5 Ft 2 In", "5 Ft 3 In", "5 Ft 4 In", "5 Ft 5 In",
        "5 Ft 6 In", "5 Ft 7 In", "5 Ft 8 In", "5 Ft 9 In", "5 Ft 10 In", "5 Ft 11 In",
        "6 Ft 0 In", "6 Ft 1 In", "6 Ft 2 In", "6 Ft 3 In", "6 Ft 4 In", "6 Ft 5 In", "6 Ft 6 In"
    )

    /**
     * Each value joins the feet and inch digits of the label at the same index, so "4 Ft 10 In"
     * becomes "410" and "5 Ft 0 In" becomes "50".
     */
    val heightvalue: Array<String> = arrayOf(
        "Any", "48", "49", "410", "411",
        "50", "51", "52", "53", "54", "55",
        "56", "57", "58", "59", "510", "511",
        "60", "61", "62", "63", "64", "65", "66"
    )

    /**
     * Paired by index with weightvalue: 61 entries from 40 to 100, where each value is the label
     * without " Kgs".
     */
    val weightname: Array<String> = arrayOf(
        "40 Kgs", "41 Kgs", "42 Kgs", "43 Kgs", "44 Kgs", "45 Kgs", "46 Kgs", "47 Kgs", "48 Kgs",
        "49 Kgs", "50 Kgs", "51 Kgs", "52 Kgs", "53 Kgs", "54 Kgs", "55 Kgs", "56 Kgs", "57 Kgs",
        "58 Kgs", "59 Kgs", "60 Kgs", "61 Kgs", "62 Kgs", "63 Kgs", "64 Kgs", "65 Kgs", "66 Kgs",
        "67 Kgs", "68 Kgs", "69 Kgs", "70 Kgs", "71 Kgs", "72 Kgs", "73 Kgs", "74 Kgs", "75 Kgs",
        "76 Kgs", "77 Kgs", "78 Kgs", "79 Kgs", "80 Kgs", "81 Kgs", "82 Kgs", "83 Kgs", "84 Kgs",
        "85 Kgs", "86 Kgs", "87 Kgs", "88 Kgs", "89 Kgs", "90 Kgs", "91 Kgs", "92 Kgs", "93 Kgs",
        "94 Kgs", "95 Kgs", "96 Kgs", "97 Kgs", "98 Kgs", "99 Kgs", "100 Kgs"
    )

    val weightvalue: Array<String> = arrayOf(
        "40", "41", "42", "43", "44", "45", "46", "47", "48",
        "49", "50", "51", "52", "53", "54", "55", "56", "57",
        "58", "59", "60", "61", "62", "63", "64", "65", "66",
        "67", "68", "69", "70", "71", "72", "73", "74", "75",
        "76", "77", "78", "79", "80", "81", "82", "83", "84",
        "85", "86", "87", "88", "89", "90", "91", "92", "93",
        "94", "95", "96", "97", "98", "99", "100"
    )

    val bodytype: Array<String> = arrayOf("Slim", "Average", "Athletic", "Heavy")

    val complexion: Array<String> = arrayOf(
        "Very Fair", "Fair", "Wheatish", "Wheatish Brown", "Dark"
    )

    val createdBy: Array<String> = arrayOf("Self", "Parents", "Sibling", "Relative", "Friend")

    /**
     * Sibling counts from 0 to 5, as strings.
     */
    val bro_sis: Array<String> = arrayOf("0", "1", "2", "3", "4", "5")

    /**
     * "Any" followed by 27 star names.
     */
    val star: Array<String> = arrayOf(
        "Any", "Ashwini", "Bharani", "Krittika", "Rohini", "Mrigashira", "Ardra", "Punarvasu",
        "Pushya", "Ashlesha", "Magha", "Purva Phalguni", "Uttara Phalguni", "Hasta", "Chitra",
        "Swati", "Vishakha", "Anuradha", "Jyeshtha", "Mula", "Purva Ashadha", "Uttara Ashadha",
        "Shravana", "Dhanishta", "Shatabhisha", "Purva Bhadrapada", "Uttara Bhadrapada", "Revati"
    )

    /**
     * Paired by index with raasivalue, which keeps only the name before the bracketed sign; for
     * example, "Mesham (Aries)" maps to "Mesham".
     */
    val raasiname: Array<String> = arrayOf(
        "Mesham (Aries)", "Rishabam (Taurus)", "Mithunam (Gemini)", "Kadagam (Cancer)",
        "Simmam (Leo)", "Kanni (Virgo)", "Thulam (Libra)", "Viruchigam (Scorpio)",
        "Dhanusu (Sagittarius)", "Magaram (Capricorn)", "Kumbam (Aquarius)", "Meenam (Pisces)"
    )

    val raasivalue: Array<String> = arrayOf(
        "Mesham", "Rishabam", "Mithunam", "Kadagam", "Simmam", "Kanni", "Thulam", "Viruchigam",
        "Dhanusu", "Magaram", "Kumbam", "Meenam"
    )
}
