/*
 * Declares no members beyond TypeNode; TypeSystem.resolveKey returns this type.
 */
package app.typesystem;

public interface ExtendedTypeA extends app.typesystem.TypeNode {
}
