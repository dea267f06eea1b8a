/*
 * The getters read the stored OAuth state and the save methods write it. The two long values are
 * dates held as numbers. saveUserData, saveDeviceData and saveAppInstance each take a whole record
 * as one string. Anonymous and permanent access tokens are stored separately.
 */
package com.brarilia.oauth2.model.listener;

/**
 * The OAuth state of this app: tokens, ids and their dates.
 */
public interface OAuthDataHolder {
    long getExpirationDate();

    long getSavedDate();

    String getRefreshToken();

    String getAnonymousAccessToken();

    String getPermanentAccessToken();

    String getAppInstance();

    String getAppInstanceId();

    String getOEdeviceId();

    String getOEuserId();

    String getHardwareId();

    String getFcmToken();

    void saveUserData(String userData);

    void saveDeviceData(String deviceData);

    void saveAppInstance(String appInstance);

    void saveRefreshToken(String refreshToken);

    void savePermanentAccessToken(String accessToken);

    void savePermanentAnonymousAccessToken(String accessToken);

    void saveExpirationDate(long expirationDate);
}
