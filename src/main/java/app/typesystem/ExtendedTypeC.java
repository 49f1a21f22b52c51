/*
 * Declares no members of its own beyond those inherited from TypeNode.
 */
package app.typesystem;

public interface ExtendedTypeC extends app.typesystem.TypeNode {
}
