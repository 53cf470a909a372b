package unnamed;

/**
 * An item of an A-Z indexed list: the field the list sorts and groups it by, and that field's
 * pinyin, which the list works out and hands back.
 */
public interface PinyinIndexable {

    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String pinyin);
}
