package eu.oblerel.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f06006e;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f0800ac;
        public static int ic_launcher_foreground = 0x7f0800ad;
        public static int splash = 0x7f080101;

        private drawable() {
        }
    }

    public static final class id {
        public static int FirstFragment = 0x7f090005;
        public static int SecondFragment = 0x7f09000e;
        public static int action_FirstFragment_to_SecondFragment = 0x7f090037;
        public static int action_SecondFragment_to_FirstFragment = 0x7f090038;
        public static int nav_graph = 0x7f09014e;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0c001f;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0001;
        public static int ic_launcher_foreground = 0x7f0e0002;
        public static int ic_launcher_round = 0x7f0e0003;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int nav_graph = 0x7f0f0000;

        private navigation() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f12001c;
        public static int custom_url_scheme = 0x7f120041;
        public static int package_name = 0x7f1200c9;
        public static int title_activity_main = 0x7f1200d9;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f13000b;
        public static int AppTheme_NoActionBar = 0x7f13000d;
        public static int AppTheme_NoActionBarLaunch = 0x7f13000e;

        private style() {
        }
    }

    public static final class xml {
        public static int config = 0x7f150000;
        public static int file_paths = 0x7f150001;

        private xml() {
        }
    }
}
