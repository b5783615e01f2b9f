package com.lenovo.lasf.tts;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int sus_notification_install_icon=0x7f020000;
        public static final int sus_notify_bg=0x7f020001;
        public static final int sus_progressicon=0x7f020002;
    }
    public static final class id {
        public static final int SUS_CUSTOMDEF_NOTIFICATION_LAYOUT=0x7f070000;
        public static final int SUS_NOTIFICATION_ABORTUPDATEBUTTON=0x7f070006;
        public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW_1=0x7f070002;
        public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW_2=0x7f070004;
        public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW_TIME=0x7f070003;
        public static final int SUS_NOTIFICATION_CONTINUEBUTTON=0x7f070005;
        public static final int SUS_NOTIFICATION_PROMPTINFO=0x7f070001;
        public static final int SUS_appIcon=0x7f070008;
        public static final int SUS_install_description=0x7f07000e;
        public static final int SUS_install_icon=0x7f07000d;
        public static final int SUS_install_linearLayout=0x7f07000c;
        public static final int SUS_linearLayout1=0x7f070007;
        public static final int SUS_newversioninfo=0x7f07000f;
        public static final int SUS_progress_bar=0x7f07000b;
        public static final int SUS_progress_text=0x7f07000a;
        public static final int SUS_title=0x7f070009;
        public static final int SUS_versiondescribe=0x7f070010;
        public static final int usersettings_newverprompt_checkbox=0x7f070011;
    }
    public static final class layout {
        public static final int sus_customdef_notification_dialog=0x7f030000;
        public static final int sus_download_notification=0x7f030001;
        public static final int sus_installapk_notification=0x7f030002;
        public static final int sus_notification_dialog=0x7f030003;
        public static final int sus_updateinfo_dialog=0x7f030004;
    }
    public static final class string {
        public static final int SUS_CANCEL=0x7f050012;
        public static final int SUS_CANCELBUTTON=0x7f050014;
        public static final int SUS_DOWNLOAD_TITLE=0x7f050013;
        public static final int SUS_MSG_DOWNLOADCOMPLETE=0x7f050007;
        public static final int SUS_MSG_FAIL_NETWORKUNAVAILABLE=0x7f050005;
        public static final int SUS_MSG_FAIL_NOWLANCONNECTED=0x7f050002;
        public static final int SUS_MSG_INSUFFICIENTSTORAGESPACE=0x7f05000b;
        public static final int SUS_MSG_LATESTVERSION=0x7f050003;
        public static final int SUS_MSG_NOTFOUND=0x7f050004;
        public static final int SUS_MSG_UPDATE_EXCEPTION=0x7f050008;
        public static final int SUS_MSG_WARNING_PENDING=0x7f050006;
        public static final int SUS_NOTIFICATION_ABORTUPDATE_BUTTONTEXT=0x7f050019;
        public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFO_1=0x7f05001a;
        public static final int SUS_NOTIFICATION_AUTOHIDPROMPTINFO_2=0x7f05001b;
        public static final int SUS_NOTIFICATION_HIDE_BUTTONTEXT=0x7f050018;
        public static final int SUS_NOTIFICATION_INSTALLAPK=0x7f05001d;
        public static final int SUS_NOTIFICATION_INSTALLAPK_TITLE=0x7f05001c;
        public static final int SUS_NOTIFICATION_TIMEOUTPROMPT=0x7f050017;
        public static final int SUS_NOTIFICATION_TITLE=0x7f050015;
        public static final int SUS_NOTIFICATION_UPDATINGPROMPT=0x7f050016;
        public static final int SUS_SETTINGS_NEVERPROMPT=0x7f050009;
        public static final int SUS_SETTINGS_NEWVERPROMPT=0x7f05000a;
        public static final int SUS_UPDATE=0x7f050011;
        public static final int SUS_UPDATEDESC=0x7f05000d;
        public static final int SUS_UPDATESIZEPROMPT_WLAN=0x7f050010;
        public static final int SUS_UPDATEVERPROMPT_VERNAME=0x7f05000e;
        public static final int SUS_UPDATEVERPROMPT_VERSIZE=0x7f05000f;
        public static final int SUS_VERSIONUPDATE=0x7f05000c;
        public static final int lable=0x7f050001;
        public static final int service_lable=0x7f050000;
    }
}
