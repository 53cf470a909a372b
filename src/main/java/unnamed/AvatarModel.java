package unnamed;

/**
 * Glide model for one person's avatar. The key is the mobile number or account id; two models
 * with the same key load and cache the same image.
 */
public class AvatarModel {
    public String key;

    public AvatarModel(String key) {
        this.key = key == null ? "" : key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return key.equals(((AvatarModel) obj).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "AvatarModel{" + key + "}";
    }
}
