package com.dalvetia.driver.models;

/**
 * The signed-in driver. The two constructors order their arguments differently: the first is the
 * driver login's, the second the older user login's, whose scheduling, location and feature flags
 * the app does not use.
 */
public class UserData {
    public String accessToken, userName, userImage, email, phoneNo, referralCode;
    public int gender, only_request_female, is_first_login;

    public UserData(String accessToken, String userName, String userImage, String email, String phoneNo,
                    String referralCode, int isAvailable, int gender, int only_request_female, int is_first_login) {
        this.accessToken = accessToken;
        this.userName = userName;
        this.userImage = userImage;
        this.email = email;
        this.phoneNo = phoneNo;
        this.referralCode = referralCode;
        this.gender = gender;
        this.only_request_female = only_request_female;
        this.is_first_login = is_first_login;
    }

    public UserData(String accessToken, String userName, String userImage, String referralCode, String phoneNo,
                    String email, int canSchedule, int canChangeLocation, int schedulingLimit, int isAvailable,
                    int isExceptionalDriver, int gcmIntent, int christmasIconEnable, int nukkadEnable,
                    int gender, int only_request_female, int is_first_login) {
        this(accessToken, userName, userImage, email, phoneNo, referralCode, isAvailable, gender,
                only_request_female, is_first_login);
    }
}
