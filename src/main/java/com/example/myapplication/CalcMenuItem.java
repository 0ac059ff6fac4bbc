package com.example.myapplication;

import com.many.hennery.R;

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
        this.configure((d.a.a.c.c.b_2) item);
        return Unit.INSTANCE;
    }

    /**
     * The 6 passed to d() matches case 6, which opens ActivityCalculator directly rather than
     * going through ActivityShowFragment.
     */
    public final void configure(d.a.a.c.c.b_2 $receiver) {
        $receiver.d(6L);
        $receiver.e(R.drawable.ic_calc);
        f.c.b.q.a badgeStyle = new f.c.b.q.a();
        badgeStyle.h(-1);
        badgeStyle.g(R.color.design_default_color_secondary_variant);
        $receiver.h(badgeStyle);
    }
}
