package unnamed;

/**
 * Glide model for a person's large avatar: key names the local copy (HeadBitmapData.getBigBitmapLocalPath), url is where it is fetched from. Two models with the same key and url are the same image.
 */
public class BigBitmapModel {
    public String key;
    public String url;

    public BigBitmapModel(String key, String url) {
        this.key = key == null ? "" : key;
        this.url = url == null ? "" : url;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BigBitmapModel other = (BigBitmapModel) obj;
        return key.equals(other.key) && url.equals(other.url);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + url.hashCode();
    }

    @Override
    public String toString() {
        return "BigBitmapModel{" + key + ", " + url + "}";
    }
}
