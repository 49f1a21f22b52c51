/*
 * Declares no members beyond TypeBase; TypeSystem.asExtended returns this type.
 */
package app.typesystem;

public interface ExtendedTypeB extends app.typesystem.TypeBase {
}
