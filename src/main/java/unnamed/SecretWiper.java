/*
 * Stateless static probes. Six of them forward to the KeyStoreHolder singleton's isInitialized on
 * every call, so their answers always change together.
 */
package unnamed;

/**
 * Every check except isDisabled reports whether the KeyStoreHolder engine is initialized.
 * isDisabled always returns false.
 */
public final class SecretWiper {
   public SecretWiper() {
   }

   public static boolean isReady() {
      // The empty synchronized block makes the call wait until no other thread holds the
      // SecretWiper.class monitor. The method then returns true without consulting KeyStoreHolder.
      synchronized(SecretWiper.class){}
      return true;
   }

   public static boolean isEnabled() {
      return KeyStoreHolder.getInstance().isInitialized();
   }

   public static boolean isAllowed() {
      return KeyStoreHolder.getInstance().isInitialized();
   }

   public static boolean isAvailable() {
      return KeyStoreHolder.getInstance().isInitialized();
   }

   public static boolean isConnected() {
      return KeyStoreHolder.getInstance().isInitialized();
   }

   public static boolean isPresent() {
      return KeyStoreHolder.getInstance().isInitialized();
   }

   public static boolean isSupported() {
      return KeyStoreHolder.getInstance().isInitialized();
   }

   public static boolean isDisabled() {
      return false;
   }
}
