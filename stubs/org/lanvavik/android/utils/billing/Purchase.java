// Stand-in for the in-app billing service's purchase record.
package org.lanvavik.android.utils.billing;

public class Purchase {
    final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }
}
