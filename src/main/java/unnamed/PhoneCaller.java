package unnamed;

/**
 * Opens a person's detail screen the way ContactDetailLauncher does, under the name the friend
 * list uses.
 */
public class PhoneCaller extends ContactDetailLauncher {

    protected PhoneCaller() {
    }
}
