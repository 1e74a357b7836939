package jp.co.misarel.mirror.resources;

public final class R {

    private R() {
        // private constructor to prevent instantiation
    }


    public static final class drawable {
        public static final int ic_stat_notify = 0x7f06005c;

        private drawable() {
            // private constructor to prevent instantiation
        }

    }

}
