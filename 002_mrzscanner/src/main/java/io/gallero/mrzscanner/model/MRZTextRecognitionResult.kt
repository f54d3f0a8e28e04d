/*
 * Carries one recognized MRZ text line with its confidence; unlike MRZRecognitionResult, both
 * properties are mutable vars.
 */
package io.gallero.mrzscanner.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class MRZTextRecognitionResult(

    /**
     * Recognized string value
     */
    @JvmField
    var recognizedString: String,
    /**
     * Confidence value
     */
    @JvmField
    var confidenceValue: Double

) : Parcelable
