package io.gallero.genericdocument.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A document read: its type name and its fields.
 */
@Parcelize
data class GenericDocument(
    @JvmField val typeName: String,
    @JvmField val fields: List<Field>
) : Parcelable {

    /**
     * One field: its type name, the value read and the confidence of the reading.
     */
    @Parcelize
    data class Field(
        @JvmField val typeName: String,
        @JvmField val value: String,
        @JvmField val confidence: Double
    ) : Parcelable
}
