package unnamed;

/**
 * NTAG213/215/216 tag with originality check.
 */
public interface Ntag21xCard extends Ntag210Card, NtagTagConfig {
}
