package com.mibeto.huichao.addresspickerlibrary;

public final class R {
    private R() {}

    public static final class anim {
        public static final int loading_animation = 2130771982;
        public static final int push_bottom_in = 2130771983;
        public static final int push_bottom_out = 2130771984;

        private anim() {}
    }

    public static final class color {
        public static final int text_color = 2131034336;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099723;
        public static final int activity_vertical_margin = 2131099724;

        private dimen() {}
    }

    public static final class drawable {
        public static final int btn_bg = 2131165302;
        public static final int loading = 2131165459;
        public static final int progress_dialog_bg = 2131165511;
        public static final int wheel_hight_bg = 2131166116;

        private drawable() {}
    }

    public static final class id {
        public static final int cancel = 2131230837;
        public static final int citiesWheel = 2131230863;
        public static final int countiesWheel = 2131230876;
        public static final int dialog_view = 2131230898;
        public static final int done = 2131230906;
        public static final int img = 2131231011;
        public static final int provinceWheel = 2131231256;
        public static final int select_area_btn = 2131231603;
        public static final int single_picker = 2131231625;
        public static final int tipTextView = 2131231671;

        private id() {}
    }

    public static final class layout {
        public static final int activity_main = 2131361828;
        public static final int dialog_city_picker = 2131361873;
        public static final int loading_dialog = 2131361930;
        public static final int wheel_text = 2131362189;

        private layout() {}
    }

    public static final class string {
        public static final int action_settings = 2131623976;
        public static final int app_name = 2131623992;
        public static final int hello_world = 2131624035;

        private string() {}
    }

    public static final class style {
        public static final int AnimBottom = 2131689475;
        public static final int AppBaseTheme = 2131689479;
        public static final int AppTheme = 2131689480;
        public static final int loading_dialog = 2131689859;

        private style() {}
    }
}
