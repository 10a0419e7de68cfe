package ar.com.dranevik.abm;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int arena = 2130837506;

        public static int marca = 2130837520;

        public static int rojo = 2130837523;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_aviso = 2130968597;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131230720;

        public static int ic_maskable = 2131230721;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131361793;

        public static int canal_avisos = 2131361801;

        public static int canal_avisos_desc = 2131361802;

        public static int gcm_defaultSenderId = 2131361822;

        public static int google_api_key = 2131361823;

        public static int google_app_id = 2131361824;

        public static int google_crash_reporting_api_key = 2131361825;

        public static int google_storage_bucket = 2131361826;

        public static int project_id = 2131361827;
    }

    public static final class style {
        private style() {}

        public static int Tema = 2131427328;
    }

    public static final class xml {
        private xml() {}

        public static int archivos = 2131558400;
    }
}
