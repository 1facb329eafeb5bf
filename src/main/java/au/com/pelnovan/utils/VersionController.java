/*
 * Holds a shared static message flag, a check of whether a package is installed, and a helper that
 * builds upper-case initials from a name.
 */
package au.com.pelnovan.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks on other installed apps and small text helpers.
 */
public class VersionController {

    /**
     * Set when the consultant has sent a message.
     */
    public static boolean isSentMessage = false;

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // A package counts as installed when the package manager returns its info;
            // NameNotFoundException is the not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The first letter of each word, upper-cased: "Acme Travel Co" gives "ATC".
     */
    public String getInitialsFromFullname(String fullName) {
        StringBuilder initials = new StringBuilder();
        // Trimming and then splitting on runs of whitespace means "red   blue sky " gives "RBS".
        for (String word : fullName.trim().split("\\s+")) {
            if (!word.isEmpty()) initials.append(Character.toUpperCase(word.charAt(0)));
        }
        return initials.toString();
    }
}
