package unnamed;

/**
 * NTAG213F/216F tag with originality check.
 */
public interface Ntag21xFCard extends Ntag21xCard, NtagTagConfigVariant {
}
