package unnamed;

/**
 * How a route is travelled, with the word the directions web service takes for it.
 */
public class TravelMode {

	public enum Mode {
		BIKING("bicycling"), DRIVING("driving"), WALKING("walking"), TRANSIT("transit");

		private final String value;

		Mode(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
