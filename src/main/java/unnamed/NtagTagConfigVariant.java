/*
 * Marker subtype of NtagTagConfig that adds no members and inherits getConfig and isNxpTag.
 */
package unnamed;

public interface NtagTagConfigVariant extends NtagTagConfig {
}
