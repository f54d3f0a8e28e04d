/*
 * Holds one MRZ recognition result as a success flag, a document type and an optional
 * GenericDocument, and is parcelable so Android can pass it between components.
 */
package io.gallero.mrzscanner.model

import io.gallero.genericdocument.entity.GenericDocument
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class MRZGenericDocument(
    @JvmField val recognitionSuccessful: Boolean,
    @JvmField val documentType: MRZDocumentType,
    @JvmField val document: GenericDocument?
) : Parcelable {
    /**
     * Supported document types
     */
    enum class MRZDocumentType(val id: Int) {
        Undefined(0),
        CrewMemberCertificate(1),
        IDCard(2),
        Passport(3),
        Visa(4),
        SwissDriverLicense(5);

        companion object {
            @JvmStatic
            fun fromId(id: Int): MRZDocumentType {
                // Searches the values in order, so an id with no match, such as 7 or -1, yields
                // Undefined instead of throwing.
                return values().find { it.id == id } ?: Undefined
            }
        }
    }

}
