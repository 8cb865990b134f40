package com.vallaria.silentwidget;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int silentoff=0x7f020002;
        public static final int silenton=0x7f020003;
        public static final int silentvibrate=0x7f020004;
    }
    public static final class id {
        public static final int ImageView01=0x7f070001;
        public static final int menu_settings=0x7f070002;
        public static final int widget=0x7f070000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int setup_layout=0x7f030001;
        public static final int silentwidget=0x7f030002;
        public static final int silentwidget_layout=0x7f030003;
    }
    public static final class menu {
        public static final int activity_main=0x7f060000;
    }
    public static final class string {
        public static final int Button01=0x7f040002;
        public static final int app_name=0x7f040000;
        public static final int bluetooth_app_name=0x7f040003;
        public static final int celldata_app_name=0x7f040005;
        public static final int gps_app_name=0x7f040004;
        public static final int hello_world=0x7f040006;
        public static final int menu_settings=0x7f040007;
        public static final int title_activity_main=0x7f040008;
        public static final int widget_loading=0x7f040001;
    }
    public static final class style {
        public static final int AppTheme=0x7f050006;
        public static final int Text=0x7f050000;
        public static final int Text_Bottom=0x7f050005;
        public static final int Text_Loading=0x7f050001;
        public static final int Text_Middle=0x7f050004;
        public static final int Text_Normal=0x7f050002;
        public static final int Text_Top=0x7f050003;
    }
}
