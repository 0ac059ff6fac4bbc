package com.example.myapplication;

import com.many.hennery.R;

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
        this.configure((d.a.a.c.c.b_2) item);
        return Unit.INSTANCE;
    }

    /**
     * The 2 passed to d() matches case 2 in the drawer click switch, which opens
     * ActivityShowFragment with MENU_ID 2.
     */
    public final void configure(d.a.a.c.c.b_2 $receiver) {
        $receiver.d(2L);
        $receiver.e(R.drawable.ic_warehouse);
        f.c.b.q.a badgeStyle = new f.c.b.q.a();
        badgeStyle.h(-1);
        badgeStyle.g(R.color.design_default_color_secondary_variant);
        $receiver.h(badgeStyle);
    }
}
