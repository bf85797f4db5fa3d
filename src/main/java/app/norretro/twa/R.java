package app.norretro.twa;

public final class R {
    private R() {}

    public static final class color {
        public static int background = 0x7f05001d;
        public static int icon_background = 0x7f050045;
        private color() {}
    }

    public static final class drawable {
        public static int ic_capture = 0x7f070072;
        public static int ic_settings = 0x7f070073;
        public static int ic_tile = 0x7f070075;
        public static int splash = 0x7f070083;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;
        private mipmap() {}
    }

    public static final class string {
        public static int account_label = 0x7f0e001b;
        public static int account_sign_out = 0x7f0e001c;
        public static int account_signed_in = 0x7f0e001d;
        public static int account_signed_out = 0x7f0e001e;
        public static int app_name = 0x7f0e0021;
        public static int asset_statements = 0x7f0e0022;
        public static int bubble_allow = 0x7f0e0023;
        public static int bubble_allow_explain = 0x7f0e0024;
        public static int bubble_explain = 0x7f0e0025;
        public static int bubble_label = 0x7f0e0026;
        public static int bubble_large = 0x7f0e0027;
        public static int bubble_medium = 0x7f0e0028;
        public static int bubble_mode = 0x7f0e0029;
        public static int bubble_mode_box = 0x7f0e002a;
        public static int bubble_mode_hint = 0x7f0e002b;
        public static int bubble_mode_live = 0x7f0e002c;
        public static int bubble_mode_picture = 0x7f0e002d;
        public static int bubble_notification = 0x7f0e002e;
        public static int bubble_one_app = 0x7f0e002f;
        public static int bubble_one_app_hint = 0x7f0e0030;
        public static int bubble_restricted = 0x7f0e0031;
        public static int bubble_size = 0x7f0e0032;
        public static int bubble_small = 0x7f0e0033;
        public static int bubble_start = 0x7f0e0034;
        public static int bubble_stop = 0x7f0e0035;
        public static int bubble_transparency = 0x7f0e0036;
        public static int bubble_tuck = 0x7f0e0037;
        public static int bubble_tuck_hint = 0x7f0e0038;
        public static int capture_all = 0x7f0e0040;
        public static int capture_all_label = 0x7f0e0041;
        public static int capture_channel = 0x7f0e0042;
        public static int capture_clear = 0x7f0e0043;
        public static int capture_close = 0x7f0e0044;
        public static int capture_failed = 0x7f0e0045;
        public static int capture_hint = 0x7f0e0046;
        public static int capture_looking_up = 0x7f0e0047;
        public static int capture_no_meaning = 0x7f0e0048;
        public static int capture_no_text = 0x7f0e0049;
        public static int capture_notification = 0x7f0e004a;
        public static int capture_open_dictionary = 0x7f0e004b;
        public static int capture_open_translator = 0x7f0e004c;
        public static int capture_reading = 0x7f0e004d;
        public static int capture_tile = 0x7f0e004e;
        public static int capture_translating = 0x7f0e004f;
        public static int no_connection = 0x7f0e0068;
        public static int screen_how = 0x7f0e006f;
        public static int shortcut_dictionary = 0x7f0e0071;
        public static int shortcut_reviews = 0x7f0e0072;
        public static int shortcut_study = 0x7f0e0073;
        public static int shortcut_translate = 0x7f0e0074;
        public static int signin_button = 0x7f0e0075;
        public static int signin_check = 0x7f0e0076;
        public static int signin_continue = 0x7f0e0077;
        public static int signin_done = 0x7f0e0078;
        public static int signin_expired = 0x7f0e0079;
        public static int signin_explain = 0x7f0e007a;
        public static int signin_title = 0x7f0e007b;
        public static int start_url = 0x7f0e007c;
        public static int tile_add_bubble = 0x7f0e007e;
        public static int tile_add_capture = 0x7f0e007f;
        public static int tile_added = 0x7f0e0080;
        public static int tile_label = 0x7f0e0081;
        public static int tiles_explain = 0x7f0e0082;
        public static int tiles_label = 0x7f0e0083;
        public static int tiles_manual = 0x7f0e0084;
        public static int translate_label = 0x7f0e0085;
        private string() {}
    }

    public static final class style {
        public static int Theme_Norretro = 0x7f0f010b;
        public static int Theme_Norretro_Capture = 0x7f0f010c;
        private style() {}
    }

    public static final class xml {
        public static int filepaths = 0x7f110001;
        public static int shortcuts = 0x7f110003;
        private xml() {}
    }
}
