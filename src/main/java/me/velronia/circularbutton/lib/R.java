package me.velronia.circularbutton.lib;

public final class R {
    public static final class attr {
        public static final int buttonColor = 2130968647;
        public static final int shadowColor = 2130968828;
        public static final int shadowPercents = 2130968829;
    }
    public static final class styleable {
        public static final int[] CircularButton = { 2130968647, 2130968828, 2130968829 };
        public static final int CircularButton_buttonColor = 0;
        public static final int CircularButton_shadowColor = 1;
        public static final int CircularButton_shadowPercents = 2;
    }
    public static final class string {
        public static final int app_name = 2131558440;
    }
}
