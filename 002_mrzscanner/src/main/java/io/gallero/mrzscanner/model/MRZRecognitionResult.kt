/*
 * Holds the outcome of one MRZ recognition as a parcelable data class. It carries the extracted
 * fields, the check-digit counts and details, the recognized text lines, a success flag and the
 * document type. A secondary constructor takes the document type as an integer, converts it with
 * the companion's docTypeFromInt, and then delegates to the primary constructor. Every named
 * accessor funnels into fieldByName, which searches fields in order and falls back to an MRZField
 * built from just the name, so lookups never return null.
 */
package io.gallero.mrzscanner.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MRZRecognitionResult(

    /**
     * MRZ Fields of recognized Document
     */
    @JvmField
    val fields: List<MRZField>,
    /**
     * Number of valid check digits
     */
    @JvmField
    val validCheckDigitsCount: Int,
    /**
     * Number of check digits
     */
    @JvmField
    val checkDigitsCount: Int,
    /**
     * MRZ recognition successful flag
     */
    @JvmField
    val recognitionSuccessful: Boolean,
    /**
     * The [MRZDocumentType] of the detected [fields]
     */
    @JvmField
    val travelDocType: MRZDocumentType,
    /**
     * A list of [MRZTextRecognitionResult]
     */
    @JvmField
    val recognizedMRZLines: List<MRZTextRecognitionResult>,
    /**
     * A list of [MRZCheckDigit]
     */
    @JvmField
    val checkDigits: List<MRZCheckDigit>
) : Parcelable {
    /**
     * The Int document type comes before recognitionSuccessful here, while the primary constructor
     * puts the flag before the type, so callers switching between the two must reorder those
     * arguments.
     */
    constructor(
        fields: List<MRZField>,
        validCheckDigitsCount: Int,
        checkDigitsCount: Int,
        travelDocTypeValue: Int,
        recognitionSuccessful: Boolean,
        recognizedMRZLines: List<MRZTextRecognitionResult>,
        checkDigits: List<MRZCheckDigit>
    ) : this(
        fields,
        validCheckDigitsCount,
        checkDigitsCount,
        recognitionSuccessful,
        docTypeFromInt(travelDocTypeValue),
        recognizedMRZLines,
        checkDigits
    )

    fun fieldByName(name: MRZFieldName): MRZField {
        // The first entry with a matching name wins, so any later duplicates in fields are never
        // returned. A missing name yields a newly constructed MRZField on every call rather than a
        // shared placeholder.
        return fields.find { it.name == name } ?: MRZField(name)
    }

    /**
     * Each accessor from here on is fieldByName with one fixed MRZFieldName, so all of them share
     * its first-match and fallback behavior.
     */
    fun documentCodeField(): MRZField = fieldByName(MRZFieldName.DocumentCode)

    fun issuingStateOrOrganizationField(): MRZField = fieldByName(MRZFieldName.IssuingStateOrOrganization)

    fun departmentOfIssuanceField(): MRZField = fieldByName(MRZFieldName.DepartmentOfIssuance)

    fun firstNameField(): MRZField = fieldByName(MRZFieldName.FirstName)

    fun lastNameField(): MRZField = fieldByName(MRZFieldName.LastName)

    fun nationalityField(): MRZField = fieldByName(MRZFieldName.Nationality)

    fun dateOfBirthField(): MRZField = fieldByName(MRZFieldName.DateOfBirth)

    fun genderField(): MRZField = fieldByName(MRZFieldName.Gender)

    fun dateOfExpiryField(): MRZField = fieldByName(MRZFieldName.DateOfExpiry)

    fun personalNumberField(): MRZField = fieldByName(MRZFieldName.PersonalNumber)

    fun travelDocTypeField(): MRZField = fieldByName(MRZFieldName.TravelDocType)

    fun optional1Field(): MRZField = fieldByName(MRZFieldName.Optional1)

    fun optional2Field(): MRZField = fieldByName(MRZFieldName.Optional2)

    fun discreetIssuingStateOrOrganizationField(): MRZField = fieldByName(MRZFieldName.DiscreetIssuingStateOrOrganization)

    fun kindOfDocumentField(): MRZField = fieldByName(MRZFieldName.KindOfDocument)

    fun PINCodeField(): MRZField = fieldByName(MRZFieldName.PINCode)

    fun languageCodeField(): MRZField = fieldByName(MRZFieldName.LanguageCode)

    fun versionNumberField(): MRZField = fieldByName(MRZFieldName.VersionNumber)

    /**
     * docTypeFromInt is private, so the Int-to-type mapping is reachable only through the
     * secondary constructor.
     */
    companion object {

        /**
         * Maps a numeric travel document type value to its [MRZDocumentType].
         *
         * @param travelDocType travel document type
         * @return [MRZDocumentType]
         */
        @JvmStatic
        private fun docTypeFromInt(travelDocType: Int): MRZDocumentType = when (travelDocType) {
            // For example, 3 maps to Visa, while 0, 6 or any negative value falls through to
            // Undefined.
            1 -> MRZDocumentType.Passport
            2 -> MRZDocumentType.TravelDocument
            3 -> MRZDocumentType.Visa
            4 -> MRZDocumentType.IDCard
            5 -> MRZDocumentType.SwissDriverLicense
            else -> MRZDocumentType.Undefined
        }
    }
}
