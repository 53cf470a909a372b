/*
 * Public marker interface extending SlixFamily without adding members.
 */
package unnamed;

public interface SlixTagType extends SlixFamily{
	
}
