package u1sw.any.fb.unity;

public final class R {

    private R() {  }

    public static final class string {
        private string() {}

        public static final int game_services_project_id = 0x7f100104;
        public static final int facebook_app_id = 0x7f1000fc;
        public static final int facebook_application_id = 0x7f1000fd;
        public static final int facebook_client_token = 0x7f1000fe;
        public static final int fb_login_protocol_scheme = 0x7f100102;
        public static final int URL_AD_CHOICE = 0x7f100014;
        public static final int URL_APP_CHOICE = 0x7f100015;
        public static final int URL_POLICY_CN = 0x7f100016;
        public static final int URL_POLICY_EU = 0x7f100017;
        public static final int URL_POLICY_NOT_EU = 0x7f100018;
        public static final int URL_TERMS_CN = 0x7f100019;
        public static final int URL_TERMS_EU = 0x7f10001a;
        public static final int URL_TERMS_NOT_EU = 0x7f10001b;
    }
}
