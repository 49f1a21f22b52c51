/*
 * Single query deciding whether one TypeBase is a subtype of another.
 */
package app.typesystem;

public interface TypeRelation {
  boolean isSubtypeOf(TypeBase sub, TypeBase sup);
}
