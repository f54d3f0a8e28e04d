/*
 * Field names a result can carry, in code order; Unknown comes first and also takes codes past
 * VersionNumber.
 */
package io.gallero.mrzscanner.model

/**
 * Names of the MRZ fields.
 */
enum class MRZFieldName {
    Unknown,
    DocumentCode,
    IssuingStateOrOrganization,
    DepartmentOfIssuance,
    FirstName,
    LastName,
    Nationality,
    DateOfBirth,
    Gender,
    DateOfExpiry,
    PersonalNumber,
    TravelDocType,
    Optional1,
    Optional2,
    DiscreetIssuingStateOrOrganization,
    KindOfDocument,
    PINCode,
    LanguageCode,
    VersionNumber
}
