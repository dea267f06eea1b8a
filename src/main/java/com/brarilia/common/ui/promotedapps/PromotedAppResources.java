/*
 * Fixed catalogue of other apps to advertise in the UI. Each constant pairs an Android package
 * name with string resource ids for a title and a description and a drawable id for an icon. The
 * fields are public and set only by the constructor, so callers read them directly, for example
 * ANTIVIRUS.titleResId for a title.
 */
package com.brarilia.common.ui.promotedapps;

import unnamed.R;

/**
 * Holds UI information regarding promoted apps (apps other than the one we are on).
 */
public enum PromotedAppResources {
	/**
	 * values() returns the constants in this declaration order.
	 */
	ANTIVIRUS("com.brarilia.android", R.string.promo_av_title, R.string.promo_av_desc, R.drawable.ic_antivirus),
	OPTIMIZER ("com.brarilia.optimizer", R.string.promo_optimizer_title, R.string.promo_optimizer_desc, R.drawable.ic_optimizer),
	PHANTOM_VPN("com.brarilia.vpn", R.string.promo_vpn_title, R.string.promo_vpn_desc, R.drawable.ic_vpn),
	PASSWORD_MGR("com.brarilia.passwordmanager", R.string.promo_pwm_title, R.string.promo_pwm_desc, R.drawable.ic_pwm),
	QR_SCANNER("com.brarilia.qrcodescanner", R.string.promo_qr_title, R.string.promo_qr_desc, R.drawable.ic_qr_scanner),
	APPLOCK("com.brarilia.applockplus", R.string.promo_applock_title, R.string.promo_applock_desc, R.drawable.ic_applock);
	
	public String packageName;
	public int titleResId;
	public int descriptionResId;
	public int iconResId;
	
	private PromotedAppResources(String packageName, int titleResId, int descriptionResId, int iconResId) {
		this.packageName = packageName;
		this.titleResId = titleResId;
		this.descriptionResId = descriptionResId;
		this.iconResId = iconResId;
	}
}
