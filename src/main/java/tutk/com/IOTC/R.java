package tutk.com.IOTC;

/**
 * The R class keeps the resource of string
 */
public final class R {

    private R() {
    }

    public static final class string {

        private string() {
        }

        public static final int app_name = 2131689502;
    }
}
