package unnamed;

/**
 * Glide model for a person's large avatar: key names the local copy (HeadBitmapData.getBigBitmapLocalPath), url is where it is fetched from. Two models with the same key and url are the same image.
 */
public class BigBitmapModel extends TwoKeyModel {
    public String key;
    public String url;

    public BigBitmapModel(String key, String url) {
        this.key = orEmpty(key);
        this.url = orEmpty(url);
    }

    @Override
    protected String first() {
        return key;
    }

    @Override
    protected String second() {
        return url;
    }
}
