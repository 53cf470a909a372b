/*
 * Package-private marker interface extending ExtendedTag without adding members.
 */
package unnamed;

interface SlixFamily extends ExtendedTag{

}
