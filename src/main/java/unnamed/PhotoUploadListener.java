package unnamed;

public interface PhotoUploadListener {
	void execute2();
}
