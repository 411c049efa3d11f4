package com.torbetix;

/**
 * Defines the device specific resources, which will be used by the library.
 */
public final class R {
    private R() {
    }

    /**
     * Defines all layout resources, which are used by the library.
     */
    public static final class layout {
        public static final int custom_dialog = 2131492941;
        public static final int save_apm = 2131493013;
        public static final int dialog_layout = 2131492959;
        public static final int save_on_card = 2131493014;

        private layout() {
        }
    }

    /**
     * Defines all view ids resources.
     */
    public static final class id {
        public static final int action_save_apm = 2131361818;
        public static final int cardNumberEditText = 2131361935;
        public static final int apmEditText = 2131361832;
        public static final int customLine = 2131361965;
        public static final int imageTitle = 2131362077;
        public static final int titleText = 2131362371;
        public static final int customLine2 = 2131361966;
        public static final int textSecure = 2131362348;
        public static final int secureButton = 2131362283;
        public static final int okButton = 2131362171;
        public static final int bodyText = 2131361847;
        public static final int cvcEditText = 2131361968;
        public static final int expiryEditText = 2131362037;
        public static final int countryCodeEditText = 2131361961;
        public static final int firstNameEditText = 2131362050;
        public static final int pay_now = 2131362190;
        public static final int lastNameEditText = 2131362094;

        private id() {
        }
    }

    /**
     * Defines all string resources, which are used by the library.
     */
    public static final class string {
        public static final int cardNumberError = 2131755161;
        public static final int saveApm = 2131755230;
        public static final int enterCVC = 2131755192;
        public static final int cnumberEdit = 2131755164;
        public static final int cardExpiryError = 2131755159;
        public static final int cardNameError = 2131755160;
        public static final int textSecure = 2131755233;
        public static final int ok = 2131755209;
        public static final int cardCvcError = 2131755157;
        public static final int expiryEdit = 2131755195;
        public static final int fNameEdit = 2131755198;
        public static final int applicationTerms = 2131755103;
        public static final int lNameEdit = 2131755206;
        public static final int okButton = 2131755210;
        public static final int app_name = 2131755101;
        public static final int cardDetails = 2131755158;
        public static final int apmShopperCountryError = 2131755098;
        public static final int cvcEdit = 2131755184;
        public static final int apmNameError = 2131755097;
        public static final int nameError = 2131755207;
        public static final int countryCode = 2131755183;
        public static final int apmType = 2131755099;
        public static final int apm_details = 2131755100;
        public static final int paypal = 2131755217;

        private string() {
        }
    }

    /**
     * Defines all drawable resources, which are used by the library.
     */
    public static final class drawable {
        public static final int rederror = 2131230973;
        public static final int ab_btn_bg = 2131230726;
        public static final int save_cardwhite = 2131230976;
        public static final int ic_ab_back_holo_light = 2131230899;
        public static final int ic_ab_back_holo_dark = 2131230898;
        public static final int save_cardblack = 2131230975;
        public static final int padlock_black_medium = 2131230963;

        private drawable() {
        }
    }

    /**
     * Defines all menu resources, which are used by the library.
     */
    public static final class menu {
        public static final int saveapm = 2131558403;
        public static final int savecard = 2131558404;

        private menu() {
        }
    }

    /**
     * Defines all style resources, which are used by the library.
     */
    public static final class style {
        public static final int AppBaseTheme = 2131820550;
        public static final int TorbeTixTheme_ActionBarStyle_Dark = 2131820954;
        public static final int TorbeTixTheme_ActionBarStyle_Light = 2131820955;
        public static final int AppTheme = 2131820552;
        public static final int TorbeTixTheme_ActionBar_Light_TitleTextStyle = 2131820953;
        public static final int AppBaseThemeDark;
        public static final int TorbeTixTheme_ActionBar_Dark_TitleTextStyle = 2131820952;

        private style() {
        }

        static {
            AppBaseThemeDark = 2131820551;
        }
    }

    /**
     * Defines all xml resources, which are used by the library.
     */
    public static final class xml {
        public static final int backup = 2131951616;

        private xml() {
        }
    }
}
