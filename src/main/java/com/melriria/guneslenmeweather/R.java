package com.melriria.guneslenmeweather;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int black = 0x7f020002;
        public static int gray = 0x7f020010;
        public static int green = 0x7f020011;
        public static int orange = 0x7f020014;
        public static int white = 0x7f020017;
        public static int yellow = 0x7f020018;
    }
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f04001d;
        public static int ic_launcher_foreground = 0x7f04001e;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
    }
    public static final class style {
        private style() {}
        public static int Theme_GuneslenmeWeather = 0x7f0a0008;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f0c0000;
        public static int data_extraction_rules = 0x7f0c0001;
    }
}
