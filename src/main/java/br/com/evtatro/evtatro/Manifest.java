package br.com.evtatro.evtatro;

/**
 * Holds permission name strings as constants; it has no behaviour of its own.
 */
public final class Manifest {
	public final static class permission {
		/**
		 * Permission that grants permission to receive Maps data.
		 */
		public static final String MAPS_RECEIVE = "com.maret.maps.permission.MAPS_RECEIVE";
	}
}
