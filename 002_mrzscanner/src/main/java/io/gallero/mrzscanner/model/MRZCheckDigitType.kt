/*
 * Lists what a check digit covers; Undefined comes first and stands for any unknown code.
 */
package io.gallero.mrzscanner.model

/**
 * What an MRZ check digit checks.
 */
enum class MRZCheckDigitType {
    MRZCheckDigitTypeUndefined,
    MRZCheckDigitTypeDocumentNumber,
    MRZCheckDigitTypeDateOfBirth,
    MRZCheckDigitTypeExpirationDate,
    MRZCheckDigitTypePersonalNumber,
    MRZCheckDigitTypeGeneral
}
