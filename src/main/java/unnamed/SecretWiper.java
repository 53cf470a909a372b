package unnamed;

/**
 * Every check except isDisabled reports whether the SamProvider singleton is initialized.
 * isDisabled always returns false.
 */
public final class SecretWiper {
   public SecretWiper() {
   }

   public static boolean isReady() {
      // This only waits for the class monitor before returning true.
      synchronized(SecretWiper.class){}
      return true;
   }

   public static boolean isEnabled() {
      return SamProvider.getInstance().isInitialized();
   }

   public static boolean isAllowed() {
      return SamProvider.getInstance().isInitialized();
   }

   public static boolean isAvailable() {
      return SamProvider.getInstance().isInitialized();
   }

   public static boolean isConnected() {
      return SamProvider.getInstance().isInitialized();
   }

   public static boolean isPresent() {
      return SamProvider.getInstance().isInitialized();
   }

   public static boolean isSupported() {
      return SamProvider.getInstance().isInitialized();
   }

   public static boolean isDisabled() {
      return false;
   }
}
