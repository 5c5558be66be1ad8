package com.velrania.gfPay.image;

import java.math.BigDecimal;

/**
 * Evaluates the keypad's amount expression.
 */
public class CalcUtils {
    /**
     * Evaluates digits and dots joined by '+' and '*', multiplying before adding, in exact
     * decimals. One trailing operator is ignored while the user is still typing. Returns the
     * plain number without trailing zeros, e.g. "1.5*2+0.25" gives "3.25" and "5+" gives "5", or
     * "NaN" when an operand is not a number, e.g. ".", "1.2.3", "+5" or "5++".
     */
    public static String evaluate(String expression) {
        if (expression.endsWith("+") || expression.endsWith("*")) {
            expression = expression.substring(0, expression.length() - 1);
        }
        try {
            BigDecimal sum = BigDecimal.ZERO;
            for (String term : expression.split("\\+", -1)) {
                BigDecimal product = BigDecimal.ONE;
                for (String factor : term.split("\\*", -1)) {
                    product = product.multiply(new BigDecimal(factor));
                }
                sum = sum.add(product);
            }
            return sum.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "NaN";
        }
    }
}
