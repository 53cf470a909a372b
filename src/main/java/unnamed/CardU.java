package unnamed;

/**
 * ICODE SLIX2 tag, which can verify its originality signature.
 */
public interface CardU extends Slix2TagType {

    /**
     * The link to the tag.
     */
    default Card2 getReader() {
        return getTagData();
    }
}
