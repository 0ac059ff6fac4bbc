/*
 * Configures the payments drawer item: identifier 3, the payments icon, and a badge style with
 * white text on the secondary-variant color. setupDrawer passes the shared instance to
 * primaryItem(); invoke casts the item, runs configure and returns Unit. onResume reads "badge3"
 * for this identifier even when the item is absent.
 */
package com.example.myapplication;

import android.graphics.Color;

import com.many.hennery.R;
import com.mikepenz.materialdrawer.holder.BadgeStyle;

import co.zsmb.materialdrawerkt.draweritems.badgeable.PrimaryDrawerItemKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class PaymentsMenuItem extends Lambda implements Function1 {
    public static final PaymentsMenuItem instance = new PaymentsMenuItem();

    PaymentsMenuItem() {
        super(1);
    }

    @Override
    public Object invoke(Object item) {
        this.configure((PrimaryDrawerItemKt) item);
        return Unit.INSTANCE;
    }

    /**
     * This item is added only when the "spa" setting is true. The 3 passed to setIdentifier() matches case 3,
     * which opens ActivityTransfer directly.
     */
    public final void configure(PrimaryDrawerItemKt item) {
        item.setIdentifier(3L);
        item.setIconRes(R.drawable.ic_payments);
        BadgeStyle badgeStyle = new BadgeStyle();
        badgeStyle.withTextColor(Color.WHITE);
        badgeStyle.withColorRes(R.color.design_default_color_secondary_variant);
        item.setBadgeStyle(badgeStyle);
    }
}
