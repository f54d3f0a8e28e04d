package io.gallero.mrzscanner

import android.graphics.Bitmap
import android.graphics.Rect
import io.gallero.core.SelfDisposable
import io.gallero.mrzscanner.model.MRZRecognitionResult

/**
 * Machine Readable Zone Recognizer.
 *
 * @param cascadeFilePath Path to the cascade binary file.
 */
class MRZRecognizer(private val cascadeFilePath: String) : SelfDisposable() {

    /**
     * Hands the cascade path to the native constructor. The returned Long is an opaque native
     * handle that every external method below takes as its first argument, nativeImplPtr, and that
     * dtor takes as well.
     */
    override fun ctor(): Long = ctor(cascadeFilePath)

    /**
     * Recognizes a Machine Readable Zone.
     *
     * @param nv21 NV21 frame byte buffer.
     * @param width Frame width.
     * @param height Frame height.
     * @param orientation The orientation of a screen to the frame.
     *
     * @return The result of recognition.
     */
    fun recognizeMRZ(nv21: ByteArray?, width: Int, height: Int, orientation: Int): MRZRecognitionResult? =
        runDisposing { nativeImpl -> recognize(nativeImpl, nv21, width, height, orientation) }

    /**
     * Recognizes a Machine Readable Zone.
     *
     * @param bgr Any frame as byte buffer in BGR format.
     * @param width Frame width.
     * @param height Frame height.
     * @param orientation The orientation of a screen to the frame.
     *
     * @return The result of recognition.
     */
    fun recognizeMRZBGR(bgr: ByteArray?, width: Int, height: Int, orientation: Int): MRZRecognitionResult? =
        runDisposing { nativeImpl -> recognizeBGR(nativeImpl, bgr, width, height, orientation) }

    /**
     * Recognizes a Machine Readable Zone from a JPEG byte buffer.
     *
     * @param jpeg Any JPEG frame as byte buffer.
     * @param width Frame width.
     * @param height Frame height.
     * @param orientation The orientation of a screen to the frame.
     * @return The result of MRZ recognition.
     */
    fun recognizeMRZJPEG(jpeg: ByteArray?, width: Int, height: Int, orientation: Int): MRZRecognitionResult? =
            runDisposing { nativeImpl -> recognizeJPEG(nativeImpl, jpeg, width, height, orientation) }

    /**
     * Recognizes a Machine Readable Zone from a specified area from a JPEG byte buffer.
     *
     * @param jpeg Any JPEG frame as byte buffer.
     * @param width Frame width.
     * @param height Frame height.
     * @param orientation The orientation of a screen to the frame.
     * @param areaRect The area of the frame to recognize in.
     * @param detectMRZ Whether an MRZ should be detected in the area.
     * @return The result of MRZ recognition.
     */
    fun recognizeMRZInAreaJPEG(
        jpeg: ByteArray?, width: Int, height: Int,
        orientation: Int, areaRect: Rect,
        detectMRZ: Boolean
    ): MRZRecognitionResult? = runDisposing { nativeImpl ->
        recognizeInAreaJPEG(
            nativeImpl, jpeg, width, height, orientation,
            areaRect.left, areaRect.top, areaRect.width(), areaRect.height(),
            detectMRZ
        )
    }

    /**
     * Recognizes a Machine Readable Zone.
     *
     * @param bitmap The Bitmap object.
     * @param orientation The orientation of a screen to the bitmap.
     *
     * @return The result of recognition.
     */
    fun recognizeMRZBitmap(bitmap: Bitmap?, orientation: Int): MRZRecognitionResult? =
            runDisposing { nativeImpl -> recognizeBitmap(nativeImpl, bitmap, orientation) }

    /**
     * Recognizes a Machine Readable Zone from a specified area from an NV21 byte buffer.
     *
     * @param nv21 NV21 frame byte buffer.
     * @param width Frame width.
     * @param height Frame height.
     * @param orientation The orientation of a screen to the frame.
     * @param areaRect The area of the frame to recognize in.
     * @param detectMRZ Whether an MRZ should be detected in the area.
     * @return The result of MRZ recognition.
     */
    fun recognizeInAreaNV21(
        nv21: ByteArray?, width: Int, height: Int,
        orientation: Int, areaRect: Rect,
        detectMRZ: Boolean
    ): MRZRecognitionResult? = runDisposing { nativeImpl ->
        recognizeInAreaNV21(
            nativeImpl, nv21, width, height, orientation,
            areaRect.left, areaRect.top, areaRect.width(), areaRect.height(),
            detectMRZ
        )
    }

    /**
     * Parses MRZ text that was already read, without any image. Unlike the recognize methods, the
     * input here is non-null. The result may still be null.
     */
    fun parseMRZString(mrzString: String): MRZRecognitionResult? =
        runDisposing { nativeImpl -> parseStringNative( nativeImpl, mrzString) }

    /**
     * The path is passed through as given; nothing on this side checks that the file exists.
     */
    private external fun ctor(cascadeFilePath: String):Long

    /**
     * The area variants receive the Rect split into plain ints: left and top, then width() and
     * height(), which are right minus left and bottom minus top. For example, Rect(10, 20, 110,
     * 70) arrives as 10, 20, 100, 50, so right and bottom never reach the native side directly.
     */
    private external fun recognize(nativeImplPtr:Long, image: ByteArray?, width: Int, height: Int, screenOrientation: Int): MRZRecognitionResult?

    private external fun recognizeBGR(nativeImplPtr:Long, image: ByteArray?, width: Int, height: Int, screenOrientation: Int): MRZRecognitionResult?

    private external fun recognizeJPEG(nativeImplPtr:Long, image: ByteArray?, width: Int, height: Int, screenOrientation: Int): MRZRecognitionResult?

    private external fun recognizeInAreaJPEG(
        nativeImplPtr:Long,
        image:ByteArray?, imageWidth: Int, imageHeight: Int,
        screenOrientation: Int,
        areaLeft: Int, areaTop: Int, areaWidth: Int, areaHeight: Int,
        detectMRZ: Boolean): MRZRecognitionResult?

    private external fun recognizeBitmap(
        nativeImplPtr:Long,
        bitmap: Bitmap?, screenOrientation: Int
    ): MRZRecognitionResult?

    private external fun recognizeInAreaNV21(
        nativeImplPtr:Long,
        image:ByteArray?, imageWidth: Int, imageHeight: Int,
        screenOrientation: Int,
        areaLeft: Int, areaTop: Int, areaWidth: Int, areaHeight: Int,
        detectMRZ: Boolean
    ): MRZRecognitionResult?

    private external fun parseStringNative(nativeImplPtr:Long, mrzString: String): MRZRecognitionResult?

    override external fun dtor(nativeImplPtr: Long)
}
