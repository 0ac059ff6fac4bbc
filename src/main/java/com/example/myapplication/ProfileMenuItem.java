/*
 * Configures the profile drawer item: identifier 7, the profile icon, and a badge style with white
 * text on the secondary-variant color. setupDrawer passes the shared instance to primaryItem(),
 * and invoke casts the item, runs configure and returns Unit. onResume reads the "badge7" key for
 * this item.
 */
package com.example.myapplication;

import android.graphics.Color;

import com.many.hennery.R;
import com.mikepenz.materialdrawer.holder.BadgeStyle;

import co.zsmb.materialdrawerkt.draweritems.badgeable.PrimaryDrawerItemKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ProfileMenuItem extends Lambda implements Function1 {
    public static final ProfileMenuItem instance = new ProfileMenuItem();

    ProfileMenuItem() {
        super(1);
    }

    @Override
    public Object invoke(Object item) {
        this.configure((PrimaryDrawerItemKt) item);
        return Unit.INSTANCE;
    }

    /**
     * This item is shown after the divider. The 7 passed to setIdentifier() matches case 7, which opens
     * ActivityShowFragment with MENU_ID 7.
     */
    public final void configure(PrimaryDrawerItemKt item) {
        item.setIdentifier(7L);
        item.setIconRes(R.drawable.ic_profile);
        BadgeStyle badgeStyle = new BadgeStyle();
        badgeStyle.withTextColor(Color.WHITE);
        badgeStyle.withColorRes(R.color.design_default_color_secondary_variant);
        item.setBadgeStyle(badgeStyle);
    }
}
