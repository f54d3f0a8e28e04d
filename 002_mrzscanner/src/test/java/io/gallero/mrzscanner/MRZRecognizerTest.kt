/*
 * Checks the second recognizer module, whose result lists named fields, check digits with their
 * validation and the recognized lines. It covers parsing specimen text for each format, failing
 * check digits and unknown shapes, and reading MrzPage images in every input form: turned, in
 * areas, and with input it refuses.
 */
package io.gallero.mrzscanner

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.mrzscanner.model.*
import io.gallero.mrzscanner.model.MRZFieldName.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MRZRecognizerTest {

    // No cascade is served: the engine keeps the path and finds the zone by the shape of its lines.
    private val recognizer = MRZRecognizer("mrz.cascade")
    private val page = MrzPage(*TD3)

    /**
     * One newline-joined string per test; the !! fails at once on a null parse.
     */
    private fun parse(vararg lines: String) = recognizer.parseMRZString(lines.joinToString("\n"))!!

    /**
     * Success and document code are compared as one pair, so a failure shows both.
     */
    private fun assertPassport(result: MRZRecognitionResult?) =
        assertEquals(true to "L898902C3", result!!.recognitionSuccessful to result.documentCodeField().value)

    @Test
    fun parsesTD3PassportWithEveryFieldAndCheckDigit() {
        val result = parse(*TD3)
        assertPassport(result)
        assertEquals(MRZDocumentType.Passport, result.travelDocType)
        assertEquals(listOf(TravelDocType to "P", IssuingStateOrOrganization to "UTO", LastName to "ERIKSSON",
            FirstName to "ANNA MARIA", DocumentCode to "L898902C3", Nationality to "UTO", DateOfBirth to "740812",
            Gender to "F", DateOfExpiry to "120415", PersonalNumber to "ZE184226B"), result.fields.map { it.name to it.value })
        assertEquals("62910".mapIndexed { i, c -> MRZCheckDigit(c.code.toByte(), true, i + 1) }, result.checkDigits)
        assertEquals(5, result.validCheckDigitsCount)
        // Parsing text still reports the input lines as the recognized lines.
        assertEquals(TD3.toList(), result.recognizedMRZLines.map { it.recognizedString })
        assertEquals(1.0, result.firstNameField().averageRecognitionConfidence, 0.0)
    }

    @Test
    fun parsesTD1CardAndTD2Visa() {
        val card = parse(*TD1)
        assertEquals(MRZDocumentType.IDCard, card.travelDocType)
        assertEquals(listOf(true, "D23145890", "ANNA MARIA", "UTO", 4), card.run {
            // TD1 has four check digits: document number, birth date, expiry and the composite,
            // with none for a personal number.
            listOf(recognitionSuccessful, documentCodeField().value, firstNameField().value, nationalityField().value, checkDigitsCount) })
        val visa = parse(*MRVB)
        assertEquals(MRZDocumentType.Visa, visa.travelDocType)
        // The visa has three check digits, for document number, birth date and expiry, and no
        // composite.
        assertEquals(listOf(true, "L8988901C", 3), visa.run { listOf(recognitionSuccessful, documentCodeField().value, checkDigitsCount) })
    }

    @Test
    fun wrongCheckDigitFailsItAndTheComposite() {
        // Index 19 is the birth-date check digit 2; making it 3 fails that digit and the
        // composite, which covers it, leaving 3 of 5 valid.
        val result = parse(TD3[0], TD3[1].replaceRange(19, 20, "3"))
        assertFalse(result.recognitionSuccessful)
        assertEquals(3 to 5, result.validCheckDigitsCount to result.checkDigitsCount)
        assertEquals(listOf(MRZCheckDigitType.MRZCheckDigitTypeDateOfBirth, MRZCheckDigitType.MRZCheckDigitTypeGeneral),
            result.checkDigits.filter { !it.successfullyValidated }.map { it.type })
    }

    @Test
    fun ocrConfusionsAreMendedByTheKindOfField() {
        val result = parse(TD3[0], TD3[1].replace("UTO74O8", "UT0740O"))
        assertEquals(listOf(true, "UTO", "740812"), result.run { listOf(recognitionSuccessful, nationalityField().value, dateOfBirthField().value) })
    }

    @Test
    fun textOfNoKnownShapeIsNotSuccessful() {
        // Mixed TD3 and TD1 lines fit no format: there is still a result, but with no type and no
        // fields.
        val result = parse(TD3[0], TD1[1])
        assertEquals(listOf(false, MRZDocumentType.Undefined, 0), result.run { listOf(recognitionSuccessful, travelDocType, fields.size) })
    }

    @Test
    fun recognizesNV21FrameWithItsLines() {
        val result = recognizer.recognizeMRZ(page.nv21(), page.width, page.height, 0)
        assertPassport(result)
        // Each TD3 line is read as 44 characters, and line confidences lie in (0, 1].
        assertEquals(listOf(44, 44), result!!.recognizedMRZLines.map { it.recognizedString.length })
        assertTrue(result.recognizedMRZLines.all { it.confidenceValue > 0 && it.confidenceValue <= 1 })
    }

    @Test
    fun recognizesBGRFrameTurnedByOrientation() {
        val turned = MrzPage(*TD1, quarterTurns = 1)
        // The page, turned a quarter counter-clockwise, reads with orientation 90.
        val result = recognizer.recognizeMRZBGR(turned.bgr(), turned.width, turned.height, 90)!!
        assertEquals(true to MRZDocumentType.IDCard, result.recognitionSuccessful to result.travelDocType)
    }

    @Test
    fun recognizesJPEG() {
        assertPassport(recognizer.recognizeMRZJPEG(page.jpeg(), page.width, page.height, 0))
    }

    @Test
    fun recognizesBitmap() {
        assertPassport(recognizer.recognizeMRZBitmap(Bitmap.createBitmap(page.argb(), page.width, page.height, Bitmap.Config.ARGB_8888), 0))
    }

    @Test
    fun recognizesInAreasTakingTheLinesReadOrDetectingTheMRZ() {
        val whole = Rect(0, 0, page.width, page.height)
        assertPassport(recognizer.recognizeMRZInAreaJPEG(page.jpeg(), page.width, page.height, 0, Rect(0, MRZ_TOP, page.width, page.height), false))
        // With false, the area's lines are taken as read, so the whole page, title included,
        // fails; with true, the zone is detected first.
        assertFalse(recognizer.recognizeMRZInAreaJPEG(page.jpeg(), page.width, page.height, 0, whole, false)!!.recognitionSuccessful)
        assertPassport(recognizer.recognizeInAreaNV21(page.nv21(), page.width, page.height, 0, whole, true))
    }

    @Test
    fun pageWithoutMRZIsNotSuccessful() {
        val blank = MrzPage()
        val result = recognizer.recognizeMRZJPEG(blank.jpeg(), blank.width, blank.height, 0)!!
        assertEquals(false to MRZDocumentType.Undefined, result.recognitionSuccessful to result.travelDocType)
    }

    @Test
    fun nullShortOrOutsideInputGivesNull() {
        assertNull(recognizer.recognizeMRZ(null, page.width, page.height, 0))
        // An NV21 buffer of 1000 × 360 × 1.5 = 540,000 bytes is shorter than the 1,080,000 bytes a
        // BGR frame needs, so the result is null.
        assertNull(recognizer.recognizeMRZBGR(page.nv21(), page.width, page.height, 0))
        // The area starts at x 2000, outside the 1000-pixel-wide page, so the result is null.
        assertNull(recognizer.recognizeInAreaNV21(page.nv21(), page.width, page.height, 0, Rect(2000, 0, 2100, 50), true))
    }
}
