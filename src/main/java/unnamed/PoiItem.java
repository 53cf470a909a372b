/*
 * One POI search hit with identifier, name, address, city and location.
 */
package unnamed;

public class PoiItem {
    public String uid;
    public String name;
    public String address;
    public String city;
    public MapLocation location;

}
