package unnamed;

/**
 * Result callback of a Huawei push (HMS Agent) call; rst is 0 on success, an error code otherwise.
 */
public interface HmsDeleteTokenHandler {
    void onResult(int rst);
}
