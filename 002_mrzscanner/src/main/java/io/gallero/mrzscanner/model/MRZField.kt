/*
 * Holds one recognized field's text, its average confidence and its name as a Parcelable data
 * class with fields exposed through @JvmField. Two secondary constructors build it either from a
 * name alone or from a raw Int name code, which is mapped through fieldNameFromInt.
 */
package io.gallero.mrzscanner.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 *  Machine Readable Zone Field information
 */
@Parcelize
data class MRZField(@JvmField val value: String,
                    @JvmField val averageRecognitionConfidence: Double,
                    @JvmField val name: MRZFieldName) : Parcelable {

    /**
     * Yields a field with an empty value and 0.0 confidence for the given name.
     */
    constructor(name: MRZFieldName) : this("", 0.0, name)

    /**
     * The argument order differs from the primary constructor: the name code comes first, then the
     * value and then the confidence.
     */
    constructor(name: Int, value: String, confidenceValue: Double) : this(
        value,
        confidenceValue,
        fieldNameFromInt(name)
    )

    companion object {
        // Codes 1 to 18 each map to a fixed name; for example, 7 gives DateOfBirth. Zero,
        // negatives and anything above 18 give Unknown.
        @JvmStatic fun fieldNameFromInt(nameRawValue: Int): MRZFieldName {
            return when (nameRawValue) {
                1 -> MRZFieldName.DocumentCode
                2 -> MRZFieldName.IssuingStateOrOrganization
                3 -> MRZFieldName.DepartmentOfIssuance
                4 -> MRZFieldName.FirstName
                5 -> MRZFieldName.LastName
                6 -> MRZFieldName.Nationality
                7 -> MRZFieldName.DateOfBirth
                8 -> MRZFieldName.Gender
                9 -> MRZFieldName.DateOfExpiry
                10 -> MRZFieldName.PersonalNumber
                11 -> MRZFieldName.TravelDocType
                12 -> MRZFieldName.Optional1
                13 -> MRZFieldName.Optional2
                14 -> MRZFieldName.DiscreetIssuingStateOrOrganization
                15 -> MRZFieldName.KindOfDocument
                16 -> MRZFieldName.PINCode
                17 -> MRZFieldName.LanguageCode
                18 -> MRZFieldName.VersionNumber
                else -> MRZFieldName.Unknown
            }
        }
    }
}
