package unnamed;

/**
 * NTAG213F/216F tag with originality check.
 */
public interface SecureCardC extends Ntag21xCard, NtagTagConfigVariant {
}
