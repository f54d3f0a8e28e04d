/*
 * Checks the second module's model: a recognition result survives a Parcel round trip, fields are
 * found by name, and codes outside the enums fall back to Unknown or Undefined.
 */
package io.gallero.mrzscanner.model

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelTest {

    private val result = MRZRecognitionResult(listOf(MRZField(1, "L898902C3", 0.9)), 1, 2, 1, false,
        listOf(MRZTextRecognitionResult("L898902C36UTO", 0.9)), listOf(MRZCheckDigit('6'.code.toByte(), true, 1)))

    @Test
    fun recognitionResultSurvivesParcel() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(result, 0)
        parcel.setDataPosition(0)
        val copy = parcel.readParcelable(javaClass.classLoader, MRZRecognitionResult::class.java)!!
        // The lines are compared by their string and confidence, so the rest of the result is
        // compared with the lines emptied on both sides.
        assertEquals(result.copy(recognizedMRZLines = listOf()), copy.copy(recognizedMRZLines = listOf()))
        assertEquals("L898902C36UTO" to 0.9, copy.recognizedMRZLines.single().run { recognizedString to confidenceValue })
    }

    @Test
    fun fieldByNameFindsFieldsAndGivesEmptyOneForAbsentName() {
        assertEquals("L898902C3", result.documentCodeField().value)
        // An absent name gives an empty field: empty value, zero confidence and the name that was
        // asked for.
        assertEquals(MRZField("", 0.0, MRZFieldName.PINCode), result.PINCodeField())
    }

    @Test
    fun unknownCodesMapToUnknownAndUndefined() {
        // Field codes run from 0 to 18, so 19 is past the end; check-digit type 9 maps to
        // Undefined and so to 0.
        assertEquals(MRZFieldName.Unknown, MRZField.fieldNameFromInt(19))
        assertEquals(MRZCheckDigitType.MRZCheckDigitTypeUndefined, MRZCheckDigit.checkDigitTypeFromInt(0))
        assertEquals(0, MRZCheckDigit(0, false, 9).intValueFromMRZCheckDigitType())
        assertEquals(MRZDocumentType.Undefined, MRZRecognitionResult(emptyList(), 0, 0, 6, false, emptyList(), emptyList()).travelDocType)
    }
}
