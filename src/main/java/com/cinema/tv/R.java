package com.cinema.tv;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 0x7f03000b;
        private color() {}
    }

    public static final class drawable {
        public static int app_banner = 0x7f050001;
        public static int ic_launcher_foreground = 0x7f050059;
        public static int ic_launcher_monochrome = 0x7f05005a;
        private drawable() {}
    }

    public static final class font {
        public static int onest_variable = 0x7f060000;
        public static int unbounded_variable = 0x7f060002;
        private font() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0001;
        private mipmap() {}
    }

    public static final class string {
        public static int about_movie = 0x7f0c0000;
        public static int about_series = 0x7f0c0001;
        public static int account_hint = 0x7f0c0002;
        public static int account_logged_in = 0x7f0c0003;
        public static int account_logged_out = 0x7f0c0004;
        public static int account_title = 0x7f0c0005;
        public static int add_favorite = 0x7f0c0006;
        public static int api_key_optional = 0x7f0c0008;
        public static int app_name = 0x7f0c0009;
        public static int back = 0x7f0c000a;
        public static int badge_movie = 0x7f0c000b;
        public static int badge_series = 0x7f0c000c;
        public static int browse_subtitle = 0x7f0c000d;
        public static int cancel = 0x7f0c0015;
        public static int continue_code = 0x7f0c0018;
        public static int continue_remaining = 0x7f0c0019;
        public static int continue_watching = 0x7f0c001a;
        public static int episode_number = 0x7f0c001f;
        public static int episodes = 0x7f0c0020;
        public static int error_api_401 = 0x7f0c0021;
        public static int error_api_404 = 0x7f0c0022;
        public static int error_api_500 = 0x7f0c0023;
        public static int error_detail_shape = 0x7f0c0024;
        public static int error_dns = 0x7f0c0025;
        public static int error_load = 0x7f0c0026;
        public static int error_timeout = 0x7f0c0038;
        public static int film_voice_hint = 0x7f0c006d;
        public static int in_favorites = 0x7f0c006e;
        public static int loading = 0x7f0c0071;
        public static int login = 0x7f0c0072;
        public static int login_bad_credentials = 0x7f0c0073;
        public static int login_blocked = 0x7f0c0074;
        public static int login_failed = 0x7f0c0075;
        public static int login_fill_fields = 0x7f0c0076;
        public static int login_too_many = 0x7f0c0077;
        public static int logout = 0x7f0c0078;
        public static int next_episode = 0x7f0c00b8;
        public static int next_episode_hint = 0x7f0c00b9;
        public static int no_movies = 0x7f0c00ba;
        public static int no_video = 0x7f0c00bb;
        public static int password = 0x7f0c00bf;
        public static int play = 0x7f0c00c0;
        public static int player_error = 0x7f0c00c1;
        public static int player_error_unsupported = 0x7f0c00c2;
        public static int player_retry_hint = 0x7f0c00c3;
        public static int qr_error = 0x7f0c00c4;
        public static int qr_hint = 0x7f0c00c5;
        public static int qr_or = 0x7f0c00c6;
        public static int resize_fill = 0x7f0c00c9;
        public static int resize_fit = 0x7f0c00ca;
        public static int resize_zoom = 0x7f0c00cb;
        public static int resume_at = 0x7f0c00cc;
        public static int retry = 0x7f0c00cd;
        public static int row_movies = 0x7f0c00ce;
        public static int row_new = 0x7f0c00cf;
        public static int row_series = 0x7f0c00d0;
        public static int save = 0x7f0c00d1;
        public static int season_n = 0x7f0c00d2;
        public static int seasons_n = 0x7f0c00d3;
        public static int server_url = 0x7f0c00d5;
        public static int settings = 0x7f0c00d6;
        public static int settings_subtitle = 0x7f0c00d7;
        public static int tracks = 0x7f0c00de;
        public static int tracks_episodes_block = 0x7f0c00df;
        public static int tracks_season_voice = 0x7f0c00e0;
        public static int tracks_voice = 0x7f0c00e1;
        public static int trailer = 0x7f0c00e2;
        public static int update_available = 0x7f0c00e3;
        public static int update_available_unknown = 0x7f0c00e4;
        public static int update_check = 0x7f0c00e5;
        public static int update_checking = 0x7f0c00e6;
        public static int update_downloading = 0x7f0c00e7;
        public static int update_failed = 0x7f0c00e8;
        public static int update_hint = 0x7f0c00e9;
        public static int update_install = 0x7f0c00ea;
        public static int update_need_permission = 0x7f0c00eb;
        public static int update_title = 0x7f0c00ec;
        public static int update_up_to_date = 0x7f0c00ed;
        public static int username = 0x7f0c00ee;
        public static int voice = 0x7f0c00ef;
        public static int watch = 0x7f0c00f0;
        public static int watched = 0x7f0c00f1;
        private string() {}
    }

    public static final class style {
        public static int Theme_CinemaTV = 0x7f0d002d;
        public static int Theme_CinemaTV_Player = 0x7f0d002e;
        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f0f0000;
        public static int update_paths = 0x7f0f0001;
        private xml() {}
    }
}
