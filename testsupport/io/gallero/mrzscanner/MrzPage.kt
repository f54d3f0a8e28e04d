/*
 * Renders test pages for both recognizer modules and exports them in each input format: ARGB
 * pixels, JPEG, NV21 and BGR bytes. It holds specimen lines for three formats, and MRZ_TOP marks
 * where the lines start so area tests can crop to them.
 */
package io.gallero.mrzscanner

import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** The specimens of ICAO 9303: a passport (TD3), an ID card (TD1) and a visa (MRV-B). */
val TD3 = arrayOf("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<", "L898902C36UTO7408122F1204159ZE184226B<<<<<10")
val TD1 = arrayOf("I<UTOD231458907<<<<<<<<<<<<<<<", "7408122F1204159UTO<<<<<<<<<<<6", "ERIKSSON<<ANNA<MARIA<<<<<<<<<<")
val MRVB = arrayOf("V<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<", "L8988901C4XXX4009078F9612109<<<<<<<<")

/** The MRZ lines of a page stand between here and its bottom. */
const val MRZ_TOP = 180

/**
 * A test page for both recognizer modules: a title and the given lines below it, drawn in a
 * monospaced font on white, turned counter-clockwise by a quarter [quarterTurns] times, in the
 * forms that the recognizers take.
 */
class MrzPage(vararg lines: String, quarterTurns: Int = 0) {

    /**
     * A var because each quarter turn replaces it with a new, transposed image.
     */
    private var image = BufferedImage(1000, 360, BufferedImage.TYPE_INT_RGB)

    init {
        val graphics = image.createGraphics()
        graphics.color = Color.WHITE
        graphics.fillRect(0, 0, image.width, image.height)
        graphics.color = Color.BLACK
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        graphics.font = Font(Font.MONOSPACED, Font.PLAIN, 30)
        graphics.drawString("SPECIMEN", 40, 80)
        // Baselines fall at 230, 275 and 320, all below MRZ_TOP and within the 360-pixel height.
        lines.forEachIndexed { i, line -> graphics.drawString(line, 40, MRZ_TOP + 50 + 45 * i) }
        repeat(quarterTurns) {
            val page = image
            image = BufferedImage(page.height, page.width, BufferedImage.TYPE_INT_RGB)
            // Pixel (x, y) goes to (y, width − 1 − x), a counter-clockwise quarter turn; a 1000 ×
            // 360 page becomes 360 × 1000.
            for (y in 0 until page.height) for (x in 0 until page.width) image.setRGB(y, page.width - 1 - x, page.getRGB(x, y))
        }
    }

    val width get() = image.width

    val height get() = image.height

    fun argb(): IntArray = image.getRGB(0, 0, width, height, null, 0, width)

    fun jpeg(): ByteArray = ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()

    /** The grey Y plane, then the chroma of a grey picture. */
    fun nv21(): ByteArray = argb().map { it.toByte() }.toByteArray() + ByteArray(width * height / 2) { -128 }

    /**
     * Three bytes per pixel, taken from the lowest: blue, green, red.
     */
    fun bgr(): ByteArray = argb().flatMap { listOf(it.toByte(), (it shr 8).toByte(), (it shr 16).toByte()) }.toByteArray()
}
