package ro.mileno.app;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 0x7f050044;
        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0e001e;
        private string() {}
    }

    public static final class style {
        public static int Theme_Mileno = 0x7f0f0110;
        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f110000;
        private xml() {}
    }

    public static final class font {
        public static int inter_regular  = 0x7f080002;
        public static int inter_medium   = 0x7f080001;
        public static int inter_semibold = 0x7f080003;
        public static int inter_bold     = 0x7f080000;
        private font() {}
    }
}
