/*
 * Takes an authority name as a constructor argument without storing it as a property.
 */
package uz.simplex.classcom.models.registration

class AuthorityData(
    name: String,
)
