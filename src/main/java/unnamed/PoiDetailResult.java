/*
 * Detail result for one POI: an error code plus its name and address, with plain getters and
 * setters.
 */
package unnamed;

public class PoiDetailResult {
    public SearchErrorCodes.SearchErrorCode error;

    String name;
    String address;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
