/*
 * Fills in the drawer's account header with a single profile built from the stored "uid", shown
 * after an "ID: " prefix, and the stored "fullname". It then turns off the selection list for one
 * profile, hides profile images and uses the compact style. ActivityMain.setupDrawer hands the
 * shared instance to accountHeader(); invoke casts the builder and runs configure.
 */
package com.example.myapplication;

import co.zsmb.materialdrawerkt.builders.AccountHeaderBuilderKt;
import co.zsmb.materialdrawerkt.draweritems.profile.ProfileDrawerItemKtKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AccountHeader extends Lambda implements Function1 {
    public static final AccountHeader instance = new AccountHeader();

    AccountHeader() {
        super(1);
    }

    @Override
    public Object invoke(Object header) {
        this.configure((AccountHeaderBuilderKt) header);
        return Unit.INSTANCE;
    }

    public final void configure(AccountHeaderBuilderKt header) {
        try {
            // The profile's own setup block changes nothing and only returns Unit, so the entry
            // keeps the library defaults apart from its two strings.
            ProfileDrawerItemKtKt.profile(header, "ID: " + Settings.Companion.getSettings().getString("uid"), Settings.Companion.getSettings().getString("fullname"), profile -> Unit.INSTANCE);
            header.setSelectionListEnabledForSingleProfile(false);
            header.setProfileImagesVisible(false);
            header.setCompactStyle(true);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
