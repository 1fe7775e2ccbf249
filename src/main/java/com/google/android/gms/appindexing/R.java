package com.google.android.gms.appindexing;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int none = 2131231190;
        public static final int normal = 2131231191;
        public static final int standard = 2131231269;
        public static final int wrap_content = 2131231357;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296260;

        private integer() {
        }
    }

    public static final class raw {
        public static final int gtm_analytics = 2131623936;

        private raw() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131689534;

        private string() {
        }
    }
}
