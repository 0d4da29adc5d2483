package com.welneno.connect.services

// Nested data classes that carry the basic, religion and professional information edits.
class Model {

    /**
     * Height and weight are whole numbers; data class equality compares every field, so two edits
     * are equal only when all values match.
     */
    data class basic_info_edit(
        val id: String,
        val fullname: String,
        val profile_createdby: String,
        val dob: String,
        val marital_status: String,
        val gender: String,
        val height: Int,
        val weight: Int,
        val body_type: String,
        val complexion: String,
        val physical_status: String,
        val blood_group: String,
        val birth_time: String,
        val place_of_birth: String
    )

    /**
     * Repeats the dob field that the basic and professional edits also carry.
     */
    data class religion_info_edit(
        val id:String,
        val religion: String,
        val caste: String,
        val subcaste: String,
        val star: String,
        val raasi: String,
        val dosham: String,
        val gothra: String,
        val dob:String
    )

    /**
     * Income is a whole number, and every field is non-null, so each edit must supply a value for
     * every field.
     */
    data class professional_info_deit(
        val id: String,
        val highest_education: String,
        val college_institution: String,
        val education_details: String,
        val employed_in: String,
        val occupation: String,
        val income: Int,
        val dob:String
    )


}
