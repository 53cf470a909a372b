package unnamed;

/**
 * Glide model for a file that is fetched from url into filePath once and then read from there. Two models with the same url and path are the same image.
 */
public class DownloadModel extends TwoKeyModel {
    public String url;
    public String filePath;

    public DownloadModel(String url, String filePath) {
        this.url = orEmpty(url);
        this.filePath = orEmpty(filePath);
    }

    @Override
    protected String first() {
        return url;
    }

    @Override
    protected String second() {
        return filePath;
    }
}
