/*
 * Configures the warehouse drawer item: identifier 2, the warehouse icon, and a badge style with
 * white text on the secondary-variant color. setupDrawer passes the shared instance to
 * primaryItem() as the second item; invoke casts the item, runs configure and returns Unit.
 * onResume reads the "badge2" key for this item.
 */
package com.example.myapplication;

import android.graphics.Color;

import com.many.hennery.R;
import com.mikepenz.materialdrawer.holder.BadgeStyle;

import co.zsmb.materialdrawerkt.draweritems.badgeable.PrimaryDrawerItemKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class WarehouseMenuItem extends Lambda implements Function1 {
    public static final WarehouseMenuItem instance = new WarehouseMenuItem();

    WarehouseMenuItem() {
        super(1);
    }

    @Override
    public Object invoke(Object item) {
        this.configure((PrimaryDrawerItemKt) item);
        return Unit.INSTANCE;
    }

    /**
     * The 2 passed to setIdentifier() matches case 2 in the drawer click switch, which opens
     * ActivityShowFragment with MENU_ID 2.
     */
    public final void configure(PrimaryDrawerItemKt item) {
        item.setIdentifier(2L);
        item.setIconRes(R.drawable.ic_warehouse);
        BadgeStyle badgeStyle = new BadgeStyle();
        badgeStyle.withTextColor(Color.WHITE);
        badgeStyle.withColorRes(R.color.design_default_color_secondary_variant);
        item.setBadgeStyle(badgeStyle);
    }
}
