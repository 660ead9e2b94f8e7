package sdk.wappier.com.validation;

import java.util.Currency;

public class CurrencyValidator {

    /**
     * Whether code is an ISO 4217 currency code.
     */
    public static boolean isValid(String code) {
        try {
            // Codes are case-sensitive: "USD" passes and "usd" fails.
            Currency.getInstance(code);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
