package com.fennelia.privateimages;

import android.content.Context;

import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.License;
import de.psdev.licensesdialog.licenses.MITLicense;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

public class Licenses {
    /**
     * Builds a new Notices object on every call; no instance is shared between callers.
     */
    public static Notices getAllNotices() {
        Notices notices = new Notices();

        notices.addNotice(new Notice("SmoothProgressBar",
                "https://code.example/alphadev/SmoothProgressBar",
                "alphadev", new License() {
            @Override
            public final String getName() {
                return "THE BEER-WARE LICENSE";
            }

            @Override
            public final String getVersion() {
                return "42";
            }

            @Override
            public final String getUrl() {
                return "";
            }

            @Override
            public final String getSummaryText(Context context) {
                return "\"THE BEER-WARE LICENSE\" (Revision 42):\n" +
                        "You can do whatever you want with this stuff.\n" +
                        "If we meet some day, and you think this stuff is worth it, you can buy me a beer in return.";
            }

            @Override
            public final String getFullText(Context context) {
                return "\"THE BEER-WARE LICENSE\" (Revision 42):\n" +
                        "You can do whatever you want with this stuff.\n" +
                        "If we meet some day, and you think this stuff is worth it, you can buy me a beer in return.";
            }
        }));

        // The remaining notices each get their own new instance of the library's license class.
        notices.addNotice(new Notice("LicensesDialog",
                "https://code.example/tayex/LicensesDialog",
                "Taylor Example", new ApacheSoftwareLicense20()));

        notices.addNotice(new Notice("StaggeredGridView",
                "https://github.com/etsy/AndroidStaggeredGrid",
                "Etsy", new ApacheSoftwareLicense20()));

        notices.addNotice(new Notice("ShowcaseView",
                "https://code.example/msample/ShowcaseView",
                "Morgan Sample", new ApacheSoftwareLicense20()));

        notices.addNotice(new Notice("ImageViewZoom",
                "https://code.example/cdemo/ImageViewZoom",
                "Casey Demo", new MITLicense()));

        notices.addNotice(new Notice("Android Switch Widget Backport",
                "https://code.example/betadev/android-switch-backport",
                "betadev", new ApacheSoftwareLicense20()));

        return notices;
    }
}
