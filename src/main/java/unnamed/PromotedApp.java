package unnamed;

/**
 * Apps offered in the promotion list, each with package name, title, description and icon
 * resources. Declaration order is the list order before the install sort.
 */
public enum PromotedApp {

    ANTIVIRUS("com.brarilia.android", AppResources.string.promo_av_title,
            AppResources.string.promo_av_desc, AppResources.mipmap.ic_antivirus),

    OPTIMIZER("com.brarilia.optimizer", AppResources.string.promo_optimizer_title,
            AppResources.string.promo_optimizer_desc, AppResources.mipmap.ic_optimizer),

    PHANTOM_VPN("com.brarilia.vpn", AppResources.string.promo_vpn_title,
            AppResources.string.promo_vpn_desc, AppResources.mipmap.ic_vpn),

    PASSWORD_MGR("com.brarilia.passwordmanager", AppResources.string.promo_pwm_title,
            AppResources.string.promo_pwm_desc, AppResources.mipmap.ic_pwm),

    QR_SCANNER("com.brarilia.qrcodescanner", AppResources.string.promo_qr_title,
            AppResources.string.promo_qr_desc, AppResources.mipmap.ic_qr_scanner);

    String packageName;
    int titleRes;
    int descriptionRes;
    int iconRes;

    /**
     * Fields are package-private and read directly when building PromotedAppInfo entries.
     */
    private PromotedApp(String packageName,
                        int titleRes,
                        int descriptionRes,
                        int iconRes) {

        this.packageName = packageName;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.iconRes = iconRes;
    }
}
