/*
 * Holds app-wide settings as public static fields: service URLs, preference names, the content
 * package version and part count, and the device type.
 */
package pl.norvoria.utils;

import pl.norvoria.enums.DeviceType;

public class Constant {
    public static String
        DOMAIN = "https://www.quiz-app.example",
        DOMAIN_SERVICE = "https://api.quiz-app.example",
        USER_PREFERENCES = "user",
        DOTPAY = "YOUR_DOTPAY_ID",
        DRIVE_SERVICE_CATEGORY = "pl.norvoria.CATEGORY",
        DRIVE_SERVICE_URL = "pl.norvoria.PACKAGE_URL";
    public static long PACKAGE_VERSION = 15L;
    public static int PackageParts = 6;
    public static DeviceType DEVICE = DeviceType.Android;
}
