package unnamed;

/**
 * Marker extending Tag2; it adds no methods of its own.
 */
public interface ExtendedTag extends Tag2{
	
}
