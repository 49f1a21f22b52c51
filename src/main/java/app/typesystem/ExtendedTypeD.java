/*
 * Declares no members beyond TypeSpec; TypeSystem.extendedOf returns this type.
 */
package app.typesystem;

public interface ExtendedTypeD extends app.typesystem.TypeSpec {
}
