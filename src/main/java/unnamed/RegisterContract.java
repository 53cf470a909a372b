package unnamed;

/**
 * What the registration screens take part in: they receive the login results of the account
 * they register (the same callbacks as the login screen).
 */
public class RegisterContract {

    public interface LoginCallback extends UserAccountManager.LoginCallback {
    }
}
