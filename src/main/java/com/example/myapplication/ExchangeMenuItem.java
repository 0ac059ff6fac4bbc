/*
 * Configures the exchange drawer item: identifier 4, the exchange icon, and a badge style with
 * white text on the secondary-variant color. setupDrawer passes the shared instance to
 * primaryItem() after the optional payments item, and the library calls invoke, which casts the
 * item, runs configure and returns Unit.
 */
package com.example.myapplication;

import android.graphics.Color;

import com.many.hennery.R;
import com.mikepenz.materialdrawer.holder.BadgeStyle;

import co.zsmb.materialdrawerkt.draweritems.badgeable.PrimaryDrawerItemKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ExchangeMenuItem extends Lambda implements Function1 {
    public static final ExchangeMenuItem instance = new ExchangeMenuItem();

    ExchangeMenuItem() {
        super(1);
    }

    @Override
    public Object invoke(Object item) {
        this.configure((PrimaryDrawerItemKt) item);
        return Unit.INSTANCE;
    }

    /**
     * The 4 passed to setIdentifier() matches case 4, which opens ActivityShowFragment with MENU_ID 4, and the
     * "badge4" key in onResume.
     */
    public final void configure(PrimaryDrawerItemKt item) {
        item.setIdentifier(4L);
        item.setIconRes(R.drawable.ic_exchange);
        BadgeStyle badgeStyle = new BadgeStyle();
        badgeStyle.withTextColor(Color.WHITE);
        badgeStyle.withColorRes(R.color.design_default_color_secondary_variant);
        item.setBadgeStyle(badgeStyle);
    }
}
