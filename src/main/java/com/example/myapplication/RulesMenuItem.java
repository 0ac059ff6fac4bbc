package com.example.myapplication;

import android.graphics.Color;

import com.many.hennery.R;
import com.mikepenz.materialdrawer.holder.BadgeStyle;

import co.zsmb.materialdrawerkt.draweritems.badgeable.PrimaryDrawerItemKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RulesMenuItem extends Lambda implements Function1 {
    public static final RulesMenuItem instance = new RulesMenuItem();

    RulesMenuItem() {
        super(1);
    }

    @Override
    public Object invoke(Object item) {
        this.configure((PrimaryDrawerItemKt) item);
        return Unit.INSTANCE;
    }

    /**
     * The 8 passed to setIdentifier() matches case 8 in the drawer click switch, which opens the "rules" page.
     * All drawer items use the same badge style.
     */
    public final void configure(PrimaryDrawerItemKt item) {
        item.setIdentifier(8L);
        item.setIconRes(R.drawable.ic_rules);
        BadgeStyle badgeStyle = new BadgeStyle();
        badgeStyle.withTextColor(Color.WHITE);
        badgeStyle.withColorRes(R.color.design_default_color_secondary_variant);
        item.setBadgeStyle(badgeStyle);
    }
}
