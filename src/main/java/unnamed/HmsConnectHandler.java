package unnamed;

/**
 * Callback of HMSAgent.connect; rst is 0 when the Huawei mobile services connected, an error code
 * otherwise.
 */
public interface HmsConnectHandler {
    void onConnect(int rst);
}
