/*
 * Configures the group drawer item: identifier 5, the group icon, and a badge style with white
 * text on the secondary-variant color. setupDrawer passes the shared instance to primaryItem()
 * between the exchange and calculator items; invoke casts the item, runs configure and returns
 * Unit.
 */
package com.example.myapplication;

import android.graphics.Color;

import com.many.hennery.R;
import com.mikepenz.materialdrawer.holder.BadgeStyle;

import co.zsmb.materialdrawerkt.draweritems.badgeable.PrimaryDrawerItemKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class GroupMenuItem extends Lambda implements Function1 {
    public static final GroupMenuItem instance = new GroupMenuItem();

    GroupMenuItem() {
        super(1);
    }

    @Override
    public Object invoke(Object item) {
        this.configure((PrimaryDrawerItemKt) item);
        return Unit.INSTANCE;
    }

    /**
     * The 5 passed to setIdentifier() matches case 5, which opens ActivityShowFragment with MENU_ID 5, and the
     * "badge5" key in onResume.
     */
    public final void configure(PrimaryDrawerItemKt item) {
        item.setIdentifier(5L);
        item.setIconRes(R.drawable.ic_group_black_24dp);
        BadgeStyle badgeStyle = new BadgeStyle();
        badgeStyle.withTextColor(Color.WHITE);
        badgeStyle.withColorRes(R.color.design_default_color_secondary_variant);
        item.setBadgeStyle(badgeStyle);
    }
}
