// Stand-in for the in-app billing service's SKU details, read from skus.json beside this file.
package org.lanvavik.android.utils.billing;

public class SkuDetails {
    String sku;
    private String title;
    private String description;
    private String price;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
