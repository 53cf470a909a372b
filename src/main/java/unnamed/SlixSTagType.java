/*
 * Public marker interface extending SliFamily without adding members.
 */
package unnamed;

public interface SlixSTagType extends SliFamily{

}
