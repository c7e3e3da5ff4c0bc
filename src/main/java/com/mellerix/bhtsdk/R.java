package com.mellerix.bhtsdk;

public final class R {
    private R() {}

    public static final class array {
        public static final int config_disabledUntilUsedPreinstalledImes = 0x7f030000;

        private array() {
        }
    }

    public static final class string {
        public static final int app_name=0x7f0f001b;

        private string() {
        }
    }
}
