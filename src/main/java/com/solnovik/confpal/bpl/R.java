package com.solnovik.confpal.bpl;

public final class R {
	private R() {}

	public static final class color {
		private color() {}

		public static int changeOrgCodeColor = 0x7f050036;
		public static int headerBg = 0x7f05006e;
		public static int headerBgCenter = 0x7f05006f;
	}

	public static final class drawable {
		private drawable() {}

		public static int icon = 0x7f070c8c;
		public static int notification_icon = 0x7f070cd9;
		public static int splash = 0x7f070d24;
	}

	public static final class string {
		private string() {}

		public static int app_name = 0x7f0e006a;
		public static int default_web_client_id = 0x7f0e00ba;
		public static int edition = 0x7f0e00bc;
		public static int facebook_app_id = 0x7f0e00bf;
		public static int fb_login_protocol_scheme = 0x7f0e00c0;
		public static int firebase_database_url = 0x7f0e00c2;
		public static int gcm_defaultSenderId = 0x7f0e00c3;
		public static int google_api_key = 0x7f0e00c4;
		public static int google_app_id = 0x7f0e00c5;
		public static int google_crash_reporting_api_key = 0x7f0e00c6;
		public static int google_storage_bucket = 0x7f0e00c7;
		public static int project_id = 0x7f0e00e2;
	}
}
