/*
 * Works out a discount as a whole number, rounded up, from string inputs.
 */
package in.dortalin.util;

public class MathCal
{
    /**
     * With type "percent" the discount is price × discountVal / 100; any other type uses
     * discountVal as a flat amount. Non-numeric strings throw NumberFormatException.
     */
    public static int getDiscountAmount(String price,String type,String discountVal) {
        Double discountPrice = 0d;
        if (type.equals("percent"))
            discountPrice = Double.valueOf(price) * Double.valueOf(discountVal) / 100;
        else
            discountPrice = Double.valueOf(discountVal);

        // Rounds a positive fraction up: price "199" at 15 percent gives 29.85, intValue gives 29,
        // and 29 < 29.85 makes it 30. A flat "50" stays 50.
        Integer businessPrice = discountPrice.intValue();
        if (businessPrice < discountPrice)
            businessPrice++;
        return businessPrice;
    }
}
