/*
 * Checks the first recognizer module end to end: MRZ text is parsed into a success flag, a
 * document type and a GenericDocument, and MrzPage renders the same specimens as NV21, BGR, JPEG
 * and bitmap frames for the image entry points, so each image test only checks success and
 * document type.
 */
package io.gallero.mrzscanner

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.mrzscanner.model.MRZGenericDocument
import io.gallero.mrzscanner.model.MRZGenericDocument.MRZDocumentType
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MRZRecognizerTest {

    private val recognizer = MRZRecognizer()
    private val page = MrzPage(*TD3)

    /**
     * Joins the lines with newlines into one MRZ string; the !! makes a null parse fail the test
     * at once.
     */
    private fun parse(vararg lines: String) = recognizer.parseMRZString(lines.joinToString("\n"))!!

    /**
     * Success and type are compared as one pair, so a failure shows both.
     */
    private fun assertRead(type: MRZDocumentType, result: MRZGenericDocument?) =
        assertEquals(true to type, result!!.recognitionSuccessful to result.documentType)

    @Test
    fun parsesTD3PassportWithEveryField() {
        val result = parse(*TD3)
        assertRead(MRZDocumentType.Passport, result)
        assertEquals("TD3", result.document!!.typeName)
        // Fields follow line order; the filler between given names becomes a space and trailing
        // fillers are dropped, as in ANNA MARIA and ZE184226B.
        assertEquals(listOf("TravelDocType" to "P", "IssuingStateOrOrganization" to "UTO", "LastName" to "ERIKSSON",
            "FirstName" to "ANNA MARIA", "DocumentCode" to "L898902C3", "Nationality" to "UTO", "DateOfBirth" to "740812",
            "Gender" to "F", "DateOfExpiry" to "120415", "PersonalNumber" to "ZE184226B"),
            result.document!!.fields.map { it.typeName to it.value })
        // Parsed text gives every field confidence 1.0.
        assertTrue(result.document!!.fields.all { it.confidence == 1.0 })
    }

    @Test
    fun parsesTD1CardAndTD2Visa() {
        assertRead(MRZDocumentType.IDCard, parse(*TD1))
        val visa = parse(*MRVB)
        assertRead(MRZDocumentType.Visa, visa)
        assertEquals("MRVB" to "Optional1", visa.document!!.typeName to visa.document!!.fields.last().typeName)
    }

    @Test
    fun wrongCheckDigitOrUnknownShapeIsNotSuccessful() {
        // Index 9 holds the document number's check digit 6; changing it to 5 still gives a
        // result, but not a successful one.
        assertFalse(parse(TD3[0], TD3[1].replaceRange(9, 10, "5")).recognitionSuccessful)
        // A 44-character TD3 line with a 30-character TD1 line fits no format, so the whole result
        // is unsuccessful, Undefined and without a document.
        assertEquals(MRZGenericDocument(false, MRZDocumentType.Undefined, null), parse(TD3[0], TD1[1]))
    }

    @Test
    fun recognizesNV21Frame() {
        assertRead(MRZDocumentType.Passport, recognizer.recognizeMRZ(page.nv21(), page.width, page.height, 0))
    }

    @Test
    fun recognizesBGRFrameTurnedByOrientation() {
        val turned = MrzPage(*TD1, quarterTurns = 1)
        // The page is turned a quarter counter-clockwise, and orientation 90 is passed with it.
        assertRead(MRZDocumentType.IDCard, recognizer.recognizeMRZBGR(turned.bgr(), turned.width, turned.height, 90))
    }

    @Test
    fun recognizesJPEG() {
        assertRead(MRZDocumentType.Passport, recognizer.recognizeMRZJPEG(page.jpeg(), page.width, page.height, 0))
    }

    @Test
    fun recognizesBitmap() {
        val bitmap = Bitmap.createBitmap(page.argb(), page.width, page.height, Bitmap.Config.ARGB_8888)
        assertRead(MRZDocumentType.Passport, recognizer.recognizeMRZBitmap(bitmap, 0))
    }

    @Test
    fun recognizesInAreasTakingTheLinesReadOrDetectingTheMRZ() {
        val whole = Rect(0, 0, page.width, page.height)
        assertRead(MRZDocumentType.Passport, recognizer.recognizeMRZInAreaJPEG(page.jpeg(), page.width, page.height, 0, Rect(0, MRZ_TOP, page.width, page.height), false))
        // With false, the lines read in the area are taken as they are, so the whole page, whose
        // title also lies in it, is not successful; with true, the zone is found first.
        assertFalse(recognizer.recognizeInAreaNV21(page.nv21(), page.width, page.height, 0, whole, false)!!.recognitionSuccessful)
        assertRead(MRZDocumentType.Passport, recognizer.recognizeInAreaNV21(page.nv21(), page.width, page.height, 0, whole, true))
    }

    @Test
    fun pageWithoutMRZIsNotSuccessful() {
        val blank = MrzPage()
        assertFalse(recognizer.recognizeMRZJPEG(blank.jpeg(), blank.width, blank.height, 0)!!.recognitionSuccessful)
    }

    @Test
    fun nullOrUndecodableInputGivesNull() {
        // A null frame, or bytes that do not decode as JPEG, give null rather than an unsuccessful
        // result.
        assertNull(recognizer.recognizeMRZ(null, page.width, page.height, 0))
        assertNull(recognizer.recognizeMRZJPEG(ByteArray(100), page.width, page.height, 0))
    }
}
