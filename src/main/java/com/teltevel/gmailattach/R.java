package com.teltevel.gmailattach;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837645;
    }
    public static final class id {
    }
    public static final class layout {
        public static final int main = 2130968613;
    }
    public static final class string {
        public static final int app_name = 2131230784;
        public static final int hello = 2131230805;
    }
}
