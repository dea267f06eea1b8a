/*
 * A fixed catalogue of apps to promote, each entry holding a package name plus string and mipmap
 * resource ids for its title, description and icon. The fragment walks values() in declaration
 * order, skips the entry whose package is the running app, and resolves the ids into display
 * items.
 */
package unnamed;

public enum PromotedApp {

    ANTIVIRUS("com.brarilia.android", R.string.promo_av_title,
            R.string.promo_av_desc, R.mipmap.ic_antivirus),

    OPTIMIZER("com.brarilia.optimizer", R.string.promo_optimizer_title,
            R.string.promo_optimizer_desc, R.mipmap.ic_optimizer),

    PHANTOM_VPN("com.brarilia.vpn", R.string.promo_vpn_title,
            R.string.promo_vpn_desc, R.mipmap.ic_vpn),

    PASSWORD_MGR("com.brarilia.passwordmanager", R.string.promo_pwm_title,
            R.string.promo_pwm_desc, R.mipmap.ic_pwm),

    QR_SCANNER("com.brarilia.qrcodescanner", R.string.promo_qr_title,
            R.string.promo_qr_desc, R.mipmap.ic_qr_scanner);

    /**
     * The fields are package-private and are read directly by the fragment; there are no getters.
     */
    String packageName;
    int titleRes;
    int descriptionRes;
    int iconRes;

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
