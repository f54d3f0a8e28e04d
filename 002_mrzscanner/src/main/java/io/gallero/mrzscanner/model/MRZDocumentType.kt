/*
 * Document kinds; Undefined, first, marks text that matched no format.
 */
package io.gallero.mrzscanner.model

/**
 * Types of the documents an MRZ is read from.
 */
enum class MRZDocumentType {
    Undefined,
    Passport,
    TravelDocument,
    Visa,
    IDCard,
    SwissDriverLicense
}
