package unnamed;

public interface PhotoUploadListener {
	void onPhotoUploaded();
}
