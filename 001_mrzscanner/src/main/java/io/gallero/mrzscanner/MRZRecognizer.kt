package io.gallero.mrzscanner

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.core.SelfDisposable
import io.gallero.mrzscanner.model.MRZGenericDocument

/**
 * Recognizes MRZ information for a variety of images.
 */
class MRZRecognizer : SelfDisposable() {

    /**
     * Returns the native handle that runDisposing supplies to every external call below as
     * nativeImplPtr.
     */
    override external fun ctor(): Long

    /**
     * Receives the same handle that ctor produced.
     */
    override external fun dtor(nativeImplPtr: Long)

    private external fun recognize(
        nativeImplPtr: Long,
        nv21: ByteArray?,
        width: Int,
        height: Int,
        orientation: Int
    ): MRZGenericDocument?

    private external fun recognizeBGR(
        nativeImplPtr: Long,
        bgr: ByteArray?,
        width: Int,
        height: Int,
        orientation: Int
    ): MRZGenericDocument?

    private external fun recognizeJPEG(
        nativeImplPtr: Long,
        jpeg: ByteArray?,
        width: Int,
        height: Int,
        orientation: Int
    ): MRZGenericDocument?

    private external fun recognizeInAreaJPEG(
        nativeImplPtr: Long,
        jpeg: ByteArray?,
        width: Int,
        height: Int,
        orientation: Int,
        areaLeft: Int,
        areaTop: Int,
        areaWidth: Int,
        areaHeight: Int,
        detectMRZ: Boolean
    ): MRZGenericDocument?

    private external fun recognizeBitmap(
        nativeImplPtr: Long,
        bitmap: Bitmap?,
        orientation: Int
    ): MRZGenericDocument?

    private external fun recognizeInAreaNV21(
        nativeImplPtr: Long,
        nv21: ByteArray?,
        width: Int,
        height: Int,
        orientation: Int,
        areaLeft: Int,
        areaTop: Int,
        areaWidth: Int,
        areaHeight: Int,
        detectMRZ: Boolean
    ): MRZGenericDocument?

    private external fun parseStringNative(
        nativeImplPtr: Long,
        mrzString: String
    ): MRZGenericDocument?

    /**
     * Performs the MRZ recognition on the given data.
     */
    fun recognizeMRZ(nv21: ByteArray?, width: Int, height: Int, orientation: Int): MRZGenericDocument? {
        // A null frame array is passed unchanged to native code; this wrapper adds no size or null
        // checks.
        return runDisposing {
            recognize(it, nv21, width, height, orientation)
        }
    }

    /**
     * Performs the MRZ recognition on the given data.
     */
    fun recognizeMRZBGR(bgr: ByteArray?, width: Int, height: Int, orientation: Int): MRZGenericDocument? {
        return runDisposing {
            recognizeBGR(it, bgr, width, height, orientation)
        }
    }

    /**
     * Performs the MRZ recognition on the given data.
     */
    fun recognizeMRZJPEG(jpeg: ByteArray?, width: Int, height: Int, orientation: Int): MRZGenericDocument? {
        return runDisposing {
            recognizeJPEG(it, jpeg, width, height, orientation)
        }
    }

    /**
     * Performs the MRZ recognition in the given subarea of the raw JPEG frame data.
     */
    fun recognizeMRZInAreaJPEG(jpeg: ByteArray?, width: Int, height: Int, orientation: Int, areaRect: Rect, detectMRZ: Boolean): MRZGenericDocument? {
        return runDisposing {
            // Rect.width() and height() are right minus left and bottom minus top. So Rect(10, 20,
            // 110, 70) sends left 10, top 20, width 100 and height 50. An inverted rect sends
            // negative sizes unchanged.
            recognizeInAreaJPEG(it, jpeg, width, height, orientation, areaRect.left, areaRect.top,
                    areaRect.width(), areaRect.height(), detectMRZ)
        }
    }

    /**
     * Performs the MRZ recognition on the given data.
     */
    fun recognizeMRZBitmap(bitmap: Bitmap?, orientation: Int): MRZGenericDocument? {
        // No width or height is passed here, unlike the byte-array variants; only the orientation
        // accompanies the bitmap.
        return runDisposing {
            recognizeBitmap(it, bitmap, orientation)
        }
    }

    /**
     * Performs the MRZ recognition on the given subarea of the NV21 frame data.
     */
    fun recognizeInAreaNV21(nv21: ByteArray?, width: Int, height: Int, orientation: Int,
                                              areaRect: Rect, detectMRZ: Boolean): MRZGenericDocument? {
        return runDisposing {
            // The area is converted the same way as in recognizeMRZInAreaJPEG.
            recognizeInAreaNV21(it, nv21, width, height, orientation, areaRect.left, areaRect.top,
                    areaRect.width(), areaRect.height(), detectMRZ)
        }
    }

    /**
     * Parses the MRZ string.
     *
     * @param mrzString A string which contains the MRZ lines.
     * @return The parsed MRZ data.
     */
    fun parseMRZString(mrzString: String): MRZGenericDocument? {
        // The whole string goes to native parsing as is; lines are not split or checked here.
        return runDisposing {
            parseStringNative(it, mrzString)
        }
    }
}
