/*
 * Resolves the base URLs for the API, payment, smart-factory and smart-factory H5 endpoints.
 * Server holds each environment's set of URLs under a numeric id. The static server field is
 * filled lazily by initServer, which sets OFFICIAL without reading the Context. Each getter first
 * checks the senior.server system property; when it is set, the property value plus a fixed path
 * suffix replaces the selected server's URL.
 */
package net.caltarix.senior.system;

import android.content.Context;

public class ApiConst {
	public enum Server {
		OFFICIAL(1, "https://api.edu-app.example/api/", "https://order.edu-app.example", "https://discovery.edu-app.example", "https://static.edu-app.example"),//正式地址
		DEVELOP(2, "http://10.0.0.201:7001/api/", "", "", ""),//debug地址
		PUBLIC_NET_TEST(3, "http://test-api.edu-app.example/api/", "http://test-order.edu-app.example", "https://test-discovery.edu-app.example", "https://test-static.edu-app.example"),//公网测试
		UNKNOWN(4, "", "", "", "");

		private int id;
		private String apiUrl;
		private String paymentUrl;
		private String smartFactoryUrl;
		private String smartFactoryH5Url;

		Server (int id, String apiUrl, String paymentUrl, String smartFactoryUrl, String smartFacoryH5Url) {
			this.id = id;
			this.apiUrl = apiUrl;
			this.paymentUrl = paymentUrl;
			this.smartFactoryUrl = smartFactoryUrl;
			this.smartFactoryH5Url = smartFacoryH5Url;
		}

		public int id() {
			return id;
		}

		/**
		 * Any id outside 1 to 3, including 4, maps to UNKNOWN, and every URL of UNKNOWN is an
		 * empty string.
		 */
		public static Server getServer(int id) {
			switch (id) {
				case 1:
					return OFFICIAL;
				case 2:
					return DEVELOP;
				case 3:
					return PUBLIC_NET_TEST;
				case 4:
					return UNKNOWN;
				default:
					return UNKNOWN;
			}
		}

		public String getApiUrl() {
			return this.apiUrl;
		}

		public String getPaymentUrl() {
			return this.paymentUrl;
		}

		public String getSmartFactoryUrl(){return this.smartFactoryUrl;}

		public String getSmartFactoryH5Url() {
			return this.smartFactoryH5Url;
		}
	}

	/**
	 * Null until the first getter call; nothing in this class resets it afterward.
	 */
	static Server server;

	/**
	 * Base URL of the stand-in server from the system property senior.server (no trailing slash);
	 * when set, it replaces the selected server's URLs. Null on a device.
	 */
	static String standIn() {
		// Read again on every lookup, so a change to the property affects the next URL requested.
		return System.getProperty("senior.server");
	}

	public static void initServer(Context context) {
		server = Server.OFFICIAL;
	}

	public synchronized static String getApiUrl2(Context context) {
		if (server == null) {
			initServer(context);
		}
		// The property value carries no trailing slash, so the API getter appends "/api/", which
		// ends in the same slash the Server API URLs have.
		return standIn() != null ? standIn() + "/api/" : server.getApiUrl();
	}

	public static String getPaymentUrl2(Context context) {
		if (server == null) {
			initServer(context);
		}
		return standIn() != null ? standIn() + "/order" : server.getPaymentUrl();
	}

	public static String getSmartFactoryUrl2(Context context) {
		if (server == null) {
			initServer(context);
		}
		return standIn() != null ? standIn() + "/discovery" : server.getSmartFactoryUrl();
	}

	public static String getSmartFactoryH5Url2(Context context) {
		if (server == null) {
			initServer(context);
		}
		return standIn() != null ? standIn() + "/static" : server.getSmartFactoryH5Url();
	}
}
