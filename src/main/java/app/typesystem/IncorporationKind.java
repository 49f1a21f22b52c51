/*
 * Three modes passed to TypeSystem.incorporate and returned by kindOf.
 */
package app.typesystem;

public enum IncorporationKind {
  FOR_SUBTYPING,
  FOR_INCORPORATION,
  FROM_EXPRESSION
}
