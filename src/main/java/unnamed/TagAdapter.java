/*
 * Base adapter that exposes a wrapped IcodeTag through ExtendedTag. Tag data is read from the
 * wrapped tag, while the type comes from tagType, which stays null until a subclass constructor
 * sets it.
 */
package unnamed;

class TagAdapter implements ExtendedTag {

    private IcodeTag tag = null;
    protected IcodeTag.IcodeType tagType = null;

    TagAdapter(IcodeTag tag) {
        this.tag = tag;
    }

    @Override
    public CardConnection getTagData() {
        return tag.getTagData();
    }

    @Override
    public IcodeTag.IcodeType getTagType(){
        return tagType;
    }

}
