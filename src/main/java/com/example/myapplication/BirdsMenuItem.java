/*
 * Configures the first drawer item: identifier 1, the birds icon, and a badge style with white
 * text on the secondary-variant color. ActivityMain.setupDrawer passes the shared instance to
 * primaryItem(); invoke casts the item, runs configure and returns Unit. Identifier 1 is also the
 * number whose "badge1" key onResume reads for this item.
 */
package com.example.myapplication;

import android.graphics.Color;

import com.many.hennery.R;
import com.mikepenz.materialdrawer.holder.BadgeStyle;

import co.zsmb.materialdrawerkt.draweritems.badgeable.PrimaryDrawerItemKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BirdsMenuItem extends Lambda implements Function1 {
    public static final BirdsMenuItem instance = new BirdsMenuItem();

    BirdsMenuItem() {
        super(1);
    }

    @Override
    public Object invoke(Object item) {
        this.configure((PrimaryDrawerItemKt) item);
        return Unit.INSTANCE;
    }

    /**
     * The 1 passed to setIdentifier() matches case 1 in the drawer click switch, which opens
     * ActivityShowFragment with MENU_ID 1.
     */
    public final void configure(PrimaryDrawerItemKt item) {
        item.setIdentifier(1L);
        item.setIconRes(R.drawable.ic_birds);
        BadgeStyle badgeStyle = new BadgeStyle();
        badgeStyle.withTextColor(Color.WHITE);
        // The badge color comes from a resource, while the text color is a fixed white.
        badgeStyle.withColorRes(R.color.design_default_color_secondary_variant);
        item.setBadgeStyle(badgeStyle);
    }
}
