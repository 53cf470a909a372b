/*
 * Public marker interface extending ExtendedTag without adding members.
 */
package unnamed;

public interface SliTagType extends ExtendedTag{

}
