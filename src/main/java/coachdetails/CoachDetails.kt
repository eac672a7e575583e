/*
 * Holds a coach's id and an optional user with name, phone and picture fields, each defaulting to
 * empty or null.
 */
package coachdetails

data class CoachDetails(val id: String = "", val user: User? = null) {
    data class User(
        val firstName: String? = null,
        val lastName: String? = null,
        val mobilePhoneNumber: String? = null,
        val pictureUrl: String? = null,
    )
}
