/*
 * Configures the calculator drawer item: identifier 6, the calculator icon, and a badge style with
 * white text on the secondary-variant color. setupDrawer passes the shared instance to
 * primaryItem(), and invoke casts the item, runs configure and returns Unit. onResume reads the
 * "badge6" key for this item, and the item sits just above the divider.
 */
package com.example.myapplication;

import android.graphics.Color;

import com.many.hennery.R;
import com.mikepenz.materialdrawer.holder.BadgeStyle;

import co.zsmb.materialdrawerkt.draweritems.badgeable.PrimaryDrawerItemKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CalcMenuItem extends Lambda implements Function1 {
    public static final CalcMenuItem instance = new CalcMenuItem();

    CalcMenuItem() {
        super(1);
    }

    @Override
    public Object invoke(Object item) {
        this.configure((PrimaryDrawerItemKt) item);
        return Unit.INSTANCE;
    }

    /**
     * The 6 passed to setIdentifier() matches case 6, which opens ActivityCalculator directly rather than
     * going through ActivityShowFragment.
     */
    public final void configure(PrimaryDrawerItemKt item) {
        item.setIdentifier(6L);
        item.setIconRes(R.drawable.ic_calc);
        BadgeStyle badgeStyle = new BadgeStyle();
        badgeStyle.withTextColor(Color.WHITE);
        badgeStyle.withColorRes(R.color.design_default_color_secondary_variant);
        item.setBadgeStyle(badgeStyle);
    }
}
