/*
 * Makes enrollment.EnrollmentApi available under the same name in the api package.
 */
package api

typealias EnrollmentApi = enrollment.EnrollmentApi
