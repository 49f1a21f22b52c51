/*
 * Declares the queries and conversions over the type model on top of the subtype check inherited
 * from TypeRelation. The predicates test elements, bases, nodes and keys. The converters move
 * between the base, node, ref, key and spec views and the extended forms. The lookups return
 * bounds, members, children and indexed elements. Callers work only through these signatures.
 */
package app.typesystem;

import types.TypeState;

import java.util.Collection;
import java.util.List;

public interface TypeSystem extends TypeRelation {
  boolean isRaw(TypeElement type);

  boolean isParameterized(TypeElement type);

  List findBounds(TypeBase base, TypeNode node);

  boolean isResolved(TypeNode node);

  /**
   * fromExtended maps the other way, from an ExtendedTypeB to a TypeBase.
   */
  ExtendedTypeB asExtended(TypeBase base);

  TypeElement normalize(TypeElement type);

  TypeSpec specify(TypeElement type);

  TypeBase incorporate(TypeBase base, IncorporationKind kind);

  boolean isVariable(TypeBase base);

  boolean isNullable(TypeNode node);

  boolean isCaptured(TypeBase base);

  boolean isWildcard(TypeNode node);

  TypeBase baseOf(TypeElement type);

  boolean isFlexible(TypeElement type);

  /**
   * One of three index-based element accessors, with getElement and elementAtIndex, each taking a
   * different owner type.
   */
  Element elementAt(TypeElement type, int index);

  TypeElement intersect(List list);

  List membersOf(TypeRef ref);

  int countElements(ElementCollection collection);

  ExtendedTypeA resolveKey(TypeKey key);

  TypeNode nodeOf(TypeElement type);

  TypeRef refOf(TypeNode node);

  TypeBase fromExtended(ExtendedTypeB extended);

  Element elementOf(TypeElement type);

  boolean isRecursive(TypeBase base);

  TypeKey keyOf(TypeBase base);

  List boundsOf(TypeElement type);

  boolean isError(TypeBase base);

  TypeElement typeOf(TypeKey key);

  TypeBase copyOf(TypeElement type);

  TypeState.Description describe(TypeBase base);

  TypeBase fromSpec(TypeSpec spec);

  /**
   * Both with-methods take a boolean flag and return a value of the same type they receive.
   */
  TypeElement withNullability(TypeElement type, boolean flag);

  TypeBase withMutability(TypeBase base, boolean flag);

  Element elementFor(ExtendedTypeA extended);

  TypeNode nodeFor(TypeBase base);

  ElementCollection elementsOf(TypeBase base);

  TypeBase specToBase(TypeSpec spec);

  List childrenOf(TypeNode node);

  Element getElement(ElementCollection collection, int index);

  boolean isTopLevel(TypeElement type);

  boolean isAttached(Element element);

  boolean isNamed(TypeNode node);

  boolean isPrimitive(TypeElement type);

  boolean isKnown(TypeKey key);

  /**
   * Both direction queries return Direction, whose string form is in, out or empty.
   */
  Direction directionOfRef(TypeRef ref);

  IncorporationKind kindOf(TypeKey key);

  TypeInfo infoOf(TypeSpec spec);

  boolean isEmpty(TypeNode node);

  Direction directionOfElement(Element element);

  boolean isSameNode(TypeNode first, TypeNode second);

  TypeElement ownerOf(Element element);

  int depthOf(TypeNode node);

  TypeBase toBase(TypeElement type);

  ExtendedTypeD extendedOf(TypeSpec spec);

  Element elementAtIndex(TypeBase base, int index);

  boolean isStable(TypeBase base);

  boolean matches(TypeRef ref, TypeNode node);

  boolean isAny(TypeBase base);

  boolean isNothing(TypeElement type);

  boolean isUnbounded(TypeNode node);

  boolean isDefinitelyNotNull(TypeElement type);

  Collection lookupAll(TypeNode node);

  Collection lookupAllFor(TypeBase base);

  boolean isInvariant(TypeNode node);

  TypeRef refAt(TypeNode node, int index);

  boolean isSealed(TypeElement type);

  boolean isOpen(TypeBase base);

  boolean isAnnotated(TypeElement type);

  boolean isDeprecated(TypeElement type);

  TypeBase simplify(TypeBase base);

  int sizeOf(TypeElement type);

  boolean isBound(TypeKey key);
}
