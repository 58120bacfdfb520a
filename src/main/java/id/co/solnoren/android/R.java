package id.co.solnoren.android;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int activity_in = 0x7f010000;
        public static final int activity_out = 0x7f010001;
        public static final int loading = 0x7f010002;
        public static final int scale_in_out = 0x7f010003;
    }

    public static final class drawable {
        private drawable() {}

        public static final int activity_about = 0x7f020000;
        public static final int activity_home = 0x7f020001;
        public static final int activity_karaoke = 0x7f020002;
        public static final int activity_karaoke_country = 0x7f020003;
        public static final int activity_movie = 0x7f020004;
        public static final int activity_movie_genre = 0x7f020005;
        public static final int activity_playlist = 0x7f020006;
        public static final int activity_record_audio = 0x7f020007;
        public static final int activity_remote = 0x7f020008;
        public static final int activity_television = 0x7f020009;
        public static final int activity_welcome = 0x7f02000a;
        public static final int background = 0x7f02000b;
        public static final int background_10 = 0x7f02000c;
        public static final int background_11 = 0x7f02000d;
        public static final int background_12 = 0x7f02000e;
        public static final int background_13 = 0x7f02000f;
        public static final int background_14 = 0x7f020010;
        public static final int background_15 = 0x7f020011;
        public static final int background_16 = 0x7f020012;
        public static final int background_17 = 0x7f020013;
        public static final int background_18 = 0x7f020014;
        public static final int background_19 = 0x7f020015;
        public static final int background_2 = 0x7f020016;
        public static final int background_20 = 0x7f020017;
        public static final int background_21 = 0x7f020018;
        public static final int background_22 = 0x7f020019;
        public static final int background_23 = 0x7f02001a;
        public static final int background_24 = 0x7f02001b;
        public static final int background_25 = 0x7f02001c;
        public static final int background_26 = 0x7f02001d;
        public static final int background_27 = 0x7f02001e;
        public static final int background_28 = 0x7f02001f;
        public static final int background_29 = 0x7f020020;
        public static final int background_30 = 0x7f020021;
        public static final int background_31 = 0x7f020022;
        public static final int background_32 = 0x7f020023;
        public static final int background_4 = 0x7f020024;
        public static final int background_5 = 0x7f020025;
        public static final int background_6 = 0x7f020026;
        public static final int background_7 = 0x7f020027;
        public static final int background_8 = 0x7f020028;
        public static final int background_9 = 0x7f020029;
        public static final int button_about = 0x7f02002a;
        public static final int button_backward = 0x7f02002b;
        public static final int button_backward_2 = 0x7f02002c;
        public static final int button_call = 0x7f02002d;
        public static final int button_category = 0x7f02002e;
        public static final int button_category_2 = 0x7f02002f;
        public static final int button_clear_2 = 0x7f020030;
        public static final int button_delete = 0x7f020031;
        public static final int button_down_2 = 0x7f020032;
        public static final int button_effect_mic = 0x7f020033;
        public static final int button_forward = 0x7f020034;
        public static final int button_forward_2 = 0x7f020035;
        public static final int button_home = 0x7f020036;
        public static final int button_microphone = 0x7f020037;
        public static final int button_movie = 0x7f020038;
        public static final int button_new = 0x7f020039;
        public static final int button_ok = 0x7f02003a;
        public static final int button_pause = 0x7f02003b;
        public static final int button_pause_2 = 0x7f02003c;
        public static final int button_play = 0x7f02003d;
        public static final int button_play_2 = 0x7f02003e;
        public static final int button_prior = 0x7f02003f;
        public static final int button_promo = 0x7f020040;
        public static final int button_remote = 0x7f020041;
        public static final int button_reserve = 0x7f020042;
        public static final int button_reservemyplaylist = 0x7f020043;
        public static final int button_songlist = 0x7f020044;
        public static final int button_stop = 0x7f020045;
        public static final int button_stop_2 = 0x7f020046;
        public static final int button_television = 0x7f020047;
        public static final int button_title_3 = 0x7f020048;
        public static final int button_up = 0x7f020049;
        public static final int button_vocal = 0x7f02004a;
        public static final int button_vocal_2 = 0x7f02004b;
        public static final int button_volume = 0x7f02004c;
        public static final int google_play = 0x7f02004d;
        public static final int icon = 0x7f02004e;
        public static final int image_view = 0x7f02004f;
        public static final int loading = 0x7f020050;
        public static final int logo = 0x7f020051;
    }

    public static final class id_2 {
        private id_2() {}

        public static final int editText1 = 0x7f030000;
        public static final int imageView1 = 0x7f030001;
        public static final int imageView10 = 0x7f030002;
        public static final int imageView10a = 0x7f030003;
        public static final int imageView11 = 0x7f030004;
        public static final int imageView11a = 0x7f030005;
        public static final int imageView12 = 0x7f030006;
        public static final int imageView12a = 0x7f030007;
        public static final int imageView13 = 0x7f030008;
        public static final int imageView13a = 0x7f030009;
        public static final int imageView14 = 0x7f03000a;
        public static final int imageView14a = 0x7f03000b;
        public static final int imageView15 = 0x7f03000c;
        public static final int imageView15a = 0x7f03000d;
        public static final int imageView16 = 0x7f03000e;
        public static final int imageView16a = 0x7f03000f;
        public static final int imageView17 = 0x7f030010;
        public static final int imageView17a = 0x7f030011;
        public static final int imageView18 = 0x7f030012;
        public static final int imageView18a = 0x7f030013;
        public static final int imageView19 = 0x7f030014;
        public static final int imageView19a = 0x7f030015;
        public static final int imageView1a = 0x7f030016;
        public static final int imageView2 = 0x7f030017;
        public static final int imageView2a = 0x7f030018;
        public static final int imageView3 = 0x7f030019;
        public static final int imageView3a = 0x7f03001a;
        public static final int imageView4 = 0x7f03001b;
        public static final int imageView4a = 0x7f03001c;
        public static final int imageView5 = 0x7f03001d;
        public static final int imageView5a = 0x7f03001e;
        public static final int imageView6 = 0x7f03001f;
        public static final int imageView6a = 0x7f030020;
        public static final int imageView7 = 0x7f030021;
        public static final int imageView7a = 0x7f030022;
        public static final int imageView8 = 0x7f030023;
        public static final int imageView8a = 0x7f030024;
        public static final int imageView9 = 0x7f030025;
        public static final int imageView9a = 0x7f030026;
        public static final int linearLayout1 = 0x7f030027;
        public static final int linearLayout2 = 0x7f030028;
        public static final int linearLayout3 = 0x7f030029;
        public static final int listView1 = 0x7f03002a;
        public static final int relativeLayout1 = 0x7f03002b;
        public static final int relativeLayout10 = 0x7f03002c;
        public static final int relativeLayout11 = 0x7f03002d;
        public static final int relativeLayout12 = 0x7f03002e;
        public static final int relativeLayout13 = 0x7f03002f;
        public static final int relativeLayout2 = 0x7f030030;
        public static final int relativeLayout3 = 0x7f030031;
        public static final int relativeLayout4 = 0x7f030032;
        public static final int relativeLayout5 = 0x7f030033;
        public static final int relativeLayout6 = 0x7f030034;
        public static final int relativeLayout7 = 0x7f030035;
        public static final int relativeLayout8 = 0x7f030036;
        public static final int relativeLayout9 = 0x7f030037;
        public static final int textView1 = 0x7f030038;
        public static final int textView10 = 0x7f030039;
        public static final int textView11 = 0x7f03003a;
        public static final int textView12 = 0x7f03003b;
        public static final int textView13 = 0x7f03003c;
        public static final int textView14 = 0x7f03003d;
        public static final int textView15 = 0x7f03003e;
        public static final int textView16 = 0x7f03003f;
        public static final int textView17 = 0x7f030040;
        public static final int textView2 = 0x7f030041;
        public static final int textView3 = 0x7f030042;
        public static final int textView4 = 0x7f030043;
        public static final int textView5 = 0x7f030044;
        public static final int textView6 = 0x7f030045;
        public static final int textView7 = 0x7f030046;
        public static final int textView8 = 0x7f030047;
        public static final int textView9 = 0x7f030048;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_about = 0x7f040000;
        public static final int activity_home = 0x7f040001;
        public static final int activity_karaoke = 0x7f040002;
        public static final int activity_karaoke_category = 0x7f040003;
        public static final int activity_karaoke_myplaylist = 0x7f040004;
        public static final int activity_karaoke_playlist = 0x7f040005;
        public static final int activity_movie = 0x7f040006;
        public static final int activity_movie_category = 0x7f040007;
        public static final int activity_promo = 0x7f040008;
        public static final int activity_record = 0x7f040009;
        public static final int activity_remote = 0x7f04000a;
        public static final int activity_television = 0x7f04000b;
        public static final int activity_welcome = 0x7f04000c;
        public static final int activity_yesno = 0x7f04000d;
        public static final int listview_item_category = 0x7f04000e;
        public static final int listview_item_karaoke = 0x7f04000f;
        public static final int listview_item_karaoke_playlist = 0x7f040010;
        public static final int listview_item_movie = 0x7f040011;
        public static final int listview_item_television = 0x7f040012;
    }

    public static final class string {
        private string() {}

        public static final int _1_n2_ = 0x7f050000;
        public static final int _min = 0x7f050001;
        public static final int _new = 0x7f050002;
        public static final int _plus = 0x7f050003;
        public static final int _r006_ = 0x7f050004;
        public static final int about_solnoren = 0x7f050005;
        public static final int activity_about = 0x7f050006;
        public static final int activity_about_2 = 0x7f050007;
        public static final int activity_about_3 = 0x7f050008;
        public static final int activity_about_4 = 0x7f050009;
        public static final int add_to_list = 0x7f05000a;
        public static final int all = 0x7f05000b;
        public static final int android_karaoke_system = 0x7f05000c;
        public static final int app_name = 0x7f05000d;
        public static final int artist = 0x7f05000e;
        public static final int audio = 0x7f05000f;
        public static final int audio_system = 0x7f050010;
        public static final int backward = 0x7f050011;
        public static final int call = 0x7f050012;
        public static final int category = 0x7f050013;
        public static final int clear = 0x7f050014;
        public static final int close = 0x7f050015;
        public static final int code = 0x7f050016;
        public static final int configuration_server_1 = 0x7f050017;
        public static final int configuration_server_2 = 0x7f050018;
        public static final int effect = 0x7f050019;
        public static final int enter = 0x7f05001a;
        public static final int extreme = 0x7f05001b;
        public static final int forward = 0x7f05001c;
        public static final int hit = 0x7f05001d;
        public static final int home = 0x7f05001e;
        public static final int inul_solnoren_family_ktv = 0x7f05001f;
        public static final int karaoke = 0x7f050020;
        public static final int key = 0x7f050021;
        public static final int lamp = 0x7f050022;
        public static final int live = 0x7f050023;
        public static final int loud = 0x7f050024;
        public static final int low = 0x7f050025;
        public static final int masukkan_code = 0x7f050026;
        public static final int mic_effect = 0x7f050027;
        public static final int mic_volume = 0x7f050028;
        public static final int mid = 0x7f050029;
        public static final int movie = 0x7f05002a;
        public static final int my_playlist = 0x7f05002b;
        public static final int no = 0x7f05002c;
        public static final int on = 0x7f05002d;
        public static final int pastikan_anda_sudah_menggunakan_versi_terbaru_ = 0x7f05002e;
        public static final int pastikan_piranti_anda_telah_terhubung_dengan_wi_fi_inul_solnoren_njika_anda_mengalami_kesulitan_silahkan_hubungi_kami_atau_kunjungi_http_www_solnoren_co_id_untuk_lebih_jelasnya_ = 0x7f05002f;
        public static final int pause = 0x7f050030;
        public static final int phone_system = 0x7f050031;
        public static final int play = 0x7f050032;
        public static final int playlist = 0x7f050033;
        public static final int popular = 0x7f050034;
        public static final int preference_code = 0x7f050035;
        public static final int preference_karaokeCategory = 0x7f050036;
        public static final int preference_karaokeHitNewPopular = 0x7f050037;
        public static final int preference_movieCountry = 0x7f050038;
        public static final int preference_movieGenre = 0x7f050039;
        public static final int preference_movieHitNewPopular = 0x7f05003a;
        public static final int preference_playerIP = 0x7f05003b;
        public static final int preference_roomName = 0x7f05003c;
        public static final int promo = 0x7f05003d;
        public static final int record = 0x7f05003e;
        public static final int record_audio = 0x7f05003f;
        public static final int remote = 0x7f050040;
        public static final int reserve = 0x7f050041;
        public static final int score = 0x7f050042;
        public static final int songlist = 0x7f050043;
        public static final int step_backward = 0x7f050044;
        public static final int step_forward = 0x7f050045;
        public static final int stop = 0x7f050046;
        public static final int studio = 0x7f050047;
        public static final int television = 0x7f050048;
        public static final int tempo = 0x7f050049;
        public static final int test = 0x7f05004a;
        public static final int title = 0x7f05004b;
        public static final int video = 0x7f05004c;
        public static final int vocal = 0x7f05004d;
        public static final int volume = 0x7f05004e;
        public static final int volume_nmic = 0x7f05004f;
        public static final int volume_nmusic = 0x7f050050;
        public static final int yes = 0x7f050051;
    }

    public static final class style {
        private style() {}

        public static final int Theme = 0x7f060000;
        public static final int Theme_Transparent = 0x7f060001;
    }
}
