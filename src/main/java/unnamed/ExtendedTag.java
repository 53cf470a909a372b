package unnamed;

/**
 * Marker extending IcodeFamilyTag; it adds no methods of its own.
 */
public interface ExtendedTag extends IcodeFamilyTag{
	
}
