/*
 * Checks that the first module's result model survives writing to and reading from a Parcel, and
 * that an unknown document type id falls back to Undefined.
 */
package io.gallero.mrzscanner.model

import android.os.Parcel
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.mrzscanner.model.MRZGenericDocument.MRZDocumentType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelTest {

    @Test
    fun genericDocumentSurvivesParcel() {
        val document = MRZGenericDocument(true, MRZDocumentType.Passport,
            GenericDocument("TD3", listOf(GenericDocument.Field("DocumentCode", "L898902C3", 0.9))))
        val parcel = Parcel.obtain()
        parcel.writeParcelable(document, 0)
        // The read position must be rewound to the start before reading back what was just
        // written.
        parcel.setDataPosition(0)
        assertEquals(document, parcel.readParcelable(javaClass.classLoader, MRZGenericDocument::class.java))
    }

    @Test
    fun unknownIdIsUndefined() {
        assertEquals(MRZDocumentType.Undefined, MRZDocumentType.fromId(9))
    }
}
