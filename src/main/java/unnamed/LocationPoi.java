/*
 * Holds one point of interest from a location result as an id, a name and a rank, filled by
 * MapLocator from Baidu POIs or Google address lines.
 */
package unnamed;

public class LocationPoi {
    String poiName;
    String poiId;
    double rank;

    public double getRank() {
        return rank;
    }

    public void setRank(double rank) {
        this.rank = rank;
    }

    public String getId() {
        return poiId;
    }

    public void setId(String id) {
        poiId = id;
    }

    public String getName() {
        return poiName;
    }

    public void setName(String name) {
        poiName = name;
    }
}
