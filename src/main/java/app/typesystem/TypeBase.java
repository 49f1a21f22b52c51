/*
 * Declares no members beyond TypeElement; many TypeSystem methods take or return it.
 */
package app.typesystem;

public interface TypeBase extends app.typesystem.TypeElement {
}
