package unnamed;

/**
 * Glide model for a file that is fetched from url into filePath once and then read from there. Two models with the same url and path are the same image.
 */
public class DownloadModel {
    public String url;
    public String filePath;

    public DownloadModel(String url, String filePath) {
        this.url = url == null ? "" : url;
        this.filePath = filePath == null ? "" : filePath;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DownloadModel other = (DownloadModel) obj;
        return url.equals(other.url) && filePath.equals(other.filePath);
    }

    @Override
    public int hashCode() {
        return 31 * url.hashCode() + filePath.hashCode();
    }

    @Override
    public String toString() {
        return "DownloadModel{" + url + ", " + filePath + "}";
    }
}
