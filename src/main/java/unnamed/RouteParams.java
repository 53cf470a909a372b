/*
 * Holds a map position, an info-window Offset and a Fragment, plus a display State that starts
 * HIDDEN and changes only through setState. Two RouteParams are equal when their positions and
 * offsets are equal; fragment and state are ignored.
 */
package unnamed;

import android.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

public class RouteParams {

	private LatLng position;
	private Offset offset;
	private Fragment fragment;
	private State state;
	
	public RouteParams(LatLng position, Offset offset, Fragment fragment) {
		this.state = State.HIDDEN;
		this.position = position;
		this.offset = offset;
		this.fragment = fragment;
	}
	
	public RouteParams(Marker marker, Offset offset, Fragment fragment) {
		// Copies the marker's position at construction, so later marker moves are not reflected.
		this(marker.getPosition(), offset, fragment);
	}
	
	public LatLng getPosition() {
		return position;
	}
	
	public Offset getOffset() {
		return offset;
	}
	
	public Fragment getFragment() {
		return fragment;
	}
	
	public void setState(State state) {
		this.state = state;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof RouteParams) {
			RouteParams params = (RouteParams) obj;
			return params.getPosition().equals(position) && params.getOffset().equals(offset);
		}
		// Anything that is not a RouteParams is never equal.
		return super.equals(obj);
	}
	
	public static enum State {
		SHOWING, SHOWN, HIDING, HIDDEN,
	}
	
	/** An Offset given as the info window's padding from its marker. */
	public static class Padding extends Offset {

		public Padding(int x, int y) {
			super(x, y);
		}
	}

	/**
	 * Serializable x/y pair compared by value; since Padding is a subclass, Padding(4, 8) equals
	 * Offset(4, 8).
	 */
	public static class Offset implements Serializable {
		
		private int x;
		private int y;
		
		public Offset(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
		public int getX() {
			return x;
		}
		
		public int getY() {
			return y;
		}
		
		@Override
		public boolean equals(Object obj) {
			if(obj instanceof Offset) {
				Offset offset = (Offset) obj;
				boolean equalX = offset.getX() == x;
				boolean equalY = offset.getY() == y;
				return equalX && equalY;
			}
			return super.equals(obj);
		}
	}
}
