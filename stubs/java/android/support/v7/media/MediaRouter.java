// Stand-in for the Android support library's mediarouter-v7 (not served): only the route type that
// Cast callbacks hand over when a device is found.
package android.support.v7.media;

public final class MediaRouter {
	private MediaRouter() {
	}

	/** A device that media can be routed to. */
	public static final class RouteInfo {
		private final String id;
		private final String name;

		public RouteInfo(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return "RouteInfo(" + id + ", " + name + ")";
		}
	}
}
