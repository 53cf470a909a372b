package unnamed;

/**
 * ICODE SLIX2 tag, which can verify its originality signature.
 */
public interface IcodeSlix2Card extends Slix2TagType {

    /**
     * The link to the tag.
     */
    default CardConnection getReader() {
        return getTagData();
    }
}
