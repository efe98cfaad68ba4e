package com.obtalin.efengshou;

public final class R {
    public static final class array {
        public static final int options=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050001;
        public static final int blue=0x7f050004;
        public static final int darkgray=0x7f050003;
        public static final int deepred=0x7f050007;
        public static final int gray=0x7f050009;
        public static final int lightgray=0x7f050008;
        public static final int orange=0x7f050000;
        public static final int photo_checked_bg=0x7f05000a;
        public static final int possible_result_points=0x7f05000d;
        public static final int red=0x7f050006;
        public static final int result_view=0x7f05000b;
        public static final int smalt=0x7f050005;
        public static final int viewfinder_mask=0x7f05000c;
        public static final int white=0x7f050002;
    }
    public static final class drawable {
        public static final int add_normal=0x7f020000;
        public static final int add_press=0x7f020001;
        public static final int arrow_bg=0x7f020002;
        public static final int arrow_right=0x7f020003;
        public static final int back_arrow=0x7f020004;
        public static final int back_arrow_press=0x7f020005;
        public static final int back_normal=0x7f020006;
        public static final int back_press=0x7f020007;
        public static final int boder=0x7f020008;
        public static final int bottom_bg=0x7f020009;
        public static final int button_red_normal=0x7f02000a;
        public static final int button_red_press=0x7f02000b;
        public static final int checkbox_checked=0x7f02000c;
        public static final int checkbox_normal=0x7f02000d;
        public static final int choice_normal=0x7f02000e;
        public static final int choice_press=0x7f02000f;
        public static final int empty_photo=0x7f020010;
        public static final int icon=0x7f020011;
        public static final int index_normal=0x7f020012;
        public static final int index_press=0x7f020013;
        public static final int land_normal=0x7f020014;
        public static final int land_press=0x7f020015;
        public static final int line=0x7f020016;
        public static final int loading=0x7f020017;
        public static final int loan_normal=0x7f020018;
        public static final int loan_press=0x7f020019;
        public static final int my_normal=0x7f02001a;
        public static final int my_press=0x7f02001b;
        public static final int page_indicator_focused=0x7f02001c;
        public static final int page_indicator_unfocused=0x7f02001d;
        public static final int progressbar=0x7f02001e;
        public static final int progressbarstylesmall=0x7f02001f;
        public static final int round=0x7f020020;
        public static final int selector_checkbox=0x7f020021;
        public static final int top_bg=0x7f020022;
        public static final int whitecircle=0x7f020023;
    }
    public static final class id {
        public static final int about_version_code=0x7f06000e;
        public static final int account=0x7f060015;
        public static final int add=0x7f06003a;
        public static final int agreement=0x7f060035;
        public static final int area=0x7f060031;
        public static final int auto_focus=0x7f060000;
        public static final int back=0x7f060013;
        public static final int bottom_tab=0x7f06001d;
        public static final int choice=0x7f060034;
        public static final int code=0x7f060032;
        public static final int confirm=0x7f060039;
        public static final int content=0x7f06001c;
        public static final int decode=0x7f060001;
        public static final int decode_failed=0x7f060002;
        public static final int decode_succeeded=0x7f060003;
        public static final int encode_failed=0x7f060004;
        public static final int encode_succeeded=0x7f060005;
        public static final int gridview=0x7f06000c;
        public static final int index=0x7f06001e;
        public static final int indexImg=0x7f06001f;
        public static final int indexText=0x7f060020;
        public static final int ip=0x7f060038;
        public static final int land=0x7f060024;
        public static final int landImg=0x7f060025;
        public static final int landText=0x7f060026;
        public static final int launch_product_query=0x7f060006;
        public static final int loan=0x7f060021;
        public static final int loanImg=0x7f060022;
        public static final int loanText=0x7f060023;
        public static final int login=0x7f060017;
        public static final int my=0x7f060027;
        public static final int myImg=0x7f060028;
        public static final int myText=0x7f060029;
        public static final int name=0x7f06002f;
        public static final int oldPassword=0x7f06002a;
        public static final int password=0x7f060016;
        public static final int passwordtwo=0x7f06002b;
        public static final int phone=0x7f060030;
        public static final int picture=0x7f06003d;
        public static final int procedure=0x7f06001b;
        public static final int progressBar=0x7f06003c;
        public static final int quit=0x7f060007;
        public static final int register=0x7f060019;
        public static final int restart_preview=0x7f060008;
        public static final int retrievePassword=0x7f060018;
        public static final int return_scan_result=0x7f060009;
        public static final int save=0x7f06002c;
        public static final int search_book_contents_failed=0x7f06000a;
        public static final int search_book_contents_succeeded=0x7f06000b;
        public static final int securityCode=0x7f060036;
        public static final int seting=0x7f06001a;
        public static final int spinner=0x7f06002d;
        public static final int split=0x7f06000f;
        public static final int submit=0x7f060037;
        public static final int tag_first=0x7f060010;
        public static final int tag_second=0x7f060011;
        public static final int top=0x7f060012;
        public static final int topTitle=0x7f060014;
        public static final int updateProgressBar=0x7f06003e;
        public static final int vertify=0x7f060033;
        public static final int webView=0x7f06003b;
        public static final int webview=0x7f06000d;
        public static final int zjhm=0x7f06002e;
    }
    public static final class layout {
        public static final int activity_login=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_password=0x7f030002;
        public static final int activity_register=0x7f030003;
        public static final int activity_retrievepassword=0x7f030004;
        public static final int activity_seting=0x7f030005;
        public static final int activity_web_view=0x7f030006;
        public static final int activity_welcome=0x7f030007;
        public static final int frame_web_view=0x7f030008;
        public static final int grid_item=0x7f030009;
        public static final int update_progress=0x7f03000a;
    }
    public static final class string {
        public static final int about=0x7f07000a;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070007;
        public static final int index=0x7f070001;
        public static final int keyword=0x7f070006;
        public static final int land=0x7f070003;
        public static final int loan=0x7f070002;
        public static final int menu_settings=0x7f070008;
        public static final int my=0x7f070004;
        public static final int procedure=0x7f070005;
        public static final int scan_text=0x7f070009;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
