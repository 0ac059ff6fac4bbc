/*
 * Passed by setupDrawer to divider() between item 6 and item 7; invoke casts its argument and
 * returns Unit, while configure leaves the divider at library defaults.
 */
package com.example.myapplication;

import co.zsmb.materialdrawerkt.draweritems.DividerDrawerItemKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DrawerDivider extends Lambda implements Function1 {
    public static final DrawerDivider instance = new DrawerDivider();

    DrawerDivider() {
        super(1);
    }

    @Override
    public Object invoke(Object divider) {
        this.configure((DividerDrawerItemKt) divider);
        return Unit.INSTANCE;
    }

    public final void configure(DividerDrawerItemKt divider) {
    }
}
