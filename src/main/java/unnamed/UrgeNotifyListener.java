package unnamed;

public interface UrgeNotifyListener {
    public void deliver(UrgeNotifyResult result);
}
