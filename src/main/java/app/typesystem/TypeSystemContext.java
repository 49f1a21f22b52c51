package app.typesystem;

/**
 * Adds nothing, so implementers must supply every TypeSystem method.
 */
public interface TypeSystemContext extends TypeSystem {
}
