/*
 * Holds one check digit's character, its validation flag and its type as a Parcelable data class
 * whose properties are exposed as plain fields through @JvmField. A secondary constructor accepts
 * the type as a raw Int and maps it with checkDigitTypeFromInt, and intValueFromMRZCheckDigitType
 * maps it back, so codes 0 to 5 round-trip unchanged.
 */
package io.gallero.mrzscanner.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 *  MRZField check digit information
 */
@Parcelize
data class MRZCheckDigit (@JvmField var checkDigitCharacter: Byte,
                          @JvmField var successfullyValidated: Boolean,
                          @JvmField var type: MRZCheckDigitType) : Parcelable {

    /**
     * Takes the type as an Int; for example, 3 becomes MRZCheckDigitTypeExpirationDate.
     */
    constructor(checkDigitCharacter: Byte, successfullyValidated: Boolean, type: Int) : this(
        checkDigitCharacter,
        successfullyValidated,
        checkDigitTypeFromInt(type)
    )

    companion object {
        // Any value outside 1 to 5, including 0, negatives and 6 or more, falls to
        // MRZCheckDigitTypeUndefined.
        @JvmStatic fun checkDigitTypeFromInt(typeRawValue: Int): MRZCheckDigitType {
            return when (typeRawValue) {
                1 -> MRZCheckDigitType.MRZCheckDigitTypeDocumentNumber
                2 -> MRZCheckDigitType.MRZCheckDigitTypeDateOfBirth
                3 -> MRZCheckDigitType.MRZCheckDigitTypeExpirationDate
                4 -> MRZCheckDigitType.MRZCheckDigitTypePersonalNumber
                5 -> MRZCheckDigitType.MRZCheckDigitTypeGeneral
                else -> MRZCheckDigitType.MRZCheckDigitTypeUndefined
            }
        }
    }

    /**
     * This when has no else branch, so any new MRZCheckDigitType constant needs its own branch
     * here to keep the expression exhaustive. An Undefined type always yields 0.
     */
    fun intValueFromMRZCheckDigitType(): Int =
        when (type) {
            MRZCheckDigitType.MRZCheckDigitTypeUndefined -> {
                0
            }
            MRZCheckDigitType.MRZCheckDigitTypeDocumentNumber -> {
                1
            }
            MRZCheckDigitType.MRZCheckDigitTypeDateOfBirth -> {
                2
            }
            MRZCheckDigitType.MRZCheckDigitTypeExpirationDate -> {
                3
            }
            MRZCheckDigitType.MRZCheckDigitTypePersonalNumber -> {
                4
            }
            MRZCheckDigitType.MRZCheckDigitTypeGeneral -> {
                5
            }
        }
}
