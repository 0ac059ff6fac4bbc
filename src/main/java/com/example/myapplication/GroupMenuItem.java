package com.example.myapplication;

import com.many.hennery.R;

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
        this.configure((d.a.a.c.c.b_2) item);
        return Unit.INSTANCE;
    }

    /**
     * The 5 passed to d() matches case 5, which opens ActivityShowFragment with MENU_ID 5, and the
     * "badge5" key in onResume.
     */
    public final void configure(d.a.a.c.c.b_2 $receiver) {
        $receiver.d(5L);
        $receiver.e(R.drawable.ic_group_black_24dp);
        f.c.b.q.a badgeStyle = new f.c.b.q.a();
        badgeStyle.h(-1);
        badgeStyle.g(R.color.design_default_color_secondary_variant);
        $receiver.h(badgeStyle);
    }
}
