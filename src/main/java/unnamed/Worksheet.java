package unnamed;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * One page of a skin: its title-bar and tab buttons by key, in file order.
 */
public class Worksheet implements Serializable {

    private static final long serialVersionUID = 1L;

    public String key;

    public LinkedHashMap<String, SkinButtonBean> buttons = new LinkedHashMap<String, SkinButtonBean>();
}
