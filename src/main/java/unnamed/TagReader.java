package unnamed;

/**
 * A MIFARE Plus card in security level 1, as the card callbacks hand it on (a CardAdd).
 */
public interface TagReader extends CardAdd {
}
