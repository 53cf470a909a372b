/*
 * Adapter that marks itself and the wrapped tag as type SLI when constructed.
 */
package unnamed;

final class SliAdapter extends TagAdapter implements SliTagType {


    SliAdapter(IcodeTag tag) {
        super(tag);
        this.tagType = IcodeTag.IcodeType.SLI;
        tag.setType(this.tagType);
    }

}
